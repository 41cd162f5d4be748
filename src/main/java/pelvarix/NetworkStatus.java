/*
 * Reports the active network type through a lazily built, synchronized singleton. Its first
 * caller's context decides the service it holds.
 */
package pelvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Type of the active network connection, as ConnectivityManager's TYPE_* constants; -1 when offline.
 */
public final class NetworkStatus {
    public static final int WIFI = ConnectivityManager.TYPE_WIFI;
    private static NetworkStatus instance;
    public final ConnectivityManager connectivityManager;

    private NetworkStatus(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static synchronized NetworkStatus getInstance(Context context) {
        if (instance == null) {
            // Uses the application context, so the singleton never keeps an Activity alive.
            instance = new NetworkStatus(context.getApplicationContext());
        }
        return instance;
    }

    @SuppressLint("MissingPermission")
    public int getConnectionType() {
        // The system service may be null, and then no lookup is made.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // Returns -1 when there is no service, no active network or no live connection; a
        // connected Wi-Fi network returns WIFI.
        return info == null || !info.isConnected() ? -1 : info.getType();
    }
}
