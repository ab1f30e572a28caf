/*
 * Shows a manager screen that lists the cached employee time entries from the local database, lets
 * the user delete one or all of them or post them to the server, and shows the last sync time.
 * Coroutines run in a scope that defaults to the IO dispatcher and is tied to a Job. Database
 * reads run on IO, and adapters are swapped on Main. onCreateView must run before delAllItems,
 * delItem, syncAll or reloadData, because they use lateinit fields that only it assigns.
 */
package com.obtavia.timeclock.managerfragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obtavia.timeclock.ManagerActivity
import com.obtavia.timeclock.R
import com.obtavia.timeclock.adapter.CachedTimeListAdapter
import com.obtavia.timeclock.data.AppDatabase
import com.obtavia.timeclock.data.SharedPreferencesHelper
import com.obtavia.timeclock.server.SyncService
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ManagerCachedTimeFragment: Fragment(), CoroutineScope {

    private var job: Job = Job()
    /**
     * The getter reads the current job on every launch, so coroutines started after onAttach
     * replaces the job become its children.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private lateinit var frgView : View
    private lateinit var syncService : SyncService
    private lateinit var appDb: AppDatabase
    /**
     * Set to this in onCreateView and passed as the first argument of every CachedTimeListAdapter
     * built here.
     */
    private lateinit var meParent : ManagerCachedTimeFragment

    private lateinit var sharedPreferencesHelper: SharedPreferencesHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_manager_cached_time, container, false)
        frgView = view

        sharedPreferencesHelper =  SharedPreferencesHelper(activity!!)

        syncService = SyncService(activity!!)
        appDb = AppDatabase.getDatabase(activity!!)!!
        meParent = this

        // Launch a coroutine to load data from the database
        launch(Dispatchers.Main) {
            // Awaiting at once keeps the query off the main thread while the adapter is still set
            // only after the rows arrive.
            val empTimeList = async(Dispatchers.IO) {
                appDb.employeeTimeDao().getAll()
            }.await()

            // After loading data, update UI
            view.findViewById<RecyclerView>(R.id.cached_time_list).adapter = CachedTimeListAdapter(meParent , empTimeList)
            view.findViewById<RecyclerView>(R.id.cached_time_list).layoutManager = LinearLayoutManager(activity!!)
        }

        view.findViewById<View>(R.id.cached_time_more).setOnClickListener{
            // The "more" button does nothing unless the host activity is a ManagerActivity.
            if (activity!! is ManagerActivity) {
                (activity!! as ManagerActivity).openTimePopup()
            }
        }
        view.findViewById<View>(R.id.cached_time_back).setOnClickListener{
            activity!!.finish()
        }

        val sLabel = activity!!.getString(R.string.manager_last_synced)
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Date(long) reads lastSyncTime as epoch milliseconds, formatted in the device's default
        // time zone.
        val dtStr = sdf.format(Date(sharedPreferencesHelper.lastSyncTime))
        view.findViewById<TextView>(R.id.cached_time_last_sync).text = "$sLabel $dtStr"

        return view
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A cancelled Job cannot start new children, so each attach gets a fresh one.
        job = Job()
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels all coroutines still running from this fragment.
        job.cancel()
    }

    /**
     * Clears every cached time row and resets the employees' punch status in one IO block, then
     * shows an empty list without querying again.
     */
    fun delAllItems() = launch {
        withContext(Dispatchers.IO) {
            appDb.employeeTimeDao().clear()
            appDb.employeeDao().resetEmployeesPunchStatus()
        }
        launch(Dispatchers.Main) {
            frgView.findViewById<RecyclerView>(R.id.cached_time_list).adapter = CachedTimeListAdapter(meParent , ArrayList())
            frgView.findViewById<RecyclerView>(R.id.cached_time_list).layoutManager = LinearLayoutManager(activity!!)
        }
    }

    /**
     * Deletes the row with this id, then queries and shows the whole list again.
     */
    fun delItem(id: Int) = launch {
        withContext(Dispatchers.IO) {
            appDb.employeeTimeDao().delete(id)
        }
        launch(Dispatchers.Main) {
            val empTimeList = async(Dispatchers.IO) {
                appDb.employeeTimeDao().getAll()
            }.await()
            frgView.findViewById<RecyclerView>(R.id.cached_time_list).adapter = CachedTimeListAdapter(meParent , empTimeList)
            frgView.findViewById<RecyclerView>(R.id.cached_time_list).layoutManager = LinearLayoutManager(activity!!)
        }
    }
    /**
     * Reads all cached rows and passes them to the sync service. The list shown and the last-sync
     * label are not refreshed here.
     */
    fun syncAll() = launch {
        launch(Dispatchers.IO) {
            val empTimeList = async(Dispatchers.IO) {
                appDb.employeeTimeDao().getAll()
            }.await()
            syncService.doPostSyncCachedTime(empTimeList)
        }
    }

    /**
     * Only the adapter is replaced, so the layout manager set earlier by onCreateView must already
     * be in place.
     */
    fun reloadData() = launch {
        val empTimeList = async(Dispatchers.IO) {
            appDb.employeeTimeDao().getAll()
        }.await()
        launch(Dispatchers.Main) {
            frgView.findViewById<RecyclerView>(R.id.cached_time_list).adapter = CachedTimeListAdapter(meParent , empTimeList)
        }
    }
}
