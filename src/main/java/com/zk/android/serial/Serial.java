/*
 * Opens, reads, writes and closes a serial port through Device, adding overloads that fill in
 * default line settings.
 */
package com.zk.android.serial;

import com.zk.android.jni.Device;

public class Serial {
    public int serial_open(int baudrate) {
        return Device.native_serial_open(baudrate, 8, 1, 0);
    }

    /**
     * Uses 115200 baud, with the same 8 data bits, 1 stop bit and parity 0 that the
     * single-argument overload passes.
     */
    public int serial_open() {
        return Device.native_serial_open(115200, 8, 1, 0);
    }

    public int serial_open(int baudrate, int databit, int stopbit, int parity) {
        return Device.native_serial_open(baudrate, databit, stopbit, parity);
    }

    public int serial_read(int port, byte[] buffer, int timeout) {
        return Device.native_serial_read(port, buffer, timeout);
    }

    public int serial_write(int port, byte[] buffer, int timeout) {
        return Device.native_serial_write(port, buffer, timeout);
    }

    public void serial_close(int port) {
        Device.native_serial_close(port);
    }
}
