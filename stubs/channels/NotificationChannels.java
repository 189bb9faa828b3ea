// Replaces androidx.core's notification channel builder for the app's one channel.
package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

public class NotificationChannels {
    public static NotificationChannel create(CharSequence name) {
        return new NotificationChannel("ORV.notification", name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
