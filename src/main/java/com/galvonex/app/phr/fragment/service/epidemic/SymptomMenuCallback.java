/*
 * Builds, without showing, the PowerMenu whose choice becomes RapidTestFragment's
 * currentTypeSelection, listing symptomOptions with the first item preselected. With no options it
 * shows a 無資料 toast and leaves symptomMenu as it was. A click copies the chosen label into
 * typeView, recolours it and marks that item selected before closing the menu.
 */
package com.galvonex.app.phr.fragment.service.epidemic;

import android.graphics.Color;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.util.AppUtils;

import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.skydoves.powermenu.MenuAnimation;
import com.skydoves.powermenu.PowerMenu;

import com.skydoves.powermenu.PowerMenuItem;

class SymptomMenuCallback implements PHRBaseFragment.ActivityCallback {

	final RapidTestFragment fragment;

	SymptomMenuCallback(RapidTestFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onActivityReady(FragmentActivity activit) {
		if (fragment.symptomOptions == null || fragment.symptomOptions.size() <= 0) {
			Toast.makeText(activit, "無資料", Toast.LENGTH_SHORT).show();
			return;
		}

		PowerMenu.Builder builder = new PowerMenu.Builder(activit);
		for (int i = 0; i < fragment.symptomOptions.size(); i++) {
			String option = (String) fragment.symptomOptions.get(i);
			if (i == 0) {
				builder.addItem(new PowerMenuItem(option, true));
			} else {
				builder.addItem(new PowerMenuItem(option, false));
			}
		}

		// Screen width less 64 dp, matching the fragment's temperature menu.
		float wm = AppUtils.displayMetrics().widthPixels - AppUtils.dpToPx(64f);

		fragment.symptomMenu = builder.setAnimation(MenuAnimation.SHOW_UP_CENTER)
									  .setMenuRadius(10)
									  .setMenuShadow(10)
									  .setTextSize(20)
									  .setWidth((int) wm)
									  .setTextColor(activit.getResources()
												.getColor(2131099722))
									  .setSelectedTextColor(-1)
									  .setMenuColor(-1)
									  .setSelectedMenuColor(activit.getResources()
												.getColor(2131099714))
									  .setOnMenuItemClickListener((pos, item) -> {

										  // The list is read again at click time, so the position
										  // indexes the list as it is then; an emptied list makes
										  // the click do nothing.
										  if (fragment.symptomOptions == null || fragment.symptomOptions.size() <= 0)
											  return;

										  fragment.typeView.setTextColor(Color.parseColor("#4FA7F4"));
										  fragment.typeView.setText((CharSequence) fragment.symptomOptions.get(pos));
										  fragment.currentTypeSelection = fragment.typeView.getText().toString();
										  fragment.symptomMenu.setSelectedPosition(pos);
										  fragment.symptomMenu.dismiss();
									  })
									  .build();
	}
}
