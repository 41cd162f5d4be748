package com.evrerio.ads;

public interface VponAd {
    boolean isReady();

    void loadAd(VponAdRequest adRequest);

    void setAdListener(VponAdListener listener);

    void resume();

    void pause();

    void destroy();
}
