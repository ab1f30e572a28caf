/*
 * Shows the start screen and, on devices where PreferencesHelper.isZpad80Device() is true, watches
 * the card reader and the fingerprint sensor at the same time, so an employee can clock in without
 * typing a number. Each onResume starts both readers. The card read runs in one background task.
 * The fingerprint service is first reloaded with every stored template, keyed by employee id, and
 * then a second task waits for a match. Whichever task reports first sets its exit flag and
 * navigates, and the other then sees that flag and does nothing. Sensors are stopped before
 * navigating, on pause and when the view is destroyed, and the button opens manual employee number
 * entry.
 */
package com.obtavia.timeclock.mainrightfragment;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.obtavia.timeclock.MainActivity;
import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.hardware.FingerPrintHelper;
import com.obtavia.timeclock.hardware.RfidHelper;
import com.obtavia.timeclock.model.EmployeeModel;
import com.quanetia.zkfinger.FingerprintService;

import java.util.List;

public class MainActivityRightStartFragment extends Fragment {
    private static final String TAG = "MainRightStart";
    private View view;
    private ImageView appLogo;
    private ImageButton authBtn;
    private SqlHelper sqlHelper;
    private RfidHelper rfidHelper;
    private FingerPrintHelper fingerPrintHelper;
    /**
     * Set by the fingerprint task when it navigates, so a card result that finishes later is
     * ignored; exitByCard plays the same role the other way, and both are cleared on every resume.
     */
    private boolean exitByFinger = false;
    private boolean exitByCard = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_main_right, container, false);
        // The helpers are created with the view, so the sensor methods below depend on
        // onCreateView having run, which the fragment lifecycle guarantees before onResume.
        sqlHelper = new SqlHelper(getActivity());
        rfidHelper = new RfidHelper();
        fingerPrintHelper = new FingerPrintHelper();
        appLogo = (ImageView) view.findViewById(R.id.appLogo);
        authBtn = (ImageButton) view.findViewById(R.id.authBtn);
        authBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).openEmpNumberView();
            }
        });
        return view;
    }


    private void startCard() {
        rfidHelper.initSensor();
        // The card task starts only when initSensor reports success; otherwise the card reader
        // stays idle until the next resume.
        if (rfidHelper.rfidInitOk) {
            ReadCardTask rdt = new ReadCardTask();
            // The thread pool lets the card and fingerprint tasks run side by side instead of
            // queuing on the serial default executor, where one waiting read would hold up the
            // other.
            if (Build.VERSION.SDK_INT >= 11) {
                rdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                rdt.execute();
            }
        }
    }


    private void startFingerPrint() {
        try {
            int ret;
            int[] limit = new int[1];
            // limit is logged before init, so this line always shows its starting value of zero.
            Log.d(TAG, "startFingerPrint limit: " + limit[0]);
            FingerprintService.init(limit);
            Log.d(TAG, "FingerprintService.init()--------end");
            // open device
            fingerPrintHelper.initSensor();
            // add fingers
            if (FingerprintService.count() > 0) {
                FingerprintService.clear();
                Log.d(TAG, "FingerprintService.clear");
            }
            List<EmployeeModel> employeeModelList = sqlHelper.loadAllEmployeesFromDb();
            for (EmployeeModel em : employeeModelList) {
                if ((em.fingerprint != null) && (em.fingerprint.length() > 0)) {
                    // Each template is stored as Base64 text. It is decoded and saved under the
                    // employee id as a string, which is the id ReadFingerPrintTask later passes to
                    // findEmployeeFromId. Employees without a template are skipped, and a nonzero
                    // return is only logged.
                    ret = FingerprintService.save(Base64.decode(em.fingerprint, Base64.DEFAULT), "" + em.id);
                    if (ret == 0) {
                        Log.d(TAG, "FingerprintService.save OK");
                    } else {
                        Log.d(TAG, "FingerprintService.save NOT OK. return: " + ret);
                    }
                }
            }
            // The matching task starts only if the sensor opened. If anything above throws, the
            // error is logged and no fingerprint task runs, while the card task started earlier
            // keeps going.
            if (fingerPrintHelper.initOk) {
                ReadFingerPrintTask rdt = new ReadFingerPrintTask();
                if (Build.VERSION.SDK_INT >= 11) {
                    rdt.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } else {
                    rdt.execute();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "startFingerPrint EX: " +e.getMessage());
        }
    }

    private void nextViewOpen(EmployeeModel currentEmployeeModel){
        // Sensors are released before leaving this screen. A null employee, such as a card with no
        // matching record, falls back to manual number entry.
        stopSensors();
        Log.d(TAG, "nextViewOpen " +(currentEmployeeModel == null));
        if(currentEmployeeModel == null){
            ((MainActivity) getActivity()).openEmpNumberView();
        } else {
            ((MainActivity) getActivity()).openEmpInOutView(currentEmployeeModel);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // A new visit starts with neither reader having won.
        exitByFinger = false;
        exitByCard = false;
        if (PreferencesHelper.isZpad80Device()) {
            startCard();
            startFingerPrint();
        }
        // The logo is read from a saved Base64 file on each resume; if it can't be turned into a
        // bitmap, the layout's own image stays.
        Bitmap appLogoBp = PreferencesHelper.getIconFromBase64(PreferencesHelper.loadStringFromFile("logo_icon_base64.txt"));
        if (appLogoBp != null) {
            appLogo.setImageBitmap(PreferencesHelper.getResizedBitmap(appLogoBp, 100));
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        stopSensors();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        stopSensors();
    }

    /**
     * Called from onPause, onDestroyView and nextViewOpen, so it can run more than once per visit.
     * On other devices it does nothing, matching onResume, which started nothing there.
     */
    private void stopSensors() {
        if (PreferencesHelper.isZpad80Device()) {
            rfidHelper.stopSensor();
            fingerPrintHelper.stopSensor();
            FingerprintService.close();
        }
    }

    private class ReadCardTask extends android.os.AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {

            Log.d(TAG, "ReadCardTask doInBackground 0 " + rfidHelper.rfidInitOk);
            // Retries sensor setup if the flag is not set, then reads with loopCardRead; the card
            // number it returns goes on to onPostExecute.
            if (!rfidHelper.rfidInitOk) {
                rfidHelper.initSensor();
            }

            String cardNumber = rfidHelper.loopCardRead();
            Log.d(TAG, "ReadCardTask doInBackground cardNumber " + cardNumber);
            return cardNumber;
        }

        @Override
        protected void onPostExecute(String cardNumber) {
            Log.d(TAG, "ReadCardTask onPostExecute cardNumber "+ cardNumber);
            // Navigates only with a card number, a still-attached activity and no earlier
            // fingerprint match. exitByCard is set first so the fingerprint task skips its own
            // navigation.
            if((cardNumber != null)&& (getActivity() != null) && (!exitByFinger)) {
                exitByCard = true;
                Log.d(TAG, "ReadCardTask nextViewOpen CALL cardNumber:" + cardNumber);
                nextViewOpen(sqlHelper.findEmployeeFromCard(cardNumber));
            }
        }
    } //ReadCardTask



    private class ReadFingerPrintTask extends android.os.AsyncTask<String, String, String> {
        /**
         * Filled on the background thread and read in onPostExecute, because the task result
         * itself is always null.
         */
        private EmployeeModel em = null;
        @Override
        protected String doInBackground(String... strings) {

            Log.d(TAG, "ReadFingerPrintTask doInBackground START");
            try {
                // Waits 700 ms before identifying; an interrupt only cuts the wait short.
                Thread.sleep(700);
            } catch (InterruptedException e) {

            }

            if(fingerPrintHelper.initOk){
                // The returned id is the one saved with FingerprintService.save in
                // startFingerPrint; null means no match and leaves em null.
                Integer empId = fingerPrintHelper.loopFingerPrintIdentify();
                Log.d(TAG, "ReadFingerPrintTask doInBackground empId: "+empId);
                if(empId != null){
                    em = sqlHelper.findEmployeeFromId(empId);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String nullStr) {
            Log.d(TAG, "ReadFingerPrintTask onPostExecute START");
            // Mirrors the card check: a found employee, an attached activity and no card win yet.
            if ((em != null) && (getActivity() != null) && (!exitByCard)) {
                exitByFinger = true;
                Log.d(TAG, "ReadFingerPrintTask nextViewOpen CALL employee:" + em.id);
                nextViewOpen(em);
            }
        }
    } //ReadFingerPrintTask


}
