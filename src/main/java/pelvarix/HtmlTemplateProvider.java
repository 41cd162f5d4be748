package pelvarix;

import android.content.Context;

import com.evrerio.ads.R;

import java.io.IOException;

/**
 * The video player page (raw resource vpon_video_player); its REPLACE_MACRO_CONTENT takes the
 * ad's parameters as JSON.
 */
public final class HtmlTemplateProvider {
    public final Context context;

    public HtmlTemplateProvider(Context context) {
        this.context = context;
    }

    /**
     * Reads the resource again on every call.
     */
    public String getTemplate() {
        try {
            return AdLoader.readAll(context.getResources().openRawResource(R.raw.vpon_video_player));
        } catch (IOException e) {
            Logger.error("HtmlTemplateProvider", "player page not readable", e);
            // A read failure is logged and gives an empty page instead of an exception.
            return "";
        }
    }
}
