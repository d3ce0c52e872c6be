/*
 * Receives Bluetooth broadcasts and turns adapter on/off state changes into events on the default
 * EventBus. Discovery, connection, bond and disconnection actions are only logged.
 * ACTION_STATE_CHANGED is the only action forwarded, so subscribers to BluetoothStateChangedEvent
 * learn of adapter state changes and nothing else. Actions that match no branch are ignored.
 */
package com.galvonex.app.phr.bluetooth;

import org.greenrobot.eventbus.EventBus;
import event.BluetoothStateChangedEvent;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothEventReceiver extends BroadcastReceiver
{
    private static final String TAG = BluetoothEventReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        if (BluetoothDevice.ACTION_FOUND.equals(action))
        {
            Log.d(TAG, "BluetoothDevice ACTION_FOUND");
        }
        else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action))
        {
            Log.d(TAG, "BluetoothDevice ACTION_ACL_CONNECTED");
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
        {
            Log.d(TAG, "BluetoothAdapter ACTION_DISCOVERY_STARTED");
        }
        else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                .equals(action))
        {
            Log.d(TAG, "BluetoothAdapter ACTION_DISCOVERY_FINISHED");
        }
        else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
        {
            Log.d(TAG, "BluetoothDevice ACTION_BOND_STATE_CHANGED");
        }
        else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action))
        {
            Log.d(TAG, "BluetoothDevice ACTION_ACL_DISCONNECT_REQUESTED");
        }
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action))
        {
            Log.d(TAG, "BluetoothDevice ACTION_ACL_DISCONNECTED");
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
        {
            // The extra holds an adapter state constant such as BluetoothAdapter.STATE_ON. When
            // the extra is absent, Integer.MIN_VALUE is posted, which no real state uses, so
            // subscribers can tell the two cases apart.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            EventBus.getDefault().post(new BluetoothStateChangedEvent(state));
        }
    }
}
