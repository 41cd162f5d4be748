package com.evrerio.pojo;

import android.view.View;

import com.evrerio.ads.VponAdRequest;

/**
 * A view over the ad that the app declares, with the purpose and reason it gives.
 */
public final class VponObstructView {
    public final View view;
    public final VponAdRequest.FriendlyObstructionPurpose purpose;
    public final String reason;

    public VponObstructView(View view, VponAdRequest.FriendlyObstructionPurpose purpose, String reason) {
        this.view = view;
        this.purpose = purpose;
        this.reason = reason;
    }
}
