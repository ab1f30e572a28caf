/*
 * Registers an RFID card to one employee on a card-reader screen. onCreate reads the employee and
 * the performing manager from the intent and starts doReadCard. On the reader hardware, doReadCard
 * runs ReadCardTask in the background; elsewhere it shows a tap-to-finish test screen. The task
 * opens the reader through RfidHelper and blocks until a card is read. It rejects a card already
 * owned by another employee; otherwise it stores the card locally and syncs the employee to the
 * server. onPostExecute then plays a sound, broadcasts NEW_CARD_REGISTERED locally on success, and
 * hands the outcome to doFinish, which shows it and closes the screen after three seconds. The
 * volatile isItRunning flag, set by onResume and onPause, is shared with the task so results are
 * dropped once the screen is paused.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.EmployeeModelSqlHelper;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeModel;
import com.obtavia.timeclock.server.ServerSyncHelper;

public class RfidActivity extends AppCompatActivity {
    private static final String TAG = "RfidActivity";
    /**
     * Action of the local broadcast sent once a card is saved and the server sync reports success;
     * receivers register for this string.
     */
    public static final String NEW_CARD_REGISTERED = "NEW_CARD_REGISTERED";

    private int employeeId = 0;
    private int managerId;
    private TextView rfidMainTitle;
    private TextView rfidCardNumber;
    private ImageView rfidCardImage;
    private TextView rfidCancel;
    private TextView rfidSave;
    private ImageView rfidClose;
    private Sound sound;
    private PreferencesHelper preferencesHelper;
    private SqlHelper sqlHelper;
    private RfidHelper rfidHelper;

    /**
     * Written on the main thread in onResume and onPause and read by the background task, hence
     * volatile; false means the screen is no longer in front and any read result must be ignored.
     */
    private volatile boolean isItRunning = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rfid);
        getSupportActionBar().hide();
        Intent intent = this.getIntent();
        // Both extras default to 0 when absent; a managerId of 0 means no performer is passed to
        // the server sync.
        employeeId = intent.getIntExtra(EmployeeModelSqlHelper.ID_COL_NAME, 0);
        managerId = intent.getIntExtra("ManagerId", 0);

        sqlHelper = new SqlHelper(this);
        preferencesHelper = new PreferencesHelper(this);

        sound = new Sound(this);
        rfidHelper = new RfidHelper();

        initAllViews();
        doReadCard();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isItRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isItRunning = false;
    }

    private void initAllViews(){
        rfidClose = (ImageView)findViewById(R.id.rfidClose);
        rfidClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rfidMainTitle = (TextView)findViewById(R.id.rfidMainTitle);
        rfidCardNumber = (TextView)findViewById(R.id.rfidCardNumber);
        rfidCardImage = (ImageView)findViewById(R.id.rfidCarcImage);
        rfidCancel = (TextView)findViewById(R.id.rfidCancel);
        rfidCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rfidSave = (TextView)findViewById(R.id.rfidSave);
        rfidSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void doReadCard(){
        // Only the real reader device gets the background card read; other hardware skips
        // RfidHelper and never opens a sensor.
        if(PreferencesHelper.isZpad80Device()) {   // looking for real card
            ReadCardTask readCardTask = new ReadCardTask();
            readCardTask.activity = this;
            readCardTask.performerId = managerId;
            // On API 11 and later the thread-pool executor lets this long, blocking read run
            // alongside other AsyncTasks instead of waiting in their serial queue.
            if (Build.VERSION.SDK_INT >= 11) {
                readCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                readCardTask.execute();
            }
        }else {        // just for running on other hardware (test only)
            // Test path: the screen stays open until the card image is tapped, which runs the same
            // doFinish display and delayed close as a real read.
            sound.playSound(3, 0);
            rfidCardNumber.setText("No hardware. empId: " + employeeId);
            rfidCardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doFinish("just test", "Test done");
                }
            });
        }
    }

    /**
     * Shows the outcome text and number, switches to the accepted-card image and reveals Save,
     * then closes after 3000 ms; Save, Cancel and Close all just finish the activity as well.
     */
    private void doFinish(String number, String text){
        Log.d(TAG, "doFinish cardNumber = " + number);
        rfidMainTitle.setText(text);
        rfidCardNumber.setText(number);
        rfidCardImage.setImageResource(R.drawable.yes_card);
        rfidSave.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 3000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the reader if the task has not already done so; stopSensor also clears
        // rfidInitOk, which ends a pending loopCardRead so the background thread can exit.
        rfidHelper.stopSensor();
    }


    // looking for real cards
    private class ReadCardTask extends AsyncTask<String, String, String> { // <params, progress/status, result>
        public FragmentActivity activity;
        private Integer performerId;

        private boolean isSuccess = false;
        private String cardNumber = "";

        @Override
        protected String doInBackground(String... message) {
            Log.d(TAG, "saveCard initSensor");
            // initSensor sets rfidInitOk only when a reader module is found and opens; the 300 ms
            // pause follows before that flag is checked.
            rfidHelper.initSensor();
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) { }


            Log.d(TAG, "ReadCardTask doInBackground");

            if(rfidHelper.rfidInitOk) {
                // Blocks, polling the reader, until a card is seen or the sensor is stopped; after
                // a stop the result is null and isItRunning is already false, so the task returns
                // before touching the database.
                cardNumber = rfidHelper.loopCardRead();
                if (!isItRunning) return "";
                Log.d(TAG, "ReadCardTask doInBackground cardNumber = " + cardNumber);
                EmployeeModel employeeFromCard = sqlHelper.findEmployeeFromCard(cardNumber);
                // A card already stored for a different employee is refused and that employee's
                // name is shown; nothing is saved and isSuccess stays false. A card found on this
                // same employee is saved again.
                if(employeeFromCard != null  &&  employeeFromCard.id != employeeId) {   // card found and id different from employee
                    return getString(R.string.swipe_card_alien) + " " + employeeFromCard.name;
                }
                sqlHelper.updateEmployeeCardInDb(employeeId, cardNumber);
                ServerSyncHelper serverSyncHelper = new ServerSyncHelper();
                serverSyncHelper.activity = activity;
                serverSyncHelper.TAG = TAG;
                serverSyncHelper.employeeToUpdate = sqlHelper.findEmployeeFromId(employeeId);
                serverSyncHelper.serverConnectionModel = preferencesHelper.getServerConnectionModel();
                serverSyncHelper.isResync = false;
                if (performerId > 0) {
                    serverSyncHelper.employeeIdPerformer = performerId;
                }
                // isSuccess reflects only the server sync; the card is already saved locally, and
                // the thank-you text is returned whether or not the sync succeeded.
                isSuccess = serverSyncHelper.syncEmployeeData(employeeId);
                return getString(R.string.swipe_card_thank_you);
            } else {
                // Reached when no reader module was found or it failed to open.
                return getString(R.string.swipe_card_wrong);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // When paused, the sensor stop, sound and broadcast are all skipped; onDestroy stops
            // the sensor instead.
            if(!isItRunning) return;
            Log.d(TAG, "ReadCardTask onPostExecute. " + result);
            rfidHelper.stopSensor();
            // Sound 1 on success, 4 on any failure, including a refused card or a failed sync.
            sound.playSound( isSuccess? 1: 4, 0);

            if(isSuccess) {
                Log.d(TAG, "sendBroadcast NEW_CARD_REGISTERED");
                Intent orderUpdateIntent = new Intent(NEW_CARD_REGISTERED);

                LocalBroadcastManager
                        .getInstance(getApplicationContext())
                        .sendBroadcast(orderUpdateIntent);
            }
            // cardNumber keeps its initial value when the reader never opened, so only the message
            // carries the outcome.
            doFinish(cardNumber, result);
        }
    }
}
