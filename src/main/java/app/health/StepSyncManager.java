package app.health;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.ConfigFlags;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.apache.commons.lang3.time.DateUtils;
import app.event.GoogleFitSyncEvent;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import app.util.AppUtils;

import android.content.Context;
import android.content.Intent;

import com.galvonex.app.phr.activity.HealthConnectActivity;
import com.galvonex.app.phr.helper.StepDuration;
import com.galvonex.phr.BaseApplication;
import com.galvonex.phr.connection.request.feed.param.PhrDataParam;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Process-wide singleton that turns step durations into upload rows and asks the server for the
 * steps last-sync time.
 */
public class StepSyncManager {
    private String dataType = "Steps";
    private static volatile StepSyncManager instance;

    private StepSyncManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked locking; the field is volatile so that a thread skipping the lock never sees
     * a partly constructed instance.
     */
    public static StepSyncManager getInstance() {
        if (instance == null) {
            synchronized (StepSyncManager.class) {
                if (instance == null) {
                    instance = new StepSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only requests the last sync time; autoSync is passed on to that request. The answer opens
     * the step reader (onLastSyncTime).
     */
    public void syncSteps(boolean autoSync, boolean toastOn) {
        updateLastSyncTime(autoSync);
    }

    /**
     * Sends nothing when either token is empty.
     */
    public void updateLastSyncTime(boolean isAutoSync) {
        String apToken = PhrDataStore.getInstance().getApToken();
        String phrToken = PhrDataStore.getInstance().getAccessToken();
        if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(phrToken))
            PhrRequestService.getInstance().getEventLogApp(apToken, phrToken, "steps_last_sync_time", isAutoSync);
    }

    /**
     * The answer to updateLastSyncTime opens the step reader on the range from the logged time up
     * to now. With no time logged (a first sync, whose rows are stamped with the current time) it
     * reads from the start of today.
     */
    @Subscribe
    public void onLastSyncTime(ConfigFlags answer) {
        long now = System.currentTimeMillis();
        long from = NumberUtils.toLong(answer.getSubtitle(), DateUtils.truncate(new Date(now), Calendar.DATE).getTime());
        Context context = BaseApplication.getAppContext();
        // Started from the application context, which is not an activity, so it needs a new task.
        context.startActivity(new Intent(context, HealthConnectActivity.class).putExtra("startTime", from)
                .putExtra("endTime", now).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void clearLastSyncTime() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String phrToken = PhrDataStore.getInstance().getAccessToken();
        if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(phrToken))
            PhrRequestService.getInstance().eventLogApp(apToken, phrToken, "steps_last_sync_time");
    }

    /**
     * Each row carries the running step total for its day at that entry's end time, e.g. entries
     * of 100 and 200 steps on one day give rows of 100 and 300.
     */
    public void uploadStepDurations(ArrayList<StepDuration> stepDurations, boolean autoSync, boolean toastOn, boolean hasLastSyncTime) {
        ArrayList<String> summaryData = new ArrayList<>();
        ArrayList<Object> dataArray = new ArrayList<>();
        // SimpleDateFormat is not thread-safe, so a new one is made on every call.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
        if (!stepDurations.isEmpty()) {
            long steps = 0;
            Date lastDate = null;
            for (StepDuration sd : stepDurations) {

                long endTime = sd.getEndTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(endTime);
                int min = calendar.get(Calendar.MINUTE);
                Date date = new Date(sd.getStartTime());
                // The total restarts when an entry's start falls on a different day from the
                // previous entry's start; an end time on the hour is moved back one second for
                // every entry.
                if (lastDate != null && !DateUtils.isSameDay(lastDate, date)) { // cross day
                    steps = 0;
                }
                if (min == 0) {
                    // For example, an end time of 10:00:00 becomes 09:59:59.
                    endTime = endTime - 1000; // one second earlier so the data counts toward the previous hour
                }
                steps += sd.getStep();

                // The running total is cast to int.
                dataArray.add(new PhrDataParam.ActivityData().toJson((int) steps, 0, 0, "", "Google Fit", dateFormat.format(new Date(endTime))));

                // Holds one "Steps" entry per row, in step with dataArray.
                summaryData.add(dataType);
                lastDate = date;
            }
        }

        // With no rows, nothing is uploaded and a sync event is posted at once.
        if (dataArray.isEmpty()) {
            EventBus.getDefault().post(new GoogleFitSyncEvent(true, autoSync, toastOn, false));
        } else {
            String apToken = PhrDataStore.getInstance().getApToken();
            String phrToken = PhrDataStore.getInstance().getAccessToken();
            // With a missing token, nothing is uploaded and no event is posted.
            if (StringUtils.isNotEmpty(apToken) && StringUtils.isNotEmpty(phrToken)) {
                // With a known last sync time the rows are stored as a list; otherwise they are
                // uploaded stamped with the current time.
                if (hasLastSyncTime) {
                    PhrRequestService.getInstance().storeMeasureList(
                            apToken,
                            phrToken,
                            autoSync,
                            toastOn,
                            summaryData,
                            dataArray
                    );
                } else {
                    PhrRequestService.getInstance().uploadMeasureDataAsync(
                            apToken,
                            phrToken,
                            AppUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss", Locale.TAIWAN),
                            "000",
                            dataArray,
                            autoSync,
                            toastOn,
                            summaryData,
                            hasLastSyncTime
                    );
                }
            }
        }
    }
}
