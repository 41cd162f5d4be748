package pelvarix;

import com.iab.omid.library.vpon.adsession.media.PlayerState;

/**
 * Receives the player events that the video page reports.
 */
public interface BridgeConfig {
    /**
     * JavascriptBridge calls both methods on the main thread.
     */
    void onPlayerStateChanged(PlayerState state);

    void onPlaybackEnded();
}
