/*
 * Stand-in for the game's native engine (libEAMGameDeadSpace), which can't be had here. It
 * implements every native method that the Java side declares; each call only logs its name and
 * arguments through android.util.Log under the tag EAMGameDeadSpace, and the exit code is 0.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *fmt, ...)
{
    char msg[256];
    va_list args;
    va_start(args, fmt);
    vsnprintf(msg, sizeof msg, fmt, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i,
        (*env)->NewStringUTF(env, "EAMGameDeadSpace"), (*env)->NewStringUTF(env, msg));
}

#define NO_ARGS(cls, name, text) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self) { say(env, text); }
#define ONE_ARG(cls, name, type) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self, type a) { say(env, #name "(%d)", (int) a); }
#define TWO_ARGS(cls, name, type) \
    JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self, jint a, type b) { say(env, #name "(%d, %d)", (int) a, (int) b); }

NO_ARGS(com_ea_blast_MainActivity, NativeOnCreate, "NativeOnCreate()")
NO_ARGS(com_ea_blast_MainActivity, NativeOnOrientationChanged, "NativeOnOrientationChanged()")
NO_ARGS(com_ea_blast_MainActivity, NativeOnLowMemory, "NativeOnLowMemory()")
NO_ARGS(com_ea_blast_MainActivity, NativeOnPause, "NativeOnPause()")
NO_ARGS(com_ea_blast_MainActivity, NativeOnResume, "NativeOnResume()")
NO_ARGS(com_ea_blast_MainActivity, NativeOnScreenOff, "NativeOnScreenOff()")
NO_ARGS(com_ea_blast_MainActivity, NativeOnStop, "NativeOnStop()")
NO_ARGS(com_ea_blast_MainActivity, NativeOsExit, "NativeOsExit()")
ONE_ARG(com_ea_blast_MainActivity, NativeOnWindowFocusChanged, jboolean)

JNIEXPORT jint JNICALL Java_com_ea_blast_MainActivity_NativeGetExitCode(JNIEnv *env, jobject self)
{
    say(env, "NativeGetExitCode()");
    return 0;
}

TWO_ARGS(com_ea_blast_KeyboardAndroid, NativeOnKeyDown, jboolean)
TWO_ARGS(com_ea_blast_KeyboardAndroid, NativeOnKeyUp, jboolean)
ONE_ARG(com_ea_blast_KeyboardAndroid, NativeOnCharacter, jint)
ONE_ARG(com_ea_blast_KeyboardAndroid, NativeOnVisibilityChanged, jboolean)

NO_ARGS(com_ea_blast_AndroidView, NativeOnSurfaceCreated, "NativeOnSurfaceCreated()")
NO_ARGS(com_ea_blast_AndroidView, NativeOnDrawFrame, "NativeOnDrawFrame()")
TWO_ARGS(com_ea_blast_AndroidView, NativeOnSurfaceChanged, jint)

JNIEXPORT void JNICALL Java_com_ea_blast_TouchSurfaceAndroid_NativeOnPointerEvent(
    JNIEnv *env, jobject self, jint action, jint pointerId, jfloat x, jfloat y)
{
    say(env, "NativeOnPointerEvent(%d, %d, %.1f, %.1f)", (int) action, (int) pointerId, x, y);
}

JNIEXPORT void JNICALL Java_com_ea_EAIO_EAIO_Startup(JNIEnv *env, jclass cls, jobject assets)
{
    say(env, "EAIO.Startup(%s)", assets ? "assets" : "null");
}

NO_ARGS(com_ea_EAIO_EAIO, Shutdown, "EAIO.Shutdown()")
NO_ARGS(com_ea_EAAudioCore_AndroidEAAudioCore, Startup, "AndroidEAAudioCore.Startup()")
NO_ARGS(com_ea_EAAudioCore_AndroidEAAudioCore, Shutdown, "AndroidEAAudioCore.Shutdown()")
