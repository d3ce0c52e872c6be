/*
 * Lists the user's authorization rows from a local cursor loader and keeps them fresh from the
 * server. On view creation and on each pull-to-refresh, requestFamilyData sends two member
 * queries. When the main-id query finishes, onQueueFinished stops the spinner and restarts loader
 * 0, and onLoadFinished rebuilds the friends list the adapter shows. Rows of type "Family" are
 * dropped when a "Main" row with the same familyId was created after a fixed cutoff. The search
 * box filters through the adapter, and two header layouts open the barcode scanner or the user's
 * own code screen.
 */
package com.galvonex.app.phr.fragment.management.friends2;

import app.event.QueueFinishedEvent;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.family.FamilyMember;
import app.util.AppUtils;

import com.galvonex.app.phr.fragment.management.friends.FriendsBarcodeScanningFragment;
import com.galvonex.app.phr.fragment.management.friends.MyBarcodeFragment;

import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link PHRBaseFragment} subclass.
 */
public class FriendsFragment2 extends PHRBaseFragment
		implements
		View.OnClickListener,
		LoaderManager.LoaderCallbacks<Cursor>,
		SwipeRefreshLayout.OnRefreshListener {

	private final String logTag = FriendsFragment2.class.getSimpleName();

	private EditText searchEdit;
	private ImageView clearButton;
	private RecyclerView friendsList;
	private ConstraintLayout emptyLayout;
	private SwipeRefreshLayout refreshLayout;

	// for adapter
	private FriendsAdapter2 adapter;

	// for db cursor
	private ArrayList<FamilyMember> friends = new ArrayList<>();

	/**
	 * Family ids from "Main" rows created after the cutoff; rebuilt on every load and used to drop
	 * matching "Family" rows.
	 */
	private ArrayList mainFamilyIds = new ArrayList();

	/**
	 * Parses both the "family_CreateDate" column and the cutoff; text in any other pattern throws
	 * ParseException and that row is skipped.
	 */
	private SimpleDateFormat dateFormat;

	public FriendsFragment2() {
		// Required empty public constructor
		dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.TAIWAN);
	}

	private void requestFamilyData() {
		String apToken = PhrDataStore.getInstance().getApToken();
		String accessToken = PhrDataStore.getInstance().getAccessToken();

		// Without both tokens no request goes out, so no queue event will arrive to end the
		// pull-to-refresh spinner; it is stopped here instead.
		if (apToken != null && apToken.length() > 0 && accessToken != null && accessToken.length() > 0) {
			PhrRequestService.getInstance().selectChtFamilyMembersByMainId(apToken, accessToken);
			// Only the completion of the main-id query triggers a reload in onQueueFinished; this
			// class does not handle the completion of this second query.
			PhrRequestService.getInstance().selectChtMembersByFamilyId(apToken, accessToken);
		} else {
			stopRefreshing();
		}
	}

	private void reloadFriends() {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Restarting loader 0 runs a fresh query through onCreateLoader instead of
						// reusing the previous cursor.
						getLoaderManager().restartLoader(0, null, FriendsFragment2.this);
					}
				});
			}
		});
	}

	private void setupRecyclerView() {
		LinearLayoutManager linearLayoutManager;

		adapter = new FriendsAdapter2(getActivity(), friends);

		friendsList = rootView.findViewById(2131297102);
		linearLayoutManager = new LinearLayoutManager(getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		friendsList.setLayoutManager(linearLayoutManager);
		friendsList.setAdapter(adapter);
	}

	private void stopRefreshing() {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onViewCreated calls requestFamilyData before initViews, so this check
						// covers a stop requested before the view exists.
						if (refreshLayout != null) {
							refreshLayout.setRefreshing(false);
						}
					}
				});
			}
		});
	}

	@Override
	public int getLayoutId() {
		if (AppUtils.isTablet()) {
			return 2131493109;
		} else {
			return 2131493108;
		}
	}

	private void initViews() {
		refreshLayout = rootView.findViewById(2131298038);

		ConstraintLayout myQrLayout = rootView.findViewById(2131297962);
		ConstraintLayout scanLayout = rootView.findViewById(2131296368);
		emptyLayout = rootView.findViewById(2131296729);

		searchEdit = rootView.findViewById(2131297043);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// The clear button shows only while the search text is non-empty. The adapter is
				// null until setupRecyclerView, which runs after initViews.
				String text = searchEdit.getText().toString();
				clearButton.setVisibility(text.length() > 0 ? View.VISIBLE : View.GONE);
				if (adapter != null) {
					adapter.getFilter().filter(text);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		clearButton = rootView.findViewById(2131296433);

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(
				android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);

		myQrLayout.setOnClickListener(this);
		scanLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public Loader onCreateLoader(int i, Bundle bundle) {
		// Only loader id 0 is known; any other id returns null.
		switch (i) {
			case 0:
				return CursorLoaderFactory.getInstance().createAuthorizationLoader();
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {
		switch (loader.getId()) {
			case 0:
				// Both lists are cleared first, so each load fully replaces the previous rows,
				// including when the cursor is empty.
				friends.clear();
				mainFamilyIds.clear();
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					FamilyMember familyMember;
					Log.d(logTag, "onLoadFinished: " + cursor.getCount());
					do {
						String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
						String dataType = cursor.getString(cursor.getColumnIndex("dataType"));
						String familyState = cursor.getString(cursor.getColumnIndex("family_Satate"));
						String appFamilyId = cursor.getString(cursor.getColumnIndex("familyId"));

						familyMember = new FamilyMember(nickName, dataType, familyState, appFamilyId);
						friends.add(familyMember);

						if (dataType.equals("Main")) {
							String created = cursor.getString(cursor.getColumnIndex("family_CreateDate"));

							// Only rows created strictly after the cutoff count; an equal
							// timestamp does not. An unparseable date is printed and ignored,
							// which leaves that family's "Family" rows in the list.
							try {
								// only main families created after the cutoff date
								Date trimDate = dateFormat.parse("2020/08/21 23:59:59");
								Date createdDate = dateFormat.parse(created);
								if (trimDate != null && (createdDate != null && createdDate.getTime() > trimDate.getTime())) {
									Log.d(logTag, "onLoadFinished: nickName:" + nickName + ", familyCreateDate: " + created);
									mainFamilyIds.add(appFamilyId);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					} while (cursor.moveToNext());

					// Example: rows [Main A after the cutoff, Family A, Family B] become [Main A,
					// Family B].
					for (int i = 0; i < friends.size(); i++) {
						if (friends.get(i).getDataType().equals("Family")) {
							for (int j = 0; j < mainFamilyIds.size(); j++) {
								if (friends.get(i).getFamilyId().equals(mainFamilyIds.get(j))) {
									friends.remove(i);
									// check the element that moved into this index next
									i--;
									break;
								}
							}
						}
					}

					adapter.notifyDataSetChanged();
					friendsList.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.INVISIBLE);
				} else {
					// Notified in both branches, because friends was cleared either way.
					adapter.notifyDataSetChanged();
					friendsList.setVisibility(View.INVISIBLE);
					emptyLayout.setVisibility(View.VISIBLE);
				}
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public void onPause() {
		super.onPause();

		// Stops the spinner on pause so it is not left running when the screen comes back.
		stopRefreshing();
	}

	@Subscribe
	public void onQueueFinished(QueueFinishedEvent event) {
		// Every other queue type, including the by-family-id query, is ignored here.
		switch (event.queueType) {
			case SELECT_CHT_FAMILY_MEMBERS_BY_MAIN_ID:
				stopRefreshing();
				reloadFriends();
				break;
		}
	}

	@Override
	public void onRefresh() {
		requestFamilyData();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Requests go out before the views exist; reloadFriends then shows what the local store
		// already holds while the server replies.
		requestFamilyData();

		initViews();
		setupRecyclerView();
		reloadFriends();
	}

	@Override
	public void onClick(View view) {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				Fragment fragment;

				switch (view.getId()) {
					case 2131296433:
						// Clearing the text fires the TextWatcher, which hides this button and
						// resets the adapter filter to an empty query.
						searchEdit.setText("");
						break;
					case 2131296368: {
						fragment = new FriendsBarcodeScanningFragment();
						((MainActivity) activity).addFullContentFragment(fragment);
					}
					break;
					case 2131297962: {
						fragment = new MyBarcodeFragment();
						Bundle bundle = new Bundle();
						// Passes false and an empty familyId, unlike FriendsConfirmFragment2,
						// which passes true together with a share list.
						bundle.putBoolean("registerAuthorization", false);
						bundle.putString("title", "我的行動條碼 QR Code");
						bundle.putString("familyId", "");
						fragment.setArguments(bundle);

						((MainActivity) activity).addFullContentFragment(fragment);
					}
					break;
				}
			}
		});
	}
}
