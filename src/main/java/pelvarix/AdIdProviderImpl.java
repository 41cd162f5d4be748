package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

/**
 * Keeps the advertising ID, its limit-ad-tracking flag and the time it was fetched in the
 * "_vpon_advertisingId" preferences, so that it survives the process.
 */
public final class AdIdProviderImpl implements AdIdProvider {
    /** A fetched ID is used for a day before it is fetched again. */
    public static final long EXPIRY_MS = 24L * 60 * 60 * 1000;
    public final Context context;
    public final SharedPreferences preferences;
    public AdvertisingIdClient.Info adInfo;
    public long fetchedAt;

    public AdIdProviderImpl(Context context) {
        this.context = context.getApplicationContext();
        preferences = context.getSharedPreferences("_vpon_advertisingId", Context.MODE_PRIVATE);
        String id = preferences.getString("id", null);
        if (id != null) {
            adInfo = new AdvertisingIdClient.Info(id, preferences.getBoolean("limited", true));
            fetchedAt = preferences.getLong("time", 0);
        }
    }

    @Override
    public synchronized boolean hasAdInfo() {
        return adInfo != null;
    }

    @Override
    public synchronized AdvertisingIdClient.Info getAdInfo() {
        return adInfo;
    }

    @Override
    public synchronized String getAdvertisingId() {
        return adInfo == null ? "" : adInfo.getId();
    }

    @Override
    public synchronized boolean isExpired() {
        return System.currentTimeMillis() - fetchedAt > EXPIRY_MS;
    }

    @Override
    public void refresh() {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            long now = System.currentTimeMillis();
            synchronized (this) {
                adInfo = info;
                fetchedAt = now;
            }
            preferences.edit().putString("id", info.getId())
                    .putBoolean("limited", info.isLimitAdTrackingEnabled())
                    .putLong("time", now).apply();
        } catch (IOException e) {
            Logger.error("AdIdProvider", "advertising ID not available", e);
        }
    }
}
