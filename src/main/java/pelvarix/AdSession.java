package pelvarix;

import android.view.View;

import com.iab.omid.library.vpon.adsession.media.PlayerState;

/**
 * A measurement session's lifecycle, kept as state: prepared, the ad view registered, started
 * (once), loaded.
 */
public class AdSession {
    /**
     * These flags only ever go from false to true. Nothing here resets them.
     */
    public boolean prepared, started, loaded;
    public View adView;

    public void prepare() {
        prepared = true;
    }

    /**
     * Replaces any earlier view. Null is accepted.
     */
    public void registerAdView(View view) {
        adView = view;
    }

    /**
     * Only the first call changes state. Later calls just log a warning.
     */
    public void start() {
        if (started) {
            Logger.warn("AdSession", "session already started");
            return;
        }
        started = true;
    }

    public boolean isStarted() {
        return started;
    }

    public void notifyLoaded() {
        loaded = true;
    }

    /** A session of a media ad, which also follows the player. */
    public static abstract class MediaSession extends AdSession {
        public PlayerState playerState = PlayerState.NORMAL;
        public boolean completed;

        public void playerStateChange(PlayerState state) {
            playerState = state;
        }

        public void complete() {
            completed = true;
        }
    }
}
