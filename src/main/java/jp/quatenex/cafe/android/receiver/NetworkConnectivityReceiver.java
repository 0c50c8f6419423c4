/*
 * Singleton broadcast receiver that relays connectivity changes to registered listeners. start()
 * registers it for CONNECTIVITY_ACTION on the context held by CafeContextKeeper, and stop() clears
 * all listeners and unregisters it. Listeners are weak keys of a static WeakHashMap, so a listener
 * that nothing else references can disappear without being unregistered. onReceive keeps only
 * supported connection types and fans CONNECTED and DISCONNECTED states out to a snapshot of the
 * listeners.
 */
package jp.quatenex.cafe.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import jp.quatenex.cafe.android.helper.CafeContextKeeper;
import jp.quatenex.cafe.android.util.Logger;
import jp.quatenex.cafe.android.util.NetworkUtils;

public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static NetworkConnectivityReceiver INSTANCE = new NetworkConnectivityReceiver();
    /**
     * Used as a weak set: each value is null and only the keys matter.
     */
    private static WeakHashMap<NetworkStatusChangedListener, Void> listenerMap = new WeakHashMap<NetworkStatusChangedListener, Void>();

    private NetworkConnectivityReceiver() {
    }

    /**
     * @return NetworkConnectivityReceiver
     */
    public static NetworkConnectivityReceiver getInstance() {
        return INSTANCE;
    }

    public void start() {
        try {
            // Any exception is swallowed, so a failed registration leaves the receiver silently
            // inactive.
            getContext().registerReceiver(getInstance(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            // registration failures are ignored
        }
    }

    public void stop() {
        try {
            // Listeners are cleared before unregistering, so they are dropped even when
            // unregisterReceiver throws, for example for a receiver that was never registered.
            listenerMap.clear();
            getContext().unregisterReceiver(getInstance());
        } catch (Exception e) {
            // unregistration failures are ignored
        }
    }

    public synchronized void registerListener(NetworkStatusChangedListener listener) {
        // Removing then re-adding an existing listener still leaves exactly one entry for it.
        if (listenerMap.containsKey(listener)) {
            listenerMap.remove(listener);
        }
        listenerMap.put(listener, null);

    }

    public synchronized void unregisterListener(NetworkStatusChangedListener listener) {
        if (listenerMap.containsKey(listener)) {
            listenerMap.remove(listener);
        }
    }

    public static interface NetworkStatusChangedListener {
        public void onConnect();

        public void onDisconnect();
    }

    private Context getContext() {
        return CafeContextKeeper.getInstance().getContext();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // A null NetworkInfo or an unsupported connection type produces no callbacks at all.
            if (netInfo != null && NetworkUtils.isSupportedConnectionType(netInfo.getType())) {
                switch (netInfo.getState()) {
                case CONNECTED:
                    Logger.d("!!! Network connected !!!");
                    break;
                case DISCONNECTED:
                    Logger.d("!!! Network disconnected !!!");
                    break;
                default:
                    break;
                }
                // Called for every state, but only CONNECTED and DISCONNECTED reach listeners.
                notifyAll(netInfo.getState());
            }
        }
    }

    /**
     * Overloads Object.notifyAll() by its State parameter rather than overriding it.
     */
    private void notifyAll(State state) {
        List<NetworkStatusChangedListener> listeners;
        synchronized (this) {
            // The copy is taken under the lock so callbacks run without the monitor and may
            // register or unregister listeners while the loop runs.
            listeners = new ArrayList<NetworkStatusChangedListener>(listenerMap.keySet());
        }
        if (state == State.CONNECTED) {
            for (NetworkStatusChangedListener listener : listeners) {
                listener.onConnect();
            }
        } else if (state == State.DISCONNECTED) {
            for (NetworkStatusChangedListener listener : listeners) {
                listener.onDisconnect();
            }
        }
    }
}
