/*
 * Stand-in for the SinaiX engine (libsinaiXFlutter), a renderer that can't be had here. It binds by
 * JNI name every native function that the flutter_sinaix files declare and plays the engine
 * plainly: it keeps sizes, hands a scene to the renderer when something changed, draws it again
 * after a surface resize, answers an engine API call with its data, and refuses every licensed
 * resource entry.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SINAIX(name) Java_com_lansavio_flutter_1sinaix_##name
#define EGL(name) SINAIX(SinaiXController_00024NativeEGLController_##name)
#define DISPLAY(name) SINAIX(SinaiXResourceDisplayController_00024NativeEngine_##name)
#define EDITOR(name) SINAIX(SinaiXEditorController_00024NativeEditor_##name)

static char *assetsFolder;

static char *copyString(JNIEnv *env, jstring value) {
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

static jbyteArray toBytes(JNIEnv *env, const char *text) {
    jsize length = (jsize) strlen(text);
    jbyteArray bytes = (*env)->NewByteArray(env, length);
    (*env)->SetByteArrayRegion(env, bytes, 0, length, (const jbyte *) text);
    return bytes;
}

JNIEXPORT void JNICALL SINAIX(SinaiXPlugin_nativeInitialize)(JNIEnv *env, jobject self, jstring assets, jobject activity) {
    free(assetsFolder);
    assetsFolder = copyString(env, assets);
}

JNIEXPORT void JNICALL SINAIX(JniUtil_nativeInitJNIForThread)(JNIEnv *env, jobject self, jlong threadId) {
}

/* EGL controller: one per surface. */
typedef struct {
    jobject surface;
} Egl;

JNIEXPORT jlong JNICALL EGL(nativeConstruct)(JNIEnv *env, jobject self, jobject surface) {
    Egl *egl = calloc(1, sizeof(Egl));
    egl->surface = (*env)->NewGlobalRef(env, surface);
    return (jlong) (intptr_t) egl;
}

JNIEXPORT void JNICALL EGL(nativeSwapBuffers)(JNIEnv *env, jobject self, jlong handle) {
}

/* Set when the renderer thread's surface was resized: its next render draws the last scene again.
 * As in EGL, the current surface belongs to the thread. */
static __thread int surfaceResized;

JNIEXPORT void JNICALL EGL(nativeOnSurfaceTextureResized)(JNIEnv *env, jobject self, jlong handle) {
    surfaceResized = 1;
}

JNIEXPORT void JNICALL EGL(nativeDestruct)(JNIEnv *env, jobject self, jlong handle) {
    Egl *egl = (Egl *) (intptr_t) handle;
    (*env)->DeleteGlobalRef(env, egl->surface);
    free(egl);
}

/* Display engine and editor. The scene builder and the renderer call from two threads. */
typedef struct {
    int width;
    int height;
    float ratio;
} Scene;

typedef struct {
    pthread_mutex_t lock;
    char *assets;
    Scene size;
    int changed;     /* something changed since the last scene was built */
    int handedOver;  /* scenes handed to the renderer and not rendered yet */
    Scene *gpu;      /* the renderer's copy of the last scene */
    jlong nextToken;
} Engine;

static Engine *engineOf(jlong handle) {
    return (Engine *) (intptr_t) handle;
}

static jlong construct(JNIEnv *env, jstring assets, jint width, jint height, jfloat ratio) {
    Engine *engine = calloc(1, sizeof(Engine));
    pthread_mutex_init(&engine->lock, NULL);
    engine->assets = copyString(env, assets);
    engine->size = (Scene) {width, height, ratio};
    engine->changed = 1;
    engine->gpu = calloc(1, sizeof(Scene));
    return (jlong) (intptr_t) engine;
}

static void resize(jlong handle, jint width, jint height, jfloat ratio) {
    Engine *engine = engineOf(handle);
    pthread_mutex_lock(&engine->lock);
    engine->size = (Scene) {width, height, ratio};
    engine->changed = 1;
    pthread_mutex_unlock(&engine->lock);
}

static jboolean buildScene(jlong handle) {
    Engine *engine = engineOf(handle);
    pthread_mutex_lock(&engine->lock);
    jboolean built = engine->changed && engine->gpu != NULL;
    if (built) {
        *engine->gpu = engine->size;
        engine->handedOver++;
        engine->changed = 0;
    }
    pthread_mutex_unlock(&engine->lock);
    return built;
}

static jboolean renderScene(jlong handle) {
    Engine *engine = engineOf(handle);
    pthread_mutex_lock(&engine->lock);
    jboolean rendered = engine->handedOver > 0 || (surfaceResized && engine->gpu != NULL);
    if (engine->handedOver > 0) {
        engine->handedOver--;
    }
    surfaceResized = 0;
    pthread_mutex_unlock(&engine->lock);
    return rendered;
}

/* Answers the data it was given and raises nativeOnEvent(method, data), and for the display
 * engine nativeOnFetch(token, data) with a new token. */
static jbyteArray callEngineApi(JNIEnv *env, jobject self, jlong handle, jstring method, jstring data, int fetch) {
    Engine *engine = engineOf(handle);
    pthread_mutex_lock(&engine->lock);
    engine->changed = 1;
    jlong token = ++engine->nextToken;
    pthread_mutex_unlock(&engine->lock);

    char *name = copyString(env, method);
    char *text = copyString(env, data);
    jclass cls = (*env)->GetObjectClass(env, self);
    (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "nativeOnEvent", "([B[B)V"),
                           toBytes(env, name), toBytes(env, text));
    if (fetch && !(*env)->ExceptionCheck(env)) {
        (*env)->CallVoidMethod(env, self, (*env)->GetMethodID(env, cls, "nativeOnFetch", "(J[B)V"),
                               token, toBytes(env, text));
    }
    jbyteArray answer = toBytes(env, text);
    free(name);
    free(text);
    return answer;
}

static void releaseGPUResources(jlong handle) {
    Engine *engine = engineOf(handle);
    pthread_mutex_lock(&engine->lock);
    free(engine->gpu);
    engine->gpu = NULL;
    engine->handedOver = 0;
    pthread_mutex_unlock(&engine->lock);
}

static void destruct(jlong handle) {
    Engine *engine = engineOf(handle);
    pthread_mutex_destroy(&engine->lock);
    free(engine->gpu);
    free(engine->assets);
    free(engine);
}

JNIEXPORT jlong JNICALL DISPLAY(nativeConstruct)(JNIEnv *env, jobject self, jstring assets, jint width, jint height, jfloat ratio) {
    return construct(env, assets, width, height, ratio);
}

JNIEXPORT void JNICALL DISPLAY(nativeResize)(JNIEnv *env, jobject self, jlong handle, jint width, jint height, jfloat ratio) {
    resize(handle, width, height, ratio);
}

JNIEXPORT jbyteArray JNICALL DISPLAY(nativeCallEngineApi)(JNIEnv *env, jobject self, jlong handle, jstring method, jstring data) {
    return callEngineApi(env, self, handle, method, data, 1);
}

JNIEXPORT jboolean JNICALL DISPLAY(nativeBuildScene)(JNIEnv *env, jobject self, jlong handle) {
    return buildScene(handle);
}

/* The engine carries on: the controller never has to stop for it. */
JNIEXPORT jboolean JNICALL DISPLAY(nativeFrame)(JNIEnv *env, jobject self, jlong handle) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL DISPLAY(nativeRenderScene)(JNIEnv *env, jobject self, jlong handle) {
    return renderScene(handle);
}

JNIEXPORT void JNICALL DISPLAY(nativeReleaseGPUResources)(JNIEnv *env, jobject self, jlong handle) {
    releaseGPUResources(handle);
}

JNIEXPORT void JNICALL DISPLAY(nativeDestruct)(JNIEnv *env, jobject self, jlong handle) {
    destruct(handle);
}

JNIEXPORT jlong JNICALL EDITOR(nativeConstruct)(JNIEnv *env, jobject self, jstring assets, jint width, jint height, jfloat ratio) {
    return construct(env, assets, width, height, ratio);
}

JNIEXPORT void JNICALL EDITOR(nativeResize)(JNIEnv *env, jobject self, jlong handle, jint width, jint height, jfloat ratio) {
    resize(handle, width, height, ratio);
}

JNIEXPORT jbyteArray JNICALL EDITOR(nativeCallEngineApi)(JNIEnv *env, jobject self, jlong handle, jstring method, jstring data) {
    return callEngineApi(env, self, handle, method, data, 0);
}

JNIEXPORT jboolean JNICALL EDITOR(nativeBuildScene)(JNIEnv *env, jobject self, jlong handle) {
    return buildScene(handle);
}

JNIEXPORT void JNICALL EDITOR(nativeFrame)(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT jboolean JNICALL EDITOR(nativeRenderScene)(JNIEnv *env, jobject self, jlong handle) {
    return renderScene(handle);
}

JNIEXPORT void JNICALL EDITOR(nativeReleaseGPUResources)(JNIEnv *env, jobject self, jlong handle) {
    releaseGPUResources(handle);
}

JNIEXPORT void JNICALL EDITOR(nativeDestruct)(JNIEnv *env, jobject self, jlong handle) {
    destruct(handle);
}

/* Appends text to out as the inside of a JSON string. */
static char *appendJson(char *out, const char *text) {
    for (; *text; text++) {
        if (*text == '"' || *text == '\\') {
            *out++ = '\\';
        }
        if ((unsigned char) *text < 0x20) {
            out += sprintf(out, "\\u%04x", (unsigned char) *text);
        } else {
            *out++ = *text;
        }
    }
    return out;
}

/* A resource's entry is handed out only behind the user's licence. The stand-in finds no licence
 * and always refuses, naming the user, the licences folder and the entry. */
JNIEXPORT jbyteArray JNICALL SINAIX(SinaiXResourceApiPlugin_nativeGetTableOfContentsEntry)(
        JNIEnv *env, jobject self, jstring resourcePath, jstring licensesDirectory, jstring userId,
        jboolean isLocal, jlong entryId) {
    char *user = copyString(env, userId);
    char *licenses = copyString(env, licensesDirectory);
    char *answer = malloc(6 * (strlen(user) + strlen(licenses)) + 128);
    char *out = answer + sprintf(answer, "{\"error\":\"no licence\",\"userId\":\"");
    out = appendJson(out, user);
    out += sprintf(out, "\",\"licensesDirectory\":\"");
    out = appendJson(out, licenses);
    sprintf(out, "\",\"entryId\":%lld}", (long long) entryId);
    jbyteArray bytes = toBytes(env, answer);
    free(answer);
    free(user);
    free(licenses);
    return bytes;
}
