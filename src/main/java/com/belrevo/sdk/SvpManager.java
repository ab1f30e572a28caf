/*
 * Exposes the device's services to an app as blocking calls that each return an int status. Most
 * public methods pass a command code, up to three int arguments, an input model and an output
 * model to the shared SvpAdapter through CommonMessage. When CommonMessage returns zero or more,
 * they return the adapter's mResult.result; otherwise they return -1. The expected order is
 * initialize, optionally setCardType, then run, which connects, caches device info in mDevice to
 * pick the device type, and creates the IDTechUsbHid on Novus devices; stop undoes this. FTP work
 * runs in AsyncTask subclasses on a background thread while the caller waits on get(), and
 * upgradeFirmware chains an FTP download with an upgrade command.
 */
package com.belrevo.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.belrevo.sdk.callback.Fingerprint;
import com.belrevo.sdk.callback.Punch;
import com.belrevo.sdk.define.Channel;
import com.belrevo.sdk.define.Command;
import com.belrevo.sdk.define.ErrorCode;
import com.belrevo.sdk.define.LedColor;
import com.belrevo.sdk.define.Relay;
import com.belrevo.sdk.define.RequestCode;
import com.belrevo.sdk.define.Type;
import com.belrevo.sdk.model.CpuInfo;
import com.belrevo.sdk.model.Device;
import com.belrevo.sdk.model.FileList;
import com.belrevo.sdk.model.Finger;
import com.belrevo.sdk.model.FingerList;
import com.belrevo.sdk.model.FingerprintTemplate;
import com.belrevo.sdk.model.FingerprintTemplateList;
import com.belrevo.sdk.model.RS232Data;
import com.belrevo.sdk.model.Version;
import com.belrevo.sdk.model.Versions;
import com.belrevo.sdk.msr.IDTechUsbHid;
import com.belrevo.sdk.option.ApplicationOption;
import com.belrevo.sdk.option.CardOption;
import com.belrevo.sdk.option.FingerprintOption;
import com.belrevo.sdk.option.FirmwareOption;
import com.belrevo.sdk.option.WiegandOption;
import com.belrevo.sdk.service.DeviceListener;
import com.belrevo.sdk.service.FtpManager;
import com.belrevo.sdk.service.SvpAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SvpManager {
	private static final String TAG = "SvpManager";
	
    /**
     * getVersions joins these three parts with dots, so the SDK reports its own version as "1.0.1"
     * without asking the device.
     */
    private static final int MAJOR_VER = 1;
    private static final int MINOR_VER = 0;
    private static final int PATCH_VER = 1;
    
    // RETURN VALUE
    private static final int RETURN_ERROR           = -1;
    /**
     * Together with RETURN_ERROR above, this is the status code for local outcomes; device replies
     * instead pass through whatever mResult.result holds, so callers can receive other values.
     */
    private static final int RETURN_SUCCESS         = 1;

	/**
	 * These codes come from local checks in verifyFingerprint and setFingerList, which return them
	 * before any message reaches the device.
	 */
	private static final int ERROR_TOO_MANY_FINGER = 3006;
	private static final int ERROR_TOO_MANY_FINGERS_PER_USER = 3006;
	
    /**
     * The FTP tasks return these codes from their own checks; FTP_SEND covers both connect and
     * disconnect failures.
     */
    private static final int ERROR_FTP_SEND         = 6005;
    private static final int ERROR_FTP_GET          = 6006;
    private static final int ERROR_FILE_NOT_FOUND   = 6007;


	/**
	 * Created only by run, and only on Novus devices; stop checks for null because on other
	 * devices it stays unset.
	 */
	private IDTechUsbHid secureMag = null;
	/**
	 * Set only by initialize; setAutoStartApplication, setEthernetConfig and the IDTechUsbHid
	 * creation in run all dereference it, so initialize has to come first.
	 */
	private Context mContext = null;
    /**
     * Cache of the device identity; a deviceId of 0 is treated as not yet fetched, and
     * getDeviceInfo serves later requests from it once it holds a non-zero id.
     */
    private Device mDevice = null;
    
	/**
	 * Read only by run when it connects, so a setCardType call after run has no effect until run
	 * is called again.
	 */
	private int mCardType = 0;
	/**
	 * Stays 0, matching neither device type, until updateDeviceCapacity sees a model name; run
	 * compares it with DEVICE_TYPE_NOVUS.
	 */
	private int mDeviceType = 0;
    private boolean mUseMSR = true;

    /**
     * Public and shared: every device command in this class goes through this adapter and reads
     * the outcome back from its mResult field.
     */
    public final SvpAdapter mSvpAdapter;
    public final FtpManager mFtpManager;
    
    /**
     * Builds the adapter, FTP manager and empty device cache but opens no connection; nothing
     * reaches the device until run.
     */
    public SvpManager()
	{
        mSvpAdapter = new SvpAdapter();
        mFtpManager = new FtpManager();
        mDevice = new Device();
	}
    
    /**
     * Derives mDeviceType from the cached model name. A null name returns early and leaves the
     * previous type in place. The match is case-insensitive on the model side because the name is
     * upper-cased before the contains test.
     */
    private void updateDeviceCapacity() {
    	if (mDevice.modelName == null) {
    		return;
    	}
    	
		// Any other non-null model name falls through to Novus, so an unrecognised model gets the
		// Novus path and its reader in run.
		if (mDevice.modelName.toUpperCase().contains(Type.DEVICE_NAME_OMNIS)) {
			mDeviceType = Type.DEVICE_TYPE_OMNIS;
		} else {
			mDeviceType = Type.DEVICE_TYPE_NOVUS;
		}
    }
    
    /**
     * Only stores the context and registers the listener; it always returns RETURN_SUCCESS and
     * sends nothing to the device.
     */
    public int initialize(Context context, DeviceListener listener) {
        
        mContext = context;
        
        mSvpAdapter.addListener(listener);
        
        return RETURN_SUCCESS;
    }

    /**
     * The order matters: connect first, then fetch device info so mDeviceType is known, then
     * decide on the reader. It returns RETURN_SUCCESS even if the connection or device query
     * failed.
     */
    public int run() {
        mSvpAdapter.Connect(mCardType);
        // Passing mDevice itself makes the reply fill the cache that updateDeviceCapacity reads
        // and that later getDeviceInfo calls copy from.
        getDeviceInfo(mDevice);
        if( mUseMSR && mDeviceType == Type.DEVICE_TYPE_NOVUS)
        	secureMag = new IDTechUsbHid(SvpAdapter.mSvpListener, mContext);
        return RETURN_SUCCESS;
    }

	/**
	 * Disconnects the adapter and unregisters the reader's listener when one was created; it
	 * returns RETURN_SUCCESS whatever happened.
	 */
	public int stop() {
		mSvpAdapter.Disconnect();
		if(secureMag != null)
			secureMag.unregisterListen();
		return RETURN_SUCCESS;
	}

    /**
     * Formats the build timestamp from BuildConfig with the pattern year-month-day
     * hour:minute:second, in the default time zone of SimpleDateFormat.
     */
    public String getBuildDate() {
        @SuppressWarnings("deprecation")
        Date buildDate = BuildConfig.BUILD_TIME;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(buildDate);
    }

    /**
     * Fills the three device-side version strings with separate queries. A failed query leaves its
     * field untouched. The returned code is the mResult.result of the last query that went
     * through, or -1 if none did. For example, if the firmware query succeeds, the sfCore query
     * fails and the rfCore query succeeds, the result comes from the rfCore reply.
     */
    public int getVersions(Versions versions) {
        
        int result = RETURN_ERROR;
        // Filled before any device traffic, so sdkVersion is set even when every query below
        // fails.
        versions.sdkVersion = String.format("%d.%d.%d", MAJOR_VER, MINOR_VER, PATCH_VER);
        
        // Firmware Version
        Version firmwareVersion = new Version();
        // Each Version reply is formatted as major.minor.ext; for example, parts 2, 3 and 0 become
        // "2.3.0".
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_FIRMWARE_VERSION, 0, 0, 0, null, firmwareVersion) >= 0) {
            result = mSvpAdapter.mResult.result;
            versions.firmwareVersion = String.format("%d.%d.%d", firmwareVersion.major, firmwareVersion.minor, firmwareVersion.ext);
        }
        
        // sfCore Version
        Version sfCoreVersion = new Version();
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_SFCORE_VERSION, 0, 0, 0, null, sfCoreVersion) >= 0) {
            result = mSvpAdapter.mResult.result;
            versions.sfCoreVersion = String.format("%d.%d.%d", sfCoreVersion.major, sfCoreVersion.minor, sfCoreVersion.ext);
        }
        
        // rfCore Version
        Version rfCoreVersion = new Version();
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_RFCORE_VERSION, 0, 0, 0, null, rfCoreVersion) >= 0) {
            result = mSvpAdapter.mResult.result;
            versions.rfCoreVersion = String.format("%d.%d.%d", rfCoreVersion.major, rfCoreVersion.minor, rfCoreVersion.ext);
        }
        
        Log.i(TAG, "SvpManager::getVersions - sdkVersion:" + versions.sdkVersion + 
			", firmwareVersion:" + versions.firmwareVersion +
			", rfCoreVersion:" + versions.rfCoreVersion +
			", sfCoreVersion:" + versions.sfCoreVersion);

        return result;
    }
    
	/**
	 * Queries the device only while the cache has no id. Otherwise it copies the cached id and
	 * model name into the caller's object and returns RETURN_SUCCESS without any traffic.
	 */
	public int getDeviceInfo(Device device) {
		int result = RETURN_SUCCESS;
		// The reply lands in the caller's object; it reaches the cache only when that object is
		// mDevice, as it is in run.
		if (mDevice.deviceId == 0) {
			result = RETURN_ERROR;
			if (mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_DEVICE_INFO, 0, 0, 0, null, device) >= 0) {
				result = mSvpAdapter.mResult.result;
			}
			// Runs whether or not the query succeeded, and reads the cache rather than the
			// caller's object.
			updateDeviceCapacity();
		} else {
			// Only these two fields are copied from the cache; other Device fields in the caller's
			// object are left as they were.
			device.deviceId = mDevice.deviceId;
			device.modelName = mDevice.modelName;
		}

		Log.i(TAG, "SvpManager::getDeviceInfo - deviceId: " + device.deviceId + ", modelName: " + device.modelName);

		return result;
	}
    
    /**
     * Sends the given Device as input. mDevice is not updated, so a later getDeviceInfo still
     * returns the previously cached id and name.
     */
    public int setDeviceInfo(Device device) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SET_DEVICE_INFO, 0, 0, 0, device, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::setDeviceInfo - deviceId: " + device.deviceId + ", modelName: " + device.modelName);
        
        return result;
    }
    
	/**
	 * Only records the type for the next run; nothing is sent to the device here.
	 */
	public int setCardType(int cardType) {
		mCardType = cardType;
        Log.i(TAG, "SvpManager::setCardRfType - cardType:" + mCardType);
		return RETURN_SUCCESS;
	}
    
    /**
     * Setters in this class pass their model in the input slot of CommonMessage and leave the
     * output slot null.
     */
    public int setFingerprintOption(FingerprintOption fingerprintOption) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SET_FINGERPRINT_OPTION, 0, 0, 0, fingerprintOption, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::setFingerprintOption - result:" + result);
        
        return result;
    }
    
    /**
     * Getters pass their model in the output slot, so the adapter fills the caller's object in
     * place; on failure the object keeps its prior contents.
     */
    public int getFingerprintOption(FingerprintOption fingerprintOption) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_FINGERPRINT_OPTION, 0, 0, 0, null, fingerprintOption) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::getFingerprintOption - result:" + result);
        
        return result;
    }
    
    public int setCardOption(CardOption cardOption) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SET_CARD_OPTION, 0, 0, 0, cardOption, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::setCardOption - result:" + result);

        return result;
    }
    
    public int getCardOption(CardOption cardOption) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_CARD_OPTION, 0, 0, 0, null, cardOption) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::getCardOption - result:" + result);

        return result;
    }
    
    public int getWiegandOption(WiegandOption wiegandOption) {
        
        int result = RETURN_ERROR;
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_WIEGAND_OPTION, 0, 0, 0, null, wiegandOption) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::getWiegandOption - result:" + result);

        return result;
    }
    
    public int setWiegandOption(WiegandOption wiegandOption) {
        
        int result = RETURN_ERROR;
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SET_WIEGAND_OPTION, 0, 0, 0, wiegandOption, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::setWiegandOption - result:" + result);
        
        return result;
    }
    
    /**
     * The flag travels as the first int argument: true becomes 1 and false becomes 0.
     */
    public int enableLogging(boolean enable) {
        
        int result = RETURN_ERROR;
        
        int commandType = 0;
        if(enable) {
            commandType = 1;
        }
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SAVE_DEBUG_LOG, commandType, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::enableLogging - result:" + result);
        
        return result;
    }
    
    /**
     * Builds the option from the stored context's package name and the simple class name of the
     * context object itself, so the reported class depends on which Context was given to
     * initialize.
     */
    public int setAutoStartApplication(boolean useAutoStart) {

        int result = RETURN_ERROR;
        
        ApplicationOption applicationOption = new ApplicationOption();
        applicationOption.useAutoStart = useAutoStart;
        applicationOption.packageName = mContext.getApplicationInfo().packageName;
        applicationOption.className = mContext.getClass().getSimpleName();
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SET_APPLICATION_OPTION, 0, 0, 0, applicationOption, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::setApplicationPackageName - result:" + result);

        return result;
    }

    /**
     * Scan, cancel, pause and resume requests carry no model objects; their outcome is only the
     * returned result code.
     */
    public int scanCard() {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SCAN_CARD, 10, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::scanCard - result:" + result);
                
        return result;
    }
    
    public int cancelScanCard() {
        
        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_CARD_CANCEL_SCAN, 0, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::cancelScanCard - result:" + result);
        
        return result;
    }
    
    public int pauseCardService() {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_CARD_PAUSE, 0, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::pauseCardService - result:" + result);
        
        return result;
    }
    
    public int resumeCardService() {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_CARD_RESUME, 0, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::resumeCardService - result:" + result);

        return result;
    }
    
    public int scanFingerprint() {
        
        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SCAN_FINGERPRINT, 10, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::scanFingerprint - result:" + result);

        return result;
    }
    
    public int cancelScanFingerprint() {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_FINGERPRINT_CANCEL_SCAN, 0, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::cancelScanFingerprint - result:" + result);

        return result;
    }
    
    public int pauseFingerprintService() {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_FINGERPRINT_PAUSE, 0, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::pauseFingerprintService - result:" + result);

        return result;
    }
    
    public int resumeFingerprintService() {
        
        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_FINGERPRINT_RESUME, 0, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::resumeFingerprintService - result:" + result);

        return result;
    }
	
	/**
	 * Checks the list size against the per-user limit first and rejects before sending. It then
	 * sends the probe finger followed by the list's fingers, with the total count as the first
	 * argument. For example, a list of 3 fingers yields 4 entries and a count of 4.
	 */
	public int verifyFingerprint(FingerList fingerList, Finger finger) {
		if (fingerList.fingers.size() > FingerList.MAX_NUM_OF_FINGER_PER_USER) {
			Log.e(TAG, "verifyFingerprint : Too many fingerprint template.");
			return ERROR_TOO_MANY_FINGERS_PER_USER;
		}

		// The probe finger goes in at index 0 and the stored fingers follow, so they are sent in
		// that order.
		FingerList fingers = new FingerList();
		fingers.addFinger(finger);

		for(int i=0 ; i<fingerList.fingers.size() ; i++) {
			fingers.addFinger(fingerList.getFinger(i));
		}

		int result = RETURN_ERROR;
		Finger matchedFinger = new Finger();
		// The adapter fills matchedFinger, but only the result code reaches the caller.
		if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_VERIFY_TEMPLATE, fingers.fingers.size(), 0, 0, fingers, matchedFinger) >= 0) 
		{
			result = mSvpAdapter.mResult.result;
		}

		Log.i(TAG, "SvpManager::verifyFingerprint - result:" + result);

		return result;
	}

	/**
	 * Sends two entries, the reference finger first and the captured one second, with a count of
	 * 2.
	 */
	public int verifyFingerprint(Finger capturedFinger, Finger finger) {
		FingerList fingers = new FingerList();
		fingers.addFinger(finger);
		fingers.addFinger(capturedFinger);

		int result = RETURN_ERROR;
		Finger matchedFinger = new Finger();
		if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_VERIFY_TEMPLATE, fingers.fingers.size(), 0, 0, fingers, matchedFinger) >= 0) 
		{
			result = mSvpAdapter.mResult.result;
		}

		Log.i(TAG, "SvpManager::verifyFingerprint - result:" + result);

		return result;
	}

    /**
     * Packs both templates into a list in argument order and sends a count of 2; the outcome is
     * only the result code.
     */
    public int isSameFingerprint(FingerprintTemplate fingerprintTemplate1, FingerprintTemplate fingerprintTemplate2) {

        int result = RETURN_ERROR;

        FingerprintTemplateList fingerprintTemplateList = new FingerprintTemplateList();
        fingerprintTemplateList.addFingerprintTemplate(fingerprintTemplate1);
        fingerprintTemplateList.addFingerprintTemplate(fingerprintTemplate2);
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_IS_SAME_FINGER, fingerprintTemplateList.templates.size(), 0, 0, fingerprintTemplateList, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::isSameFingerprint - result:" + result);

        return result;
    }
    
    /**
     * Replaces the device's template cache with the whole list, with its size as the first
     * argument. A list exactly at Finger.MAX_NUM_OF_FINGER passes the check.
     */
    public int setFingerList(FingerList fingerList) {
		if (fingerList.fingers.size() > Finger.MAX_NUM_OF_FINGER) {
			Log.e(TAG, "setFingerList : Too many finger.");
			return ERROR_TOO_MANY_FINGER;
		}
        int result = RETURN_ERROR;

		int count = fingerList.fingers.size();
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_SET_FINGERPRINT_TEMPLATE_CACHE, count, 0, 0, fingerList, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::setFingerList - result:" + result);
        
        return result;
    }
    
    /**
     * Insert, update and delete each send one Finger as input with first argument 0.
     */
    public int insertFinger(Finger finger) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_INSERT_FINGERPRINT_TEMPLATE, 0, 0, 0, finger, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::insertFinger - result:" + result);
        
        return result;
    }
    
    public int updateFinger(Finger finger) {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_UPDATE_FINGERPRINT_TEMPLATE, 0, 0, 0, finger, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::updateFinger - result:" + result);

        return result;
    }
    
    public int deleteFinger(Finger finger) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_DELETE_FINGERPRINT_TEMPLATE, 0, 0, 0, finger, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::deleteFinger - result:" + result);
        
        return result;
    }
    
    /**
     * Reuses the single-delete command with first argument 1 and no Finger; deleteFinger sends 0,
     * which distinguishes the two.
     */
    public int deleteAllFinger() {
        
        int result = RETURN_ERROR;
        
        int isDeleteAll = 1;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_DELETE_FINGERPRINT_TEMPLATE, isDeleteAll, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::deleteAllFinger - result:" + result);
        
        return result;
    }

    /**
     * The enum ordinals go out as the first and second arguments, so reordering the constants of
     * Channel or Relay changes the values the device receives.
     */
    public int executeOutputAction(Channel channel, Relay relay)
    {
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_EXECUTE_OUTPUT_ACTION, channel.ordinal(), relay.ordinal(), 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::executeOutputAction - result:" + result);
        
        return result;
    }
    
    /**
     * As with the output action, the LedColor ordinal is the wire value, so the declaration order
     * of LedColor must stay stable.
     */
    public int executeLedAction(LedColor ledColor) {
        
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_EXECUTE_LED_ACTION, ledColor.ordinal(), 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
        
        Log.i(TAG, "SvpManager::executeLedAction - result:" + result);
        
        return result;
    }

    /**
     * Sends 1 as the first argument and no model; the reply, if any, is returned as the result
     * code.
     */
    public int rebootDevice() {

        int result = RETURN_ERROR;
        
        int resetDevice = 1;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_REBOOT_DEVICE, resetDevice, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::rebootDevice - result:" + result);
        
        return result;
    }
    
    /**
     * Runs the connect on a background thread and blocks the caller until it finishes. An
     * exception from the task or from waiting is logged and leaves the result at -1.
     */
    public int connectFtpServer(FirmwareOption firmwareOption) {
        
        int result = RETURN_ERROR;
        
        try {
            result = new FtpConnectTask().execute(firmwareOption).get();
        } catch (Exception e) {
            Log.i(TAG, "SvpManager::connectFtpServer - Exception:" + e.toString());
        }
        
        Log.i(TAG, "SvpManager::connectFtpServer - result:" + result);
        
        return result;
    }
    
    public int disconnectFtpServer() {
        
        int result = RETURN_ERROR;

        try {
            result = new FtpDisconnectTask().execute().get();
        } catch (Exception e) {
            Log.i(TAG, "SvpManager::disconnectFtpServer - Exception:" + e.toString());
        }

        Log.i(TAG, "SvpManager::disconnectFtpServer - result:" + result);

        return result;
    }
    
    /**
     * The task appends matching names to the caller's list, so entries already in it are kept and
     * count towards the empty check.
     */
    public int getFtpFileList(ArrayList<String> fileList) {
        
        int result = RETURN_ERROR;
        
        try {
            result = new FtpGetFileListTask().execute(fileList).get();
        } catch (Exception e) {
            Log.i(TAG, "SvpManager::getFtpFileList - Exception:" + e.toString());
        }
        
        Log.i(TAG, "SvpManager::getFtpFileList - result:" + result);
        
        return result;
    }
    
    /**
     * Appends the device's file names to the caller's list after the request; existing entries are
     * kept.
     */
    public int getUsbFileList(ArrayList<String> fileList) {

        int result = RETURN_ERROR;

		FileList files = new FileList();
		if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_USB_FIRMWARE_FILE, 0, 0, 0, null, files) >= 0) {
			result = mSvpAdapter.mResult.result;
		}
		fileList.addAll(files.files);

        Log.i(TAG, "SvpManager::getUsbFileList - result:" + result);

        return result;
    }
    
    /**
     * Starts from ERR_CANNOT_UPGRADE. The FTP type downloads the file first, and any other type
     * skips the download as if it had succeeded. The upgrade command is sent only when the status
     * at that point equals RETURN_SUCCESS. For example, a failed download leaves ERROR_FTP_GET and
     * no upgrade command is sent.
     */
    public int upgradeFirmware(FirmwareOption firmwareOption) {
        
        int result = ErrorCode.ERR_CANNOT_UPGRADE;
        
        try {
            if (firmwareOption.type == FirmwareOption.FTP_UPGRADE) {
                result = new FtpDownloadTask().execute(firmwareOption).get();
                Log.i(TAG, "SvpManager::upgradeFirmware::FtpDownloadTask - result:" + result + ", filename" + firmwareOption.fileName);
            }
            else {
                result = RETURN_SUCCESS;
            }
            
            if (RETURN_SUCCESS == result) {
                // RETURN_SUCCESS is the first argument here, and the option, including its file
                // name, goes as input.
                if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_UPGRADE_FIRMWARE, RETURN_SUCCESS, 0, 0, firmwareOption, null) >= 0) {
                    result = mSvpAdapter.mResult.result;
                }
            }
            
        } catch (Exception e) {
            // An exception leaves result at whatever the last completed step set, such as the
            // download status.
            Log.i(TAG, "SvpManager::upgradeFirmware - Exception:" + e.toString());
        }
        
        Log.i(TAG, "SvpManager::upgradeFirmware - result:" + result);
        
        return result;
    }
    
	/**
	 * Status queries return the raw mResult.result without logging.
	 */
	public int getCardServiceStatus() {

		int result = RETURN_ERROR;

		if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_CARD_SERVICE_STATUS, 0, 0, 0, null, null) >= 0) {
			result = mSvpAdapter.mResult.result;
		}
		return result;
	}

	public int getFingerServiceStatus() {

		int result = RETURN_ERROR;

		if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_FINGER_SERVICE_STATUS, 0, 0, 0, null, null) >= 0) {
			result = mSvpAdapter.mResult.result;
		}
		return result;
	}
	
	/**
	 * The Punch object travels as input; only the result code comes back.
	 */
	@Deprecated
	public int identifyCard(Punch punch) {
		
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_TEST_CARD_DETECTED, 0, 0, 0, punch, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
			
		Log.i(TAG, "SvpManager::identifyCard - result:" + result);
		
		return result;
	}

	@Deprecated
	public int identifyFingerprint(Fingerprint fingerprint) {
    
        int result = RETURN_ERROR;
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_TEST_FINGER_DETECTED, 0, 0, 0, fingerprint, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }
      
        Log.i(TAG, "SvpManager::identifyFingerprint - result:" + result);
      
        return result;
    }

	/**
	 * Each deprecated test-mode setter sends its boolean as 1 or 0 in the first argument.
	 */
	@Deprecated
	public int setTestFingerMode(boolean testFinger) {
    
		int result = RETURN_ERROR;
    
        int mode = 0;
        
        if(testFinger) {
            mode = 1;
        }
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_TEST_FINGER_MODE, mode, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

		Log.i(TAG, "SvpManager::setTestFingerMode - result:" + result);
		
		return result;
	}

	@Deprecated
	public int setTestCardMode(boolean testCard) {
        
		int result = RETURN_ERROR;
    
        int mode = 0;
        
        if(testCard) {
            mode = 1;
        }
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_TEST_CARD_MODE, mode, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

		Log.i(TAG, "SvpManager::setTestCardMode - result:" + result);
		
		return result;
	}

	@Deprecated
    public int setTestLedMode(boolean testLed) {

		int result = RETURN_ERROR;

        int mode = 0;

        if(testLed) {
            mode = 1;
        }
        
        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_TEST_LED_MODE, mode, 0, 0, null, null) >= 0) {
          result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::setTestLedMode - result:" + result);

        return result;
    }
    
	@Deprecated
    public int setTestExportLogFile() {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_TEST_EXPORT_LOG_FILE, 0, 0, 0, null, null) >= 0) {
            result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::setTestExportLogFile - result:" + result);

        return result;
    }
    
    /**
     * The baud rate is passed unchanged as the first argument; no range check happens here.
     */
    public int openRS232(int baudrate) {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_RS232_OPEN, baudrate, 0, 0, null, null) >= 0) {
          result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::openRS232 - result:" + result);

        return result;
    }

    public int closeRS232() {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_RS232_CLOSE, 0, 0, 0, null, null) >= 0) {
          result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::closeRS232 - result:" + result);

        return result;
    }

    /**
     * The adapter fills the caller's RS232Data in place; on failure it keeps its prior contents.
     */
    public int readRS232(RS232Data rs232Data) {

        int result = RETURN_ERROR;

        if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_RS232_READ, 0, 0, 0, null, rs232Data) >= 0) {
          result = mSvpAdapter.mResult.result;
        }

        Log.i(TAG, "SvpManager::readRS232 - result:" + result);

        return result;
    }

    public int writeRS232(RS232Data rs232Data) {
    
    	int result = RETURN_ERROR;
    
    	if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_RS232_WRITE, 0, 0, 0, rs232Data, null) >= 0) {
          result = mSvpAdapter.mResult.result;
        }
          
          Log.i(TAG, "SvpManager::writeRS232 - result:" + result);
          
          return result;
	}
    
	/**
	 * The CPU details come back in the caller's object through the output slot.
	 */
	public int getCpuInformation(CpuInfo cpuInfo) {
		
		int result = RETURN_ERROR;
		
		if(mSvpAdapter.CommonMessage(Command.OMNIS_SERVICE_GET_CPU_INFORMATION, 0, 0, 0, null, cpuInfo) >= 0) {
			result = mSvpAdapter.mResult.result;
		}
		
		Log.i(TAG, "SvpManager::getCpuInformation - result:" + result);
		
		return result;
	}
	
	/**
	 * Returns RETURN_SUCCESS as soon as the intent is handed to the system, without waiting for
	 * the settings to take effect or reporting whether they did.
	 */
	public int setEthernetConfig(boolean useDhcp, String ipaddr, String subnet, String gateway, String dns) {

		// Hands the network settings to the ethernet manager app, launched without a display
	    String pkgName = "com.belrevo.ethernetmanager";
	    String activityName = "com.belrevo.ethernetmanager.SettingsActivity";

	    ComponentName cn = new ComponentName(pkgName, activityName);
	    Intent startIntent = new Intent(Intent.ACTION_MAIN);
	    startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    startIntent.setComponent(cn);
	    startIntent.putExtra("useNoDisplay", true);
	    // The flag is the inverse of useDhcp: passing useDhcp true sends useStaticIP false, and
	    // the address extras are still included.
	    startIntent.putExtra("useStaticIP", !useDhcp);
	    startIntent.putExtra("ipAddress", ipaddr);
	    startIntent.putExtra("subnet", subnet);
	    startIntent.putExtra("gateway", gateway);
	    startIntent.putExtra("dnsServer", dns);
	    // With an Activity context the result comes back to that activity's onActivityResult under
	    // RequestCode.ETHERNET_REQUEST_CODE.
	    if(mContext instanceof Activity) {
	    	((Activity)mContext).startActivityForResult(startIntent, RequestCode.ETHERNET_REQUEST_CODE);
	    	Log.i(TAG, "SvpManager::setEthernetConfig - startActivityForResult");
	    } else {
	    	// Started from an application or service context, the activity needs a task of its own
	    	startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	mContext.startActivity(startIntent);
	    	Log.i(TAG, "SvpManager::setEthernetConfig - startActivity");
	    }
		
		return RETURN_SUCCESS;
	}

    /**
     * doInBackground uses only the first FirmwareOption given to execute and returns
     * ERROR_FTP_SEND when ftpConnect reports false.
     */
    public class FtpConnectTask extends AsyncTask<FirmwareOption, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(FirmwareOption... params) {
            
            if (!mFtpManager.ftpConnect(params[0].host, params[0].username, params[0].password, params[0].port)) {
                return ERROR_FTP_SEND;
            }
            
            return RETURN_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Returns ERROR_FTP_SEND when ftpDisconnect reports false, the same code the connect task uses
     * for a failed connect.
     */
    public class FtpDisconnectTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            
            if (!mFtpManager.ftpDisconnect()) {
                return ERROR_FTP_SEND;
            }
            
            return RETURN_SUCCESS;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Lists the FTP manager's current directory and keeps only names ending in a BIN extension,
     * appending them to the first list passed to execute.
     */
    public class FtpGetFileListTask extends AsyncTask<ArrayList<String>, Void, Integer> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Integer doInBackground(ArrayList<String>... params) {

            String[] fileNames = mFtpManager.ftpGetFileList(mFtpManager.ftpGetDirectory());
            for (String s : fileNames) {
                // The extension is the text after the last dot, matched without regard to case.
                // For example, "fw.v2.Bin" gives "Bin", which matches. A name with no dot gives
                // index -1 + 1 = 0, so the whole name is compared; "readme" is rejected, while a
                // plain "bin" is accepted.
                String fileExt = s.substring(s.lastIndexOf(".")+1);
                if(fileExt.toUpperCase().equals("BIN")) {
                    params[0].add(s);
                }
            }
            
            // The check counts the whole list, so entries the caller had added beforehand also
            // avoid ERROR_FILE_NOT_FOUND.
            if (params[0].size() == 0) {
                return ERROR_FILE_NOT_FOUND;
            }
            
            return RETURN_SUCCESS;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
    
    /**
     * Downloads the named firmware file and returns ERROR_FTP_GET when ftpDownloadFile reports
     * false; upgradeFirmware proceeds only on RETURN_SUCCESS.
     */
    public class FtpDownloadTask extends AsyncTask<FirmwareOption, Void, Integer> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();    
        }

        @Override
        protected Integer doInBackground(FirmwareOption... params) {
            
            String remoteFile = params[0].fileName; // File to be installed as firmware
            // For example, fileName "fw.bin" is saved as "/sdcard/fw.bin"; the remote name is used
            // unchanged on both sides.
            String localFile = "/sdcard/" + params[0].fileName; // Temp upgrade firmware file name
            
            if (!mFtpManager.ftpDownloadFile(remoteFile, localFile)) {
                return ERROR_FTP_GET;
            }
                        
            return RETURN_SUCCESS;
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}
