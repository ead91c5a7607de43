/*
 * Stand-in for the native library "secret_key" that gives RetrofitClient the API's base address.
 * It holds no address: stringFromJNI answers the system property api.base.url, which the tests and
 * the start set to the API server replacement (stubs/server) on this machine.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_jaltetia_app_api_RetrofitClient_stringFromJNI(JNIEnv *env, jobject self) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
                                                      "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
                                                    (*env)->NewStringUTF(env, "api.base.url"));
}
