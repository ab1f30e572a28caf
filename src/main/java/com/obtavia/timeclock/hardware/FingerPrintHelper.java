/*
 * Wraps the fingerprint sensor device and the FingerprintService native calls. initSensor opens
 * the device and sizes an image buffer. The two loop methods poll for captures every 80 ms until
 * they have an answer or initOk is cleared. stopSensor clears initOk and closes the device.
 * Enrollment returns a TestResult for each accepted or rejected scan, and identification returns
 * the matched employee id. The loops block the calling thread, and stopSensor called from another
 * thread ends them through the volatile initOk flag.
 */
package com.obtavia.timeclock.hardware;

import android.graphics.Bitmap;
import android.util.Log;

import com.zk.android.constant.Const;
import com.zk.android.device.FPSensorDevice;
import com.quanetia.zkfinger.FingerprintService;

public class FingerPrintHelper {
    private static final String TAG = "FingerPrintHelper";
    /**
     * True only after initSensor finished without an exception; stopSensor clears it, and both
     * loops poll it.
     */
    public volatile boolean initOk = false;


    private FPSensorDevice fpSensorDevice;
    private byte[] imageBuffer;
    /**
     * Static, so these values are shared across instances and hold the sizes from the last
     * successful initSensor.
     */
    private static int width;
    private static int height;
    /**
     * Never changed in this class, so capture model "1" is the one that gets set.
     */
    private boolean isVerify = true;
    /**
     * A single 3 KB buffer that every extract call in both loops overwrites.
     */
    private byte[] template = new byte[3*1024];
    private   int extractRet = 0;

    /**
     * Any exception, including a failed open or an unparsable width or height, returns early with
     * initOk still false, so callers can try again.
     */
    public void initSensor() {
        try {
            Log.d(TAG, "start");
            fpSensorDevice = new FPSensorDevice();
            fpSensorDevice.open();
            Log.d(TAG, "open");
            if (isVerify)
                fpSensorDevice.setParameter(Const.FP_PARAM_CAPTURE_MODEL, "1");
            else
                fpSensorDevice.setParameter(Const.FP_PARAM_CAPTURE_MODEL, "0");
            width = Integer.valueOf(fpSensorDevice.getParameter(Const.FP_PARAM_IMAGE_WIDTH));
            height = Integer.valueOf(fpSensorDevice.getParameter(Const.FP_PARAM_IMAGE_HEIGHT));
            // One byte per pixel; for example, a 256 by 360 image needs 92160 bytes.
            imageBuffer = new byte[width * height];

            Log.d(TAG, "initSensor imageBuffer " + imageBuffer.length);
        } catch (Exception e) {
            Log.e(TAG, "EX " + e.getMessage());
            return;
        }
        initOk = true;
    }

    /**
     * template0 is null for a first scan and the first scan's template afterwards. The method
     * returns as soon as a capture succeeds, with flag false for low quality or a mismatch. It
     * returns null only when initOk is cleared before any capture succeeds.
     */
    public TestResult loopFingerPrintRegister(byte[] template0, String id) {
        Log.d(TAG, "loopFingerPrintRegister");
        TestResult result = null;
        while (result == null && initOk) {
            try {
                Log.d(TAG, "start fpSensorDevice.sensorCapture");
                int sensorResult = fpSensorDevice.sensorCapture(imageBuffer);
                Log.d(TAG, "sensorResult: "+sensorResult);
                // A non-zero result means no capture this time, and the loop tries again after 80
                // ms.
                if (sensorResult == 0) {
                    result = new TestResult();
                    result.bitmap = renderCroppedGreyscaleBitmap(imageBuffer, width, height);

                    int[] quality = new int[1];

                    byte[] tempBuf = new byte[3*1024];


                    // Only logged; the value does not change the outcome.
                    int getRet = FingerprintService.get(tempBuf, id);
                    int getRet2 = -5000;
                    if (getRet!=getRet2)
                        Log.d(TAG, "FingerprintService.get -5000 YES");
                    else
                        Log.d(TAG, "FingerprintService.get -5000 NO");
                    Log.d(TAG, "FingerprintService.extract");
                    extractRet = FingerprintService.extract(imageBuffer, width, height, template, quality);
                    Log.d(TAG, "FingerprintService.extract = "+extractRet);
                    // A template length of 0 or less, or a quality under 50, rejects the scan; for
                    // example, quality 49 fails and 50 passes.
                    if (extractRet<=0||quality[0]<50) {
                        result.flag = false;
                        result.errorMsg = "Low quality. Extract fail ";
                        return result;
                    }


                    if (template0 != null) {
                        Log.d(TAG, "FingerprintService.verify");
                        int verifyRet = FingerprintService.verify(template0, template);
                        Log.d(TAG, "FingerprintService.verify = "+verifyRet);
                        // A match score under 50 rejects the scan as a different finger.
                        if (verifyRet < 50) {
                            result.flag = false;
                            result.errorMsg = "No same finger";
                            return result;
                        }
                    }

                    result.flag = true;
                    // Hands out the shared template field itself, not a copy.
                    result.template = template;
                    result.quality = quality[0];
                    result.extractRet = extractRet;

                    Log.d(TAG, "loopFingerPrintRegister OK");
                }
            } catch (Exception e) {
                Log.e(TAG, "sensorCapture SdkEX " + e.getMessage());
            }
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
        Log.d(TAG, "loopFingerPrintRegister END");
        return result;
    }

    /**
     * Returns the id from a successful identify, or null when extract fails or initOk is cleared.
     * A finger that is not found, or an id that cannot be parsed, keeps the loop polling.
     */
    public Integer loopFingerPrintIdentify() {
        Log.d(TAG, "loopFingerPrintIdentify");
        while (initOk) {
            try {
                Log.d(TAG, "start fpSensorDevice.sensorCapture");
                int sensorResult = fpSensorDevice.sensorCapture(imageBuffer);
                Log.d(TAG, "sensorResult: "+sensorResult);
                if (sensorResult == 0) {
                    int[] quality = new int[1];
                    byte[] id=new byte[50];

                    Log.d(TAG, "FingerprintService.extract");
                    extractRet = FingerprintService.extract(imageBuffer, width, height, template, quality);
                    Log.d(TAG, "FingerprintService.extract = "+extractRet);
                    if (extractRet<=0) {
                        Log.d(TAG, "Extract template fail, please press finger");
                        return null;
                    } else {
                        Log.d(TAG, "FingerprintService.identify");
                        // identify writes the matched id text into the 50-byte buffer. The part
                        // before the first tab is parsed, so "17" followed by a tab gives 17.
                        if (FingerprintService.identify(template,id,50,1) == 1) {
                            String empIdStr = new String(id);
                            Log.d(TAG, "loopFingerPrintIdentify OK. " + empIdStr);
                            try {
                                return Integer.parseInt(empIdStr.split("\t")[0]);
                            } catch (Exception e) {
                                Log.e(TAG, "empId parseInt EX: " + e.getMessage());
                            }
                        } else {
                            Log.d(TAG, "finger not found");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "sensorCapture SdkEX " + e.getMessage());
            }
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
            }
        }
        Log.d(TAG, "loopFingerPrintIdentify END");
        return null;
    }


    /**
     * Holds the outcome of one enrollment scan: flag marks acceptance, errorMsg the reason for a
     * rejection, and quality and extractRet come from extract.
     */
    public class TestResult {
        public boolean flag = false;
        public Bitmap bitmap;
        public byte[] template;
        public String errorMsg;
        public int quality;
        public int extractRet;
    }


    /**
     * Copies each 8-bit grey value into the red, green and blue of an opaque ARGB pixel, row by
     * row, then writes the pixels into an RGB_565 bitmap.
     */
    private Bitmap renderCroppedGreyscaleBitmap(byte[] fpImage, int nWidth, int nHeight) {
        Log.d(TAG, "renderCroppedGreyscaleBitmap");
        int[] pix = new int[nWidth * nHeight];
        Bitmap result = null;
        int j = 0;
        int k = 0;
        for (int i = 0; i < nHeight; i++) {
            int m = i * nWidth;
            for (k = 0; k < nWidth; k++) {
                int data = fpImage[j + k];
                // Masking turns the signed byte into 0 to 255. For example, byte -128 becomes 128
                // and the pixel is 0xFF808080.
                int tmp = 0 | (data & 0xff);
                pix[(m + k)] = (tmp << 16 | tmp << 8 | tmp | 0xFF000000);
            }
            j += nWidth;
        }
        result = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.RGB_565);
        result.setPixels(pix, 0, nWidth, 0, 0, nWidth, nHeight);
        Log.d(TAG, "renderCroppedGreyscaleBitmap "+((result!=null)?true:false));
        return result;
    }

    /**
     * Clears initOk first so that both loops stop. It then waits 500 ms to give a capture in
     * progress time to return, and closes the device, ignoring any close error. It does nothing
     * when initOk is already false.
     */
    public void stopSensor()
    {
        Log.d(TAG, "stopSensor");
        if (initOk) {
            initOk = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }

            try {
                fpSensorDevice.close();
            } catch (Exception e) {

            }
        }

    }
}
