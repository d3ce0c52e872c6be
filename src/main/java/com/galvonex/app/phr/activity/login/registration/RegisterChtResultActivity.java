/*
 * Shows the result of the external login from the extras set by RegisterChtActivity. When
 * otpLoginEnable is true, it shows one message and a single button that opens
 * RegisterResultActivity in a fresh task. When it is false, it puts userAccount into the message
 * and offers a way back to RegisterActivity or an info page. The back button is hidden and the
 * back key is ignored, so only these buttons lead away.
 */
package com.galvonex.app.phr.activity.login.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.galvonex.app.phr.R;

import app.health.DebouncedClickListener;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.login.InfoPageActivity;
import com.galvonex.phr.activity.BaseActivity;

import java.util.Locale;

public class RegisterChtResultActivity extends BaseActivity {
    private boolean isNewAccount;
    private boolean otpLoginEnable;
    private TextView titleText;
    private TextView messageText;
    private Button primaryButton;
    private Button secondaryButton;
    private Button tertiaryButton;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492918);

        initViews();

        Bundle extras = getIntent().getExtras();
        // Without extras, no title or message is set and all three buttons keep the visibility
        // given by the layout.
        if (extras != null) {
            isNewAccount = extras.getBoolean("isNewAccount", false);
            otpLoginEnable = extras.getBoolean("otpLoginEnable", false);
            String userAccount = extras.getString("userAccount", "");

            if (otpLoginEnable) {
                titleText.setText(getString(2131887418));
                messageText.setText(getString(2131887415));
                primaryButton.setVisibility(View.VISIBLE);
                secondaryButton.setVisibility(View.GONE);
                tertiaryButton.setVisibility(View.GONE);
            } else {
                titleText.setText(getString(2131887417));
                messageText.setText(String.format(
                        Locale.TAIWAN, getString(2131887414), userAccount));
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.VISIBLE);
                tertiaryButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.title)).setText(getString(2131887424));
        ConstraintLayout btnBack = findViewById(2131297121);
        btnBack.setVisibility(View.GONE);

        titleText = findViewById(2131297851);
        messageText = findViewById(2131297849);

        primaryButton = findViewById(2131296532);
        secondaryButton = findViewById(2131296557);
        tertiaryButton = findViewById(2131296529);

        primaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Intent intent = new Intent(RegisterChtResultActivity.this, RegisterResultActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the current task, so back cannot
                // return to the login screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNewAccount", isNewAccount);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        secondaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                Intent intent = new Intent(RegisterChtResultActivity.this, RegisterActivity.class);
                // CLEAR_TOP reuses an existing RegisterActivity and removes the screens above it.
                // finish also closes this one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        tertiaryButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onThrottledClick(View v) {
                openInfoPage(getString(2131887424),
                        "web", getString(2131887842));
            }
        });
    }

    private void openInfoPage(String title, String type, String url) {
        Intent intent = new Intent(RegisterChtResultActivity.this, InfoPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("type", type);
        bundle.putString("url", url);
        intent.putExtras(bundle);

        HBApplication.lastLaunchTime = System.currentTimeMillis();
        startActivity(intent);
    }

    /**
     * Empty override, so the system back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }
}
