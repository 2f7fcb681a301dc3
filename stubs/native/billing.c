/*
 * Stand-in for the game engine (libCREAT-module): the natives of GooglePlayMonetizationAdapter and
 * OneStoreManager, through which the store managers answer. Each logs its call, named with its
 * class, and its arguments.
 */
#include "engine.h"

#define GOOGLE(name) Java_com_raltevik_monetization_GooglePlayMonetizationAdapter_##name
#define ONESTORE(name) Java_com_raltevik_onestore_OneStoreManager_##name
#define BOOL(value) ((value) ? "true" : "false")

static void log_id(JNIEnv *env, const char *call, jstring productId)
{
	char *id = engine_string(env, productId);
	engine_log(env, "%s(%s)", call, id);
	engine_free_string(id);
}

static void log_product(JNIEnv *env, const char *call, jstring productId, jstring price, jstring title,
		jstring description, jfloat priceNumber, jstring currencyCode)
{
	char *id = engine_string(env, productId);
	char *priceText = engine_string(env, price);
	char *titleText = engine_string(env, title);
	char *descriptionText = engine_string(env, description);
	char *currency = engine_string(env, currencyCode);
	engine_log(env, "%s(%s, %s, %s, %s, %g, %s)", call, id, priceText, titleText, descriptionText, priceNumber, currency);
	engine_free_string(id);
	engine_free_string(priceText);
	engine_free_string(titleText);
	engine_free_string(descriptionText);
	engine_free_string(currency);
}

static void log_purchase(JNIEnv *env, const char *call, jstring productId, jboolean success, jstring receipt)
{
	char *id = engine_string(env, productId);
	char *receiptText = engine_string(env, receipt);
	engine_log(env, "%s(%s, %s, %s)", call, id, BOOL(success), receiptText);
	engine_free_string(id);
	engine_free_string(receiptText);
}

JNIEXPORT void JNICALL GOOGLE(onProductInfoStart)(JNIEnv *env, jclass cls)
{
	engine_log(env, "GooglePlayMonetizationAdapter.onProductInfoStart");
}

JNIEXPORT void JNICALL GOOGLE(onProductInfoValid)(JNIEnv *env, jclass cls, jstring productId, jstring localizedPrice,
		jstring localizedTitle, jstring localizedDescription, jfloat price, jstring currencyCode)
{
	log_product(env, "GooglePlayMonetizationAdapter.onProductInfoValid", productId, localizedPrice, localizedTitle,
			localizedDescription, price, currencyCode);
}

JNIEXPORT void JNICALL GOOGLE(onProductInfoInvalid)(JNIEnv *env, jclass cls, jstring productId)
{
	log_id(env, "GooglePlayMonetizationAdapter.onProductInfoInvalid", productId);
}

JNIEXPORT void JNICALL GOOGLE(onProductInfoFinish)(JNIEnv *env, jclass cls)
{
	engine_log(env, "GooglePlayMonetizationAdapter.onProductInfoFinish");
}

JNIEXPORT void JNICALL GOOGLE(onPurchaseFinished)(JNIEnv *env, jclass cls, jstring productId, jboolean success, jstring receipt)
{
	log_purchase(env, "GooglePlayMonetizationAdapter.onPurchaseFinished", productId, success, receipt);
}

JNIEXPORT void JNICALL GOOGLE(onRestoreFinished)(JNIEnv *env, jclass cls, jboolean success)
{
	engine_log(env, "GooglePlayMonetizationAdapter.onRestoreFinished(%s)", BOOL(success));
}

JNIEXPORT void JNICALL ONESTORE(onGetProductsInfoFinished)(JNIEnv *env, jclass cls)
{
	engine_log(env, "OneStoreManager.onGetProductsInfoFinished");
}

JNIEXPORT void JNICALL ONESTORE(onProductInfoValid)(JNIEnv *env, jclass cls, jstring productId, jstring productName,
		jstring productDescription, jstring price, jfloat priceNumber, jstring currencyCode)
{
	log_product(env, "OneStoreManager.onProductInfoValid", productId, productName, productDescription, price,
			priceNumber, currencyCode);
}

JNIEXPORT void JNICALL ONESTORE(onProductInfoInvalid)(JNIEnv *env, jclass cls, jstring productId)
{
	log_id(env, "OneStoreManager.onProductInfoInvalid", productId);
}

JNIEXPORT void JNICALL ONESTORE(onRestoreFinished)(JNIEnv *env, jclass cls, jboolean success)
{
	engine_log(env, "OneStoreManager.onRestoreFinished(%s)", BOOL(success));
}

JNIEXPORT void JNICALL ONESTORE(onPurchaseFinished)(JNIEnv *env, jclass cls, jstring productId, jboolean success, jstring receipt)
{
	log_purchase(env, "OneStoreManager.onPurchaseFinished", productId, success, receipt);
}
