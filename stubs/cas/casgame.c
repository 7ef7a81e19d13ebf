/*
 * Stand-in for the cloud-phone client engine that com.eldero.cas.jni.JniHelper loads
 * (libcasgame, libcasgame_soft, libcasgame_hw), and for the cloud phone it streams from.
 * One source, built three times during the build (CAS_LIB names the library) with gcc and
 * the JDK's jni.h; the tests and the start host find the libraries on java.library.path.
 *
 * JNI_OnLoad binds the natives of JniHelper and VideoSurface (and of the host's face
 * com.xy51.host.CloudPhone, when that class is there), so the library loaded last serves them.
 * The engine keeps one session: init checks the connect info, then start/pause/resume/stop/
 * reconnect/destory move the session and answer 0 (GAME_OPERATE_SUCCESS), or -1 when the session
 * is not in a state to take the call. States go to JniHelper.statusCallBackHelper once the app set
 * the status callback:
 *   1 connected, 2 paused, 3 resumed, 4 stopped, 5 reconnected
 * What reaches the cloud phone is kept as lines (read back through CloudPhone.received()):
 *   init <ip>:<port> <package> session=<id> iv=<hex> encrypted=<hex> verify=<hex> virtual=<w>x<h>
 *   media <w>x<h> bitrate=<bps> fps=<n>
 *   key <keyCode> <action>
 *   touch <action> <pointerId> <x> <y> <pressure>   (the order JniHelper declares)
 *   motion <type> <x> <y> <axis>
 *   data <bytes>
 *   iframe
 *   surface
 * The cloud side (CloudPhone) sends pass-through data (JniHelper.setReceiveCloudAppData) and H.264
 * frames (to the surface VideoSurface.setSurface gave, where the stand-in draws nothing, or else
 * to MediaCodecUtil.onFrame, the app's own decoder), each once the app set the matching callback.
 * The stand-in cloud phone has no sound card: it sends no audio.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define STR2(x) #x
#define STR(x) STR2(x)
#define LIB_NAME STR(CAS_LIB)

#define OK 0
#define FAILED (-1)

enum { CB_VIDEO = 1, CB_DATA = 4, CB_STATUS = 8 };
enum { ST_CONNECTED = 1, ST_PAUSED = 2, ST_RESUMED = 3, ST_STOPPED = 4, ST_RECONNECTED = 5 };

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int inited, started, paused, surface;
static unsigned callbacks;
static char ip[64], port[16], package[256];
static char *sent;
static size_t sent_len, sent_cap;

static jclass helper_class, codec_class;
static jmethodID status_cb, data_cb, frame_cb;

static void append(const char *bytes, size_t len) {
    if (sent_len + len + 1 > sent_cap) {
        sent_cap = (sent_len + len + 1) * 2;
        sent = realloc(sent, sent_cap);
    }
    memcpy(sent + sent_len, bytes, len);
    sent_len += len;
}

static void keep(const char *fmt, ...) {
    char line[1024];
    va_list args;
    va_start(args, fmt);
    int len = vsnprintf(line, sizeof(line) - 1, fmt, args);
    va_end(args);
    if (len > (int) sizeof(line) - 2) len = sizeof(line) - 2;
    line[len++] = '\n';
    pthread_mutex_lock(&lock);
    append(line, len);
    pthread_mutex_unlock(&lock);
}

/* copies a String field of obj into out ("" when null) */
static const char *field(JNIEnv *env, jobject obj, const char *name, char *out, size_t size) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    out[0] = 0;
    if (id == NULL) {
        (*env)->ExceptionClear(env);
        return out;
    }
    jstring value = (*env)->GetObjectField(env, obj, id);
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return out;
}

static void notify(JNIEnv *env, int type, const char *fmt, ...) {
    if (!(callbacks & CB_STATUS)) return;
    char msg[512];
    va_list args;
    va_start(args, fmt);
    vsnprintf(msg, sizeof(msg), fmt, args);
    va_end(args);
    (*env)->CallStaticVoidMethod(env, helper_class, status_cb, (*env)->NewStringUTF(env, msg), type);
}

/* ---- JniHelper ---- */

static jint j_init(JNIEnv *env, jobject thiz, jobject info) {
    char session[128], iv[64], encrypted[512], verify[128], width[16], height[16];
    char new_ip[64], new_port[16];
    if (info == NULL) return FAILED;
    field(env, info, "ip", new_ip, sizeof(new_ip));
    field(env, info, "port", new_port, sizeof(new_port));
    field(env, info, "sessionId", session, sizeof(session));
    field(env, info, "encryptedData", encrypted, sizeof(encrypted));
    field(env, info, "verifyData", verify, sizeof(verify));
    int port_number = atoi(new_port);
    /* the cloud phone takes no session without an address and the auth data */
    if (!new_ip[0] || port_number <= 0 || port_number > 65535 || !session[0] || !encrypted[0] || !verify[0]) {
        return FAILED;
    }
    pthread_mutex_lock(&lock);
    sent_len = 0;
    inited = 1;
    started = paused = 0;
    callbacks = 0;
    snprintf(ip, sizeof(ip), "%s", new_ip);
    snprintf(port, sizeof(port), "%s", new_port);
    field(env, info, "packageName", package, sizeof(package));
    pthread_mutex_unlock(&lock);
    keep("init %s:%s %s session=%s iv=%s encrypted=%s verify=%s virtual=%sx%s", ip, port, package, session,
         field(env, info, "aesIv", iv, sizeof(iv)), encrypted, verify, field(env, info, "virtualWidth", width, sizeof(width)),
         field(env, info, "virtualHeight", height, sizeof(height)));
    return OK;
}

static void j_set_video(JNIEnv *env, jobject thiz) { callbacks |= CB_VIDEO; }
static void j_set_audio(JNIEnv *env, jobject thiz) { /* no sound card: no audio to send */ }
static void j_set_data(JNIEnv *env, jobject thiz) { callbacks |= CB_DATA; }
static void j_set_status(JNIEnv *env, jobject thiz) { callbacks |= CB_STATUS; }

static jint j_start(JNIEnv *env, jobject thiz) {
    if (!inited) return FAILED;
    started = 1;
    paused = 0;
    notify(env, ST_CONNECTED, "%s connected to %s:%s, %s started", LIB_NAME, ip, port, package);
    return OK;
}

static jint j_pause(JNIEnv *env, jobject thiz) {
    if (!started) return FAILED;
    paused = 1;
    notify(env, ST_PAUSED, "%s paused", package);
    return OK;
}

static jint j_resume(JNIEnv *env, jobject thiz) {
    if (!started) return FAILED;
    paused = 0;
    notify(env, ST_RESUMED, "%s resumed", package);
    return OK;
}

static jint j_stop(JNIEnv *env, jobject thiz) {
    if (!started) return FAILED;
    started = paused = 0;
    notify(env, ST_STOPPED, "%s stopped", package);
    return OK;
}

static jint j_destory(JNIEnv *env, jobject thiz) {
    if (!inited) return FAILED;
    inited = started = paused = surface = 0;
    callbacks = 0;
    return OK;
}

static jint j_reconnect(JNIEnv *env, jobject thiz) {
    if (!inited) return FAILED;
    started = 1;
    paused = 0;
    notify(env, ST_RECONNECTED, "%s reconnected to %s:%s", LIB_NAME, ip, port);
    return OK;
}

static jboolean j_is_connect(JNIEnv *env, jobject thiz) {
    return started ? JNI_TRUE : JNI_FALSE;
}

static jint j_force_iframe(JNIEnv *env, jobject thiz) {
    if (!started) return FAILED;
    keep("iframe");
    return OK;
}

static jint j_set_media_config(JNIEnv *env, jobject thiz, jobject config) {
    char width[16], height[16], bitrate[32], fps[16];
    if (!inited || config == NULL) return FAILED;
    keep("media %sx%s bitrate=%s fps=%s", field(env, config, "virtualWidth", width, sizeof(width)),
         field(env, config, "virtualHeight", height, sizeof(height)),
         field(env, config, "bitrate", bitrate, sizeof(bitrate)), field(env, config, "frameRate", fps, sizeof(fps)));
    return OK;
}

static jint j_send_key(JNIEnv *env, jobject thiz, jint key_code, jint event_type) {
    if (!started) return FAILED;
    keep("key %d %d", key_code, event_type);
    return OK;
}

static jint j_send_touch(JNIEnv *env, jobject thiz, jint event_type, jint pointer_id, jfloat x, jfloat y,
                         jfloat pressure) {
    if (!started) return FAILED;
    keep("touch %d %d %d %d %d", event_type, pointer_id, (int) x, (int) y, (int) pressure);
    return OK;
}

static jint j_send_motion(JNIEnv *env, jobject thiz, jint event_type, jint x, jint y, jint axis) {
    if (!started) return FAILED;
    keep("motion %d %d %d %d", event_type, x, y, axis);
    return OK;
}

static jint j_send_data(JNIEnv *env, jobject thiz, jbyteArray data) {
    if (!started || data == NULL) return FAILED;
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    pthread_mutex_lock(&lock);
    append("data ", 5);
    append((const char *) bytes, len);
    append("\n", 1);
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    return OK;
}

/* ---- VideoSurface ---- */

static void j_set_surface(JNIEnv *env, jobject thiz, jobject view_surface) {
    surface = view_surface != NULL;
    keep("surface");
}

/* ---- CloudPhone (the cloud side, for the host and the tests) ---- */

static jbyteArray c_sent(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jbyteArray out = (*env)->NewByteArray(env, sent_len);
    (*env)->SetByteArrayRegion(env, out, 0, sent_len, (const jbyte *) sent);
    pthread_mutex_unlock(&lock);
    return out;
}

static jboolean c_send_data(JNIEnv *env, jclass cls, jbyteArray data) {
    if (!started || !(callbacks & CB_DATA)) return JNI_FALSE;
    (*env)->CallStaticVoidMethod(env, helper_class, data_cb, data);
    return JNI_TRUE;
}

static jboolean c_show_frame(JNIEnv *env, jclass cls, jbyteArray frame) {
    if (!started || paused || !(callbacks & CB_VIDEO)) return JNI_FALSE;
    if (!surface && codec_class != NULL) {
        (*env)->CallStaticVoidMethod(env, codec_class, frame_cb, frame);
    }
    return JNI_TRUE;
}

static JNINativeMethod helper_methods[] = {
    {"init", "(Lcom/eldero/cas/entity/SystemConnectInfo;)I", (void *) j_init},
    {"setVideoCallBack", "()V", (void *) j_set_video},
    {"setAudioCallBack", "()V", (void *) j_set_audio},
    {"setCloudAppDataCallBack", "()V", (void *) j_set_data},
    {"setStatusCallBack", "()V", (void *) j_set_status},
    {"start", "()I", (void *) j_start},
    {"pause", "()I", (void *) j_pause},
    {"resume", "()I", (void *) j_resume},
    {"stop", "()I", (void *) j_stop},
    {"destory", "()I", (void *) j_destory},
    {"reconnect", "()I", (void *) j_reconnect},
    {"isConnect", "()Z", (void *) j_is_connect},
    {"ForceIFrame", "()I", (void *) j_force_iframe},
    {"setMediaConfig", "(Lcom/eldero/cas/entity/MediaConfigInfo;)I", (void *) j_set_media_config},
    {"sendKeyEvent", "(II)I", (void *) j_send_key},
    {"sendTouchEvent", "(IIFFF)I", (void *) j_send_touch},
    {"sendMotionEvent", "(IIII)I", (void *) j_send_motion},
    {"sendDataToCloudApp", "([B)I", (void *) j_send_data},
};

static JNINativeMethod surface_methods[] = {
    {"setSurface", "(Landroid/view/Surface;)V", (void *) j_set_surface},
};

static JNINativeMethod phone_methods[] = {
    {"sent", "()[B", (void *) c_sent},
    {"sendFromCloudApp", "([B)Z", (void *) c_send_data},
    {"showFrame", "([B)Z", (void *) c_show_frame},
};

/* binds methods on the named class if the app (or host) has it */
static jclass bind_class(JNIEnv *env, const char *name, JNINativeMethod *methods, int count) {
    jclass cls = (*env)->FindClass(env, name);
    if (cls == NULL) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    if (methods != NULL && (*env)->RegisterNatives(env, cls, methods, count) != 0) {
        (*env)->ExceptionClear(env);
        return NULL;
    }
    return (*env)->NewGlobalRef(env, cls);
}

JNIEXPORT jint JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    helper_class = bind_class(env, "com/eldero/cas/jni/JniHelper", helper_methods,
                        sizeof(helper_methods) / sizeof(helper_methods[0]));
    if (helper_class == NULL) return JNI_ERR;
    status_cb = (*env)->GetStaticMethodID(env, helper_class, "statusCallBackHelper", "(Ljava/lang/String;I)V");
    data_cb = (*env)->GetStaticMethodID(env, helper_class, "setReceiveCloudAppData", "([B)V");
    bind_class(env, "com/eldero/cas/ui/VideoSurface", surface_methods, 1);
    codec_class = bind_class(env, "com/eldero/cas/service/MediaCodecUtil", NULL, 0);
    if (codec_class != NULL) frame_cb = (*env)->GetStaticMethodID(env, codec_class, "onFrame", "([B)V");
    bind_class(env, "com/xy51/host/CloudPhone", phone_methods, sizeof(phone_methods) / sizeof(phone_methods[0]));
    return JNI_VERSION_1_6;
}
