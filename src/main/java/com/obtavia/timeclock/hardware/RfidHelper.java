/*
 * Wraps the vendor RFID device. initSensor detects the module type and opens a RfidDevice,
 * loopCardRead polls it for a card, and stopSensor closes it. The volatile rfidInitOk flag ties
 * them together: it gates reading, and clearing it from another thread ends the polling loop.
 * initSensor must run before loopCardRead.
 */
package com.obtavia.timeclock.hardware;

import android.util.Log;

import com.zk.android.constant.Const;
import com.zk.android.device.Devices;
import com.zk.android.device.RfidDevice;

public class RfidHelper {
    private static final String TAG = "RfidHelper";

    private RfidDevice rfidDevice;
    private Devices devices;
    private int devicesType = 0;
    /**
     * True only between a successful open and stopSensor.
     */
    public volatile boolean rfidInitOk = false;

    public void initSensor(){
        devices = new Devices();
        try {
            Log.d(TAG, "init devices.isModuleExisted");
            devicesType = devices.isModuleExisted(Const.Device_TYPE_RFID);
        } catch (Exception e) {
            Log.e(TAG, "isModuleExisted EX: " + e.getMessage());
        }

        // Type 0 also covers a failed isModuleExisted call, since devicesType keeps its initial 0;
        // all these cases leave rfidInitOk false.
        if (devicesType == 5 || devicesType == 6 || devicesType == 0) {
            Log.d(TAG, "Find no device");
        } else if (devicesType == -1) {
            Log.d(TAG, "This device does not have the deviceCfg.txt file");
        } else {
            Log.d(TAG, "initSensor devicesTyp " + devicesType);
            try {
                rfidDevice = new RfidDevice(devicesType);
                rfidDevice.open();
                rfidInitOk = true;
            } catch (Exception ex) {
                rfidInitOk = false;
                Log.e(TAG, "Open fail EX: " + ex.getMessage());
                return;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) { }
            Log.d(TAG, "initSensor " + rfidInitOk);
        }
    }

    public String loopCardRead(){
        String cardNumber = null;
        // Checks for a card every 100 ms; returns null if rfidInitOk is cleared before a card is
        // read.
        while (cardNumber == null && rfidInitOk) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) { }
            Log.d(TAG, "ReadCardTask");
            cardNumber = rfidDevice.checkCard();
        }
        return cardNumber;
    }

    public void stopSensor(){
        Log.d(TAG, "stopSensor");
        // Clearing the flag first stops the polling loop, and the 300 ms wait, three poll
        // intervals, gives it time to exit before close runs. A second call does nothing because
        // the flag is already false.
        if(rfidInitOk) {
            rfidInitOk = false;
            try {
                Thread.sleep(300);
                rfidDevice.close();
            } catch (Exception e) {
                Log.e(TAG, "stopSensors rfidDevice EX:" + e.getMessage());
            }
        }
    }
}
