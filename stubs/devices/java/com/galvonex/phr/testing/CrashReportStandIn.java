package com.galvonex.phr.testing;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.crashlytics.internal.common.CrashlyticsCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * A stand-in for the crash reporter (Firebase Crashlytics, an outside service), written for this
 * project and set for every run in robolectric.properties: reports are dropped, since no Firebase
 * app starts under Robolectric (on a phone the merged manifest's init provider starts it).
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
