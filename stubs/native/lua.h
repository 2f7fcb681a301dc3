/*
 * Stand-in for the engine's Lua tables (see lua.c).
 */
#ifndef LUA_STUB_H
#define LUA_STUB_H

#include <stddef.h>
#include <jni.h>

/* Writes the content of the table that pointer names into out, e.g. {1={id="5", first_name(name)="Ann"}}. */
void lua_table_text(jlong pointer, char *out, size_t size);

#endif
