package com.zk.android.device;

import com.zk.android.constant.Const;
import com.zk.android.constant.SdkDevice;
import com.zk.android.constant.SdkException;
import com.zk.android.serial.Serial;

/**
 * Serial device.
 */
public class SerialDevice implements SdkDevice {
    /**
     * The no-argument constructor keeps these defaults: 115200 baud, 8 data bits, 1 stop bit and
     * parity 0.
     */
    private int    baudrate     = 115200;
    private int    databits     = 8;
    private int    stopbits     = 1;
    private int    parity       = 0;

    private Serial mSerial       = new Serial();
    private int    mStatus       = SdkDeviceStateClosed;
    /**
     * mSerialHandle is set by open and used by read, write and close. It holds a valid handle only
     * while mStatus is 1.
     */
    private int    mSerialHandle;
    private ControlDevice mControl = new ControlDevice(Const.CONTROL_TYPE_GPIO);

    /**
     * Creating serial object.
     * @throws SdkException 
     */
    public SerialDevice() throws SdkException {
        try {
            // The control is opened here because halfDuplexWrite switches the transmitter through
            // it. If this fails, no object is created.
            mControl.open();
        } catch (SdkException e) {
            throw new SdkException(e.errorCode());
        }
    }

    /**
     * Creating serial object.
     * @param baudrate Number of bits per second.
     * @param databits Number of bits per transmit word.
     * @param stopbits Number of stop bits.
     * @param parity Parity of the serial port.
     * @throws SdkException 
     */
    public SerialDevice(int baudrate, int databits, int stopbits, int parity) throws SdkException {
        try {
            // The control is opened before the port settings are stored.
            mControl.open();
        } catch (SdkException e) {
            throw new SdkException(e.errorCode());
        }

        this.baudrate = baudrate;
        this.databits = databits;
        this.stopbits = stopbits;
        this.parity   = parity;
    }

    /**
     * Reinitializes the serial object and control with the given baud rate.
     * @param baudrate Number of bits per second.
     * @throws SdkException 
     */
    public void SerialDevice(int baudrate) throws SdkException {
        // This is an ordinary method, not a constructor. It replaces the serial and control
        // objects and marks the port closed, keeping the current data bits, stop bits and parity.
        // open must be called again before the new baud rate is used. The open port and the opened
        // control are released before they are replaced.
        close();
        mControl.close();
        mSerial       = new Serial();
        mStatus       = SdkDeviceStateClosed;
        mControl      = new ControlDevice(Const.CONTROL_TYPE_GPIO);

        try {
            mControl.open();
        } catch (SdkException e) {
            throw new SdkException(e.errorCode());
        }

        this.baudrate = baudrate;
    }

    /**
     * Initialize serial and open it.
     * @throws SdkException 
     */
    public void open() throws SdkException {
        if (mStatus == SdkDeviceStateOpen) {
            return;
        }

        int rev = 0;

        // The control that close() closed is opened again for halfDuplexWrite
        mControl.open();
        rev = mSerial.serial_open(baudrate, databits, stopbits, parity);
        // serial_open returns the handle on success, so 0 is a valid handle. Only negative values
        // are errors.
        if (rev < 0) {
            throw new SdkException(rev);
        }

        mSerialHandle = rev;
        mStatus       = SdkDeviceStateOpen;
    }

    /**
     * Close serial and release resources.
     * @throws SdkException 
     */
    public void close() throws SdkException {
        if (mStatus != SdkDeviceStateOpen) {
            return;
        }

        // The control is closed before the port. A later open() reopens the control.
        mControl.close();
        mSerial.serial_close(mSerialHandle);
        mStatus = SdkDeviceStateClosed;
    }

    /**
     * The RS-485 GPIO switches the transmitter: on enables it and off disables it.
     */
    private void transmitterEnable(boolean enable) throws SdkException {
        int rev = 0;

        rev = mControl.set(Const.CONTROL_PARAM_RS485_GPIO, enable ? Const.CONTROL_ON : Const.CONTROL_OFF);
        if (rev < 0) {
            throw new SdkException(rev);
        }
    }

    /**
     * Read data.
     * @param buffer Read data from the serial.
     * @return number of bytes read.
     * @throws SdkException 
     */
    public int read(byte[] buffer) throws SdkException{
        int rev = 0;

        rev = mSerial.serial_read(mSerialHandle, buffer, buffer.length);
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Write data.
     * @param buffer write data to the serial.
     * @return Number of bytes written.
     * @throws SdkException 
     */
    public int write(byte[] buffer) throws SdkException {
        int rev;

        rev = mSerial.serial_write(mSerialHandle, buffer, buffer.length);
        if (rev < 0) {
            throw new SdkException(rev);
        }
        return rev;
    }

    /**
     * Write data and manage RS-485/422 states.
     * @param buffer Write data to serial.
     * @param delay Delay time(transmitter enable to transmitter disable).
     * @return Number of bytes written.
     * @throws SdkException 
     */
    public int halfDuplexWrite(byte[] buffer, long delay) throws SdkException {
        int rev = 0;

        try {
            transmitterEnable(true);
        } catch (SdkException e) {
            throw new SdkException(e.errorCode());
        }

        // The order is transmitter on, write, wait, then transmitter off. Disabling the
        // transmitter too early cuts off bytes still being sent.
        rev = mSerial.serial_write(mSerialHandle, buffer, buffer.length);
        if (rev < 0) {
            // The transmitter is released, so the bus is not left driven
            transmitterEnable(false);
            throw new SdkException(rev);
        }

        try {
            // delay is in milliseconds, and 0 skips the wait. For example, at 9600 baud with 10
            // bits per byte, 100 bytes take about 104 ms.
            if (delay != 0) {
                // wait to physically send all data
                Thread.sleep(delay);
            }
            transmitterEnable(false);
        } catch (SdkException e) {
            throw new SdkException(e.errorCode());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            transmitterEnable(false);
            throw new SdkException("InterruptedException");
        }
        return rev;
    }
}
