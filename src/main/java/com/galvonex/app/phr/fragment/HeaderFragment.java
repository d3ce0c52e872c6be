/*
 * Top header bar with a title, a notification button and, on tablets only, a search box. The
 * notification button logs an event and posts a NotificationClickEvent on the default EventBus. A
 * search submits its keyword to MainActivity.showHeaderSearch under the type that setSearchMode
 * stored. A clear button shows while the box has text, and touching the header root drops search
 * focus and hides the header search and filter panels. setTitle and setNotificationVisible apply
 * their changes through runOnUiThread.
 */
package com.galvonex.app.phr.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import app.message.NotificationClickEvent;
import app.util.AppUtils;

public class HeaderFragment extends PHRBaseFragment {
    /**
     * searchContainer, searchInput and clearButton stay null on phones, which is why the search
     * methods check for null first.
     */
    private View searchContainer;

    private TextView titleText;
    private ConstraintLayout notificationButton;
    private ImageView clearButton;

    private EditText searchInput;
    /**
     * -1 means no type has been chosen, and submitting is refused until setSearchMode stores one.
     */
    private int searchType = -1;

    private void initSearchListeners() {
        if (!AppUtils.isTablet()) {
            return;
        }

        searchContainer = rootView.findViewById(R.id.search_container);
        searchInput = (EditText) rootView.findViewById(R.id.search_input);
        clearButton = (ImageView) rootView.findViewById(R.id.search_clear_button);

        // A tap restores focusability, which clearSearchFocus turns off and back on, then takes
        // focus and opens the keyboard.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setFocusable(true);
                searchInput.setFocusableInTouchMode(true);
                searchInput.requestFocus();
                AppUtils.showKeyboard(searchInput);
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed, and only with a non-empty keyword
                // and a chosen type. Otherwise false lets the editor handle the action normally.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    if (searchType != -1 && keyword.length() != 0) {
                        MainActivity mainActivity = HBApplication.getInstance().getMainActivity();
                        if (mainActivity != null) {
                            mainActivity.showHeaderSearch(searchType, keyword);
                        }
                        // The keyboard is hidden even when no MainActivity is available to show
                        // results.
                        AppUtils.hideKeyboard(searchInput);
                        handled = true;
                    }
                }
                return handled;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the box holds text. Typing one character shows
                // it, and clearing through the button hides it again via this same callback.
                clearButton.setVisibility(searchInput.getText().toString().length() > 0 ? View.VISIBLE : View.GONE );
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
            }
        });

        // Returning false lets the touch carry on to normal handling after focus is dropped and
        // both header panels are hidden.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isSearchFocused()) {
                    clearSearchFocus();
                }
                MainActivity mainActivity = HBApplication.getInstance().getMainActivity();
                if (mainActivity != null) {
                    mainActivity.hideHeaderSearch();
                    mainActivity.hideHeaderFilter();
                }
                return false;
            }
        });
    }

    private void initViews() {
        titleText = (TextView) rootView.findViewById(R.id.title);
        notificationButton = (ConstraintLayout) rootView.findViewById(R.id.cb_notify);
        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HBApplication.getInstance().logEvent("notification_btn");
                EventBus.getDefault().post(new NotificationClickEvent());
            }
        });

        initSearchListeners();
    }

    public boolean isSearchFocused() {
        if (searchInput == null) {
            return false;
        }
        return searchInput.isFocused();
    }

    /**
     * Does nothing on phones, where searchContainer is null. Entering search mode empties the box
     * and sets a hint for the type, while leaving it only hides the box and keeps the last
     * searchType.
     */
    public void setSearchMode(final boolean isSearchMode, final int searchType) {
        if (searchContainer == null) {
            return;
        }

        if (AppUtils.isTablet() && isSearchMode) {
            // This default hint stays for any type other than the two constants.
            String hint = getString(R.string.back);

            switch (searchType) {
                case HeaderSearchFragment.EDUCATION_VIDEO:
                    hint = getString(R.string.back);
                    break;
                case HeaderSearchFragment.EDUCATION_LEAFLET:
                    hint = getString(R.string.search_leaflets_desc);
                    break;
            }

            this.searchType = searchType;
            searchInput.setText("");
            searchInput.setHint(hint);
            searchContainer.setVisibility(View.VISIBLE);
        } else {
            searchContainer.setVisibility(View.GONE);
        }
    }


    public void setTitle(final String title) {
        // The title is set on the UI thread through the host activity.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                titleText.setText(title);
            }
        });
    }

    public void setNotificationVisible(final boolean isVisible) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // INVISIBLE, unlike GONE, keeps the button's space in the layout.
                    notificationButton.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public int getLayoutId() {
        if (AppUtils.isTablet()) {
            return R.layout.layout_header_logo_tablet;
        } else {
            return R.layout.layout_header_logo;
        }
    }

    /**
     * Switching focusable off and back on drops the focus state, and focusableInTouchMode is
     * restored so the next tap can focus the box again.
     */
    public void clearSearchFocus() {
        if (searchInput == null) {
            return;
        }

        searchInput.clearFocus();
        searchInput.setFocusable(false);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        AppUtils.hideKeyboard(searchInput);
    }
}
