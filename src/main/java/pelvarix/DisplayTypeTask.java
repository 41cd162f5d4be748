/*
 * Runs on its own thread to wait for one telephony display-info callback. It prepares a Looper,
 * registers a DisplayInfoListener, and loops until that listener stores the override network type
 * and quits the Looper.
 */
package pelvarix;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class DisplayTypeTask implements Runnable{

    public final DeviceInfo deviceInfo;
    public DisplayTypeTask(DeviceInfo deviceInfo){
        this.deviceInfo=deviceInfo;
    }

    @Override
    public void run() {
        // 初始化Loper
        Looper.prepare();
        // 獲取系統的TelephonyManager
        @SuppressLint("MissingPermission") TelephonyManager telephonyManager = DeviceInfo.getTelephonyManager(deviceInfo);
        // 註冊TelephonyDisplayInfo監聽
        telephonyManager.listen(new DisplayInfoListener(this), PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
        // 進入Loop迴圈
        Looper.loop();
    }

}
