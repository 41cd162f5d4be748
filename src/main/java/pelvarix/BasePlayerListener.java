/*
 * Forwards player events to the media session, logging each one with the media URL. When the
 * session is null, events are only logged. The mediaUrlHolder must be non-null, though its URL may
 * be null and then logs as "null".
 */
package pelvarix;

import android.content.Context;

import com.iab.omid.library.vpon.adsession.media.PlayerState;

/**
 * Tells the measurement session, when there is one, what the player does.
 */
public class BasePlayerListener implements BridgeConfig {
    public final Context context;
    public final AdSession.MediaSession session;
    public final MediaUrlHolder mediaUrlHolder;

    public BasePlayerListener(Context context, AdSession.MediaSession session, MediaUrlHolder mediaUrlHolder) {
        this.context = context;
        this.session = session;
        this.mediaUrlHolder = mediaUrlHolder;
    }

    @Override
    public void onPlayerStateChanged(PlayerState state) {
        Logger.debug("BasePlayerListener", mediaUrlHolder.getUrl() + ": " + state);
        if (session != null) {
            session.playerStateChange(state);
        }
    }

    @Override
    public void onPlaybackEnded() {
        Logger.debug("BasePlayerListener", mediaUrlHolder.getUrl() + " ended");
        if (session != null) {
            session.complete();
        }
    }
}
