/*
 * Holds one process-wide SvpManager and finger list as static fields and offers helpers that
 * change fingerprint settings on it. Each helper reads the current option into a fresh
 * FingerprintOption, changes only its own fields and writes the whole option back.
 */
package com.obtavia.timeclock.hardware;

import android.app.Application;

import com.belrevo.sdk.SvpManager;
import com.belrevo.sdk.model.FingerList;
import com.belrevo.sdk.option.FingerprintOption;

public class SVP extends Application {
    /**
     * Static, so every caller in the process shares it regardless of Application instance.
     */
    public static SvpManager manager = new SvpManager();
    public static FingerList empFingers = new FingerList();

    public static void updateFingerprintSettings(int sensitivity, int securityLevel, int fastMode) {
        FingerprintOption option = new FingerprintOption();
        // Reading first means fields not passed in keep their current values instead of the new
        // object's defaults.
        SVP.manager.getFingerprintOption(option);
        option.sensitivity = sensitivity;
        option.securityLevel = securityLevel;
        option.fastMode = fastMode;
        SVP.manager.setFingerprintOption(option);
    }

    public static void updateFingerprintSensitivity(int sensitivity) {
        FingerprintOption option = new FingerprintOption();
        SVP.manager.getFingerprintOption(option);
        option.sensitivity = sensitivity;
        SVP.manager.setFingerprintOption(option);
    }

    public static void updateFingerprintSecurityLevel(int securityLevel) {
        FingerprintOption option = new FingerprintOption();
        SVP.manager.getFingerprintOption(option);
        option.securityLevel = securityLevel;
        SVP.manager.setFingerprintOption(option);
    }

    public static void updateFingerprintFastMode(int fastMode) {
        FingerprintOption option = new FingerprintOption();
        SVP.manager.getFingerprintOption(option);
        option.fastMode = fastMode;
        SVP.manager.setFingerprintOption(option);
    }
}
