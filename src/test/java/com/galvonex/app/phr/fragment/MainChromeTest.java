/*
 * Checks the chrome of a fresh MainActivity built in setUp: the footer tabs, the header bell and
 * its EventBus event, the report date filter, the header search, the timed progress dialog and the
 * message overlay. Tests act through views, public MainActivity methods and its contentRef and
 * headerRef references. Before reading state they idle the main looper or wait on a condition, and
 * tearDown calls Screens.endProcess.
 */
package com.galvonex.app.phr.fragment;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.message.NotificationClickEvent;
import app.session2.HealthSettings;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.phr.testing.Screens;

import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The footer, header, search, date filter and progress chrome of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainChromeTest {

    private MainActivity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Screens.endProcess();
    }

    /**
     * Reads the header's title text, which the tab test compares with string resources.
     */
    private String title() {
        return ((TextView) main.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void footerTabsSwitchTheContentAndMarkTheTab() {
        assertEquals(main.getString(R.string.title_phr_management), title());
        assertTrue(main.findViewById(R.id.cb_managment).isSelected());
        assertEquals(main.getString(R.string.phr_tab_mine), ((TextView) main.findViewById(R.id.service_label)).getText().toString());
        // The content fragment from before the switch is kept so the test can check by identity
        // that the tab put a different one in place.
        Object before = main.contentRef.get();

        tap(main.findViewById(R.id.cb_mine));
        assertTrue(main.findViewById(R.id.cb_mine).isSelected());
        assertTrue(main.findViewById(R.id.service_icon).isSelected());
        assertFalse(main.findViewById(R.id.cb_managment).isSelected());
        assertEquals(main.getString(R.string.phr_tab_mine), title());
        assertTrue(main.contentRef.get() != before);
    }

    public static class Taps {
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onNotificationClick(NotificationClickEvent event) {
            events.add(event);
        }
    }

    @Test
    public void headerBellReportsItsTapAndCanBeHidden() {
        Taps taps = new Taps();
        // The subscriber is registered only around the bell tap and unregistered straight after,
        // so exactly one event must arrive.
        EventBus.getDefault().register(taps);
        tap(main.findViewById(R.id.cb_notify));
        assertEquals(1, taps.events.size());
        EventBus.getDefault().unregister(taps);

        ((HeaderFragment) main.headerRef.get()).setNotificationVisible(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cb_notify).getVisibility());
    }

    @Test
    public void reportDateFilterKeepsTheChosenDates() {
        main.showHeaderFilter();
        TextView start = main.findViewById(R.id.start_date_text);
        // The start date field shows the first ten characters of the from date stored in
        // HealthSettings.
        assertEquals(HealthSettings.getInstance().getFromDate().substring(0, 10), start.getText().toString());
        // Confirming keeps the dates and closes the filter, so its confirm button is no longer
        // shown.
        tap(main.findViewById(R.id.confirm_btn));
        assertFalse(main.findViewById(R.id.confirm_btn).isShown());
    }

    @Test
    public void searchWithoutMatchesShowsTheEmptyView() {
        // A search text that matches nothing must end with the empty view visible and the list
        // GONE; the result does not come at once, hence the wait.
        main.showHeaderSearch(HeaderSearchFragment.EDUCATION_LEAFLET, "nothing-like-this");
        waitUntil("the empty result", () -> main.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.search_list).getVisibility() == View.GONE);
        main.hideHeaderSearch();
        assertFalse(main.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void timedProgressClosesItselfAfterItsDelay() {
        // With a 1500 ms delay, the dialog exists after one idle and cannot be cancelled, and the
        // wait ends once the fragment tagged progress has removed itself.
        ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.showWithDelay(main.getSupportFragmentManager(), "progress", 1500);
        ShadowLooper.idleMainLooper();
        assertNotNull(progress.getDialog());
        assertFalse(progress.isCancelable());
        waitUntil("the timeout", () -> main.getSupportFragmentManager().findFragmentByTag("progress") == null);
    }

    @Test
    public void tappingTheMessageClosesOnlyTheMessage() {
        // A plain page is added first and the back stack count is taken, so the check after the
        // tap shows that only the message left and that page stayed.
        main.addFullContentFragment(new Fragment());
        int pages = main.getSupportFragmentManager().getBackStackEntryCount();
        MessageModalFragment message = new MessageModalFragment();
        main.addFullContentFragment(message);
        View overlay = message.getView().findViewById(R.id.rootConstraintLayout);
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10,10) on the overlay root make the tap that should close the
        // message.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertFalse(message.isAdded());
        assertEquals(pages, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
