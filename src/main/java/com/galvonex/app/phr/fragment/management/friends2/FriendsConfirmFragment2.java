/*
 * Confirms which measure items are shared with one friend, in two modes set by the "layoutType"
 * argument. Mode 0 sets up a new friend and passes the name and share list to MyBarcodeFragment;
 * mode 1 edits an existing authorization loaded from PhrDataStore and can save or delete it.
 * onViewCreated must call initViews, setupRecyclerView and setupLayoutType in that order, because
 * the last uses the views and adapter the others create. shareItems backs the list, minus the code
 * "6" entry moved into mainItem, and buildShareList turns both into the request payload. Save and
 * delete replies arrive through the two EventBus handlers, which stop the progress indicator and
 * pop the back stack on success.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import app.event.DeleteFamilyMembersEvent;
import app.event.QueueFinishedEvent;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import com.galvonex.app.phr.R;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.model2.MeasureItem;
import app.model2.MeasureItemList;
import app.util.AppUtils;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.ProgressDialogFragment;
import com.galvonex.app.phr.fragment.management.friends.MyBarcodeFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.business.data.AuthorizationData;
import com.galvonex.phr.connection.queue.QueueType;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link PHRBaseFragment} subclass.
 */
public class FriendsConfirmFragment2 extends PHRBaseFragment implements View.OnClickListener {

	/**
	 * Also forms the progress dialog's fragment tag (logTag + "processing"), so showProgressDialog
	 * and dismissProgressDialog find the same fragment through it.
	 */
	private final String logTag = FriendsConfirmFragment2.class.getSimpleName();

	private int layoutType;
	private TextView titleView;
	private ConstraintLayout saveLayout;

	private ConstraintLayout backLayout;
	private RecyclerView recordsList;
	private ShapeableImageView avatarImage;
	private TextView nameText;
	private EditText nameEdit;
	private ConstraintLayout setupLayout;
	private ConstraintLayout registerLayout;
	private Button nextButton;
	private Button deleteButton;

	// for adapter
	private FriendsRecordAdapter2 adapter;

	// fragment arguments
	private String friendName;
	private String familyId;

	private MeasureItemList shareItems = new MeasureItemList();
	private MeasureItem mainItem;

	/**
	 * Package-private so DeleteResultTask can stop it after a delete reply; deleteAuthorization
	 * starts it.
	 */
	RotateLoading loadingView;
	private ProgressDialogFragment progressDialog;

	/**
	 * Cleared after a successful delete so the save control no longer sends updateFamilyPrivacy
	 * for an authorization that was removed.
	 */
	private boolean canSave = true;

	public FriendsConfirmFragment2() {
		// Required empty public constructor
	}

	/**
	 * The dialog is not cancelable, so it closes only through one of its two buttons, and only the
	 * second one goes on to deleteAuthorization.
	 */
	private void showDeleteConfirmDialog() {
		PHRDialogFragment dialogFragment = PHRDialogFragment.newInstance(
				2, 2131951953,
				PHRDialogFragment.BUTTON_MODE.TWO);

		dialogFragment.setTitle("刪除授權");
		dialogFragment.setMessage("確認是否刪除授權\n將無法再查閱您的健康資訊");

		View.OnClickListener listener1 = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogFragment.dismiss();
			}
		};

		dialogFragment.setLastTwoButtons(
				/*btn1*/getString(2131886432),
				/*btn1Listener*/listener1,
				/*btn2*/"確認刪除",
				/*btn2Listener*/new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialogFragment.dismiss();

						// The dialog is dismissed first, so it is gone before the spinner starts
						// and the request is sent.
						deleteAuthorization();
					}
				}
		);
		dialogFragment.setCancelable(false);
		dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {

			}
		});

		dialogFragment.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
	}

	/**
	 * Sends the delete for the familyId argument and returns at once. The reply arrives later as a
	 * DeleteFamilyMembersEvent, whose handler hands it to DeleteResultTask, which stops the
	 * spinner started here.
	 */
	private void deleteAuthorization() {
		if (loadingView != null) {
			loadingView.start();
		}

		String apToken = PhrDataStore.getInstance().getApToken();
		String accessToken = PhrDataStore.getInstance().getAccessToken();
		PhrRequestService.getInstance().deleteChtFamilyMembers(apToken, accessToken, familyId);
	}

	/**
	 * Posts to the UI thread because its caller, onQueueFinished, runs on whatever thread posted
	 * the event.
	 */
	private void dismissProgressDialog() {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Uses the same tag as showProgressDialog; a failure here, such as
						// getDialog() returning null, is only logged.
						try {
							Fragment fragment = getChildFragmentManager().findFragmentByTag(logTag + "processing");
							if (fragment != null && fragment instanceof DialogFragment) {
								((DialogFragment) fragment).getDialog().dismiss();
							}
						} catch (Exception e) {
							Log.e(logTag, "run: ", e);
						}
					}
				});
			}
		});
	}

	private void initViews() {
		// Returning true consumes every touch on the root view, so taps don't fall through to the
		// screen underneath.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		titleView = rootView.findViewById(R.id.title);
		saveLayout = rootView.findViewById(2131296735);
		backLayout = rootView.findViewById(2131297121);
		avatarImage = rootView.findViewById(2131297989);
		nameText = rootView.findViewById(2131297703);
		nameEdit = rootView.findViewById(2131297371);
		setupLayout = rootView.findViewById(2131296508);
		registerLayout = rootView.findViewById(2131296525);
		nextButton = rootView.findViewById(2131296509);
		deleteButton = rootView.findViewById(2131296524);
		loadingView = rootView.findViewById(2131297901);

		// Both start from the "name" argument; in layoutType 0, setupLayoutType replaces them with
		// prompts.
		nameText.setText(friendName);
		nameEdit.setHint(friendName);

		backLayout.setOnClickListener(this);
		saveLayout.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
	}

	/**
	 * For each row keyed by "dataId", passes true to setChecked when "status" is "1" and false for
	 * any other value. A null or empty cursor changes nothing.
	 */
	private void loadShareItems() {
		Cursor cursor = null;

		cursor = PhrDataStore.getInstance().queryAuthorizationItems(true, familyId);
		if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
			do {
				String typeId = cursor.getString(cursor.getColumnIndex("dataId"));
				String status = cursor.getString(cursor.getColumnIndex("status"));
				shareItems.setChecked(typeId, status.equals("1"));
			} while (cursor.moveToNext());
		}
		// Closed on both the empty and the non-empty path.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Expandable items become sub-items of a single dashboard for mainItem; every other item
	 * except code "6" becomes its own top-level dashboard. The main dashboard's Status starts as
	 * mainItem.checked and turns true as soon as any sub-item is checked.
	 */
	private List buildShareList() {
		List out = new ArrayList();
		AuthorizationData.ShareDashboard dashboard;

		List<MeasureItem> items;

		dashboard = new AuthorizationData.ShareDashboard();

		items = adapter.getItems();
		dashboard = new AuthorizationData.ShareDashboard();
		dashboard.PhrId = mainItem.code;
		dashboard.PhrName = mainItem.label;
		dashboard.Status = mainItem.checked;
		dashboard.itemList = new ArrayList<>();

		for (int i = 0; i < items.size(); i++) {
			MeasureItem item = items.get(i);
			if (item.expandable) {
				AuthorizationData.ShareDashboard.Item subItem = new AuthorizationData.ShareDashboard.Item();
				subItem.SubTagId = item.code;
				subItem.SubName = item.label;
				subItem.Status = item.checked;
				dashboard.itemList.add(subItem);

				if (subItem.Status) {
					dashboard.Status = true;
				}

				// The main dashboard joins the output when the "SpO2" item is reached, so its
				// position follows that item; expandable items after it still land in the same
				// dashboard object. Example: [A expandable unchecked, SpO2 expandable checked, X
				// plain] gives [main with A and SpO2, Status true; X]. With no "SpO2" item, the
				// main dashboard is left out.
				if (item.code.equals("SpO2")) {
					out.add(dashboard);
				}
			} else {
				if (item.code.equals("6")) {
					AuthorizationData.ShareDashboard groupDashboard = new AuthorizationData.ShareDashboard();
					groupDashboard.PhrId = item.code;
					groupDashboard.PhrName = item.label;
					groupDashboard.Status = item.checked;
					groupDashboard.itemList = new ArrayList<>();
				} else {
					AuthorizationData.ShareDashboard itemDashboard = new AuthorizationData.ShareDashboard();
					itemDashboard.PhrId = item.code;
					itemDashboard.PhrName = item.label;
					itemDashboard.Status = item.checked;

					out.add(itemDashboard);
				}
			}
		}

		return out;
	}

	/**
	 * Shows the progress dialog first. onQueueFinished closes it when UPDATE_FAMILY_PRIVACY
	 * finishes.
	 */
	private void submitAuthorization() {
		showProgressDialog();

		String apToken = PhrDataStore.getInstance().getApToken();
		String accessToken = PhrDataStore.getInstance().getAccessToken();

		// buildShareList reads the adapter's items at the moment save is tapped, so the list's
		// current checked states are what gets sent.
		PhrRequestService.getInstance().updateFamilyPrivacy(
				apToken,
				accessToken,
				familyId,
				buildShareList()
		);
	}

	@Override
	public int getLayoutId() {
		return 2131493116;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// get fragment arguments
		Bundle bundle = getArguments();
		// Without arguments, layoutType stays 0 and friendName and familyId stay null; otherwise
		// the defaults are 0, "--" and "".
		if (bundle != null) {
			layoutType = bundle.getInt("layoutType", 0);
			friendName = bundle.getString("name", "--");
			familyId = bundle.getString("familyId", "");
		}

		// setupLayoutType sets text and visibility on the views from initViews and refreshes the
		// adapter from setupRecyclerView, so it must run last.
		initViews();
		setupRecyclerView();
		setupLayoutType();
	}

	private void setupRecyclerView() {

		// Built from shareItems' items before setupLayoutType takes out the code "6" entry and
		// calls notifyDataSetChanged.
		adapter = new FriendsRecordAdapter2(getActivity(), shareItems.getItems());

		recordsList = rootView.findViewById(2131297101);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		recordsList.addItemDecoration(new DividerItemDecoration(getContext(),
				DividerItemDecoration.VERTICAL));

		recordsList.setLayoutManager(linearLayoutManager);
		recordsList.setAdapter(adapter);
	}

	private void showDeleteResult(boolean success, String message) {
		// The event handler may run off the main thread, so DeleteResultTask, with its Toast and
		// back-stack pop, is posted through runOnUiThread.
		runWhenActivityReady(activity -> {
			activity.runOnUiThread(new DeleteResultTask(FriendsConfirmFragment2.this, activity, message, success));
		});
	}

	private void setupLayoutType() {
		MeasureItem item;
		// Moves the first item whose code equals "6", ignoring case, out of the list into
		// mainItem. Breaking right after the remove means the shifted indexes never matter. If
		// nothing matches, mainItem stays null.
		for (int i = 0; i < shareItems.getItems().size(); i++) {
			if (((MeasureItem) shareItems.getItems().get(i)).code.equalsIgnoreCase("6")) {
				item = (MeasureItem) shareItems.getItems().remove(i);
				mainItem = item;
				break;
			}
		}

		// Any other layoutType shows neither panel but still refreshes the list.
		switch (layoutType) {
			case 0:
				titleView.setText("與好友分享");
				setupLayout.setVisibility(View.VISIBLE);
				nameText.setText("請設定好友名稱與權限");
				nameEdit.setHint("請設定好友名稱");
				break;
			case 1:
				// Stored states are applied before the list is redrawn below.
				loadShareItems();
				titleView.setText(getString(2131886654));
				registerLayout.setVisibility(View.VISIBLE);
				break;
		}

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				// The four IDs are the back, save, next and delete controls bound in initViews.
				switch (view.getId()) {
					case 2131297121:
						AppUtils.hideKeyboard(nameEdit);
						activity.getSupportFragmentManager().popBackStack();
						break;
					case 2131296735:
						AppUtils.hideKeyboard(nameEdit);

						// Saving works only in layoutType 1, and only until a delete succeeds.
						if (layoutType == 1) {
							if (canSave) {
								submitAuthorization();
							}
						}
						break;
					case 2131296509: {
						AppUtils.hideKeyboard(nameEdit);

						// An empty friend name stops here with a prompt; nothing is built or
						// opened.
						if (TextUtils.isEmpty(nameEdit.getText().toString())) {
							Toast.makeText(activity, "請設定好友名稱", Toast.LENGTH_SHORT).show();
							return;
						}

						// This screen is popped first. The barcode screen is then added with the
						// typed name as its title and the share list serialized to JSON with Gson.
						activity.getSupportFragmentManager().popBackStack();

						Fragment qrcodeFragment = new MyBarcodeFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("registerAuthorization", true);
						bundle.putString("title", nameEdit.getText().toString());
						bundle.putString("familyId", familyId);
						bundle.putString("strAuthorizationList", new Gson().toJson(buildShareList()));
						qrcodeFragment.setArguments(bundle);

						((MainActivity) activity).addFullContentFragment(qrcodeFragment);
					}
					break;
					case 2131296524:
						showDeleteConfirmDialog();
						break;
				}
			}
		});
	}

	private void showProgressDialog() {
		// Returns if a dialog with this tag already exists, so repeated save taps do not stack
		// dialogs.
		Fragment fragment = getChildFragmentManager().findFragmentByTag(logTag + "processing");
		if (fragment != null) {
			return;
		}

		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progressDialog = new ProgressDialogFragment();

							Bundle args = new Bundle();
							args.putString("message", getString(2131887834));
							args.putInt("color", getResources().getColor(2131099721));

							progressDialog.setArguments(args);

							// Shown under the tag that dismissProgressDialog searches for; errors
							// while building it are only logged.
							progressDialog.showWithDelay(getChildFragmentManager(), logTag + "processing", 30000L);
						} catch (Exception e) {
							Log.e(logTag, "run: ", e);
						}
					}
				});
			}
		});
	}

	@Subscribe
	public void onDeleteAppFamilyMembersEventEvent(DeleteFamilyMembersEvent event) {
		if (event.success) {
			// Cleared before the result is shown, so a save tap after a successful delete does
			// nothing.
			canSave = false;
			showDeleteResult(true, "刪除授權成功");
		} else {
			showDeleteResult(false, "刪除授權失敗，請稍後再試一次");
		}
	}

	@Subscribe
	public void onQueueFinished(QueueFinishedEvent event) {
		// Other queue types are ignored here. On success, everything up to and including the
		// entry named after FriendsHealthInfoFragment2 is popped. On failure, the progress dialog
		// is closed and a message is shown.
		if (event.queueType == QueueType.UPDATE_FAMILY_PRIVACY && event.success) {
			runWhenActivityReady(new ActivityCallback() {
				@Override
				public void onActivityReady(FragmentActivity activity) {
					dismissProgressDialog();

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.getSupportFragmentManager().popBackStack(FriendsHealthInfoFragment2.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
						}
					});
				}
			});
		} else if (event.queueType == QueueType.UPDATE_FAMILY_PRIVACY) {
			// dismissProgressDialog does its own activity check and UI-thread hop, so it is called
			// outside the callback here.
			dismissProgressDialog();
			runWhenActivityReady(new ActivityCallback() {
				@Override
				public void onActivityReady(FragmentActivity activity) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "儲存失敗，請稍後再試一次", Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
		}
	}
}
