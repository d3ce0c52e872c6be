/*
 * Runs a two-step health survey. onCreate fixes orientation and layout by device type and replaces
 * the basic-info fragment into the content container. When the firstLogin extra is true, it also
 * lays a welcome modal over that fragment in the full-screen container. An AdvInfoEvent carries
 * age, gender, height and weight, which are kept in fields and passed as arguments to the
 * advanced-info fragment; showing that fragment also reveals a banner that offers to skip. An
 * AdvInfoFinishEvent, or confirming the skip dialog, leads through goToMainDelayed to MainActivity
 * with firstLogin=true.
 */
package com.galvonex.app.phr.activity.survey;

import app.event.AdvInfoEvent;
import app.event.AdvInfoFinishEvent;
import app.util.AppUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.AnimRes;
import androidx.annotation.IdRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.MessageModalFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.survey.AdvHealthInfoFragment;
import com.galvonex.app.phr.fragment.survey.BaseHealthInfoFragment;
import com.galvonex.phr.activity.BaseActivity;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;

public class SurveyActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Static and reassigned by every onCreate; it is created on the main thread, so runnables
     * posted through it run there.
     */
    private static WeakActivityHandler handler;

    private ConstraintLayout bannerLayout;

    /**
     * Set by addFragment to the fragment last added to the full-screen container, or to the one
     * already shown there when the classes match.
     */
    protected Fragment currentFragment;

    /**
     * Basic answers copied from the latest AdvInfoEvent; they stay empty strings until one arrives
     * and are handed to the advanced fragment as its arguments.
     */
    private String age = "";
    private String gender = "";
    private String height = "";
    private String weight = "";

    /**
     * Keeps the activity only through a weak reference; handleMessage adds nothing to the default,
     * so the handler serves for posting runnables.
     */
    static class WeakActivityHandler extends Handler
    {
        WeakReference activityRef;

        public WeakActivityHandler(SurveyActivity activity)
        {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
        }
    }

    private void initViews()
    {
        bannerLayout = findViewById(R.id.banner_layout);
    }

    /**
     * Nothing happens when no view has focus or the focused view has no window token, so it can be
     * called after the keyboard has already closed.
     */
    private void hideKeyboard()
    {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (focusedView != null)
        {
            IBinder binder = focusedView.getWindowToken();
            if (binder != null)
            {
                imm.hideSoftInputFromWindow(
                        binder, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Posting, rather than starting at once, lets the current callback, such as a dialog click or
     * an event delivery, return first. It also moves the navigation to the main thread when the
     * caller is on another thread.
     */
    private void goToMainDelayed()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboard();

                Intent intent = new Intent(SurveyActivity.this,
                        MainActivity.class);

                Bundle bundle = new Bundle();
                bundle.putBoolean("firstLogin", true);
                intent.putExtras(bundle);

                HBApplication.lastLaunchTime = System.currentTimeMillis();

                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The banner gets its click listener and becomes visible only here, so skipping is offered
     * only once the advanced step is showing.
     */
    private void showAdvInfo()
    {
        Fragment fragment = new AdvHealthInfoFragment();

        Bundle bundle = new Bundle();
        bundle.putString("age", age);
        bundle.putString("gender", gender);
        bundle.putString("height", height);
        bundle.putString("weight", weight);

        fragment.setArguments(bundle);

        showFragment(fragment);

        bannerLayout.setOnClickListener(this);

        bannerLayout.setVisibility(View.VISIBLE);
    }

    private void showBaseInfo()
    {
        Fragment fragment = new BaseHealthInfoFragment();

        showFragment(fragment);
    }

    /**
     * Replaces whatever the container holds, keyed by tag, and ignores a null fragment. Fragments
     * are compared by simple class name only. If an AdvHealthInfoFragment is already under the
     * tag, a second call with a new AdvHealthInfoFragment returns early, and the old one keeps its
     * old arguments.
     */
    private synchronized void replaceFragment(Fragment fragment,
                                              @IdRes int containerViewId, String tag, @AnimRes int... animations)
    {
        if (fragment == null)
        {
            return;
        }
        String targetFragment = fragment.getClass().getSimpleName();
        String currentFragmentName = "";
        Fragment currentFragmentInstance =
                getSupportFragmentManager().findFragmentByTag(tag);
        if (currentFragmentInstance != null)
        {
            currentFragmentName = currentFragmentInstance.getClass().getSimpleName();
        }

        // Skip if a fragment of the same class is already shown.
        if(targetFragment.equals(currentFragmentName))
        {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction =
                getSupportFragmentManager().beginTransaction();
        // Only two resources (enter, exit) or four (adding popEnter, popExit) are applied; any
        // other count leaves the default animations.
        if (animations != null && animations.length > 0)
        {
            switch (animations.length)
            {
                case 2:
                    transaction.setCustomAnimations(animations[0], animations[1]);
                    break;
                case 4:
                    transaction.setCustomAnimations(animations[0], animations[1],
                                                    animations[2], animations[3]);
                    break;
            }
        }
        transaction.replace(containerViewId, fragment, tag);
        // Committing while state may already be saved is allowed here. Executing the transaction
        // at once makes the new fragment findable by tag for the next duplicate check.
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Adds the fragment on top of the content in the full-screen container under one fixed tag,
     * and puts the step on the back stack so back removes it again. As in replaceFragment, a
     * fragment whose class matches the one found under that tag is not added twice.
     */
    public synchronized void addFragment(final Fragment content,
                                         @AnimRes int... animations)
    {
        if (content == null)
        {
            return;
        }
        String targetFragmentName = content.getClass().getSimpleName();
        String currentFragmentName = "";
        currentFragment = getSupportFragmentManager().
                findFragmentByTag("add_full_content_frame");

        if(currentFragment != null)
        {
            currentFragmentName = currentFragment.getClass().getSimpleName();
        }

        if(targetFragmentName.equals(currentFragmentName))
        {
            return;
        }
        currentFragment = content;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction =
                fragmentManager.beginTransaction();
        if (animations != null && animations.length > 0)
        {
            switch (animations.length)
            {
                case 2:
                    transaction.setCustomAnimations(animations[0], animations[1]);
                    break;
                case 4:
                    transaction.setCustomAnimations(animations[0], animations[1],
                                                    animations[2], animations[3]);
                    break;
            }
        }
        transaction.add(R.id.activity_full_content_layout, content,
                "add_full_content_frame");
        // A MessageModalFragment gets its class name as the back stack entry name, which lets
        // popBackStack find it by that name; other fragments get an unnamed entry.
        if (content instanceof MessageModalFragment)
        {
            transaction.addToBackStack(content.getClass().getSimpleName());
        }
        else
        {
            transaction.addToBackStack(null);
        }
        transaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();
    }

    @Subscribe
    public void onAdvInfoFinishNotify(AdvInfoFinishEvent event)
    {
        goToMainDelayed();
    }

    /**
     * The skip dialog while it is showing; its dismiss listener clears it, so onDestroy only
     * dismisses one that is still open.
     */
    PHRDialogFragment dialog;

    @Override
    public void onClick(View v)
    {
        // Only the banner is given this listener, in showAdvInfo.
        switch (v.getId())
        {
            case R.id.banner_layout:
                // Two-button confirm: the negative button just closes the dialog, while the
                // positive one closes it, hides the keyboard and leaves for MainActivity.
                final PHRDialogFragment skipDialog = PHRDialogFragment.
                        newInstance(2,
                                R.style.Base_Theme_AppCompat_Dialog_Alert,
                                PHRDialogFragment.BUTTON_MODE.TWO);
                dialog = skipDialog;
                skipDialog.setTitle("");
                skipDialog.setMessage(getString(R.string.dialog_skip_survey));
                skipDialog.setLastTwoButtons(getString(R.string.dialog_no),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                skipDialog.dismiss();
                            }
                        },
                        getString(R.string.dialog_yes),
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                skipDialog.dismiss();

                                hideKeyboard();
                                goToMainDelayed();
                            }
                        });
                // Back or a tap outside closes it like the negative button, and the dismiss
                // listener runs either way.
                skipDialog.setCancelable(true);
                skipDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface)
                    {
                        dialog = null;
                    }
                });
                skipDialog.show(getSupportFragmentManager(),
                        PHRDialogFragment.class.getSimpleName());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Orientation is requested before super.onCreate and setContentView: tablets get landscape
        // and the pad layout, phones get portrait and the phone layout.
        if (AppUtils.isTablet())
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        if (AppUtils.isTablet())
        {
            setContentView(R.layout.activity_survey_pad);
        }
        else
        {
            setContentView(R.layout.activity_survey);
        }

        // Replaces any handler left by an earlier instance, so posts go through the one made for
        // this activity.
        handler = new WeakActivityHandler(this);

        initViews();

        // The basic step is always placed first, before the optional modal is added over it.
        showBaseInfo();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.getBoolean("firstLogin", false))
            {
                Fragment fragment = new MessageModalFragment();

                Bundle bundleForModal = new Bundle();
                bundleForModal.putString("message",
                        getString(R.string.bubble_text_welcome));
                // The bubble's width and height differ by device type: 270 by 150 on tablets, 200
                // by 90 on phones.
                bundleForModal.putInt("width", AppUtils.isTablet() ? 270 : 200);
                bundleForModal.putInt("height",
                        AppUtils.isTablet() ? 150 : 90);
                fragment.setArguments(bundleForModal);

                addFragment(fragment);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing here keeps the dialog from outliving the activity whose fragment manager
        // shows it.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The fields are written on the delivering thread, and showAdvInfo reads them once the
     * runnable runs on the UI thread.
     */
    @Subscribe
    public void onShowNextAdvInfoNotify(AdvInfoEvent event)
    {
        age = event.age;
        gender = event.gender;
        height = event.height;
        weight = event.weight;

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                hideKeyboard();
                showAdvInfo();
            }
        });
    }

    /**
     * Always targets the content container with the "replace_content_frame" tag, which is the tag
     * replaceFragment checks for a duplicate class.
     */
    protected void showFragment(Fragment fragment, @AnimRes int... animations)
    {
        replaceFragment(fragment, R.id.activity_content_layout, "replace_content_frame");
    }
}
