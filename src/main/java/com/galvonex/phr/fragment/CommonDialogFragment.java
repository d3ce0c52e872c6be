/*
 * Dialog fragment that, after the base class's own dismiss handling, forwards the dismiss event to
 * one optional listener; with none set, nothing extra happens.
 */
package com.galvonex.phr.fragment;

import android.content.DialogInterface;

public class CommonDialogFragment extends BaseDialogFragment {

    private DialogInterface.OnDismissListener onDismissListener;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
