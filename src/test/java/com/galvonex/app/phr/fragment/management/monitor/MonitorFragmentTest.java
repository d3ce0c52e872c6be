/*
 * Robolectric tests of the monitor cards on the management tab's first page, run against a stub
 * server with the seeded account signed in. setUp waits for the monitor fragment and for the card
 * titled 血壓 to show 128/82, so every test starts with the cards loaded. card() lays the recycler
 * view out again and finds a card by its title text. The tests tap cards and toolbar rows and
 * check which page is pushed on top. The choice and reorder tests also read the card lists stored
 * in PreferenceManager.
 */
package com.galvonex.app.phr.fragment.management.monitor;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.find;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.top;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.event.QueueFinishedEvent;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.about.device.BTDeviceFragment2;
import com.galvonex.app.phr.fragment.addRecord.AddRecordSPO2Fragment;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragment;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.PreferenceManager;
import com.galvonex.phr.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import stubserver.StubServer;

/** The monitor cards on the first page of the management tab. */
@RunWith(RobolectricTestRunner.class)
public class MonitorFragmentTest {
    private StubServer server;
    private MainActivity activity;
    private MonitorFragment monitor;
    private RecyclerView cards;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
        activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        // The monitor fragment appears only after the activity has started, so the test waits for
        // it and then calls find again to keep the instance.
        waitFor(() -> find(activity.getSupportFragmentManager(), MonitorFragment.class) != null);
        monitor = find(activity.getSupportFragmentManager(), MonitorFragment.class);
        cards = monitor.getView().findViewById(R.id.monitor_recycler_view);
        // The wait covers the value as well as the card, because the card can exist before 128/82
        // is bound to it.
        waitFor(() -> card("血壓") != null && "128/82".equals(text(card("血壓"), R.id.valueText)));
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** The card with this title, laid out now (earlier card views may have been rebound). */
    private View card(String name) {
        // Runs main-looper tasks due within 1100 ms, then lays the list out 8000 tall so every
        // card binds before the titles are compared; returns null when no laid-out card has the
        // title.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 8000);
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (name.equals(text(cards.getChildAt(i), R.id.typeNameText))) {
                return cards.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Text of the TextView with this id inside v; a missing view gives a null error and any other
     * view type a cast error.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** J25, J26, J27: the latest values show on their cards, refresh, and a card opens its history. */
    @Test
    public void cardsRefreshAndHistory() {
        // The card titled 血糖 shows 98, and the 血氧 card, which has no reading, shows its empty
        // text.
        assertEquals("98", text(card("血糖"), R.id.valueText));
        assertEquals(View.VISIBLE, card("血氧").findViewById(R.id.emptyText).getVisibility());
        // onRefresh runs inside await, which returns the finished event of the latest-data queue
        // that the refresh starts.
        QueueFinishedEvent e = TestServer.await(QueueType.GET_LATEST_PHR_DATA_BY_TYPE, monitor::onRefresh);
        assertTrue(e.success);

        card("血壓").findViewById(R.id.itemLayout).performClick();
        waitFor(() -> top(activity) instanceof RecordDataFragment);
        // The record page's tab argument is 1 for this card; the push in pushOpensRecordTab gives
        // 2.
        assertEquals(1, top(activity).getArguments().getInt("tab"));
    }

    /** J28: a card without data opens the add sheet, which opens that measure's form. */
    @Test
    public void addMeasurement() {
        // The 血氧 card has no reading, so tapping it opens the add-measure sheet instead of the
        // history.
        card("血氧").findViewById(R.id.itemLayout).performClick();
        waitFor(() -> top(activity) instanceof AddMeasureOptionFragment);
        click(top(activity), R.id.addRecordButton);
        waitFor(() -> top(activity) instanceof AddRecordSPO2Fragment);
    }

    /** J29, J30, J31: cards are hidden and reordered, and the device list opens. */
    @Test
    public void chooseReorderAndDevices() {
        click(monitor, R.id.my_card_layout);
        waitFor(() -> top(activity) instanceof MyCardFragment);
        RecyclerView choices = top(activity).getView().findViewById(R.id.myCardEditRecyclerView);
        choices.measure(0, 0);
        choices.layout(0, 0, 1000, 8000);
        CheckBox first = choices.getChildAt(0).findViewById(R.id.checkBox);
        // The checkbox is marked pressed before the click; after the click, the first entry of the
        // shown list must no longer be 血壓.
        first.setPressed(true);
        first.performClick();
        assertFalse("血壓".equals(((MyCardData) PreferenceManager.getInstance().getMyCardDataShowList().get(0)).name));
        click(top(activity), R.id.confirmButton);
        waitFor(() -> top(activity) instanceof MyCardEditFragment);

        MyCardEditFragment edit = (MyCardEditFragment) top(activity);
        RecyclerView order = edit.getView().findViewById(R.id.myCardEditRecyclerView);
        order.measure(0, 0);
        order.layout(0, 0, 1000, 8000);
        // The second shown name is saved before the drag so that it can be compared afterwards.
        String second = ((MyCardData) PreferenceManager.getInstance().getMyCardDataShowList().get(1)).name;
        // Reaches the ItemTouchHelper callback through reflection, via the fragment's touchHelper
        // field and the helper's mCallback field, and calls onMove from the first row to the
        // second directly instead of simulating a touch drag.
        ItemTouchHelper.Callback drag = ReflectionHelpers.getField(ReflectionHelpers.getField(edit, "touchHelper"), "mCallback");
        drag.onMove(order, order.getChildViewHolder(order.getChildAt(0)), order.getChildViewHolder(order.getChildAt(1)));
        assertEquals(second, ((MyCardData) PreferenceManager.getInstance().getMyCardDataShowList().get(0)).name);

        click(edit, R.id.backLayout);
        // Back on the monitor, the moved card must be present and the unticked 血壓 card must be
        // gone.
        waitFor(() -> card(second) != null && card("血壓") == null);
        click(monitor, R.id.device_layout);
        waitFor(() -> top(activity) instanceof BTDeviceFragment2);
    }

    /** Cards added since the card lists were stored show on the monitor. */
    @Test
    public void newCardsShowAfterUpdate() {
        // Stores lists that hold every name in CARD_NAMES except the last, all marked shown, as
        // both the full list and the shown list; the wait below checks that 心律 appears.
        ArrayList<MyCardData> stored = new ArrayList<>();
        for (int i = 0; i < MonitorFragment.CARD_NAMES.length - 1; i++) {
            stored.add(new MyCardData(MonitorFragment.CARD_NAMES[i], true));
        }
        PreferenceManager.getInstance().setMyCardDataList(stored);
        PreferenceManager.getInstance().setMyCardDataShowList(stored);
        // A new activity is built so that the monitor reads the stored lists from its start; the
        // monitor and cards fields are replaced with the new instances.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> find(activity.getSupportFragmentManager(), MonitorFragment.class) != null);
        monitor = find(activity.getSupportFragmentManager(), MonitorFragment.class);
        cards = monitor.getView().findViewById(R.id.monitor_recycler_view);
        waitFor(() -> card("心律") != null);
    }

    /** J32: a push naming the blood-glucose page opens that record tab. */
    @Test
    public void pushOpensRecordTab() {
        // Posts a CountedText carrying 2 on the default EventBus, and the record page must then
        // open with tab argument 2.
        org.greenrobot.eventbus.EventBus.getDefault().post(new app.event.CountedText(2, ""));
        waitFor(() -> top(activity) instanceof RecordDataFragment);
        assertEquals(2, top(activity).getArguments().getInt("tab"));
    }
}
