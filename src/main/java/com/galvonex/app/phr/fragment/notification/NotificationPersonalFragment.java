/*
 * Shows the user's personal push messages in a swipe-to-refresh list fed by a cursor loader with
 * id 2001, and lets the user delete a message or open a record tab. A server fetch starts on
 * resume, on swipe, after a read-all or delete-all queue succeeds, and when an unread-count update
 * reports a changed count; every path needs both stored tokens to be non-empty. The list is
 * refilled only in onLoadFinished, while the queue-finished handler stops the spinners and turns
 * adapter selection back on. UI work goes through runWhenActivityReady and runOnUiThread, so
 * callers need not be on the main thread.
 */
package com.galvonex.app.phr.fragment.notification;

import event.PersonalPushMessageCountsUpdateEvent;
import app.event.QueueFinishedEvent;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.PhrDataStore;
import app.api.PhrRequestService;
import app.phr.response.MessageListResponse;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.R;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.app.phr.fragment.management.record.RecordDataFragment;
import com.galvonex.app.phr.helper.RotateLoading;
import com.galvonex.phr.connection.queue.QueueType;
import com.galvonex.phr.manager.CursorLoaderFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import org.greenrobot.eventbus.Subscribe;

public class NotificationPersonalFragment extends PHRBaseFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {
	/**
	 * Open delete-confirmation dialog, if any; its dismiss listener clears the field and
	 * onDestroyView dismisses it so it does not outlive the view.
	 */
	private PHRDialogFragment dialog;

	private static final String TAG = NotificationPersonalFragment.class
			.getSimpleName();
	private SwipeRefreshLayout refreshLayout;
	RotateLoading loadingView;
	private ConstraintLayout emptyView;
	private RecyclerView recyclerView;
	private NotificationPersonalAdapter adapter;
	/**
	 * Backing list shared by reference with the adapter, so it is cleared and refilled in place,
	 * never replaced; the raw type holds MessageListResponse.MessageItem objects.
	 */
	private List messages = new ArrayList<>();
	/**
	 * Unread count from the last accepted count update; -1 means none yet, so the first update
	 * always leads to a fetch.
	 */
	private int lastCount = -1;


	/**
	 * Runs only once the activity is ready, so every view field, and the adapter, stays null until
	 * then.
	 */
	private void setupViews(FragmentActivity activity) {
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_room_list_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_blue_light,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light);
		loadingView = (RotateLoading) rootView.findViewById(R.id.rotateloading);
		emptyView = (ConstraintLayout) rootView.findViewById(R.id.empty_view);
		adapter = new NotificationPersonalAdapter(messages, this);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.room_list);
		LinearLayoutManager manager = new LinearLayoutManager(activity);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.addItemDecoration(new DividerItemDecoration(
				activity, LinearLayoutManager.VERTICAL));
		recyclerView.setLayoutManager(manager);
		recyclerView.setAdapter(adapter);
		// Sets the first visibility from whatever messages already holds.
		updateEmptyView();

	}

	/**
	 * Copies every row into a new MessageItem, reading each column by name. Precondition: the
	 * cursor has at least one row, because the do-while reads before it calls moveToNext;
	 * onLoadFinished checks the count first.
	 */
	private List readMessages(Cursor cursor) {
		List data = new ArrayList<>();
		cursor.moveToFirst();
		do {
			MessageListResponse.MessageItem item = new MessageListResponse.MessageItem();
			item.msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
			item.title = cursor.getString(cursor.getColumnIndex("m_title"));
			item.message = cursor.getString(cursor.getColumnIndex("message"));
			item.active = cursor.getString(cursor.getColumnIndex("active"));
			item.type = cursor.getString(cursor.getColumnIndex("type"));
			item.clickAction = cursor.getString(cursor
					.getColumnIndex("click_action"));
			item.url = cursor.getString(cursor.getColumnIndex("url"));
			item.sendTime = cursor.getString(cursor.getColumnIndex("message_send_time"));
			data.add(item);
		} while (cursor.moveToNext());
		// Rewinds so the loader-owned cursor is left on its first row for any later reader.
		cursor.moveToFirst();
		return data;
	}


	public static NotificationPersonalFragment newInstance() {
		Log.d(TAG, "NotificationPersonalFragment newInstance:"
				+ System.currentTimeMillis());
		Bundle args = new Bundle();
		NotificationPersonalFragment fragment = new NotificationPersonalFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_notification_personal;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				setupViews(activity);
			}
		});
		// Restarting rather than initing the loader drops any earlier cursor and queries again
		// each time the view is recreated.
		restartLoader();
	}

	/**
	 * Sends the list request only when both tokens are set; otherwise it just stops the swipe
	 * spinner. showLoading is true on resume and after queue events, false for a swipe, where the
	 * swipe layout already shows its own indicator.
	 */
	private void loadMessages(boolean showLoading) {
		String searchId = PhrDataStore.getInstance().getApToken();
		String searchPwd = PhrDataStore.getInstance().getAccessToken();
		if (StringUtils.isNotEmpty(searchId) && StringUtils.isNotEmpty(searchPwd)) {
			setLoadingState(showLoading);
			PhrRequestService instance = PhrRequestService.getInstance();
			instance.getPersonalPushMessageList(searchId, searchPwd);
		} else {
			setRefreshingState(false);
		}
	}


	/**
	 * 重新初始化loader
	 */
	private void restartLoader() {
		// Deferred to the activity and posted to the UI thread, because LoaderManager requires
		// loader calls on the main thread.
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getLoaderManager().restartLoader(
								2001,
								null, NotificationPersonalFragment.this);
					}
				});
			}
		});
	}

	/**
	 * Shows the list only when messages has items, else the empty view; INVISIBLE keeps both
	 * views' layout space.
	 */
	private void updateEmptyView() {
		if (messages != null && messages.size() > 0) {
			recyclerView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.INVISIBLE);
		} else {
			recyclerView.setVisibility(View.INVISIBLE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMessages(true);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops only the swipe spinner; the rotating loader is left for the queue-finished
		// handler.
		setRefreshingState(false);
	}

	@Override
	public void onDestroyView() {
		// Copied to a local so the null check and dismiss use one reference even if the dismiss
		// listener nulls the field.
		PHRDialogFragment current = dialog;
		if (current != null) {
			current.dismiss();
			dialog = null;
		}
		super.onDestroyView();
	}

	// ----- event bus methods -----

	@Subscribe
	public void onQueueFinished(final QueueFinishedEvent event) {
		// A finished list fetch ends both spinners and re-enables selection whether it succeeded
		// or not; a successful read-all or delete-all starts a fresh fetch. Other queue types are
		// ignored.
		QueueType type = event.queueType;
		if (type == QueueType.GET_PERSONAL_PUSH_MESSAGE_LIST) {
			setLoadingState(false);
			setRefreshingState(false);
			adapter.selectionEnabled = true;
		} else if (type == QueueType.READ_ALL_PERSONAL_PUSH_MESSAGE_STATE
				|| type == QueueType.DELETE_ALL_PERSONAL_PUSH_MESSAGE_STATE) {
			if (event.success) {
				// reload messages
				loadMessages(true);
			}
		}

	}

	@Subscribe
	public void onPersonalPushMessageCountsUpdateNotify(PersonalPushMessageCountsUpdateEvent event) {
		// Only ready and updated notifications count. Example: counts 3 then 3 skip the second
		// fetch and just clear the busy state; 3 then 4 store 4 and fetch with selection off until
		// onQueueFinished sees the list queue end.
		if (event.ready && event.updated) {
			// throw away this notification if counts of messages are same
			int count = PhrDataStore.getInstance().getUnReadPersonalNotificationCount();
			if (lastCount != -1 && count == lastCount) {
				adapter.selectionEnabled = true;
				setLoadingState(false);
				setRefreshingState(false);
				return;
			}
			// This records the unread count that this sync answers. The next notification compares
			// it against getUnReadPersonalNotificationCount().
			lastCount = count;
			String searchId = PhrDataStore.getInstance().getApToken();
			String searchPwd = PhrDataStore.getInstance().getAccessToken();
			if (StringUtils.isNotEmpty(searchId) && StringUtils.isNotEmpty(searchPwd)) {
				// Selection stays off while the fetch runs; onQueueFinished turns it back on.
				adapter.selectionEnabled = false;
				PhrRequestService instance = PhrRequestService.getInstance();
				instance.getPersonalPushMessageList(searchId, searchPwd);
			} else {
				setLoadingState(false);
				setRefreshingState(false);
			}
		}
	}

	// ----- end event bus methods -----

	private void setRefreshingState(final boolean refreshing) {
		// The null check runs inside the runnable, so a call made before setupViews does nothing.
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (refreshLayout != null) {
							refreshLayout.setRefreshing(refreshing);
						}
					}
				});
			}
		});
	}

	private void setLoadingState(final boolean loading) {
		// Unlike setRefreshingState, the null check comes before scheduling, so calls made before
		// setupViews are dropped.
		if (loadingView != null) {
			runWhenActivityReady(new ActivityCallback() {
				@Override
				public void onActivityReady(FragmentActivity activity) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loading) {
								loadingView.start();
							} else {
								loadingView.stop();
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onRefresh() {
		loadMessages(false);
	}

	// ---- LoaderCallbacks methods ----

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// Only id 2001 is known; CursorLoaderFactory supplies the push-message query, and any
		// other id gets null.
		if (id == 2001) {

			return CursorLoaderFactory.getInstance()
					.createPushMessageLoader();

		} else {
			return null;
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Cursor cursor) {
		int id = loader.getId();
		if (id == 2001) {
			// do load from cursor loader
			if (messages != null && messages.size() > 0) {
				// Cleared in place because the adapter holds this same list.
				messages.clear();
			}
			if (cursor != null && cursor.getCount() > 0) {
				// moveToFirst must succeed before readMessages, whose do-while needs a current
				// row.
				if (cursor.moveToFirst()) {
					messages.addAll(readMessages(cursor));
				}

			}

			// Full refresh, since the whole list was replaced.
			adapter.notifyDataSetChanged();
			updateEmptyView();
		}

	}

	public void showDeleteConfirm(int position) {
		// Two-button dialog: the dismiss button just closes it, the ok button deletes the message
		// at position.
		PHRDialogFragment confirmDialog = PHRDialogFragment.newInstance(
				2,
				2131951953,
				PHRDialogFragment.BUTTON_MODE.TWO);
		dialog = confirmDialog;
		confirmDialog.setTitle(getString(R.string.xpxz_jklx_sc));
		confirmDialog.setMessage(getString(R.string.xpxz_jklx_ques));
		confirmDialog.setLastTwoButtons(getString(R.string.xpxz_jklx_dismiss),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
					}
				}, getString(R.string.xpxz_jklx_ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmDialog.dismiss();
						// Position is checked again because the list may have been reloaded or
						// shrunk while the dialog was open.
						if (position >= 0 && position < messages.size()) {
							try {
								String searchId = PhrDataStore.getInstance().getApToken();
								String searchPwd = PhrDataStore.getInstance().getAccessToken();
								if (StringUtils.isNotEmpty(searchId)
										&& StringUtils.isNotEmpty(searchPwd)) {
									// The server update is sent only when both tokens are set, but
									// the local delete and list removal below run either way.
									PhrRequestService.getInstance()
											.modifyPersonalPushMessageState(searchId,
											searchPwd,
											((MessageListResponse.MessageItem) messages.get(position)).msgId,
											"2");
								}
								// The item is read here, before removal; reading it after remove
								// would pick up the next message.
								PhrDataStore.getInstance()
										.deletePushMessage(((MessageListResponse.MessageItem) messages.get(position))
												.getMsgId());
								// Removed before notifyItemRemoved so the adapter's count already
								// matches when it animates the change.
								messages.remove(position);
								if (recyclerView.getAdapter() != null) {
									recyclerView.getAdapter()
											.notifyItemRemoved(
													position);
								}
							} catch (Exception e) {
								// Any failure is logged and swallowed; steps already done, such as
								// the local delete, are not undone.
								e.printStackTrace();
								Log.e(TAG, "deleteItem onClick: ", e);
							}
						}

					}
				});
		confirmDialog.setCancelable(true);
		// Clears the field however the dialog closes, so onDestroyView will not dismiss a stale
		// dialog.
		confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				dialog = null;
			}
		});

		confirmDialog.show(getChildFragmentManager(),
				PHRDialogFragment.class.getSimpleName());
	}

	@Override
	public void onLoaderReset(Loader loader) {
		int id = loader.getId();
		// Empties the list and shows the empty view when the loader's data is dropped.
		if (id == 2001) {
			if (messages != null && messages.size() > 0) {
				messages.clear();
			}
			adapter.notifyDataSetChanged();
			updateEmptyView();
		}
	}

	/**
	 * Maps a name to an analytics event key and a RecordDataFragment whose "tab" argument picks
	 * the tab, then shows it full-screen; the host activity must be a MainActivity. Eleven names
	 * are matched, and the tab numbers do not follow case order, e.g. the seventh and eighth cases
	 * give 11 and 10.
	 */
	public void openRecordTab(String name) {
		runWhenActivityReady(new ActivityCallback() {
			@Override
			public void onActivityReady(FragmentActivity activity) {
				Fragment f = null;
				String event = "";
				// A switch on a String throws NullPointerException when name is null.
				switch (name) {
					case "血壓":
						event = "hm_bp_btn";
						f = new RecordDataFragment();
						Bundle b = new Bundle();
						b.putInt("tab", 1);
						f.setArguments(b);
						break;
					case "血糖":
						event = "hm_bg_btn";
						f = new RecordDataFragment();
						Bundle b1 = new Bundle();
						b1.putInt("tab", 2);
						f.setArguments(b1);
						break;
					case "血氧":
						event = "hm_bo_btn";
						f = new RecordDataFragment();
						Bundle b2 = new Bundle();
						b2.putInt("tab", 3);
						f.setArguments(b2);
						break;
					case "體重":
						event = "hm_weight_btn";
						f = new RecordDataFragment();
						Bundle b3 = new Bundle();
						b3.putInt("tab", 4);
						f.setArguments(b3);
						break;
					case "計步":
						event = "hm_step_btn";
						f = new RecordDataFragment();
						Bundle b5 = new Bundle();
						b5.putInt("tab", 5);
						f.setArguments(b5);
						break;
					case "體溫":
						event = "hm_temperature_btn";
						f = new RecordDataFragment();
						Bundle b6 = new Bundle();
						b6.putInt("tab", 6);
						f.setArguments(b6);
						break;
					case "尿酸":
						event = "hm_urine_btn";
						f = new RecordDataFragment();
						Bundle b9 = new Bundle();
						b9.putInt("tab", 11);
						f.setArguments(b9);
						break;
					case "酮體":
						event = "hm_keto_btn";
						f = new RecordDataFragment();
						Bundle b10 = new Bundle();
						b10.putInt("tab", 10);
						f.setArguments(b10);
						break;
					case "總膽固醇":
						event = "hm_tc_btn";
						f = new RecordDataFragment();
						Bundle b12 = new Bundle();
						b12.putInt("tab", 12);
						f.setArguments(b12);
						break;
					case "血紅素":
						event = "hm_hb_btn";
						f = new RecordDataFragment();
						Bundle b13 = new Bundle();
						b13.putInt("tab", 8);
						f.setArguments(b13);
						break;
					case "紅血球容積比":
						event = "hm_hct_btn";
						f = new RecordDataFragment();
						Bundle b14 = new Bundle();
						b14.putInt("tab", 9);
						f.setArguments(b14);
						break;
				}
				// event stays empty when no case matched, so an unknown name logs nothing and
				// opens nothing.
				if (event.length() > 0) HBApplication.getInstance().logEvent(event);
				if (f != null)
					((MainActivity) activity).addFullContentFragment(f);
			}
		});
	}
}
