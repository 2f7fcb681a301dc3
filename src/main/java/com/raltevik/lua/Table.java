package com.raltevik.lua;

/**
 * Java handle of a Lua table held by the engine. Each handle holds one reference to its table:
 * release() drops it, and a table stored in another one is held by that table too. getPointer()
 * names the table to native code.
 */
public class Table {
	private final long _pointer;

	private Table(long pointer) {
		_pointer = pointer;
	}

	/**
	 * A new empty table with room for arraySize array entries and recordSize named fields.
	 */
	public static Table createTable(int arraySize, int recordSize) {
		return new Table(createTable0(arraySize, recordSize));
	}

	/**
	 * Sets the string field key; isName flags the value as a name for the engine.
	 */
	public void setField(String key, String value, boolean isName) {
		setStringField0(_pointer, key, value, isName);
	}

	public void setField(int index, Table value) {
		setTableField0(_pointer, index, value._pointer);
	}

	public long getPointer() {
		return _pointer;
	}

	public void release() {
		release0(_pointer);
	}

	private static native long createTable0(int arraySize, int recordSize);

	private static native void setStringField0(long table, String key, String value, boolean isName);

	private static native void setTableField0(long table, int index, long value);

	private static native void release0(long table);
}
