/*
 * Manager screen that swaps three fragments (employees, settings, cached time) in one container. A
 * top menu picks the fragment, a floor view under each tab marks the active one, and bottom
 * actions (Cancel, Save, Resync, Clear cache) are shown or hidden to match. Intent extras set the
 * first tab and the manager id; while needOpenConfigFirst is true the employee and cached-time
 * tabs ignore taps until a "SERVER_SYNC_DONE" local broadcast clears the flag. The public
 * show/hide waiter methods drive an overlay that reports a server test as busy, done or failed.
 */
package com.obtavia.timeclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.managerfragment.ManagementCachedTimeFragment;
import com.obtavia.timeclock.managerfragment.ManagementEmpFragment;
import com.obtavia.timeclock.managerfragment.ManagementSettingsFragment;

import java.util.Date;

public class ManagementActivity extends AppCompatActivity {
    /**
     * Intent extra key; true opens settings first and locks the other two tabs until a sync
     * broadcast arrives.
     */
    public static final String NEED_OPEN_CONFIG_FIRST = "NEED_OPEN_CONFIG_FIRST";
    /**
     * Intent extra key for managerId; when it is absent, onCreate stores 0.
     */
    public static final String MANAGER_ID = "MANAGER_ID";

    private static final String TAG = "ManagementA";

    /**
     * Made once with the activity and reused on every tab switch, so saveAll, resyncAll and
     * clearCache call these same instances directly.
     */
    private ManagementEmpFragment managementEmpFragment = new ManagementEmpFragment();
    private ManagementSettingsFragment managementSettingsFragment = new ManagementSettingsFragment();
    private ManagementCachedTimeFragment managementCachedTimeFragment = new ManagementCachedTimeFragment();
    private FragmentTransaction fTrans;
    private PreferencesHelper preferencesHelper;

    private TextView managerTopMenuEmployees; private View managerTopMenuEmployeesFloor;
    private TextView managerTopMenuSettings; private View managerTopMenuSettingsFloor;
    private View managerTopMenuCachedTimeFloor;

    /**
     * Read by the employee and cached-time tab clicks only; the settings tab stays open either
     * way.
     */
    private boolean needOpenConfigFirst = false;//to notify if activity was started for startup, first

    private TextView managementCancel;
    private TextView managementSave;
    private TextView managementResync;
    private TextView managementLastTimeSync;
    private TextView managementClearCache;

    private RelativeLayout serverTestHider;
    private ProgressBar serverTestWaiter;
    private ImageView serverTestOk;
    private ImageView serverTestNotOk;
    private TextView serverTestResult;
    private TextView serverTestTap;

    /**
     * Null only until onCreate, which sets the extra's value or 0.
     */
    public Integer managerId = null;


    // **************************************
    // ---------------- INTERFACE -----------
    // **************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);

        // ---- Initializations------------------
        Intent intent = getIntent();
        needOpenConfigFirst = intent.getBooleanExtra(NEED_OPEN_CONFIG_FIRST, false);
        managerId = intent.getIntExtra(MANAGER_ID, 0);
        preferencesHelper = new PreferencesHelper(this);

        // Views must be bound before openSettings or openEmployee runs, since both set visibility
        // on the bottom buttons and tab floors.
        initAllViews();

        //----Display appropriate fragment if asked-------------------------------
        if (needOpenConfigFirst){
            openSettings();
        } else {
            openEmployee();
        }

        // ---- Register "next sync" event ------------------
        LocalBroadcastManager.getInstance(this).registerReceiver(
                nextSyncReceiver, new IntentFilter("SERVER_SYNC_DONE"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplied on each resume, so a main color changed while the screen was away shows on
        // return.
        int color = preferencesHelper.getMainColor();
        findViewById(R.id.managerTopMenuFloorBase).setBackgroundColor(color);
        findViewById(R.id.managerTopMenuBase).setBackgroundColor(color);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration at the end of onCreate, so the receiver stays active across
        // pause and resume and still updates the sync label in the background.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(nextSyncReceiver);
        super.onDestroy();
    }

    // **************************************
    // ---------------- PRIVATE -------------
    // **************************************
    private void initAllViews(){
        //---- All views are here ----------------------
        //-----------------------------------------------
        managerTopMenuEmployees = (TextView) findViewById(R.id.managerTopMenuEmployees);
        managerTopMenuEmployees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while the config-first lock is on.
                if (!needOpenConfigFirst)
                    openEmployee();
            }
        });
        managerTopMenuSettings = (TextView) findViewById(R.id.managerTopMenuSettings);
        managerTopMenuSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No lock check, so settings can always be reached.
                openSettings();
            }
        });

        TextView managerTopMenuCachedTime = (TextView) findViewById(R.id.managerTopMenuCachedTime);
        managerTopMenuCachedTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!needOpenConfigFirst) {
                    openCachedTime();
                }
            }
        });

        managementLastTimeSync = (TextView) findViewById(R.id.managementLastTimeSync);

        Date d = preferencesHelper.getLastSyncTime();
        // Only set when a sync time is stored; otherwise the label keeps its layout text.
        if (d != null)
            managementLastTimeSync.setText(getText(R.string.manager_last_synced) + d.toString());

        managementCancel = (TextView) findViewById(R.id.managementCancel);
        managementCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without calling saveAll, so unsaved edits are dropped.
                finish();
            }
        });

        managementResync = (TextView) findViewById(R.id.managementResync);
        // The action buttons take the main color once, when the views are built; onResume recolors
        // only the top menu bases.
        managementResync.setTextColor(preferencesHelper.getMainColor());
        managementResync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resyncAll();
            }
        });

        managementSave = (TextView) findViewById(R.id.managementSave);
        managementSave.setTextColor(preferencesHelper.getMainColor());
        managementSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAll();
            }
        });

        managementClearCache = (TextView) findViewById(R.id.managementClearCache);
        managementClearCache.setTextColor(preferencesHelper.getMainColor());
        managementClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCache();
            }
        });
        //--------------------------------

        managerTopMenuEmployeesFloor = findViewById(R.id.managerTopMenuEmployeesFloor);
        managerTopMenuSettingsFloor = findViewById(R.id.managerTopMenuSettingsFloor);
        managerTopMenuCachedTimeFloor = findViewById(R.id.managerTopMenuCachedTimeFloor);

        serverTestHider = (RelativeLayout) findViewById(R.id.serverTestHider);
        // A tap anywhere on the overlay hides it in any state, the busy spinner included.
        serverTestHider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWaiter();
            }
        });

        serverTestWaiter = (ProgressBar) findViewById(R.id.serverTestWaiter);
        serverTestOk = (ImageView) findViewById(R.id.serverTestOk);
        serverTestNotOk = (ImageView) findViewById(R.id.serverTestNotOk);
        serverTestResult = (TextView) findViewById(R.id.serverTestResult);
        serverTestTap = (TextView) findViewById(R.id.serverTestTap);
    }

    private void openEmployee() {
        fTrans = getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is in the container for the kept instance.
        fTrans.replace(R.id.managerFragmentBase, managementEmpFragment);
        fTrans.commit();

        // Employees tab: Save only. Resync appears only on settings and Clear cache only on cached
        // time.
        managementSave.setVisibility(View.VISIBLE);
        managementResync.setVisibility(View.GONE);
        managementClearCache.setVisibility(View.GONE);

        managerTopMenuEmployeesFloor.setVisibility(View.VISIBLE);
        managerTopMenuCachedTimeFloor.setVisibility(View.INVISIBLE);
        managerTopMenuSettingsFloor.setVisibility(View.INVISIBLE);
    }

    private void openSettings() {
        fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.replace(R.id.managerFragmentBase, managementSettingsFragment);
        fTrans.commit();

        managementSave.setVisibility(View.VISIBLE);
        // Settings tab shows both Save and Resync.
        managementResync.setVisibility(View.VISIBLE);
        managementClearCache.setVisibility(View.GONE);

        managerTopMenuEmployeesFloor.setVisibility(View.INVISIBLE);
        managerTopMenuCachedTimeFloor.setVisibility(View.INVISIBLE);
        managerTopMenuSettingsFloor.setVisibility(View.VISIBLE);
    }

    private void openCachedTime() {
        fTrans = getSupportFragmentManager().beginTransaction();
        fTrans.replace(R.id.managerFragmentBase, managementCachedTimeFragment);
        fTrans.commit();

        // Cached time has no Save, so in saveAll the else branch is reached only from the settings
        // tab.
        managementSave.setVisibility(View.GONE);
        managementResync.setVisibility(View.GONE);
        managementClearCache.setVisibility(View.VISIBLE);

        managerTopMenuEmployeesFloor.setVisibility(View.INVISIBLE);
        managerTopMenuSettingsFloor.setVisibility(View.INVISIBLE);
        managerTopMenuCachedTimeFloor.setVisibility(View.VISIBLE);
    }

    private void resyncAll() {
        // Always goes to the settings fragment; Resync is visible only while that tab is open.
        managementSettingsFragment.resyncData();
    }

    private void saveAll() {
        // Decides by the fragment actually in the container; commit runs asynchronously, so right
        // after a tab tap this can still return the previous fragment, and a null result falls
        // into the else branch.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.managerFragmentBase);
        if (f instanceof ManagementEmpFragment)
            managementEmpFragment.saveEmployee();
        else
            managementSettingsFragment.saveServerConnection();
    }

    private void clearCache(){
        // Deletes the cached rows first, then refreshes the fragment so it reloads without them.
        SqlHelper sqlHelper = new SqlHelper(this);
        sqlHelper.cleanCachedData();
        managementCachedTimeFragment.refreshData();
    }

    /**
     * Busy state: the spinner alone; each show method sets all six views, so no state left from an
     * earlier one survives.
     */
    public void showWaiter(){
        serverTestHider.setVisibility(View.VISIBLE);
        serverTestWaiter.setVisibility(View.VISIBLE);
        serverTestOk.setVisibility(View.INVISIBLE);
        serverTestNotOk.setVisibility(View.INVISIBLE);
        serverTestResult.setVisibility(View.INVISIBLE);
        serverTestTap.setVisibility(View.INVISIBLE);
    }

    public void showWaiterOk(){
        serverTestHider.setVisibility(View.VISIBLE);
        serverTestWaiter.setVisibility(View.INVISIBLE);
        serverTestOk.setVisibility(View.VISIBLE);
        serverTestNotOk.setVisibility(View.INVISIBLE);
        serverTestResult.setVisibility(View.VISIBLE);
        serverTestResult.setText(getString(R.string.manager_waiter_done));
        serverTestTap.setVisibility(View.INVISIBLE);

        // Success hides itself after 2000 ms, unless another state shows by then. The failure
        // state stays until tapped.
        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, so showWaiterOk must be called from
        // a thread that has one, such as the UI thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check uses the current state, not the call that started the timer: success
                // at 0 s and again at 1.5 s hides the overlay at 2 s, only 0.5 s after the second.
                if (serverTestOk.getVisibility() == View.VISIBLE) hideWaiter();
            }
        }, 2000);
    }

    public void showWaiterNotOk(String message){
        serverTestHider.setVisibility(View.VISIBLE);
        serverTestWaiter.setVisibility(View.INVISIBLE);
        serverTestOk.setVisibility(View.INVISIBLE);
        serverTestNotOk.setVisibility(View.VISIBLE);
        serverTestResult.setVisibility(View.VISIBLE);
        serverTestResult.setText(message);
        // The tap hint appears only here, in the state that stays until the overlay's click
        // listener hides it.
        serverTestTap.setVisibility(View.VISIBLE);
    }

    public void hideWaiter(){
        // Hides only the container; the child views keep their visibility until the next show
        // method resets them.
        serverTestHider.setVisibility(View.INVISIBLE);
    }

    // **************************************
    // ----------------EVENTS----------------
    // **************************************
    /**
     * Show latest update datatime
     * */
    private BroadcastReceiver nextSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The time shown is when the broadcast is received, written with Date.toString, not a
            // time carried in the intent.
            Date d = new Date();
            managementLastTimeSync.setText(getText(R.string.manager_last_synced) + d.toString());
            // Unlocks the tabs but does not switch away from the current one.
            needOpenConfigFirst = false;//enable browsing through pages
        }
    };

}
