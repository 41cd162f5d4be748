package pelvarix;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrerio.ads.R;
import com.evrerio.ads.VponAdRequest;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the ad server (string resource vpon_ad_server_url) for one ad with a GET on a background
 * thread and reports the reply on the main thread.
 */
public final class AdLoader {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    public static final int TIMEOUT_MS = 10000;

    public interface Callback {
        void onAdReceived(AdResponse response);

        void onError(VponAdRequest.VponErrorCode errorCode);
    }

    private AdLoader() {
    }

    public static void load(AbsAdnController controller, AdRequestParams params, final Callback callback) {
        Context context = controller.getContext();
        final String url = buildUrl(context, controller, params);
        final String userAgent = BaseWebView.getUserAgent(context);
        final Handler main = new Handler(Looper.getMainLooper());
        Logger.debug("AdLoader", "request " + url);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                AdResponse response = null;
                VponAdRequest.VponErrorCode error;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestProperty("User-Agent", userAgent);
                    int status = connection.getResponseCode();
                    error = toErrorCode(status);
                    if (error == null) {
                        response = new AdResponse(readAll(connection.getInputStream()));
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Logger.warn("AdLoader", "ad request failed: " + e);
                    error = VponAdRequest.VponErrorCode.NETWORK_ERROR;
                }
                final AdResponse result = response;
                final VponAdRequest.VponErrorCode code = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onAdReceived(result);
                        } else {
                            callback.onError(code);
                        }
                    }
                });
            }
        });
    }

    /** Null for 200: the body is the ad. */
    public static VponAdRequest.VponErrorCode toErrorCode(int status) {
        if (status == HttpURLConnection.HTTP_OK) {
            return null;
        } else if (status == HttpURLConnection.HTTP_NO_CONTENT) {
            return VponAdRequest.VponErrorCode.NO_FILL;
        } else if (status == 429) {
            return VponAdRequest.VponErrorCode.EXCEED_ENDURANCE;
        } else if (status >= 400 && status < 500) {
            return VponAdRequest.VponErrorCode.INVALID_REQUEST;
        }
        return VponAdRequest.VponErrorCode.INTERNAL_ERROR;
    }

    public static String buildUrl(Context context, AbsAdnController controller, AdRequestParams params) {
        DeviceInfo device = DeviceInfo.getInstance(context.getApplicationContext());
        Uri.Builder b = Uri.parse(context.getString(R.string.vpon_ad_server_url)).buildUpon();
        put(b, "ad_unit_id", controller.adUnitId);
        put(b, "ad_type", controller.getAdType());
        put(b, "size", controller.adSize);
        put(b, "sdk_version", VponAdRequest.VERSION);

        Point screen = device.getScreenSize();
        put(b, "screen_w", screen.x);
        put(b, "screen_h", screen.y);
        put(b, "density", device.getDisplayMetrics().density);
        put(b, "locale", device.getLocale());
        put(b, "os_version", device.getSdkVersion());
        put(b, "orientation", device.getOrientation());
        put(b, "rotation", device.getRotationLabel());
        put(b, "package", device.getPackageName());
        put(b, "app_key", device.getAppKey());
        put(b, "app_version", device.getAppVersionCode());
        put(b, "android_id", device.getAndroidId());
        put(b, "android_id_md5", device.getAndroidIdMd5());
        put(b, "android_id_sha1", device.getAndroidIdSha1());
        put(b, "mac", device.getMacAddress());
        put(b, "adid", device.getAdvertisingId());
        put(b, "limit_ad_tracking", device.isAdTrackingLimited());
        put(b, "accounts", device.getAccountsJson());
        put(b, "camera", device.hasCamera());
        put(b, "network_type", device.getNetworkType());
        put(b, "imei", device.getDeviceImei());
        put(b, "apps", TextUtils.join(",", device.getLaunchablePackages(null)));

        put(b, "gender", params.getGender().getValue());
        if (params.getBirthday() != null) {
            put(b, "birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(params.getBirthday()));
        }
        Location location = params.getLocation();
        if (location != null) {
            put(b, "lat", location.getLatitude());
            put(b, "lng", location.getLongitude());
        }
        put(b, "keywords", TextUtils.join(",", params.getKeywords()));
        put(b, "test_devices", TextUtils.join(",", params.getTestDevices()));
        put(b, "content_url", params.getContentUrl());
        put(b, "content_data", new JSONObject(params.getContentData()));
        put(b, "max_ad_content_rating", params.getMaxAdContentRating());
        put(b, "tag_for_under_age_of_consent", params.getTagForUnderAgeOfConsent());
        put(b, "tag_for_child_directed_treatment", params.getTagForChildDirectedTreatment());
        put(b, "auto_refresh", params.isAutoRefresh());
        return b.build().toString();
    }

    private static void put(Uri.Builder builder, String key, Object value) {
        if (value != null) {
            builder.appendQueryParameter(key, value.toString());
        }
    }

    public static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        try {
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        return out.toString("UTF-8");
    }
}
