/*
 * Collects the JNI declarations for serial ports, generic control modules, module presence flags,
 * fingerprint sensors and RFID readers, and loads their shared native library in its static
 * initializer. Every method is static and native, and the wrapper classes Rfid, FingerprintSensor
 * and Serial forward to them unchanged, so the signatures here are the contract that those
 * wrappers and the native code both depend on.
 */
package com.zk.android.jni;

/**
 * JNI binds each native method through a symbol derived from this package, class and method name,
 * so renaming or moving any of them breaks the link with the native library unless it registers
 * them explicitly.
 */
public class Device {
    // Serial port functions
    public static native int native_serial_open(int baudrate, int databit,
                                                int stopbit, int parity);

    /**
     * The port passed to read, write and close is a plain int kept by the caller; nothing in this
     * class ties it to the value native_serial_open returned.
     */
    public static native int native_serial_read(int port, byte[] buffer,
                                                int timeout);

    public static native int native_serial_write(int port, byte[] buffer,
                                                 int timeout);

    public static native void native_serial_close(int port);

    // Control port functions
    public static native String native_control_getAPIVersion();

    public static native int native_control_init(int module);

    public static native void native_control_free(int module);

    /**
     * Control and RFID calls address their target by a module and channel pair, both forwarded
     * exactly as given.
     */
    public static native int native_control_open(int module, int channel);

    public static native int native_control_close(int module, int channel);

    public static native String native_control_get(int module, int channel,
                                                   int type);

    public static native int native_control_set(int module, int channel,
                                                int type, String value);

    public static native int native_control_getLastError(int module, int channel);

    // Device functions
    public static native int native_device_setModuleExisted(int module,
                                                            int existed);

    public static native int native_device_isModuleExisted(int module);

    // Fingerprint functions
    public static native int native_fp_init();

    public static native void native_fp_free();

    public static native int native_fp_open(int deviceLocation);

    public static native int native_fp_close(int sensorNo);

    public static native int native_fp_sensorCapture(int sensorNo,
                                                     byte[] image, int size);

    public static native int native_fp_setParameter(int sensorNo, int type,
                                                    String value);

    public static native String native_fp_getParameter(int sensorNo, int type);

    public static native int native_fp_getCount();

    public static native String native_fp_getSensorName(int deviceLocation);

    public static native int native_fp_getLastError(int deviceLocation);

    // RFID functions
    public static native int native_rfid_init(int module);

    public static native void native_rfid_free(int module);

    public static native int native_rfid_open(int module, int channel);

    public static native int native_rfid_close(int module, int channel);

    public static native String native_rfid_checkCard(int module, int channel);

    public static native int native_rfid_readData(int module, int channel,
                                                  int address, int length, byte[] buffer);

    public static native int native_rfid_writeData(int module, int channel,
                                                   int address, int length, byte[] buffer);

    public static native int native_rfid_setParameter(int module, int channel,
                                                      int type, String value);

    public static native String native_rfid_getParameter(int module, int channel,
                                                         int type);

    public static native int native_rfid_clearData(int module, int channel);

    public static native int native_rfid_getLastError(int module, int channel);

    static {
        // Runs once, when the class is first initialized, which the first call to any method above
        // triggers; an UnsatisfiedLinkError here propagates, and further uses of the class then
        // fail with NoClassDefFoundError.
        System.loadLibrary("zk_android_device");
    }
}
