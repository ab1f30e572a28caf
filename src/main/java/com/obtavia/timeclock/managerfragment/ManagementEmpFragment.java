/*
 * Lets a manager view and edit one employee at a time. A list of all employees picks the employee,
 * and that employee's photo, name, title, number, PIN, admin switch and card and fingerprint
 * status fill the detail views. The selected position is kept in selectedListIndex, so reloadData,
 * run on each resume and on local broadcasts of a new card or fingerprint, re-reads the database
 * and redraws the same employee. The card and fingerprint buttons open separate hardware screens
 * with the employee id and manager id. saveEmployee copies the PIN and admin switch into the model
 * and hands it to a ServerSyncTask.
 */
package com.obtavia.timeclock.managerfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.appcompat.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavia.timeclock.ManagementActivity;
import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.EmployeeModelSqlHelper;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.hardware.FingerPrintActivity;
import com.obtavia.timeclock.hardware.RfidActivity;
import com.obtavia.timeclock.model.EmployeeModel;
import com.obtavia.timeclock.server.InetHelper;
import com.obtavia.timeclock.server.ServerSyncTask;

import java.util.List;

public class ManagementEmpFragment extends Fragment {
    private static final String TAG = "ManagementEmp";
    private View view;
    private ImageView managerEmpPhoto;
    private ListView managementEmpNameList;
    private TextView managerEmpName;
    private TextView managerEmpTitle;
    private TextView managerEmpNumber;
    private EditText managerEmpPin;
    private SwitchCompat managerTimeclockAdmin;
    private RelativeLayout managerEmpCardReaderBkg;
    private Button managerEmpCardReader;
    private RelativeLayout managerEmpFingerPrintBkg;
    private Button managerEmpFingerPrint;
    /**
     * The employee shown in the detail views. It is set by reloadData or a list click and read by
     * saveEmployee and both register buttons.
     */
    private EmployeeModel currentEmployee;
    private List<EmployeeModel> employeeListData;
    /**
     * Position in the list that reloadData selects again after re-reading the database; it starts
     * at the first employee.
     */
    private int selectedListIndex = 0;
    private SqlHelper sqlHelper;
    private PreferencesHelper preferencesHelper;
    /**
     * Stays null until saveEmployee creates it, and syncEmployeeData starts a sync only when it is
     * set.
     */
    private InetHelper inetHelper = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d(TAG, "ManagementEmp onCreateView");
        view = inflater.inflate(R.layout.fragment_management_emp, container, false);
        preferencesHelper = new PreferencesHelper(getActivity());
        sqlHelper = new SqlHelper(getActivity());
        // Loaded here so initAllViews can bind the list adapter to it; reloadData later replaces
        // the field with a freshly loaded list.
        employeeListData = sqlHelper.loadAllEmployeesFromDb();
        initAllViews();
        return view;
    }

    private BroadcastReceiver needToReloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "BroadcastReceiver reloadData");
            reloadData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "ManagementEmp onResume");
        // One receiver is registered for both actions, and the single unregister call in onPause
        // removes both registrations, so updates are handled only between onResume and onPause.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(needToReloadReceiver, new IntentFilter("NEW_CARD_REGISTERED"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(needToReloadReceiver, new IntentFilter("NEW_FINGERPRINT_REGISTERED"));
        // Reloading on every resume also picks up changes made while another screen was in front.
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "ManagementEmp onPause");
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(needToReloadReceiver);
    }


    private void initAllViews() {
        managerEmpPhoto = (ImageView) view.findViewById(R.id.managerEmpPhoto);
        managementEmpNameList = (ListView) view.findViewById(R.id.managementEmpNameList);
        EmployeeListAdapter adapter = new EmployeeListAdapter(getActivity(), employeeListData);
        managementEmpNameList.setAdapter(adapter);
        managementEmpNameList.setOnItemClickListener(empListClick);

        managerEmpName = (TextView) view.findViewById(R.id.managerEmpName);
        managerEmpName.setTextColor(preferencesHelper.getMainColor());
        managerEmpTitle = (TextView) view.findViewById(R.id.managerEmpTitle);
        managerEmpNumber = (TextView) view.findViewById(R.id.managerEmpNumber);
        managerEmpPin = (EditText) view.findViewById(R.id.managerEmpPin);
        managerTimeclockAdmin = (SwitchCompat) view.findViewById(R.id.managerTimeclockAdmin);
        managerEmpCardReaderBkg = (RelativeLayout) view.findViewById(R.id.managerEmpCardReaderBkg);
        managerEmpCardReader = (Button) view.findViewById(R.id.managerEmpCardReader);
         managerEmpCardReader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    registerCard();
                }
            });
        managerEmpFingerPrintBkg = (RelativeLayout) view.findViewById(R.id.managerEmpFingerPrintBkg);
        managerEmpFingerPrint = (Button) view.findViewById(R.id.managerEmpFingerPrint);
        managerEmpFingerPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerFingerPrint();
            }
        });
    }


    private void reloadData() {
        sqlHelper = new SqlHelper(getActivity());
        employeeListData = sqlHelper.loadAllEmployeesFromDb();
        // If the saved position is past the end, for example position 3 after the list shrinks to
        // three employees, the current employee and the views stay as they were.
        if((employeeListData != null) && (employeeListData.size() > selectedListIndex)) {
            currentEmployee = employeeListData.get(selectedListIndex);
            populateDataToViews();
        }
    }

    private void populateDataToViews() {
        Bitmap employeePhoto = currentEmployee.getPhoto();
        // Employees without a stored photo show the bundled placeholder image.
        if (employeePhoto == null) {
            employeePhoto = BitmapFactory.decodeResource(getResources(), R.drawable.emp_photo);
        }
        RoundedBitmapDrawable roundedDrawable =
                RoundedBitmapDrawableFactory.create(getResources(), employeePhoto);
        // The bitmap is drawn cropped to a circle.
        roundedDrawable.setCircular(true);
        managerEmpPhoto.setImageDrawable(roundedDrawable);
        managerEmpName.setText(currentEmployee.name);
        managerEmpTitle.setText(currentEmployee.title);
        managerEmpNumber.setText(getActivity().getString(R.string.manager_emp_number) +  currentEmployee.employeeNumber);
        managerEmpPin.setText(currentEmployee.pin);
        managerTimeclockAdmin.setChecked(currentEmployee.canManageTimeClock);
        // A missing or empty card value shows the default label and background, and any stored
        // value switches to the second label on the green background. The fingerprint block below
        // follows the same rule.
        if ((currentEmployee.card == null) || (currentEmployee.card.isEmpty())) {
            managerEmpCardReader.setText(getActivity().getString(R.string.manager_emp_card_reader));
            managerEmpCardReaderBkg.setBackgroundResource(R.drawable.manager_emp_big_btn_background);
        } else {
            managerEmpCardReader.setText(getActivity().getString(R.string.manager_emp_card_reader2));
            managerEmpCardReaderBkg.setBackgroundResource(R.drawable.manager_emp_big_btn_green_background);
        }
        if ((currentEmployee.fingerprint == null) || (currentEmployee.fingerprint.isEmpty())) {
            managerEmpFingerPrint.setText(getActivity().getString(R.string.manager_emp_finger_print));
            managerEmpFingerPrintBkg.setBackgroundResource(R.drawable.manager_emp_big_btn_background);
        } else {
            managerEmpFingerPrint.setText(getActivity().getString(R.string.manager_emp_finger_print2));
            managerEmpFingerPrintBkg.setBackgroundResource(R.drawable.manager_emp_big_btn_green_background);
        }
    }

    AdapterView.OnItemClickListener empListClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
            // The position is saved so later reloads keep this employee selected.
            selectedListIndex = pos;
            currentEmployee = employeeListData.get(pos);
            populateDataToViews();
        }
    };

    public void saveEmployee() {
        // Does nothing when no employee is selected; otherwise the waiter is shown before the
        // edited values are copied and sent.
        if ((currentEmployee == null) || (managerEmpPin.getText() == null)) return;
        ((ManagementActivity)getActivity()).showWaiter();
        // Only the PIN and admin switch are taken from the screen; the other fields keep their
        // loaded values.
        currentEmployee.pin = managerEmpPin.getText().toString();
        currentEmployee.canManageTimeClock = managerTimeclockAdmin.isChecked();

        // Creating the helper here is what lets syncEmployeeData start the task.
        inetHelper = new InetHelper(getActivity(), preferencesHelper.getServerConnectionModel());

        syncEmployeeData(currentEmployee);

    }

    private void syncEmployeeData(EmployeeModel em) {
        if (inetHelper != null) {
            // All task fields are set before it runs, including the manager id from
            // ManagementActivity as the one making the change.
            ServerSyncTask serverSyncTask = new ServerSyncTask();
            serverSyncTask.activity = getActivity();
            serverSyncTask.serverConnectionModel = preferencesHelper.getServerConnectionModel();
            serverSyncTask.TAG = TAG;
            serverSyncTask.employeeToUpdate = em;
            serverSyncTask.employeeIdPerformer = ((ManagementActivity) getActivity()).managerId;
            // On API 11 and above, the task goes to the thread pool instead of the serial default
            // executor.
            if (Build.VERSION.SDK_INT >= 11) {
                serverSyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } else {
                serverSyncTask.execute();
            }
        }
    }

    /**
     * Needs currentEmployee, which is set only after reloadData or a list click has picked an
     * employee. The employee id travels under the id column name and the manager id under
     * ManagerId.
     */
    private void registerCard() {
        Log.d(TAG, "registerCard");
        Intent hardwareActivityIntent = new Intent(getActivity(), RfidActivity.class);
        hardwareActivityIntent.putExtra(EmployeeModelSqlHelper.ID_COL_NAME, currentEmployee.id);
        hardwareActivityIntent.putExtra("ManagerId", ((ManagementActivity) getActivity()).managerId);
        // Opens without a transition animation; when the user comes back, onResume reloads the
        // data.
        startActivity(hardwareActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }

    /**
     * Same extras and flags as registerCard, but opens the fingerprint screen.
     */
    private void registerFingerPrint() {
        Log.d(TAG, "registerFingerPrint");
        Intent hardwareActivityIntent = new Intent(getActivity(), FingerPrintActivity.class);
        hardwareActivityIntent.putExtra(EmployeeModelSqlHelper.ID_COL_NAME, currentEmployee.id);
        hardwareActivityIntent.putExtra("ManagerId", ((ManagementActivity) getActivity()).managerId);
        startActivity(hardwareActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
    }


}
