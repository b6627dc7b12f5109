/*
 * Stand-in for the native GStreamer player (libtutorial-4.so), which is not rebuilt here. It
 * builds no pipeline, opens no socket and renders nothing: it prints each call and each pipeline
 * that it receives to standard error. For OnAirFragment it calls back as the native side does,
 * with type 1 for video and 2 for audio and GStreamer's state numbers (1 NULL, 3 PAUSED,
 * 4 PLAYING, 5 for an error); after nativeFinalize it plays nothing until nativeInit comes again.
 * PiCameraActivity has no callbacks, so for it the calls only print.
 */
#include <jni.h>
#include <stdio.h>

#define TYPE_VIDEO 1
#define TYPE_AUDIO 2
#define STATE_NULL 1
#define STATE_PAUSED 3
#define STATE_PLAYING 4
#define STATE_ERROR 5

static jmethodID set_state_method;
static jmethodID initialized_method;
static int states[3];
static int initialized;

static void set_state(JNIEnv *env, jobject thiz, int type, int state) {
    states[type] = state;
    fprintf(stderr, "[native] pipeline %d -> state %d\n", type, state);
    (*env)->CallVoidMethod(env, thiz, set_state_method, type, state);
}

/* Prints the pipeline and tells whether it has a description. */
static int print_pipeline(JNIEnv *env, const char *label, jstring pipeline) {
    const char *text = (*env)->GetStringUTFChars(env, pipeline, NULL);
    int filled = text[0] != '\0';
    fprintf(stderr, "[native]   %s pipeline: %s\n", label, text);
    (*env)->ReleaseStringUTFChars(env, pipeline, text);
    return filled;
}

JNIEXPORT jboolean JNICALL
Java_com_zaldario_fragment_OnAirFragment_nativeClassInit(JNIEnv *env, jclass klass) {
    fprintf(stderr, "[native] OnAirFragment.nativeClassInit\n");
    set_state_method = (*env)->GetMethodID(env, klass, "setGStreamerState", "(II)V");
    initialized_method = (*env)->GetMethodID(env, klass, "onGStreamerInitialized", "()V");
    return set_state_method != NULL && initialized_method != NULL;
}

JNIEXPORT void JNICALL
Java_com_zaldario_fragment_OnAirFragment_nativeInit(JNIEnv *env, jobject thiz, jstring video,
                                                     jstring audio, jint mode) {
    fprintf(stderr, "[native] OnAirFragment.nativeInit mode %d\n", mode);
    int video_ok = print_pipeline(env, "video", video);
    int audio_ok = print_pipeline(env, "audio", audio);
    states[TYPE_VIDEO] = STATE_NULL;
    states[TYPE_AUDIO] = STATE_NULL;
    initialized = 1;
    if (!video_ok) {
        set_state(env, thiz, TYPE_VIDEO, STATE_ERROR);
    }
    if (!audio_ok) {
        set_state(env, thiz, TYPE_AUDIO, STATE_ERROR);
    }
    if (video_ok && audio_ok) {
        (*env)->CallVoidMethod(env, thiz, initialized_method);
    }
}

JNIEXPORT void JNICALL
Java_com_zaldario_fragment_OnAirFragment_nativePlay(JNIEnv *env, jobject thiz, jint mode) {
    fprintf(stderr, "[native] OnAirFragment.nativePlay mode %d%s\n", mode,
            initialized ? "" : ": no pipeline");
    if (!initialized) {
        return;
    }
    /* Mode 1 plays audio, 2 video, 3 both. */
    if ((mode & 1) && states[TYPE_AUDIO] != STATE_ERROR) {
        set_state(env, thiz, TYPE_AUDIO, STATE_PLAYING);
    }
    if ((mode & 2) && states[TYPE_VIDEO] != STATE_ERROR) {
        set_state(env, thiz, TYPE_VIDEO, STATE_PLAYING);
    }
}

JNIEXPORT void JNICALL
Java_com_zaldario_fragment_OnAirFragment_nativePause(JNIEnv *env, jobject thiz) {
    fprintf(stderr, "[native] OnAirFragment.nativePause\n");
    for (int type = TYPE_VIDEO; type <= TYPE_AUDIO; type++) {
        if (states[type] == STATE_PLAYING) {
            set_state(env, thiz, type, STATE_PAUSED);
        }
    }
}

JNIEXPORT void JNICALL
Java_com_zaldario_fragment_OnAirFragment_nativeFinalize(JNIEnv *env, jobject thiz) {
    fprintf(stderr, "[native] OnAirFragment.nativeFinalize\n");
    for (int type = TYPE_VIDEO; type <= TYPE_AUDIO; type++) {
        if (states[type] != STATE_ERROR) {
            set_state(env, thiz, type, STATE_NULL);
        }
    }
    initialized = 0;
}

JNIEXPORT void JNICALL
Java_com_zaldario_fragment_OnAirFragment_nativeSurfaceInit(JNIEnv *env, jobject thiz,
                                                            jobject surface) {
    fprintf(stderr, "[native] OnAirFragment.nativeSurfaceInit\n");
}

JNIEXPORT void JNICALL
Java_com_zaldario_fragment_OnAirFragment_nativeSurfaceFinalize(JNIEnv *env, jobject thiz) {
    fprintf(stderr, "[native] OnAirFragment.nativeSurfaceFinalize\n");
}

JNIEXPORT jboolean JNICALL
Java_com_zaldario_activity_PiCameraActivity_nativeClassInit(JNIEnv *env, jclass klass) {
    fprintf(stderr, "[native] PiCameraActivity.nativeClassInit\n");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_zaldario_activity_PiCameraActivity_nativeInit(JNIEnv *env, jobject thiz, jstring primary,
                                                        jstring secondary) {
    fprintf(stderr, "[native] PiCameraActivity.nativeInit\n");
    print_pipeline(env, "primary", primary);
    print_pipeline(env, "secondary", secondary);
}

JNIEXPORT void JNICALL
Java_com_zaldario_activity_PiCameraActivity_nativePlay(JNIEnv *env, jobject thiz, jint state) {
    fprintf(stderr, "[native] PiCameraActivity.nativePlay %d\n", state);
}

JNIEXPORT void JNICALL
Java_com_zaldario_activity_PiCameraActivity_nativePause(JNIEnv *env, jobject thiz) {
    fprintf(stderr, "[native] PiCameraActivity.nativePause\n");
}

JNIEXPORT void JNICALL
Java_com_zaldario_activity_PiCameraActivity_nativeFinalize(JNIEnv *env, jobject thiz) {
    fprintf(stderr, "[native] PiCameraActivity.nativeFinalize\n");
}

JNIEXPORT void JNICALL
Java_com_zaldario_activity_PiCameraActivity_nativeSurfaceInit(JNIEnv *env, jobject thiz,
                                                               jobject surface) {
    fprintf(stderr, "[native] PiCameraActivity.nativeSurfaceInit\n");
}

JNIEXPORT void JNICALL
Java_com_zaldario_activity_PiCameraActivity_nativeSurfaceFinalize(JNIEnv *env, jobject thiz) {
    fprintf(stderr, "[native] PiCameraActivity.nativeSurfaceFinalize\n");
}
