package com.evrerio.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view of the view ads. From XML it takes the attributes adUnitId and adSize, the size as the
 * name of a VponAdSize constant such as "BANNER"; an unknown name leaves adSize null.
 */
public class BaseAdView extends FrameLayout {
    public String adUnitId;
    public VponAdSize adSize;

    public BaseAdView(Context context) {
        super(context);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseAdView);
        adUnitId = a.getString(R.styleable.BaseAdView_adUnitId);
        String sizeName = a.getString(R.styleable.BaseAdView_adSize);
        a.recycle();
        if (sizeName != null) {
            try {
                Object size = VponAdSize.class.getField(sizeName).get(null);
                adSize = size instanceof VponAdSize ? (VponAdSize) size : null;
            } catch (NoSuchFieldException | IllegalAccessException e) {
                adSize = null;
            }
        }
    }
}
