/*
 * Shows one employee's punch panel: photo, name and title, worked-hour totals, an In button or Out
 * and Transfer buttons, and dropdowns for paycode, assignment, work location, work area, project
 * and task, plus up to four custom fields. The employee is handed over through doKnowNextEmployee
 * before the view is built; onCreateView then starts a timesheet request, and initDropDownViews
 * receives timesheet info and rebuilds every list from it. The dropdown listeners write the chosen
 * ids into shared int fields, where 0 means nothing chosen, and work area and project choices
 * refilter the task list. The buttons read those fields to send a ServerPunchTask, or in offline
 * mode store a local punch through SqlHelper; Out and Transfer may first pass a rounding warning
 * and an attestation dialog.
 */
package com.obtavia.timeclock.mainrightfragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obtavia.timeclock.MainActivity;
import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeModel;
import com.obtavia.timeclock.model.EmployeeTaskModel;
import com.obtavia.timeclock.model.EmployeeTimeModel;
import com.obtavia.timeclock.model.EmployeeTimesheetInfoModelBase;
import com.obtavia.timeclock.model.EmployeeWorkLocationModel;
import com.obtavia.timeclock.model.ProjectDataModel;
import com.obtavia.timeclock.model.WorkLocationAreaModel;
import com.obtavia.timeclock.server.GetEmployeeTimesheetInfoTask;
import com.obtavia.timeclock.server.ServerPunchTask;
import com.obtavia.timeclock.util.PunchTypes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Needs a MainActivity host, since several calls cast getActivity() to it without a check.
 */
public class MainActivityEmpInOutFragment extends Fragment {
    private static final String TAG = "InOutFragment";
    private View view;
    /**
     * Set by doKnowNextEmployee; onCreateView and initAllViews read it at once, so it must be set
     * before the view is created.
     */
    private EmployeeModel currentEmployeeModel;
    private ImageView empInOutPhoto;
    private ImageView empInOutClose;
    private TextView empInOutName;
    private TextView empInOutTitle;
    private TextView empInOutLocation;
    private TextView offlineModeTextView;
    private TextView todayWorkedHoursView;
    private TextView thisWeekWorkedHoursView;
    /**
     * Shown in place of the In button while the employee is punched in.
     */
    private View outBtnsView;
    private Button empInBtn;
    private Button empOutBtn;
    private Button empTransferBtn;

    private Spinner empLocation;
    private Spinner empPosition;
    private Spinner empPaycode;
    private Spinner empProject;
    private Spinner empTask;
    private Spinner empWorkArea;

    /**
     * Field views built by CustomDataHelper for the first four custom fields; each one stays null
     * when the timesheet info has fewer fields, and it is passed to getCustomValue as it is.
     */
    private View empInOutCustomValue1;
    private View empInOutCustomValue2;
    private View empInOutCustomValue3;
    private View empInOutCustomValue4;
    private RelativeLayout empInOutCustomValue1Layout;
    private RelativeLayout empInOutCustomValue2Layout;
    private RelativeLayout empInOutCustomValue3Layout;
    private RelativeLayout empInOutCustomValue4Layout;
    private TextView empInOutCustomValue1Lbl;
    private TextView empInOutCustomValue2Lbl;
    private TextView empInOutCustomValue3Lbl;
    private TextView empInOutCustomValue4Lbl;

    private SqlHelper sqlHelper;
    private PreferencesHelper preferencesHelper;
    private CustomDataHelper customDataHelper;
    /**
     * Null until initDropDownViews runs; every list builder, listener and out handler reads it.
     */
    private EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel currentEmployeeTimesheetInfo;

    /**
     * Selections written by the dropdown listeners and read when punching; 0 means nothing chosen,
     * and a punch carries only the values above 0.
     */
    private int selectedPaycode = 0;
    /**
     * Entity reference of the chosen paycode; this, not selectedPaycode, is what a punch carries,
     * but only when selectedPaycode is above 0.
     */
    private int selectedEntityRef = 0;
    private int selectedPositionId = 0;
    private int selectedLocationId = 0;
    private int selectedWorkAreaId = 0;
    private int selectedProjectId = 0;
    private int selectedTaskId = 0;

    /**
     * Set by setOfflineMode and cleared by setOnlineMode; the click handlers store punches locally
     * instead of calling the server when it is true, and Transfer is hidden when it is true at the
     * moment that button's visibility is set.
     */
    private Boolean isOfflineMode = false;
    /**
     * Saved with each local punch made while offline.
     */
    private String offlineModeErrorMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated first, because initAllViews and every list builder look their widgets up in
        // this view.
        view = inflater.inflate(R.layout.fragment_main_emp_in_out, container, false);
        sqlHelper = new SqlHelper(getActivity());
        preferencesHelper = new PreferencesHelper(getActivity());
        customDataHelper = new CustomDataHelper(getActivity());
        ((MainActivity) getActivity()).showWaiter();
        // initAllViews reads currentEmployeeModel.name, so doKnowNextEmployee must have been
        // called beforehand or this throws a NullPointerException.
        initAllViews();
        empInOutTitle.setText(currentEmployeeModel.title);
        empInOutLocation.setText("");
        // The timesheet request is tagged with this fragment's TAG and runs on the shared thread
        // pool, so it can run alongside other AsyncTasks instead of queuing on the serial default
        // executor.
        GetEmployeeTimesheetInfoTask getEmployeeTimesheetInfoTask = new GetEmployeeTimesheetInfoTask();
        getEmployeeTimesheetInfoTask.activity = getActivity();
        getEmployeeTimesheetInfoTask.serverConnectionModel = preferencesHelper.getServerConnectionModel();
        getEmployeeTimesheetInfoTask.employeeId = currentEmployeeModel.id;
        getEmployeeTimesheetInfoTask.TAG = TAG;

        getEmployeeTimesheetInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        Bitmap employeePhoto = currentEmployeeModel.getPhoto();

        // Employees without a stored photo get the bundled placeholder image.
        if (employeePhoto == null) {
            employeePhoto = BitmapFactory.decodeResource(getResources(), R.drawable.emp_photo);
        }

        // The photo is cropped to a circle at draw time; the bitmap itself is left as it is.
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getResources(), employeePhoto);
        roundedBitmapDrawable.setCircular(true);
        empInOutPhoto.setImageDrawable(roundedBitmapDrawable);
        // On a first creation currentEmployeeTimesheetInfo is still null here, so this uses the
        // employee model's punch state and keeps Transfer hidden until initDropDownViews sets it
        // from the server's state.
        setInOutStatus();
        return view;
    }

    /**
     * Stores the employee to show; it must run before the fragment's view is created and does not
     * refresh a view that already exists.
     */
    public void doKnowNextEmployee(EmployeeModel employeeModel) {
        this.currentEmployeeModel = employeeModel;
    }

    /**
     * Binds the header widgets, worked-hour labels, buttons and custom-field containers; the
     * spinners are bound later by the create list methods, each of which looks its own spinner up.
     */
    private void initAllViews() {
        empInOutPhoto = (ImageView) view.findViewById(R.id.empInOutPhoto);
        empInOutName = (TextView) view.findViewById(R.id.empInOutName);
        empInOutName.setText(currentEmployeeModel.name);
        empInOutTitle = (TextView) view.findViewById(R.id.empInOutTitle);
        empInOutLocation = (TextView) view.findViewById(R.id.empInOutLocation);
        offlineModeTextView = (TextView) view.findViewById(R.id.offlineModeStatus);
        todayWorkedHoursView = (TextView) view.findViewById(R.id.todayWorkedHours);
        thisWeekWorkedHoursView = (TextView) view.findViewById(R.id.thisWeekWorkedHours);

        outBtnsView = view.findViewById(R.id.outBtnsView);

        empInBtn = (Button) view.findViewById(R.id.empInBtn);
        empInBtn.setOnClickListener(inClick);

        empOutBtn = (Button) view.findViewById(R.id.empOutBtn);
        empOutBtn.setOnClickListener(outClick);

        empTransferBtn = (Button) view.findViewById(R.id.empTransferBtn);
        empTransferBtn.setOnClickListener(transferClick);

        empInOutClose = (ImageView) view.findViewById(R.id.empInOutClose);
        // The close icon makes the same initRightView call on the host that follows each punch.
        empInOutClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).initRightView();
            }
        });

        // The custom-field labels and containers are only looked up here; createCustomDataViews
        // fills and shows them.
        empInOutCustomValue1Lbl = (TextView) view.findViewById(R.id.empInOutCustomValue1Lbl);
        empInOutCustomValue1Layout = (RelativeLayout) view.findViewById(R.id.empInOutCustomValue1Layout);

        empInOutCustomValue2Lbl = (TextView) view.findViewById(R.id.empInOutCustomValue2Lbl);
        empInOutCustomValue2Layout = (RelativeLayout) view.findViewById(R.id.empInOutCustomValue2Layout);

        empInOutCustomValue3Lbl = (TextView) view.findViewById(R.id.empInOutCustomValue3Lbl);
        empInOutCustomValue3Layout = (RelativeLayout) view.findViewById(R.id.empInOutCustomValue3Layout);

        empInOutCustomValue4Lbl = (TextView) view.findViewById(R.id.empInOutCustomValue4Lbl);
        empInOutCustomValue4Layout = (RelativeLayout) view.findViewById(R.id.empInOutCustomValue4Layout);
    }

    /**
     * Receives timesheet info, sets the In or Out and Transfer buttons from the server's punch
     * state, and rebuilds all dropdowns and custom fields from it.
     */
    public void initDropDownViews(EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel employeeTimesheetInfo) {

        this.currentEmployeeTimesheetInfo = employeeTimesheetInfo;

        // All selections are reset to 0, meaning "none chosen", before the lists are rebuilt, but
        // the project, which the tasks are filtered on, starts as the server recorded it.
        // Single-item lists and listeners then fill them again from the new timesheet info.
        selectedPaycode = 0;
        selectedPositionId = 0;
        selectedLocationId = 0;
        selectedWorkAreaId = 0;
        selectedProjectId = 0;
        if (currentEmployeeTimesheetInfo.selectedProjectId != null) {
            selectedProjectId = currentEmployeeTimesheetInfo.selectedProjectId;
        }
        selectedTaskId = 0;
        // Skipped when the fragment is detached, since the adapters need getActivity(); the state
        // fields above are reset either way.
        if (getActivity() != null) {

            // The server's punch state here overrides what setInOutStatus showed from the employee
            // model.
            if (currentEmployeeTimesheetInfo.isPucnhedIn) {
                empInBtn.setVisibility(View.GONE);
                outBtnsView.setVisibility(View.VISIBLE);
                if (employeeTimesheetInfo.isAllowTransferTime && !isOfflineMode) {
                    empTransferBtn.setVisibility(View.VISIBLE);
                } else {
                    empTransferBtn.setVisibility(View.GONE);
                }
            } else {
                empInBtn.setVisibility(View.VISIBLE);
                outBtnsView.setVisibility(View.GONE);
            }
            // createLocationAreaList must come before createLocationList, which may call
            // changeLocationAreaList and so needs empWorkArea bound; createTaskList comes before
            // createProjectList so empTask is bound before a project selection calls
            // changeTaskList.
            createLocationAreaList();
            createLocationList();
            createPaycodeList();
            createAssignmentList();
            createTaskList();
            createProjectList();
            // Custom views are built before populateStartedTaskData, which enables or disables
            // them.
            createCustomDataViews();
            // Runs last because it reads every spinner and custom view built above.
            populateStartedTaskData();
        }
    }

    /**
     * Hides the worked-hour labels and shows the offline status; the message is kept for local
     * punches. The Transfer button's visibility is recomputed from isOfflineMode only in
     * initDropDownViews and setInOutStatus.
     */
    public void setOfflineMode(String error_message) {
        offlineModeTextView.setVisibility(View.VISIBLE);
        todayWorkedHoursView.setVisibility(View.GONE);
        thisWeekWorkedHoursView.setVisibility(View.GONE);
        isOfflineMode = true;
        offlineModeErrorMessage = error_message;
    }

    /**
     * Restores the worked-hour labels and routes punches to the server again; the stored offline
     * message is left in place.
     */
    public void setOnlineMode() {
        offlineModeTextView.setVisibility(View.GONE);
        todayWorkedHoursView.setVisibility(View.VISIBLE);
        thisWeekWorkedHoursView.setVisibility(View.VISIBLE);
        isOfflineMode = false;
    }

    /**
     * Custom data fields (up to four)
     */
    private void createCustomDataViews() {
        // Fields past the fourth are not shown. Each created view is added to its container,
        // labelled with the field name, and given the server's stored value when there is one.
        // Example: with three fields, slots 1 to 3 are filled while the fourth view stays null and
        // its container keeps the visibility it had.
        if (currentEmployeeTimesheetInfo != null && (currentEmployeeTimesheetInfo.customFieldsData != null && currentEmployeeTimesheetInfo.customFieldsData.size() > 0)) {
            if (currentEmployeeTimesheetInfo.customFieldsData.size() > 0) {
                empInOutCustomValue1 = customDataHelper.createCustomField(currentEmployeeTimesheetInfo.customFieldsData.get(0));
                empInOutCustomValue1Layout.addView(empInOutCustomValue1);
                empInOutCustomValue1Lbl.setVisibility(View.VISIBLE);
                empInOutCustomValue1Lbl.setText(currentEmployeeTimesheetInfo.customFieldsData.get(0).name);
                empInOutCustomValue1Layout.setVisibility(View.VISIBLE);
                if (currentEmployeeTimesheetInfo.selectedCustomValue1 != null) {
                    customDataHelper.setCustomValue(empInOutCustomValue1, currentEmployeeTimesheetInfo.selectedCustomValue1);
                }
            }
            if (currentEmployeeTimesheetInfo.customFieldsData.size() > 1) {
                empInOutCustomValue2 = customDataHelper.createCustomField(currentEmployeeTimesheetInfo.customFieldsData.get(1));
                empInOutCustomValue2Layout.addView(empInOutCustomValue2);
                empInOutCustomValue2Lbl.setVisibility(View.VISIBLE);
                empInOutCustomValue2Lbl.setText(currentEmployeeTimesheetInfo.customFieldsData.get(1).name);
                empInOutCustomValue2Layout.setVisibility(View.VISIBLE);
                if (currentEmployeeTimesheetInfo.selectedCustomValue2 != null) {
                    customDataHelper.setCustomValue(empInOutCustomValue2, currentEmployeeTimesheetInfo.selectedCustomValue2);
                }
            }
            if (currentEmployeeTimesheetInfo.customFieldsData.size() > 2) {
                empInOutCustomValue3 = customDataHelper.createCustomField(currentEmployeeTimesheetInfo.customFieldsData.get(2));
                empInOutCustomValue3Layout.addView(empInOutCustomValue3);
                empInOutCustomValue3Lbl.setVisibility(View.VISIBLE);
                empInOutCustomValue3Lbl.setText(currentEmployeeTimesheetInfo.customFieldsData.get(2).name);
                empInOutCustomValue3Layout.setVisibility(View.VISIBLE);
                if (currentEmployeeTimesheetInfo.selectedCustomValue3 != null) {
                    customDataHelper.setCustomValue(empInOutCustomValue3, currentEmployeeTimesheetInfo.selectedCustomValue3);
                }
            }
            if (currentEmployeeTimesheetInfo.customFieldsData.size() > 3) {
                empInOutCustomValue4 = customDataHelper.createCustomField(currentEmployeeTimesheetInfo.customFieldsData.get(3));
                empInOutCustomValue4Layout.addView(empInOutCustomValue4);
                empInOutCustomValue4Lbl.setVisibility(View.VISIBLE);
                empInOutCustomValue4Lbl.setText(currentEmployeeTimesheetInfo.customFieldsData.get(3).name);
                empInOutCustomValue4Layout.setVisibility(View.VISIBLE);
                if (currentEmployeeTimesheetInfo.selectedCustomValue4 != null) {
                    customDataHelper.setCustomValue(empInOutCustomValue4, currentEmployeeTimesheetInfo.selectedCustomValue4);
                }
            }
        }
    }

    /**
     * Creates Paycode list.
     * If there is only 1 item, the dropdown is locked and this item is used.
     */
    private void createPaycodeList() {
        // The label and spinner are shown whenever a paycode list exists, with no separate show
        // flag.
        TextView empPaycodeLabel = (TextView) view.findViewById(R.id.empPaycodeLabel);
        empPaycode = (Spinner) view.findViewById(R.id.empPaycode);
        ArrayAdapter<String> dataAdapter;
        int selected = 0;
        // A null paycode list leaves selectedPaycode at 0, so no paycode is sent.
        if (currentEmployeeTimesheetInfo != null && currentEmployeeTimesheetInfo.availablePaycodes != null) {
            empPaycodeLabel.setVisibility(View.VISIBLE);
            empPaycode.setVisibility(View.VISIBLE);
            String[] spinnerArray = new String[currentEmployeeTimesheetInfo.availablePaycodes.size()];
            for (int i = 0; i < spinnerArray.length; i++) {
                spinnerArray[i] = currentEmployeeTimesheetInfo.availablePaycodes.get(i).name;
                // The server's paycode is matched by entityRef; if none matches, index 0 stays
                // selected, and with duplicates the last match wins.
                if (currentEmployeeTimesheetInfo.selectedPaycodeId != null &&
                        currentEmployeeTimesheetInfo.selectedPaycodeId.equals(currentEmployeeTimesheetInfo.availablePaycodes.get(i).entityRef)) {
                    selected = i;
                }
            }
            dataAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerArray);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            empPaycode.setAdapter(dataAdapter);

            // A single paycode is stored directly and the touch listener below swallows every
            // touch so the dropdown cannot open; no item listener is set in this case.
            if (spinnerArray.length == 1) {
                selectedPaycode = currentEmployeeTimesheetInfo.availablePaycodes.get(0).paycode;
                selectedEntityRef = currentEmployeeTimesheetInfo.availablePaycodes.get(0).entityRef;
                empPaycode.setClickable(false);
                empPaycode.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                // The paycode and its entity reference come from the same index, since the adapter
                // holds the names in list order.
                empPaycode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                        selectedPaycode = currentEmployeeTimesheetInfo.availablePaycodes.get(i).paycode;
                        selectedEntityRef = currentEmployeeTimesheetInfo.availablePaycodes.get(i).entityRef;
                    }

                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });
                // The spinner reports this initial selection to the listener once laid out, which
                // stores the server's paycode, or the first one, without user action.
                empPaycode.setSelection(selected);
            }
        }
    }

    /**
     * Creates Assignments list.
     * If there is only 1 item and assignments are not shown, the dropdown is locked and this item is used.
     */
    private void createAssignmentList() {
        TextView empPositionLabel = (TextView) view.findViewById(R.id.empPositionLabel);
        View empPositionBr = view.findViewById(R.id.empPositionBr);
        empPosition = (Spinner) view.findViewById(R.id.empPosition);
        ArrayAdapter<String> dataAdapter;
        int selected = 0;
        if (currentEmployeeTimesheetInfo != null && currentEmployeeTimesheetInfo.availableAssignments != null) {
            // This only affects visibility; the list below is still built and used for punching
            // when assignments are hidden.
            if (currentEmployeeTimesheetInfo.isShowAssignment) {
                empPositionLabel.setVisibility(View.VISIBLE);
                empPositionBr.setVisibility(View.VISIBLE);
                empPosition.setVisibility(View.VISIBLE);
            }

            // A non-empty server label replaces the default assignment label text.
            if (currentEmployeeTimesheetInfo.labelAssignment != null && !currentEmployeeTimesheetInfo.labelAssignment.isEmpty()) {
                empPositionLabel.setText(currentEmployeeTimesheetInfo.labelAssignment);
            }
            String[] spinnerArray = new String[currentEmployeeTimesheetInfo.availableAssignments.size()];
            for (int i = 0; i < spinnerArray.length; i++) {
                spinnerArray[i] = currentEmployeeTimesheetInfo.availableAssignments.get(i).assignmentDetailTitle;
                // The server's assignment is matched by id; no match leaves index 0, and with
                // duplicates the last match wins.
                if (currentEmployeeTimesheetInfo.selectedAssignmentId != null &&
                        currentEmployeeTimesheetInfo.selectedAssignmentId.equals(currentEmployeeTimesheetInfo.availableAssignments.get(i).id)) {
                    selected = i;
                }
            }
            dataAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerArray);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            empPosition.setAdapter(dataAdapter);
            // Locked only when there is one assignment and assignments are hidden; a single shown
            // assignment goes through the listener instead, which stores the same id once the
            // initial selection is reported.
            if (spinnerArray.length == 1 && !currentEmployeeTimesheetInfo.isShowAssignment) {
                selectedPositionId = currentEmployeeTimesheetInfo.availableAssignments.get(0).id;
                empPosition.setClickable(false);
                empPosition.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                empPosition.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                        selectedPositionId = currentEmployeeTimesheetInfo.availableAssignments.get(i).id;
                    }

                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });
                empPosition.setSelection(selected);
            }
        }
    }

    /**
     * Creates Work Locations list.
     * If there is only 1 item, the dropdown is locked and this item is used.
     */
    private void createLocationList() {
        TextView empLocationLabel = (TextView) view.findViewById(R.id.empLocationLabel);
        View empLocationBr = view.findViewById(R.id.empLocationBr);
        empLocation = (Spinner) view.findViewById(R.id.empLocation);
        ArrayAdapter<String> dataAdapter;
        int selected = 0;
        if (currentEmployeeTimesheetInfo != null && currentEmployeeTimesheetInfo.availableWorkLocations != null) {
            // Visibility only; a single location is still stored below when locations are hidden.
            if (currentEmployeeTimesheetInfo.isShowWorkLocation) {
                empLocationLabel.setVisibility(View.VISIBLE);
                empLocationBr.setVisibility(View.VISIBLE);
                empLocation.setVisibility(View.VISIBLE);
            }

            if (currentEmployeeTimesheetInfo.labelWorkLocation != null && !currentEmployeeTimesheetInfo.labelWorkLocation.isEmpty()) {
                empLocationLabel.setText(currentEmployeeTimesheetInfo.labelWorkLocation);
            }
            String[] spinnerArray = new String[currentEmployeeTimesheetInfo.availableWorkLocations.size()];
            for (int i = 0; i < spinnerArray.length; i++) {
                spinnerArray[i] = currentEmployeeTimesheetInfo.availableWorkLocations.get(i).employerLocationName;
                // The server's location is matched by employerWorkLocationId, the same id stored
                // in selectedLocationId and sent with punches.
                if (currentEmployeeTimesheetInfo.selectedWorkLocationId != null &&
                        currentEmployeeTimesheetInfo.selectedWorkLocationId.equals(currentEmployeeTimesheetInfo.availableWorkLocations.get(i).employerWorkLocationId)) {
                    selected = i;
                }
            }
            dataAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerArray);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            empLocation.setAdapter(dataAdapter);
            // A single location is stored and locked whether or not locations are shown.
            if (spinnerArray.length == 1) {
                selectedLocationId = currentEmployeeTimesheetInfo.availableWorkLocations.get(0).employerWorkLocationId;
                // No selection event follows, so the area list for that location is built here.
                changeLocationAreaList();
                empLocation.setClickable(false);
                empLocation.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                empLocation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                        // Each location change rebuilds the area list, which also resets
                        // selectedWorkAreaId to 0.
                        selectedLocationId = currentEmployeeTimesheetInfo.availableWorkLocations.get(i).employerWorkLocationId;
                        changeLocationAreaList();
                    }

                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });
                // The reported initial selection stores the server's location and builds its area
                // list through the listener.
                empLocation.setSelection(selected);
            }
        }
    }

    /**
     * Sets up the Location Areas label and visibility.
     * The list itself is filled when a work location is selected.
     */
    private void createLocationAreaList() {
        // Binds empWorkArea without filling it, so this must run before createLocationList, whose
        // paths call changeLocationAreaList.
        TextView empWorkAreaLabel = (TextView) view.findViewById(R.id.empWorkAreaLabel);
        View empWorkAreaBr = view.findViewById(R.id.empWorkAreaBr);
        empWorkArea = (Spinner) view.findViewById(R.id.empWorkArea);
        if (currentEmployeeTimesheetInfo != null) {
            if (currentEmployeeTimesheetInfo.isShowWorkArea) {
                empWorkAreaLabel.setVisibility(View.VISIBLE);
                empWorkAreaBr.setVisibility(View.VISIBLE);
                empWorkArea.setVisibility(View.VISIBLE);
            }

            // A non-empty server label replaces the default work area label text.
            if (currentEmployeeTimesheetInfo.labelWorkArea != null && !currentEmployeeTimesheetInfo.labelWorkArea.isEmpty()) {
                empWorkAreaLabel.setText(currentEmployeeTimesheetInfo.labelWorkArea);
            }
        }
    }

    /**
     * Create location area for selected work location
     */
    private void changeLocationAreaList() {
        // Maps selectedLocationId, an employer work location id, to that location's
        // workLocationId, then keeps the areas with that workLocationId. Example: a location with
        // employerWorkLocationId 12 and workLocationId 4 keeps only areas whose workLocationId is
        // 4; an id with no match leaves 0, which keeps areas whose workLocationId is 0.
        List<WorkLocationAreaModel> models = new ArrayList<>();
        int selectedWorkLocationId = 0;
        for (EmployeeWorkLocationModel employeeWorkLocationModel : currentEmployeeTimesheetInfo.availableWorkLocations) {
            if (employeeWorkLocationModel.employerWorkLocationId == selectedLocationId) {
                selectedWorkLocationId = employeeWorkLocationModel.workLocationId;
            }
        }
        for (WorkLocationAreaModel workLocationAreaModel : currentEmployeeTimesheetInfo.availableWorkLocationAreas) {
            if (workLocationAreaModel.workLocationId == selectedWorkLocationId) {
                models.add(workLocationAreaModel);
            }
        }
        ArrayAdapter<String> dataAdapter;
        int selected = 0;
        // Index 0 is the "---" entry, so area i of models sits at spinner index i + 1; two areas
        // give an array of three.
        String[] spinnerArray = new String[models.size() + 1];
        spinnerArray[0] = "---";
        // When the server recorded an area, setInitialWorkLocationArea at the end sets the final
        // selection in this new list.
        for (int i = 0; i < spinnerArray.length - 1; i++) {
            spinnerArray[i + 1] = models.get(i).name;
            if (currentEmployeeTimesheetInfo.selectedWorkLocationAreaId != null &&
                    currentEmployeeTimesheetInfo.selectedWorkLocationAreaId.equals(currentEmployeeTimesheetInfo.availableWorkLocationAreas.get(i).id)) {
                selected = i;
            }
        }
        dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, spinnerArray);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        empWorkArea.setAdapter(dataAdapter);
        // Reset because an area id chosen under the previous location does not belong to the new
        // list.
        selectedWorkAreaId = 0;
        // Locked only when no area exists for this location and areas are hidden, which leaves
        // selectedWorkAreaId at 0.
        if (spinnerArray.length == 1 && !currentEmployeeTimesheetInfo.isShowWorkArea) {
            selectedWorkAreaId = 0;
            empWorkArea.setClickable(false);
            empWorkArea.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } else {
            empWorkArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                    // Index 0, the "---" entry, clears the area; any other index i maps to
                    // models.get(i - 1).
                    if (i == 0) {
                        selectedWorkAreaId = 0;
                    } else {
                        selectedWorkAreaId = models.get(i - 1).id;
                    }
                    // Tasks are filtered by area only while no project is chosen, so the task list
                    // is rebuilt here only when the timesheet info carries no project id.
                    if (currentEmployeeTimesheetInfo.selectedProjectId == null) {
                        changeTaskList(currentEmployeeTimesheetInfo);
                    }
                }

                public void onNothingSelected(AdapterView<?> adapter) {
                }
            });
            empWorkArea.setSelection(selected);
        }
        // Runs after the new adapter is set so the server's area is selected within this
        // location's list.
        setInitialWorkLocationArea();
    }

    /**
     * Creates Projects list with an empty "---" entry first.
     * If the list is empty and projects are not shown, the dropdown is locked.
     */
    private void createProjectList() {
        TextView empProjectLabel = (TextView) view.findViewById(R.id.empProjectLabel);
        View empProjectBr = view.findViewById(R.id.empProjectBr);
        empProject = (Spinner) view.findViewById(R.id.empProject);
        ArrayAdapter<String> dataAdapter;
        int selected = 0;
        if (currentEmployeeTimesheetInfo != null && currentEmployeeTimesheetInfo.availableProjects != null) {
            // Not punched in, only active projects are offered; punched in, all of them, inactive
            // ones included.
            List<ProjectDataModel> projectDataModels = getAvailableProjects(currentEmployeeTimesheetInfo);
            if (currentEmployeeTimesheetInfo.isShowProject) {
                empProjectLabel.setVisibility(View.VISIBLE);
                empProjectBr.setVisibility(View.VISIBLE);
                empProject.setVisibility(View.VISIBLE);
            }

            // A non-empty server label replaces the default project label text.
            if (currentEmployeeTimesheetInfo.labelProject != null && !currentEmployeeTimesheetInfo.labelProject.isEmpty()) {
                empProjectLabel.setText(currentEmployeeTimesheetInfo.labelProject);
            }
            String[] spinnerArray = new String[projectDataModels.size() + 1];
            spinnerArray[0] = "---";
            // A matching project sits at index i + 1 behind "---"; example: the server's project
            // as the second entry of the filtered list gives selection 2.
            for (int i = 0; i < projectDataModels.size(); i++) {
                spinnerArray[i + 1] = projectDataModels.get(i).projectName;
                if (currentEmployeeTimesheetInfo.selectedProjectId != null &&
                        currentEmployeeTimesheetInfo.selectedProjectId.equals(projectDataModels.get(i).id)) {
                    selected = i + 1;
                }
            }
            dataAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerArray);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            empProject.setAdapter(dataAdapter);
            // The array holds only "---" when there are no projects; with projects hidden as well,
            // the spinner is locked and selectedProjectId keeps the server's value.
            if (spinnerArray.length == 1 && !currentEmployeeTimesheetInfo.isShowProject) {
                empProject.setClickable(false);
                empProject.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                empProject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                        // The list is fetched again so the index maps against the same filtered
                        // order the adapter was built from.
                        List<ProjectDataModel> projectDataModels = getAvailableProjects(currentEmployeeTimesheetInfo);
                        // An empty project list leaves selectedProjectId untouched; index 0 clears
                        // it to 0.
                        if (projectDataModels != null && projectDataModels.size() > 0) {
                            if (i == 0) {
                                selectedProjectId = 0;
                            } else {
                                if (projectDataModels.get(i - 1) != null) {
                                    selectedProjectId = projectDataModels.get(i - 1).id;
                                } else {
                                    selectedProjectId = projectDataModels.get(0).id;
                                }
                            }
                        }
                        // Always rebuilds the task list, since tasks filter on selectedProjectId
                        // before anything else.
                        changeTaskList(currentEmployeeTimesheetInfo);
                    }

                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });
                // The reported initial selection restores the server's project and triggers the
                // first task rebuild through the listener.
                empProject.setSelection(selected);
            }
        }
    }

    /**
     * Rebuilds only the task adapter from the current project and area fields; the item listener
     * already on empTask stays attached and maps indexes against the new filtered list. The
     * selection drops to "---" and then moves to the server's task if that task is in the new
     * list.
     */
    private void changeTaskList(EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel employeeTimesheetInfo) {
        List<EmployeeTaskModel> taskModels = getAvailableTasks(employeeTimesheetInfo);
        String[] spinnerArray = new String[taskModels.size() + 1];
        ArrayAdapter<String> dataAdapter;
        spinnerArray[0] = "---";
        for (int i = 0; i < taskModels.size(); i++) {
            spinnerArray[i + 1] = taskModels.get(i).taskName;
        }
        dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, spinnerArray);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        empTask.setAdapter(dataAdapter);
        empTask.setSelection(0);
        setInitialTask();
    }

    /**
     * Creates Tasks list with an empty "---" entry first.
     * If the list is empty and tasks are not shown, the dropdown is locked.
     */
    private void createTaskList() {
        // Binds empTask and fills it from the current project and area fields, with the project
        // taken from the server in initDropDownViews.
        TextView empTaskLabel = (TextView) view.findViewById(R.id.empTaskLabel);
        View empTaskBr = view.findViewById(R.id.empTaskBr);
        empTask = (Spinner) view.findViewById(R.id.empTask);
        List<EmployeeTaskModel> taskModels = getAvailableTasks(currentEmployeeTimesheetInfo);
        if (currentEmployeeTimesheetInfo != null && taskModels != null) {
            // Visibility only; the task list is built the same way when tasks are hidden.
            if (currentEmployeeTimesheetInfo.isShowTask) {
                empTaskLabel.setVisibility(View.VISIBLE);
                empTaskBr.setVisibility(View.VISIBLE);
                empTask.setVisibility(View.VISIBLE);
            }

            if (currentEmployeeTimesheetInfo.labelTask != null && !currentEmployeeTimesheetInfo.labelTask.isEmpty()) {
                empTaskLabel.setText(currentEmployeeTimesheetInfo.labelTask);
            }
            String[] spinnerArray = new String[taskModels.size() + 1];
            spinnerArray[0] = "---";
            int selected = 0;
            // A matching task sits at index i + 1 behind "---"; example: the server's task as the
            // first filtered entry gives selection 1.
            for (int i = 0; i < taskModels.size(); i++) {
                spinnerArray[i + 1] = taskModels.get(i).taskName;
                if (currentEmployeeTimesheetInfo.selectedTaskId != null &&
                        currentEmployeeTimesheetInfo.selectedTaskId.equals(taskModels.get(i).taskId)) {
                    selected = i + 1;
                }
            }
            ArrayAdapter<String> dataAdapter;
            dataAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, spinnerArray);
            dataAdapter.setDropDownViewResource
                    (android.R.layout.simple_spinner_dropdown_item);
            empTask.setAdapter(dataAdapter);
            // Only "---" and tasks hidden locks the spinner, leaving selectedTaskId at 0.
            if (spinnerArray.length == 1 && !currentEmployeeTimesheetInfo.isShowTask) {
                empTask.setClickable(false);
                empTask.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
            } else {
                empTask.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng) {
                        // The list is fetched again because project or area changes may have
                        // refiltered it since the adapter was built.
                        List<EmployeeTaskModel> taskModels = getAvailableTasks(currentEmployeeTimesheetInfo);
                        if (taskModels != null && taskModels.size() > 0) {
                            // Index 0, the "---" entry, clears the task; other indexes map past
                            // "---" with i - 1.
                            if (i == 0) {
                                selectedTaskId = 0;
                            } else {
                                if (currentEmployeeTimesheetInfo.availableTasks.size() > 0) {
                                    if (taskModels.get(i - 1) != null) {
                                        selectedTaskId = taskModels.get(i - 1).taskId;
                                    } else {
                                        selectedTaskId = taskModels.get(0).taskId;
                                    }
                                } else {
                                    selectedTaskId = taskModels.get(0).taskId;
                                }
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });
                // The reported initial selection stores the server's task through the listener.
                empTask.setSelection(selected);
            }
        }
    }

    /**
     * Restores the server-recorded task among the tasks of the chosen project (the server's one
     * until the user picks another), and the index is offset by 1 for the "---" entry.
     */
    private void setInitialTask() {
        // Nothing happens when the server recorded no task; an id not in the filtered list selects
        // "---" at index 0.
        if (currentEmployeeTimesheetInfo.selectedTaskId != null) {
            List<EmployeeTaskModel> tasks = getAvailableTasks(currentEmployeeTimesheetInfo);
            int taskIndex = 0;
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).taskId == currentEmployeeTimesheetInfo.selectedTaskId) {
                    taskIndex = i + 1;
                }
            }
            empTask.setSelection(taskIndex);
        }
    }

    /**
     * Repeats changeLocationAreaList's filtering to find where the server's area sits in the
     * current area adapter, then selects it. Example: areas North (id 7) and South (id 9) for the
     * chosen location with server area 9 select index 2; an area not in the list selects "---".
     */
    private void setInitialWorkLocationArea() {
        if (currentEmployeeTimesheetInfo.selectedWorkLocationAreaId != null) {
            List<WorkLocationAreaModel> models = new ArrayList<>();
            int selectedWorkLocationId = 0;
            for (EmployeeWorkLocationModel employeeWorkLocationModel : currentEmployeeTimesheetInfo.availableWorkLocations) {
                if (employeeWorkLocationModel.employerWorkLocationId == selectedLocationId) {
                    selectedWorkLocationId = employeeWorkLocationModel.workLocationId;
                }
            }
            for (WorkLocationAreaModel workLocationAreaModel : currentEmployeeTimesheetInfo.availableWorkLocationAreas) {
                if (workLocationAreaModel.workLocationId == selectedWorkLocationId) {
                    models.add(workLocationAreaModel);
                }
            }
            String[] spinnerArray = new String[models.size() + 1];
            spinnerArray[0] = "---";
            // Stays 0, the "---" entry, unless the server's area is found below.
            int taskIndex = 0;
            for (int i = 0; i < spinnerArray.length - 1; i++) {
                spinnerArray[i + 1] = models.get(i).name;
                if (currentEmployeeTimesheetInfo.selectedWorkLocationAreaId.equals(models.get(i).id)) {
                    taskIndex = i + 1;
                }
            }
            empWorkArea.setSelection(taskIndex);
        }
    }

    /**
     * Callers map spinner indexes through this list, so it must give the same order each time it
     * is called for the same timesheet info; punched in, the timesheet info's own list is
     * returned.
     */
    private List<ProjectDataModel> getAvailableProjects(EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel employeeTimesheetInfo) {
        List<ProjectDataModel> resultProjectModels = new ArrayList<>();
        if (!employeeTimesheetInfo.isPucnhedIn) {
            for (int i = 0; i < employeeTimesheetInfo.availableProjects.size(); i++) {
                if (employeeTimesheetInfo.availableProjects.get(i).isActive) {
                    resultProjectModels.add(employeeTimesheetInfo.availableProjects.get(i));
                }
            }
        } else {
            resultProjectModels = employeeTimesheetInfo.availableProjects;
        }
        return resultProjectModels;
    }

    /**
     * Filters in two steps: active tasks only unless punched in, then by the fragment's current
     * selection. A project above 0 keeps that project's tasks; otherwise an area above 0 keeps
     * tasks with no project and either no area or that area; otherwise only tasks with neither.
     * Example: A (project 5), B (no project, area 3), C (no project, no area): project 5 gives
     * [A], project 0 with area 3 gives [B, C], both 0 give [C].
     */
    private List<EmployeeTaskModel> getAvailableTasks(EmployeeTimesheetInfoModelBase.EmployeeTimesheetInfoModel employeeTimesheetInfo) {
        List<EmployeeTaskModel> resultTaskModels = new ArrayList<>();
        List<EmployeeTaskModel> taskModels = new ArrayList<>();
        if (!employeeTimesheetInfo.isPucnhedIn) {
            for (int i = 0; i < employeeTimesheetInfo.availableTasks.size(); i++) {
                if (employeeTimesheetInfo.availableTasks.get(i).isActive) {
                    taskModels.add(employeeTimesheetInfo.availableTasks.get(i));
                }
            }
        } else {
            taskModels = employeeTimesheetInfo.availableTasks;
        }
        if (selectedProjectId > 0) {
            for (int i = 0; i < taskModels.size(); i++) {
                // projectId is checked for null first because comparing it with an int unboxes it.
                if (taskModels.get(i).projectId != null && taskModels.get(i).projectId == selectedProjectId) {
                    resultTaskModels.add(taskModels.get(i));
                }
            }
        } else if (selectedWorkAreaId > 0) {
            for (int i = 0; i < taskModels.size(); i++) {
                // The null checks short-circuit before workLocationAreaId is unboxed for the
                // comparison.
                if (taskModels.get(i).projectId == null && (taskModels.get(i).workLocationAreaId == null || taskModels.get(i).workLocationAreaId == selectedWorkAreaId)) {
                    resultTaskModels.add(taskModels.get(i));
                }
            }
        } else {
            for (int i = 0; i < taskModels.size(); i++) {
                if (taskModels.get(i).projectId == null && taskModels.get(i).workLocationAreaId == null) {
                    resultTaskModels.add(taskModels.get(i));
                }
            }
        }
        return resultTaskModels;
    }


    /**
     * Sends or stores an In punch; checking isEnabled and disabling the button at once keeps a
     * second tap from making a second punch.
     */
    View.OnClickListener inClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (empInBtn.isEnabled()) {
                empInBtn.setEnabled(false);
                if (!isOfflineMode) {
                    ServerPunchTask serverPunchTask = new ServerPunchTask();
                    serverPunchTask.activity = getActivity();
                    serverPunchTask.serverConnectionModel = preferencesHelper.getServerConnectionModel();
                    serverPunchTask.employeeId = currentEmployeeModel.id;
                    serverPunchTask.punchType = PunchTypes.IN;
                    // Punch time is the device's current time in SqlHelper's shared format.
                    serverPunchTask.punchTime = SqlHelper.DATE_FORMATTER.format(new Date());
                    // Each choice is set only when above 0, so unchosen ones keep
                    // ServerPunchTask's own defaults.
                    if (selectedPaycode > 0) serverPunchTask.selectedPaycodeId = selectedEntityRef;
                    if (selectedPositionId > 0) serverPunchTask.selectedAssignmentId = selectedPositionId;
                    if (selectedProjectId > 0) serverPunchTask.selectedProjectId = selectedProjectId;
                    if (selectedTaskId > 0) serverPunchTask.selectedTaskId = selectedTaskId;
                    if (selectedLocationId > 0) serverPunchTask.selectedWorkLocationId = selectedLocationId;
                    if (selectedWorkAreaId > 0) serverPunchTask.selectedWorkLocationAreaId = selectedWorkAreaId;
                    // Custom values are read from the four slot views by field position, including
                    // slots whose view is null.
                    if (currentEmployeeTimesheetInfo != null && (currentEmployeeTimesheetInfo.customFieldsData != null && currentEmployeeTimesheetInfo.customFieldsData.size() > 0)) {
                        String customValue1 = customDataHelper.getCustomValue(empInOutCustomValue1, 0, currentEmployeeTimesheetInfo.customFieldsData);
                        String customValue2 = customDataHelper.getCustomValue(empInOutCustomValue2, 1, currentEmployeeTimesheetInfo.customFieldsData);
                        String customValue3 = customDataHelper.getCustomValue(empInOutCustomValue3, 2, currentEmployeeTimesheetInfo.customFieldsData);
                        String customValue4 = customDataHelper.getCustomValue(empInOutCustomValue4, 3, currentEmployeeTimesheetInfo.customFieldsData);
                        serverPunchTask.selectedCustomValue1 = customValue1;
                        serverPunchTask.selectedCustomValue2 = customValue2;
                        serverPunchTask.selectedCustomValue3 = customValue3;
                        serverPunchTask.selectedCustomValue4 = customValue4;
                    }
                    // Uses the shared thread pool where available, and the plain execute call on
                    // older platform versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        serverPunchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        serverPunchTask.execute();
                    }
                } else {
                    // Offline, the saved punch holds only the employee, type, time and stored
                    // error message; dropdown and custom selections are not recorded.
                    EmployeeTimeModel employeeTimeModel = new EmployeeTimeModel();
                    employeeTimeModel.employeeId = currentEmployeeModel.id;
                    employeeTimeModel.punch_type = PunchTypes.IN;
                    employeeTimeModel.punch_time = SqlHelper.DATE_FORMATTER.format(new Date());
                    employeeTimeModel.error_message = offlineModeErrorMessage;
                    sqlHelper.punchEmployee(employeeTimeModel);
                }
                ((MainActivity) getActivity()).initRightView();
            }
        }
    };

    /**
     * Disables both Out and Transfer so neither can start a second out flow while one is pending;
     * the dialogs' negative buttons enable them again. Online it goes through handleOutAction;
     * offline it stores a local Out punch without the rounding or attestation checks and then
     * resets the host's right view.
     */
    View.OnClickListener outClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (empOutBtn.isEnabled()) {
                empOutBtn.setEnabled(false);
                empTransferBtn.setEnabled(false);
                if (!isOfflineMode) {
                    handleOutAction(false);
                } else {
                    EmployeeTimeModel employeeTimeModel = new EmployeeTimeModel();
                    employeeTimeModel.employeeId = currentEmployeeModel.id;
                    employeeTimeModel.punch_type = PunchTypes.OUT;
                    employeeTimeModel.punch_time = SqlHelper.DATE_FORMATTER.format(new Date());
                    employeeTimeModel.error_message = offlineModeErrorMessage;
                    sqlHelper.punchEmployee(employeeTimeModel);
                    ((MainActivity) getActivity()).initRightView();
                }
            }
        }
    };

    /**
     * Transfer follows the same rounding path as Out but skips the attestation dialog and ends in
     * a PunchTypes.TRANSFER punch; it is sent only while online.
     */
    View.OnClickListener transferClick = new View.OnClickListener() {
        public void onClick(View v) {
            if (empTransferBtn.isEnabled()) {
                empOutBtn.setEnabled(false);
                empTransferBtn.setEnabled(false);
                if (!isOfflineMode) {
                    handleOutAction(true);
                }
            }
        }
    };

    /**
     * The rounding check runs only when the server gave both a rounding value and a time zone;
     * otherwise the flow goes straight to the attestation step.
     */
    private void handleOutAction(final boolean isTransferAction) {
        if (currentEmployeeTimesheetInfo.rounding != null && currentEmployeeTimesheetInfo.zoneId != null) {
            confirmRoundingTime(currentEmployeeTimesheetInfo.rounding, currentEmployeeTimesheetInfo.zoneId, currentEmployeeTimesheetInfo.timerStartDateTime, isTransferAction);
        } else {
            confirmAttestationMessage(isTransferAction);
        }
    }

    /**
     * Computes the minutes since the timer started, past the last whole hour, and warns when that
     * remainder is under half the rounding interval. The start time is parsed as given, while the
     * current time is formatted in the server's zone and parsed back in the device's zone, so both
     * are wall-clock times in the same frame. Example: start 08:00:00, now 10:07 in that zone: 127
     * minutes, 127 % 60 = 7, and rounding 15 gives 7 < 7.5, so the dialog shows.
     */
    private void confirmRoundingTime(int rounding, String zone, String serverTime, final boolean isTransferAction) {
        SimpleDateFormat startTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat endTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        endTimeFormat.setTimeZone(TimeZone.getTimeZone(zone));
        Date startTime = null;
        Date nowTime = null;
        long minutes = 0;
        // A parse failure is only logged; the date then stays null and the flow moves on to the
        // attestation step.
        try {
            startTime = startTimeFormat.parse(serverTime);
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
        }
        try {
            nowTime = startTimeFormat.parse(endTimeFormat.format(new Date()));
        } catch (ParseException e) {
            Log.d(TAG, e.getMessage());
        }

        if (startTime != null && nowTime != null) {

            long diff = nowTime.getTime() - startTime.getTime();

            minutes = (diff / (60 * 1000)) % 60;
            // A rounding of 0 or less never warns; the halving is done in double, so rounding 15
            // compares against 7.5 rather than 7.
            if (rounding > 0 && minutes < ((double) rounding / 2)) {
                String message = getString(R.string.rounding_time_warning);
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
                b.setMessage(message);
                b.setTitle("");
                // Proceed punches with isRemoveTime set and calls proceedOut directly, without
                // passing through the attestation dialog.
                b.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        proceedOut(true, isTransferAction);
                    }
                });
                // Cancel sends nothing and re-enables both buttons so the user can try again.
                b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        empOutBtn.setEnabled(true);
                        empTransferBtn.setEnabled(true);
                    }
                });
                b.show();
            } else {
                confirmAttestationMessage(isTransferAction);
            }
        } else {
            confirmAttestationMessage(isTransferAction);
        }
    }

    /**
     * Shows the server's attestation text for a plain Out only; Yes proceeds, No re-enables both
     * buttons and sends nothing. A missing or empty message, or a transfer, proceeds at once.
     */
    private void confirmAttestationMessage(final boolean isTransferAction) {
        String message = currentEmployeeTimesheetInfo.attestationMessage;
        if (message != null && !message.isEmpty() && !isTransferAction) {
            AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setMessage(message);
            b.setTitle("");
            b.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    proceedOut(false, isTransferAction);
                }
            });
            b.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    empOutBtn.setEnabled(true);
                    empTransferBtn.setEnabled(true);
                }
            });
            b.show();
        } else {
            proceedOut(false, isTransferAction);
        }
    }

    /**
     * Sends the Out or Transfer punch with the current selections; isRemoveTime is true only when
     * reached through the rounding warning's Proceed button. The host's right view is reset right
     * after the task starts, without waiting for its result.
     */
    private void proceedOut(boolean isRemoveTime, boolean isTransferAction) {
        ServerPunchTask serverPunchTask = new ServerPunchTask();
        serverPunchTask.activity = getActivity();
        serverPunchTask.serverConnectionModel = preferencesHelper.getServerConnectionModel();
        serverPunchTask.employeeId = currentEmployeeModel.id;
        serverPunchTask.punchType = isTransferAction ? PunchTypes.TRANSFER : PunchTypes.OUT;
        serverPunchTask.punchTime = SqlHelper.DATE_FORMATTER.format(new Date());
        serverPunchTask.isRemoveTime = isRemoveTime;
        // As with In, each choice is sent only when above 0.
        if (selectedPaycode > 0) serverPunchTask.selectedPaycodeId = selectedEntityRef;
        if (selectedPositionId > 0) serverPunchTask.selectedAssignmentId = selectedPositionId;
        if (selectedProjectId > 0) serverPunchTask.selectedProjectId = selectedProjectId;
        if (selectedTaskId > 0) serverPunchTask.selectedTaskId = selectedTaskId;
        if (selectedLocationId > 0) serverPunchTask.selectedWorkLocationId = selectedLocationId;
        if (selectedWorkAreaId > 0) serverPunchTask.selectedWorkLocationAreaId = selectedWorkAreaId;
        // The custom values go with Out and Transfer as with In.
        if (currentEmployeeTimesheetInfo != null && (currentEmployeeTimesheetInfo.customFieldsData != null && currentEmployeeTimesheetInfo.customFieldsData.size() > 0)) {
            serverPunchTask.selectedCustomValue1 = customDataHelper.getCustomValue(empInOutCustomValue1, 0, currentEmployeeTimesheetInfo.customFieldsData);
            serverPunchTask.selectedCustomValue2 = customDataHelper.getCustomValue(empInOutCustomValue2, 1, currentEmployeeTimesheetInfo.customFieldsData);
            serverPunchTask.selectedCustomValue3 = customDataHelper.getCustomValue(empInOutCustomValue3, 2, currentEmployeeTimesheetInfo.customFieldsData);
            serverPunchTask.selectedCustomValue4 = customDataHelper.getCustomValue(empInOutCustomValue4, 3, currentEmployeeTimesheetInfo.customFieldsData);
        }
        // Same executor choice as the In punch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            serverPunchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            serverPunchTask.execute();
        }
        ((MainActivity) getActivity()).initRightView();
    }

    /**
     * Sets the buttons from EmployeeModel.isPunchedIn before the server answers; initDropDownViews
     * repeats the same logic from the timesheet info's isPucnhedIn. Transfer shows only when
     * timesheet info is present, transfer is allowed and the panel is online.
     */
    private void setInOutStatus() {
        if (currentEmployeeModel.isPunchedIn) {
            empInBtn.setVisibility(View.GONE);
            outBtnsView.setVisibility(View.VISIBLE);
            if (currentEmployeeTimesheetInfo != null && currentEmployeeTimesheetInfo.isAllowTransferTime && !isOfflineMode) {
                empTransferBtn.setVisibility(View.VISIBLE);
            } else {
                empTransferBtn.setVisibility(View.GONE);
            }
        } else {
            empInBtn.setVisibility(View.VISIBLE);
            outBtnsView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads every spinner field, so the list builders in initDropDownViews must have run before it
     * is called.
     */
    public void populateStartedTaskData() {
        // Reduces to: not punched in, or transfer allowed; a punched-in employee without transfer
        // sees every choice disabled.
        boolean isClickable = !currentEmployeeTimesheetInfo.isPucnhedIn || (currentEmployeeTimesheetInfo.isPucnhedIn && currentEmployeeTimesheetInfo.isAllowTransferTime);
        empPaycode.setEnabled(isClickable);
        empPosition.setEnabled(isClickable);
        empLocation.setEnabled(isClickable);
        empWorkArea.setEnabled(isClickable);
        empProject.setEnabled(isClickable);
        empTask.setEnabled(isClickable);
        // The null checks cover timesheet info with fewer than four custom fields.
        if (empInOutCustomValue1 != null) empInOutCustomValue1.setEnabled(isClickable);
        if (empInOutCustomValue2 != null) empInOutCustomValue2.setEnabled(isClickable);
        if (empInOutCustomValue3 != null) empInOutCustomValue3.setEnabled(isClickable);
        if (empInOutCustomValue4 != null) empInOutCustomValue4.setEnabled(isClickable);
        // Both totals must be present, or the labels keep their previous text.
        if (currentEmployeeTimesheetInfo.totalWorkedToday != null && currentEmployeeTimesheetInfo.totalWorkedThisWeek != null) {
            // The totals are decimal hours, turned into rounded minutes before splitting so the
            // minutes part stays below 60: 7.75 gives 465 minutes, shown as 7h 45m; 2.999 gives
            // 179.94, rounded to 180, shown as 3h 0m.
            int countMinutesToday = (int) Math.round(currentEmployeeTimesheetInfo.totalWorkedToday * 60);
            int countMinutesThisWeek = (int) Math.round(currentEmployeeTimesheetInfo.totalWorkedThisWeek * 60);
            int countHoursToday = countMinutesToday / 60;
            int countMinutesLeftToday = countMinutesToday % 60;
            int countHoursThisWeek = countMinutesThisWeek / 60;
            int countMinutesLeftThisWeek = countMinutesThisWeek % 60;
            todayWorkedHoursView.setText(String.format("Today worked: %sh %sm", countHoursToday, countMinutesLeftToday));
            thisWeekWorkedHoursView.setText(String.format("This week worked: %sh %sm",countHoursThisWeek ,countMinutesLeftThisWeek));
        }
    }
}
