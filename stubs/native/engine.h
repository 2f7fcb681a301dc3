/*
 * Stand-in for the game engine (libCREAT-module): not the engine, only its JNI surface.
 * Every export logs its call and arguments through android.util.Log under the tag
 * "CREAT-module", so a run or a test reads what reached the engine.
 */
#ifndef ENGINE_STUB_H
#define ENGINE_STUB_H

#include <jni.h>

#define ENGINE_TAG "CREAT-module"

/* Logs printf-style text with Log.i(ENGINE_TAG, text). */
void engine_log(JNIEnv *env, const char *fmt, ...);

/* UTF-8 copy of a Java string for logging ("null" for null); free with engine_free_string. */
char *engine_string(JNIEnv *env, jstring s);
void engine_free_string(char *s);

#endif
