/*
 * Describes an ad slot size in density-independent units plus a text label, and converts it to
 * pixels for the current display. Negative sentinels mark dimensions resolved from the screen at
 * measure time: FULL_WIDTH, AUTO_HEIGHT, and the -3 height that IN_READ uses. The predefined
 * constants cover fixed banner and rectangle sizes. Equality and hashing include the label, so two
 * sizes with the same numbers but different labels are not equal.
 */
package com.evrerio.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import pelvarix.Logger;

public final class VponAdSize {

    public static final int AUTO_HEIGHT = -2;
    public static final VponAdSize BANNER = new VponAdSize(320, 50, "320x50_mb");
    public final String description;
    public static final int FULL_WIDTH = -1;
    public static final VponAdSize IAB_BANNER;
    public static final VponAdSize IAB_LEADERBOARD;

    public static final VponAdSize IAB_MRECT = new VponAdSize(300, 250, "300x250_mb");
    public static final VponAdSize IN_READ = new VponAdSize(FULL_WIDTH, -3, "vpon_in_read");

    public static final VponAdSize LARGE_BANNER;

    public static final VponAdSize LARGE_RECTANGLE;
    public final int height;
    public static final VponAdSize SMART_BANNER;
    public final int width;

    static {
        IAB_BANNER = new VponAdSize(468, 60, "468x60_mb");
        IAB_LEADERBOARD = new VponAdSize(728, 90, "728x90_mb");
        LARGE_BANNER = new VponAdSize(320, 100, "320x100_mb");
        LARGE_RECTANGLE = new VponAdSize(320, 480, "320x480_mb");
        SMART_BANNER = new VponAdSize(FULL_WIDTH, AUTO_HEIGHT, "smart_banner");
    }

    public VponAdSize(int width, int height) {
        this(width, height, null);
    }

    public VponAdSize(int width, int height, String description) {
        // Rejects negative widths except FULL_WIDTH, and negative heights except AUTO_HEIGHT and
        // -3; zero passes both checks.
        if (width < 0 && width != FULL_WIDTH) {
            throw new IllegalArgumentException("Invalid width for VponAdSize: " + width);
        } else {
            if (height < 0 && height != AUTO_HEIGHT && height != -3) {
                throw new IllegalArgumentException("Invalid height for VponAdSize: " + height);
            }
            this.width = width;
            this.height = height;
            // With no label given, one is built from the numbers, using FULL and AUTO for the
            // sentinels. For example, (320, 50) gives 320x50_as and (FULL_WIDTH, AUTO_HEIGHT)
            // gives FULLxAUTO_as.
            if (description == null) {
                String widthLabel;
                if (this.width == FULL_WIDTH) {
                    widthLabel = "FULL";
                } else {
                    widthLabel = String.valueOf(this.width);
                }

                String heightLabel;
                if (height == AUTO_HEIGHT) {
                    heightLabel = "AUTO";
                } else {
                    heightLabel = String.valueOf(height);
                }
                description = widthLabel + "x" + heightLabel + "_as";
            }
            this.description = description;
        }
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Fixed widths scale the stored height by density; for example, 50 at density 2.0 gives
        // 100 px.
        if (this.width != FULL_WIDTH) {
            return (int) (this.height * metrics.density);
        } else {
            // Full-width sizes are told apart by label, so a size matches SMART_BANNER or IN_READ
            // only if it carries their label. Any other full-width size yields 0.
            int screenHeightDp = (int) (metrics.heightPixels / metrics.density);
            if (SMART_BANNER.description.equals(this.description)) {
                short bannerHeightDp;
                // Smart banner height steps with the screen height in dp. A 1920 px screen at
                // density 3.0 is 640 dp, which falls in the 401 to 720 band, giving 50 dp, or 150
                // px.
                if (screenHeightDp <= 400) {
                    bannerHeightDp = 32;
                } else if (screenHeightDp <= 720) {
                    bannerHeightDp = 50;
                } else {
                    bannerHeightDp = 90;
                }

                return (int) (metrics.density * bannerHeightDp);
            } else if (IN_READ.description.equals(this.description)) {
                Logger.info("VponAdSize", "density : " + metrics.density);
                // In-read height follows the pixel width: a 1080 px wide screen gives round(1080 *
                // 0.609375) = 658 px.
                int inReadHeight = (int) Math.round(getWidthInPixels(context) * 0.609375);
                Logger.info("VponAdSize", "_height-1 : " + inReadHeight);
                return inReadHeight;
            } else {
                return 0;
            }
        }
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // FULL_WIDTH takes the whole display width in pixels; any other width is multiplied by
        // density and truncated.
        return this.width != FULL_WIDTH ? (int) (this.width * metrics.density) : metrics.widthPixels;
    }

    @Override
    public final int hashCode() {
        // Consistent with equals, which also compares description, so equal sizes always hash
        // alike.
        return this.description.hashCode();
    }

    public final boolean isAutoHeight() {
        return this.height == AUTO_HEIGHT;
    }

    public final boolean isFullWidth() {
        return this.width == FULL_WIDTH;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            VponAdSize size;
            if (other instanceof VponAdSize) {
                size = (VponAdSize) other;
                return this.width == size.width && this.height == size.height && this.description.equals(size.description);
            } else {
                return false;
            }
        }
    }

    @Override
    public final String toString() {
        // SMART_BANNER is reported under the standard banner label; every other size reports its
        // own description.
        return this.description.equals(SMART_BANNER.description) ? "320x50_mb" : this.description;
    }

}
