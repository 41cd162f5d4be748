/*
 * Collects ad request options through a builder and exposes them read-only to ad views. Every
 * Builder setter forwards to one AdRequestParams made in the Builder constructor and returns the
 * builder for chaining. build() hands that same params object to the new request, whose getters
 * read it back. Ad views pass the request's delegate field straight to their ad delegates when
 * loading. The nested enums carry the integer codes used for obstruction purposes, error reporting
 * and gender.
 */
package com.evrerio.ads;

import android.location.Location;
import android.view.View;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import pelvarix.AdRequestParams;

public final class VponAdRequest {

    /**
     * Shared with the Builder that built this request, not copied, so calls on that Builder after
     * build() also change what this request reports.
     */
    public AdRequestParams delegate;
    public static final String VERSION = "v5.3.0";

    private VponAdRequest(VponAdRequest.Builder builder) {
        this.delegate = VponAdRequest.Builder.getDelegate(builder);
    }

    public final boolean isAutoRefresh() {
        return this.delegate.isAutoRefresh();
    }

    public final Date getBirthday() {
        return this.delegate.getBirthday();
    }

    public final VponAdRequest.Gender getGender() {
        return this.delegate.getGender();
    }

    public final Set<String> getKeywords() {
        return this.delegate.getKeywords();
    }

    public final Location getLocation() {
        return this.delegate.getLocation();
    }

    /**
     * True when deviceId is in the delegate's test device collection, as filled by
     * Builder.addTestDevice and addTestDevices.
     */
    public final boolean isTestDevice(String deviceId) {
        return this.delegate.getTestDevices().contains(deviceId);
    }

    /**
     * Each constant carries a fixed integer code, 0 through 3 in declaration order, read through
     * getObstructionPurpose.
     */
    public enum FriendlyObstructionPurpose {
        /**
         * The friendly Obstruction used for Video Controls
         */
        VIDEO_CONTROLS(0),
        /**
         * The friendly Obstruction used for Close Ad
         */
        CLOSE_AD(1),
        /**
         * The friendly Obstruction used for Not Visible
         */
        NOT_VISIBLE(2),
        /**
         * The friendly Obstruction used for Other
         */
        OTHER(3);

        public int obstructionPurpose;

        FriendlyObstructionPurpose(int purpose) {
            obstructionPurpose = purpose;
        }

        public int getObstructionPurpose() {
            return obstructionPurpose;
        }
    }

    /**
     * Declaration order differs from code order: NO_FILL is 3 but is declared before
     * NETWORK_ERROR, which is 2. So ordinal() does not match the error code; use getErrorCode
     * instead.
     */
    public static enum VponErrorCode {
        INTERNAL_ERROR(0),
        INVALID_REQUEST(1),
        NO_FILL(3),
        NETWORK_ERROR(2),
        EXCEED_ENDURANCE(99);

        private VponErrorCode(int code) {
            this.errorCode = code;
            // Picks the description from the numeric code. All five codes in use are covered, so
            // description always holds the constant's name as text; for example, code 2 gives
            // NETWORK_ERROR.
            switch (code) {
                case 99:
                    this.description = "EXCEED_ENDURANCE";
                    break;
                case 0:
                    this.description = "INTERNAL_ERROR";
                    break;
                case 1:
                    this.description = "INVALID_REQUEST";
                    break;
                case 2:
                    this.description = "NETWORK_ERROR";
                    break;
                case 3:
                    this.description = "NO_FILL";
                    break;
            }

        }

        public int getErrorCode() {
            return this.errorCode;
        }

        public String getErrorDescription() {
            return this.description;
        }

        public String description;
        public int errorCode;
    }

    /**
     * The numeric value is not the ordinal: FEMALE is declared first but has value 1, while MALE
     * has 0.
     */
    public static enum Gender {
        FEMALE(1),
        MALE(0),
        UNKNOWN(2),
        UNSPECIFIED(3);
        public int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public static final class Builder {
        /**
         * Created once per Builder and changed by every setter; build() passes this same reference
         * into the request.
         */
        public final AdRequestParams delegate;

        /**
         * Static accessor that the private VponAdRequest constructor uses to take over the
         * builder's params.
         */
        public static AdRequestParams getDelegate(Builder builder) {
            return builder.delegate;
        }

        public final Builder addContentData(final String key, final Object value) {
            delegate.addContentData(key, value);
            return this;
        }

        public final Builder addFriendlyObstruction(View view, VponAdRequest.FriendlyObstructionPurpose purpose, String reason) {
            // Passes the enum constant itself, not its integer code, to the params.
            delegate.addFriendlyObstruction(view, purpose, reason);
            return this;
        }

        public final Builder addKeyword(String keyword) {
            this.delegate.addKeyword(keyword);
            return this;
        }

        public final Builder addKeywords(Set<String> keywords) {
            this.delegate.addKeywords(keywords);
            return this;
        }

        public final Builder addTestDevice(String deviceId) {
            this.delegate.addTestDevice(deviceId);
            return this;
        }

        public final Builder addTestDevices(Set<String> deviceIds) {
            this.delegate.addTestDevices(deviceIds);
            return this;
        }

        /**
         * Can be called more than once, but every request built from this builder shares one
         * params object.
         */
        public final VponAdRequest build() {
            return new VponAdRequest(this);
        }

        public final Builder setAutoRefresh(boolean autoRefresh) {
            this.delegate.setAutoRefresh(autoRefresh);
            return this;
        }

        public final Builder setBirthday(Date birthday) {
            this.delegate.setBirthday(birthday);
            return this;
        }

        public final Builder setContentData(final HashMap<String, Object> data) {
            delegate.setContentData(data);
            return this;
        }

        public final Builder setContentUrl(final String contentUrl) {
            delegate.setContentUrl(contentUrl);
            return this;
        }

        public final Builder setGender(VponAdRequest.Gender gender) {
            this.delegate.setGender(gender);
            return this;
        }

        public final Builder setLocation(Location location) {
            this.delegate.setLocation(location);
            return this;
        }

        public final Builder setMaxAdContentRating(String rating) {
            this.delegate.setMaxAdContentRating(rating);
            return this;
        }

        public final Builder setTagForUnderAgeOfConsent(int tag) {
            this.delegate.setTagForUnderAgeOfConsent(tag);
            return this;
        }

        public final Builder tagForChildDirectedTreatment(int tag) {
            this.delegate.tagForChildDirectedTreatment(tag);
            return this;
        }

        public Builder() {
            this.delegate = new AdRequestParams();

        }
    }
}
