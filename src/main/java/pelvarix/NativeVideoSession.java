package pelvarix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The measurement session of a native ad, with the ad's verification script URLs and whether its
 * media is a video.
 */
public final class NativeVideoSession extends AdSession.MediaSession {
    public final Context context;
    public final List<String> resources;
    public final boolean video;

    public NativeVideoSession(Context context, List<String> resources, boolean video) {
        this.context = context;
        // Copied, so later changes to the caller's list do not reach the session. Null resources
        // throws.
        this.resources = new ArrayList<>(resources);
        this.video = video;
    }

    @Override
    public void prepare() {
        // State is set first and logged after.
        super.prepare();
        Logger.debug("NativeVideoSession", (video ? "video" : "display") + " session, scripts " + resources);
    }
}
