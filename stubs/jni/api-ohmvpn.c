/* Stand-in for the app's native library: MainDetail.a() gives the backend's URL. */
#include <jni.h>

/* System.getProperty("backend.url", "http://localhost:8088/config") */
JNIEXPORT jstring JNICALL Java_com_zalrevan_ohmvpn_MainDetail_a(JNIEnv *env, jclass cls)
{
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    return (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "backend.url"),
            (*env)->NewStringUTF(env, "http://localhost:8088/config"));
}
