/*
 * Stand-in for the Omnis reader's native library, libOmnisClient.so, which belongs to the device
 * and cannot be had here. It implements the three native methods of
 * com.belrevo.sdk.service.SvpAdapter by handing each call to the Java stand-in of the device,
 * omnisdevice.OmnisDevice (stubs/omnis/omnisdevice), which keeps the reader's state and calls
 * SvpAdapter's callbacks from its own thread. Built by build/omnis-native.sh.
 */
#include <jni.h>

static jclass device(JNIEnv *env) {
    /* Looked up through the class loader of SvpAdapter, whose native method is running. */
    return (*env)->FindClass(env, "omnisdevice/OmnisDevice");
}

JNIEXPORT jint JNICALL Java_com_belrevo_sdk_service_SvpAdapter_connectOmnisFlinger(
        JNIEnv *env, jobject thiz, jobject weak_this, jint code) {
    jclass c = device(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "connect", "(Ljava/lang/Object;I)I");
    return (*env)->CallStaticIntMethod(env, c, m, weak_this, code);
}

JNIEXPORT void JNICALL Java_com_belrevo_sdk_service_SvpAdapter_disconnectOmnisFlinger(
        JNIEnv *env, jobject thiz, jobject weak_this) {
    jclass c = device(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "disconnect", "(Ljava/lang/Object;)V");
    (*env)->CallStaticVoidMethod(env, c, m, weak_this);
}

JNIEXPORT jint JNICALL Java_com_belrevo_sdk_service_SvpAdapter_commonMessage(
        JNIEnv *env, jobject thiz, jint command, jint sub_cmd, jint index, jlong flags,
        jobject req_data, jobject result_info, jobject res_data) {
    jclass c = device(env);
    jmethodID m = (*env)->GetStaticMethodID(env, c, "commonMessage",
            "(IIIJLjava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)I");
    return (*env)->CallStaticIntMethod(env, c, m, command, sub_cmd, index, flags,
            req_data, result_info, res_data);
}
