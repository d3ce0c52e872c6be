/*
 * Opens SurveyActivity as a first sign-in and drives it with events posted on the default
 * EventBus. After each post the test idles the main looper so the handler and any fragment change
 * run before the asserts. One test follows the welcome bubble, the advanced step and the skip
 * dialog through to MainActivity, and the other finishes the survey at once; tearDown calls
 * Screens.endProcess after each test.
 */
package com.galvonex.app.phr.activity.survey;

import static com.galvonex.phr.testing.Screens.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.event.AdvInfoEvent;
import app.event.AdvInfoFinishEvent;

import com.galvonex.app.phr.R;
import com.galvonex.phr.testing.Screens;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    @After
    public void tearDown() {
        Screens.endProcess();
    }

    /**
     * Both tests start the screen with firstLogin set to true.
     */
    private static SurveyActivity open() {
        return Robolectric.buildActivity(SurveyActivity.class, new Intent().putExtra("firstLogin", true)).setup().get();
    }

    @Test
    public void welcomeBubbleThenAdvancedStepAndSkipToTheMainScreen() {
        SurveyActivity survey = open();
        TextView bubble = survey.findViewById(R.id.messageTextView);
        assertEquals(survey.getString(R.string.bubble_text_welcome), bubble.getText().toString());
        // The bubble view leaves the view hierarchy when it closes, and after that a fragment must
        // fill the content layout.
        waitUntil("the bubble to close", () -> survey.findViewById(R.id.messageTextView) == null);
        assertNotNull(survey.getSupportFragmentManager().findFragmentById(R.id.activity_content_layout));

        // The posted answers reach the fragment in the content area, whose height argument must
        // then hold the third value, 170.
        EventBus.getDefault().post(new AdvInfoEvent("40", "1", "170", "65"));
        ShadowLooper.idleMainLooper();
        assertEquals("170", survey.getSupportFragmentManager().findFragmentById(R.id.activity_content_layout).getArguments().getString("height"));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.banner_layout).getVisibility());
        tap(survey.findViewById(R.id.banner_layout));
        assertEquals(survey.getString(R.string.dialog_skip_survey), Screens.text(dialog(), R.id.message));
        // The negative button of the skip dialog is the one that leaves the survey and opens
        // MainActivity.
        tap(dialog().getView().findViewById(R.id.buttonNegative));
        assertTrue(survey.isFinishing());
        assertEquals("MainActivity", started(survey));
    }

    @Test
    public void finishedSurveyOpensTheMainScreen() {
        SurveyActivity survey = open();
        EventBus.getDefault().post(new AdvInfoFinishEvent());
        ShadowLooper.idleMainLooper();
        assertEquals("MainActivity", started(survey));
    }
}
