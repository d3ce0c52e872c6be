/*
 * Lists the supported Bluetooth device brands and opens pairing for the one tapped. onViewCreated
 * builds the views, and checkPermissions then either loads the list at once or requests
 * permissions with code 1001; onRequestPermissionsResult loads the list or shows a dialog that
 * leaves the page. Loading restarts a cursor loader, and parseCategories reduces its rows to one
 * BtDevice per allowed brand for the adapter. Two labels show whether Bluetooth is on. A brand tap
 * opens PairDeviceFragment2 when Bluetooth is on; otherwise it shows an info dialog held in
 * currentDialog.
 */
package com.galvonex.app.phr.fragment.about.device;

import event.BluetoothStateChangedEvent;
import app.event.HomeEvent;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.galvonex.app.phr.R;

import app.phr.adapter.BtDeviceAdapter;

import com.galvonex.app.phr.HBApplication;
import com.galvonex.app.phr.activity.MainActivity;
import com.galvonex.app.phr.fragment.PHRBaseFragment;
import com.galvonex.app.phr.fragment.PHRDialogFragment;
import com.galvonex.phr.manager.CursorLoaderFactory;

import app.util.AppUtils;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import org.greenrobot.eventbus.EventBus;

public class SelectNewDeviceTypeFragment extends PHRBaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, BtDeviceAdapter.OnBtDeviceClickListener {
  private static final int LOADER_ID_ALL_BT_DEVICE = 1;

  private ConstraintLayout settingsLayout;
  private TextView enabledLabel;
  private TextView disabledLabel;
  private ConstraintLayout backLayout;
  private ConstraintLayout actionLayout;
  private ListView deviceListView;

  private BtDeviceAdapter deviceAdapter;

  /**
   * Last list built by parseCategories; null until the first non-empty load.
   */
  ArrayList deviceTypes;

  /**
   * Holds the Bluetooth-off dialog while it is showing and is cleared by its dismiss listener, so
   * onDestroyView can close it.
   */
  PHRDialogFragment currentDialog;

  private void initViews() {
    // Consumes any touch the child views leave unhandled, so the touch does not reach views drawn
    // beneath this fragment.
    rootView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
    settingsLayout = rootView.findViewById(R.id.bluetooth_settings_layout);
    settingsLayout.setOnClickListener(this);
    enabledLabel = rootView.findViewById(R.id.enabled_state_label);
    disabledLabel = rootView.findViewById(R.id.disabled_state_label);
    backLayout = rootView.findViewById(R.id.back_arrow_layout);
    actionLayout = rootView.findViewById(R.id.toolbar_img_layout);
    deviceListView = rootView.findViewById(R.id.list);
    TextView titleTxt = rootView.findViewById(R.id.title);
    titleTxt.setText(getString(R.string.pair_device_title));
    backLayout.setOnClickListener(this);
    // The home shortcut in the toolbar exists only on tablets; on phones it is hidden and gets no
    // listener.
    if (AppUtils.isTablet()) {
      actionLayout.setVisibility(View.VISIBLE);
      actionLayout.setOnClickListener(this);
    } else {
      actionLayout.setVisibility(View.GONE);
    }
    deviceAdapter = new BtDeviceAdapter();
    deviceAdapter.setOnBtDeviceClickListener(SelectNewDeviceTypeFragment.this);
    deviceListView.setAdapter(deviceAdapter);
  }

  private void checkPermissions() {
    runWhenActivityReady(activity -> {
      // API 31 and up also need the Bluetooth scan and connect permissions; all four must be
      // granted, and if any one is missing all four are requested together.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Android 12 以上使用 BLUETOOTH_SCAN 與 BLUETOOTH_CONNECT
        boolean fineLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean scanBT = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED;
        boolean connectBT = ContextCompat.checkSelfPermission(activity, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED;
        if (fineLocation && coarseLocation && scanBT && connectBT) {
          refreshDeviceList();
        } else {
          // The code 1001 is matched again in onRequestPermissionsResult, where the user's answer
          // arrives.
          requestPermissions(
              new String[]{
                  Manifest.permission.ACCESS_FINE_LOCATION,
                  Manifest.permission.ACCESS_COARSE_LOCATION,
                  Manifest.permission.BLUETOOTH_SCAN,
                  Manifest.permission.BLUETOOTH_CONNECT
              },
              1001
          );
        }
      } else {
        // Android 12 以下只需要前景位置
        boolean fineLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocation = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fineLocation && coarseLocation) {
          refreshDeviceList();
        } else {
          requestPermissions(
              new String[]{
                  Manifest.permission.ACCESS_FINE_LOCATION,
                  Manifest.permission.ACCESS_COARSE_LOCATION,
              },
              1001
          );
        }
      }
    });
  }

  private void refreshDeviceList() {
    // Reads the current Bluetooth state; the labels also follow later changes through onResume and
    // the Bluetooth state event.
    updateStateLabels(BluetoothAdapter.getDefaultAdapter().isEnabled());
    restartDeviceLoader();
  }

  private void restartDeviceLoader() {
    // Posted to the UI thread, where the loader manager is driven; restartLoader drops any earlier
    // result, so the device rows are queried afresh.
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        getLoaderManager().restartLoader(LOADER_ID_ALL_BT_DEVICE, null, SelectNewDeviceTypeFragment.this);
      }
    });
  }

  private void updateStateLabels(boolean enabled) {
    // Exactly one label is green: the enabled one when Bluetooth is on, the disabled one when it
    // is off.
    enabledLabel.setTextColor(getResources().getColor(enabled ? R.color.brand_green : R.color.white_70));
    disabledLabel.setTextColor(getResources().getColor(enabled ? R.color.white_70 : R.color.brand_green));
  }

  /**
   * Returns true for an empty array, which is why the caller also checks the length.
   */
  private boolean allGranted(int[] grantResults) {
    for (int result : grantResults) {
      if (result != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  private void showPermissionDeniedDialog() {
    runWhenActivityReady(new ActivityCallback() {
      @Override
      public void onActivityReady(FragmentActivity context) {
        final SelectNewDeviceTypeFragment self = SelectNewDeviceTypeFragment.this;
        // Cancel only leaves the page; OK leaves it and opens this app's settings page so the user
        // can grant the permissions there.
        PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.TWO);
        dialog.setTitle(getString(R.string.bluetooth_permission_required_title));
        dialog.setMessage(getString(R.string.bluetooth_permission_required_message));
        dialog.setLastTwoButtons(
                getString(R.string.common_cancel), new PopBackAndDismissListener(self, context, dialog),
                getString(R.string.common_ok), new SettingsAndDismissListener(self, context, dialog)
        );
        // Not cancelable, so the user must pick one of the two buttons.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(new EmptyDismissListener(self));
        dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
      }
    });
  }

  @Override
  public void onDeviceClick(String category) {
    // Bluetooth must be on before pairing; the chosen brand is passed as "category", and the cast
    // below assumes the hosting activity is MainActivity.
    if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
      PairDeviceFragment2 pairDeviceFragment2 = new PairDeviceFragment2();
      Bundle bundle = new Bundle();
      bundle.putString("category", category);
      pairDeviceFragment2.setArguments(bundle);
      ((MainActivity) getActivity()).addFullContentFragment(pairDeviceFragment2);
    } else {
      PHRDialogFragment dialog = PHRDialogFragment.newInstance(2, 2131951953, PHRDialogFragment.BUTTON_MODE.ONE);
      currentDialog = dialog;
      dialog.setMaxLines(0);
      dialog.setWidth(AppUtils.isTablet() ? 500 : 300);
      dialog.setTitle("");
      dialog.setMessageGravity(0);
      dialog.setMessage(getString(R.string.bluetooth_turned_off));
      dialog.setFirstButton(getString(R.string.common_ok), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });
      dialog.setCancelable(true);
      // Clearing currentDialog here keeps onDestroyView from dismissing a dialog that is already
      // gone.
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          currentDialog = null;
        }
      });
      dialog.show(getChildFragmentManager(), PHRDialogFragment.class.getSimpleName());
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.bluetooth_settings_layout:
        // Opens the system Bluetooth settings screen; onResume refreshes the labels after the user
        // returns.
        getActivity().startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        break;
      case R.id.back_arrow_layout:
        getActivity().getSupportFragmentManager().popBackStack();
        break;
      case R.id.toolbar_img_layout:
        // Only reachable on tablets, where the toolbar action is visible.
        EventBus.getDefault().post(new HomeEvent());
        break;
    }
  }

  @Override
  public int getLayoutId() {
    return AppUtils.isTablet() ? R.layout.select_device_type_fragment_tablet : R.layout.select_device_type_fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    initViews();
    // The permission check runs after initViews because an already granted state loads the list at
    // once and needs the labels and adapter.
    checkPermissions();
    HBApplication.getInstance().logEvent("bt_device_add_device_page");
  }

  @Override
  public void onResume() {
    super.onResume();
    boolean isEnabled = BluetoothAdapter.getDefaultAdapter().isEnabled();
    // Picks up any change made while away, for example in the Bluetooth settings opened from this
    // page.
    updateStateLabels(isEnabled);
  }

  @Override
  public void onDestroyView() {
    // The Bluetooth-off dialog is closed together with the view so it does not outlive it.
    if (currentDialog != null) {
      currentDialog.dismiss();
      currentDialog = null;
    }
    settingsLayout.setOnClickListener(null);
    backLayout.setOnClickListener(null);
    if (AppUtils.isTablet()) {
      actionLayout.setOnClickListener(null);
    }
    super.onDestroyView();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1001) {
      // An interrupted request delivers an empty result array, so that case counts as denied here.
      if (grantResults.length > 0 && allGranted(grantResults)) {
        // ✅ 所有權限都同意（地理位置 + BLE）
        refreshDeviceList();
      } else {
        // ❌ 有權限被拒絕，顯示提示或導回設定
        showPermissionDeniedDialog();
      }
    }
  }

  @Override
  public Loader onCreateLoader(int id, Bundle args) {
    switch (id) {
      case LOADER_ID_ALL_BT_DEVICE:
        // Any other id returns null; only this one loader id is started here.
        return CursorLoaderFactory.getInstance().createAllBtDeviceLoader();
    }
    return null;
  }

  @Override
  public void onLoadFinished(Loader loader, Cursor data) {
    switch (loader.getId()) {
      case LOADER_ID_ALL_BT_DEVICE:
        // A null or closed cursor is handled the same as an empty result.
        if (data != null && !data.isClosed()) {
          if(deviceTypes != null) {
            deviceTypes.clear();
          }
          int count = data.getCount();
          if (count > 0) {
            Log.d("###", "count = " + data.getCount());
            deviceListView.setVisibility(View.VISIBLE);
            // parseCategories relies on at least one row, which the count check above guarantees.
            deviceTypes = parseCategories(data);
            deviceAdapter.setDevices(deviceTypes);
            deviceAdapter.notifyDataSetChanged();
          } else {
            // INVISIBLE rather than GONE keeps the list's space in the layout.
            deviceListView.setVisibility(View.INVISIBLE);
            deviceAdapter.setDevices(null);
            deviceAdapter.notifyDataSetChanged();
          }
        } else {
          deviceListView.setVisibility(View.INVISIBLE);
          deviceAdapter.setDevices(null);
          deviceAdapter.notifyDataSetChanged();
        }
        break;
    }
  }

  /**
   * Builds one BtDevice per distinct category among roche, fora, omron and arbor, compared without
   * case; the first row of each category supplies its title and image. Example: rows omron, fora,
   * omron, acme give two entries, omron then fora.
   */
  private ArrayList parseCategories(Cursor cursor) {
    ArrayList categoryList = new ArrayList<String>();
    ArrayList list = new ArrayList<BtDeviceAdapter.BtDevice>();
    if(cursor != null) {
      // Moves to the first row, and the do-while below reads it before advancing, so an empty
      // cursor must not reach here.
      cursor.moveToFirst();
      BtDeviceAdapter.BtDevice btDevice = null;
      do {
        btDevice = new BtDeviceAdapter.BtDevice();
        String category = cursor.getString(cursor.getColumnIndex("category"));
        // categoryList records only the brands already added, so later rows of the same category
        // are skipped.
        if (!categoryList.contains(category)) {
          if (category.equalsIgnoreCase("roche")
              || category.equalsIgnoreCase("fora")
              || category.equalsIgnoreCase("omron")
              || category.equalsIgnoreCase("arbor")) {
            categoryList.add(category);
            btDevice.setBrand(category);
            btDevice.setTitle(cursor.getString(cursor.getColumnIndex("categoryname")));
            btDevice.setImageUrl(cursor.getString(cursor.getColumnIndex("categoryimg")));
            list.add(btDevice);
          }
        }
      } while (cursor.moveToNext());
    }
    categoryList.clear();
    return list;
  }

  @Override
  public void onLoaderReset(Loader loader) {
    switch (loader.getId()) {
      case LOADER_ID_ALL_BT_DEVICE:
        // The cursor is going away, so the adapter's data is dropped and the list is hidden.
        deviceListView.setVisibility(View.INVISIBLE);
        deviceAdapter.setDevices(null);
        deviceAdapter.notifyDataSetChanged();
        break;
    }
  }

  @Subscribe
  public void onNotifyBluetoothStateChangedEvent(final BluetoothStateChangedEvent event) {
    // Turning states count as their end state, so the labels switch as soon as the change starts;
    // any other state leaves them unchanged.
    switch (event.state) {
      case BluetoothAdapter.STATE_OFF:
      case BluetoothAdapter.STATE_TURNING_OFF:
        updateStateLabels(false);
        break;
      case BluetoothAdapter.STATE_ON:
      case BluetoothAdapter.STATE_TURNING_ON:
        updateStateLabels(true);
        break;
    }
  }
}
