package pelvarix;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.MimeTypeMap;

import java.util.Locale;

public final class VponUtils {
    private VponUtils() {
    }

    /** The MIME type that the URL's file extension stands for; "" when unknown. */
    public static String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // Lower-cased with Locale.ROOT so the lookup does not shift with the device language;
        // "JPG" maps like "jpg".
        String type = extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ROOT));
        return type == null ? "" : type;
    }

    /** Logs an error when the app's manifest does not declare the activity. */
    public static void registerActivity(Context context, Class<?> activityClass) {
        // Only logs. The caller goes on, but starting an activity the manifest lacks fails later
        // with ActivityNotFoundException.
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(context, activityClass), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("VponUtils", activityClass.getName() + " is not declared in AndroidManifest.xml");
        }
    }
}
