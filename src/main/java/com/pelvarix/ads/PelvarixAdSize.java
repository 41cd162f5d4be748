package com.pelvarix.ads;

/** @deprecated use com.evrerio.ads.VponAdSize; WrapperUtil.convertAdSize converts. */
@Deprecated
public enum PelvarixAdSize {
    BANNER, SMART_BANNER, IAB_BANNER, IAB_MRECT, IAB_LEADERBOARD
}
