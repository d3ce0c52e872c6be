package com.galvonex.app.phr.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.AttributionSource;
import android.content.pm.PackageInfo;
import android.health.connect.AggregateRecordsResponse;
import android.health.connect.AggregateResult;
import android.health.connect.aidl.AggregateDataRequestParcel;
import android.health.connect.aidl.AggregateDataResponseParcel;
import android.health.connect.aidl.IAggregateRecordsResponseCallback;
import android.health.connect.aidl.IHealthConnectService;
import android.health.connect.datatypes.StepsRecord;
import android.os.RemoteException;

import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * A stand-in for the Health Connect service of the system (the "healthconnect" binder service),
 * written for this project: it holds step counts by time and answers step aggregations grouped
 * by duration. Install it before the screen asks for the SDK status.
 */
public class HealthConnectStandIn extends IHealthConnectService.Default {

    public static final String READ_STEPS = "android.permission.health.READ_STEPS";

    /** Steps counted at each instant (epoch ms, as the aggregation request gives its range). */
    public final TreeMap<Long, Long> steps = new TreeMap<>();

    /** How many buckets the last aggregation answered. */
    public volatile int buckets;

    public static HealthConnectStandIn install() {
        HealthConnectStandIn standIn = new HealthConnectStandIn();
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService.class, standIn);
        return standIn;
    }

    /** The Health Connect app, installed as on a phone that has it. */
    public static void installProviderApp() {
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.google.android.apps.healthdata";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(provider);
    }

    /** Step reading granted to the app, as the system's permission page grants it. */
    public static void grantReadSteps() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(READ_STEPS);
        PackageInfo self = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        for (int i = 0; i < self.requestedPermissions.length; i++) {
            self.requestedPermissionsFlags[i] |= PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
    }

    @Override
    public void aggregateRecords(AttributionSource source, AggregateDataRequestParcel request,
                                 IAggregateRecordsResponseCallback callback) throws RemoteException {
        long size = request.getDuration().toMillis();
        List<AggregateRecordsResponse<?>> buckets = new ArrayList<>();
        for (long from = request.getStartTime(); from < request.getEndTime(); from += size) {
            Map<Integer, AggregateResult<?>> results = new HashMap<>();
            long sum = 0;
            for (long count : steps.subMap(from, Math.min(from + size, request.getEndTime())).values()) {
                sum += count;
            }
            if (sum > 0) {
                results.put(StepsRecord.STEPS_COUNT_TOTAL.getAggregationTypeIdentifier(), new AggregateResult<>(sum)
                        .setZoneOffset(ZoneOffset.UTC).setDataOrigins(Collections.singletonList("com.example.steps")));
            }
            buckets.add(new AggregateRecordsResponse<>(results));
        }
        this.buckets = buckets.size();
        callback.onResult(new AggregateDataResponseParcel(buckets).setDuration(request.getDuration(), request.getTimeRangeFilter()));
    }
}
