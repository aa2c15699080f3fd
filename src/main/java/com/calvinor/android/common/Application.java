/*
 * Holds process-wide state and helpers shared by the app's activities and services. onCreate
 * relaxes the StrictMode thread policy and records screen density flags. It also loads the user
 * identity, derives a hashed device id, reads the channel and stored configs, creates serverConfig
 * and registers a handler that reloads it when the connectivity listener notifies. That state
 * feeds buildQueryParams and buildStatusString, while requestSystemMessage and
 * showUpdateNotification use the metadata URL under serverConfig's base URL. Subclasses supply the
 * version name and an optional lifecycle listener.
 */
package com.calvinor.android.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calvinor.android.common.cache.FileCache;
import com.calvinor.android.common.http.HttpRequester;
import com.calvinor.android.common.utils.AppInfo;
import com.calvinor.android.common.utils.LifecycleListener;
import com.calvinor.android.common.utils.NetworkConnectivityListener;
import com.calvinor.android.common.utils.ServerConfig;
import com.calvinor.android.common.utils.UrlChecker;
import com.calvinor.android.common.utils.UserIdentity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public abstract class Application extends android.app.Application {
    /**
     * Server configuration.
     */
    public ServerConfig serverConfig;
    /**
     * Set in onCreate and sent with both the query params and the status string; deviceId stays
     * null when neither an IMEI nor an Android ID is available.
     */
    private String userId;
    private long userTime;
    private String deviceId;

    /**
     * Static and set in onCreate from the application meta-data, with null replaced by an empty
     * string.
     */
    private static String channel;
    private Map<String, Object> attributes = new HashMap<String, Object>();

    StatusMessage statusMessage;

    long timestamp;

    Handler handler = new Handler();

    /**
     * Registered with the connectivity listener in onCreate; the application passed to
     * WeakContextHandler comes back as the context argument, and its server configuration is
     * reloaded.
     */
    private static final class ConfigReloadHandler extends
            WeakContextHandler {

        @Override
        public final void onContextAvailable(final Object context) {
            ((Application) context).serverConfig.reload();

        }

        public ConfigReloadHandler(final Application application) {
            super(application);
        }
    }

    public SessionTracker sessionTracker;

    /**
     * Calls createLifecycleListener on every call without caching, and substitutes a listener
     * whose methods do nothing, so callers never receive null.
     */
    public final LifecycleListener getLifecycleListener(){
        LifecycleListener listener = createLifecycleListener();
        if(listener == null){
            listener = new LifecycleListener(){

                @Override
                public void onResume(Context context) {
                }

                @Override
                public void onPause(Context context) {
                }

                @Override
                public void onMessage(Context context, String string) {
                }
            };
        }
        return listener;
    }
    
    public abstract LifecycleListener createLifecycleListener();
    
    private String getMetadataUrl(){
        return serverConfig.getBaseUrl() + "/app_metadata";
    }

    /**
     * Fetches the app metadata on a new thread and broadcasts it as a StatusMessage.
     */
    public void requestSystemMessage() {
        // A new thread per call keeps the blocking request off the caller's thread; there is no
        // network check, and a null body or any exception simply sends no broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = HttpRequester.from(Application.this).request(getMetadataUrl(), "utf-8", null);
                if (body != null) {
                    try {
                        JSONObject json = new JSONObject(body);
                        StatusMessage msg = new StatusMessage();
                        msg.versionCode = json.optInt("versionCode");
                        // With a null fallback, absent message fields stay null, while optInt
                        // gives versionCode 0 when missing.
                        msg.message = json.optString("message", null);
                        msg.updateMessage = json.optString("updateMessage", null);
                        String page = json.optString("pageURL");
                        // optString returns an empty string for a missing pageURL, which is turned
                        // into null so receivers test a single value.
                        msg.pageURL = page.length() == 0 ? null : page;
                        statusMessage = msg;
                        timestamp = System.currentTimeMillis();
                        sendBroadcast(new Intent(SystemMessageService.getBroadcastAction(Application.this)).putExtra("status", msg));
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    public String getDisplayName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    private NetworkConnectivityListener connectivityListener;

    private Handler connectivityHandler;

    private boolean highDensity;

    private boolean lowDensity;

    private boolean mediumDensity;

    FileCache cache;

    /**
     * Gets the version name.
     * 
     * @return the version name currently in use.
     */
    public abstract String getVersionName();

    private static String urlEncode(final String s)
            throws UnsupportedEncodingException {
        // Null and empty strings both become "", so a missing userId gives "userId=" with no
        // value; a model "A 5" is encoded as "A+5".
        return TextUtils.isEmpty(s) ? "" : URLEncoder.encode(s, "utf-8");
    }

    /**
     * Build the query params for convenience.
     */
    public final String buildQueryParams() {
        final int sdk = Build.VERSION.SDK_INT;
        final String model = Build.MODEL;
        final String appName = getPackageName();
        int versionCode = AppInfo.versionCode(this);
        String versionName = AppInfo.versionName(this);

        String language = AppInfo.language(this);
        String country = AppInfo.country(this);
        String params = "";
        // Built as one expression, so an exception from any part returns an empty string rather
        // than a partial query; userTime is a long, so 0 is sent as "0".
        try {
            params = "sdk=" + urlEncode(String.valueOf(sdk)) + "&model="
                    + urlEncode(model) + "&appName=" + urlEncode(appName)
                    + "&versionCode=" + versionCode + "&versionName="
                    + urlEncode(versionName)
                    + "&lang=" + urlEncode(language) + "&country="
                    + urlEncode(country) + "&channel=" + urlEncode(channel)
                    + "&userId=" + urlEncode(userId) + "&userTime=" + urlEncode(userTime + "")
                    + "&deviceId=" + urlEncode(deviceId);
        } catch (Exception e) {
        }
        return params;
    }

    /**
     * Build the status string.
     */
    public final String buildStatusString() {
        final int sdk = Build.VERSION.SDK_INT;
        final String model = Build.MODEL;
        final int versionCode = AppInfo.versionCode(this);
        
        String language = AppInfo.language(this);
        String networkType = "N/A";

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        if (netInfo != null) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else {
                // For non-WiFi networks the subtype name is used, such as "LTE".
                networkType = netInfo.getSubtypeName();
            }
        } else {
            // No active network is reported as the text "null", distinct from the N/A default.
            networkType = "null";
        }

        String timeZone = "N/A";
        try {
            // Pattern Z formats the current UTC offset, for example "+0800".
            timeZone = new SimpleDateFormat("Z").format(new Date());
        } catch (Exception e) {
        }

        String operatorName = "N/A";
        String simCountry = "N/A";
        try {
            // Any failure getting the telephony service or its values leaves the remaining fields
            // at N/A.
            TelephonyManager tm = (TelephonyManager) getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            simCountry = tm.getSimCountryIso();
            operatorName = tm.getNetworkOperatorName();
        } catch (Exception e) {
        }

        // Unlike buildQueryParams, values aren't URL-encoded, and null fields such as an unset
        // deviceId appear as the text "null".
        final String params = "S:" + sdk + "|M:" + model
                + "|V:" + versionCode
                + "|N:" + networkType
                + "|L:" + language
                + "|C:" + simCountry 
                + "|O:" + operatorName
                + "|T:" + timeZone
                + "|CH:" + channel
                + "|UID:" + userId
                + "|UT:" + userTime
                + "|DID:" + deviceId;
        return params;
    }

    /**
     * Test if network is available.
     */
    public final boolean isNetworkAvailable() {
        // False when there is no active network or when it is not yet connected.
        boolean result = false;
        ConnectivityManager connMgr = (ConnectivityManager) this
                .getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info != null) {
            result = info.isConnected();
        }
        return result;
    }

    /**
     * Show notification if necessary.
     */
    public final void showUpdateNotification() {
        // The message service is started only when UrlChecker reports the metadata URL as not up
        // to date.
        boolean upToDate = UrlChecker.isUpToDate(getMetadataUrl());
        if (!upToDate) {
            Intent intent = new Intent(this, SystemMessageService.class);
            Bundle params = new Bundle();
            // The update text is formatted with the version name from the subclass's
            // getVersionName.
            String msg = String.format(getResources().getString(
                    R.string.kit_update_avalaible), getVersionName());
            params.putString(SystemMessageService.URL_EXTRA, getMetadataUrl());
            params.putString(SystemMessageService.MESSAGE_EXTRA, msg);
            params.putString(SystemMessageService.ACTION_TEXT_EXTRA,
                    getString(R.string.kit_click_to_view));
            params.putInt(SystemMessageService.ICON_EXTRA, com.calvinor.android.afund.R.drawable.icon);
            intent.putExtras(params);
            startService(intent);
        }
    }

    public JSONObject configs;

    @Override
    public void onTerminate() {
        if (connectivityListener != null) {
            // Undoes the registration made at the end of onCreate, removing the handler before the
            // listener stops.
            connectivityListener.handlers.remove(connectivityHandler);
            connectivityListener.stop();
        }
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        try {
            // Looked up by reflection so the code also runs where StrictMode is absent; LAX lifts
            // all thread-policy checks, allowing disk and network work on the main thread, and any
            // failure is ignored.
            Class<?> strict = Class.forName("android.os.StrictMode");
            Class<?> threadPolicy = Class
                    .forName("android.os.StrictMode$ThreadPolicy");
            java.lang.reflect.Field laxField = threadPolicy.getField("LAX");
            java.lang.reflect.Method setPolicy = strict.getMethod(
                    "setThreadPolicy", threadPolicy);
            setPolicy.invoke(null, laxField.get(null));
        } catch (Throwable t) {
            // Do nothing
        }

        super.onCreate();
        UrlChecker.installedVersionCode = AppInfo.versionCode(this);
        
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float density = metrics.density;
        
        // The three flags never overlap: a density of 2.0 is high, 1.0 medium and 0.75 low.
        this.highDensity = density >= 1.5;
        this.lowDensity = density < 1.0;
        this.mediumDensity = density >= 1.0 && density < 1.5;
        
        UserIdentity identityLoader = UserIdentity.load(this);
        this.userId = identityLoader.userId;
        this.userTime = identityLoader.userTime;
        
        String imei = AppInfo.imei(this);
        // Falls back to the Android ID when the IMEI is empty or missing.
        if(TextUtils.isEmpty(imei)){
            imei = AppInfo.androidId(this);
        }
        if(!TextUtils.isEmpty(imei)){
            try {
                // nameUUIDFromBytes gives an MD5-based UUID, so the same source id always maps to
                // the same 32 hex characters once dashes are removed; on failure deviceId stays
                // null.
                deviceId = UUID.nameUUIDFromBytes(imei.getBytes("UTF-8")).toString().replace("-", "");
            } catch (Exception e) {
            }
        }
        
        channel = AppInfo.metaData(this, "UMENG_CHANNEL");
        if(channel == null){
            channel = "";
        }

        // Keeps only the nested configs object of the stored JSON; missing, empty or invalid data
        // leaves configs null.
        if (configs == null) {
            SharedPreferences sharedPreferences = getSharedPreferences(
                    "_appconfigs", MODE_PRIVATE);
            if (sharedPreferences != null) {
                String json = sharedPreferences.getString("_appconfigs_key",
                        null);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jo = new JSONObject(json);
                        configs = jo.optJSONObject("configs");
                    } catch (Exception e) {
                    }
                }
            }
        }
        this.sessionTracker = new SessionTracker();

        // Created before the reload handler is registered, since that handler's only action is
        // reloading it.
        this.serverConfig = new ServerConfig(this);

        this.connectivityHandler = new ConfigReloadHandler(this);
        this.connectivityListener = new NetworkConnectivityListener();
        this.connectivityListener.start(this);
        this.connectivityListener.handlers.put(connectivityHandler, 1);
    }
}
