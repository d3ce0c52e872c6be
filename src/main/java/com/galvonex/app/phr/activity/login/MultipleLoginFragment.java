/*
 * Offers social sign-in plus two other routes whose targets depend on the host activity. initViews
 * wires the clicks, sets the button labels for each host and shows the last login type in the
 * title. onViewCreated then builds a SocialLoginHelper with a MultipleLoginCallback. That callback
 * writes the chosen type into accountType, puts the host into a loading state and sends the token.
 * The three icons start loginFacebook, loginGoogle and loginLine, and activity results must be
 * forwarded to the helper. Join and register either open sign-up screens or switch between OTP and
 * EHS login, finishing the host when switching.
 */
package com.galvonex.app.phr.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.health.SocialLoginHelper;

import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.login.ehs.EhsJoinMemberActivity;
import com.galvonex.app.phr.activity.login.ehs.EhsLoginActivity;
import com.galvonex.app.phr.activity.login.otp.OtpLoginActivity;
import com.galvonex.app.phr.activity.login.registration.RegisterActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.PreferenceManager;

import org.apache.commons.lang3.StringUtils;

public class MultipleLoginFragment
        extends PHRBaseFragment
        implements View.OnClickListener {

    /**
     * MultipleLoginCallback reads this as its log tag.
     */
    static final String TAG2 = "MultipleLoginFragment";

    /**
     * Starts empty and is written by MultipleLoginCallback when a social login completes.
     */
    String accountType = "";

    private SocialLoginHelper loginManager;

    private Button joinButton;
    private Button registerButton;
    private TextView titleView;
    private ImageView iconOne;
    private ImageView iconTwo;
    private ImageView iconThree;

    private void initViews() {
        // Returning true consumes every touch on the root, so touches do not reach views behind
        // this fragment.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touch events on the root view
                return true;
            }
        });
        titleView = (TextView) rootView.findViewById(R.id.tvContent);
        iconOne = (ImageView) rootView.findViewById(R.id.iconOne);
        iconTwo = (ImageView) rootView.findViewById(R.id.iconTwo);
        iconThree = (ImageView) rootView.findViewById(R.id.iconThree);
        joinButton = (Button) rootView.findViewById(R.id.joinButton);
        registerButton = (Button) rootView.findViewById(R.id.registerButton);
        // iconOne starts hidden but keeps its click listener.
        iconOne.setVisibility(View.GONE);
        iconOne.setOnClickListener(this);
        iconTwo.setOnClickListener(this);
        iconThree.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        // OTP and plain login hosts get one label pair and an INVISIBLE register button that still
        // takes up its space. The EHS host gets another label pair with register visible. Any
        // other host keeps the labels from the layout.
        runWhenActivityReady(activity -> {
            if (activity instanceof OtpLoginActivity ||
                    activity instanceof LoginActivity) {
                joinButton.setText(getString(2131886891));
                registerButton.setText(getString(2131886896));
                registerButton.setVisibility(View.INVISIBLE);
            } else if (activity instanceof EhsLoginActivity) {
                joinButton.setText(getString(2131886865));
                registerButton.setText(getString(2131886866));
            }
        });
        // The title names the last login type only when isNotEmpty returns true for it; otherwise it is
        // blank.
        if (StringUtils.isNotEmpty(PreferenceManager.getInstance().getLastLoginType())) {
            titleView.setText(String.format(getString(2131887100),
                    PreferenceManager.getInstance().getLastLoginType()));
        } else {
            titleView.setText("");
        }
    }

    private void startEhsJoinMember() {
        runWhenActivityReady(activity -> {
            Intent intent = new Intent(activity, EhsJoinMemberActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Switching login screens replaces the host: the new activity starts and the host finishes.
     * The sign-up screens opened by startEhsJoinMember and startRegister leave the host on the
     * back stack.
     */
    private void startEhsLogin() {
        runWhenActivityReady(activity -> {
            Intent intent = new Intent(activity, EhsLoginActivity.class);
            startActivity(intent);
            activity.finish();
        });
    }

    private void startRegister() {
        runWhenActivityReady(activity -> {
            Intent intent = new Intent(activity, RegisterActivity.class);
            startActivity(intent);
        });
    }

    private void startOtpLogin() {
        runWhenActivityReady(activity -> {
            Intent intent = new Intent(activity, OtpLoginActivity.class);
            startActivity(intent);
            activity.finish();
        });
    }

    /**
     * The arguments bundle is empty, and this fragment reads nothing from it.
     */
    public static MultipleLoginFragment newInstance() {
        MultipleLoginFragment fragment = new MultipleLoginFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Forwards the result to the helper before the base class, so the social login result reaches
     * the helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        loginManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Routing depends on the host. From an OTP or login host, join opens EHS login and
        // register opens registration. From the EHS host, join opens EHS sign-up and register
        // opens OTP login. Any other host makes both buttons do nothing.
        runWhenActivityReady(activity -> {
            int id = v.getId();
            if (id == R.id.iconOne) {
                loginManager.loginFacebook();
            } else if (id == R.id.iconTwo) {
                loginManager.loginGoogle();
            } else if (id == R.id.iconThree) {
                loginManager.loginLine();
            } else if (id == R.id.joinButton) {
                if (activity instanceof OtpLoginActivity || activity instanceof LoginActivity) {
                    startEhsLogin();
                } else if (activity instanceof EhsLoginActivity) {
                    startEhsJoinMember();
                }
            } else if (id == R.id.registerButton) {
                if (activity instanceof OtpLoginActivity || activity instanceof LoginActivity) {
                    startRegister();
                } else if (activity instanceof EhsLoginActivity) {
                    startOtpLogin();
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews runs before the helper exists. The icon clicks use loginManager, which is only
        // set by the runWhenActivityReady call below.
        initViews();
        runWhenActivityReady(activity -> loginManager = new SocialLoginHelper(activity, new MultipleLoginCallback(MultipleLoginFragment.this, activity)));
    }

    @Override
    public int getLayoutId() {
        return 2131493375;
    }
}
