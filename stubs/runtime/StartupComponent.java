// Replaces the start-up of emoji2 that a merged manifest would run: hands on to androidx.startup.
package runtime;

import android.content.Context;

import androidx.emoji2.text.EmojiCompatInitializer;
import androidx.startup.AppInitializer;

public class StartupComponent {
    public StartupComponent(Context context) {
        AppInitializer.getInstance(context).initializeComponent(EmojiCompatInitializer.class);
    }
}
