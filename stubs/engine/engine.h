/* Stand-in for the game engine (the native library game-DIEPM-GooglePlay-GoldMaster-88, not in the repo):
 * each native method logs its name and arguments to android.util.Log with tag "Engine". */
#include <jni.h>

/* Logs "name(arg, ...)". Each letter of types takes one argument: S jstring, A jobjectArray of strings,
 * B jbyteArray (as text), i jint, j jlong, z jboolean. */
void engine_log(JNIEnv *env, const char *name, const char *types, ...);
