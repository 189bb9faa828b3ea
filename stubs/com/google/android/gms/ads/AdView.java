// Stand-in for the ads SDK's AdView, usable in layouts.
package com.google.android.gms.ads;

import adsapi.BaseAdView;

import android.content.Context;
import android.util.AttributeSet;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
