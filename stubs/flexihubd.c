/*
 * Stand-in for the FlexiHub daemon library flexihubd (libflexihubd.so), which FlexihubService
 * loads: MainActivity's natives that start and stop the daemon and hand it the system HID and
 * the USB devices. The daemon cannot be had here; its state and its events live in the
 * stand-in of the control library (flexihub_java.c), which this library links against.
 */
#include <jni.h>

void fh_daemon_start(JNIEnv *env);
void fh_daemon_stop(JNIEnv *env);
void fh_daemon_system_hid(const char *hid);
void fh_daemon_usb_device(JNIEnv *env, int bus_number, const char *bus_id, int vendor, int product,
                          int revision, int usb_class, int sub_class, int protocol,
                          const char *vendor_name, const char *product_name);

static const char *chars(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "";
}

static void release(JNIEnv *env, jstring s, const char *c)
{
    if (s)
        (*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_us_velvivan_flexihub_MainActivity_StartDaemonNative(JNIEnv *env, jclass cls)
{
    fh_daemon_start(env);
}

JNIEXPORT void JNICALL Java_us_velvivan_flexihub_MainActivity_StopDaemonNative(JNIEnv *env, jclass cls)
{
    fh_daemon_stop(env);
}

JNIEXPORT void JNICALL Java_us_velvivan_flexihub_MainActivity_NotifySystemHIDNative(JNIEnv *env, jclass cls,
                                                                                    jstring system_hid)
{
    const char *hid = chars(env, system_hid);
    fh_daemon_system_hid(hid);
    release(env, system_hid, hid);
}

/* busNumber -1 reports that the device at localBusId is gone. */
JNIEXPORT void JNICALL Java_us_velvivan_flexihub_MainActivity_NotifyUsbDeviceNative(
    JNIEnv *env, jclass cls, jint bus_number, jstring local_bus_id, jint vendor_id, jint product_id,
    jint device_bcd, jstring serial_number, jint device_class, jint device_subclass, jint device_protocol,
    jint speed, jstring vendor, jstring product, jboolean hub, jboolean connected)
{
    const char *bus_id = chars(env, local_bus_id), *vendor_name = chars(env, vendor);
    const char *product_name = chars(env, product);
    fh_daemon_usb_device(env, bus_number, bus_id, vendor_id, product_id, device_bcd, device_class,
                         device_subclass, device_protocol, vendor_name, product_name);
    release(env, local_bus_id, bus_id);
    release(env, vendor, vendor_name);
    release(env, product, product_name);
}
