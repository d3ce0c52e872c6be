/*
 * Lets the user pull step counts from Health Connect for a time range given in the launching
 * intent, then hands them to StepSyncManager for upload. The confirm button checks the Health
 * Connect SDK status and either shows an install prompt that opens the store listing, or checks
 * permissions in a coroutine. If the read-steps permission is held, the range is split into hourly
 * buckets and uploaded; otherwise the system permission screen is launched. Sync outcomes come
 * back as GoogleFitSyncEvent on EventBus, which this activity receives only between onResume and
 * onPause.
 */
package com.galvonex.app.phr.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.request.AggregateGroupByDurationRequest
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.lifecycle.lifecycleScope
import com.galvonex.app.phr.R
import app.api.PhrDataStore
import app.api.PhrRequestService
import app.event.GoogleFitSyncEvent
import app.event.SyncRequestEvent
import app.health.DebouncedClickListener
import app.health.StepSyncManager
import app.util.AppUtils
import org.greenrobot.eventbus.EventBus
import com.galvonex.app.phr.fragment.PHRDialogFragment
import com.galvonex.app.phr.helper.StepDuration
import com.galvonex.phr.BaseApplication
import com.galvonex.phr.manager.PreferenceManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.launch
import org.apache.commons.lang3.StringUtils
import org.greenrobot.eventbus.Subscribe
import java.time.Duration
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

class HealthConnectActivity : AppCompatActivity() {
    /**
     * Epoch milliseconds read from the intent extras in onCreate; they stay 0 when extras are
     * absent, and Bundle.getLong also returns 0 for a missing key.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    private val permissionContract = PermissionController.createRequestPermissionResultContract()
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity reaches STARTED; the callback gets the set of permissions granted after the system
     * screen closes.
     */
    private val permissionLauncher = registerForActivityResult(permissionContract) { granted ->
        onPermissionsResult(granted)
    }

    /**
     * Deferred so that getOrCreate, which throws when no provider is available, first runs only
     * after the confirm handler has checked the SDK status.
     */
    private val healthConnectClient by lazy {
        HealthConnectClient.getOrCreate(BaseApplication.getAppContext())
    }

    private fun showHealthConnectInstallDialog() {
           // Single-button bottom-sheet dialog; its button closes the dialog through
           // openPlayStoreListing after starting the store.
           val fragment = PHRDialogFragment.newInstance(2, R.style.TransparentBottomSheetDialogFragment, PHRDialogFragment.BUTTON_MODE.ONE)
           fragment.setTitle("提醒")
           fragment.setMessage("您尚未安裝Health Connect，請下載後再進行資料同步")
           fragment.setFirstButton(getString(R.string.ok)) { v ->
               openPlayStoreListing(fragment, v)
           }
           fragment.isCancelable = true
           fragment.show(supportFragmentManager, PHRDialogFragment::class.java.simpleName)
    }

    private fun openPlayStoreListing(fragment: PHRDialogFragment, v :View) {
        // Points the store app at the Health Connect listing and passes an onboarding deep link as
        // the url parameter.
        val uriString = "market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding"
        val context = BaseApplication.getAppContext()!!
        val intent = Intent(Intent.ACTION_VIEW).apply {
            setPackage("com.android.vending")
            data = Uri.parse(uriString)
            putExtra("overlay", true)
            putExtra("callerId", BaseApplication.getAppContext()!!.packageName)
            // NEW_TASK is required because the intent is started from the application context, not
            // from this activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }

        context.startActivity(intent)
        fragment.dismiss() // 關閉 Dialog
    }

    private fun showSyncDoneToast() {
        Toast.makeText(BaseApplication.getAppContext(), R.string.user_center_confirm_upload_fail_complete_sync, Toast.LENGTH_SHORT).show()
    }

    private fun showSyncDoneToastFromDialog() {
        Toast.makeText(BaseApplication.getAppContext(), R.string.user_center_confirm_upload_fail_complete_sync, Toast.LENGTH_SHORT).show()
    }

    private fun showSyncErrorToast() {
        Toast.makeText(BaseApplication.getAppContext(), R.string.user_center_confirm_upload_fail_request_url_fail, Toast.LENGTH_SHORT).show()
    }

    private fun onPermissionsResult(granted: Set<String>) {
        // Only shows a confirmation toast; it does not start the sync, so the user must press
        // confirm again.
        val allGranted = granted.containsAll(requiredPermissions)
        if (allGranted) {
            Toast.makeText(BaseApplication.getAppContext(), "檢查元件與權限完成！", Toast.LENGTH_SHORT).show()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_connect)

        // Missing extras leave both bounds at 0, which later converts to the epoch start in the
        // device time zone.
        val extras = intent.extras
        if (extras != null) {
            startTime = extras.getLong("startTime")
            endTime = extras.getLong("endTime")
        }

        val title = findViewById<TextView>(R.id.title)
        title.text = "健康資料上傳"

        findViewById<ConstraintLayout>(R.id.btn_back).setOnClickListener(object :
            DebouncedClickListener() {
            override fun onThrottledClick(v: View) {
                finish()
            }
        })


        findViewById<Button>(R.id.confirm_button).setOnClickListener(object :
            DebouncedClickListener() {
            override fun onThrottledClick(v: View) {
                // Only the provider-update status leads to the install dialog directly; any status
                // other than the two unavailable ones goes on to the AppUtils check.
                when (HealthConnectClient.getSdkStatus(BaseApplication.getAppContext())) {
                    HealthConnectClient.SDK_UNAVAILABLE -> {
                    }

                    HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                        showHealthConnectInstallDialog()
                    }

                    else -> {
                        if (AppUtils.hasHealthDataApp()) {
                            // lifecycleScope cancels the permission check and aggregation if the
                            // activity is destroyed mid-call.
                            lifecycleScope.launch {
                                checkPermissionsAndRun(healthConnectClient)
                            }
                        } else {
                            showHealthConnectInstallDialog()
                        }
                    }
                }
            }
        })

    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Unregistering here pairs with registration in onResume, so sync events posted while paused
     * are not delivered to this activity.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    /**
     * Without a threadMode, EventBus calls this on the posting thread, which is why each toast is
     * wrapped in runOnUiThread.
     */
    @Subscribe
    fun onSyncGoogleFitFinishedEvent(event: GoogleFitSyncEvent) {
        // On success, either the sync time is saved and StepSyncManager's own last time is
        // cleared, or a SyncRequestEvent asks for another round.
        if (event.isSuccess()) {
            if (!event.isResyncNeeded()) {
                PreferenceManager.getInstance().setLastGoogleFitSyncTime(BaseApplication.getToken(), System.currentTimeMillis())
                StepSyncManager.getInstance().clearLastSyncTime()
            } else {
                EventBus.getDefault().post(SyncRequestEvent())
            }
            if (event.isShowToast()) {
                runOnUiThread { showSyncDoneToast() }
            }
            val ap_token = PhrDataStore.getInstance().apToken
            val access_token = PhrDataStore.getInstance().accessToken
            // The latest-data fetch runs only on success and only when both stored tokens are
            // non-empty.
            if (StringUtils.isNotEmpty(ap_token) && StringUtils.isNotEmpty(access_token)) {
                PhrRequestService.getInstance().getLatestPhrDataByType(ap_token, access_token, "")
            }
        } else if (event.isCompleted()) {
            if (!event.isResyncNeeded()) {
                PreferenceManager.getInstance().setLastGoogleFitSyncTime(BaseApplication.getToken(), System.currentTimeMillis())
                StepSyncManager.getInstance().clearLastSyncTime()
            } else {
                EventBus.getDefault().post(SyncRequestEvent())
            }
            if (event.isShowToast()) {
                runOnUiThread { showSyncDoneToastFromDialog() }
            }
        } else if (event.isShowToast()) {
            runOnUiThread { showSyncErrorToast() }
        }
    }

    /**
     * Aggregates the step counts of the given time range into hourly buckets and uploads them.
     */
    suspend fun aggregateStepsIntoMinutes(
        healthConnectClient: HealthConnectClient,
        fromTime: LocalDateTime,
        toTime: LocalDateTime,
    ) {
        try {
            // One result per hour slice between the two bounds; for example, 09:00 to 12:00 yields
            // three buckets: 09–10, 10–11 and 11–12.
            val response = healthConnectClient.aggregateGroupByDuration(
                AggregateGroupByDurationRequest(
                    metrics = setOf(StepsRecord.COUNT_TOTAL),
                    timeRangeFilter = TimeRangeFilter.between(fromTime, toTime),
                    timeRangeSlicer = Duration.ofHours(1L)
                )
            )
            val stepDurations = java.util.ArrayList<StepDuration>()
            for (durationResult in response) {
                val step = durationResult.result[StepsRecord.COUNT_TOTAL]
                val startTime = durationResult.startTime.toEpochMilli()
                val endTime = durationResult.endTime.toEpochMilli()
                // A bucket without steps is left out, so if 10–11 had none, two StepDuration
                // entries are uploaded.
                step?.let {
                    // The result may be null if no data is available in the time range
                    stepDurations.add(StepDuration(it, startTime, endTime))
                }
            }

            // When no bucket has data, nothing is uploaded and a sync event is posted directly so
            // listeners still get an outcome.
            if (stepDurations.size > 0) {
                StepSyncManager.getInstance().uploadStepDurations(stepDurations, true, false, false)
            } else {
                EventBus.getDefault().post(GoogleFitSyncEvent(true, true, false, false));
            }
        } catch (e: Exception) {
            // Any failure from the query or upload is wrapped with a fixed message, reported to
            // Crashlytics, and turned into a failure event, so the exception never reaches the
            // coroutine.
            val ex = Exception("GoogleFitUtil syncGoogleFitStepsRecord exception：", e)
            FirebaseCrashlytics.getInstance().recordException(ex)
            EventBus.getDefault().post(GoogleFitSyncEvent(false, true, true, false))
        }
    }

    suspend fun checkPermissionsAndRun(healthConnectClient: HealthConnectClient) {
        val granted = healthConnectClient.permissionController.getGrantedPermissions()
        // Requires every permission in requiredPermissions, which here is only read access to
        // StepsRecord.
        if (granted.containsAll(requiredPermissions)) {
            // The epoch bounds become local date-times in the device's default zone, so the hourly
            // slices follow local clock hours.
            val fromTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), ZoneId.systemDefault())
            val toTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(endTime), ZoneId.systemDefault())
            aggregateStepsIntoMinutes(healthConnectClient, fromTime, toTime)
        } else {
            // The result arrives in onPermissionsResult through permissionLauncher; this call does
            // not wait for it or retry the aggregation.
            permissionLauncher.launch(requiredPermissions)
        }
    }

    companion object {
        /**
         * Shared by the pre-check, the launcher request and the result check, so all three test
         * the same set.
         */
        private val requiredPermissions =
            setOf(HealthPermission.getReadPermission(StepsRecord::class))
    }

}
