package pelvarix;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One ad server reply: its markup and a key that is unique to it.
 */
public final class AdResponse {
    public final String adMarkup;
    /**
     * A new random UUID for each instance, so two responses with the same markup still get
     * different keys.
     */
    public final String controllerKey = UUID.randomUUID().toString();

    public AdResponse(String adMarkup) {
        this.adMarkup = adMarkup;
    }

    public String getAdMarkup() {
        return adMarkup;
    }

    public String getControllerKey() {
        return controllerKey;
    }

    /**
     * Parses the markup again on every call and returns a new object each time.
     */
    public SessionConfig getSessionConfig() {
        return new SessionConfig(adMarkup);
    }

    /**
     * The measurement set-up of a native ad: the verification script URLs of the markup's "om"
     * parameter, a JSON array.
     */
    public static final class SessionConfig {
        public final List<String> resources = new ArrayList<>();

        public SessionConfig(String markup) {
            Uri uri = Uri.parse(markup);
            // Opaque URIs such as "mailto:x" would make getQueryParameter throw
            // UnsupportedOperationException, so they count as having no "om".
            String om = uri.isHierarchical() ? uri.getQueryParameter("om") : null;
            if (om == null || om.isEmpty()) {
                return;
            }
            try {
                JSONArray array = new JSONArray(om);
                for (int i = 0; i < array.length(); i++) {
                    resources.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.warn("AdResponse", "om is not a JSON array: " + om);
            }
        }

        public List<String> getResources() {
            return resources;
        }
    }
}
