/* Stand-in for the native engine, which can't be had here: it takes MainActivity's two native
 * callbacks and hands each message to android.util.Log, with the callback's name as the tag. */
#include <jni.h>

static void log_message(JNIEnv *env, const char *tag, jstring msg)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, tag), msg);
}

JNIEXPORT void JNICALL Java_com_mibedor_MainActivity_onPurchaseSuccess(JNIEnv *env, jclass cls, jstring msg)
{
	log_message(env, "onPurchaseSuccess", msg);
}

JNIEXPORT void JNICALL Java_com_mibedor_MainActivity_onPurchaseFailure(JNIEnv *env, jclass cls, jstring msg)
{
	log_message(env, "onPurchaseFailure", msg);
}
