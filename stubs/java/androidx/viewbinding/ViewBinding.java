/*
 * Stand-in for androidx.databinding:viewbinding's ViewBinding, written for this project (the
 * registry does not serve that library). The menu library's generated bindings implement it; they
 * only need the interface to load.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
