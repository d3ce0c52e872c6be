/*
 * Shows the outcome of registration, then sends the user on to either the survey or the main
 * screen. onCreate sets the title texts from the "isNewAccount" extra and asks the request service
 * for the last health result. The answer comes back later through onGetLastHealthResultNotify,
 * which picks the destination from the event, starts a three-second timer and makes the whole
 * content area tappable. The user therefore leaves either when the timer ends or on a tap. Both
 * exits pass firstLogin=true, stamp HBApplication.lastLaunchTime and finish this activity.
 */
package com.galvonex.app.phr.activity.login.registration;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.event.LastHealthResultEvent;
import app.health.DebouncedClickListener;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.activity.survey.SurveyActivity;
import com.galvonex.phr.activity.BaseActivity;

import org.greenrobot.eventbus.Subscribe;

public class RegisterResultActivity extends BaseActivity
{
    private ConstraintLayout contentLayout;
    private TextView titleView;
    private TextView subtitleView;

    private boolean newAccount;

    /**
     * The running auto-exit timer, or null when none runs; cancelCountDown relies on the null to
     * tell the two apart.
     */
    private CountDownTimer countDownTimer = null;

    /**
     * Destination flag read when leaving: true opens SurveyActivity, false opens MainActivity. It
     * is overwritten from the event before the timer starts.
     */
    private boolean needsSurvey = true;

    private void initViews()
    {
        contentLayout = findViewById(R.id.content_layout);

        titleView = findViewById(R.id.result_title_view);
        subtitleView = findViewById(R.id.subtitle_view);
    }

    /**
     * Finishing after startActivity keeps this screen off the back stack, so pressing back on the
     * main screen does not return here.
     */
    private void goToMain()
    {
        Intent intent = new Intent(this, MainActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("firstLogin", true);
        intent.putExtras(bundle);

        HBApplication.lastLaunchTime = System.currentTimeMillis();

        startActivity(intent);
        finish();
    }

    /**
     * SurveyActivity reads the firstLogin extra and shows its welcome bubble when it is true.
     */
    private void goToSurvey()
    {
        Intent intent = new Intent(this, SurveyActivity.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("firstLogin", true);
        intent.putExtras(bundle);

        HBApplication.lastLaunchTime = System.currentTimeMillis();

        startActivity(intent);
        finish();
    }

    // Leaves this screen automatically after three seconds.
    private void startCountDown()
    {
        // Ticks are ignored; onFinish reads needsSurvey only when it fires, three seconds after
        // start().
        countDownTimer = new CountDownTimer(3000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
            }

            @Override
            public void onFinish()
            {
                if (needsSurvey)
                {
                    goToSurvey();
                }
                else
                {
                    goToMain();
                }
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown()
    {
        if (countDownTimer != null)
        {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_account_success);

        initViews();

        // Without extras the titles stay as laid out and no request is sent, so unless an event
        // arrives from elsewhere no timer starts and the user stays here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A missing key counts as an existing account and selects the already-registered
            // texts.
            newAccount = bundle.getBoolean("isNewAccount", false);
            if (newAccount)
            {
                titleView.setText("註冊完成");
                subtitleView.setText("歡迎使用健康雲服務");
            }
            else
            {
                titleView.setText("您已註冊過健康雲");
                subtitleView.setText("開始使用服務");
            }


            // The call returns nothing here; its result is posted later as a
            // LastHealthResultEvent.
            String apToken = PhrDataStore.getInstance().getApToken();
            String accessToken = PhrDataStore.getInstance().getAccessToken();

            PhrRequestService.getInstance().getLastHealthResult(apToken,
                    accessToken);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Stops a pending timer so it cannot open another screen after this one is gone.
        cancelCountDown();
    }

    @Subscribe
    public void onGetLastHealthResultNotify(final LastHealthResultEvent event)
    {
        // Views, the timer and a click listener are touched, so the work is moved to the UI thread
        // whatever thread delivered the event.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
                // A successful fetch skips the survey; a failed one, whatever the cause, sends the
                // user to it.
                if (event.success)
                {
                    needsSurvey = false;
                }
                else
                {
                    needsSurvey = true;
                }

                startCountDown();

                contentLayout.setOnClickListener(new DebouncedClickListener()
                {
                    @Override
                    public void onThrottledClick(View v)
                    {
                        // Cancelling first keeps the timer's onFinish from starting a second
                        // navigation after the tap.
                        cancelCountDown();

                        if (needsSurvey)
                        {
                            goToSurvey();
                        }
                        else
                        {
                            goToMain();
                        }
                    }
                });
            }
        });
    }
}
