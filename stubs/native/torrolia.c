/*
 * Stand-in for the native security library that torrolia.TorroLia (libtorrolia) and
 * torrolia.KDTorroLia (libkdsapimod) load, a security device's API. Both calls answer the
 * device's login token for the user at the destination key, "user@dest"; the build compiles
 * this one file under both library names.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static jsize token(JNIEnv *env, jstring dest, jstring user, char *buf, size_t size)
{
    const char *d = (*env)->GetStringUTFChars(env, dest, NULL);
    const char *u = (*env)->GetStringUTFChars(env, user, NULL);
    int n = snprintf(buf, size, "%s@%s", u, d);
    (*env)->ReleaseStringUTFChars(env, dest, d);
    (*env)->ReleaseStringUTFChars(env, user, u);
    return n < (int) size ? n : (jsize) size - 1;
}

JNIEXPORT jstring JNICALL Java_torrolia_TorroLia_SapiUserLogin(JNIEnv *env, jclass cls, jstring dest, jstring user)
{
    char buf[512];
    token(env, dest, user, buf, sizeof buf);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jbyteArray JNICALL Java_torrolia_KDTorroLia_KDSapiUserLogin(JNIEnv *env, jclass cls, jstring dest, jstring user)
{
    char buf[512];
    jsize n = token(env, dest, user, buf, sizeof buf);
    jbyteArray result = (*env)->NewByteArray(env, n);
    (*env)->SetByteArrayRegion(env, result, 0, n, (const jbyte *) buf);
    return result;
}
