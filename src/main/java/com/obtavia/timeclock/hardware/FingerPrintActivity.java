/*
 * Runs a three-scan fingerprint enrollment for one employee, whose id and the performing manager's
 * id arrive as intent extras. onCreate builds the views, opens the sensor and starts a background
 * task that calls FingerPrintHelper until three scans of the same finger pass. Progress posts
 * update the title and image on the UI thread. The best-quality template is then stored as Base64
 * in the local database, saved through FingerprintService and synced to the server, after which
 * the screen closes itself. The volatile isItRunning flag, set by onResume and onPause, is how the
 * background loop is told to stop early.
 */
package com.obtavia.timeclock.hardware;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.EmployeeModelSqlHelper;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.server.ServerSyncHelper;
import com.quanetia.zkfinger.FingerprintService;

public class FingerPrintActivity extends AppCompatActivity {
    private static final String TAG = "FingerPrintActivity";
    /**
     * Action string of the local broadcast sent from onProgressUpdate when the third scan is
     * accepted.
     */
    public static final String NEW_FINGERPRINT_REGISTERED  = "NEW_FINGERPRINT_REGISTERED";

    /**
     * Stays 0 when the extra is missing; the same value is passed as a string id to the sensor
     * calls and the server sync.
     */
    private int employeeId = 0;
    /**
     * Defaults to 0, and only a value above 0 is handed to the sync as the performer.
     */
    private int managerId;
    private ImageView fingerClose, fingerMainImage;
    private TextView fingerMainTitle, fingerCancel, fingerSave;
    private Sound sound;
    private FingerPrintHelper fingerPrintHelper;
    private PreferencesHelper preferencesHelper;
    private SqlHelper sqlHelper;

    /**
     * Written on the UI thread and read by the task's worker thread, so it is volatile.
     */
    private volatile boolean isItRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);
        getSupportActionBar().hide();

        Intent intent = getIntent();
        employeeId = intent.getIntExtra(EmployeeModelSqlHelper.ID_COL_NAME, 0);
        managerId = intent.getIntExtra("ManagerId", 0);

        sqlHelper = new SqlHelper(this);
        preferencesHelper = new PreferencesHelper(this);
        fingerPrintHelper = new FingerPrintHelper();
        sound = new Sound(this);

        // Views must exist first: doFingerprintInit attaches a listener to fingerMainImage on
        // devices without the scanner, and doReadFingerPrint writes to fingerMainTitle.
        initAllViews();
        doFingerprintInit();
        doReadFingerPrint();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Only sets the flag; a task that already returned after a pause is not started again
        // here.
        isItRunning = true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Makes the worker loop return at its next check and makes onPostExecute skip the result
        // screen.
        isItRunning = false;
    }

    /**
     * On the scanner device this initialises the native service with a one-element limit array and
     * opens the sensor. If opening fails, initOk stays false and the read task keeps calling
     * initSensor until it succeeds.
     */
    private void doFingerprintInit() {
        if (PreferencesHelper.isZpad80Device()) {
            int[] limit = new int[1];
            Log.d(TAG, "limit: " + limit[0]);
            FingerprintService.init(limit);
            Log.d(TAG, "FingerprintService.init()--------end");
            fingerPrintHelper.initSensor();
        } else {
            // без сканера: по тапу на картинку закрываем экран
            fingerMainImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fingerMainImage.setImageResource(R.drawable.finger_scan3);
                    doFinish();
                }
            });
        }
    }

    /**
     * Called from both doFinish and onDestroy, so it can run twice for one screen; stopSensor
     * itself does nothing once initOk is false.
     */
    private void doFingerprintStop() {
        if (PreferencesHelper.isZpad80Device()) {
            Log.d(TAG, "fingerPrintHelper.stopSensor");
            fingerPrintHelper.stopSensor();

            Log.d(TAG, "FingerprintService.close");
            FingerprintService.close();
        }
    }

    private void initAllViews() {
        fingerClose = (ImageView) findViewById(R.id.fingerClose);
        fingerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fingerMainTitle = (TextView) findViewById(R.id.fingerMainTitle);
        fingerMainImage = (ImageView) findViewById(R.id.fingerMainImage);

        fingerCancel = (TextView) findViewById(R.id.fingerCancel);
        fingerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fingerSave = (TextView) findViewById(R.id.fingerSave);
    }

    /**
     * On the scanner device the task runs on the thread pool executor from HONEYCOMB on, rather
     * than the serial default. Without the scanner, a sound plays and a red error with the
     * employee id is shown, and the screen stays until the image is tapped.
     */
    private void doReadFingerPrint(){
        if (PreferencesHelper.isZpad80Device()) {
            try {
                ReadFingerPrintTask readFingerPrintTask = new ReadFingerPrintTask();
                readFingerPrintTask.activity = this;
                readFingerPrintTask.performerId = managerId;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    readFingerPrintTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    readFingerPrintTask.execute();
            } catch (Exception e) {
                Log.e(TAG, "saveFingerPrint ReadFingerPrintTask " + e.getMessage());
            }
        } else {
            sound.playSound(3, 0);
            fingerMainTitle.setText("No hardware. empId: "+employeeId);
            fingerMainTitle.setTextColor(getResources().getColor(R.color.fingerprint_title_error_color));
        }
    }

    /**
     * currStep counts accepted scans from 0 to 3 and indexes fpTestResult, one slot per scan.
     * isError picks the title colour in onProgressUpdate. Both are written on the worker thread
     * and read on the UI thread.
     */
    private class ReadFingerPrintTask extends AsyncTask<String, String, String> {
        private int currStep = 0;
        private FingerPrintHelper.TestResult[] fpTestResult = new FingerPrintHelper.TestResult[3];
        public FragmentActivity activity;
        public Integer performerId;
        private boolean isError = false;
        private boolean isSyncOk = false;

        @Override
        protected String doInBackground(String... params) {
            // Each pass of the outer loop fills one slot. The inner loop repeats until that slot
            // holds a result with flag set. Scans 2 and 3 are checked against scan 1's template.
            while (currStep < 3) {
                Log.d(TAG, "ReadFingerPrintTask doInBackground " + currStep);

                while ((fpTestResult[currStep] == null || !fpTestResult[currStep].flag)) {
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                    }
                    // A screen left while the sensor is being opened ends the task too
                    if (!isItRunning) return null;
                    if (fingerPrintHelper.initOk) {
                        Log.d(TAG, "ReadFingerPrintTask doInBackground initOk " + currStep);
                        // Blocks inside the helper until the sensor returns a capture; the first
                        // scan passes null so that no match check is made.
                        fpTestResult[currStep] = fingerPrintHelper.loopFingerPrintRegister(currStep == 0 ? null : fpTestResult[0].template, ""+ employeeId);

                        // The pause flag is checked again because the capture may have taken a
                        // long time.
                        if (!isItRunning) return null;

                        if (fpTestResult[currStep].flag) {
                            // currStep is advanced before publishProgress, so onProgressUpdate
                            // sees 1, 2 or 3 and picks the matching image. A rejected scan leaves
                            // currStep unchanged and is retried.
                            currStep++;
                            if (currStep == 1) {
                                isError = false;
                                publishProgress(getString(R.string.scan_your_finger1));
                            } else if (currStep == 2) {
                                isError = false;
                                publishProgress(getString(R.string.scan_your_finger2));
                            } else if (currStep == 3) {
                                isError = false;
                                publishProgress(getString(R.string.scan_your_finger3));
                            }
                            // Leaves the inner loop so the outer loop moves on to the next slot.
                            break;
                        } else {
                            isError = true;
                            publishProgress(fpTestResult[currStep].errorMsg);
                        }
                    } else {
                        Log.d(TAG, "ReadFingerPrintTask doInBackground NO initOk " + currStep);
                        // Retries opening the sensor. The 700 ms sleeps around each pass space out
                        // these attempts.
                        fingerPrintHelper.initSensor();
                    }
                    try {
                        Thread.sleep(700);
                    } catch (InterruptedException e) {
                    }
                }
            }

            Log.d(TAG, "ReadFingerPrintTask doInBackground theBestQualityIndex?");
            int theBestQualityIndex = getTheBestQualityIndex();
            Log.d(TAG, "ReadFingerPrintTask doInBackground theBestQualityIndex " + theBestQualityIndex);


            // Encodes only the first extractRet bytes of the template, which is the length that
            // extract reported.
            String base64 = Base64.encodeToString(fpTestResult[theBestQualityIndex].template, 0, fpTestResult[theBestQualityIndex].extractRet, Base64.DEFAULT);
            Log.d(TAG, "ReadFingerPrintTask doInBackground base64: " + base64);
            // The local database is written before the native save and the server sync, so it is
            // updated even if either of them throws.
            sqlHelper.updateEmployeeFingerInDb(employeeId, base64);

            try {
                FingerprintService.save(fpTestResult[theBestQualityIndex].template, "" + employeeId);

                ServerSyncHelper ssh = new ServerSyncHelper();
                ssh.activity = activity;
                ssh.TAG = TAG;
                ssh.employeeToUpdate = sqlHelper.findEmployeeFromId(employeeId);
                ssh.serverConnectionModel = preferencesHelper.getServerConnectionModel();
                ssh.isResync = false;
                if (performerId > 0) ssh.employeeIdPerformer = performerId;
                // isSyncOk stays false if anything in this block throws, and onPostExecute then
                // shows the failure text.
                isSyncOk = ssh.syncEmployeeData(employeeId);
            } catch (Exception e) {
                Log.e(TAG, "FingerprintService.save EX: " + e.getMessage());
            }

            return null;
        }


        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            Log.d(TAG, "ReadFingerPrintTask onProgressUpdate " + values[0]);

            // The same sound plays for both accepted and rejected scans.
            sound.playSound(9, 0);

            int color = (isError) ? R.color.fingerprint_title_error_color : R.color.fingerprint_title_color;
            fingerMainTitle.setTextColor(getResources().getColor(color));
            fingerMainTitle.setText(values[0]);

            int drawableId;
            // For an error, currStep is still the step being retried. A failure on the second scan
            // has currStep 1, so it shows finger_scan1.
            switch (currStep) {
                case 1:
                    drawableId = R.drawable.finger_scan1;
                    break;
                case 2:
                    drawableId = R.drawable.finger_scan2;
                    break;
                case 3:
                    drawableId = R.drawable.finger_scan3;
                    Log.d(TAG, "sendBroadcast NEW_FINGERPRINT_REGISTERED");
                    Intent intent = new Intent(NEW_FINGERPRINT_REGISTERED);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                    break;
                default:
                    drawableId = R.drawable.finger_scan0;
                    break;
            }
            fingerMainImage.setImageResource(drawableId);
        }

        @Override
        protected void onPostExecute(String result) {
            // When paused, the result screen is skipped, and the sensor is closed later by
            // onDestroy.
            if (!isItRunning) return;

            Log.d(TAG, "ReadFingerPrintTask onPostExecute");
            fingerPrintHelper.stopSensor();

            if (isSyncOk)
                fingerMainTitle.setText(getString(R.string.scan_your_finger_done));
            else
                fingerMainTitle.setText("Failed to sync fingerprint with server!");
            sound.playSound(1, 0);
            // doFinish waits a further 3 s before finishing, so the screen closes about 5 s after
            // the task ends unless Save is tapped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doFinish();
                }
            }, 2000);
        }

        /**
         * Compares the three qualities and keeps the earlier index on ties. For example, qualities
         * 60, 75 and 75 give index 1. If any slot is null it returns 0.
         */
        private int getTheBestQualityIndex() {
            int theBestIndex = 0;
            if (fpTestResult[0] != null && fpTestResult[1] != null && fpTestResult[2] != null) {
                theBestIndex = (fpTestResult[1].quality > fpTestResult[0].quality) ? 1 : 0;
                theBestIndex = (fpTestResult[2].quality > fpTestResult[theBestIndex].quality) ? 2 : theBestIndex;
            }
            return theBestIndex;
        }
    }

    /**
     * Shows the Save button, which closes at once, stops the sensor, and otherwise closes the
     * screen after 3 s.
     */
    private void doFinish() {
        fingerSave.setVisibility(View.VISIBLE);
        fingerSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doFingerprintStop();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the sensor as the screen is destroyed.
        doFingerprintStop();
    }
}
