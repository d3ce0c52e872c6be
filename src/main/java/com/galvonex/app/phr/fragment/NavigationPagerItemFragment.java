/*
 * Shows one page of an onboarding pager, where the page index chooses which drawables fill the
 * inflated layout. Tablets, per AppUtils.isTablet, get a layout with an icon image and a caption
 * image; other devices get an icon only. newInstance passes the index in, and onViewCreated reads
 * it back from the arguments.
 */
package com.galvonex.app.phr.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galvonex.app.phr.R;

import app.util.AppUtils;

import com.galvonex.phr.fragment.BaseFragment;

public class NavigationPagerItemFragment extends BaseFragment {
	private int position;

	/**
	 * position is kept in a field and also stored in the argument bundle.
	 */
	public static NavigationPagerItemFragment newInstance(int position) {
		NavigationPagerItemFragment f = new NavigationPagerItemFragment();
		// The field alone is lost when the system recreates the fragment through its no-argument
		// constructor. The argument bundle survives, so onViewCreated reads the index from there.
		f.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (AppUtils.isTablet()) {
			return inflater.inflate(R.layout.fragment_navigation_tablet, null);
		} else {
			return inflater.inflate(R.layout.fragment_navigation, null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		if (getArguments() != null) {
			// The key is missing only if the arguments were not built by newInstance; the current
			// field value then stays.
			position = getArguments().getInt("position", position);
		}

		if (AppUtils.isTablet()) {
			ImageView imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
			ImageView imageViewCaption = (ImageView) view.findViewById(R.id.imageViewCaption);

			// -1 means no image was chosen. Indexes outside 0 to 4, such as 5, leave both values
			// at -1, so the layout's own images stay.
			int iconResId = -1;
			int captionResId = -1;
			
			// Each case pairs the icon and caption drawables of the same page number, 1 to 5, for
			// index 0 to 4.
			switch(position){
				case 0:
					iconResId = R.drawable.onboarding_start_ipad_icon_1;
					captionResId = R.drawable.onboarding_start_ipad_txt_1;
					break;
				case 1:
					iconResId = R.drawable.onboarding_start_ipad_icon_2;
					captionResId = R.drawable.onboarding_start_ipad_txt_2;
					break;

				case 2:
					iconResId = R.drawable.onboarding_start_ipad_icon_3;
					captionResId = R.drawable.onboarding_start_ipad_txt_3;
					break;

				case 3:
					iconResId = R.drawable.onboarding_start_ipad_icon_4;
					captionResId = R.drawable.onboarding_start_ipad_txt_4;
					break;

				case 4:
					iconResId = R.drawable.onboarding_start_ipad_icon_5;
					captionResId = R.drawable.onboarding_start_ipad_txt_5;
					break;
			                
			}
			
			if(iconResId != -1){
				imageViewIcon.setImageResource(iconResId);
			}
			
			if(captionResId != -1){
				imageViewCaption.setImageResource(captionResId);
			}
		} else {
			ImageView imageView = (ImageView) view.findViewById(R.id.imageViewIcon);

			int resId = -1;

			// Same index mapping as the tablet branch, but with a single icon drawable.
			switch (position) {
				case 0:
					resId = R.drawable.onboarding_start_iphone_icon_1;
					break;

				case 1:
					resId = R.drawable.onboarding_start_iphone_icon_2;
					break;

				case 2:
					resId = R.drawable.onboarding_start_iphone_icon_3;
					break;

				case 3:
					resId = R.drawable.onboarding_start_iphone_icon_4;
					break;

				case 4:
					resId = R.drawable.onboarding_start_iphone_icon_5;
					break;
			}

			if (resId != -1) {
				imageView.setImageResource(resId);
			}
		}
	}
}
