/*
 * Runs a one-shot delete driven by EventBus. startDelete registers this object and connects a
 * DorroNexClient. A ConnectTypeWrapper event then sends the notification and delete commands, and
 * a ForaDeleteDataEvent unregisters, disconnects and raises the flag that callers poll.
 */
package bluetooth;

import android.content.Context;

import app.bluetooth4.DorroNexClient;

import com.norvato.bluetoothtool.Enum.ConnectType;

import fora.ForaDeleteDataEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Clears the readings stored on a FORA meter: connect, enable notifications, send the delete
 * command and wait for the meter's answer.
 */
public class BtDeviceClient {
    private final Context context;
    private DorroNexClient client;
    private boolean deleteFinished;

    public BtDeviceClient(Context context) {
        this.context = context;
    }

    public void startDelete(String address) {
        deleteFinished = false;
        // The guard keeps a second startDelete from registering twice, which EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        client = new DorroNexClient(context, ConnectType.Unknown);
        // If initialization fails, no event will arrive, so listening stops and deleteFinished
        // stays false.
        if (client.initialize()) {
            client.connect(address);
        } else {
            EventBus.getDefault().unregister(this);
        }
    }

    public boolean isDeleteFinished() {
        return deleteFinished;
    }

    @Subscribe
    public void onServicesReady(ConnectTypeWrapper wrapper) {
        // The two calls run in order on a new thread, so event delivery is not blocked.
        new Thread(() -> {
            client.enableNotifications();
            client.deleteAllMemory();
        }).start();
    }

    @Subscribe
    public void onDeleted(ForaDeleteDataEvent event) {
        EventBus.getDefault().unregister(this);
        client.disconnect();
        deleteFinished = true;
    }
}
