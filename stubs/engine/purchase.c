/*
 * Stand-in for the game's native engine, purchase part: the `native` methods of
 * com.sellerex.titan.PurchaseManager. Like engine.c, each call is printed on System.out
 * ("engine: PurchaseManager.method(args)").
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(line, sizeof line, fmt, ap);
    va_end(ap);
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
    jclass printStreamClass = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStreamClass, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStreamClass);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, systemClass);
}

static const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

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
