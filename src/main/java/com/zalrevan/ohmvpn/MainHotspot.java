/*
 * Hosts the hotspot screen. It builds its views by hand, shows whether Wi-Fi tethering is on,
 * binds to ProxyService and, once the binder arrives, makes the proxy's running state match the
 * saved "proxy_enable" preference. onCreate wires up the button, the switch and a receiver for the
 * access-point state broadcast, then binds the service. onServiceConnected stores the binder in
 * proxy and calls updateStatus, which starts or stops the proxy and the foreground service and
 * then redraws the status, switch and address details. updateStatus does nothing while proxy is
 * null, so it depends on the binding having completed.
 */
package com.zalrevan.ohmvpn;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.zalrevan.ohmvpn.hotspot.ProxyService;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Objects;

import base.HotspotInfoTask;

import databinding.HotspotBinding;

import listener.CheckedChangeListener;
import listener.HotspotClickListener;

import proxy.ProxyController;
import proxy.ProxyState;

import receiver.StateChangeReceiver;

import settings.SettingsStore;

import storage.Preferences;

public class MainHotspot extends AppCompatActivity implements ServiceConnection {
    public static final int UNSET = 0;

    /**
     * Holds the views resolved in onCreate and is null until onCreate finishes, so updateStatus
     * must not run before it.
     */
    public HotspotBinding binding;

    /**
     * Preference store assigned in onCreate and read by updateStatus for the "proxy_enable" flag.
     */
    public Preferences prefs;

    /**
     * Created together with the activity and registered in onCreate for the access-point state
     * action; onDestroy unregisters this same instance, so the field must not be replaced.
     */
    public final StateChangeReceiver apStateReceiver = new StateChangeReceiver(9, this);

    /**
     * Controller taken from ProxyService's binder, set in onServiceConnected and cleared on
     * disconnect; updateStatus returns early while it is null.
     */
    public ProxyController proxy = null;

    /**
     * Reports whether the access point is on. Any failure is swallowed and reported as false,
     * including a missing method, denied access or an exception from the call, so false means
     * either off or unknown.
     */
    public static boolean isHotspotEnabled(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            // isWifiApEnabled is a hidden API, so it is called through reflection
            Method method = wm.getClass().getDeclaredMethod("isWifiApEnabled");
            return (boolean) method.invoke(wm);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * The toolbar's up arrow acts like the back button; returning true marks the navigation as
     * handled.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each required child is looked up in a fixed order. missingId is set before each lookup,
        // so when one comes back null, execution falls through the nested ifs and the exception
        // names exactly that view.
        View view = getLayoutInflater().inflate(2131558429, null, false);
        int missingId = 2131362025;
        ImageButton hotspotButton = ViewBindings.findChildViewById(view, 2131362025);
        if (hotspotButton != null) {
            missingId = 2131362055;
            NestedScrollView scrollView = ViewBindings.findChildViewById(view, 2131362055);
            if (scrollView != null) {
                missingId = R.id.progressBar;
                ProgressBar progressBar = ViewBindings.findChildViewById(view, R.id.progressBar);
                if (progressBar != null) {
                    missingId = 2131362238;
                    MaterialSwitch proxySwitch = ViewBindings.findChildViewById(view, 2131362238);
                    if (proxySwitch != null) {
                        missingId = R.id.hotspot_info_ip;
                        TextView hotspotInfoIp = ViewBindings.findChildViewById(view, R.id.hotspot_info_ip);
                        if (hotspotInfoIp != null) {
                            missingId = 2131362248;
                            LinearLayout infoLayout = ViewBindings.findChildViewById(view, 2131362248);
                            if (infoLayout != null) {
                                missingId = R.id.hotspot_info;
                                TextView hotspotInfo = ViewBindings.findChildViewById(view, R.id.hotspot_info);
                                if (hotspotInfo != null) {
                                    missingId = 2131362322;
                                    MaterialToolbar toolbar = ViewBindings.findChildViewById(view, 2131362322);
                                    if (toolbar != null) {
                                        missingId = 2131362356;
                                        TextView statusText = ViewBindings.findChildViewById(view, 2131362356);
                                        if (statusText != null) {
                                            // The inflated root is used as a CoordinatorLayout and
                                            // becomes the content view only after every child has
                                            // been found.
                                            CoordinatorLayout root = (CoordinatorLayout) view;
                                            binding = new HotspotBinding(root, hotspotButton, scrollView, progressBar, proxySwitch,
                                                    hotspotInfoIp, infoLayout, hotspotInfo, toolbar, statusText);
                                            setContentView(root);

                                            setSupportActionBar(binding.toolbar);
                                            androidx.appcompat.app.ActionBar ab = getSupportActionBar();
                                            // Fails fast if no action bar was installed, which
                                            // setSupportActionBar with the toolbar should have
                                            // done.
                                            Objects.requireNonNull(ab);
                                            ab.setDisplayHomeAsUpEnabled(true);

                                            prefs = new SettingsStore(this).preferences;

                                            binding.hotspotButton.setOnClickListener(
                                                    new HotspotClickListener(4, this));

                                            ImageView iv = binding.hotspotButton;
                                            // The icon is chosen once, from the tethering state at
                                            // creation time; an error inside isHotspotEnabled also
                                            // gives the off icon.
                                            if (isHotspotEnabled(this))
                                                iv.setImageResource(R.drawable.ic_baseline_wifi_tethering);
                                            else
                                                iv.setImageResource(R.drawable.ic_baseline_signal_wifi_off);

                                            binding.proxySwitch.setOnCheckedChangeListener(
                                                    new CheckedChangeListener(this, 1));

                                            // register the broadcast receiver
                                            IntentFilter filter = new IntentFilter();
                                            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
                                            registerReceiver(apStateReceiver, filter);

                                            // BIND_AUTO_CREATE creates ProxyService if needed. The
                                            // connection arrives later in onServiceConnected,
                                            // which is where updateStatus first runs.
                                            bindService(new Intent(this, ProxyService.class), this, Context.BIND_AUTO_CREATE);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; getResourceName turns missingId into a
        // readable resource name for the message.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /**
     * Returns true only when an active network exists and is both connected-or-connecting and
     * available. Otherwise it shows a long toast with a fixed message and returns false, so a
     * caller that gets false has already informed the user.
     */
    public final boolean hasNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting() && activeNetwork.isAvailable();
        if (isConnected) {
            return true;
        }
            Context context = MainHotspot.this;
            Toast.makeText(context,
                    "\u0e44\u0e21\u0e48\u0e21\u0e35\u0e01\u0e32\u0e23\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e2d\u0e34\u0e19\u0e40\u0e15\u0e2d\u0e23\u0e4c\u0e40\u0e19\u0e47\u0e15",
                    Toast.LENGTH_LONG).show();
            return false;
    }

    /**
     * Works in three stages: read whether the proxy runs, start or stop it to match
     * "proxy_enable", then re-read the state and redraw. For example, with the preference true and
     * the proxy stopped, it calls startProxy, and only if that returns true it sends ACTION_START
     * so ProxyService enters the foreground. With the preference false and the proxy running, it
     * does the reverse with ACTION_STOP. When the two already agree, nothing is started or
     * stopped.
     */
    public final void updateStatus() {

        Log.d("MainActivity", "Proxy run? : " + this.proxy);
        boolean proxyRunning;
        if (this.proxy == null)
            return;
        try {
            // A RemoteException here counts as not running, which leads to a start attempt when
            // the preference is on.
            proxyRunning = ProxyState.getInstance().running;
        } catch (RemoteException e) {
            e.printStackTrace();
            proxyRunning = false;
        }
        boolean proxyEnabled = this.prefs.getBoolean("proxy_enable", false);
        try { if (proxyEnabled && !proxyRunning) {
                if (proxy.startProxy()) {
                    startService(new Intent(this, ProxyService.class)
                            .setAction(ProxyService.ACTION_START));
                }
            } else if (!proxyEnabled && proxyRunning) {
                if (proxy.stopProxy()) {
                    startService(new Intent(this, ProxyService.class)
                            .setAction(ProxyService.ACTION_STOP));
                }
            }
        } catch (RemoteException ignored) {
        }

            // The state is read again so the screen shows the result of any start or stop; if this
            // read fails, proxyRunning keeps its earlier value.
            try {
                proxyRunning = ProxyState.getInstance().running;
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            if(proxyRunning){
                binding.statusText.setText(R.string.service_resume_status);
                // The switch follows the actual state, which can differ from the preference when
                // startProxy or stopProxy returned false.
                binding.proxySwitch.setChecked(true);

                ProgressBar progressBar = findViewById(R.id.progressBar);

                StringBuilder ipAddressBuilder = new StringBuilder("IP Address: ");
                // Uses the first non-loopback IPv4 address over all interfaces, in enumeration
                // order. The text stays "ERROR Obtaining IP" if listing interfaces throws, and
                // becomes "No IP Available" if no address qualifies.
                String ipAddress = "ERROR Obtaining IP";
                try {
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    ipAddress = "No IP Available";
                    // The label lets the inner break leave both loops at the first match.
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
                } catch (SocketException ignored) {
                }


                String ipAddressInfo = ipAddressBuilder.append(ipAddress).toString();
                SpannableString ipAddressSpannable = new SpannableString(ipAddressInfo);
                int color = ContextCompat.getColor(this, R.color.md_theme_light_secondary);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
                // The span from 0 to 11 colours "IP Address:", the eleven characters before the
                // space, and leaves the address in the default colour.
                ipAddressSpannable.setSpan(foregroundColorSpan, 0, 11, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                // The port is fixed text, the same value that ProxyService puts in its
                // notification.
                String portText = "Port: 8080";
                SpannableString spannableString = new SpannableString(portText);
                int colorPort = ContextCompat.getColor(this, R.color.md_theme_light_secondary);
                ForegroundColorSpan foregroundColorSpanPort = new ForegroundColorSpan(colorPort);
                // The span from 0 to 6 covers "Port: " including its trailing space, so only 8080
                // keeps the default colour.
                spannableString.setSpan(foregroundColorSpanPort, 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);


                // Details are shown only with a network. The progress bar becomes visible now, and
                // HotspotInfoTask, which receives the bar, both views and both spans, runs 500 ms
                // later on the current thread's looper.
                if (hasNetworkConnection()) {
                    progressBar.setVisibility(View.VISIBLE);
                    TextView textView_ip = findViewById(R.id.hotspot_info_ip);
                    TextView textView = findViewById(R.id.hotspot_info);
                    new Handler().postDelayed(new HotspotInfoTask(progressBar, textView_ip, ipAddressSpannable, textView, spannableString), 500);
                }

            }else{
                binding.statusText.setText(R.string.service_stop_status);
                binding.proxySwitch.setChecked(false);
                // The address lines are blanked only when hasNetworkConnection passes. Without a
                // network they keep their previous text, and a toast appears instead.
                if(hasNetworkConnection()){
                    TextView textView_ip = findViewById(R.id.hotspot_info_ip);
                    TextView textView = findViewById(R.id.hotspot_info);
                    textView_ip.setText("");
                    textView.setText("");
                }
            }
    }

    @Override
    public final void onDestroy() {
        // Undoes the bindService and registerReceiver calls from onCreate before super.onDestroy;
        // both rely on onCreate having reached its end.
        unbindService(this);
        unregisterReceiver(apStateReceiver);

        super.onDestroy();
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the service's binder as the controller, then runs updateStatus to bring the proxy
        // in line with the saved preference and redraw the screen.
        this.proxy = (ProxyController) service;

        if (proxy != null) {
            updateStatus();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only clears the reference; the views keep showing the last status until updateStatus
        // runs again.
        this.proxy = null;
    }
}
