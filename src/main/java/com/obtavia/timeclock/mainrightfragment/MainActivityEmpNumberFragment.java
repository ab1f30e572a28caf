/*
 * Signs an employee in by employee number and PIN on the main screen's right panel. The Sign-in
 * button and an Enter key release in the PIN field both call checkEmpNumberAndPin. It first checks
 * that the number exists and then looks up the employee by number and PIN. Success opens the
 * in/out view through MainActivity; either failure shows a toast and calls initRightView, the same
 * call the Cancel link makes. onResume shows a logo loaded from a saved base64 file.
 */
package com.obtavia.timeclock.mainrightfragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obtavia.timeclock.MainActivity;
import com.obtavia.timeclock.R;
import com.obtavia.timeclock.data.PreferencesHelper;
import com.obtavia.timeclock.data.SqlHelper;
import com.obtavia.timeclock.model.EmployeeModel;

public class MainActivityEmpNumberFragment extends Fragment {
    private static final String TAG = "EmpNumberLogin";
    private View view;
    private ImageView empNumberAppLogo;
    private EditText empNumberEmpNumber;
    private EditText empNumberPin;
    private Button empNumberSignin;
    private TextView empNumberCancel;

    private PreferencesHelper preferencesHelper;
    private SqlHelper sqlHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main_emp_number, container, false);

        preferencesHelper = new PreferencesHelper(getActivity());
        sqlHelper = new SqlHelper(getActivity());

        empNumberAppLogo = (ImageView)view.findViewById(R.id.empNumberAppLogo);
        empNumberEmpNumber = (EditText)view.findViewById(R.id.empNumberEmpNumber);
        empNumberPin = (EditText)view.findViewById(R.id.empNumberPin);
        empNumberPin.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the release of Enter, so one press runs one check; returning false
                // leaves the key event to the field's normal handling.
                if(event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        String empNumber = empNumberEmpNumber.getText().toString();
                        String pin = empNumberPin.getText().toString();
                        checkEmpNumberAndPin(empNumber, pin);
                    }
                }
                return false;
            }
        });
        empNumberSignin = (Button)view.findViewById(R.id.empNumberSignin);
        // Applies the saved background colour settings to the sign-in button.
        preferencesHelper.updateSavedBackgroundColors(empNumberSignin);  // set color for button
        empNumberSignin.setOnClickListener(loginWithButton);
        empNumberCancel = (TextView)view.findViewById(R.id.empNumberCancel);
        empNumberCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).initRightView();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logo is replaced only when the file decodes to a bitmap; otherwise the layout's own
        // image stays. It is resized with 100 as the size argument.
        Bitmap logo = PreferencesHelper.getIconFromBase64(PreferencesHelper.loadStringFromFile("logo_icon_base64.txt"));
        if(logo != null) {
            empNumberAppLogo.setImageBitmap(PreferencesHelper.getResizedBitmap(logo, 100));
        }
    }

    /**
     * Created with the fragment object, so it already exists when onCreateView attaches it to the
     * button.
     */
    View.OnClickListener loginWithButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String empNumber = empNumberEmpNumber.getText().toString();
            String pin = empNumberPin.getText().toString();
            checkEmpNumberAndPin(empNumber, pin);
        }
    };

    private void checkEmpNumberAndPin(String number, String pin){
        // Checking the number alone first lets an unknown number and a wrong PIN get different
        // messages.
        boolean numberFound = sqlHelper.checkEmployeeNumber(number);
        if(!numberFound){
            final Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.no_emp), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.show();
            ((MainActivity)getActivity()).initRightView();

        }else {
            // Null when the PIN does not match the employee with this number.
            EmployeeModel empFromEmpNumberAndPin = sqlHelper.findEmployeeFromPin(number, pin);
            if (empFromEmpNumberAndPin == null) {
                final Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.wrong_emp_pin), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM, 0, 0);
                toast.show();
                ((MainActivity)getActivity()).initRightView();
            } else {
                ((MainActivity) getActivity()).openEmpInOutView(empFromEmpNumberAndPin);
            }
        }
    }
}
