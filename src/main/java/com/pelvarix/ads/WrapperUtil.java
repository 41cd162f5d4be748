/*
 * Converts this package's request, listener and size types into the Vpon ad library's types, so
 * Pelvarix ads can be served through it. Request conversion copies birthday, gender, location,
 * auto-refresh, test devices and keywords. The listener adapters turn Vpon callbacks back into
 * PelvarixAdListener calls on the wrapped ad. A native ad is reported through two adapters: the
 * native-loaded listener fills the PelvarixNativeAd and then reports success, and the generic
 * listener reports success only for ads that are not native, so each load is reported once.
 */
package com.pelvarix.ads;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponNativeAd;

import pelvarix.AdRequestParams;

public class WrapperUtil {
  /**
   * Unlike toVponAdRequest there is no null check, so request must be non-null, and getGender()
   * must not return null because a switch on a null enum throws NullPointerException.
   */
  public static AdRequestParams toLegacyRequest(PelvarixAdRequest request) {
    AdRequestParams legacy = new AdRequestParams();
    legacy.setBirthday(request.getBirthday());
    // Any gender other than MALE or FEMALE stays UNSPECIFIED here, while the builder path below
    // uses UNKNOWN.
    VponAdRequest.Gender gender = VponAdRequest.Gender.UNSPECIFIED;
    switch (request.getGender()) {
      case MALE:
        gender = VponAdRequest.Gender.MALE;
        break;
      case FEMALE:
        gender = VponAdRequest.Gender.FEMALE;
        break;
      default:
        break;
    }
    legacy.setGender(gender);
    legacy.setLocation(request.getLocation());
    legacy.setAutoRefresh(request.isAutoRefresh());
    legacy.addTestDevices(request.getTestDevices());
    legacy.addKeywords(request.getKeywords());
    return legacy;
  }
  /**
   * A null request yields null rather than a default request, so callers receive null back.
   */
  public static VponAdRequest toVponAdRequest(PelvarixAdRequest adRequest) {
    if (adRequest != null) {
      VponAdRequest.Builder builder = new VponAdRequest.Builder();
      builder.setBirthday(adRequest.getBirthday());

      VponAdRequest.Gender gender = VponAdRequest.Gender.UNKNOWN;
      switch (adRequest.getGender()) {
        case MALE:
          gender = VponAdRequest.Gender.MALE;
          break;
        case FEMALE:
          gender = VponAdRequest.Gender.FEMALE;
          break;
        default:
          break;
      }
      builder.setGender(gender);
      builder.setLocation(adRequest.getLocation());
      builder.setAutoRefresh(adRequest.isAutoRefresh());
      builder.addTestDevices(adRequest.getTestDevices());
      builder.addKeywords(adRequest.getKeywords());

      return builder.build();
    }
    return null;
  }

  /**
   * Returns null unless both the ad and the listener are non-null.
   */
  public static VponNativeAd.OnNativeAdLoadedListener toNativeAdListener(
      final PelvarixNativeAd nativeAd, final PelvarixAdListener listener
  ) {
    if (nativeAd != null && listener != null) {
      return new VponNativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(VponNativeAd.NativeAdData adData) {
          // Only the text fields are copied unconditionally; a missing value in adData is passed
          // through as returned.
          nativeAd.setBody(adData.getBody());
          nativeAd.setSocialContent(adData.getSocialContent());
          nativeAd.setTitle(adData.getTitle());
          nativeAd.setCallToAction(adData.getCallToAction());

          VponNativeAd.NativeAdData.Image coverImage = adData.getCoverImage();
          // Cover image, icon and rating are optional in the markup; each is copied only when
          // adData holds it.
          if (coverImage != null) {
            nativeAd.setCoverImage(coverImage.getUrl(), coverImage.getWidth(), coverImage.getHeight());
          }

          VponNativeAd.NativeAdData.Image icon = adData.getIcon();
          if (icon != null) {
            nativeAd.setIcon(icon.getUrl(), icon.getWidth(), icon.getHeight());
          }

          VponNativeAd.NativeAdData.Rating rating = adData.getRating();
          if (rating != null) {
            nativeAd.setRating(rating.getScale(), rating.getValue());
          }

          // Success is reported only after every field has been copied, so the listener sees a
          // filled ad.
          listener.onPelvarixReceiveAd(nativeAd);
        }
      };
    }
    return null;
  }

  /**
   * Returns null when there is no listener; the wrapped ad itself may still be any PelvarixAd.
   */
  public static VponAdListener toAdListener(final PelvarixAd ad, final PelvarixAdListener listener) {
    if (listener != null) {
      return new VponAdListener() {
        @Override
        public void onAdLoaded() {
          // Native ads are skipped because toNativeAdListener reports their success after copying
          // the ad data.
          if (!(ad instanceof PelvarixNativeAd)) {
            listener.onPelvarixReceiveAd(ad);
          }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
          // Any error code that matches none of the four Vpon codes below falls back to NO_FILL.
          PelvarixAdRequest.PelvarixErrorCode code = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
          if (errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
            code = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
          } else if (errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
            code = PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST;
          } else if (errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
            code = PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR;
          } else if (errorCode == VponAdRequest.VponErrorCode.EXCEED_ENDURANCE.getErrorCode()) {
            code = PelvarixAdRequest.PelvarixErrorCode.EXCEED_ENDURANCE;
          }
          listener.onPelvarixFailedToReceiveAd(ad, code);
        }

        @Override
        public void onAdOpened() {
          listener.onPelvarixPresentScreen(ad);
        }

        @Override
        public void onAdClosed() {
          listener.onPelvarixDismissScreen(ad);
        }

        @Override
        public void onAdLeftApplication() {
          listener.onPelvarixLeaveApplication(ad);
        }
      };
    }

    return null;
  }

  /**
   * Compares by equals on the argument, so pelvarixAdSize must be non-null.
   */
  public static VponAdSize convertAdSize(PelvarixAdSize pelvarixAdSize) {
    if (pelvarixAdSize.equals(PelvarixAdSize.BANNER)) {
      return VponAdSize.BANNER;
    } else if (pelvarixAdSize.equals(PelvarixAdSize.SMART_BANNER)) {
      return VponAdSize.SMART_BANNER;
    } else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_BANNER)) {
      return VponAdSize.IAB_BANNER;
    } else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_MRECT)) {
      return VponAdSize.IAB_MRECT;
    } else if (pelvarixAdSize.equals(PelvarixAdSize.IAB_LEADERBOARD)) {
      return VponAdSize.IAB_LEADERBOARD;
    }
    // Any size other than the five listed maps to null.
    return null;
  }
}
