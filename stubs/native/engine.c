/*
 * Stand-in for the game engine (libCREAT-module): the natives of AppGlue and GamepadManager.
 * Each logs its call; onKey0 leaves every key to Java, and getWindowSurfaceRequirements1 asks
 * for one plain candidate (RGB 888, no alpha, 16-bit depth).
 */
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "engine.h"

void engine_log(JNIEnv *env, const char *fmt, ...)
{
	char text[4096];
	va_list args;
	va_start(args, fmt);
	vsnprintf(text, sizeof(text), fmt, args);
	va_end(args);

	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	jstring tag = (*env)->NewStringUTF(env, ENGINE_TAG);
	jstring msg = (*env)->NewStringUTF(env, text);
	(*env)->CallStaticIntMethod(env, log, i, tag, msg);
	(*env)->DeleteLocalRef(env, msg);
	(*env)->DeleteLocalRef(env, tag);
	(*env)->DeleteLocalRef(env, log);
}

char *engine_string(JNIEnv *env, jstring s)
{
	if (s == NULL) {
		return strdup("null");
	}
	const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
	char *copy = strdup(utf);
	(*env)->ReleaseStringUTFChars(env, s, utf);
	return copy;
}

void engine_free_string(char *s)
{
	free(s);
}

#define APPGLUE(name) Java_com_raltevik_crt_ext_AppGlue_##name
#define GAMEPAD(name) Java_com_raltevik_crt_ext_GamepadManager_##name
#define LOG_CALL(name) JNIEXPORT void JNICALL APPGLUE(name)(JNIEnv *env, jobject self) { engine_log(env, #name); }

LOG_CALL(onCreate0)
LOG_CALL(onDestroy0)
LOG_CALL(onDestroy1)
LOG_CALL(onSurfaceCreated1)
LOG_CALL(onDrawFrame1)
LOG_CALL(onStart0)
LOG_CALL(onStart1)
LOG_CALL(onStop0)
LOG_CALL(onStop1)
LOG_CALL(onPause0)
LOG_CALL(onPause1)
LOG_CALL(onResume0)
LOG_CALL(onResume1)

JNIEXPORT void JNICALL APPGLUE(onSurfaceChanged1)(JNIEnv *env, jclass cls, jint screenWidth, jint screenHeight,
		jint surfaceWidth, jint surfaceHeight, jint viewportX, jint viewportY, jint viewportWidth, jint viewportHeight)
{
	engine_log(env, "onSurfaceChanged1(%d, %d, %d, %d, %d, %d, %d, %d)", screenWidth, screenHeight,
			surfaceWidth, surfaceHeight, viewportX, viewportY, viewportWidth, viewportHeight);
}

JNIEXPORT jboolean JNICALL APPGLUE(onKey0)(JNIEnv *env, jclass cls, jint keyCode, jint keyAction, jint source, jint repeatCount)
{
	engine_log(env, "onKey0(%d, %d, %d, %d)", keyCode, keyAction, source, repeatCount);
	return JNI_FALSE;
}

JNIEXPORT void JNICALL APPGLUE(onTouchEvent0)(JNIEnv *env, jclass cls, jint eventSource, jint motionEvent, jlong motionTime,
		jfloat x, jfloat y, jint metaState)
{
	engine_log(env, "onTouchEvent0(%d, %d, %lld, %.1f, %.1f, %d)", eventSource, motionEvent, (long long)motionTime, x, y, metaState);
}

JNIEXPORT void JNICALL APPGLUE(onAccelerometerEvent0)(JNIEnv *env, jclass cls, jfloat gx, jfloat gy, jfloat gz, jint motionTime)
{
	engine_log(env, "onAccelerometerEvent0(%.2f, %.2f, %.2f, %d)", gx, gy, gz, motionTime);
}

static void set_first(JNIEnv *env, jintArray array, jint value)
{
	(*env)->SetIntArrayRegion(env, array, 0, 1, &value);
}

JNIEXPORT void JNICALL APPGLUE(getWindowSurfaceRequirements1)(JNIEnv *env, jclass cls, jint sdkVersion, jint deviceType,
		jintArray sizes, jintArray redBits, jintArray greenBits, jintArray blueBits, jintArray alphaBits, jintArray depthBits)
{
	engine_log(env, "getWindowSurfaceRequirements1(%d, %d): 1 candidate r8 g8 b8 a0 d16", sdkVersion, deviceType);
	set_first(env, sizes, 1);
	set_first(env, redBits, 8);
	set_first(env, greenBits, 8);
	set_first(env, blueBits, 8);
	set_first(env, alphaBits, 0);
	set_first(env, depthBits, 16);
}

JNIEXPORT void JNICALL APPGLUE(onSwipeEvent0)(JNIEnv *env, jclass cls, jint direction)
{
	engine_log(env, "onSwipeEvent0(%d)", direction);
}

JNIEXPORT void JNICALL APPGLUE(onWindowFocusChanged0)(JNIEnv *env, jclass cls, jboolean hasFocus)
{
	engine_log(env, "onWindowFocusChanged0(%s)", hasFocus ? "true" : "false");
}

JNIEXPORT void JNICALL APPGLUE(onWindowFocusChanged1)(JNIEnv *env, jclass cls, jboolean hasFocus)
{
	engine_log(env, "onWindowFocusChanged1(%s)", hasFocus ? "true" : "false");
}

JNIEXPORT void JNICALL GAMEPAD(onGamepadKey)(JNIEnv *env, jclass cls, jint slot, jint key, jint state)
{
	engine_log(env, "onGamepadKey(%d, %d, %d)", slot, key, state);
}

JNIEXPORT void JNICALL GAMEPAD(onGamepadConnectionChange)(JNIEnv *env, jclass cls, jint gamepadIndex, jboolean connected)
{
	engine_log(env, "onGamepadConnectionChange(%d, %s)", gamepadIndex, connected ? "true" : "false");
}

JNIEXPORT void JNICALL GAMEPAD(onGamepadAxisUpdate)(JNIEnv *env, jclass cls, jint gamepadIndex, jint axis, jfloat value)
{
	engine_log(env, "onGamepadAxisUpdate(%d, %d, %.2f)", gamepadIndex, axis, value);
}
