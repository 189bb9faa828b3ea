/*
 * Holds the settings screen's views. After construction only the toolbar is readable, as a final
 * field. The constructor takes the whole view set of the layout.
 */
package binding;

import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding of the settings layout; MainSettingsActivity reads only the toolbar.
 */
public final class SettingsActivityBinding {
    public final MaterialToolbar toolbar;

    public SettingsActivityBinding(CoordinatorLayout root, AppBarLayout appBarLayout,
                                   CollapsingToolbarLayout collapsingToolbar, FrameLayout fragmentContainerView,
                                   MaterialToolbar toolbar) {
        // A new reader of another settings view needs a field assigned here as well.
        this.toolbar = toolbar;
    }
}
