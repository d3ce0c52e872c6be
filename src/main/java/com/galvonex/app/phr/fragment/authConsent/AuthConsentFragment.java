/*
 * Shows a consent screen whose controls record the user's answer and then close the screen. Views
 * are looked up and wired in onViewCreated, after the base class has inflated the layout chosen by
 * getLayoutId, so rootView must already exist. Agree and disagree each send a market-record update
 * with the two stored tokens and then pop the back stack. If the checkbox is ticked, they also
 * mark the prompt as not to be shown again. Tapping the text only closes the screen, and the link
 * pushes a web page.
 */
package com.galvonex.app.phr.fragment.authConsent;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.util.AppUtils;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;

import org.jetbrains.annotations.NotNull;

/**
 * Listens to four views at once and tells them apart by id in onClick.
 */
public class AuthConsentFragment extends PHRBaseFragment implements View.OnClickListener{

    private TextView consentTextView;
    private CheckBox agreeCheckBox;
    private Button disagreeButton;
    private Button agreeButton;
    private TextView consentLinkView;

    private void initViews() {
        // The checkbox gets no listener; its state is only read when one of the other views is
        // clicked.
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
        // Tablets get their own layout, so both layouts must hold the same view ids or the lookups
        // in initViews find nothing.
        return AppUtils.isTablet() ? R.layout.fragment_auth_consent_tablet : R.layout.fragment_auth_consent;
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
        // Both tokens are read on every click, including the link, which does not use them.
        String aptoken = PhrDataStore.getInstance().getApToken();
        String rmcaccount = PhrDataStore.getInstance().getAccessToken();
        switch (v.getId()) {
            case R.id.btn_disagree:
                // A ticked box only ever sets the flag to true; an unticked box leaves any earlier
                // stored value as it was.
                if (agreeCheckBox.isChecked()) {
                    PreferenceManager.getInstance().setAuthConsentNotToShow(true);
                }
                // Disagree sends "0" and agree below sends "1"; the request is started before the
                // screen is popped.
                PhrRequestService.getInstance().modifyMarketRecord(aptoken, rmcaccount, "0");
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.btn_agree:
                if (agreeCheckBox.isChecked()) {
                    PreferenceManager.getInstance().setAuthConsentNotToShow(true);
                }
                PhrRequestService.getInstance().modifyMarketRecord(aptoken, rmcaccount, "1");
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.consent_text:
                // Tapping the text honours the checkbox and closes the screen like the buttons,
                // but sends no update.
                if (agreeCheckBox.isChecked()) {
                    PreferenceManager.getInstance().setAuthConsentNotToShow(true);
                }
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.consent_link:
                // The cast requires the hosting activity to be MainActivity.
                AuthConsentWebFragment fragment = new AuthConsentWebFragment();
                ((MainActivity)getActivity()).addFullContentFragment(fragment);
                break;
        }
    }

}
