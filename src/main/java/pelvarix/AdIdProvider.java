package pelvarix;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Source of the device's advertising ID.
 */
public interface AdIdProvider {
    boolean hasAdInfo();

    AdvertisingIdClient.Info getAdInfo();

    /** The advertising ID, or "" while none is known. */
    String getAdvertisingId();

    boolean isExpired();

    /** Fetches the ID anew; blocks, so it runs off the main thread. */
    void refresh();
}
