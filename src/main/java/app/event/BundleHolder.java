/*
 * Wraps an Android Bundle given at construction and hands back that same reference from getBundle.
 */
package app.event;

import android.os.Bundle;

public class BundleHolder {

    private Bundle bundle;

    public BundleHolder(Bundle bundle) {
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
