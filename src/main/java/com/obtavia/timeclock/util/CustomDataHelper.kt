/*
 * Builds Android input views for custom data fields and moves values between those views and
 * strings. createCustomField picks a widget from the field's type string, uses a plain EditText
 * for unknown types, and sizes it full width with wrapped height. setCustomValue and
 * getCustomValue then branch on the view's class (EditText, CheckBox or Spinner), not on the field
 * type. Dropdowns show descriptions but exchange entry ids as values, so lookups need the same
 * CustomDataField data the spinner was built from. The held Context is used to construct every
 * view.
 */
package com.obtavia.timeclock.util

import android.app.DatePickerDialog
import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import com.obtavia.timeclock.R
import com.obtavia.timeclock.adapter.ArrayAdapterHelper
import com.obtavia.timeclock.server.model.CustomDataField

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

/**
 * Class for common custom data operations
 */
class CustomDataHelper(context: Context) {

    private val context = context

    companion object {
        const val CUSTOM_DATA_TEXT = "TEXT"
        const val CUSTOM_DATA_NUMBER = "NUMBER"
        const val CUSTOM_DATA_MEMO = "MEMO"
        const val CUSTOM_DATA_CHECKBOX = "CHECKBOX"
        const val CUSTOM_DATA_DROPDOWN = "DROPDOWN"
        const val CUSTOM_DATA_DATE = "DATE"
        const val CUSTOM_DATA_CURRENCY = "CURRENCY"
        /**
         * Date fields use this formatter both to write the picked date and to parse the text back
         * when the picker reopens, so both directions agree on month/day/year order.
         */
        val CUSTOM_DATA_DATE_FORMATTER = SimpleDateFormat("MM/dd/yyyy")
    }

    /**
     * Method for creating instance of custom field
     */
    fun createCustomField(customFieldModel: CustomDataField): View {

        // Matching is exact and case-sensitive, so a type such as "text" falls through to a plain
        // EditText.
        val view = when (customFieldModel.type) {
            CUSTOM_DATA_TEXT -> createEditText()
            CUSTOM_DATA_NUMBER -> createNumber()
            CUSTOM_DATA_MEMO -> createMemo()
            CUSTOM_DATA_CHECKBOX -> createCheckBox(customFieldModel.name)
            CUSTOM_DATA_DROPDOWN -> createSpinner(customFieldModel)
            CUSTOM_DATA_DATE -> createDate()
            CUSTOM_DATA_CURRENCY -> createCurrency()
            else -> createEditText()
        }
        // These are LinearLayout params, so the full-width sizing applies when the parent is a
        // LinearLayout.
        view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)

        return view
    }

    /**
     * Method sets custom field value
     */
    fun setCustomValue(view: View, value: String?, customDataField: CustomDataField) {
        // A null value leaves the view untouched, so it keeps its defaults: empty text, an
        // unchecked box, or the spinner's first entry.
        if (value != null) {
            if (view is EditText) {
                view.setText(value)
            } else if (view is CheckBox) {
                // Only "true" in any letter case, with surrounding whitespace allowed, checks the
                // box; any other value leaves the box as it is and never unchecks it.
                if (value.isNotEmpty() && value.toLowerCase().trim() == "true") {
                    view.isChecked = true
                }
            } else if (view is Spinner) {
                // The value is compared with each entry id as a string, so "7" selects the entry
                // with id 7; when no id matches, the selection does not change.
                val customValue = customDataField.data?.firstOrNull {
                    it.id.toString() == value
                }
                val adapter = view.adapter as ArrayAdapter<String>
                if (customValue != null) {
                    // The adapter holds descriptions, not ids, so the matched entry is found by
                    // its description.
                    view.setSelection(adapter.getPosition(customValue.description))
                }
            }
        }
    }

    /**
     * Method return custom field value
     */
    fun getCustomValue(view: View, fieldIndex: Int, customDataList: List<CustomDataField>): String {
        // Every EditText-based field returns its text exactly as shown, so a currency field
        // returns "12.34".
        return if (view is EditText) {
            view.text.toString()
        } else if (view is CheckBox) {
            if (view.isChecked) "true" else "false"
        } else if (view is Spinner) {
            // The shown description is mapped back to an id through the field at fieldIndex, so
            // the list and index must match the field this spinner was built from. When nothing
            // matches, such as the blank entry, the null result becomes the string "null".
            val description = view.selectedItem.toString()
            customDataList[fieldIndex].data?.firstOrNull {
                it.description == description
            }?.id.toString()
        } else {
            ""
        }
    }

    private fun createEditText(): EditText {
        return EditText(context)
    }

    private fun createMemo(): EditText {
        val editText = EditText(context)
        // A multi-line input type with the no-enter-action flag lets Enter insert newlines; the
        // field shows four lines and scrolls for more.
        editText.setSingleLine(false)
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION)
        editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        editText.isVerticalScrollBarEnabled = true
        editText.setLines(4)
        return editText
    }

    private fun createNumber(): EditText {
        val editText = EditText(context)
        // Digits only: this input type alone allows no decimal point or sign.
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        return editText
    }

    private fun createCheckBox(title: String): CheckBox {
        val checkbox = CheckBox(context)
        checkbox.text = title
        return checkbox
    }

    private fun createSpinner (model: CustomDataField): Spinner {
        val spinner = Spinner(context)
        val adapterList = mutableListOf<String>()

        // The placeholder is added before the sort, so its position depends on how its text sorts
        // among the descriptions. Inactive entries are left out.
        adapterList.add(context.getString(R.string.empty_val))
        model.data?.forEach {
            if (it.isActive) {
                adapterList.add(it.description)
            }
        }
        adapterList.sort()
        spinner.adapter = ArrayAdapterHelper.prepareArrayAdapter(context, adapterList)
        return spinner
    }

    private fun createDate(): EditText {
        val editText = EditText(context)
        // One calendar serves every touch, so the picker opens on the date parsed from the text.
        // If the text does not parse, it opens on the last date the calendar held, which starts as
        // now.
        val myCalendar = Calendar.getInstance()
        val date = DatePickerDialog.OnDateSetListener { _, year, month, day ->
            val date = GregorianCalendar(year, month, day).time
            val dateString = CUSTOM_DATA_DATE_FORMATTER.format(date)
            editText.setText(dateString)
        }
        editText.setOnTouchListener{ _, p1 ->
            if (p1.action == MotionEvent.ACTION_DOWN) {
                val editTextExpDate = editText.text.toString()
                try {
                    // Empty or malformed text throws here, and the catch ignores it.
                    val dateExp: Date = CUSTOM_DATA_DATE_FORMATTER.parse(editTextExpDate)
                    myCalendar.setTimeInMillis(dateExp.time)
                } catch (ex: Exception) {
                }
                DatePickerDialog(
                    context,
                    date,
                    myCalendar[Calendar.YEAR],
                    myCalendar[Calendar.MONTH],
                    myCalendar[Calendar.DAY_OF_MONTH]).show()
                // Returning false on ACTION_DOWN lets the EditText handle the touch too; every
                // other action returns true and is consumed.
                false
            } else true
        }
        return editText
    }

    private fun createCurrency(): EditText {
        val editText = EditText(context)
        editText.inputType = InputType.TYPE_CLASS_NUMBER

        editText.addTextChangedListener(object : TextWatcher {
            private var current = ""

            override fun afterTextChanged(editable: Editable?) {
                // The check against current and the removal of this listener stop this listener's
                // own setText from starting the formatting again.
                if (editable.toString() != current) {
                    editText.removeTextChangedListener(this)

                    // Strip currency symbol, separators and whitespace before parsing
                    val cleanString: String = editable.toString().replace(
                        Regex(String.format("[%s,.\\s]", NumberFormat.getCurrencyInstance().currency?.symbol)),
                        "")
                    // Text that still fails to parse becomes 0.0 and shows as "0.00".
                    val parsedValue = try {  cleanString.toDouble() } catch(e: NumberFormatException) { 0.0 }
                    // Input is read as cents: typing 1234 gives 12.34, and typing 5 after 12.34
                    // strips to 12345 and gives 123.45; two decimals always show, so 0.10 keeps
                    // its zero.
                    val formatString = String.format(Locale.US, "%.2f", parsedValue/100.00)

                    current = formatString
                    editText.setText(formatString)
                    // The cursor moves to the end so the next digit is appended.
                    editText.setSelection(formatString.length)
                    editText.addTextChangedListener(this)
                }
            }
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        return editText
    }
}
