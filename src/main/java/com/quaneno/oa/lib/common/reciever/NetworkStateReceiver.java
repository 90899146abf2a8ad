/*
 * Relays every received connectivity broadcast to observers through one static
 * java.util.Observable, so observers added from anywhere hear each later change from any
 * registered receiver instance. onReceive reads the current network type from NetworkUtils and the
 * Observable passes it as the argument of each observer's update call.
 */
package com.quaneno.oa.lib.common.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaneno.oa.lib.core.storage.NetworkUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Registered for the connectivity broadcast; on every change it tells its observers the network
 * status as an Integer: 0 none (NetworkUtils.TYPE_NONE), else the connected network's type.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private static final NetworkObservable OBSERVABLE = new NetworkObservable();

    public static void addObserver(Observer observer) {
        OBSERVABLE.addObserver(observer);
    }

    public static void removeObserver(Observer observer) {
        OBSERVABLE.deleteObserver(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        OBSERVABLE.notifyStatus(NetworkUtils.getNetworkType(context));
    }

    private static class NetworkObservable extends Observable {
        void notifyStatus(int status) {
            // Observable notifies only after setChanged; setting it on every broadcast means
            // observers hear the status even when it equals the previous one.
            setChanged();
            notifyObservers(status);
        }
    }
}
