// Replaces androidx.core's NotificationCompat.Builder: fields set by the caller, built through it.
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

public class NotificationBuilder {
    final Context context;
    final String channelId;
    int flags;
    public int priority;
    /** Carries icon and defaults. */
    public Notification notification = new Notification();
    public PendingIntent contentIntent;
    public CharSequence contentTitle;
    public CharSequence contentText;
    /** Set with FLAG_ONGOING_EVENT, which does the work. */
    public boolean persistent;

    public NotificationBuilder(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public void addFlag(int flag) {
        flags |= flag;
    }

    public static CharSequence limitCharSequenceLength(CharSequence cs) {
        return cs.length() > 5120 ? cs.subSequence(0, 5120) : cs;
    }

    public Notification build() {
        Notification built = new NotificationCompat.Builder(context, channelId)
                .setPriority(priority)
                .setDefaults(notification.defaults)
                .setSmallIcon(notification.icon)
                .setContentIntent(contentIntent)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .build();
        // Added flags (ongoing, alert once) go on as given.
        built.flags |= flags;
        return built;
    }
}
