package pelvarix;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.iab.omid.library.vpon.adsession.media.PlayerState;

import java.util.Locale;

/**
 * The page's window._vpon_android. The page calls it on a background thread; the events are
 * handed on on the main thread.
 */
public final class JavascriptBridge {
    public final VideoEventBridge bridge;
    public final BridgeConfig config;
    public final Handler main = new Handler(Looper.getMainLooper());

    public JavascriptBridge(VideoEventBridge bridge, BridgeConfig config) {
        this.bridge = bridge;
        this.config = config;
    }

    /** The page plays only while the ad is ready. */
    @JavascriptInterface
    public boolean isReady() {
        // Runs on the bridge thread, not the main thread.
        return bridge.isReady();
    }

    /** state: a PlayerState name in any case, such as "fullscreen". */
    @JavascriptInterface
    public void onPlayerStateChanged(String state) {
        final PlayerState playerState;
        try {
            // Locale.ROOT keeps the case mapping independent of the device language; "fullscreen"
            // becomes "FULLSCREEN". A null state throws NullPointerException, which this catch
            // does not cover.
            playerState = PlayerState.valueOf(state.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            Logger.warn("JavascriptBridge", "unknown player state " + state);
            return;
        }
        // Posted so that listeners and the measurement session run only on the main thread.
        main.post(new Runnable() {
            @Override
            public void run() {
                config.onPlayerStateChanged(playerState);
            }
        });
    }

    @JavascriptInterface
    public void onPlaybackEnded() {
        main.post(new Runnable() {
            @Override
            public void run() {
                config.onPlaybackEnded();
            }
        });
    }
}
