/*
 * Holds the main screen's views as final fields, so code such as LaunchTimer reaches them through
 * the activity's binding instead of looking them up. The constructor takes every view of the
 * layout, including the root and the title text, and keeps those the fields name. The set of views
 * is fixed once constructed.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

/**
 * View binding of the main layout: the views MainActivity looks up, under the names it reads.
 */
public final class MainBinding {
    public final MaterialButton connectButton;
    public final AdView adView;
    public final BottomNavigationView bottomNavigation;
    public final MaterialButton actionButton;
    public final TextView versionText;
    /** The usage countdown. */
    public final TextView secondText;
    public final LinearLayout loadingLayout;
    public final LinearLayout mainLayout;
    public final LinearLayout payloadPickerLayout;
    public final LinearLayout serverPickerLayout;
    public final MaterialToolbar toolbar;

    public MainBinding(CoordinatorLayout root, MaterialButton connectButton, AdView adView,
                       BottomNavigationView bottomNavigation, MaterialButton actionButton, TextView versionText,
                       TextView secondText, LinearLayout loadingLayout, LinearLayout mainLayout,
                       LinearLayout payloadPickerLayout, LinearLayout serverPickerLayout, TextView titleText,
                       MaterialToolbar toolbar) {
        // Assignments follow the constructor's parameters; a new view needs both a parameter and a
        // field.
        this.connectButton = connectButton;
        this.adView = adView;
        this.bottomNavigation = bottomNavigation;
        this.actionButton = actionButton;
        this.versionText = versionText;
        // LaunchTimer writes HH:MM:SS here once a second and 00:00:00 at the end.
        this.secondText = secondText;
        this.loadingLayout = loadingLayout;
        this.mainLayout = mainLayout;
        this.payloadPickerLayout = payloadPickerLayout;
        this.serverPickerLayout = serverPickerLayout;
        this.toolbar = toolbar;
    }
}
