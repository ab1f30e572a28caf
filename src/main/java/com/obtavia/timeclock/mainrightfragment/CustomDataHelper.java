/*
 * Builds and reads the input views for employee custom-data fields. createCustomField picks a
 * widget by the field's type string, setCustomValue fills it from a stored string, and
 * getCustomValue turns the widget's state back into the string to store. Dropdowns list active
 * value descriptions but store the matching value id; checkboxes store "true" or "false"; every
 * other type is an EditText whose text is stored as typed. Date fields open a picker and hold
 * MM/dd/yyyy text, and currency fields reformat each keystroke as a two-decimal amount.
 */
package com.obtavia.timeclock.mainrightfragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obtavia.timeclock.R;
import com.obtavia.timeclock.model.EmployeeCustomDataFieldModel;
import com.obtavia.timeclock.model.EmployeeCustomDataValueListModel;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class CustomDataHelper {
    private Context context;

    private static final String CUSTOM_DATA_TEXT = "TEXT";
    private static final String CUSTOM_DATA_MEMO = "MEMO";
    private static final String CUSTOM_DATA_NUMBER = "NUMBER";
    private static final String CUSTOM_DATA_DROPDOWN = "DROPDOWN";
    private static final String CUSTOM_DATA_CHECKBOX = "CHECKBOX";
    private static final String CUSTOM_DATA_DATE = "DATE";
    private static final String CUSTOM_DATA_CURRENCY = "CURRENCY";

    public CustomDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Matches the type string exactly, so case matters; each created view is set to full width and
     * wrapped height for a LinearLayout parent.
     */
    View createCustomField(EmployeeCustomDataFieldModel fieldModel){
        View returnView = null;
        switch (fieldModel.type){
            case CUSTOM_DATA_TEXT:
                returnView = createEditText();
                break;
            case CUSTOM_DATA_MEMO:
                returnView = createMemo();
                break;
            case CUSTOM_DATA_NUMBER:
                returnView = createNumber();
                break;
            case CUSTOM_DATA_CHECKBOX:
                returnView = createCheckBox(fieldModel.name);
                break;
            case CUSTOM_DATA_DROPDOWN:
                returnView = createSpinner(fieldModel);
                break;
            case CUSTOM_DATA_DATE:
                returnView = createDate();
                break;
            case CUSTOM_DATA_CURRENCY:
                returnView = createCurrency();
                break;
        }
        returnView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return returnView;
    }

    private EditText createEditText(){
        return new EditText(context);
    }
    private EditText createMemo(){
        EditText editText = new EditText(context);
        editText.setSingleLine(false);
        // The multi-line flag plus no enter action makes Enter insert a new line; the box shows
        // four lines and scrolls beyond that.
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setLines(4);
        editText.setVerticalScrollBarEnabled(true);
        return editText;
    }
    private EditText createNumber(){
        EditText editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return editText;
    }
    private CheckBox createCheckBox(String name){
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(name);
        return checkBox;
    }
    private Spinner createSpinner(EmployeeCustomDataFieldModel fieldModel){
        Spinner spinner = new Spinner(context);
        List<String> spinnerArray =  new ArrayList<String>();
        // The empty_val entry gives the dropdown a no-selection choice; it is sorted together with
        // the descriptions, so it lands in alphabetical order rather than necessarily first.
        spinnerArray.add(context.getString(R.string.empty_val));
        for (EmployeeCustomDataValueListModel d: fieldModel.data ) {
            // Inactive values are left out of the list, though getCustomValue still searches every
            // value, active or not.
            if(d.isActive)
                spinnerArray.add(d.description);
        }
        Collections.sort(spinnerArray);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_dropdown_item, spinnerArray);

        spinner.setAdapter(adapter);
       return spinner;
    }

    void setCustomValue(View view, String value){
        if(value == null){
            return;
        }
        if(view instanceof EditText) {
            ((EditText)view).setText(value);
        }else if(view instanceof CheckBox) {
            CheckBox checkBox = ((CheckBox)view);
            // Only a trimmed, case-insensitive "true" checks the box; any other value leaves it as
            // it is and never unchecks it.
            if (value != null && value.length() > 0 && value.toLowerCase().trim().equals("true")) {
                checkBox.setChecked(true);
            }
        }else if(view instanceof Spinner) {
            Spinner spinnerDropDown = (Spinner) view;
            ArrayAdapter<String> spinnerAdapter = (ArrayAdapter<String>) spinnerDropDown.getAdapter();
            // Selects by displayed text, so the value passed here must be a description as shown
            // in the list, not a value id.
            spinnerDropDown.setSelection(spinnerAdapter.getPosition(value));
        }
    }

    /**
     * number is the index of this view's field in fieldList; it is only used for dropdowns.
     */
    String getCustomValue(View view, int number, List<EmployeeCustomDataFieldModel> fieldList){
        String value = null;
        if(view != null) {
            if (view instanceof EditText) {
                value = ((EditText) view).getText().toString();
            } else if (view instanceof CheckBox) {
                value = ((CheckBox) view).isChecked() ? "true" : "false";
            } else if (view instanceof Spinner) {
                String spinnerVal = ((Spinner) view).getSelectedItem().toString();
                // Maps the shown description back to its value id, stopping at the first match.
                // For example, a selected "Night shift" with id 7 gives "7". The empty entry
                // matches nothing unless a description has the same text, so the method then
                // returns "".
                for (int i=0; value == null && i < fieldList.get(number).data.size(); i++){
                    EmployeeCustomDataValueListModel tmpValue = fieldList.get(number).data.get(i);
                    if(tmpValue.description.equals(spinnerVal)){
                        value = String.valueOf(tmpValue.id);
                    }
                }
            }
        }
        // A null view or an unmatched dropdown yields "" rather than null.
        return value == null? "" : value;
    }

    private EditText createDate(){
        final EditText editText = new EditText(context);

        final Calendar myCalendar = Calendar.getInstance();
        // One formatter both parses the current text and formats the picked date, so a picked date
        // reopens in the picker when the field is tapped again.
        final SimpleDateFormat CUSTOM_DATA_DATE_FORMATTER = new SimpleDateFormat("MM/dd/yyyy");
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are zero-based, as are GregorianCalendar months, so
                // monthOfYear passes through unchanged; month 2 is March and prints as 03.
                Date mDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                String outDate = CUSTOM_DATA_DATE_FORMATTER.format(mDate);
                editText.setText(outDate);
            }
        };
        editText.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On touch down the picker starts at the date already in the field; if the text is
                // empty or does not parse, the calendar keeps its last value, which starts as the
                // current date.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String currentDate = editText.getText().toString();
                    try {
                        Date dateVal = CUSTOM_DATA_DATE_FORMATTER.parse(currentDate);
                        myCalendar.setTimeInMillis(dateVal.getTime());
                    }catch (Exception e){}
                    new DatePickerDialog(context, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    // Returning false on down lets the EditText still handle the touch; other
                    // actions return true and are consumed.
                    return false;
                }
                return true;
            }
        });
        return editText;
    }

    private EditText createCurrency(){
        final EditText editText = new EditText(context);
        // Number input means only digits are typed; the watcher treats them as cents.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // current holds the text this watcher last set, so the change caused by its own
                // setText is recognised and skipped; the listener is also removed while updating.
                if(!editable.toString().equals(current)){
                    editText.removeTextChangedListener(this);

                    // Strips the locale currency symbol, commas, dots and whitespace, leaving
                    // digits. Example: "0.12" plus a typed 3 is "0.123", cleaned to "0123", parsed
                    // as 123, divided by 100 and shown as "1.23"; unparsable text becomes 0.00.
                    String cleanString = editable.toString().replaceAll(String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().getCurrency().getSymbol()), "");

                    double parsed;
                    try{
                        parsed = Double.parseDouble(cleanString);
                    }catch(NumberFormatException e){
                        parsed = 0.00;
                    }

                    // Two decimals always show, so a typed trailing zero is kept
                    String converted = String.format(Locale.US, "%.2f", parsed/100);
                    current = converted;
                    editText.setText(converted);
                    // Keeps the cursor at the end so the next digit is appended.
                    editText.setSelection(converted.length());

                    editText.addTextChangedListener(this);
                }
            }
        });
        return editText;
    }
}
