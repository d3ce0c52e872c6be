package com.galvonex.app.phr.activity.login;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.health.SocialLoginHelper;

import com.galvonex.app.phr.activity.login.ehs.EhsLoginActivity;
import com.galvonex.app.phr.activity.login.otp.OtpLoginActivity;
import com.galvonex.phr.manager.PreferenceManager;

/**
 * Handles a finished social login. It records the account type as the last login type and puts the
 * host into a loading state with its controls disabled. It then sends the token with
 * externalVerificationLogin.
 */
class MultipleLoginCallback implements SocialLoginHelper.LoginCallback {

    final MultipleLoginFragment fragment;
    final FragmentActivity activity;

    MultipleLoginCallback(MultipleLoginFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onLogin(String accountType, String accessToken) {
        Log.e(MultipleLoginFragment.TAG2, "(onMultipleLoginComplete) accountType: " + accountType);
        fragment.accountType = accountType;
        PreferenceManager.getInstance().setLastLoginType(fragment.accountType);
        // The label is the account type plus a fixed suffix, kept on the host (account on the OTP host).
        String account = accountType + " \u591a\u5143\u767b\u5165\u5e33\u6236";
        // Each host names its loading and enable methods differently, so each needs its own
        // branch. Any other host skips this step but still gets the request below.
        if (activity instanceof OtpLoginActivity) {
            ((OtpLoginActivity) activity).account = account;
            ((OtpLoginActivity) activity).setLoading(true);
            ((OtpLoginActivity) activity).setControlsEnabled(false);
        } else if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).pendingAccount = account;
            ((LoginActivity) activity).setLoadingVisible(true);
            ((LoginActivity) activity).setLoginControlsEnabled(false);
        } else if (activity instanceof EhsLoginActivity) {
            ((EhsLoginActivity) activity).pendingAccount = account;
            ((EhsLoginActivity) activity).setLoadingState(true);
            ((EhsLoginActivity) activity).setControlsEnabled(false);
        }
        String apToken = PhrDataStore.getInstance().getApToken();
        PhrRequestService.getInstance().externalVerificationLogin(apToken, accountType, accessToken, false);
    }
}
