/*
 * Lets a manager edit the server connection settings (server URL, tenant code, time clock code,
 * authentication token) and a sync interval, then start a server sync. onCreateView loads the
 * stored connection from PreferencesHelper and fills the fields, and each field and the spinner
 * write back to preferences as they change. saveServerConnection rebuilds the connection model
 * from the fields and starts a sync, while resyncData starts one with isResync set, using the
 * model already held. Both read the views and cast the host activity to ManagementActivity, so
 * they must be called after onCreateView while that activity hosts the fragment.
 */
package com.obtavia.timeclock.managerfragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtavia.timeclock.ManagementActivity;
import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.model.ServerConnectionModel;
import com.obtavia.timeclock.server.InetHelper;
import com.obtavia.timeclock.server.ServerSyncTask;

public class ManagementSettingsFragment extends Fragment {

    private static final String TAG = "ManagementSettings";

    private EditText managerSettingServerUrl;
    private EditText managerSettingTenantCode;
    private EditText managerSettingTimeClockCode;
    private EditText managerSettingAuthenticationToken;

    private Spinner managerSettingSyncFrequency;
    private TextView managerSettingAppVersion;
    private View view;

    /**
     * Hours between syncs. It starts at 4 until the spinner reports a selection, and it is the
     * value saveServerConnection stores and sends.
     */
    private int hoursSyncFrequency = 4;

    /**
     * Only a non-null check is made on this. syncData does nothing until onCreateView has created
     * it, and saveServerConnection replaces it with one built on the edited model.
     */
    private InetHelper inetHelper = null;

    private PreferencesHelper preferencesHelper;
    /**
     * Model handed to ServerSyncTask. It holds the stored connection after onCreateView and the
     * edited one after saveServerConnection.
     */
    private ServerConnectionModel serverConnectionModel;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(
                R.layout.fragment_management_settings,
                container,
                false);

        preferencesHelper = new PreferencesHelper(getActivity());
        serverConnectionModel = preferencesHelper.getServerConnectionModel();

        inetHelper = new InetHelper(getActivity(), serverConnectionModel);
        // Must run after the view is inflated and preferencesHelper is set, since initAllViews
        // reads both.
        initAllViews();

        return view;
    }

    private void initAllViews() {

        this.managerSettingAppVersion = (TextView) this.view.findViewById(R.id.managerSettingAppVersion);
        managerSettingAppVersion.setText("app version: " + PreferencesHelper.getLocalAppVersion(getActivity()));

        ServerConnectionModel savedServerConnection = this.preferencesHelper.getServerConnectionModel();

        String apiServerUrl = savedServerConnection.apiServerUrl;
        // Null or empty stored values become an empty string so trim and setText never see null.
        // The same pattern repeats for each field below.
        if (apiServerUrl == null || apiServerUrl.isEmpty()) {
            apiServerUrl = "";
        }
        managerSettingServerUrl = (EditText) this.view.findViewById(R.id.managerSettingServerUrl);
        managerSettingServerUrl.setText(apiServerUrl.trim());
        // The watcher is attached after setText, so filling the field from preferences does not
        // write the value back. Every later edit is saved at once, including clearing the field.
        // The other three fields follow the same order.
        managerSettingServerUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                preferencesHelper.saveApiServerUrl(managerSettingServerUrl.getText().toString());
            }
        });

        String tenantCode = savedServerConnection.tenantCode;
        if (tenantCode == null || tenantCode.isEmpty()) {
            tenantCode = "";
        }
        managerSettingTenantCode = (EditText) this.view.findViewById(R.id.managerSettingTenantCode);
        managerSettingTenantCode.setText(tenantCode.trim());
        managerSettingTenantCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                preferencesHelper.saveTenantCode(managerSettingTenantCode.getText().toString());
            }
        });

        String timeClockCode = savedServerConnection.timeClockCode;
        if (timeClockCode == null || timeClockCode.isEmpty()) {
            timeClockCode = "";
        }
        managerSettingTimeClockCode = (EditText) this.view.findViewById(R.id.managerSettingTimeClockCode);
        managerSettingTimeClockCode.setText(timeClockCode.trim());
        managerSettingTimeClockCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                preferencesHelper.saveTimeClockCode(managerSettingTimeClockCode.getText().toString());
            }
        });

        String authenticationToken = savedServerConnection.authenticationToken;
        if (authenticationToken == null || authenticationToken.isEmpty()) {
            authenticationToken = "";
        }
        managerSettingAuthenticationToken  = (EditText) this.view.findViewById(R.id.managerSettingAuthenticationToken);
        managerSettingAuthenticationToken.setText(authenticationToken.trim());
        managerSettingAuthenticationToken.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                preferencesHelper.saveAuthenticationToken(managerSettingAuthenticationToken.getText().toString());
            }
        });

        getFrequencySelector(savedServerConnection);
    }

    private void getFrequencySelector(ServerConnectionModel savedServerConnection) {

        managerSettingSyncFrequency = (Spinner) this.view.findViewById(R.id.managerSettingSyncFrequency);
        // Each label pairs a wait time with a singular or plural unit string. For example, 1
        // becomes "1 " plus the single string, and 4 becomes "4 " plus the plural one.
        String[] items = new String[PreferencesHelper.WAIT_TIMES.length];
        for (int i = 0; i < PreferencesHelper.WAIT_TIMES.length; i++) {
            items[i] = PreferencesHelper.WAIT_TIMES[i] + " ";
            if (PreferencesHelper.WAIT_TIMES[i] == 1) {
                items[i] += getActivity().getString(R.string.manager_frequency_single_selector);
            } else {
                items[i] += getActivity().getString(R.string.manager_frequency_selector);
            }
        }

        SettingWaitTimeListAdapter dataAdapter = new SettingWaitTimeListAdapter(
                getActivity(),
                R.layout.manager_setting_wait_time_list_item,
                items);

        managerSettingSyncFrequency.setAdapter(dataAdapter);
        // The position maps straight back into WAIT_TIMES because the labels were built in the
        // same order.
        managerSettingSyncFrequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                hoursSyncFrequency = PreferencesHelper.WAIT_TIMES[position];
                preferencesHelper.saveSyncFrequency(hoursSyncFrequency);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Falls back to the second entry when the stored frequency matches no wait time.
        int selectedItem = 1;
        for (int j = 0; j < PreferencesHelper.WAIT_TIMES.length; j++) {

            if (preferencesHelper.getSyncFrequency() == PreferencesHelper.WAIT_TIMES[j]) {
                selectedItem = j;
                break;
            }
        }
        // The listener is already attached, so this selection can reach onItemSelected, which
        // copies the matching hours into hoursSyncFrequency and saves them.
        managerSettingSyncFrequency.setSelection(selectedItem);
    }

    public void saveServerConnection() {

        // A fresh model is built so no values from the previous one carry over. The serial number
        // is taken from preferences below.
        serverConnectionModel = new ServerConnectionModel();

        ((ManagementActivity) getActivity()).showWaiter();

        serverConnectionModel.apiServerUrl = managerSettingServerUrl.getText().toString();
        // Empty fields are not written here, though the text watchers may already have stored them
        // as empty. The same holds for the three fields that follow.
        if (serverConnectionModel.apiServerUrl != null && !serverConnectionModel.apiServerUrl.isEmpty()) {
            preferencesHelper.saveApiServerUrl(serverConnectionModel.apiServerUrl);
        }

        serverConnectionModel.tenantCode = managerSettingTenantCode.getText().toString();
        if (serverConnectionModel.tenantCode != null && !serverConnectionModel.tenantCode.isEmpty()) {
            preferencesHelper.saveTenantCode(serverConnectionModel.tenantCode);
        }

        serverConnectionModel.timeClockCode = managerSettingTimeClockCode.getText().toString();
        if (serverConnectionModel.timeClockCode != null && !serverConnectionModel.timeClockCode.isEmpty()) {
            preferencesHelper.saveTimeClockCode(serverConnectionModel.timeClockCode);
        }

        serverConnectionModel.authenticationToken = managerSettingAuthenticationToken.getText().toString();
        if (serverConnectionModel.authenticationToken != null && !serverConnectionModel.authenticationToken.isEmpty()) {
            preferencesHelper.saveAuthenticationToken(serverConnectionModel.authenticationToken);
        }

        serverConnectionModel.syncFrequency = hoursSyncFrequency;
        serverConnectionModel.serialNumber = preferencesHelper.getSerialNumber();
        preferencesHelper.saveSyncFrequency(hoursSyncFrequency);

        // Rebuilt so the helper is tied to the edited connection. syncData only checks that it is
        // non-null.
        inetHelper = new InetHelper(getActivity(), serverConnectionModel);
        syncData(false);
    }

    /**
     * Reuses serverConnectionModel as it stands, either the stored model or the last saved one,
     * and marks the task as a resync.
     */
    public void resyncData() {

        ((ManagementActivity) getActivity()).showWaiter();
        syncData(true);
    }

    private void syncData(boolean resync) {
        if (inetHelper != null) {
            ServerSyncTask serverSyncTask = new ServerSyncTask();
            serverSyncTask.activity = getActivity();
            serverSyncTask.serverConnectionModel = serverConnectionModel;
            serverSyncTask.TAG = TAG;
            serverSyncTask.isResync = resync;
            // From API 11, AsyncTask.execute runs tasks one at a time. The thread pool executor
            // lets this sync run alongside other tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                serverSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                serverSyncTask.execute(new String[0]);
            }
        }
    }
}
