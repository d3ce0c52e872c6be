/*
 * Uses ManageTestSupport to start the server, sign in with the seed account and open the main
 * screen. It selects the third tab and waits until a TaskFragment is attached and has a view. It
 * checks that this week's three tasks include the blood-pressure task. Typing in the search box
 * must narrow the list to one row. Tapping that row must open a TaskResultFragment whose seven day
 * labels include the one for today.
 */
package com.galvonex.app.phr.fragment.management.task;

import static com.galvonex.app.phr.fragment.management.ManageTestSupport.click;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.find;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.top;
import static com.galvonex.app.phr.fragment.management.ManageTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.management.ManageTestSupport;
import com.galvonex.phr.testing.TestServer;

import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The weekly tasks on the third page of the management tab. */
@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = ManageTestSupport.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    /** J37, J38, J39: this week's tasks are listed, searched, and one task's week opens. */
    @Test
    public void weeklyTasksSearchAndWeek() {
        MainActivity activity = ManageTestSupport.signInAndOpenMain(StubServer.SEED_ACCOUNT, StubServer.SEED_PASSWORD);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(2).select();
        // The fragment can exist before its view does, so both conditions are waited for.
        waitFor(() -> find(activity.getSupportFragmentManager(), TaskFragment.class) != null
                && find(activity.getSupportFragmentManager(), TaskFragment.class).getView() != null);
        TaskFragment task = find(activity.getSupportFragmentManager(), TaskFragment.class);
        RecyclerView list = task.getView().findViewById(R.id.task_recyclerview);
        // The seed data is expected to give exactly three tasks for this week.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // Measuring with unspecified specs and laying out at 1000 by 4000 makes the RecyclerView
        // create child views; without a layout, getChildCount stays 0 and no titles would be read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertTrue(titles.contains("血壓量測上傳"));

        ((EditText) task.getView().findViewById(R.id.search_input)).setText("血壓");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        ManageTestSupport.clickItem(list, 0, R.id.item_task_container);
        waitFor(() -> top(activity) instanceof TaskResultFragment);
        TaskResultFragment week = (TaskResultFragment) top(activity);
        assertEquals("血壓量測上傳", ((TextView) week.getView().findViewById(R.id.taskNameTextView)).getText().toString());
        // Which of the seven labels is today depends on the weekday, so the labels are ORed
        // together and any one may match.
        boolean today = false;
        for (int id : new int[]{R.id.dayTextView1, R.id.dayTextView2, R.id.dayTextView3, R.id.dayTextView4,
                R.id.dayTextView5, R.id.dayTextView6, R.id.dayTextView7}) {
            today |= "今天".equals(((TextView) week.getView().findViewById(id)).getText().toString());
        }
        assertTrue(today);
    }
}
