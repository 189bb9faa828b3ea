package com.google.android.material.datepicker;

import android.content.Intent;
import android.view.View;

import com.zalrevan.ohmvpn.MainHotspot;

/**
 * The hotspot button (4): opens the system's tethering settings.
 */
public final class l_2 implements View.OnClickListener {
    public final MainHotspot activity;

    public l_2(int index, MainHotspot activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(Intent.ACTION_MAIN)
                .setClassName("com.android.settings", "com.android.settings.TetherSettings"));
    }
}
