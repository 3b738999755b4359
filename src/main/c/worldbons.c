/* The native library worldbons: the keys that SplashActivity decodes the Parse application id and
 * server address with (R.string.applicationid2 and R.string.server). */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_an_osintsev_worldbons_SplashActivity_stringFromJNI(JNIEnv *env, jobject thiz, jstring s) {
    return (*env)->NewStringUTF(env, "LocalAppKey7");
}

JNIEXPORT jstring JNICALL
Java_an_osintsev_worldbons_SplashActivity_stringServerFromJNI(JNIEnv *env, jobject thiz, jstring s) {
    return (*env)->NewStringUTF(env, "LocalSrvKey3");
}
