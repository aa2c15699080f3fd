/*
 * Checks what the Application does at start. This covers launching the first screen, loading
 * server URLs from preferences into serverConfig and AdUtils, reloading them on connectivity
 * broadcasts, and reading back favourites, holdings and ids saved earlier. Each test writes
 * preferences or app state, then triggers the code by calling reload(), building an activity,
 * sending a broadcast, or calling the Application's onCreate() again so it acts as the next start.
 */
package com.calvinor.android.afund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.calvinor.android.afund.activity.Navigator;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.NewFundHoldData;
import com.calvinor.android.common.WebViewActivity;
import com.calvinor.android.kit.ad.util.AdUtils;

import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The application's start, its server settings and what it keeps between starts. */
public class StartupTest extends AppTestCase {

    /**
     * The app's default shared preferences, the store that the server setting keys are read from.
     */
    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void applicationStartsAndLauncherOpens() throws Exception {
        Navigator nav = Robolectric.buildActivity(Navigator.class).setup().get();
        assertTrue(nav.resumed);
        // The launcher's start triggers a metadata fetch; the test passes only once the server has
        // logged that request.
        waitFor(() -> server.requests.contains("/app_metadata"));
    }

    @Test
    public void serverSettingReachesAdUtilsOnReloadAndOnActivityCreate() {
        prefs().edit().putString("ad_server_url", "http://ads-a.test").commit();
        // reload() copies the stored ad URL into the static AdUtils.baseUrl.
        app.serverConfig.reload();
        assertEquals("http://ads-a.test", AdUtils.baseUrl);

        prefs().edit().putString("ad_server_url", "http://ads-b.test").commit();
        // Only create() is run, showing that an activity's onCreate alone pulls the newer stored
        // value into AdUtils.
        Robolectric.buildActivity(WebViewActivity.class).create();
        assertEquals("http://ads-b.test", AdUtils.baseUrl);
    }

    @Test
    public void serverSettingFallsBackToResourceDefaults() {
        prefs().edit().remove("ad_server_url").remove("server_base_url").commit();
        app.serverConfig.reload();
        assertEquals(app.getString(R.string.ad_server_url), AdUtils.baseUrl);
        assertEquals(app.getString(R.string.server_base_url), app.serverConfig.getBaseUrl());
        // an empty setting is a value, but AdUtils keeps the last usable url
        prefs().edit().putString("ad_server_url", "").commit();
        app.serverConfig.reload();
        assertEquals(app.getString(R.string.ad_server_url), AdUtils.baseUrl);
    }

    @Test
    public void connectivityChangeReloadsServerConfig() {
        prefs().edit().putString("ad_server_url", "http://ads-c.test").commit();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The receiver runs on the main looper, so the looper must be idled before the reloaded
        // value can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://ads-c.test", app.serverConfig.getValue());
        assertEquals("http://ads-c.test", AdUtils.baseUrl);
    }

    @Test
    public void favoritesAndHoldingsAreReadBackByTheNextStart() {
        Fund fund = new Fund("000001", "华夏成长", "20240102");
        app.setFavorite(fund, true);
        NewFundHoldData hold = new NewFundHoldData();
        hold.setCode("000001");
        hold.setNumber(1000);
        hold.setInvest(1200.5);
        hold.setDate(new Date(1700000000000L));
        app.holdDatas.putFundHoldData(hold);
        app.saveFavorites();
        app.saveHoldDatas();

        // Calling onCreate again reads the saved favourites and holdings back, as a fresh start
        // would.
        app.onCreate();
        assertTrue(app.isFavorite(fund));
        // Index 1 of the totals array is the invested sum; with a single record it equals that
        // record's 1200.5.
        assertEquals(1200.5, app.holdDatas.getTotal("000001")[1], 0);
        assertEquals(new Date(1700000000000L), app.holdDatas.getFundHoldData("000001").get(0).getDate());
    }

    @Test
    public void unreadableStoredDataStartsEmpty() {
        // Neither value decodes to the stored format; the start must absorb the failure and leave
        // both collections empty.
        prefs().edit().putString("NEW_FAVS", "not base64!").putString("NEW_HOLD_DATAS", "AAAA").commit();
        app.onCreate();
        assertFalse(app.isFavorite(new Fund("000001", "", "")));
        assertTrue(app.holdDatas.getMap().isEmpty());
    }

    @Test
    public void userIdIsKeptAcrossStartsAndDeviceIdFallsBackToAndroidId() throws Exception {
        String first = param(app.buildQueryParams(), "userId");
        assertNotEquals("", first);
        // Robolectric's telephony gives no device id, as on a device without the permission
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        app.onCreate();
        assertEquals(first, param(app.buildQueryParams(), "userId"));
        // The expected device id is a name-based UUID of the Android id's UTF-8 bytes with the
        // hyphens removed, which leaves 32 hex characters.
        String expected = UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes("UTF-8")).toString().replace("-", "");
        assertEquals(expected, param(app.buildQueryParams(), "deviceId"));
    }

    /**
     * Finds key=value in a query string, with the key at the start or after an ampersand, and
     * returns the value up to the next ampersand; it fails with the key as the message when the
     * key is absent.
     */
    private static String param(String query, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=([^&]*)").matcher(query);
        assertTrue(key, m.find());
        return m.group(1);
    }
}
