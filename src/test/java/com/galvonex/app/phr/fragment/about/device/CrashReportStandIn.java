package com.galvonex.app.phr.fragment.about.device;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * A stand-in for the crash reporter in the device tests, written for this project: reports are
 * dropped, since no Firebase app runs under Robolectric.
 */
@Implements(FirebaseCrashlytics.class)
public class CrashReportStandIn {
    @Implementation
    protected static FirebaseCrashlytics getInstance() {
        return ReflectionHelpers.callConstructor(FirebaseCrashlytics.class, ReflectionHelpers.ClassParameter.from(CrashlyticsCore.class, null));
    }

    @Implementation
    protected void recordException(Throwable throwable) {
    }
}
