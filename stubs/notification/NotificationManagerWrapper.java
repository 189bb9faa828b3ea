// Replaces androidx.core's NotificationManagerCompat: exposes the system NotificationManager.
package notification;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationManagerWrapper {
    public final NotificationManager manager;

    public NotificationManagerWrapper(Context context) {
        manager = context.getSystemService(NotificationManager.class);
    }
}
