/*
 * Stand-in for the game engine (libCREAT-module): the natives of TapjoyManager and
 * UnityAdsManager. Each logs its call and arguments.
 */
#include "engine.h"

JNIEXPORT void JNICALL Java_com_raltevik_tapjoy_TapjoyManager_onOfferWallClosed(JNIEnv *env, jclass cls)
{
	engine_log(env, "onOfferWallClosed");
}

JNIEXPORT void JNICALL Java_com_raltevik_unityads_UnityAdsManager_onAdCompleted(JNIEnv *env, jclass cls, jboolean skipped, jstring rewardId)
{
	char *reward = engine_string(env, rewardId);
	engine_log(env, "onAdCompleted(%s, %s)", skipped ? "true" : "false", reward);
	engine_free_string(reward);
}
