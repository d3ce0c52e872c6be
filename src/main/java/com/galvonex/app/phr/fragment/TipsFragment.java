/*
 * Shows a full-screen tip image as a dialog and closes it on a tap. newInstance puts the theme and
 * tips mode into the arguments and stores the instance in the static weak reference current, which
 * dismiss clears. Building the view also records in PreferenceManager that the SHARE tip has been
 * shown.
 */
package com.galvonex.app.phr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvonex.app.phr.R;
import com.galvonex.phr.fragment.CommonDialogFragment;
import com.galvonex.phr.manager.PreferenceManager;

import java.lang.ref.WeakReference;

/**
 * 顯示操作提示圖片的對話框，點擊畫面即關閉。
 */
public class TipsFragment extends CommonDialogFragment {
    public static WeakReference current = null;

    public static TipsFragment newInstance(int theme, PreferenceManager.TIPS_MODE mode) {
        TipsFragment f = new TipsFragment();
        Bundle args = new Bundle();
        // putSerializable boxes the int as an Integer, which getInt in onCreate reads back as an
        // int.
        args.putSerializable("theme", theme);
        args.putSerializable("mode", mode);
        f.setArguments(args);

        current = new WeakReference(f);
        return f;
    }

    private int theme;

    private FrameLayout frame;

    private PreferenceManager.TIPS_MODE mode = PreferenceManager.TIPS_MODE.SHARE;

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears current without checking that it refers to this instance.
        if (current != null) {
            current.clear();
        }
        current = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = getArguments().getInt("theme");
        mode = (PreferenceManager.TIPS_MODE) getArguments().getSerializable("mode");

        // The argument theme is passed as setStyle's style value and the fixed full-screen style
        // as its theme.
        setStyle(theme, R.style.AppTheme_NoActionBar_FullScreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        rootView = inflater.inflate(R.layout.fragment_dialog_tips, container, false);
        frame = (FrameLayout) rootView.findViewById(R.id.rootConstraintLayout);
        ImageView tipsImageView = (ImageView) rootView.findViewById(R.id.tipsImageView);

        int imageId;
        // default shares the SHARE branch, so every mode shows the same image.
        switch (mode) {
            case SHARE:
            default:
                imageId = R.drawable.phr_share_gesture_01_cht;
                break;
        }
        tipsImageView.setImageResource(imageId);
        // Marks the SHARE tip as shown whatever the mode, as soon as the view is built.
        PreferenceManager.getInstance().setTipsShown(PreferenceManager.TIPS_MODE.SHARE, true);

        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches are empty, so every tap on the frame simply dismisses.
                switch (mode) {
                    case SHARE:
                        break;

                    default:
                        break;
                }
                dismiss();
            }
        });

        return rootView;
    }
}
