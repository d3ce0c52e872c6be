/*
 * Robolectric tests for the onboarding pager. It has five pages, and the page at position n shows
 * icon n+1: position 4 shows icon 5 and position 1 shows icon 2. That mapping survives recreation,
 * and the start button closes the screen with RESULT_OK. Each test builds the activity through
 * setup(), so onCreate through onResume have run before any view is read.
 */
package com.galvonex.app.phr.activity;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galvonex.app.phr.R;
import com.galvonex.phr.testing.Screens;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @After
    public void tearDown() {
        Screens.endProcess();
    }

    @Test
    public void onboardingShowsFivePagesAndStartCloses() {
        NavigationActivity nav = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        ViewPager pager = nav.findViewById(R.id.view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        // Lets pending main-looper work from the page change run before the page fragment is
        // looked up.
        ShadowLooper.idleMainLooper();
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this lookup finds the fragment of the fifth page.
        ImageView icon = nav.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":4")
                .getView().findViewById(R.id.imageViewIcon);
        assertEquals(R.drawable.onboarding_start_iphone_icon_5, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // The start button must both set RESULT_OK and finish the activity, as the next two
        // assertions check.
        tap(nav.findViewById(R.id.start_button));
        assertEquals(Activity.RESULT_OK, shadowOf(nav).getResultCode());
        assertTrue(nav.isFinishing());
    }

    @Test
    public void aRecreatedOnboardingKeepsEachPagesImage() {
        org.robolectric.android.controller.ActivityController<NavigationActivity> controller =
                Robolectric.buildActivity(NavigationActivity.class).setup();
        // recreate destroys the activity and rebuilds it from saved state, so the page fragments
        // come back by tag rather than freshly made. The icon at position 1 must still match.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        ImageView icon = controller.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":1")
                .getView().findViewById(R.id.imageViewIcon);
        assertEquals(R.drawable.onboarding_start_iphone_icon_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
