/*
 * Startup hook that gets DeviceInfo for the context on the caller's thread, then refreshes the ad
 * id on a new background thread. initialize returns without waiting for the refresh to finish.
 */
package com.evrerio.ads;

import android.content.Context;

import pelvarix.DeviceInfo;
import pelvarix.Logger;

public class VponMobileAds {
    public static void initialize(final Context context) {
        Logger.info("VponMobileAds", "initialize invoked!!");
        final DeviceInfo deviceInfo = DeviceInfo.getInstance(context);
        new Thread() {
            @Override
            public void run() {
                super.run();
                deviceInfo.refreshAdId();
            }
        }.start();
    }
}
