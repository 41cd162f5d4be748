/*
 * Checks, by name, whether the host app holds one of four optional permissions, so callers can
 * skip calls that need them.
 */
package pelvarix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells which of the optional permissions the host app holds.
 */
public final class PermissionChecker {
    public final Context context;

    public PermissionChecker(Context context) {
        // Keeps the application context, so the checker outlives no Activity.
        this.context = context.getApplicationContext();
    }

    public boolean hasWifiStatePermission() {
        return isGranted(Manifest.permission.ACCESS_WIFI_STATE);
    }

    public boolean hasNetworkStatePermission() {
        return isGranted(Manifest.permission.ACCESS_NETWORK_STATE);
    }

    public boolean hasAccountsPermission() {
        return isGranted(Manifest.permission.GET_ACCOUNTS);
    }

    public boolean hasPhoneStatePermission() {
        return isGranted(Manifest.permission.READ_PHONE_STATE);
    }

    private boolean isGranted(String permission) {
        // checkCallingOrSelfPermission also counts the caller's permissions while handling an IPC
        // call from another process.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
