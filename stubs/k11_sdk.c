/*
 * Stand-in for the K11 SDK's native library, libk11_sdk.so: the maker's Bluetooth driver and the
 * Keymo seal behind it can't be had here. It implements only the members that the app calls
 * (K11SDK.getLightPin, K11DriverBluetooth.startScan/enumerate/newKeymo and
 * Keymo.connect/checkPin/checkState/readImprint/disconnect) and plays one Keymo.
 *
 * That Keymo is set up by the file that the environment variable K11_KEYMO_SETTINGS names, read
 * again at each startScan; no file, no Keymo nearby. Lines are key=value:
 *   present, activated, placed   true or false: nearby, activated, placed on the screen
 *   pin                          the PIN that checkPin accepts
 *   first_name, last_name, email, company_name, company_id   the holder
 *   se_id, battery               the device id and battery level (percent)
 *   imprint                      the imprint file (relative to the settings file's folder)
 * A placed, activated Keymo reads the last light pin and answers to the name that it spells:
 * '0' and code bytes 1 to 3 in %X. One not activated calls itself "Embedded".
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define ERROR_ACL_ACCESS_DENIED 1881145345LL
#define ERROR_CHECK_INCORRECT 1881145353LL
#define FSERROR_NOENT 1883242499LL
#define BLUETOOTH_ERROR_DEVICE_NOT_FOUND 2148532262LL
#define BLUETOOTH_ERROR_NOT_CONNECTED 2148532263LL

#define MAX_SETTINGS 32
#define SDK "com/zalvenix/k11/sdk/"

static char keys[MAX_SETTINGS][64], values[MAX_SETTINGS][1024];
static int setting_count;
static char settings_dir[1024];
static unsigned char light_code[4];
static int connected, pin_checked;

static const char *setting(const char *key) {
    for (int i = 0; i < setting_count; i++)
        if (strcmp(keys[i], key) == 0) return values[i];
    return "";
}

static int flag(const char *key) {
    return strcmp(setting(key), "true") == 0;
}

static void read_settings(void) {
    setting_count = 0;
    const char *path = getenv("K11_KEYMO_SETTINGS");
    FILE *f = path ? fopen(path, "r") : NULL;
    if (!f) return;
    snprintf(settings_dir, sizeof settings_dir, "%s", path);
    char *slash = strrchr(settings_dir, '/');
    if (slash) *slash = 0; else strcpy(settings_dir, ".");
    char line[1200];
    while (setting_count < MAX_SETTINGS && fgets(line, sizeof line, f)) {
        line[strcspn(line, "\r\n")] = 0;
        char *eq = strchr(line, '=');
        if (line[0] == '#' || !eq) continue;
        *eq = 0;
        snprintf(keys[setting_count], sizeof keys[0], "%s", line);
        snprintf(values[setting_count], sizeof values[0], "%s", eq + 1);
        setting_count++;
    }
    fclose(f);
}

/* The name that the Keymo answers to. */
static void keymo_name(char *out, size_t size) {
    if (!flag("activated"))
        snprintf(out, size, "Embedded");
    else if (flag("placed"))
        snprintf(out, size, "0%X%X%X", light_code[1], light_code[2], light_code[3]);
    else
        snprintf(out, size, "0");
}

static void throw_sdk(JNIEnv *env, jlong code) {
    jclass cls = (*env)->FindClass(env, SDK "K11SDKException");
    jobject e = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), code);
    (*env)->Throw(env, (jthrowable) e);
}

static jobject new_object(JNIEnv *env, const char *name, const char *signature, const jvalue *args) {
    jclass cls = (*env)->FindClass(env, name);
    return (*env)->NewObjectA(env, cls, (*env)->GetMethodID(env, cls, "<init>", signature), args);
}

static jstring str(JNIEnv *env, const char *s) {
    return (*env)->NewStringUTF(env, s);
}

static jbyteArray bytes(JNIEnv *env, const void *data, jsize size) {
    jbyteArray array = (*env)->NewByteArray(env, size);
    (*env)->SetByteArrayRegion(env, array, 0, size, data);
    return array;
}

JNIEXPORT jobject JNICALL Java_com_zalvenix_k11_sdk_K11SDK_getLightPin(JNIEnv *env, jobject self) {
    static int seeded;
    if (!seeded) { srand((unsigned) time(NULL) ^ (unsigned) clock()); seeded = 1; }
    /* Each byte in balanced ternary, six trits, the most significant first. */
    char payload[4 * 6 + 1];
    for (int i = 0; i < 4; i++) {
        light_code[i] = (unsigned char) (rand() & 0xFF);
        int n = light_code[i];
        for (int t = 5; t >= 0; t--) {
            int r = n % 3;
            n /= 3;
            if (r == 2) { r = -1; n++; }
            payload[i * 6 + t] = r == 0 ? '0' : (r == 1 ? '+' : '-');
        }
    }
    payload[24] = 0;
    jvalue args[2] = {{.l = bytes(env, light_code, 4)}, {.l = str(env, payload)}};
    return new_object(env, SDK "LightPin", "([BLjava/lang/String;)V", args);
}

JNIEXPORT void JNICALL Java_com_zalvenix_k11_sdk_K11DriverBluetooth_startScan(JNIEnv *env, jobject self) {
    read_settings();
}

JNIEXPORT jobjectArray JNICALL Java_com_zalvenix_k11_sdk_K11DriverBluetooth_enumerate(JNIEnv *env, jobject self, jstring filter) {
    jclass device = (*env)->FindClass(env, SDK "Device");
    char name[16];
    keymo_name(name, sizeof name);
    const char *wanted = (*env)->GetStringUTFChars(env, filter, NULL);
    int found = flag("present") && (wanted[0] == 0 || strcmp(wanted, name) == 0);
    (*env)->ReleaseStringUTFChars(env, filter, wanted);
    jobjectArray result = (*env)->NewObjectArray(env, found ? 1 : 0, device, NULL);
    if (found) {
        jvalue args[5] = {{.l = str(env, setting("se_id"))}, {.l = str(env, name)}, {.l = str(env, setting("bdaddr"))},
                          {.l = str(env, setting("rssi"))}, {.l = str(env, strcmp(name, "Embedded") ? name + 1 : "")}};
        (*env)->SetObjectArrayElement(env, result, 0,
            new_object(env, SDK "Device", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", args));
    }
    return result;
}

JNIEXPORT jobject JNICALL Java_com_zalvenix_k11_sdk_K11DriverBluetooth_newKeymo(JNIEnv *env, jobject self, jobject device) {
    connected = pin_checked = 0;
    return new_object(env, SDK "Keymo", "()V", NULL);
}

JNIEXPORT void JNICALL Java_com_zalvenix_k11_sdk_Keymo_connect(JNIEnv *env, jobject self) {
    if (!flag("present")) throw_sdk(env, BLUETOOTH_ERROR_DEVICE_NOT_FOUND);
    else connected = 1;
}

JNIEXPORT void JNICALL Java_com_zalvenix_k11_sdk_Keymo_disconnect(JNIEnv *env, jobject self) {
    connected = pin_checked = 0;
}

JNIEXPORT void JNICALL Java_com_zalvenix_k11_sdk_Keymo_checkPin(JNIEnv *env, jobject self, jstring pin) {
    if (!connected) { throw_sdk(env, BLUETOOTH_ERROR_NOT_CONNECTED); return; }
    const char *given = (*env)->GetStringUTFChars(env, pin, NULL);
    pin_checked = strcmp(given, setting("pin")) == 0;
    (*env)->ReleaseStringUTFChars(env, pin, given);
    if (!pin_checked) throw_sdk(env, ERROR_CHECK_INCORRECT);
}

/* Holder and device data are read only over a connection whose PIN was checked. */
static int unlocked(JNIEnv *env) {
    if (!connected) throw_sdk(env, BLUETOOTH_ERROR_NOT_CONNECTED);
    else if (!pin_checked) throw_sdk(env, ERROR_ACL_ACCESS_DENIED);
    return connected && pin_checked;
}

JNIEXPORT jobject JNICALL Java_com_zalvenix_k11_sdk_Keymo_checkState(JNIEnv *env, jobject self) {
    if (!unlocked(env)) return NULL;
    char name[16];
    keymo_name(name, sizeof name);
    const char *se_id = setting("se_id");
    jvalue owner_args[2] = {{.l = str(env, setting("company_id"))}, {.l = str(env, setting("company_name"))}};
    jvalue holder_args[4] = {{.l = str(env, setting("first_name"))}, {.l = str(env, setting("last_name"))},
                             {.l = str(env, setting("email"))},
                             {.l = new_object(env, SDK "StampUser$Owner", "(Ljava/lang/String;Ljava/lang/String;)V", owner_args)}};
    jvalue info_args[25] = {
        {.l = str(env, name)}, {.l = str(env, "")}, {.l = str(env, "Keymo")}, {.l = bytes(env, se_id, (jsize) strlen(se_id))},
        {.i = 0}, {.i = 8}, {.i = 4}, {.i = 0}, {.i = 0},
        {.b = 1}, {.b = 0}, {.b = 0}, {.b = 1}, {.b = 0}, {.b = 0},
        {.l = bytes(env, "", 0)}, {.l = bytes(env, "", 0)},
        {.b = 1}, {.b = 0}, {.b = 0},
        {.l = bytes(env, "", 0)},
        {.l = str(env, "1.0.0")}, {.l = str(env, "1.0.0")}, {.l = str(env, setting("battery"))}, {.l = str(env, se_id)}};
    jvalue state_args[3] = {
        {.l = new_object(env, SDK "StampUser", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;L" SDK "StampUser$Owner;)V", holder_args)},
        {.l = new_object(env, SDK "Info", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[BIIIIIBBBBBB[B[BBBB[B"
                                          "Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V", info_args)},
        {.l = str(env, se_id)}};
    return new_object(env, SDK "KeymoState", "(L" SDK "StampUser;L" SDK "Info;Ljava/lang/String;)V", state_args);
}

JNIEXPORT jbyteArray JNICALL Java_com_zalvenix_k11_sdk_Keymo_readImprint(JNIEnv *env, jobject self) {
    if (!unlocked(env)) return NULL;
    char path[2200];
    const char *imprint = setting("imprint");
    if (imprint[0] == '/') snprintf(path, sizeof path, "%s", imprint);
    else snprintf(path, sizeof path, "%s/%s", settings_dir, imprint);
    FILE *f = imprint[0] ? fopen(path, "rb") : NULL;
    if (!f) { throw_sdk(env, FSERROR_NOENT); return NULL; }
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    rewind(f);
    char *data = malloc(size > 0 ? size : 1);
    size = (long) fread(data, 1, size, f);
    fclose(f);
    jbyteArray result = bytes(env, data, (jsize) size);
    free(data);
    return result;
}
