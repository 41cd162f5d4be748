package pelvarix;

import android.graphics.Rect;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;

/**
 * What every ad controller offers to the public ad classes and to the load callback.
 */
public interface VideoEventBridge {
    boolean isReady();

    /**
     * Starts a load; the load callback later answers through onAdReceived or onError.
     */
    void loadAd(AdRequestParams params, AdLoader.Callback callback);

    void setAdListener(VponAdListener listener);

    void resume();

    void pause();

    void destroy();

    /**
     * Called by the load callback with the server's reply.
     */
    void onAdReceived(AdResponse response);

    /** A null code means the ad is ready. */
    void onError(VponAdRequest.VponErrorCode errorCode);

    /** The video page's side: exposure and player events sent to it. */
    interface ExposureListener {
        /**
         * The tests see 100.0 here for a video view fully on screen.
         */
        void onExposureChanged(double percentage, Rect visibleRect, Rect visibleRegionRect, Rect videoViewBounds);

        void onBackButtonClicked();

        void onEnterFullScreen();

        void onResume();

        void onPause();
    }
}
