/* Stand-in for the game engine's newsfeed model (native library game-DIEPM-GooglePlay-GoldMaster-88):
 * each report of com.velsavio.newsfeed.Newsfeed logs its call. */
#include "engine.h"

#define NF(name) Java_com_velsavio_newsfeed_Newsfeed_##name

JNIEXPORT void JNICALL NF(newsfeedBoardWillAppear)(JNIEnv *env, jobject o) {
    engine_log(env, "newsfeedBoardWillAppear", "");
}

JNIEXPORT void JNICALL NF(newsfeedBoardDidAppear)(JNIEnv *env, jobject o) {
    engine_log(env, "newsfeedBoardDidAppear", "");
}

JNIEXPORT void JNICALL NF(newsfeedBoardWillDisappear)(JNIEnv *env, jobject o) {
    engine_log(env, "newsfeedBoardWillDisappear", "");
}

JNIEXPORT void JNICALL NF(newsfeedBoardDidDisappear)(JNIEnv *env, jobject o) {
    engine_log(env, "newsfeedBoardDidDisappear", "");
}

JNIEXPORT void JNICALL NF(newsfeedMessageLoaded)(JNIEnv *env, jobject o, jint id) {
    engine_log(env, "newsfeedMessageLoaded", "i", id);
}

JNIEXPORT void JNICALL NF(newsfeedMessageDisplayed)(JNIEnv *env, jobject o, jint id) {
    engine_log(env, "newsfeedMessageDisplayed", "i", id);
}

JNIEXPORT void JNICALL NF(newsfeedMessageGetItPressed)(JNIEnv *env, jobject o, jint id) {
    engine_log(env, "newsfeedMessageGetItPressed", "i", id);
}
