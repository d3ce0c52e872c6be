/*
 * Shows the health-bank privacy statement and stores in preferences whether the user accepted it.
 * View setup matches the other consent screen, but this screen sets its own title text and makes
 * no server request. Clicks are handled inside runWhenActivityReady, and the switch uses the
 * activity that callback supplies to pop the back stack.
 */
package com.galvonex.app.phr.fragment.authConsent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;

import org.jetbrains.annotations.NotNull;

public class AuthConsentHealthBankFragment extends PHRBaseFragment implements View.OnClickListener{

    private TextView titleTextView;
    private TextView consentTextView;
    private CheckBox agreeCheckBox;
    private Button disagreeButton;
    private Button agreeButton;
    private TextView consentLinkView;

    private void initViews() {
        titleTextView = rootView.findViewById(R.id.title);
        // The title is set in code, so whatever title text the layout holds is replaced.
        titleTextView.setText("健康存摺隱私權聲明內容");

        // Read only when agree is pressed; here ticking it is what turns agreement into a stored
        // true.
        agreeCheckBox = rootView.findViewById(R.id.checkbox);

        consentTextView = rootView.findViewById(R.id.consent_text);
        consentTextView.setOnClickListener(this);
        disagreeButton = rootView.findViewById(R.id.btn_disagree);
        disagreeButton.setOnClickListener(this);
        agreeButton = rootView.findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this);
        consentLinkView = rootView.findViewById(R.id.consent_link);
        consentLinkView.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_auth_consent_health_bank;
    }


    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View v) {
        // The clicked view v is captured and its id is read only once the callback runs.
        runWhenActivityReady(new ActivityCallback() {
            @Override
            public void onActivityReady(FragmentActivity activity) {
                switch (v.getId()) {
                    case R.id.btn_disagree:
                        // Disagree stores false whatever the checkbox says.
                        PreferenceManager.getInstance().setHealthBankPrivacyAgree(false);
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                    case R.id.btn_agree:
                        // Agree with the box unticked still stores false, so pressing agree alone
                        // never records acceptance.
                        if (agreeCheckBox.isChecked()) {
                            PreferenceManager.getInstance().setHealthBankPrivacyAgree(true);
                        }
                        else {
                            PreferenceManager.getInstance().setHealthBankPrivacyAgree(false);
                        }
                        // Every handled click closes the screen whether or not acceptance was
                        // stored.
                        activity.getSupportFragmentManager().popBackStack();
                        break;
                }
            }
        });
    }

}
