/*
 * Stand-in for the app's native "calculate" library (not the real one): calc(index) gives the
 * password that EncryptManager derives its AES key from. This one returns a stand-in password of
 * its own, the same one that stubs/java/scoreserver/ScoreServer.java decrypts with.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_meldalor_kamityping_EncryptManager_calc(JNIEnv *env, jobject self, jint index) {
    return (*env)->NewStringUTF(env, "kamityping-stand-in-password");
}
