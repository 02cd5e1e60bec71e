/*
 * Signs stream links for me.hd.streamz.Utils. hash = Base64(MD5(parts)); the link gets
 * <param>=Base64("server_time=" + time + "&hash_value=" + hash + "&validminutes=" + minutes).
 * MD5 and Base64 come from Java (MessageDigest, java.util.Base64) through JNI.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static jbyteArray bytes(JNIEnv *e, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*e)->NewByteArray(e, n);
    (*e)->SetByteArrayRegion(e, a, 0, n, (const jbyte *) s);
    return a;
}

static jstring base64(JNIEnv *e, jbyteArray in) {
    jclass c = (*e)->FindClass(e, "java/util/Base64");
    jobject enc = (*e)->CallStaticObjectMethod(e, c,
            (*e)->GetStaticMethodID(e, c, "getEncoder", "()Ljava/util/Base64$Encoder;"));
    return (*e)->CallObjectMethod(e, enc, (*e)->GetMethodID(e, (*e)->GetObjectClass(e, enc),
            "encodeToString", "([B)Ljava/lang/String;"), in);
}

static jbyteArray md5(JNIEnv *e, const char *s) {
    jclass c = (*e)->FindClass(e, "java/security/MessageDigest");
    jobject md = (*e)->CallStaticObjectMethod(e, c, (*e)->GetStaticMethodID(e, c, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;"), (*e)->NewStringUTF(e, "MD5"));
    return (*e)->CallObjectMethod(e, md, (*e)->GetMethodID(e, c, "digest", "([B)[B"), bytes(e, s));
}

/* stm: hash of key + ip + time + minutes, param stmAuthSign; else ip + key + ..., wmsAuthSign. */
static jstring sign(JNIEnv *e, jstring jlink, jstring jkey, jstring jip, jstring jmin, jstring jtime, int stm) {
    const char *link = (*e)->GetStringUTFChars(e, jlink, NULL), *key = (*e)->GetStringUTFChars(e, jkey, NULL),
            *ip = (*e)->GetStringUTFChars(e, jip, NULL), *min = (*e)->GetStringUTFChars(e, jmin, NULL),
            *time = (*e)->GetStringUTFChars(e, jtime, NULL);
    char *s;
    asprintf(&s, "%s%s%s%s", stm ? key : ip, stm ? ip : key, time, min);
    jstring jhash = base64(e, md5(e, s));
    const char *hash = (*e)->GetStringUTFChars(e, jhash, NULL);
    free(s);
    asprintf(&s, "server_time=%s&hash_value=%s&validminutes=%s", time, hash, min);
    jstring jsig = base64(e, bytes(e, s));
    const char *sig = (*e)->GetStringUTFChars(e, jsig, NULL);
    free(s);
    asprintf(&s, "%s%c%s=%s", link, strchr(link, '?') ? '&' : '?', stm ? "stmAuthSign" : "wmsAuthSign", sig);
    jstring out = (*e)->NewStringUTF(e, s);
    free(s);
    (*e)->ReleaseStringUTFChars(e, jsig, sig);
    (*e)->ReleaseStringUTFChars(e, jhash, hash);
    (*e)->ReleaseStringUTFChars(e, jlink, link);
    (*e)->ReleaseStringUTFChars(e, jkey, key);
    (*e)->ReleaseStringUTFChars(e, jip, ip);
    (*e)->ReleaseStringUTFChars(e, jmin, min);
    (*e)->ReleaseStringUTFChars(e, jtime, time);
    return out;
}

JNIEXPORT jstring JNICALL Java_me_hd_streamz_Utils_getStmAuth(JNIEnv *e, jclass c, jstring link,
        jstring key, jstring ip, jstring minutes, jstring time) {
    return sign(e, link, key, ip, minutes, time, 1);
}

JNIEXPORT jstring JNICALL Java_me_hd_streamz_Utils_getWithWmsAuth(JNIEnv *e, jclass c, jstring link,
        jstring key, jstring ip, jstring minutes, jstring time) {
    return sign(e, link, key, ip, minutes, time, 0);
}
