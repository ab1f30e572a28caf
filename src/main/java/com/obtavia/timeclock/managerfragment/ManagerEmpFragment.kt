/*
 * Runs a manager screen that lists the stored employees and, for one picked employee, shows a
 * detail panel with name, title, number, PIN, photo, admin flag and whether a card or fingerprint
 * is enrolled. All coroutines run in the fragment's own scope, whose Job is created in onAttach
 * and cancelled in onDetach; database work runs on IO and view updates switch to Main. openUser
 * sets selectedEmployee and reloads its stored row into the panel. Leaving the panel or detaching
 * writes a changed PIN to the database and posts it through SyncService. Card and fingerprint
 * enrollment is handed to ManagerActivity popups by serverId.
 */
package com.obtavia.timeclock.managerfragment

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obtavia.timeclock.ManagerActivity
import com.obtavia.timeclock.R
import com.obtavia.timeclock.adapter.EmployeeListAdapter
import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.Employee
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.server.SyncService

import java.text.SimpleDateFormat
import java.util.Date

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManagerEmpFragment : Fragment(), CoroutineScope {

    /**
     * IO is the default dispatcher, so a bare launch, as in saveEmployee, runs off the main
     * thread. Adding job makes every coroutine started here a child that onDetach can cancel.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    /**
     * Replaced on each attach because a cancelled Job cannot take new children; without that, a
     * reattached fragment could launch nothing.
     */
    private var job: Job = Job()

    /**
     * Set by openUser and refreshed in populateUserData. While it is null, the card and
     * fingerprint buttons and both save paths do nothing.
     */
    private var selectedEmployee: Employee? = null
    private lateinit var frgView : View
    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper
    private lateinit var syncService: SyncService
    private lateinit var appDb: AppDatabase

    override fun onAttach(context: Context) {
        super.onAttach(context)
        job = Job()
    }

    override fun onDetach() {
        super.onDetach()
        // The save is launched before the job is cancelled; it reads the PIN from the EditText
        // still referenced by frgView.
        saveEmployeeData()
        job.cancel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        frgView  = inflater.inflate(R.layout.fragment_manager_emp, container, false)

        // Each activity!! here assumes the fragment is attached and throws otherwise.
        sharedPreferencesHelper =
            SharedPreferencesHelper(activity!!)

        syncService = SyncService(activity!!)

        // getDatabase returns a nullable, and the !! makes a missing database fail here rather
        // than at the first query.
        appDb = AppDatabase.getDatabase(activity!!)!!

        val syncLbl = activity!!.getString(R.string.manager_last_synced)

        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Date(Long) takes milliseconds since the epoch, so a stored 0 prints the epoch start
        // shifted to the device's time zone.
        val dateString: String = format.format(Date(sharedPreferencesHelper.lastSyncTime))
        frgView.findViewById<TextView>(R.id.manager_emp_last_sync).text = "$syncLbl $dateString"

        frgView.findViewById<ImageView>(R.id.manager_emp_exit).setOnClickListener(){
            activity!!.finish()
        }

        // Leaving the detail panel hides the keyboard, saves an edited PIN in the background and
        // shows the list again; opening an employee reloads the stored row.
        frgView.findViewById<ImageView>(R.id.manager_emp_cancel).setOnClickListener(){
            hideSoftKeyboard()

           saveEmployeeData()
           showEmpList(frgView)
        }
        frgView.findViewById<ImageView>(R.id.manager_emp_more).setOnClickListener(){
            // The popup opens only when the host is a ManagerActivity; in any other host the tap
            // does nothing.
            if(activity!! is ManagerActivity) (activity!! as ManagerActivity).openEmpPopup()
        }

        // The list is shown first; the detail panel appears only after openUser.
        showEmpList(frgView)


        // Acts only with an employee selected and passes that employee's serverId. Unlike the more
        // button, the host is cast to ManagerActivity without a check.
        frgView.findViewById<LinearLayout>(R.id.manager_emp_get_card_btn).setOnClickListener{
            selectedEmployee?.let{
                (activity!! as ManagerActivity).openCardPopup(it.serverId)
            }
        }


        frgView.findViewById<LinearLayout>(R.id.manager_emp_get_finger_btn).setOnClickListener{
            selectedEmployee?.let{
                (activity!! as ManagerActivity).openFingerPopup(it.serverId)
            }
        }
        return frgView
    }

    private fun saveEmployeeData(){
        if (selectedEmployee != null) {
            // Not cancelled by onDetach, which cancels the fragment's job right after this call.
            launch(Dispatchers.IO + NonCancellable){
                // Loads the stored row by serverId instead of using selectedEmployee, so fields
                // changed since, such as a new card, are kept and only the PIN is replaced. The !!
                // throws if the row is gone.
                val empCopy = appDb.employeeDao().loadByServerId(selectedEmployee!!.serverId)!!
                val pin = frgView.findViewById<EditText>(R.id.manager_emp_pin).text.toString()
                // An unchanged PIN skips both the write and the sync post. For example, stored
                // "1234" and typed "1234" does nothing, while typed "1235" saves and posts.
                if(empCopy.pin != pin) {
                    empCopy.pin = pin
                    appDb.employeeDao().save(empCopy)
                    syncService.doPostSyncEmployee(empCopy)
                }
            }
        }
    }


    fun openUser(emp: Employee){
        selectedEmployee = emp
        populateUserData()
    }
    fun populateUserData(){
        // Blocks the calling thread for 500 ms before the reload is launched.
        Thread.sleep(500)
        launch(Dispatchers.Main) {
            // The stored row, by serverId, so that a card or fingerprint enrolled since the list
            // loaded shows.
            selectedEmployee = withContext(Dispatchers.IO) { selectedEmployee?.let { appDb.employeeDao().loadByServerId(it.serverId)!! } }
            // The panel replaces the list only when an employee is selected.
            selectedEmployee?.let {
                frgView.findViewById<LinearLayout>(R.id.manager_emp_list_view).visibility = View.GONE
                frgView.findViewById<LinearLayout>(R.id.manager_emp_data_view).visibility = View.VISIBLE
                frgView.findViewById<TextView>(R.id.manager_emp_name).text = it.name
                frgView.findViewById<TextView>(R.id.manager_emp_title).text = it.title
                val empNum =
                    "${activity!!.getString(R.string.manager_emp_number)} ${it.employeeNumber}"
                frgView.findViewById<TextView>(R.id.manager_emp_number).text = empNum

                frgView.findViewById<EditText>(R.id.manager_emp_pin).setText(it.pin)

                if (it.photo == null) {
                    frgView.findViewById<ImageView>(R.id.manager_emp_img).setImageDrawable(

                        activity!!.getDrawable(R.drawable.ic_big_round_no_dot)
                    )
                } else {
                    // A photo is stored as Base64 text. If decoding gives null, the image view is
                    // left as it was.
                    val bitmap: Bitmap? = AppDatabase.getPhotoFromBase64(it.photo)

                    bitmap?.let {
                        val roundedDrawable =
                            RoundedBitmapDrawableFactory.create(activity!!.resources, bitmap)
                        // Crops the bitmap to a circle for the avatar.
                        roundedDrawable.isCircular = true
                        frgView.findViewById<ImageView>(R.id.manager_emp_img)
                            .setImageDrawable(roundedDrawable)
                    }

                }

                frgView.findViewById<SwitchCompat>(R.id.manager_emp_is_admin).isChecked = it.canManageTimeClock

                // A null or blank card shows the plain enroll style with the first label; any
                // other value shows the "yes" style with the second label. The fingerprint check
                // below follows the same rule.
                if (it.card.isNullOrBlank()) {
                    frgView.findViewById<LinearLayout>(R.id.manager_emp_get_card_btn)
                        .setBackgroundResource(R.drawable.reenroll_btn)
                    frgView.findViewById<TextView>(R.id.manager_emp_get_card_msg).text = activity!!.getText(R.string.manager_emp_card_reader_btn)
                } else {
                    frgView.findViewById<LinearLayout>(R.id.manager_emp_get_card_btn)
                        .setBackgroundResource(R.drawable.reenroll_btn_yes)
                    frgView.findViewById<TextView>(R.id.manager_emp_get_card_msg).text = activity!!.getText( R.string.manager_emp_card_reader2_btn)
                }
                if (it.fingerprint.isNullOrBlank()) {
                    frgView.findViewById<LinearLayout>(R.id.manager_emp_get_finger_btn)
                        .setBackgroundResource(R.drawable.reenroll_btn)
                    frgView.findViewById<TextView>(R.id.manager_emp_get_finger_msg).text = activity!!.getText(R.string.manager_emp_finger_print_btn)
                } else {
                    frgView.findViewById<LinearLayout>(R.id.manager_emp_get_finger_btn)
                        .setBackgroundResource(R.drawable.reenroll_btn_yes)
                    frgView.findViewById<TextView>(R.id.manager_emp_get_finger_msg).text = activity!!.getText(R.string.manager_emp_finger_print2_btn)
                }
            }
        }
    }
    private fun showEmpList(view: View){
        val frg = this
        // Inside launch, this is the CoroutineScope receiver, so the fragment is captured
        // beforehand as frg for the adapter.
        launch (Dispatchers.Main){

            // The query runs on IO, and await resumes on Main before the RecyclerView is touched.
            val empListTask = async(Dispatchers.IO) {
                appDb.employeeDao().getAll()
            }
            val empList = empListTask.await()

            view.findViewById<RecyclerView>(R.id.manager_emp_list).adapter =
                EmployeeListAdapter(frg, empList)

            view.findViewById<RecyclerView>(R.id.manager_emp_list).layoutManager =
                LinearLayoutManager(activity!!)
        }
        // These run at once, before the coroutine finishes, so the list view shows empty until the
        // query returns.
        frgView.findViewById<LinearLayout>(R.id.manager_emp_list_view).visibility = View.VISIBLE
        frgView.findViewById<LinearLayout>(R.id.manager_emp_data_view).visibility = View.GONE
    }

    /**
     * Like saveEmployeeData, writes the PIN onto the row stored under the serverId; unlike it,
     * writes and syncs without comparing. The Job is returned so callers can wait for it.
     */
    fun saveEmployee(): Job = launch {

        // Runs in the fragment's default IO context, not on Main.
        hideSoftKeyboard()
        selectedEmployee?.let {
            // The stored row is reloaded so only its PIN changes; the !! throws if no row has that
            // serverId.
            val empCopy = appDb.employeeDao().loadByServerId(it.serverId)!!
            empCopy.pin = frgView.findViewById<EditText>(R.id.manager_emp_pin).text.toString()

            // The database save and the sync post run one after the other on IO, and the returned
            // Job completes after both.
            withContext(Dispatchers.IO) {
                appDb.employeeDao().save(empCopy)
                syncService.doPostSyncEmployee(empCopy)
            }
        }
    }

    fun hideSoftKeyboard() {
        try {
            val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any failure is swallowed silently, including the !! on currentFocus when no view has
            // focus.
            imm.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
        }
    }
}
