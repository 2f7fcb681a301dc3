/*
 * Stand-in for the engine's Lua tables behind com.raltevik.lua.Table (not the engine's Lua): the
 * tables live in memory here, named to Java by their number (1, 2, ...), each counted by the
 * references that Java handles and enclosing tables hold, and freed with its fields at zero.
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "engine.h"
#include "lua.h"

#define TABLE(name) Java_com_raltevik_lua_Table_##name

struct field {
	char *key;      /* a named field, or NULL for an array entry at index */
	int index;
	char *value;    /* a string value, or NULL when the value is the table numbered table */
	jlong table;
	int is_name;
};

struct table {
	int refs;
	int count;
	int capacity;
	struct field *fields;
};

static struct table **tables;
static jlong table_count;

static struct table *table_at(jlong pointer)
{
	return (pointer > 0 && pointer <= table_count) ? tables[pointer - 1] : NULL;
}

static void table_release(jlong pointer)
{
	struct table *t = table_at(pointer);
	if (t == NULL || --t->refs > 0) {
		return;
	}
	tables[pointer - 1] = NULL;
	for (int i = 0; i < t->count; i++) {
		free(t->fields[i].key);
		free(t->fields[i].value);
		table_release(t->fields[i].table);
	}
	free(t->fields);
	free(t);
}

/* The field under key (or index when key is NULL), emptied, or a new one. */
static struct field *table_field(struct table *t, const char *key, int index)
{
	for (int i = 0; i < t->count; i++) {
		struct field *f = &t->fields[i];
		if (key != NULL ? (f->key != NULL && strcmp(f->key, key) == 0) : (f->key == NULL && f->index == index)) {
			free(f->value);
			table_release(f->table);
			f->value = NULL;
			f->table = 0;
			return f;
		}
	}
	if (t->count == t->capacity) {
		t->capacity *= 2;
		t->fields = realloc(t->fields, t->capacity * sizeof(struct field));
	}
	struct field *f = &t->fields[t->count++];
	memset(f, 0, sizeof(*f));
	f->key = (key != NULL) ? strdup(key) : NULL;
	f->index = index;
	return f;
}

JNIEXPORT jlong JNICALL TABLE(createTable0)(JNIEnv *env, jclass cls, jint arraySize, jint recordSize)
{
	struct table *t = calloc(1, sizeof(*t));
	t->refs = 1;
	t->capacity = (arraySize + recordSize > 0) ? arraySize + recordSize : 4;
	t->fields = calloc(t->capacity, sizeof(struct field));
	tables = realloc(tables, (table_count + 1) * sizeof(*tables));
	tables[table_count++] = t;
	return table_count;
}

JNIEXPORT void JNICALL TABLE(setStringField0)(JNIEnv *env, jclass cls, jlong pointer, jstring key, jstring value, jboolean isName)
{
	struct table *t = table_at(pointer);
	if (t == NULL) {
		return;
	}
	char *name = engine_string(env, key);
	struct field *f = table_field(t, name, 0);
	engine_free_string(name);
	f->value = engine_string(env, value);
	f->is_name = isName;
}

JNIEXPORT void JNICALL TABLE(setTableField0)(JNIEnv *env, jclass cls, jlong pointer, jint index, jlong value)
{
	struct table *t = table_at(pointer);
	struct table *v = table_at(value);
	if (t == NULL || v == NULL) {
		return;
	}
	v->refs++;
	table_field(t, NULL, index)->table = value;
}

JNIEXPORT void JNICALL TABLE(release0)(JNIEnv *env, jclass cls, jlong pointer)
{
	table_release(pointer);
}

static void append(char *out, size_t size, size_t *length, const char *fmt, ...)
{
	va_list args;
	va_start(args, fmt);
	int n = vsnprintf(out + *length, size - *length, fmt, args);
	va_end(args);
	if (n > 0) {
		*length = (*length + n < size) ? *length + n : size - 1;
	}
}

static void table_text(jlong pointer, char *out, size_t size, size_t *length)
{
	struct table *t = table_at(pointer);
	if (t == NULL) {
		append(out, size, length, "<no table %lld>", (long long)pointer);
		return;
	}
	append(out, size, length, "{");
	for (int i = 0; i < t->count; i++) {
		struct field *f = &t->fields[i];
		if (f->key != NULL) {
			append(out, size, length, "%s%s%s=", (i > 0) ? ", " : "", f->key, f->is_name ? "(name)" : "");
		}
		else {
			append(out, size, length, "%s%d=", (i > 0) ? ", " : "", f->index);
		}
		if (f->value != NULL) {
			append(out, size, length, "\"%s\"", f->value);
		}
		else {
			table_text(f->table, out, size, length);
		}
	}
	append(out, size, length, "}");
}

void lua_table_text(jlong pointer, char *out, size_t size)
{
	size_t length = 0;
	out[0] = '\0';
	table_text(pointer, out, size, &length);
}
