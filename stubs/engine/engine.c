/* Stand-in for the game engine: the logging that every native method of the stand-in goes through. */
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include "engine.h"

static void append(char *buf, size_t size, const char *text) {
    size_t used = strlen(buf);
    if (used + 1 < size) snprintf(buf + used, size - used, "%s", text);
}

static void append_string(JNIEnv *env, char *buf, size_t size, jstring s) {
    if (s == NULL) { append(buf, size, "null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    append(buf, size, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

void engine_log(JNIEnv *env, const char *name, const char *types, ...) {
    char buf[8192] = "", number[32];
    va_list args;
    va_start(args, types);
    append(buf, sizeof buf, name);
    append(buf, sizeof buf, "(");
    for (const char *t = types; *t; t++) {
        if (t != types) append(buf, sizeof buf, ", ");
        switch (*t) {
        case 'S': append_string(env, buf, sizeof buf, va_arg(args, jstring)); break;
        case 'A': {
            jobjectArray array = va_arg(args, jobjectArray);
            jsize n = array ? (*env)->GetArrayLength(env, array) : 0;
            append(buf, sizeof buf, "[");
            for (jsize k = 0; k < n; k++) {
                if (k) append(buf, sizeof buf, ",");
                append_string(env, buf, sizeof buf, (jstring) (*env)->GetObjectArrayElement(env, array, k));
            }
            append(buf, sizeof buf, "]");
            break;
        }
        case 'B': {
            jbyteArray array = va_arg(args, jbyteArray);
            jsize n = array ? (*env)->GetArrayLength(env, array) : 0;
            char text[4096];
            if (n > (jsize) sizeof text - 1) n = sizeof text - 1;
            if (array) (*env)->GetByteArrayRegion(env, array, 0, n, (jbyte *) text);
            text[n] = 0;
            append(buf, sizeof buf, text);
            break;
        }
        case 'i': snprintf(number, sizeof number, "%d", va_arg(args, jint)); append(buf, sizeof buf, number); break;
        case 'j': snprintf(number, sizeof number, "%lld", (long long) va_arg(args, jlong)); append(buf, sizeof buf, number); break;
        case 'z': append(buf, sizeof buf, va_arg(args, int) ? "true" : "false"); break;
        }
    }
    va_end(args);
    append(buf, sizeof buf, ")");
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Engine"), (*env)->NewStringUTF(env, buf));
}
