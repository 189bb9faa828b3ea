/*
 * Holds the hotspot screen's views. MainHotspot reaches four of them through final fields. The
 * constructor receives the layout's whole view set.
 */
package databinding;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;

/**
 * View binding of the hotspot layout; MainHotspot reads the hotspot button, the proxy switch, the
 * toolbar and the status text.
 */
public final class HotspotBinding {
    public final ImageButton hotspotButton;
    public final MaterialSwitch proxySwitch;
    public final MaterialToolbar toolbar;
    public final TextView statusText;

    public HotspotBinding(CoordinatorLayout root, ImageButton hotspotButton, NestedScrollView scrollView,
                          ProgressBar progressBar, MaterialSwitch proxySwitch, TextView hotspotInfoIp,
                          LinearLayout infoLayout, TextView hotspotInfo, MaterialToolbar toolbar,
                          TextView statusText) {
        // Of the views passed in, only these four are readable afterwards; the progress bar and
        // info texts are not reachable through this binding. A new reader needs a field assigned
        // here as well.
        this.hotspotButton = hotspotButton;
        this.proxySwitch = proxySwitch;
        this.toolbar = toolbar;
        this.statusText = statusText;
    }
}
