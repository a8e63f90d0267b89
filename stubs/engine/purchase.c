/*
 * Stand-in for the game's native engine, purchase part: the `native` methods of
 * com.sellerex.titan.PurchaseManager. Like engine.c, each call is printed on System.out
 * ("engine: PurchaseManager.method(args)").
 */
#include <jni.h>

/* Printing helpers of engine.c. */
void say(JNIEnv *env, const char *fmt, ...);
const char *chars(JNIEnv *env, jstring s);
void release(JNIEnv *env, jstring s, const char *c);

JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_productInfoReceived(JNIEnv *env, jclass cls, jstring productId, jstring title, jstring description, jstring price, jlong micros) {
    const char *a = chars(env, productId), *b = chars(env, title), *c = chars(env, description), *d = chars(env, price);
    say(env, "engine: PurchaseManager.productInfoReceived(\"%s\", \"%s\", \"%s\", \"%s\", %lld)", a, b, c, d, (long long) micros);
    release(env, productId, a);
    release(env, title, b);
    release(env, description, c);
    release(env, price, d);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_productRequestFailed(JNIEnv *env, jclass cls, jint errorCode, jstring message) {
    const char *a = chars(env, message);
    say(env, "engine: PurchaseManager.productRequestFailed(%d, \"%s\")", (int) errorCode, a);
    release(env, message, a);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_purchaseCompleted(JNIEnv *env, jclass cls, jstring orderId, jstring productId, jstring json, jstring signature) {
    const char *a = chars(env, orderId), *b = chars(env, productId), *c = chars(env, json), *d = chars(env, signature);
    say(env, "engine: PurchaseManager.purchaseCompleted(\"%s\", \"%s\", \"%s\", \"%s\")", a, b, c, d);
    release(env, orderId, a);
    release(env, productId, b);
    release(env, json, c);
    release(env, signature, d);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_purchaseFailed(JNIEnv *env, jclass cls, jstring productId, jint responseCode, jstring message) {
    const char *a = chars(env, productId), *b = chars(env, message);
    say(env, "engine: PurchaseManager.purchaseFailed(\"%s\", %d, \"%s\")", a, (int) responseCode, b);
    release(env, productId, a);
    release(env, message, b);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_PurchaseManager_purchaseCancelled(JNIEnv *env, jclass cls, jstring productId) {
    const char *a = chars(env, productId);
    say(env, "engine: PurchaseManager.purchaseCancelled(\"%s\")", a);
    release(env, productId, a);
}
