/*
 * Stand-in for the game's native engine (lib<GameApp.ENGINE_LIBRARY>.so), which is not rebuilt.
 * It implements each `native` method that the Java glue in com.sellerex.titan declares, prints
 * each call with its arguments on System.out ("engine: Class.method(args)") and returns plain
 * values of the right type. Built by build/engine-stub.groovy with gcc into target/native.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* Prints one line through java.lang.System.out, so it lands where the Java side prints. */
void say(JNIEnv *env, const char *fmt, ...) {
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

/* A Java string as UTF-8 for printing; "null" for null. Release with release(). */
const char *chars(JNIEnv *env, jstring s) {
    return s == NULL ? "null" : (*env)->GetStringUTFChars(env, s, NULL);
}

void release(JNIEnv *env, jstring s, const char *c) {
    if (s != NULL) (*env)->ReleaseStringUTFChars(env, s, c);
}

static void say1(JNIEnv *env, const char *call, jstring a) {
    const char *ca = chars(env, a);
    say(env, "engine: %s(\"%s\")", call, ca);
    release(env, a, ca);
}

/* ---- GameApp ---- */
JNIEXPORT void JNICALL Java_com_sellerex_titan_GameApp_dialogDismissed(JNIEnv *env, jclass cls, jint id, jint clicked) {
    say(env, "engine: GameApp.dialogDismissed(%d, %d)", (int) id, (int) clicked);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_GameApp_queuePushNotificationValueUpdate(JNIEnv *env, jclass cls, jint kind, jstring value, jstring extra) {
    const char *cv = chars(env, value), *ce = chars(env, extra);
    say(env, "engine: GameApp.queuePushNotificationValueUpdate(%d, \"%s\", \"%s\")", (int) kind, cv, ce);
    release(env, value, cv);
    release(env, extra, ce);
}

/* ---- LocationService ---- */
JNIEXPORT void JNICALL Java_com_sellerex_titan_LocationService_locationChanged(JNIEnv *env, jclass cls, jlong id, jdouble lat, jdouble lng) {
    say(env, "engine: LocationService.locationChanged(%lld, %.6f, %.6f)", (long long) id, (double) lat, (double) lng);
}

/* ---- VirtualKeyboardHandler ---- */
JNIEXPORT jstring JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_getFontPath(JNIEnv *env, jclass cls, jstring name) {
    say1(env, "VirtualKeyboardHandler.getFontPath", name);
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputKeyboardDismissed(JNIEnv *env, jclass cls) {
    say(env, "engine: VirtualKeyboardHandler.inputKeyboardDismissed()");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputOkPressed(JNIEnv *env, jclass cls) {
    say(env, "engine: VirtualKeyboardHandler.inputOkPressed()");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputSelectionChanged(JNIEnv *env, jclass cls, jint start, jint end) {
    say(env, "engine: VirtualKeyboardHandler.inputSelectionChanged(%d, %d)", (int) start, (int) end);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_inputTextChanged(JNIEnv *env, jclass cls, jstring text) {
    say1(env, "VirtualKeyboardHandler.inputTextChanged", text);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_VirtualKeyboardHandler_keyboardSizeChanged(JNIEnv *env, jclass cls, jfloat a, jfloat b) {
    say(env, "engine: VirtualKeyboardHandler.keyboardSizeChanged(%.1f, %.1f)", (double) a, (double) b);
}

/* ---- TitanWebView (instance methods) ---- */
JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_hideNative(JNIEnv *env, jobject self) {
    say(env, "engine: TitanWebView.hideNative()");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onPageFinished(JNIEnv *env, jobject self, jstring url) {
    say1(env, "TitanWebView.onPageFinished", url);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onPageStarted(JNIEnv *env, jobject self, jstring url) {
    say1(env, "TitanWebView.onPageStarted", url);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onReceivedError(JNIEnv *env, jobject self, jstring url) {
    say1(env, "TitanWebView.onReceivedError", url);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_TitanWebView_onSwipeRight(JNIEnv *env, jobject self) {
    say(env, "engine: TitanWebView.onSwipeRight()");
}

JNIEXPORT jboolean JNICALL Java_com_sellerex_titan_TitanWebView_shouldOverrideUrlLoading(JNIEnv *env, jobject self, jstring url) {
    say1(env, "TitanWebView.shouldOverrideUrlLoading", url);
    return JNI_FALSE;
}

/* ---- Kakao ---- */
JNIEXPORT void JNICALL Java_com_sellerex_titan_Kakao_receivedFriend(JNIEnv *env, jclass cls, jstring playerId, jstring nickname, jstring imageUrl) {
    const char *a = chars(env, playerId), *b = chars(env, nickname), *c = chars(env, imageUrl);
    say(env, "engine: Kakao.receivedFriend(\"%s\", \"%s\", \"%s\")", a, b, c);
    release(env, playerId, a);
    release(env, nickname, b);
    release(env, imageUrl, c);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_Kakao_loginFailed(JNIEnv *env, jclass cls, jstring description) {
    say1(env, "Kakao.loginFailed", description);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_Kakao_loggedIn(JNIEnv *env, jclass cls, jstring id, jstring token, jstring nickName, jstring pictureUrl) {
    const char *a = chars(env, id), *b = chars(env, token), *c = chars(env, nickName), *d = chars(env, pictureUrl);
    say(env, "engine: Kakao.loggedIn(\"%s\", \"%s\", \"%s\", \"%s\")", a, b, c, d);
    release(env, id, a);
    release(env, token, b);
    release(env, nickName, c);
    release(env, pictureUrl, d);
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_Kakao_logoutResult(JNIEnv *env, jclass cls, jboolean status) {
    say(env, "engine: Kakao.logoutResult(%s)", status ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_sellerex_titan_Kakao_inviteResult(JNIEnv *env, jclass cls, jboolean success, jint errorCode, jstring friendId) {
    const char *a = chars(env, friendId);
    say(env, "engine: Kakao.inviteResult(%s, %d, \"%s\")", success ? "true" : "false", (int) errorCode, a);
    release(env, friendId, a);
}
