/* Stand-in for the game engine: the native methods that the project's Java declares; each logs its call. */
#include <stdlib.h>
#include <string.h>
#include "engine.h"

#define PKG(name) Java_com_velsavio_##name

JNIEXPORT void JNICALL PKG(diep_io_DiepioActivity_onDestroyNative)(JNIEnv *env, jclass c) {
    engine_log(env, "onDestroyNative", "");
}

JNIEXPORT void JNICALL PKG(audio_MediaPlayerWrapper_nativeOnSoundLoaded)(JNIEnv *env, jclass c, jint type, jstring path, jint id, jboolean ok) {
    engine_log(env, "nativeOnSoundLoaded", "iSiz", type, path, id, ok);
}

JNIEXPORT jboolean JNICALL PKG(input_MCKeyboard_MkeyboardInputActionPressed)(JNIEnv *env, jclass c, jstring s) {
    engine_log(env, "MkeyboardInputActionPressed", "S", s);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL PKG(input_MCKeyboard_MkeyboardInputResponse)(JNIEnv *env, jclass c, jstring s) {
    engine_log(env, "MkeyboardInputResponse", "S", s);
}

JNIEXPORT void JNICALL PKG(input_MCKeyboard_MkeyboardInputClosed)(JNIEnv *env, jclass c, jstring s) {
    engine_log(env, "MkeyboardInputClosed", "S", s);
}

JNIEXPORT void JNICALL PKG(input_MCKeyboard_MkeyboardInputCanceled)(JNIEnv *env, jclass c, jstring s) {
    engine_log(env, "MkeyboardInputCanceled", "S", s);
}

JNIEXPORT void JNICALL PKG(notifications_MCNotification_onReceivedLocalNotification)(JNIEnv *env, jclass c, jstring s) {
    engine_log(env, "onReceivedLocalNotification", "S", s);
}

JNIEXPORT void JNICALL PKG(notifications_MCNotification_onReceivedPushNotification)(JNIEnv *env, jclass c, jstring s) {
    engine_log(env, "onReceivedPushNotification", "S", s);
}

/* Answers those of the given SKUs that the system property engine.consumableSkus (comma-separated) names. */
JNIEXPORT jobjectArray JNICALL PKG(inapppurchases_MCInAppPurchases_getConsumableSkus)(JNIEnv *env, jclass c, jobjectArray skus) {
    engine_log(env, "getConsumableSkus", "A", skus);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring property = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "engine.consumableSkus"));
    const char *names = property ? (*env)->GetStringUTFChars(env, property, NULL) : "";
    jsize n = skus ? (*env)->GetArrayLength(env, skus) : 0, count = 0;
    jstring *found = malloc(sizeof(jstring) * (n + 1));
    for (jsize k = 0; k < n; k++) {
        jstring sku = (*env)->GetObjectArrayElement(env, skus, k);
        const char *name = (*env)->GetStringUTFChars(env, sku, NULL);
        size_t len = strlen(name);
        for (const char *p = names; (p = strstr(p, name)) != NULL; p += len) {
            if ((p == names || p[-1] == ',') && (p[len] == ',' || p[len] == 0)) { found[count++] = sku; break; }
        }
        (*env)->ReleaseStringUTFChars(env, sku, name);
    }
    if (property) (*env)->ReleaseStringUTFChars(env, property, names);
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (jsize k = 0; k < count; k++) (*env)->SetObjectArrayElement(env, result, k, found[k]);
    free(found);
    return result;
}

JNIEXPORT void JNICALL PKG(inapppurchases_MCInAppPurchases_onRegisterProviderResult)(JNIEnv *env, jclass c, jboolean ok, jobjectArray failed) {
    engine_log(env, "onRegisterProviderResult", "zA", ok, failed);
}

JNIEXPORT void JNICALL PKG(inapppurchases_MCInAppPurchases_onPurchaseResponse)(JNIEnv *env, jclass c, jint response, jstring id, jstring data1, jstring data2) {
    engine_log(env, "onPurchaseResponse", "iSSS", response, id, data1, data2);
}

JNIEXPORT void JNICALL PKG(inapppurchases_MCInAppPurchases_onPurchasesRestoredResult)(JNIEnv *env, jclass c, jboolean ok, jobjectArray ids, jobjectArray data1, jobjectArray data2) {
    engine_log(env, "onPurchasesRestoredResult", "zAAA", ok, ids, data1, data2);
}

JNIEXPORT void JNICALL PKG(googleplus_MCGooglePlus_onConnected)(JNIEnv *env, jclass c, jlong callback, jint error, jstring token) {
    engine_log(env, "onConnected", "jiS", callback, error, token);
}

JNIEXPORT void JNICALL PKG(googleplus_MCGooglePlus_onSignOut)(JNIEnv *env, jclass c, jlong callback) {
    engine_log(env, "onSignOut", "j", callback);
}

JNIEXPORT void JNICALL PKG(googleplus_MCGooglePlus_onShared)(JNIEnv *env, jclass c, jlong callback, jint error) {
    engine_log(env, "onShared", "ji", callback, error);
}

JNIEXPORT void JNICALL PKG(googleplus_MCGooglePlus_onData)(JNIEnv *env, jclass c, jlong callback, jint error, jstring json) {
    engine_log(env, "onData", "jiS", callback, error, json);
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookLoginComplete)(JNIEnv *env, jclass c) {
    engine_log(env, "MfacebookLoginComplete", "");
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookLoginFailed)(JNIEnv *env, jclass c, jstring type, jint code, jint subCode) {
    engine_log(env, "MfacebookLoginFailed", "Sii", type, code, subCode);
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookRequestComplete)(JNIEnv *env, jclass c, jint delegate, jint length, jbyteArray data) {
    engine_log(env, "MfacebookRequestComplete", "iiB", delegate, length, data);
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookRequestFailed)(JNIEnv *env, jclass c, jstring type, jint code, jint subCode, jint delegate) {
    engine_log(env, "MfacebookRequestFailed", "Siii", type, code, subCode, delegate);
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookWebRequestComplete)(JNIEnv *env, jclass c, jstring requestId, jstring recipients) {
    engine_log(env, "MfacebookWebRequestComplete", "SS", requestId, recipients);
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookWebRequestFailed)(JNIEnv *env, jclass c, jstring message, jint code, jint subCode) {
    engine_log(env, "MfacebookWebRequestFailed", "Sii", message, code, subCode);
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookShareComplete)(JNIEnv *env, jclass c) {
    engine_log(env, "MfacebookShareComplete", "");
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookShareCanceled)(JNIEnv *env, jclass c) {
    engine_log(env, "MfacebookShareCanceled", "");
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookLikeComplete)(JNIEnv *env, jclass c) {
    engine_log(env, "MfacebookLikeComplete", "");
}

JNIEXPORT void JNICALL PKG(facebook_MCFacebook_MfacebookLikeButtonPressed)(JNIEnv *env, jclass c) {
    engine_log(env, "MfacebookLikeButtonPressed", "");
}
