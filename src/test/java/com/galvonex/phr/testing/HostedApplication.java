package com.galvonex.phr.testing;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.core.content.FileProvider;

import com.galvonex.app.phr.HBApplication;

import org.robolectric.shadows.ShadowContentResolver;

/**
 * The app as Robolectric hosts it (set in robolectric.properties): the manifest's content
 * providers are made before the app's own onCreate, as a phone's process start makes them.
 * Robolectric would make each only when first asked, and two threads asking at once could get one
 * not yet attached to the app.
 */
public class HostedApplication extends HBApplication {

    @Override
    public void onCreate() {
        try {
            for (ProviderInfo info : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                // FileProvider keeps its folders per authority for the whole JVM: made here, it
                // would keep the first test's; it works out its folders when first asked.
                if (info.name.equals(FileProvider.class.getName())) {
                    continue;
                }
                ContentProvider provider = (ContentProvider) Class.forName(info.name).getDeclaredConstructor().newInstance();
                provider.attachInfo(this, info);
                ShadowContentResolver.registerProviderInternal(info.authority, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
