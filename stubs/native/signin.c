/*
 * Stand-in for the game engine (libCREAT-module): the natives of GooglePlayGamesManager and
 * VkManager. Each logs its call and arguments; a Lua table handed over is logged with its content
 * (0 when none), and runOnMainThread runs its Runnable at once on the calling thread.
 */
#include "engine.h"
#include "lua.h"

#define GAMES(name) Java_com_raltevik_google_GooglePlayGamesManager_##name
#define VK(name) Java_com_raltevik_vk_VkManager_##name

JNIEXPORT void JNICALL GAMES(onConnectionStateChanged)(JNIEnv *env, jclass cls, jint state, jstring playerId)
{
	char *id = engine_string(env, playerId);
	engine_log(env, "GooglePlayGamesManager.onConnectionStateChanged(%d, %s)", state, id);
	engine_free_string(id);
}

static void log_table(JNIEnv *env, const char *method, jlong pointer)
{
	char text[3500] = "0";
	if (pointer != 0) {
		lua_table_text(pointer, text, sizeof(text));
	}
	engine_log(env, "VkManager.%s(%s)", method, text);
}

JNIEXPORT void JNICALL VK(onFriendsReceived)(JNIEnv *env, jclass cls, jlong tablePointer)
{
	log_table(env, "onFriendsReceived", tablePointer);
}

JNIEXPORT void JNICALL VK(onUsersReceived)(JNIEnv *env, jclass cls, jlong tablePointer)
{
	log_table(env, "onUsersReceived", tablePointer);
}

JNIEXPORT void JNICALL VK(onIsUserMemberOfGroupFinished)(JNIEnv *env, jclass cls, jint result)
{
	engine_log(env, "VkManager.onIsUserMemberOfGroupFinished(%d)", result);
}

JNIEXPORT void JNICALL VK(onJoinGroupFinished)(JNIEnv *env, jclass cls, jint result)
{
	engine_log(env, "VkManager.onJoinGroupFinished(%d)", result);
}

JNIEXPORT void JNICALL VK(onLogin)(JNIEnv *env, jclass cls, jstring userId)
{
	char *id = engine_string(env, userId);
	engine_log(env, "VkManager.onLogin(%s)", id);
	engine_free_string(id);
}

JNIEXPORT void JNICALL VK(onSendRequestFinished)(JNIEnv *env, jclass cls, jboolean success)
{
	engine_log(env, "VkManager.onSendRequestFinished(%s)", success ? "true" : "false");
}

JNIEXPORT void JNICALL VK(runOnMainThread)(JNIEnv *env, jclass cls, jobject action)
{
	engine_log(env, "VkManager.runOnMainThread");
	jclass runnable = (*env)->GetObjectClass(env, action);
	jmethodID run = (*env)->GetMethodID(env, runnable, "run", "()V");
	(*env)->CallVoidMethod(env, action, run);
	(*env)->DeleteLocalRef(env, runnable);
}
