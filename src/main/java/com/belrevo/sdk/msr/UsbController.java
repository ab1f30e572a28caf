package com.belrevo.sdk.msr;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Provides functions to control USB-HID device
 */
public final class UsbController {
    private static final String ACTION_USB_PERMISSION = "com.idtechproducts.usbhid.USB_PERMISSION";
    /**
     * Pauses in milliseconds: 500 before reading a command response, 1000 for the default
     * settings command, and 30 between command polls.
     */
    private static final int PAUSE_BEFORE_READ_BUFFER = 25 * 20;
    private static final int PAUSE_BEFORE_READ_BUFFER_LONGER = 25 * 40;
    private static final int PAUSE_COMMAND_READ = 15 * 2;
    private static final int PAUSE_SWIPE_READ = 10;
    private static final String TAG = "IDTECH USB-HID SDK: USB Controller";

    private CheckDeviceThread checkThread;
    private CommandDataReceiver commandThread;
    private PendingIntent pi;
    private SwipeDataReceiver swipeThread;

    private int PID = 8208;
    private int VID = 2765;
    private IDTechUsbHidMsg _msg = null;
    private UsbControllerMsg _usbMsg = null;
    private String cmdBufferRet = "";
    private int cmdID = -1;
    private UsbDeviceConnection connection = null;
    private Context ctx = null;
    private int dataCount = 0;
    private UsbEndpoint epIn = null;
    private UsbManager mManager = null;
    /**
     * This listener only logs. A denial broadcast therefore does not trigger another permission
     * request.
     */
    private BroadcastReceiver mPermissionReceiver =
            new PermissionReceiver(new IPermissionListener() {
        @Override
        public void onPermissionDenied(UsbDevice d) {
            SDKLog.i(TAG, "Permission denied on " + d.getDeviceId());
        }
    });
    private IntentFilter mUsbFilter = null;
    private BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null) {
                    // Matches both VID and PID fields. VID only changes through the deprecated
                    // constructor.
                    if (device.getVendorId() == VID && device.getProductId() == PID) {
                        SDKLog.i(TAG,
                                 "USB device detached: " + device.getVendorId());
                        //USB отвалился
                        if (_usbMsg != null && _msg != null) {
                            _msg.onReceiveMsgDisconnected();
                            _usbMsg.onDeviceDetached();
                        }
                    }
                }
            }
        }
    };
    private IPermissionListener mlistener = null;

    private int[] pidArray = IDTechUsbHid.getSupportedPIDs();
    private byte[] previousCmdBuffer = null;

    private UsbDevice usbDevice = null;
    private UsbInterface usbInterface = null;
    private boolean waitingForResult = false;

    private byte[] swipeBuffer;
    private byte[] cmdBuffer;

    private int swipeTimeoutSec;

    /**
     * Instantiates a new usb controller.
     *
     * @param context the context
     * @param msg     the interface to call when some data has came from a device
     * @param usbmsg  the interface to call when an exception or device's status event have occurred
     */
    public UsbController(Context context, IDTechUsbHidMsg msg, UsbControllerMsg usbmsg) {
        this.ctx = context;
        // binarySearch in findUsbHidDevice relies on this ascending order. A negative index means
        // the PID is not supported.
        Arrays.sort(pidArray); //Sort array to use binary search
        _msg = msg;
        _usbMsg = usbmsg;
        this.swipeBuffer = new byte[1024];
        // The 8-byte length matches the Feature report size read by readCommandBuffer() and the
        // fixed comparisons in isDataRepeated().
        this.cmdBuffer = new byte[8];
        this.swipeTimeoutSec = 20;
        mManager = (UsbManager) this.ctx.getSystemService(Context.USB_SERVICE);
    }

    @Deprecated
    public UsbController(Context context,
                         IDTechUsbHidMsg msg,
                         UsbControllerMsg usbmsg,
                         int vid,
                         int pid) {
        this.ctx = context;
        this.VID = vid;
        this.PID = pid;
        _msg = msg;
        _usbMsg = usbmsg;
        this.swipeBuffer = new byte[1024];
        this.cmdBuffer = new byte[8];
        this.swipeTimeoutSec = 20;
        mManager = (UsbManager) this.ctx.getSystemService(Context.USB_SERVICE);
    }

    /**
     * Initializes the USB controller.
     * This method can be called on application's UI thread.
     *
     * @return true if the controller found and initialized USB-HID device,
     * false otherwise
     */
    public boolean init() {
        mlistener = new IPermissionListener() {
            @Override
            public void onPermissionDenied(UsbDevice d) {
                SDKLog.i(TAG, "Asking a permission for accessing USB-HID device");
                mManager.requestPermission(d, pi);
            }
        };

        boolean res = findUsbHidDevice(mlistener);
        if (res) {
            SDKLog.i(TAG, "USB-HID device is found.");
        } else {
            SDKLog.i(TAG, "USB-HID device is not found.");
            // Reported on every failed call, including after a permission request has been sent.
            _usbMsg.onDeviceNotFound();
        }
        return res;
    }

    /**
     * Initializes the USB controller without reporting a missing device.
     * Used by the thread started in {@link #startCheckingConnection() startCheckingConnection()}.
     *
     * @return true if the controller found and initialized USB-HID device,
     * false otherwise
     */
    public boolean initWithThread() {
        mlistener = new IPermissionListener() {
            @Override
            public void onPermissionDenied(UsbDevice device) {
                SDKLog.i(TAG, "Asking a permission for accessing USB-HID device");
                mManager.requestPermission(device, pi);
            }
        };

        // Unlike init(), a miss does not call onDeviceNotFound(), so the periodic retries stay
        // silent.
        boolean res = findUsbHidDevice(mlistener);
        if (res) {
            SDKLog.i(TAG, "USB-HID device is found.");
        } else {
            return false;
        }
        return true;
    }

    /**
     * Starts checking connection of USB device
     * The thread runs until a USB-HID device is found or a few attempts have failed
     */
    public void startCheckingConnection() {
        SDKLog.i(TAG, "SDK starts monitoring if reader is connected.");
        checkThread = new CheckDeviceThread();
        checkThread.start();
    }

    /**
     * Registers broadcast receivers for USB-HID related events
     */
    public void registerReceiver() {
        SDKLog.i(TAG, "Register a Broadcast receiver to get UsbManager.ACTION_USB_DEVICE_DETACHED.");
        if (mUsbFilter == null) {
            mUsbFilter = new IntentFilter();
            mUsbFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        }

        ctx.registerReceiver(mUsbReceiver, mUsbFilter);

        // pi stays null until this runs. The permission requests made from init() and
        // initWithThread() use it, so this must run first.
        pi = PendingIntent.getBroadcast(
                ctx, 0, new Intent(ACTION_USB_PERMISSION), 0);
        ctx.registerReceiver(mPermissionReceiver,
                             new IntentFilter(ACTION_USB_PERMISSION));
    }


    /**
     * Unregisters all broadcast receivers registered for USB device.
     * Also calls {@link #close() close()} to release data used for communicating with device
     */
    public void unregisterReceiver() {
        SDKLog.i(TAG, "A Broadcast receiver unregistered.");
        // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so registerReceiver() must have run before this.
        ctx.unregisterReceiver(mUsbReceiver);
        ctx.unregisterReceiver(mPermissionReceiver);

        //Close connection
        this.close();

        // Cleared so the next registerReceiver() builds the filter again.
        mUsbFilter = null;
    }

    /**
     * Starts polling for the result of the swiped card.
     *
     * @return true if the polling is enabled,
     * false if there is no connection or the controller is already waiting for a result
     */
    public boolean enableSwipe() {
        if (this.connection != null) {
            // Refused while a command or another swipe poll holds waitingForResult.
            if (!waitingForResult) {
                SDKLog.i(TAG, "SDK starts polling card data from reader.");
                // A poller still running, whose flag a finished command cleared, is stopped first
                if (swipeThread != null) {
                    swipeThread.close();
                }
                swipeThread = new SwipeDataReceiver();
                waitingForResult = true;
                swipeThread.start();
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels polling for the result of the swiped card.
     */
    public void disableSwipe() {
        SDKLog.i(TAG, "SDK stops polling card data from reader.");
        if (swipeThread != null) {
            swipeThread.close();
        }
        waitingForResult = false;
    }

    /**
     * Sets timeout for swipe card.
     * @param seconds - timeout value in seconds.
     */
    public void setTimeoutOfSwipeCard(int seconds) {
        SDKLog.i(TAG, "Timeout for card swipe changed to " + seconds + " seconds.");
        swipeTimeoutSec = seconds;
    }

    /**
     * Finds an USB-HID device.
     *
     * @param listener the listener that is called when the permission
     *                 to communicate with the USB-HID device has not been granted yet.
     *                 {@link IPermissionListener#onPermissionDenied IPermissionListener}
     *                 may request the permission from the user.
     * @return true if an USB-HID device is found, false otherwise
     */
    public boolean findUsbHidDevice(IPermissionListener listener) {
        if (mManager == null) {
            mManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        }

        usbDevice = null;

        HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();

        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            // PID is overwritten with each scanned product ID. After a match it holds the found
            // device's PID, which the detach receiver then compares against.
            PID = device.getProductId();

            //Check whether connected device is IDTech device or not
            int pidindex = Arrays.binarySearch(pidArray, PID);

            Log.i(TAG, "Checking PID " + PID + " exists: " + pidindex);

            //check PID only
            if (pidindex >= 0) {
                //Check there is a permission
                if (Arrays.binarySearch(pidArray, PID) != -1) {
                    // The device is still selected while permission is pending. The listener from
                    // init() or initWithThread() asks the user, and the grant arrives later
                    // through mPermissionReceiver.
                    if (!mManager.hasPermission(device)) {
                        listener.onPermissionDenied(device);
                    }
                    usbDevice = device;
                    break;
                }
            }
        }

        if (usbDevice != null) {
            // Only interface 0 is used.
            usbInterface = usbDevice.getInterface(0);
            connection = mManager.openDevice(usbDevice);
            if (connection != null) {
                // force = true lets Android detach a kernel driver bound to the interface.
                connection.claimInterface(usbInterface, true);
                int ifaceCount = usbInterface.getEndpointCount();

                for (int index = 0; index < ifaceCount; index++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(index);
                    // If several interrupt IN endpoints exist, the last one wins.
                    if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_INT &&
                            endpoint.getDirection() == UsbConstants.USB_DIR_IN
                    ) {
                        /**
                         * This Endpoint attribute is the one which is used later
                         * in bulkTransfer().
                         */
                        epIn = usbInterface.getEndpoint(index);
                    }
                }
                // The device is reported only when an interrupt IN endpoint exists; otherwise the
                // method returns false.
                if (epIn != null) {
                    _usbMsg.onDeviceFoundPID(PID);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends command.
     *
     * @param command the command bytes
     * @param cmdID   the command id reported back with the response
     * @return true, if the command is sent successfully
     * false otherwise
     */
    public boolean sendCommand(byte[] command, int cmdID) {
        if (connection != null) {
            // Only one command may be in flight; a new command is refused while the previous
            // receiver thread is alive.
            if (commandThread == null || !commandThread.isAlive()) {
                this.cmdID = cmdID;
                // HID SET_REPORT as a class request to an interface. USB_REQ_SET_CONFIGURATION has
                // the value 9, which is also the HID SET_REPORT code. 3 << 8 = 0x0300 puts report
                // type 3 (Feature) in the high byte and report ID 0 in the low byte. Index 0 is
                // interface 0, the one claimed in findUsbHidDevice.
                connection.controlTransfer(
                        UsbConstants.USB_TYPE_CLASS | 1,
                        9, // USB_REQ_SET_CONFIGURATION
                        3 << 8,
                        0,
                        command,
                        command.length,
                        0);
                // These sleeps run on the caller's thread: 1000 ms for the default settings
                // command and 500 ms otherwise.
                if (cmdID == IDTechUsbHidMsg.cmdDefaultGeneralSetting) {
                    try {
                        Thread.sleep(PAUSE_BEFORE_READ_BUFFER_LONGER);
                    } catch (InterruptedException localInterruptedException) {
                        localInterruptedException.printStackTrace();
                    }
                } else {
                    try {
                        Thread.sleep(PAUSE_BEFORE_READ_BUFFER);
                    } catch (InterruptedException localInterruptedException) {
                        localInterruptedException.printStackTrace();
                    }
                }
                // State is reset before the thread starts, because the receiver reads
                // cmdBufferRet, dataCount and previousCmdBuffer from its first poll.
                commandThread = new CommandDataReceiver();
                // This flag is shared with enableSwipe(), so no swipe polling starts while a
                // command response is pending.
                waitingForResult = true;
                cmdBufferRet = "";
                dataCount = 0;
                this.previousCmdBuffer = null;
                commandThread.start();
                return true;
            } else {
                SDKLog.i(TAG, "Failed to send a command: ");
                return false;
            }
        } else {
            SDKLog.i(TAG, "Failed to send a command: ");
            return false;
        }

    }

    /*
     * reads the command response
     *
     * @return 0 if there is no connection, otherwise the result of the control transfer
     *
     */
    private int readCommandBuffer() {
        if (connection == null) {
            return 0;
        }
        // HID GET_REPORT (request 1) with the IN direction bit, reading one 8-byte Feature report
        // into cmdBuffer. The result is the byte count, or negative on failure.
        return connection.controlTransfer(
                UsbConstants.USB_TYPE_CLASS | 1 | UsbConstants.USB_DIR_IN,
                1,
                3 << 8,
                0,
                cmdBuffer,
                cmdBuffer.length,
                0);
    }

    private int readBuffer(byte[] readBuffer) {
        int size = 0;
        if (connection != null && epIn != null) {
            size = connection.bulkTransfer(epIn, readBuffer, readBuffer.length, 300);
        }
        return size;
    }

    /**
     * Gets the connection.
     *
     * @return the connection
     */
    public UsbDeviceConnection getConnection() {
        return connection;
    }

    /**
     * Gets the epin.
     *
     * @return the epin
     */
    public UsbEndpoint getEndpoint() {
        return epIn;
    }

    /**
     * Compares exactly 8 bytes, matching cmdBuffer's length. previousCmdBuffer is only overwritten
     * when the new chunk differs.
     */
    private boolean isDataRepeated() {
        boolean isrep = true;
        if (this.previousCmdBuffer == null) {
            this.previousCmdBuffer = new byte[8];

            System.arraycopy(cmdBuffer, 0, previousCmdBuffer, 0, 8);
            return false;
        }
        for (int i = 0; i < 8; i++) {
            if (previousCmdBuffer[i] != cmdBuffer[i]) {
                isrep = false;
                break;
            }
        }

        if (!isrep) {
            System.arraycopy(cmdBuffer, 0, previousCmdBuffer, 0, 8);
        }
        return isrep;
    }

    private byte[] trimCommandResponse(byte[] data) {
        int i = 0;
        // Only responses starting with ACK (6) or NAK (21) are accepted. Anything else yields
        // null, which CommandDataReceiver reports as ERROR_DATA_FORMAT.
        if ((data[0] != 6) && (data[0] != 21)) {
            return null;
        }
        // When no STX (2) follows the status byte, only that single status byte is returned.
        if (data.length > 1 && ((data[0] == 6) || (data[0] == 21)) && (data[1] != 2)) {
            byte[] ack = new byte[]{data[0]};
            return ack;
        }
        // Example: 06 02 41 03 xx 00 00 00 trims to 5 bytes with i = 4. The ETX scan then stops at
        // i = 3, the check covers bytes 1..3 (STX to ETX), and it is compared with byte 4.
        i = data.length - 1;
        while (i >= 0 && data[i] == 0) {
            i--;
        }
        byte[] trimmedData = new byte[i + 1];
        System.arraycopy(data, 0, trimmedData, 0, i + 1);
        while (i >= 0 && data[i] != 3) {
            i--;
        }
        // A byte 3 right after ETX is the check byte, so the backward scan lands on it first.
        // Stepping back one moves i onto the real ETX.
        if (i > 0 && data[i - 1] == 3) {
            i--;
        }

        if (((trimmedData[0] == 6) ||
                (trimmedData[0] == 21)) &&
                        (trimmedData[1] == 2)) {
            if (i > 2) {
                byte[] subdata = new byte[i];
                System.arraycopy(trimmedData, 1, subdata, 0, subdata.length);
                byte lrc = Common.getLRC(subdata);

                // On a match, any bytes after the check byte are dropped. On a mismatch, the
                // zero-trimmed data is returned unchanged. The check byte is read from the data
                // as received, since the zero trimming drops a check byte of 0.
                if (subdata.length + 1 < data.length && lrc == data[subdata.length + 1]) {
                    byte[] result = new byte[subdata.length + 2];
                    System.arraycopy(data, 0, result, 0, result.length);
                    return result;
                }
            }
        }
        return trimmedData;
    }

    /**
     * Releases the interface and closes the connection.
     * This should be called when application is being closed.
     *
     * @return false if the interface could not be released, true otherwise
     */
    public boolean close() {
        // readBuffer() skips transfers once epIn is null, so the swipe poller stops reading before
        // the interface is released.
        if (epIn != null) {
            epIn = null;
        }
        if (connection != null) {
            int i = 0;
            // Up to 3 release attempts, 500 ms apart, so this can block for about 1.5 s. If all
            // attempts fail, it returns false and the connection stays open.
            while (i < 3) {
                boolean isReleased = connection.releaseInterface(usbInterface);
                if (isReleased) {
                    break;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException localInterruptedException) {
                    localInterruptedException.printStackTrace();
                }
                i++;
            }
            if (i >= 3) {
                return false;
            }
            connection.close();
            usbInterface = null;
            connection = null;
        }
        System.gc();
        return true;
    }

    private interface IPermissionListener {
        void onPermissionDenied(UsbDevice device);
    }

    private class CheckDeviceThread extends Thread {
        boolean res;
        int checkCount;

        public CheckDeviceThread() {
            res = false;
            checkCount = 0;
        }

        @Override
        public void run() {
            try {
                sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Waits 300 ms, then makes up to 6 attempts 5 s apart (about 30 s in all). The 5 s
            // pause also follows a successful attempt before the loop ends.
            while (res == false && mManager != null) {
                res = initWithThread();
                checkCount++;

                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (checkCount > 5) {
                    SDKLog.i(TAG, "Cannot find MSR device.");
                    break;
                }
            }
        }
    }

    /**
     * Polls the device for a command response.
     * The response is returned by {@link IDTechUsbHidMsg#onReceiveMsgCommandResult onReceiveMsgCommandResult},
     * a malformed response is reported by {@link IDTechUsbHidMsg#onReceiveMsgFailureInfo onReceiveMsgFailureInfo(int)}
     */
    private class CommandDataReceiver extends Thread {
        public void run() {
            // At most 40 polls, each after a 30 ms pause. That is about 1.2 s of sleeping, plus
            // transfer time.
            while (dataCount < 40) {
                try {
                    sleep(PAUSE_COMMAND_READ);
                } catch (InterruptedException localInterruptedException) {
                    localInterruptedException.printStackTrace();
                }
                int ret = readCommandBuffer();

                if (ret > 0) {
                    // The device repeats its last report when it has nothing new, so two identical
                    // 8-byte reads in a row mark the end of the response. The first read only
                    // seeds previousCmdBuffer and never counts as a repeat.
                    if (isDataRepeated()) {
                        byte[] cmdCleanBuffer;
                        cmdCleanBuffer = trimCommandResponse(Common.getBytesFromHexString(cmdBufferRet));
                        if (cmdCleanBuffer == null) {
                            SDKLog.i(TAG, "Wrong command response received: " + cmdBufferRet);
                            _msg.onReceiveMsgFailureInfo(IDTechUsbHidMsg.ERROR_DATA_FORMAT);
                        } else {
                            SDKLog.i(TAG, "Command response received: " +
                                    Common.getHexStringFromBytes(cmdCleanBuffer, cmdCleanBuffer.length));
                            _msg.onReceiveMsgCommandResult(cmdID, cmdCleanBuffer);
                        }

                        if (dataCount >= 40) {
                            dataCount = 0;
                            _msg.onReceiveMsgCommandTimeout();
                        }
                        waitingForResult = false;
                        // The response is delivered once; polling ends here.
                        return;
                    }
                    // Each 8-byte chunk adds 16 hex characters, so a length of at least 16 below
                    // means at least one chunk has arrived.
                    cmdBufferRet += Common.getHexStringFromBytes(cmdBuffer, cmdBuffer.length);

                } else if (cmdBufferRet.length() >= 16) {
                    byte[] cmdCleanBuffer;
                    cmdCleanBuffer = trimCommandResponse(Common.getBytesFromHexString(cmdBufferRet));
                    if (cmdCleanBuffer == null) {
                        SDKLog.i(TAG, "Wrong command response received: " + cmdBufferRet);
                        _msg.onReceiveMsgFailureInfo(IDTechUsbHidMsg.ERROR_DATA_FORMAT);
                    } else {
                        SDKLog.i(TAG, "Command response received: " + Common.getHexStringFromBytes(cmdCleanBuffer, cmdCleanBuffer.length));
                        _msg.onReceiveMsgCommandResult(cmdID, cmdCleanBuffer);
                    }
                    if (dataCount >= 40) {
                        dataCount = 0;
                        _msg.onReceiveMsgCommandTimeout();
                    }
                    waitingForResult = false;
                    return;
                }
                dataCount += 1;
            }

            if (dataCount >= 40) {
                dataCount = 0;
                _msg.onReceiveMsgCommandTimeout();
            }
            waitingForResult = false;
        }
    }

    private class PermissionReceiver extends BroadcastReceiver {
        private final IPermissionListener mPermissionListener;

        public PermissionReceiver(IPermissionListener permissionListener) {
            mPermissionListener = permissionListener;
        }

        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_USB_PERMISSION)) {
                SDKLog.i(TAG, "ACTION_USB_PERMISSION received, asking permission to user");
                // "device" and "permission" are the values of UsbManager.EXTRA_DEVICE and
                // EXTRA_PERMISSION_GRANTED.
                UsbDevice localUsbDevice = intent.getParcelableExtra("device");

                if (intent.getBooleanExtra("permission", false)) {
                    SDKLog.i(TAG, "User granted permission");
                    // A grant only notifies the listener; reopening the device is left to a later
                    // init() or initWithThread().
                    _usbMsg.onDeviceAttached();
                } else {
                    SDKLog.i(TAG, "User denied permission");

                    mPermissionListener.onPermissionDenied(localUsbDevice);
                }
            }
        }
    }

    /**
     * Receives data regarding credit cards swiped
     */
    private class SwipeDataReceiver extends Thread {
        private volatile boolean swipeCancelled = false;

        @Override
        public void run() {
            byte[] cardCleanBuffer;

            while (!swipeCancelled) {
                // A fresh zeroed buffer on every read keeps a shorter read from carrying the tail
                // of an earlier, longer one into the zero trimming.
                swipeBuffer = new byte[1024];

                // Each read waits at most 300 ms, so close() takes effect within roughly that
                // time.
                int ret = readBuffer(swipeBuffer);

                if (ret > 0) {
                    cardCleanBuffer = parseCardData(swipeBuffer);

                    if (cardCleanBuffer != null && cardCleanBuffer.length > 0) {
                        //STX is 02 and EXT is 03
                        if (cardCleanBuffer[0] == 2 && cardCleanBuffer[cardCleanBuffer.length - 1] == 3) {
                            if (this.checkLRCAndChecksum(cardCleanBuffer)) {
                                SDKLog.i(TAG, "Card data received: " +
                                        Common.getHexStringFromBytes(cardCleanBuffer, cardCleanBuffer.length));
                                _usbMsg.onDeviceMSRData(cardCleanBuffer);
                            } else {
                                SDKLog.e(TAG, "Card data error: " +
                                        Common.getHexStringFromBytes(cardCleanBuffer, cardCleanBuffer.length));
                                _msg.onReceiveMsgFailureInfo(IDTechUsbHidMsg.ERROR_CARD_DATA);
                            }
                        } else {
                            SDKLog.i(TAG, "Card data received: clean text cannot shown shown in Log");
                            _usbMsg.onDeviceMSRData(cardCleanBuffer);
                        }
                    }
                } else {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Clearing the flag lets enableSwipe() start a new poller.
            waitingForResult = false;
        }

        public void close() {
            this.swipeCancelled = true;
        }

        /**
         * Check the LRC and checksum of card data.
         *
         * @return True if the check for LRC and checksum is valid
         */
        private boolean checkLRCAndChecksum(byte[] cardDataBuffer) {
            // Frame layout is STX … LRC, checksum, ETX. With a length of 10, the LRC is at 7, the
            // checksum at 8, and ETX at 9.
            byte lrc = cardDataBuffer[cardDataBuffer.length - 3];
            byte chksum = cardDataBuffer[cardDataBuffer.length - 2];
            byte calcLrc = this.calculateLRC(cardDataBuffer);
            byte calcChksum = this.calculateCheckSum(cardDataBuffer);

            if (lrc == calcLrc && chksum == calcChksum) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Calculated the checksum value of card data.
         */
        private byte calculateCheckSum(byte[] b) {
            byte r = 0;
            // Covers indexes 3 to length-4; the first three bytes and the trailing LRC, checksum
            // and ETX are left out. For a length of 10 that is bytes 3..6.
            for (int i = 3; i < b.length - 3; ++i)
                r = (byte) (r + b[i]);

            r &= 0xFF;
            return r;
        }

        /**
         * Calculated the LRC value of card data.
         */
        private byte calculateLRC(byte[] b) {
            byte r = 0;
            for (int i = 3; i < b.length - 3; ++i)
                r ^= b[i];

            r &= 0xFF;
            return r;
        }

        /**
         * Cleans raw read data and return.
         *
         * @param data the data to read from card
         * @return the cleaned data
         */
        private byte[] parseCardData(byte[] data) {
            int i = data.length - 1;
            while (i >= 0 && data[i] == 0) {
                i--;
            }

            // i == 0 means only the first byte is non-zero. An all-zero buffer leaves i at -1 and
            // yields an empty array, which the caller skips.
            if (i == 0) {
                //Only the first byte is set, return null value
                return null;
            }

            byte[] trimmedData = new byte[i + 1];
            System.arraycopy(data, 0, trimmedData, 0, i + 1);
            return trimmedData;
        }
    }
}
