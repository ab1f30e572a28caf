/*
 * Tests InOutActivity's dropdown and custom-field rules without any login. info() reads the
 * "inOut" object from the server's data file and clears every selected id. screen() puts that info
 * into InOutActivity's static fields and builds the activity. choose() picks a spinner entry by
 * its text and lets the listeners run. The tests then read the spinner items back to check which
 * projects, tasks, sub-projects and sub-tasks are offered and which area id the punch carries.
 * They also check which custom-field slots show and how CustomDataHelper reads and writes values.
 */
package com.obtavia.timeclock

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.obtavia.timeclock.server.model.CustomDataField
import com.obtavia.timeclock.server.model.WorkLocationArea
import com.obtavia.timeclock.server.modelResponse.EmployeeTimesheetInfoGet
import com.obtavia.timeclock.util.CustomDataHelper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.FileReader

class InOutRulesTest : AppTest() {

    private fun info(): EmployeeTimesheetInfoGet {
        // This is the same JSON file that the test server loads, so the screen gets the data the
        // server would send.
        val inOut = JsonParser.parseReader(FileReader("stubs/server/data.json")).asJsonObject["inOut"]
        return Gson().fromJson(inOut, EmployeeTimesheetInfoGet::class.java).apply { // nothing chosen yet, as the server says it
            selectedPaycodeId = null; selectedAssignmentId = null; selectedWorkLocationId = null; selectedWorkLocationAreaId = null
            selectedProjectId = null; selectedSubProjectId = null; selectedTaskId = null; selectedSubTaskId = null
        }
    }

    /**
     * Lists every adapter item, including the "---" entry at position 0.
     */
    private fun InOutActivity.items(spinner: Int): List<Any> =
            findViewById<Spinner>(spinner).adapter.let { a -> (0 until a.count).map { a.getItem(it) } }

    private fun InOutActivity.choose(spinner: Int, text: String) {
        // onUserInteraction is called before the selection, as a real tap would do. The main
        // looper is then idled so the selection listener runs and the dependent spinners are
        // refilled before the caller reads them.
        onUserInteraction()
        val s = findViewById<Spinner>(spinner)
        s.setSelection(items(spinner).indexOf(text))
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * The statics are set before buildActivity so they are in place when setup creates and resumes
     * the activity.
     */
    private fun screen(info: EmployeeTimesheetInfoGet): InOutActivity {
        InOutActivity.empInfo = info
        InOutActivity.isOfflineMode = false
        val intent = Intent(RuntimeEnvironment.getApplication(), InOutActivity::class.java)
        val screen = Robolectric.buildActivity(InOutActivity::class.java, intent).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun tasksAndSubProjectsFollowTheChosenProjectOrArea() {
        val screen = screen(info())

        // Worked case: with nothing chosen, tasks offer only Cleaning. The Loading dock area
        // widens them to Unloading and Cleaning. The Inventory project narrows them to Counting
        // and offers its sub-project Spring count. Counting then offers the sub-task Shelves.
        assertEquals(listOf("---", "Inventory"), screen.items(R.id.in_out_project)) // the inactive one is not offered
        assertEquals(listOf("---", "Cleaning"), screen.items(R.id.in_out_task))
        screen.choose(R.id.in_out_work_area, "Loading dock")
        assertEquals(listOf("---", "Unloading", "Cleaning"), screen.items(R.id.in_out_task))
        screen.choose(R.id.in_out_project, "Inventory")
        assertEquals(listOf("---", "Counting"), screen.items(R.id.in_out_task))
        assertEquals(listOf("---", "Spring count"), screen.items(R.id.in_out_sub_project))
        screen.choose(R.id.in_out_task, "Counting")
        assertEquals(listOf("---", "Shelves"), screen.items(R.id.in_out_sub_task))
    }

    @Test
    fun theWorkAreaIsShownAndChosenAmongTheChosenLocationsAreas() {
        val screen = screen(info().apply {
            // The Store's employer id is set to 9702, and 9702 is given as the selected location.
            // The screen must therefore match locations on the employer id to find the Store and
            // offer its areas.
            availableWorkLocations[1].employerWorkLocationId = 9702 // the employer's id of the Store is not its own
            availableWorkLocationAreas = availableWorkLocationAreas + WorkLocationArea(804, 702, "DOCK2", "Loading dock")
            selectedWorkLocationId = 9702
            selectedWorkLocationAreaId = 803
        })
        // Selected area 803 shows as Tills and goes into the punch. Choosing the added Loading
        // dock entry puts 804 in the punch instead.
        assertEquals("Tills", screen.findViewById<Spinner>(R.id.in_out_work_area).selectedItem)
        assertEquals(803, screen.employeePunch.workLocationAreaId)
        screen.choose(R.id.in_out_work_area, "Loading dock")
        assertEquals(804, screen.employeePunch.workLocationAreaId)
    }

    @Test
    fun customFieldsFillTheirSlotsInTheServersOrderWhateverTheirIds() {
        // The fields get ids 7, 8 and so on, which match no slot number. Slots 1 and 2 still show
        // and slot 3 stays hidden, so slots follow the fields' list order, not their ids.
        val screen = screen(info().apply { customFieldsData.forEachIndexed { i, field -> field.customFieldId = 7 + i } })
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.in_out_custom_value_1_layout).visibility)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.in_out_custom_value_2_layout).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.in_out_custom_value_3_layout).visibility)
    }

    @Test
    fun customFieldValuesAreSentAsTheServerKeepsThem() {
        val fields = info().customFieldsData
        val helper = CustomDataHelper(RuntimeEnvironment.getApplication())
        val dropdown = helper.createCustomField(fields[1]) as Spinner
        // A blank dropdown reads as the text "null". Setting "2" shows Late and reads back as "2",
        // so the stored value and the shown label differ.
        assertEquals("null", helper.getCustomValue(dropdown, 1, fields)) // left blank
        helper.setCustomValue(dropdown, "2", fields[1])
        assertEquals("Late", dropdown.selectedItem)
        assertEquals("2", helper.getCustomValue(dropdown, 1, fields))

        val checkbox = helper.createCustomField(CustomDataField("Safety vest", "CHECKBOX")) as CheckBox
        // An unchecked box reads "false". "TRUE ", with its capitals and trailing space, still
        // checks the box, which then reads "true".
        assertEquals("false", helper.getCustomValue(checkbox, 0, fields))
        helper.setCustomValue(checkbox, "TRUE ", fields[0])
        assertEquals("true", helper.getCustomValue(checkbox, 0, fields))

        // Each typed digit shifts in as cents: "1", "10", "105" gives 1.05. Seven more zeros give
        // 10500000.00.
        val amount = helper.createCustomField(CustomDataField("Tips", "CURRENCY")) as EditText // typed as cents
        "105".forEach { amount.append(it.toString()) }
        assertEquals("1.05", amount.text.toString())
        "0000000".forEach { amount.append(it.toString()) }
        assertEquals("10500000.00", amount.text.toString())
    }
}
