/*
 * Runs the main screen of the VPN client: it binds the layout, wires the click and navigation
 * listeners, asks for notification and battery-optimization exemptions, runs the consent check,
 * loads ads and fetches the server list asynchronously from a URL returned by a native method.
 * updateServerInfo shows the server and payload chosen by index in prefs, and it switches from the
 * loading panel to the main panel once serverConfig holds servers. A deadline stored in prefs
 * under "timer_launch" is shared by extendTimer, restartCountDown and the status callback:
 * extendTimer pushes it forward, capped at 72 hours from now, and restartCountDown runs a
 * LaunchTimer until it is reached. VPN status updates reach this activity only between onResume
 * and onPause, when it is registered with VpnStatus.
 */
package com.zalrevan.ohmvpn;

import adsapi.AdRequest;
import adsapi.AdRequestBuilder;
import adsapi.BaseAdView;

import adsinterstitial.InterstitialAd;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;

import callbacks.HttpResponseHandler;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.ads.Qd;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationBarView;
import com.gun0912.tedpermission.PermissionChecks;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.zalrevan.ohmvpn.sevice.SocksHttpService;

import components.ComponentBuilder;

import consent.ConsentHolder;
import consent.ConsentInformation;
import consent.ConsentTask;
import consent.ContextProvider;

import databinding.MainBinding;

import helpers.PayloadIcons;
import helpers.ServerInfoLoader;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.internal.connection.RealCall;

import org.json.JSONObject;

import runtime.StartupComponent;

import securedprefs.AppPreferences;
import securedprefs.AppPreferencesEditor;

import serverconfig.ServerConfig;

import settings.SettingsHolder;

import shared.ConsentComponent;

import tasks.ListenerEntry;
import tasks.TaskExecutors;

import tunnel.TunnelManager;

import ui.AdLoadCallback;
import ui.LaunchTimer;
import ui.MainCallback;
import ui.MainClickListener;
import ui.PermissionCallback;

import vpnstatus.ConnectionStatus;
import vpnstatus.StatusListener;
import vpnstatus.VpnStatus;

/**
 * Receives VPN status changes through onStatusChanged and bottom navigation taps through
 * onNavigationItemSelected.
 */
public class MainActivity extends AppCompatActivity implements StatusListener, NavigationBarView.OnItemSelectedListener {
    /**
     * Taken from settingsHolder.activePrefs in onCreate and again in requestVpnPermission; it
     * holds the selected server and payload indexes and the timer deadline.
     */
    public AppPreferences prefs;
    /**
     * Wraps prefs and is created in onCreate; the timer methods write through it with apply(), so
     * the writes are asynchronous but visible to later reads of prefs.
     */
    public SharedPreferences.Editor prefsEditor;
    public SettingsHolder settingsHolder;
    public ServerConfig serverConfig;
    public MainBinding binding;
    public Handler uiHandler;
    /**
     * At most one LaunchTimer is kept here; restartCountDown, a STOPPED status and onDestroy
     * cancel it and set this to null.
     */
    public CountDownTimer countDownTimer;
    public ConsentInformation consentInformation;

    public static final int STATE_IDLE = 0;

    /**
     * Handed to ServerInfoLoader.showServerInfo on every refresh, so entries persist for the life
     * of the activity.
     */
    public final HashMap flagCache = new HashMap<>();

    /**
     * 12 hours, added to the deadline each time a STARTED status is handled.
     */
    public final long refreshIntervalMs = 43200000L;
    /**
     * 72 hours; extendTimer never moves the deadline past now plus this.
     */
    public final long maxTimerMs = 259200000L;
    /**
     * 5 hours, granted once, on the first refresh that finds servers.
     */
    public final long initialTimerMs = 18000000L;
    /**
     * 5 minutes, used when the stored deadline has passed or was never set.
     */
    public final long minTimerMs = 300000;

    /**
     * Final, so it is assigned in the constructor; registerForActivityResult must run before the
     * activity reaches STARTED, and construction satisfies that.
     */
    public final ActivityResultLauncher<Intent> activityLauncher;

    public InterstitialAd interstitialAd;
    public InterstitialAd rewardedAd;
    public InterstitialAd bannerAd;
    public InterstitialAd appOpenAd;
    public Qd nativeAd;
    public double ratio;

    /**
     * Starts an asynchronous load with an empty request; the four load methods differ only in ad
     * unit and in the code given to AdLoadCallback, 0 here, so one callback class serves all four.
     */
    public final void loadInterstitialAd() {
        AdRequestBuilder adRequest = new AdRequestBuilder();

        String adUnitId = "ca-app-pub-0000000000000000/0000000001";

        InterstitialAd.load(
                this,
                adUnitId,
                new AdRequest(adRequest),
                new AdLoadCallback(this, 0)
        );
    }

    /**
     * Same as loadInterstitialAd, but with unit ending 0002 and callback code 1.
     */
    public final void loadBannerAd() {
        AdRequestBuilder adRequest = new AdRequestBuilder();

        String adUnitId = "ca-app-pub-0000000000000000/0000000002";

        InterstitialAd.load(
                this,
                adUnitId,
                new AdRequest(adRequest),
                new AdLoadCallback(this, 1)
        );
    }

    /**
     * Same pattern with unit ending 0003 and callback code 2.
     */
    public final void loadAppOpenAd() {
        AdRequestBuilder adRequest = new AdRequestBuilder();

        String adUnitId = "ca-app-pub-0000000000000000/0000000003";

        InterstitialAd.load(
                this,
                adUnitId,
                new AdRequest(adRequest),
                new AdLoadCallback(this, 2)
        );
    }

    /**
     * Same pattern with unit ending 0004 and callback code 3.
     */
    public final void loadRewardedAd() {
        AdRequestBuilder adRequest = new AdRequestBuilder();

        String adUnitId = "ca-app-pub-0000000000000000/0000000004";

        InterstitialAd.load(
                this,
                adUnitId,
                new AdRequest(adRequest),
                new AdLoadCallback(this, 3)
        );
    }

    /**
     * The VPN consent intent launched in requestVpnPermission returns through this launcher to
     * MainCallback with code 0.
     */
    public MainActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        MainCallback callback = new MainCallback(this, 0);

        this.activityLauncher = registerForActivityResult(
                contract,
                callback
        );
    }

    /**
     * Builds a new client for each call and enqueues the request, so the method returns at once
     * and HttpResponseHandler (code 4, plus the isReloading flag) handles the reply on OkHttp's
     * thread.
     */
    public final void fetchServers(boolean isReloading) {
        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            OkHttpClient client = new OkHttpClient(clientBuilder);

            Request.Builder requestBuilder = new Request.Builder();
            // The URL comes from the native method MainDetail.a(); if it is not a valid URL, the
            // builder throws and the catch below handles it.
            requestBuilder.url(MainDetail.a());

            Request request = requestBuilder.build();

            new RealCall(
                    client,
                    request,
                    false
            ).enqueue(
                    new HttpResponseHandler(
                            this,
                            isReloading,
                            4
                    )
            );
        } catch (Exception e) {
            // Only reloads report the failure; the startup call passes false, so a failure at
            // startup stays silent and updateServerInfo keeps showing the loading panel while
            // getServers() is null.
            if (isReloading) {
                Toast.makeText(
                        this,
                        R.string.failedl,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    /**
     * Server and payload are read in separate try blocks, so a bad payload entry does not hide a
     * good server entry and the other way round; any exception is swallowed, and the affected
     * views keep their previous content.
     */
    public final void updateServerInfo() {
        if (serverConfig.getServers() != null) {

            // AMBIL VIEW SERVER
            TextView selectedServerName =
                    findViewById(R.id.selected_server_text);

            TextView selectedServerDescription =
                    findViewById(R.id.selected_server_description_text);

            ImageView flagIconImageView =
                    findViewById(R.id.flag_icon);

            try {
                // The index defaults to 0; an index past the end of the array makes getJSONObject
                // throw, and the views stay as they were.
                int lastSelectedServer =
                        prefs.getInt("LastSelectedServer", 0);

                JSONObject server =
                        serverConfig.getServers()
                                .getJSONObject(lastSelectedServer);

                String serverName =
                        server.getString("Name");

                String serverAddress =
                        server.getString("ServerIP");

                String flag =
                        server.getString("Flag");

                selectedServerName.setText(serverName);

                // Fills the description view, re-reading the same index from prefs and sharing
                // flagCache between calls.
                ServerInfoLoader.showServerInfo(
                        this,
                        serverAddress,
                        selectedServerDescription,
                        prefs.getInt(
                                "LastSelectedServer",
                                0
                        ),
                        flagCache
                );

                // A flag value of "sg" would open "flags/sg.png"; a missing asset throws
                // IOException, caught below, and leaves the icon visible with its old image
                // because visibility is set first.
                if (!TextUtils.isEmpty(flag)) {
                    flagIconImageView.setVisibility(View.VISIBLE);
                    // try-with-resources closes the asset stream even when decoding fails.
                    try (InputStream ims = getAssets().open("flags/" + flag + ".png")) {
                        Drawable d = Drawable.createFromStream(ims, flag);
                        flagIconImageView.setImageDrawable(d);
                    }
                } else {
                    flagIconImageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            // AMBIL VIEW PAYLOAD
            TextView selectedpayloadName =
                    findViewById(R.id.selected_payload_text);

            TextView selectedpayloadDescription =
                    findViewById(R.id.selected_payload_description_text);

            ImageView payloadIcon =
                    findViewById(R.id.payload_icon);

            try {
                int lastSelectedPayload =
                        prefs.getInt("LastSelectedPayload", 0);

                JSONObject payload =
                        serverConfig.getPayloads()
                                .getJSONObject(lastSelectedPayload);

                String payloadName =
                        payload.getString("Name");

                String payloadInfo =
                        payload.getString("Info");

                selectedpayloadName.setText(payloadName);

                // An empty Info string hides the description line instead of showing a blank one.
                if (!TextUtils.isEmpty(payloadInfo)) {
                    selectedpayloadDescription.setVisibility(View.VISIBLE);
                    selectedpayloadDescription.setText(payloadInfo);
                } else {
                    selectedpayloadDescription.setVisibility(View.GONE);
                }

                // A result of 0 means no icon is known for this payload name, so the icon is
                // hidden.
                int ResId = PayloadIcons.getIconResource(payloadName);
                if (ResId != 0) {
                    payloadIcon.setVisibility(View.VISIBLE);
                    payloadIcon.setImageResource(ResId);
                } else {
                    payloadIcon.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            // The panels are switched even if both try blocks failed, because the check above only
            // needs a non-null server list.
            binding.mainLayout.setVisibility(View.VISIBLE);
            binding.loadingLayout.setVisibility(View.GONE);

            // IF FIRST RUN -> SET TIMER 5 HOUR
            if (!prefs.getBoolean("firstCounDown", false)) {
                extendTimer(initialTimerMs);
                prefsEditor.putBoolean("firstCounDown", true).apply();
            }

            // Runs on every refresh, including each onResume, so the countdown always restarts
            // from the stored deadline.
            restartCountDown();

            // Shows the "update" preference, or "0.0" if it was never stored.
            binding.versionText.setText(
                    prefs.getString("update", "0.0")
            );
        } else {
            binding.mainLayout.setVisibility(View.GONE);
            binding.loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Re-reads prefs, optionally clears the log, then asks the system whether VPN consent is still
     * needed before the service is started.
     */
    public final void requestVpnPermission() {
        prefs = settingsHolder.activePrefs;

        // autoClearLogs defaults to true; the log is cleared while holding the VpnStatus class
        // lock, which keeps other threads that lock it from touching the log at the same time.
        if (settingsHolder.defaultPrefs.getBoolean("autoClearLogs", true)) {
            synchronized (VpnStatus.class) {
                VpnStatus.logEntries.clear();
                VpnStatus.refreshLog();
                Iterator iterator = VpnStatus.logListeners.iterator();
                if (iterator.hasNext()) {
                    Objects.requireNonNull(iterator.next());
                    throw null;
                }
            }
        }

            Intent vpnPermissionIntent =
                    VpnService.prepare(
                            this
                    );

            // A non-null intent means the user has not yet granted VPN consent; the result arrives
            // in MainCallback through activityLauncher. A null intent means consent is already in
            // place, so the service starts at once.
            if (vpnPermissionIntent != null) {
                VpnStatus.updateStateString(
                        "USER_VPN_PERMISSION",
                        "",
                        R.string.request_vpn_permission,
                        ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT
                );

                try {
                    activityLauncher.launch(
                            vpnPermissionIntent
                    );
                } catch (ActivityNotFoundException exception) {
                    // No activity can show the consent dialog; the error is only logged and the
                    // service is not started.
                    VpnStatus.logError(
                            R.string.perm_problem
                    );
                }
            } else {
                startVpnService();
            }
    }

    /**
     * Starts SocksHttpService only when TunnelManager reports a complete configuration; otherwise
     * the status is set to a password-required, not-connected state.
     */
    public final void startVpnService() {
        if (TunnelManager.isConfigured(this)) {
            Intent intent = new Intent(
                    this,
                    SocksHttpService.class
            );

            // Clears TunnelManager's runtime cache before each start.
            TunnelManager.runtimeCache.clear();

            // From Android 8 the service must be started as a foreground service, and that service
            // must then call startForeground promptly or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(
                        this,
                        intent
                );
            } else {
                startService(
                        intent
                );
            }
        } else {
            VpnStatus.updateStateString(
                    "USER_VPN_PASSWORD_CANCELLED",
                    "",
                    R.string.password_required,
                    ConnectionStatus.LEVEL_NOTCONNECTED
            );
        }
    }

    /**
     * Remaining time is the stored deadline minus now; a deadline 2 hours ahead gives a 7,200,000
     * ms LaunchTimer.
     */
    public final void restartCountDown() {
        // Kita hanya perlu kill timer lamanya, tanpa bikin timer baru berkali-kali
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        long countDownTime =
                prefs.getLong("timer_launch", 0)
                        - System.currentTimeMillis();

        // For an expired or unset deadline (0 gives a negative value), 5 minutes is granted and
        // saved, so the next restart counts down to that same end instead of granting it again.
        if (countDownTime <= 0) {
            countDownTime = minTimerMs;

            prefsEditor.putLong(
                    "timer_launch",
                    System.currentTimeMillis() + countDownTime
            ).apply();
        }

        countDownTimer = new LaunchTimer(
                this,
                countDownTime
        );
        countDownTimer.start();
    }

    /**
     * Only writes the new deadline and does not touch the running timer; updateServerInfo calls
     * restartCountDown right after, but onStatusChanged does not, so a running LaunchTimer keeps
     * its old end until the next restart.
     */
    public final void extendTimer(long extraTimerMs) {
        long endTimestamp = prefs.getLong(
                "timer_launch",
                0
        );

        long currentTimeMillis = System.currentTimeMillis();

        // An expired deadline is lifted to now, so old time is not carried over. A deadline that
        // expired 1 hour ago plus 12 hours becomes now + 12 hours.
        endTimestamp = Math.max(
                endTimestamp,
                currentTimeMillis
        );

        // A deadline 70 hours ahead plus 12 hours would be 82 hours ahead, and it is cut to now +
        // 72 hours.
        long newEndTimestamp = Math.min(
                endTimestamp + extraTimerMs,
                currentTimeMillis + maxTimerMs
        );

        prefsEditor.putLong(
                "timer_launch",
                newEndTimestamp
        ).apply();
    }

    /**
     * Only STARTED and STOPPING change the button text; in any other state the button keeps its
     * current text. onCreate calls this to match a VPN that is already running.
     */
    public final void updateStatusText() {
        String state = VpnStatus.state;

        if ("STARTED".equals(state)) {
            binding.connectButton.setText(R.string.text_connected);
        } else if ("STOPPING".equals(state)) {
            binding.connectButton.setText(R.string.disconnecting);
        }
    }

    /**
     * Bottom navigation: home stays here; hotspot and settings open their screens.
     */
    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_hotspot) {
            startActivity(new Intent(this, MainHotspot.class));
        } else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, MainSettingsActivity.class));
        }
        // Returning true only for home tells NavigationBarView to mark only home as selected;
        // hotspot and settings open their screens without moving the selection.
        return id == R.id.nav_home;
    }

    @Override
    public final void onStatusChanged(ConnectionStatus data) {
        // Posted to the main looper, so view and timer work runs on the UI thread whichever thread
        // delivers the status. The state is read on arrival, so each change is handled once.
        String state = VpnStatus.state;
        uiHandler.post(() -> {
            if ("STARTED".equals(state)) {
                // Each STARTED status handled here adds another 12 hours, within the 72-hour cap.
                extendTimer(refreshIntervalMs);
                binding.connectButton.setText(R.string.text_connected);
            } else if ("STOPPING".equals(state)) {
                binding.connectButton.setText(R.string.disconnecting);
            } else if ("STOPPED".equals(state)) {
                // Pengaman: Jika koneksi terputus, kita matikan timer agar hangus
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                binding.connectButton.setText(R.string.text_disconnected);
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Order matters below: the binding exists before setContentView, prefs and prefsEditor
        // before anything reads the timer, and uiHandler before onResume registers for status
        // updates.
        super.onCreate(savedInstanceState);

        // Inflated without a parent, so the root becomes the content view as is.
        View root = getLayoutInflater().inflate(2131558430, null, false);

        // Bind every required view; remember the id of the first one that is missing
        MainBinding inflated = null;
        int viewId = 2131361860;
        MaterialButton connectButton = ViewBindings.findChildViewById(root, viewId);
        if (connectButton != null) {
            viewId = 2131361861;
            AdView adView = ViewBindings.findChildViewById(root, viewId);
            if (adView != null) {
                viewId = 2131361885;
                BottomNavigationView bottomNavigation =
                        ViewBindings.findChildViewById(root, viewId);
                if (bottomNavigation != null) {
                    viewId = 2131361896;
                    MaterialButton actionButton = ViewBindings.findChildViewById(root, viewId);
                    if (actionButton != null) {
                        viewId = 2131361930;
                        TextView versionText = ViewBindings.findChildViewById(root, viewId);
                        if (versionText != null) {
                            viewId = 2131361932;
                            TextView secondText = ViewBindings.findChildViewById(root, viewId);
                            if (secondText != null) {
                                viewId = 2131362179;
                                LinearLayout loadingLayout =
                                        ViewBindings.findChildViewById(root, viewId);
                                if (loadingLayout != null) {
                                    viewId = 2131362180;
                                    LinearLayout mainLayout =
                                            ViewBindings.findChildViewById(root, viewId);
                                    if (mainLayout != null) {
                                        viewId = 2131362193;
                                        LinearLayout payloadPickerLayout =
                                                ViewBindings.findChildViewById(root, viewId);
                                        if (payloadPickerLayout != null) {
                                            viewId = 2131362194;
                                            LinearLayout serverPickerLayout =
                                                    ViewBindings.findChildViewById(root, viewId);
                                            if (serverPickerLayout != null) {
                                                viewId = 2131362317;
                                                TextView titleText =
                                                        ViewBindings.findChildViewById(root, viewId);
                                                if (titleText != null) {
                                                    viewId = 2131362322;
                                                    MaterialToolbar toolbar =
                                                            ViewBindings.findChildViewById(root,
                                                                    viewId);
                                                    if (toolbar != null) {
                                                        inflated = new MainBinding((CoordinatorLayout) root,
                                                                connectButton, adView, bottomNavigation,
                                                                actionButton, versionText, secondText,
                                                                loadingLayout, mainLayout, payloadPickerLayout,
                                                                serverPickerLayout, titleText, toolbar);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The message names the resource of the first view that was not found, taken from viewId.
        if (inflated == null) {
            throw new NullPointerException(
                    "Missing required view with ID: ".concat(root.getResources().getResourceName(viewId)));
        }
        binding = inflated;

        setContentView(root);

        setSupportActionBar(binding.toolbar);

        // Bound to the main looper so that onStatusChanged can post UI work from any thread.
        uiHandler = new Handler(Looper.getMainLooper());

        settingsHolder = new SettingsHolder(this);
        prefs = settingsHolder.activePrefs;
        prefsEditor = new AppPreferencesEditor(prefs);

        StrictMode.setThreadPolicy(
                new StrictMode.ThreadPolicy.Builder()
                        .permitAll()
                        .build()
        );

        // The notification permission exists only on Android 13 and later, so older versions skip
        // the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String deniedCloseText = getString(2131951913);
            String rationaleConfirmText = getString(2131951914);
            PermissionCallback permissionCallback = new PermissionCallback();
            String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
            if (PermissionChecks.isEmpty(permissions)) {
                throw new IllegalArgumentException("You must setPermissions() on TedPermission");
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(this, TedPermissionActivity.class);
                intent.putExtra("permissions", permissions);
                intent.putExtra("rationale_title", (CharSequence) null);
                intent.putExtra("rationale_message", (CharSequence) null);
                intent.putExtra("deny_title", (CharSequence) null);
                intent.putExtra("deny_message", (CharSequence) null);
                intent.putExtra("package_name", getPackageName());
                intent.putExtra("setting_button", true);
                intent.putExtra("denied_dialog_close_text", (CharSequence) deniedCloseText);
                intent.putExtra("rationale_confirm_text", (CharSequence) rationaleConfirmText);
                intent.putExtra("setting_button_text", (CharSequence) null);
                intent.putExtra("screen_orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                // The static deque is created on first use, and the callback is pushed onto it
                // before TedPermissionActivity starts.
                if (TedPermissionActivity.Q == null) {
                    TedPermissionActivity.Q = new ArrayDeque<>();
                }
                TedPermissionActivity.Q.push(permissionCallback);
                startActivity(intent);
                // Records in a separate preferences file that this permission has already been
                // requested once, keyed by the permission name.
                String permission = permissions[0];
                getSharedPreferences("PREFS_NAME_PERMISSION", MODE_PRIVATE).edit()
                        .putBoolean("IS_FIRST_REQUEST_" + permission, false)
                        .apply();
            }
        }

        serverConfig = new ServerConfig();
        serverConfig.activity = this;

        // One listener class serves all four controls; the second argument (0 to 3) selects the
        // action.
        binding.connectButton.setOnClickListener(new MainClickListener(
                this,
                0
        ));

        binding.serverPickerLayout.setOnClickListener(new MainClickListener(
                this,
                1
        ));

        binding.payloadPickerLayout.setOnClickListener(new MainClickListener(
                this,
                2
        ));

        binding.actionButton.setOnClickListener(new MainClickListener(
                this,
                3
        ));

        binding.bottomNavigation.setOnItemSelectedListener(this);

        // Sets the initial button text from the current state, because status updates only arrive
        // after onResume registers the listener.
        updateStatusText();

        new StartupComponent(
                this
        );

        ConsentComponent consentComponent;
        // The consent component is built once per process under the ConsentHolder class lock; the
        // application context is preferred, and the activity is used only if that is null.
        synchronized (ConsentHolder.class) {
            if (ConsentHolder.component == null) {
                ComponentBuilder componentBuilder = new ComponentBuilder();
                Context applicationContext = getApplicationContext();
                Context context = applicationContext == null ? this : applicationContext;
                componentBuilder.contextProvider = new ContextProvider(context, 0);
                ConsentHolder.component = componentBuilder.build();
            }
            consentComponent = ConsentHolder.component;
        }

        consentInformation =
                (ConsentInformation) consentComponent.informationProvider.get();

        ConsentTask consentRequest =
                consentInformation.createTask();

        // The listener runs on the main-thread executor, so MainCallback code 2 can touch views
        // when runListeners delivers the result.
        consentRequest.listeners.add(
                new ListenerEntry(
                        TaskExecutors.MAIN_THREAD,
                        new MainCallback(
                                this,
                                2
                        )
                )
        );

        consentRequest.runListeners();

        AdRequestBuilder builder =
                new AdRequestBuilder();

        // The banner declared in the layout loads with an empty request, apart from the four loads
        // below.
        BaseAdView bannerView =
                binding.adView;

        AdRequest adRequest =
                new AdRequest(
                        builder
                );

        bannerView.loadAd(
                adRequest
        );

        loadInterstitialAd();
        loadBannerAd();
        loadAppOpenAd();
        loadRewardedAd();

        // The startup fetch passes false, so a failure here shows no toast.
        fetchServers(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();

            String packageName =
                    getPackageName();

            PowerManager powerManager =
                    (PowerManager) getSystemService(
                            POWER_SERVICE
                    );

            // If the app is not yet exempt from battery optimization, the system exemption dialog
            // opens; this runs on every onCreate until the user grants it.
            if (!powerManager.isIgnoringBatteryOptimizations(
                    packageName
            )) {
                intent.setAction(
                        "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                );

                intent.setData(
                        Uri.parse(
                                "package:" + packageName
                        )
                );

                startActivity(
                        intent
                );
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Each resume runs a new consent task whose result goes to MainCallback code 1 on the main
        // thread.
        ConsentTask task =
                consentInformation.createTask();

        task.listeners.add(
                new ListenerEntry(
                        TaskExecutors.MAIN_THREAD,
                        new MainCallback(
                                this,
                                1
                        )
                )
        );

        task.runListeners();
        // Refreshes the server and payload views and restarts the countdown on every return to
        // this screen.
        updateServerInfo();
        // Any interstitial held from earlier is dropped on each resume.
        interstitialAd = null;

        // Paired with the removal in onPause, so status updates are received only while the
        // activity is in the foreground.
        VpnStatus.addStatusListener(
                this
        );
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Without this cancel, the LaunchTimer would keep ticking against a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        VpnStatus.removeStatusListener(
                this
        );
    }
}
