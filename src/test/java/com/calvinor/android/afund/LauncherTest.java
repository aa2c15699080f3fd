/*
 * Drives the launcher screen under Robolectric. It builds Navigator, reads and clicks the six grid
 * tiles, and checks which activity each starts, including the prompt shown when tile four's
 * companion app is missing. Other tests serve app metadata or send status broadcasts to check tile
 * five's text, dialog and update notification, then the changelog after an upgrade, help and
 * feedback, deep links through IntentCallActivity and the web page screen. The helpers return the
 * next started intent, so null means a tap opened a dialog or nothing rather than an activity.
 */
package com.calvinor.android.afund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.calvinor.android.afund.activity.FundsActivity;
import com.calvinor.android.afund.activity.GlobalMarketActivity;
import com.calvinor.android.afund.activity.HelpActivity;
import com.calvinor.android.afund.activity.IntentCallActivity;
import com.calvinor.android.afund.activity.Navigator;
import com.calvinor.android.afund.activity.NewsActivity;
import com.calvinor.android.common.StatusMessage;
import com.calvinor.android.common.SystemMessageService;
import com.calvinor.android.common.WebViewActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, its status and update messages, help, deep links and web pages. */
public class LauncherTest extends AppTestCase {

    /**
     * setup runs create, start and resume, so the grid is laid out and its children exist when a
     * test taps them.
     */
    private Navigator launch() {
        return Robolectric.buildActivity(Navigator.class).setup().get();
    }

    private static GridView grid(Navigator nav) {
        return nav.findViewById(R.id.gridView1);
    }

    /**
     * Builds a fresh tile view from the adapter instead of reading the laid-out child, so the text
     * reflects the adapter's current data.
     */
    private static String tile(Navigator nav, int position) {
        GridView grid = grid(nav);
        View v = grid.getAdapter().getView(position, null, grid);
        return ((TextView) v.findViewById(R.id.textView)).getText().toString();
    }

    /**
     * Clicks the laid-out child at the position and returns the activity that click started, or
     * null if it started none.
     */
    private static Intent tap(Navigator nav, int position) {
        GridView grid = grid(nav);
        grid.performItemClick(grid.getChildAt(position), position, position);
        return shadowOf(nav).getNextStartedActivity();
    }

    /**
     * Idling afterwards runs whatever the button's handler posted, before the test reads the
     * result.
     */
    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void navigatorShowsSixTiles() {
        Navigator nav = launch();
        // Six children means every tile is laid out at once.
        assertEquals(6, grid(nav).getChildCount());
        // The string names count from 1 while positions count from 0, so nav_1 labels position 0
        // and nav_6 position 5.
        assertEquals(app.getString(R.string.nav_1), tile(nav, 0));
        assertEquals(app.getString(R.string.nav_6), tile(nav, 5));
    }

    @Test
    public void eachTileOpensItsScreen() {
        Navigator nav = launch();
        assertEquals(FundsActivity.class.getName(), target(tap(nav, 0)));
        // Position 1 opens the same fund list, flagged to show held funds only.
        Intent mine = tap(nav, 1);
        assertEquals(FundsActivity.class.getName(), target(mine));
        assertTrue(mine.getBooleanExtra("showMyHoldOnly", false));
        assertEquals(NewsActivity.class.getName(), target(tap(nav, 2)));
        assertEquals(GlobalMarketActivity.class.getName(), target(tap(nav, 3)));
        Intent more = tap(nav, 5);
        assertEquals(WebViewActivity.class.getName(), target(more));
        assertEquals("http://m.fundapp.example", more.getStringExtra("url"));

        // With no companion app installed, position 4 starts nothing and shows a prompt; its
        // positive button opens the app's web page in WebViewActivity under the tile's own title,
        // nav_5.
        assertNull(tap(nav, 4));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.smartstock_not_installed),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        press(prompt);
        Intent page = shadowOf(nav).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), target(page));
        assertEquals("http://m.fundapp.example/smartstock_cn.html", page.getStringExtra("url"));
        assertEquals(app.getString(R.string.nav_5), page.getStringExtra("title"));
    }

    /**
     * Adds to Robolectric's package manager an activity of pkg that answers VIEW intents with the
     * given scheme, so the launcher's probe can find it.
     */
    private void install(String pkg, String scheme) {
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void smartStockTileOpensTheInstalledApp() {
        install("com.calvinor.android.smartstock", "com.calvinor.android.smartstock");
        Intent intent = tap(launch(), 4);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The launch uri is the package's scheme with host 0, and the from extra names the app
        // that opened it.
        assertEquals("com.calvinor.android.smartstock://0", intent.getDataString());
        assertEquals(app.getPackageName(), intent.getStringExtra("from"));
    }

    @Test
    public void smartStockProbeNeedsTheOwningPackage() {
        // another package answering the scheme is not the app: the prompt shows
        install("com.other.app", "com.calvinor.android.smartstock");
        Navigator nav = launch();
        assertNull(tap(nav, 4));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // the cn edition is the second choice
        install("com.calvinor.android.smartstockcn", "com.calvinor.android.smartstockcn");
        // Both editions are checked on the same Navigator, so the probe runs on each tap, not once
        // at launch; with only the second edition present, its scheme is used.
        assertEquals("com.calvinor.android.smartstockcn://0", tap(nav, 4).getDataString());
    }

    @Test
    public void statusMessageShowsOnTileFiveAndOpensWithItsLink() throws Exception {
        // A status message holding one HTML anchor: the tile shows the text with its tags
        // stripped, and the anchor's href becomes the dialog's button target.
        data("app_metadata.json", "{\"versionCode\":1,\"message\":\"系统维护<a href=\\\"http://example.com/notice\\\">详情</a>\"}");
        Navigator nav = launch();
        // The status arrives asynchronously, so the test waits for the tile text instead of
        // asserting at once.
        waitFor(() -> tile(nav, 5).equals("系统维护详情"));
        // A status message with no newer version makes position 5 open a dialog, not an activity.
        assertNull(tap(nav, 5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("系统维护详情", ((TextView) dialog.findViewById(R.id.textView)).getText().toString());
        assertEquals(app.getString(R.string.system_info_url), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        press(dialog);
        Intent link = shadowOf(nav).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://example.com/notice", link.getDataString());
    }

    @Test
    public void higherVersionShowsUpdateTextAndPostsNotification() throws Exception {
        // versionCode 2 is above the app's 1, so updateMessage replaces the status text and
        // pageURL becomes position 5's target.
        data("app_metadata.json", "{\"versionCode\":2,\"message\":\"m\",\"updateMessage\":\"新版本 2.0\",\"pageURL\":\"http://example.com/app\"}");
        Navigator nav = launch();
        waitFor(() -> tile(nav, 5).equals("新版本 2.0"));
        // Moves the main looper's clock forward 1.6 seconds so delayed work posted by the launcher
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // waitFor also runs services the app has started, so a notification posted from one shows
        // up here.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.kit_update_avalaible, app.getString(R.string.app_name)),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification opens the server's metadata url, not the pageURL from the answer.
        assertEquals(server.baseUrl() + "/app_metadata",
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
        // Navigator keeps the rate prompt off
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // with an update, tile 5 opens the page at once
        assertEquals("http://example.com/app", tap(nav, 5).getDataString());
    }

    @Test
    public void updateWithEmptyPageLinkShowsTheDialog() throws Exception {
        // An empty pageURL counts as no page, so the tap falls back to the dialog.
        data("app_metadata.json", "{\"versionCode\":2,\"message\":\"m\",\"updateMessage\":\"新版本 2.0\",\"pageURL\":\"\"}");
        Navigator nav = launch();
        waitFor(() -> tile(nav, 5).equals("新版本 2.0"));
        assertNull(tap(nav, 5));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Sends a status under SystemMessageService's broadcast action, then idles so the receivers
     * run before the test reads the tiles.
     */
    private void broadcast(int versionCode, String message, String update, String page) {
        StatusMessage msg = new StatusMessage();
        msg.versionCode = versionCode;
        msg.message = message;
        msg.updateMessage = update;
        msg.pageURL = page;
        app.sendBroadcast(new Intent(SystemMessageService.getBroadcastAction(app)).putExtra("status", msg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tileFiveFollowsTheMessageRules() {
        Navigator nav = launch();
        // A newer version with an empty updateMessage makes the tile show the default update text.
        broadcast(2, "m", "", null);
        assertEquals(app.getString(R.string.default_update_message), tile(nav, 5));
        // The checks that follow use a new launcher.
        nav = launch();
        // same version: status text, and without a link the dialog has no link button
        broadcast(1, "只是通知", "有更新", "http://example.com/app");
        assertEquals("只是通知", tile(nav, 5));
        assertNull(tap(nav, 5));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message has no anchor, so the positive button is hidden even though pageURL is set.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
        View shown = grid(nav).getAdapter().getView(5, null, grid(nav));
        // A tile showing a message hides its icon.
        assertEquals(View.GONE, shown.findViewById(R.id.img).getVisibility());
        // An empty message with no newer version restores the tile's default label.
        broadcast(1, "", null, null);
        assertEquals(app.getString(R.string.nav_6), tile(nav, 5));
        // the recycled tile gets its icon back
        assertEquals(View.VISIBLE, grid(nav).getAdapter().getView(5, shown, grid(nav)).findViewById(R.id.img).getVisibility());
    }

    @Test
    public void updateNotificationOnlyForAHigherVersion() throws Exception {
        // No metadata, then a versionCode equal to the installed 1: neither call may start the
        // notification service.
        app.showUpdateNotification(); // no metadata on the server
        data("app_metadata.json", "{\"versionCode\":1}");
        app.showUpdateNotification();
        assertNull(shadowOf(app).getNextStartedService());
        data("app_metadata.json", "{\"versionCode\":2}");
        // Only versionCode 2, above the installed 1, starts SystemMessageService with the
        // click-to-view action text; nothing is posted until the service runs.
        app.showUpdateNotification();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SystemMessageService.class.getName(), target(service));
        assertEquals(app.getString(R.string.kit_click_to_view),
                service.getStringExtra(SystemMessageService.ACTION_TEXT_EXTRA));
    }

    @Test
    public void changelogShowsAfterAnUpgradeNotOnFirstInstall() {
        // On first install no changelog shows, but the viewed version is stored as the current
        // versionCode 1.
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("KEY_CHANGELOG_VERSION_VIEWED", 0));
        // the manifest's versionCode is 1: the upgrade installs versionCode 2 over it
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // The stored 1 is below the new 2, so the changelog dialog shows once and the stored
        // version moves up.
        launch();
        android.app.AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.change_log), shadowOf(changelog).getMessage().toString());
        // Reset clears the remembered dialog, so the null after the third launch means no dialog
        // was shown.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void titleOpensHelpWhoseMenuSendsFeedback() {
        Navigator nav = launch();
        ((View) nav.findViewById(R.id.title).getParent()).performClick();
        // The click on the title's parent view started HelpActivity.
        Intent intent = shadowOf(nav).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), target(intent));
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // Idling lets the help screen finish setting up, so optionsMenu is there before the test
        // selects from it.
        shadowOf(Looper.getMainLooper()).idle();
        help.onOptionsItemSelected(help.optionsMenu.findItem(R.id.menu_email));
        Intent chooser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The feedback mail's body carries the app's status string.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(app.buildStatusString()));
    }

    /**
     * IntentCallActivity must finish during create; the result is the activity it started, or null
     * if the link led nowhere.
     */
    private Intent call(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        android.app.Activity call = Robolectric.buildActivity(IntentCallActivity.class, view).create().get();
        assertTrue(call.isFinishing());
        return shadowOf(call).getNextStartedActivity();
    }

    @Test
    public void deepLinksOpenLauncherScreenAndWebPage() {
        // The link is the app's scheme, host 0 for a screen or 1 for a web page, then a path: an
        // empty path after 0 opens the launcher, and a class name opens that activity.
        assertEquals(Navigator.class.getName(), target(call("com.calvinor.android.afund://0/")));
        assertEquals(NewsActivity.class.getName(),
                target(call("com.calvinor.android.afund://0/com.calvinor.android.afund.activity.NewsActivity")));
        Intent web = call("com.calvinor.android.afund://1/http://example.com/page");
        assertEquals(WebViewActivity.class.getName(), target(web));
        assertEquals("http://example.com/page", web.getStringExtra("url"));
    }

    @Test
    public void deepLinkEdgeCases() {
        // Host -1 and an unknown class both start nothing, and call still checks that the activity
        // finished.
        assertNull(call("com.calvinor.android.afund://-1/empty"));
        assertNull(call("com.calvinor.android.afund://0/no.such.Screen"));
        // A path segment after the class name is passed on as the __data extra.
        Intent news = call("com.calvinor.android.afund://0/com.calvinor.android.afund.activity.NewsActivity/2");
        assertEquals("2", news.getStringExtra("__data"));
        // The web url after host 1 keeps its query string whole, including the second parameter.
        assertEquals("http://example.com/p?a=1&b=2",
                call("com.calvinor.android.afund://1/http://example.com/p?a=1&b=2").getStringExtra("url"));
    }

    private static WebView webView(android.app.Activity activity) {
        // The web view is the first child of the content frame.
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webPageShowsTitleAndLoadsUrl() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("title", "帮助").putExtra("url", "http://example.com/page");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("帮助", page.getTitle().toString());
        // Setup shows the title extra and loads the url extra.
        assertEquals("http://example.com/page", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void webPageKeepsWebLinksAndHandsOthersOn() {
        // Without a url extra, nothing is loaded.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = webView(page);
        assertNull(shadowOf(web).getLastLoadedUrl());
        // The client answers false for https, so the web view loads it, and true for another
        // scheme after starting a VIEW intent with that uri.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/x"));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=a"));
        assertEquals("market://details?id=a", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
