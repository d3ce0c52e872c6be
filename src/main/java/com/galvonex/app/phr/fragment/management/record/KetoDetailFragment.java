/*
 * Shows the detail of one reading passed in through the fragment arguments. onCreate copies the
 * bundle strings into fields, and onViewCreated then calls setupViews, which fills the title from
 * the parsed timestamp, the source, the value and an optional note. On tablets setupViews inflates
 * an extra item layout into the portrait container and wires the back and add-note views. On
 * phones it wires back and a "more" button that opens a two-button confirmation dialog. Confirming
 * posts a StringHolder event carrying this class's simple name, issues a quantity request for the
 * reading's date and tag, and pops the back stack. onCreate must run before setupViews, because
 * setupViews parses the timestamp field it fills.
 */
package com.galvonex.app.phr.fragment.management.record;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.StringHolder;
import app.session2.HealthSettings;
import app.util.AppUtils;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import org.greenrobot.eventbus.EventBus;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class KetoDetailFragment extends PHRBaseFragment implements View.OnClickListener {
    /**
     * Holds the tag from the arguments, added once in onCreate and passed as the tag list in
     * requestKetoData.
     */
    List tags = new ArrayList();
    /**
     * Each field starts as an empty string and is overwritten in onCreate from the bundle;
     * Bundle.getString gives null for a missing key. timestamp is later read with Long.parseLong,
     * so it must hold epoch milliseconds as digits.
     */
    String date = "", timestamp = "", value = "", source = "", note = "";

    /**
     * Splits on AppUtils.isTablet to match the layout picked in getLayoutId, then fills the title,
     * source, value and note views that both layouts are looked up for.
     */
    private void setupViews() {
        if (AppUtils.isTablet()) {
            ImageView btnBack = rootView.findViewById(R.id.back);
            btnBack.setOnClickListener(this);

            ConstraintLayout layoutAddNote = rootView.findViewById(R.id.layout_add_note);
            layoutAddNote.setOnClickListener(this);

            ConstraintLayout tabBar = rootView.findViewById(R.id.tab_bar);
            tabBar.requestFocus();
            // consume touches so they do not reach the views underneath
            tabBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            LinearLayout portraitLayoutView = rootView.findViewById(R.id.portraitLayout);
            // The item is inflated with a null parent, so it has no layout params of its own;
            // these MATCH_PARENT params are supplied explicitly in addView.
            ViewGroup.LayoutParams containerParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View container = getLayoutInflater().inflate(R.layout.item_ob_ovulation, null);
            portraitLayoutView.addView(container, containerParams);

            // In this reused item layout the share icon is hidden and the background forced to
            // white.
            View iconShare = container.findViewById(R.id.icon_share);
            iconShare.setVisibility(View.GONE);
            View ovulationBg = container.findViewById(R.id.ovulation_bg);
            ovulationBg.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            ConstraintLayout layoutBack = rootView.findViewById(R.id.layout_back);
            layoutBack.setOnClickListener(this);

            // consume touches so they do not reach the views underneath
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            ImageView btnMore = rootView.findViewById(R.id.more);
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // runWhenActivityReady defers the dialog until a FragmentActivity is
                    // available, whose fragment manager is needed to show the dialog and to pop
                    // the back stack.
                    runWhenActivityReady(new ActivityCallback() {
                        @Override
                        public void onActivityReady(final FragmentActivity activity) {
                            final PHRDialogFragment dialog = PHRDialogFragment.newInstance(
                                    2, R.style.DialogTheme, PHRDialogFragment.BUTTON_MODE.TWO);
                            dialog.setTitle(getString(R.string.remove_from_dashboard));
                            dialog.setMessage(getString(R.string.confirm_to_hide, getString(R.string.chart_decreasenthormom)));
                            dialog.setLastTwoButtons(getString(R.string.string_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    },
                                    getString(R.string.confirm),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Steps run in order: the event is posted, the
                                            // quantity request is sent, the dialog is closed, and
                                            // only then is this detail page popped off the back
                                            // stack.
                                            EventBus.getDefault().post(new StringHolder(KetoDetailFragment.class.getSimpleName()));
                                            requestKetoData();
                                            dialog.dismiss();

                                            activity.getSupportFragmentManager().popBackStack();
                                        }
                                    });
                            // With cancel disabled, the dialog can only be closed through its
                            // Cancel or Confirm button.
                            dialog.setCancelable(false);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                }
                            });
                            dialog.show(activity.getSupportFragmentManager(), PHRDialogFragment.class.getSimpleName());
                        }
                    });
                }
            });
        }

        TextView title = rootView.findViewById(R.id.title);
        Calendar cal = Calendar.getInstance();
        // The timestamp string is parsed as epoch milliseconds and shown in "yyyy/MM/dd HH:mm"
        // form under the Taiwan locale; a non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        cal.setTimeInMillis(Long.parseLong(timestamp));
        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        title.setText(df.format(cal.getTime()));

        // The view with id date shows the source string, and the view with id temp shows the value
        // string.
        TextView date = rootView.findViewById(R.id.date);
        TextView temp = rootView.findViewById(R.id.temp);
        date.setText(source);
        temp.setText(value);

        // The note panel keeps its layout-defined visibility unless the note is non-null and
        // non-empty.
        if(note != null && note.length() > 0) {
            View layout_note = rootView.findViewById(R.id.layout_note);
            layout_note.setVisibility(View.VISIBLE);
            TextView note_label = rootView.findViewById(R.id.note);
            note_label.setText(note);
        }
    }

    /**
     * Uses the reading's date string as both the start and the end of the queried range, together
     * with the single tag and the configured device name; the result is not read here.
     */
    private void requestKetoData() {
        String apToken = PhrDataStore.getInstance().getApToken();
        String accessToken = PhrDataStore.getInstance().getAccessToken();

        String time = date;

        PhrRequestService.getInstance().accessPhrDataQuantityByDate(apToken, accessToken, 6,
                time, time, tags, HealthSettings.getInstance().getDeviceName(), true);
    }

    @Override
    public void onClick(View v) {
        // All three ids only pop the back stack, so on tablets the add-note area behaves like the
        // back button.
        int viewId = v.getId();
        switch(viewId) {
            case R.id.back:
            case R.id.layout_back:
            case R.id.layout_add_note: {
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            }
            default: break;
        }
    }

    /**
     * The layout must contain every id that setupViews looks up for the same isTablet branch.
     */
    @Override
    public int getLayoutId() {
        if(AppUtils.isTablet()) {
            return R.layout.fragment_report_detail_tablet;
        }
        return R.layout.fragment_keto_detail;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields keep their empty-string defaults and tags stays empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            tags.add(bundle.getString("tag"));
            date = bundle.getString("date");
            timestamp = bundle.getString("timestamp");
            value = bundle.getString("value");
            source = bundle.getString("source");
            note = bundle.getString("note");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupViews runs here, after the view exists, because it looks up views by id.
        setupViews();
    }
}
