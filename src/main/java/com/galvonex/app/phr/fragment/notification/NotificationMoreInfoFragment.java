/*
 * Displays one notification's title, date and message in full and pops itself off the back stack
 * when the background is tapped. newInstance copies only the "title", "dateTime" and "message"
 * keys into a fresh argument bundle. onViewCreated reads them into fields before binding the
 * views, so the arguments must be read first or the views would show the defaults.
 */
package com.galvonex.app.phr.fragment.notification;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;

public class NotificationMoreInfoFragment extends PHRBaseFragment implements View.OnClickListener {
    private static final String TAG = NotificationMoreInfoFragment.class.getSimpleName();

    private ConstraintLayout rootLayout;
    private TextView titleView;
    /**
     * The empty defaults remain only when there are no arguments at all; with arguments, a missing
     * key makes Bundle.getString return null and replaces them.
     */
    private String title = "";
    private String dateTime = "";
    private String message = "";
    private TextView dateView;
    private TextView messageView;
    private TextView subtitleView;

    private void initViews() {
        rootLayout = rootView.findViewById(R.id.cl_root_bg);
        rootLayout.setOnClickListener(this);
        titleView = rootView.findViewById(R.id.title);
        titleView.setText(title);
        subtitleView = rootView.findViewById(R.id.tv_notification_title);
        // The same title fills both the header and the notification title view.
        subtitleView.setText(title);

        messageView = rootView.findViewById(R.id.tv_notification_desc);
        messageView.setText(message);
        dateView = rootView.findViewById(R.id.tv_notification_date);
        dateView.setText(dateTime);
    }

    private void readArguments() {
        if (getArguments() != null) {
            title = getArguments().getString("title");
            dateTime = getArguments().getString("dateTime");
            message = getArguments().getString("message");
        }
    }

    public static NotificationMoreInfoFragment newInstance(Bundle bundle) {
        Log.d(TAG, "NotificationMoreInfoFragment newInstance:" + System.currentTimeMillis());
        Bundle wrappedBundle = new Bundle();
        wrappedBundle.putString("title", bundle.getString("title"));
        wrappedBundle.putString("dateTime", bundle.getString("dateTime"));
        wrappedBundle.putString("message", bundle.getString("message"));
        NotificationMoreInfoFragment instance = new NotificationMoreInfoFragment();
        instance.setArguments(wrappedBundle);
        return instance;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the root background close the page.
        if (v.getId() != R.id.cl_root_bg) {
            return;
        }
        // Pops the activity's back stack rather than this fragment's child stack.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        initViews();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_notification_more_info;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
