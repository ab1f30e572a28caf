/*
 * Shows a ticking clock, the date and a server greeting text. onCreateView inflates the layout,
 * caches the views and builds the PreferencesHelper, which onResume and showAbout both need.
 * onResume applies the main color and starts a TimeTickTask. That task publishes progress at once
 * and then after each 10 s sleep, and onProgressUpdate, on the UI thread, rewrites the hour,
 * minute, AM/PM, date and about views. onPause only clears the task's isWorking flag, so the
 * background loop ends after its current sleep.
 */
package com.obtavia.timeclock;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavia.timeclock.data.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivityLeftFragment extends Fragment {
    private static final String TAG = "LeftFragment";
    private View view;
    private PreferencesHelper preferencesHelper;

    private LinearLayout mainLeftBase;
    private TextView mainLeftHours;
    private TextView mainLeftMinutes;
    private TextView mainLeftAmPm;
    private TextView mainLeftDate;
    private TextView mainLeftAbout;
    /**
     * A new instance is made on every onResume, and onPause stops only the one held here.
     */
    private TimeTickTask timeTickTask;

    // ***************************************
    // ---------------- INTERFACE ------------
    // ***************************************
    public MainActivityLeftFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_left, container, false);

        // Must exist before onResume and each tick, since both read colors and texts through it.
        preferencesHelper = new PreferencesHelper(getActivity());

        // ---- Initialize -----------------------------------------------
        mainLeftBase = (LinearLayout) view.findViewById(R.id.mainLeftBase);
        mainLeftHours = (TextView) view.findViewById(R.id.mainLeftHours);
        mainLeftMinutes = (TextView) view.findViewById(R.id.mainLeftMinutes);
        mainLeftAmPm = (TextView) view.findViewById(R.id.mainLeftAmPm);
        mainLeftDate = (TextView) view.findViewById(R.id.mainLeftDate);
        mainLeftAbout = (TextView) view.findViewById(R.id.mainLeftAbout);

        // ---- Return ------------------------------------------------------
        return view;
    }

    // **************************************
    // ---------------- PRIVATE--------------
    // **************************************
    private void showAbout(){
        // Entities are unescaped before Html.fromHtml, so markup that arrived escaped is rendered
        // as markup. "&quot;" becomes a single quote.
        String s = preferencesHelper.getServerHelloMsg();

        //Return back special symbols
        s = s.replace("&lt;","<");
        s = s.replace("&gt;",">");
        s = s.replace("&quot;","'");
        // Replaced last, so "&amp;lt;" ends as the text "&lt;" instead of being unescaped twice
        // into "<".
        s = s.replace("&amp;","&");

        // On N and later the styled result is turned into a plain string, so only its text shows;
        // below N the Spanned keeps its styles.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mainLeftAbout.setText(Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY).toString());
        } else {
            mainLeftAbout.setText(Html.fromHtml(s));
        }
    }

    // **************************************
    // ---------------- EVENTS---------------
    // **************************************
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Read on every resume, so a changed main color takes effect when the fragment returns to
        // the foreground.
        mainLeftBase.setBackgroundColor(preferencesHelper.getMainColor());

        // ---- Time ticker ----------------------------------
        timeTickTask = new TimeTickTask();
        // AsyncTask.execute queues onto one shared serial executor, so after a quick pause and
        // resume the new task starts only when the old loop has ended.
        timeTickTask.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        // ---- Stop timing thread -------------------
        timeTickTask.isWorking = false;
    }

    // **************************************
    // ---------------- THREADS ---------------
    // **************************************
    private class TimeTickTask extends AsyncTask<String, String, String> {
        /**
         * Written on the UI thread by onPause and read by the background loop.
         */
        public boolean isWorking = true;

        @Override
        protected String doInBackground(String... params) {
            // First update before any sleep, so the clock fills in at once and not 10 s later.
            publishProgress();
            // i > -1 holds until i overflows past Integer.MAX_VALUE, which at one pass per 10 s is
            // about 680 years, so in practice only isWorking ends the loop.
            for (int i = 0; ((i > -1) && isWorking); i++) {//infinity loop till finished state
                try {
                    // 10 * 1000 ms is 10 s, so the minute shown can lag the real time by up to 10
                    // s.
                    Thread.sleep(10 * 1000);//wait and check frequently
                } catch (Exception e) {
                    // An interrupted sleep is only logged; the loop goes on until isWorking is
                    // false.
                    Log.d(TAG, "TimeTickTask EX: " + e.getMessage());
                }

                publishProgress();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            // Runs on the UI thread, so the views can be set here; values is empty because
            // publishProgress is called with no arguments.
            super.onProgressUpdate(values);

            //-------- Fill out the ticker ----------------------------
            Date currentTime = Calendar.getInstance().getTime();

            //Date and time
            String weekDay = (new SimpleDateFormat("EEEE", Locale.ENGLISH)).format(currentTime.getTime());
            SimpleDateFormat dtF = new SimpleDateFormat("MM/dd/yyyy");
            // Gives month/day/year, a comma and the weekday, in the order "MM/dd/yyyy, EEEE".
            mainLeftDate.setText(dtF.format(currentTime) + ", " + weekDay);

            //Clock
            // The view's context, since a tick published after the fragment left has no activity
            boolean is24format = DateFormat.is24HourFormat(mainLeftDate.getContext());
            // Stays empty in 24-hour mode, which blanks the AM/PM view.
            String amPm = "";
            String hh = "";
            String mm = (new SimpleDateFormat("mm")).format(currentTime);
            if (is24format) {
                hh = (new SimpleDateFormat("HH")).format(currentTime);
            } else {
                // 12-hour form: at 15:07 this gives hh "03", mm "07" and, with an English default
                // locale, amPm "PM".
                hh = (new SimpleDateFormat("hh")).format(currentTime);
                amPm = (new SimpleDateFormat("a")).format(currentTime);
            }

            mainLeftHours.setText(hh);
            mainLeftMinutes.setText(mm);
            mainLeftAmPm.setText(amPm);

            //------- About ----------------------------------------
            showAbout();
        }
    }
}
