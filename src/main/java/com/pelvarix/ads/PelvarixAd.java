package com.pelvarix.ads;

@Deprecated
public interface PelvarixAd {
    void setAdListener(PelvarixAdListener listener);

    void loadAd(PelvarixAdRequest request);
}
