/*
 * A single Robolectric test used to launch the app and capture one screen. It waits for
 * MainActivity's server list for up to 200 × 50 ms = 10 seconds, but does not fail if the list
 * never shows. For another screen, it clicks the bottom navigation and builds the activity that
 * the click asked for, using the captured intent. NATIVE graphics mode draws real pixels. The
 * qualifiers give 360 × 640 dp at xhdpi, which is 2 pixels per dp, so the image is 720 × 1280 px.
 */
package com.zalrevan.ohmvpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import backend.Backend;

import com.zalrevan.ohmvpn.hotspot.ProxyService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the stand-in backend and the app under Robolectric as Android would
 * (MainApplication, then the launcher activity MainActivity until the server list shows), prints
 * the texts on screen and writes target/&lt;screen&gt;.png. -Dscreen picks the screen: main
 * (default), hotspot or settings, opened from the bottom navigation.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // When -Dscreen is not given, "main" is used and no navigation happens.
        String screen = System.getProperty("screen", "main");
        Backend backend = Backend.start(8088, new File("stubs/config.json"));
        Application app = RuntimeEnvironment.getApplication();
        // Android starts the manifest's providers with the application; Robolectric leaves it to us.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalrevan.ohmvpn.androidx-startup");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && main.binding.mainLayout.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Activity activity = main;
        if (!screen.equals("main")) {
            // Picks the screen from the bottom navigation, then does the host's part: starts the
            // activity that it asked for (and hands MainHotspot the binder of a ProxyService).
            main.binding.bottomNavigation.setSelectedItemId(
                    screen.equals("hotspot") ? R.id.nav_hotspot : R.id.nav_settings);
            // Any value other than "hotspot" opens the settings screen, but the file is still
            // named after the value given.
            Class<? extends Activity> target = screen.equals("hotspot") ? MainHotspot.class : MainSettingsActivity.class;
            Intent intent;
            do {
                intent = shadowOf(app).getNextStartedActivity();
            } while (!new ComponentName(app, target).equals(intent.getComponent()));
            if (target == MainHotspot.class) {
                // The binder is registered before the activity is built, so the bind it makes
                // while starting up receives this service.
                ProxyService service = Robolectric.buildService(ProxyService.class).create().get();
                shadowOf(app).setComponentNameAndServiceForBindService(
                        new ComponentName(app, ProxyService.class), service.onBind(null));
            }
            // Built from the captured intent, so whatever extras the navigation put there reach
            // the new activity.
            activity = Robolectric.buildActivity(target, intent).setup().get();
        }
        // The sleep lets background work finish, and the idle then runs what it posted, before the
        // texts are read and the screen is drawn.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Sized from the decor view's layout, for example 720 × 1280 with the qualifiers above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/" + screen + ".png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // PNG is lossless, so Android ignores the quality value 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        backend.close();
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view ends the walk for its whole subtree, so hidden texts are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("| " + ((TextView) view).getText());
        }
        // Walks the children depth-first in child order, so texts print in layout order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
