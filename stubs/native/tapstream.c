/*
 * Stand-in for the native part of Tapstream's SDK (libtapstream), a tracking service: it sends
 * nothing and answers every event as accepted, with HTTP code 200 and an empty body, as the
 * Pair<Integer, String> that Tapstream.doRequestNative returns. Written for this project.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jobject JNICALL
Java_com_calretro_tapstream_Tapstream_doRequestNative(JNIEnv *env, jobject self, jstring account,
                                                      jstring secret, jstring event)
{
    const char *name = (*env)->GetStringUTFChars(env, event, NULL);
    fprintf(stderr, "libtapstream stand-in: event \"%s\" accepted\n", name);
    (*env)->ReleaseStringUTFChars(env, event, name);

    jclass integerClass = (*env)->FindClass(env, "java/lang/Integer");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, integerClass, "valueOf", "(I)Ljava/lang/Integer;");
    jobject code = (*env)->CallStaticObjectMethod(env, integerClass, valueOf, 200);
    jstring body = (*env)->NewStringUTF(env, "");

    jclass pairClass = (*env)->FindClass(env, "android/util/Pair");
    jmethodID init = (*env)->GetMethodID(env, pairClass, "<init>", "(Ljava/lang/Object;Ljava/lang/Object;)V");
    return (*env)->NewObject(env, pairClass, init, code, body);
}
