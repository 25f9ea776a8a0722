/*
 * JNI library "NativeHelper", loaded by io.zaltelor.nativehelper.NativeHelperWrapper.
 *
 * gen212BCRC: CRC-16/X-25 (polynomial 0x1021 reflected, init 0xFFFF, final xor 0xFFFF) of the
 * bytes that a hex string encodes (either letter case).
 *
 * decodeDeviceID: the device's genuineness check. No key and no decoder are part of this project,
 * so it decodes nothing and returns "", which NativeUtils.validateDeviceID refuses.
 */
#include <jni.h>

static int hex_value(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

JNIEXPORT jshort JNICALL
Java_io_zaltelor_nativehelper_NativeHelperWrapper_gen212BCRC(JNIEnv *env, jclass cls, jstring hexString) {
    unsigned int crc = 0xFFFF;
    const char *hex;
    int i, bit;
    if (hexString == NULL) return (jshort) 0;
    hex = (*env)->GetStringUTFChars(env, hexString, NULL);
    if (hex == NULL) return (jshort) 0;
    for (i = 0; hex[i] != '\0' && hex[i + 1] != '\0'; i += 2) {
        int high = hex_value(hex[i]), low = hex_value(hex[i + 1]);
        if (high < 0 || low < 0) break;
        crc ^= (unsigned int) ((high << 4) | low);
        for (bit = 0; bit < 8; bit++) {
            crc = (crc & 1) ? (crc >> 1) ^ 0x8408 : crc >> 1;
        }
    }
    (*env)->ReleaseStringUTFChars(env, hexString, hex);
    return (jshort) ((crc ^ 0xFFFF) & 0xFFFF);
}

JNIEXPORT jstring JNICALL
Java_io_zaltelor_nativehelper_NativeHelperWrapper_decodeDeviceID(JNIEnv *env, jclass cls, jstring imeiInput, jstring key) {
    return (*env)->NewStringUTF(env, "");
}
