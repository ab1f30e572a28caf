package com.belrevo.sdk.msr;

/**
 * A set of listeners that notifies when some events have occurred on the USB device
 */
public interface UsbControllerMsg {
    /**
     * Returns a card data when a card successfully swiped on the USB device.
     * This is called on the thread.
     *
     * @param data - raw data obtained from MSR scanner
     */
    void onDeviceMSRData(byte[] data);

    /**
     * Called when a device is not found by the SDK.
     */
    void onDeviceNotFound();

    /**
     * Called when the user granted the permission to access the USB device.
     * This is called on the UI thread.
     */
    void onDeviceAttached();

    /**
     * Called when connected USB device was detached from USB host
     * USB connection stopped
     */
    void onDeviceDetached();

    /**
     * Called when USB device was successfully detected by the SDK
     * This method returns corresponding PID
     */
    void onDeviceFoundPID(int PID);
}
