/*
 * Stand-in for the Xamarin/Mono runtime and the managed API behind com.lansavio.xamarin.XamarinApi,
 * a host program that can't be had here. It binds XamarinApi's natives by their JNI names and plays
 * the managed API plainly: a request is logged through the log handler, handed to the callback
 * handler, and answered with the request itself.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject instance;
static jobject callbackHandler;
static jobject logHandler;

static void keep(JNIEnv *env, jobject *slot, jobject value) {
    pthread_mutex_lock(&lock);
    if (*slot != NULL) {
        (*env)->DeleteGlobalRef(env, *slot);
    }
    *slot = value != NULL ? (*env)->NewGlobalRef(env, value) : NULL;
    pthread_mutex_unlock(&lock);
}

static jobject take(JNIEnv *env, jobject *slot) {
    pthread_mutex_lock(&lock);
    jobject local = *slot != NULL ? (*env)->NewLocalRef(env, *slot) : NULL;
    pthread_mutex_unlock(&lock);
    return local;
}

static void call(JNIEnv *env, jobject target, const char *name, const char *signature, ...) {
    va_list args;
    va_start(args, signature);
    jclass cls = (*env)->GetObjectClass(env, target);
    (*env)->CallVoidMethodV(env, target, (*env)->GetMethodID(env, cls, name, signature), args);
    va_end(args);
}

JNIEXPORT jobject JNICALL Java_com_lansavio_xamarin_XamarinApi_n_1Instance(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    if (instance == NULL) {
        jobject made = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
        if (made != NULL) {
            instance = (*env)->NewGlobalRef(env, made);
        }
    }
    jobject local = instance != NULL ? (*env)->NewLocalRef(env, instance) : NULL;
    pthread_mutex_unlock(&lock);
    return local;
}

JNIEXPORT void JNICALL Java_com_lansavio_xamarin_XamarinApi_n_1SetCallbackHandler(JNIEnv *env, jobject self, jobject cb) {
    keep(env, &callbackHandler, cb);
}

JNIEXPORT void JNICALL Java_com_lansavio_xamarin_XamarinApi_n_1SetLogHandler(JNIEnv *env, jobject self, jobject cb) {
    keep(env, &logHandler, cb);
}

JNIEXPORT void JNICALL Java_com_lansavio_xamarin_XamarinApi_n_1HandleRequest(
        JNIEnv *env, jobject self, jstring endpoint, jstring method, jstring body, jobject response) {
    jobject log = take(env, &logHandler);
    if (log != NULL) {
        const char *api = (*env)->GetStringUTFChars(env, endpoint, NULL);
        const char *name = (*env)->GetStringUTFChars(env, method, NULL);
        char message[512];
        snprintf(message, sizeof message, "HandleRequest %s.%s", api, name);
        (*env)->ReleaseStringUTFChars(env, endpoint, api);
        (*env)->ReleaseStringUTFChars(env, method, name);
        call(env, log, "handleCallback", "(Ljava/lang/String;Ljava/lang/String;)V",
             (*env)->NewStringUTF(env, "Info"), (*env)->NewStringUTF(env, message));
        if ((*env)->ExceptionCheck(env)) return;
    }
    jobject callback = take(env, &callbackHandler);
    if (callback != NULL) {
        call(env, callback, "handleCallback", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
             endpoint, method, body);
        if ((*env)->ExceptionCheck(env)) return;
    }
    call(env, response, "success", "(Ljava/lang/String;)V", body);
}
