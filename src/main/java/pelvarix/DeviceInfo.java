/*
 * Collects device, app and network facts through one lazily created shared instance. The
 * constructor caches system services from the application context, reads the package name and
 * version code into appKey, and then builds the advertising-id provider, so the Context reference
 * must be set first. Lookups for hashed ids, the MAC address and the IMEI are gated by
 * PermissionChecker and give "" or null when a permission, a service or the Context is missing.
 * getNetworkType starts a DisplayTypeTask thread, and that thread's listener writes
 * overrideNetworkType back through setOverrideNetworkType, so a call only sees a value reported
 * after an earlier call.
 */
package pelvarix;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo extends ContextHolder {
    /**
     * getInstance creates this only while it is null, so the Context passed on the first call
     * decides which services are cached.
     */
    public static DeviceInfo instance;
    public WindowManager windowManager;
    public TelephonyManager telephonyManager;
    public AccountManager mAccountManager;
    public WifiManager wifiManager;
    public String appKey;
    public String packageName;

    public AdIdProvider adIdProvider;
    /**
     * Starts at NETWORK_TYPE_UNKNOWN and is changed through setOverrideNetworkType by the
     * display-info listener; getNetworkType reports it as a decimal string.
     */
    public int overrideNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    public DeviceInfo(Context context) {
        // contextRef is assigned before anything else because PermissionChecker, initIdentifiers
        // and AdIdProviderImpl all read it.
        contextRef = new WeakReference<>(context);
        // The services come from the application, so the static instance holds no Activity's.
        Context appContext = context.getApplicationContext();
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        this.telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        this.permissionChecker = new PermissionChecker(contextRef.get());
        this.wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        this.mAccountManager = (AccountManager) appContext.getSystemService(Context.ACCOUNT_SERVICE);
        contextRef.get().getSharedPreferences("_vpon_advertisingId", Context.MODE_PRIVATE);
        // initIdentifiers assigns packageName before it calls getAppVersionCode, which reads that
        // field.
        initIdentifiers();
        adIdProvider=new AdIdProviderImpl(contextRef.get());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a byte as unsigned for %x, so each byte gives exactly two lowercase
            // digits: -1 becomes "ff" and 10 becomes "0a". A 16-byte MD5 digest yields 32
            // characters.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    //  <--------------內部function---------------->

    public static int setOverrideNetworkType(DeviceInfo deviceInfo, int overrideNetworkType) {
        deviceInfo.overrideNetworkType = overrideNetworkType;
        return overrideNetworkType;
    }

    public static TelephonyManager getTelephonyManager(DeviceInfo deviceInfo) {
        return deviceInfo.telephonyManager;
    }

    //  <---------以下為公用function------------>

    public DisplayMetrics getDisplayMetrics() {
        // Without a WindowManager the metrics are returned unfilled.
        DisplayMetrics metrics = new DisplayMetrics(); // 尺寸大小
        if (windowManager != null)
            windowManager.getDefaultDisplay().getMetrics(metrics);
        return metrics;

    }

    /**
     * Keeps only packages that have a launch intent and drops any whose name starts with one of
     * excludePrefix; a null excludePrefix excludes nothing.
     */
    public List<String> getLaunchablePackages(final List<String> excludePrefix) {
        List<String> list = new ArrayList<>();
        // Returns an empty list once the Context has been collected.
        if (contextRef.get() == null)
            return list;

        PackageManager packageManager = contextRef.get().getPackageManager();

        List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packages) {
            if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                if (!matchesAnyPrefix(packageInfo.packageName, excludePrefix)) {
                    list.add(packageInfo.packageName);
                }
            }
        }
        return list;
    }

    public Point getScreenSize() {
        Point point = new Point();

        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            display.getSize(point);
            // 轉型成相同單位
            final DisplayMetrics displayMetrics = getDisplayMetrics();
            // Converts pixels to density-independent units: a 1080 x 2340 display at density 2.625
            // gives 411 x 891.
            point.x = Math.round(point.x / displayMetrics.density);
            point.y = Math.round(point.y / displayMetrics.density);
        }
        return point;
    }

    //Get 語系
    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    // 判斷橫直版
    public int getOrientation() {
        if (contextRef.get() == null)
            return 0;

        // Returns the Configuration orientation constant, or 0 (undefined) when the Context is
        // gone.
        return contextRef.get().getResources().getConfiguration().orientation;
    }

    // 橫向回傳 "h"，直向回傳 "v"
    public String getRotationLabel() {
        if (windowManager == null) {
            return "v";
        }

        // Quarter turns (90 and 270 degrees) count as landscape; 0, 180 and any other value count
        // as portrait.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return "v";
            case Surface.ROTATION_90:
                return "h";
            case Surface.ROTATION_180:
                return "v";
            case Surface.ROTATION_270:
                return "h";
        }
        return "v";
    }

    public String getPackageName() {
        return this.packageName;
    }

    public String getAppKey() {
        return appKey;
    }

    @SuppressLint("HardwareIds")
    public String getAndroidId() {
        if (contextRef.get() != null)
            return Settings.Secure.getString(contextRef.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        else return "";
    }

    public String  getAndroidIdMd5(){
        try {

            String s = getAndroidId();
            // A null or empty id is returned unchanged instead of hashed; only a failure inside
            // the try yields null.
            if (s != null && !s.isEmpty()) {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(s.getBytes());
                s = toHex(digest.digest());
            }
            return s;
        } catch (Exception e) {
            Logger.error("VponDevice", "getMacMD5 failed");
        }

        return null;
    }
    public String  getAndroidIdSha1(){
        try {

            String s = getAndroidId();
            if (s != null && !s.isEmpty()) {
                // Follows the MD5 variant's flow, giving 40 hex characters from the 20-byte SHA-1
                // digest.
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                digest.update(s.getBytes());
                s = toHex(digest.digest());
            }
            return s;
        } catch (Exception e) {
            Logger.error("VponDevice", "getAndroidIdSha1 failed");
        }

        return null;
    }
    /**
     * Returns the hardware address of the Wi-Fi interface without separators. For example,
     * "aa:bb:cc:dd:ee:ff" becomes "AABBCCDDEEFF". It is empty when off Wi-Fi or lacking permission.
     */
    public String getMacAddress() {

        String mac = getWifiMacAddress();
        Logger.info("VponDevice","mac : "+mac);
        // getWifiMacAddress returns "" rather than null when it fails, so "" passes through this
        // branch unchanged.
        if (mac != null) {
            mac = mac.replaceAll(":", "").toUpperCase();
            return mac;
        }
        return "";

    }
    /**
     * Returns the MAC address (element 1 of findMacByAddress) of the interface holding the Wi-Fi
     * IP. It returns "" without both permissions, without Wi-Fi, or when no interface matches,
     * because get(1) then throws and the exception is caught.
     */
    @SuppressLint("MissingPermission")
    public String getWifiMacAddress() {

        String mac = "";
        // The lookup goes ahead only with both the Wi-Fi and network state permissions, a
        // WifiManager, a live Context and a current Wi-Fi connection.
        if (!(permissionChecker.hasWifiStatePermission() && permissionChecker.hasNetworkStatePermission()) ||
                wifiManager == null || contextRef.get() == null ||
                NetworkStatus.getInstance(contextRef.get()).getConnectionType() != NetworkStatus.WIFI) {

            return "";
        }
        try {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                ipAddress = Integer.reverseBytes(ipAddress);
            }

            // toByteArray gives the minimal two's-complement form, and getByAddress accepts only
            // four or sixteen bytes, so a shorter form throws and ends in "".
            byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();
            mac = findMacByAddress(InetAddress.getByAddress(ipByteArray)).get(1);
        } catch (Exception e) {
            return "";
        }

        return mac;

    }
    public boolean isAdTrackingLimited() {
        // With no ad info held yet, tracking is reported as limited.
        if(adIdProvider.hasAdInfo()){
            return adIdProvider.getAdInfo().isLimitAdTrackingEnabled();
        }
        return true;
    }


    @SuppressLint("MissingPermission")
    public JSONObject getAccountsJson(){

        // Null means the accounts could not be read; an empty object means none were found.
        if (!permissionChecker.hasAccountsPermission() || mAccountManager == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        if (mAccountManager != null) {
            // Accounts are keyed by type, so a later account of the same type overwrites an
            // earlier one, and putOpt skips an entry whose name is null.
            for (Account account : mAccountManager.getAccounts()) {
                try {
                    jsonObject.putOpt(account.type, account.name);
                } catch (JSONException ignored) {
                }

            }
        }
        return jsonObject ;
    }

    public String getAdvertisingId() {
        return adIdProvider.getAdvertisingId();
    }

    public String getVendorAdId() {
        return adIdProvider.getAdInfo().getId();
    }

    public void refreshAdId() {

        // Refreshes only when no ad info is held or the held info has expired, so repeated calls
        // do not fetch again while the id is current.
        if(!adIdProvider.hasAdInfo() || adIdProvider.isExpired())
            adIdProvider.refresh();
    }

    public boolean hasCamera() {
        if (contextRef == null || contextRef.get() == null)
            return false;

        PackageManager packageManager = contextRef.get().getPackageManager();
        if (packageManager == null)
            return false;

        boolean hasCameraFeature;
        try {
            // Any exception from the feature query is treated as no camera.
            hasCameraFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (Exception ignored) {
            return false;
        }
        return hasCameraFeature;
    }

    /**
     * From P on, the long version code is cast to int. Returns 0 if the package is not found or
     * the Context is gone.
     */
    public int getAppVersionCode() {
        if (contextRef.get() == null)
            return 0;
        // This depends on packageName having been set by initIdentifiers.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return (int) contextRef.get().getPackageManager().getPackageInfo(
                        getPackageName(), 0).getLongVersionCode();
            } else {
                return contextRef.get().getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
            return 0;
        }
    }

    public String getNetworkType() {
        if (telephonyManager == null) {
            // With no TelephonyManager the stored value is returned directly, which is UNKNOWN
            // unless it has been set.
            return String.valueOf(overrideNetworkType);
        }
        if (permissionChecker.hasPhoneStatePermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Each qualifying call starts a new thread and returns at once, so it reports the
            // value from an earlier callback, or "0" (NETWORK_TYPE_UNKNOWN) the first time.
            Thread thread = new Thread(new DisplayTypeTask(DeviceInfo.this));
            thread.start();
        }
        return String.valueOf(overrideNetworkType);
    }


    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getDeviceImei() {

        String deviceId = "";

        if (!permissionChecker.hasPhoneStatePermission() || telephonyManager == null)
            return deviceId;

        int phoneType = telephonyManager.getPhoneType();

        // From Q on, no identifier is read and "" is returned. Below O, getDeviceId is used. From
        // O up to P, the IMEI is read for GSM or the MEID for CDMA, and other phone types get "".
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                deviceId = telephonyManager.getDeviceId();
            } else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                deviceId = telephonyManager.getImei();
            } else if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
                deviceId = telephonyManager.getMeid();
            }
        }
        return deviceId;
    }

    public String getNullUuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    //以prefix 開頭符合
    public final boolean matchesAnyPrefix(String packageName, final List<String> excludePrefixes) {
        // A null list matches nothing, while an empty-string prefix matches every package.
        if (excludePrefixes == null)
            return false;

        boolean matches = false;
        for (int i = 0; i < excludePrefixes.size(); i++)
        {
            if (packageName.startsWith(excludePrefixes.get(i)))
            {
                matches = true;
                break;
            }
        }
        return matches;
    }

    /**
     * Returns the matching interface's display name followed by its colon-separated MAC. The list
     * is empty when no interface holds the address or has a hardware address, and when enumeration
     * throws before a match.
     */
    public final ArrayList<String> findMacByAddress(InetAddress inetAddress) {

        ArrayList<String> onLineMac = new ArrayList<>();
        try {
            // 首先透過getNetworkInterfaces()方法獲得An enumeration of NetworkInterfaces for this machine
            for (NetworkInterface netInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {

                // 再透過getInetAddresses()方法找到與該NetworkInterfaces連結的所有IP
                for (InetAddress ip : Collections.list(netInterface.getInetAddresses())) {

                    // 如果與我封裝的InetAddress ip是相等的話代表此網卡是屬於此IP -> ok
                    if(ip.equals(inetAddress)){
                        byte[] mac = netInterface.getHardwareAddress();
                        if (mac == null) {
                            continue;
                        }
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac) {
                            int intMac = b & 0xFF;
                            // The test is in decimal, so only bytes 0 to 9 get a leading zero
                            // here. A byte such as 0x0a prints as "a", which leaves the text
                            // shorter than 17 characters.
                            if (intMac / 10 == 0) {
                                buf.append("0").append(Integer.toHexString(intMac)).append(":");
                            } else {
                                buf.append(Integer.toHexString(intMac)).append(":");

                            }
                        }
                        if (buf.length() > 0) {
                            buf.deleteCharAt(buf.length() - 1);
                        }

                        onLineMac.add(netInterface.getDisplayName());//wlan0
                        String formattedMac = buf.toString();
                        // Six two-digit groups joined by five colons make 17 characters. Anything
                        // shorter goes to formatMac, which pads each one-digit group, so "a"
                        // becomes "0a".
                        if (buf.toString().length() != 17) {
                            formattedMac = formatMac(buf.toString());
                        }
                        onLineMac.add(formattedMac);//AA:BB:CC:DD:EE:FF
                        // The break only leaves the address loop, so scanning continues with the
                        // next interface.
                        break;
                    }
                }
            }

            return onLineMac;

        } catch (Exception ignore) {
            return onLineMac;
        }
    }

    public final String formatMac(String mac) {
        List<String> fMacList = new ArrayList<>();
        // Each one-character group gains a leading zero; for example, "0:1a:b" becomes "00:1a:0b".
        if (mac.split(":").length > 0) {
            for (String s : mac.split(":")) {
                if (s.length() == 1) {
                    s = "0" + s;
                }
                fMacList.add(s);
            }
        }
        return TextUtils.join(":", fMacList);
    }

    public final void initIdentifiers() {
        packageName = contextRef.get().getPackageName();
        // With version code 42 and package com.example.app this gives
        // "42.android.com.example.app"; if the package is not found, the version part is 0.
        appKey = getAppVersionCode() + ".android." + packageName;
    }

}
