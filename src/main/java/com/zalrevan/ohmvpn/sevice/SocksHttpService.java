/*
 * VPN service that starts as a foreground service and then connects on a worker thread. It probes
 * the selected server and opens a loopback HttpProxy whose Way sends the selected payload plus
 * Basic authorization to that server. It then establishes the VPN interface, set to use that
 * proxy. Progress goes to VpnStatus as CONNECTING, STARTED, STOPPING and STOPPED. stop closes both
 * resources; it runs on the stop action and on any connect failure.
 */
package com.zalrevan.ohmvpn.sevice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ProxyInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.zalrevan.ohmvpn.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import notification.NotificationBuilder;
import notification.NotificationManagerWrapper;

import org.json.JSONObject;

import proxy.HttpProxy;

import tunnel.TunnelManager;

import vpnstatus.ConnectionStatus;
import vpnstatus.VpnStatus;

/**
 * The tunnel: a local HTTP proxy on 127.0.0.1 whose every connection goes through the selected
 * server, opened with the selected payload, and the VPN interface that points at it.
 */
public class SocksHttpService extends VpnService {
    /**
     * TunnelManager.stop sends this action; onStartCommand handles it before any foreground setup.
     */
    public static final String ACTION_STOP = "com.zalrevan.ohmvpn.STOP_VPN";

    /**
     * Both are set on the connect thread and cleared by stop; null means not opened.
     */
    private HttpProxy proxy;
    private ParcelFileDescriptor tun;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a sticky restart, falls through and connects again.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stop();
            return START_NOT_STICKY;
        }
        // Notification channels exist only from Android O on. Creating an existing channel again
        // changes nothing, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("ORV.notification", getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            new NotificationManagerWrapper(this).manager.createNotificationChannel(channel);
        }
        NotificationBuilder notification = new NotificationBuilder(this, "ORV.notification");
        notification.notification.icon = R.mipmap.ic_launcher;
        notification.contentTitle = getString(R.string.vpn_running);
        notification.addFlag(android.app.Notification.FLAG_ONGOING_EVENT);
        // The service enters the foreground before the slow connect work begins. The notification
        // is ongoing, so it cannot be swiped away while the tunnel runs.
        startForeground(1000, notification.build());
        VpnStatus.updateStateString("CONNECTING", "", R.string.vpn_running, ConnectionStatus.LEVEL_START);
        // Network I/O is not allowed on the main thread, where onStartCommand is called.
        new Thread(this::connect).start();
        return START_STICKY;
    }

    private void connect() {
        try {
            // selectedServer returns null for a missing or incomplete entry; server.getString then
            // throws and the catch below stops the service.
            JSONObject server = TunnelManager.selectedServer(this);
            String payload = TunnelManager.selectedPayload(this);
            InetSocketAddress address = new InetSocketAddress(server.getString("ServerIP"), server.getInt("ServerPort"));
            String credentials = server.getString("Username") + ":" + server.getString("Password");
            // Every request to the server gets this header plus the blank line that ends the
            // header block. For example, user a and password b give credentials a:b, encoded as
            // YTpi. NO_WRAP keeps the encoding on one line.
            String authorization = "Proxy-Authorization: Basic "
                    + Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP) + "\r\n\r\n";
            // This probe makes an unreachable server fail within 5 seconds, before the proxy or
            // the interface exists.
            try (Socket probe = new Socket()) {
                probe.connect(address, 5000);
            }
            // Port 0 lets the system pick a free port. The loopback address keeps the proxy
            // reachable only from this device.
            proxy = new HttpProxy(InetAddress.getLoopbackAddress(), 0, (host, port) -> {
                // Example: the template CONNECT [host_port] HTTP/1.1[crlf][crlf] for
                // example.com:443 becomes CONNECT example.com:443 HTTP/1.1 followed by two CRLFs.
                String request = payload.replace("[host_port]", host + ":" + port).replace("[crlf]", "\r\n");
                // A template that already ends its header block loses one CRLF, so the
                // authorization line joins the headers instead of following the blank line.
                if (request.endsWith("\r\n\r\n")) {
                    request = request.substring(0, request.length() - 2);
                }
                Socket socket = new Socket(address.getHostString(), address.getPort());
                // ISO-8859-1 writes each char of the request as exactly one byte.
                socket.getOutputStream().write((request + authorization).getBytes(StandardCharsets.ISO_8859_1));
                InputStream in = socket.getInputStream();
                // The server's reply head is read through its blank line, so only tunnelled bytes
                // are left on the socket handed to HttpProxy.
                String status = HttpProxy.readLine(in);
                while (!HttpProxy.readLine(in).isEmpty()) {
                }
                // Only status 200 is accepted, such as HTTP/1.1 200 Connection established or a
                // bare HTTP/1.0 200. Anything else closes the socket and throws, and HttpProxy
                // answers the client with 502.
                if (!status.matches("HTTP/\\S+ 200( .*)?")) {
                    socket.close();
                    VpnStatus.logError("Server refused " + host + ":" + port + ": " + status);
                    throw new IOException(status);
                }
                return socket;
            });
            // The port is chosen only at bind time, so it is recorded here for the rest of the
            // app.
            TunnelManager.runtimeCache.put("proxyPort", proxy.getPort());
            Builder builder = new Builder()
                    .setSession(getString(R.string.app_name))
                    .addAddress(InetAddress.getByName("10.8.0.2"), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0);
            // setHttpProxy exists only from Android Q; it points apps at the local proxy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                builder.setHttpProxy(ProxyInfo.buildDirectProxy("127.0.0.1", proxy.getPort()));
            }
            tun = builder.establish();
            VpnStatus.updateStateString("STARTED", "", R.string.text_connected, ConnectionStatus.LEVEL_CONNECTED);
        } catch (Exception e) {
            VpnStatus.logError("Tunnel failed: " + e);
            // Any failure tears down whatever was opened so far.
            stop();
        }
    }

    /**
     * Runs on the main thread for the stop action and on the connect thread after a failure.
     */
    private void stop() {
        VpnStatus.updateStateString("STOPPING", "", R.string.disconnecting, ConnectionStatus.LEVEL_NOTCONNECTED);
        try {
            // Closing the proxy stops its accept loop only; relays already running keep their own
            // sockets.
            if (proxy != null) {
                proxy.close();
            }
            if (tun != null) {
                tun.close();
            }
        } catch (IOException e) {
            VpnStatus.logError("Closing the tunnel: " + e);
        }
        // Cleared even when a close failed, so the next start begins with nothing open.
        proxy = null;
        tun = null;
        // true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
        VpnStatus.updateStateString("STOPPED", "", R.string.text_disconnected, ConnectionStatus.LEVEL_NOTCONNECTED);
    }
}
