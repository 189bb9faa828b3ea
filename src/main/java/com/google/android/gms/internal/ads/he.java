package com.google.android.gms.internal.ads;

import android.view.View;

/**
 * View binding of the hotspot layout, under the field names MainHotspot reads: b the hotspot
 * button, f the proxy switch, q the toolbar, r the status text.
 */
public final class he {
    public final View b;
    public final View f;
    public final View q;
    public final View r;

    public he(View root, View hotspotButton, View scrollView, View progressBar, View proxySwitch,
              View hotspotInfoIp, View infoLayout, View hotspotInfo, View toolbar, View statusText) {
        this.b = hotspotButton;
        this.f = proxySwitch;
        this.q = toolbar;
        this.r = statusText;
    }
}
