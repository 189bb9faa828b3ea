/*
 * Keeps the proxy's foreground notification and hands out the binder that MainHotspot uses to
 * control the proxy. onBind returns a new ProxyBinder on every bind. onStartCommand acts only on
 * ACTION_START, which builds a notification with the device's first IPv4 address and port 8080 and
 * moves the service to the foreground, and on ACTION_STOP, which leaves the foreground and stops
 * the service. notificationBuilder links the two: a start sets it and a stop tests it.
 */
package com.zalrevan.ohmvpn.hotspot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.zalrevan.ohmvpn.MainHotspot;
import com.zalrevan.ohmvpn.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;

import notification.NotificationBuilder;
import notification.NotificationManagerWrapper;

import proxy.ProxyBinder;

public class ProxyService extends Service {

    /**
     * Actions sent by MainHotspot.updateStatus after startProxy or stopProxy returns true.
     */
    public static final String ACTION_START = "START_SERVICE";
    public static final String ACTION_STOP = "STOP_SERVICE";

    /**
     * Non-null only after ACTION_START has run in this instance; ACTION_STOP treats it as the sign
     * that the service is in the foreground.
     */
    public NotificationBuilder notificationBuilder;

    @Override
    public final void onCreate() {
        super.onCreate();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action, as when the system restarts the sticky service, changes nothing
        // and keeps the service sticky.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_STICKY;
        }

        switch (action) {

            case ACTION_START: {
                Intent intentMainLanding = new Intent(this, MainHotspot.class);
                // Tapping the notification opens MainHotspot; CLEAR_TOP with SINGLE_TOP reuses an
                // existing instance at the top instead of stacking another. FLAG_IMMUTABLE gives
                // the pending intent the explicit mutability that current Android requires.
                intentMainLanding.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(this, 0, intentMainLanding,
                                PendingIntent.FLAG_IMMUTABLE);

                // Same search as the hotspot screen: the first non-loopback IPv4 address. "ERROR
                // Obtaining IP" remains if listing fails, and "No IP Available" if none qualifies.
                String ipAddress = "ERROR Obtaining IP";
                try {
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    ipAddress = "No IP Available";
                    search:
                    while (interfaces.hasMoreElements()) {
                        NetworkInterface networkInterface = interfaces.nextElement();
                        Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                        while (addresses.hasMoreElements()) {
                            InetAddress address = addresses.nextElement();
                            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                ipAddress = address.getHostAddress();
                                break search;
                            }
                        }
                    }
                } catch (SocketException e) {
                }

                String ipAddrText = "IP Address: " + ipAddress;
                String portText = " Port: 8080";
                String fullText = ipAddrText + portText;
                SpannableStringBuilder builder = new SpannableStringBuilder(fullText);

                // Word boundaries pick out only the labels "IP Address" and "Port". In the built
                // text the first match spans 0 to 10, so the colons, the address and 8080 keep the
                // default colour.
                Pattern pattern = Pattern.compile("\\b(IP Address|Port)\\b");
                Matcher matcher = pattern.matcher(fullText);

                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    String matchedText = fullText.substring(start, end);

                    ForegroundColorSpan colorSpan;
                    if (matchedText.equals("IP Address")) {
                        colorSpan = new ForegroundColorSpan(
                                ContextCompat.getColor(this, R.color.md_theme_light_secondary));
                    } else if (matchedText.equals("Port")) {
                        colorSpan = new ForegroundColorSpan(
                                ContextCompat.getColor(this, R.color.md_theme_light_secondary));
                    } else {
                        continue;
                    }

                    // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at
                    // either edge of a label.
                    builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                String name = getString(R.string.channel_name);
                String description = getString(R.string.channel_description);
                String channelId = "ORV.notification";

                // Notification channels exist only from Android O; on earlier releases the channel
                // id is passed but the platform ignores it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setDescription(description);

                    // Register the channel with the system
                    NotificationManagerWrapper notificationManager = new NotificationManagerWrapper(this);
                    notificationManager.manager.createNotificationChannel(channel);
                }

                NotificationBuilder newBuilder = new NotificationBuilder(this, channelId);
                newBuilder.priority = Notification.PRIORITY_DEFAULT;
                Notification notification = newBuilder.notification;
                notification.defaults = Notification.DEFAULT_VIBRATE;
                newBuilder.contentIntent = pendingIntent;
                notification.icon = R.mipmap.ic_launcher;
                newBuilder.contentTitle =
                        NotificationBuilder.limitCharSequenceLength(getString(R.string.service_resume_status));
                newBuilder.contentText = NotificationBuilder.limitCharSequenceLength(builder);
                // ONLY_ALERT_ONCE limits sound and vibration to the first post, and ONGOING_EVENT
                // marks the notification as ongoing so it cannot be swiped away.
                newBuilder.addFlag(Notification.FLAG_ONLY_ALERT_ONCE);
                newBuilder.addFlag(Notification.FLAG_ONGOING_EVENT);
                newBuilder.persistent = true;
                notificationBuilder = newBuilder;

                // Moves the service into the foreground under id 2000; another start reuses that
                // id and replaces the notification.
                startForeground(2000, newBuilder.build());

                break;
            }
            case ACTION_STOP: {
                // A stop with no earlier start in this instance is ignored. Otherwise
                // stopForeground(true) removes the notification, and stopSelf ends the service.
                if (notificationBuilder != null) {
                    stopForeground(true);
                    stopSelf();
                }

                break;
            }
        }

        // Every path, including unknown actions, returns START_STICKY, asking the system to
        // recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Each bind gets a new ProxyBinder holding this service.
        return new ProxyBinder(this);
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
