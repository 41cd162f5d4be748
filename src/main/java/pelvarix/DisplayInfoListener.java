package pelvarix;

import android.os.Build;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

/**
 * One-shot listener. It stores the first override network type it receives, then unregisters
 * itself and quits its thread's Looper.
 */
public class DisplayInfoListener extends PhoneStateListener {
    public final DisplayTypeTask task;
    public DisplayInfoListener(DisplayTypeTask task){
        this.task=task;
    }

    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onDisplayInfoChanged(@NonNull TelephonyDisplayInfo telephonyDisplayInfo) {
        // One of TelephonyDisplayInfo's OVERRIDE_NETWORK_TYPE_* values, stored as is and reported
        // as its decimal string.
        int networkType = telephonyDisplayInfo.getOverrideNetworkType();
        DeviceInfo.setOverrideNetworkType(task.deviceInfo,networkType);
        TelephonyManager manager = DeviceInfo.getTelephonyManager(task.deviceInfo);
        // Unregistering after the first value stops further updates for this registration.
        if (manager != null) {
            // 取消註冊TelephonyDisplayInfo監聽
            manager.listen(this, LISTEN_NONE);
        }
        // Ends the looping thread that DisplayTypeTask started for this listener.
        Looper.myLooper().quit();
    }
}
