/*
 * Shows the settings screen. It inflates a collapsing-toolbar layout and checks that the app bar,
 * collapsing toolbar, fragment container and toolbar are all present. It then places a
 * SettingsFragment in the container and makes the toolbar the action bar, with an up arrow that
 * acts as back.
 */
package com.zalrevan.ohmvpn;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import java.util.Objects;

import binding.SettingsActivityBinding;

import fragment.SettingsFragment;

public class MainSettingsActivity extends AppCompatActivity {

    /**
     * Set only after onCreate has found all four views.
     */
    public SettingsActivityBinding binding;

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // As on the hotspot screen, missingId names the view about to be looked up, so a null
        // result throws an exception naming that view.
        View view = getLayoutInflater().inflate(2131558432, null, false);
        int missingId = 2131361872;
        AppBarLayout appBarLayout = ViewBindings.findChildViewById(view, 2131361872);
        if (appBarLayout != null) {
            missingId = 2131361928;
            CollapsingToolbarLayout collapsingToolbar =
                    ViewBindings.findChildViewById(view, 2131361928);
            if (collapsingToolbar != null) {
                missingId = R.id.fragment_container_view;
                FrameLayout fragmentContainer =
                        ViewBindings.findChildViewById(view, R.id.fragment_container_view);
                if (fragmentContainer != null) {
                    missingId = 2131362322;
                    MaterialToolbar toolbar = ViewBindings.findChildViewById(view, 2131362322);
                    if (toolbar != null) {
                        CoordinatorLayout root = (CoordinatorLayout) view;
                        binding = new SettingsActivityBinding(root, appBarLayout, collapsingToolbar,
                                fragmentContainer, toolbar);

                        setContentView(root);

                        FragmentManager fragmentManager = getSupportFragmentManager();
                        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        // Runs on every onCreate, so after recreation the container gets a fresh
                        // SettingsFragment. commit is asynchronous, so the fragment attaches after
                        // this method returns.
                        fragmentTransaction.replace(R.id.fragment_container_view, new SettingsFragment(), null);
                        fragmentTransaction.commit();

                        setSupportActionBar(binding.toolbar);
                        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
                        // Stops here if the toolbar was not installed as an action bar.
                        Objects.requireNonNull(ab);
                        ab.setDisplayHomeAsUpEnabled(true);
                        return;
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }
}
