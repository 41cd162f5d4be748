package pelvarix;

import com.evrerio.ads.VponAdRequest;

/**
 * Hands the load result on to the controller that asked for it.
 */
public class AdEventCallback implements AdLoader.Callback {
    public final VideoEventBridge bridge;

    public AdEventCallback(VideoEventBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void onAdReceived(AdResponse response) {
        bridge.onAdReceived(response);
    }

    @Override
    public void onError(VponAdRequest.VponErrorCode errorCode) {
        bridge.onError(errorCode);
    }
}
