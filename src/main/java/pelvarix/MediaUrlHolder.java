package pelvarix;

import android.net.Uri;

/**
 * The media URL of a native ad: the "cover_url" parameter of its markup.
 */
public final class MediaUrlHolder {
    public final String url;

    public MediaUrlHolder(String markup) {
        Uri uri = markup == null ? null : Uri.parse(markup);
        // Null markup or an opaque URI gives a null URL, since getQueryParameter throws on opaque
        // URIs.
        url = uri != null && uri.isHierarchical() ? uri.getQueryParameter("cover_url") : null;
    }

    public String getUrl() {
        return url;
    }
}
