/*
 * Checks the news list and the news browser under Robolectric. The NewsActivity tests expand one
 * group of the expandable list, and the test server answers that group from fund_news_<q>.json.
 * Counting requests and cache entries shows which group was fetched and when the file cache was
 * used instead. The NewsBrowserActivity tests start the browser with a hand-built list of NewsItem
 * extras. They then read what the web view loaded, which buttons are enabled and which intents
 * were started.
 */
package com.calvinor.android.afund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvinor.android.afund.AppTestCase;
import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.NewsItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

/** News groups (NewsActivity) and the news browser (NewsBrowserActivity). */
public class NewsTest extends AppTestCase {

    /**
     * Three items. A list row shows the title with its date in brackets, so item A becomes "A
     * (12-01)".
     */
    private static final String NEWS = "[{\"title\":\"A\",\"description\":\"a\",\"url\":\"http://n.example/a\",\"date\":\"12-01\"},"
            + "{\"title\":\"B\",\"description\":\"b\",\"url\":\"http://n.example/b\",\"date\":\"12-02\"},"
            + "{\"title\":\"C\",\"description\":\"c\",\"url\":\"http://n.example/c\",\"date\":\"12-03\"}]";

    private NewsActivity openGroup(int group) throws Exception {
        // Each call builds a new activity, so a later call that makes no request shows the cache
        // outlives the activity that filled it.
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        activity.listView.expandGroup(group);
        // Waits until the expanded group has laid out at least one item row, since the items
        // arrive asynchronously.
        waitFor(() -> !rows(activity).isEmpty());
        return activity;
    }

    /** The shown news rows as "index title". */
    private static List<String> rows(NewsActivity activity) {
        List<String> rows = new ArrayList<>();
        // Only the laid-out children are visited, not every adapter position. Children holding
        // R.id.index are news items; group headers lack that id and are skipped.
        for (int i = 0; i < activity.listView.getChildCount(); i++) {
            View row = activity.listView.getChildAt(i);
            TextView index = row.findViewById(R.id.index);
            if (index != null) {
                rows.add(index.getText() + " " + ((TextView) row.findViewById(R.id.title)).getText());
            }
        }
        return rows;
    }

    private int newsRequests(int group) {
        int n = 0;
        for (String uri : server.requests) {
            // Matches the exact relative URI, so group 1 counts only "/fund_news?v=2&c=3&q=1". The
            // server answers that path from fund_news_1.json by appending the q value to the last
            // path segment.
            n += uri.equals("/fund_news?v=2&c=3&q=" + group) ? 1 : 0;
        }
        return n;
    }

    private String newsUrl(int group) {
        // The full address is the key under which the app's file cache stores a group's answer;
        // the cache tests look entries up by it.
        return server.baseUrl() + "/fund_news?v=2&c=3&q=" + group;
    }

    private NewsBrowserActivity browse(int position, String... urls) {
        ArrayList<NewsItem> news = new ArrayList<>();
        for (String url : urls) {
            // Items get titles T0, T1 and so on in URL order, with empty description and date.
            // What the browser shows then depends only on the URLs and the start position.
            news.add(new NewsItem("T" + news.size(), "", url, ""));
        }
        Intent intent = new Intent().putExtra("news", news).putExtra("position", position);
        return Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();
    }

    @Test
    public void groupShowsItsItemsAsTitleAndDateNumberedFromOne() throws Exception {
        data("fund_news_1.json", NEWS);
        NewsActivity activity = openGroup(1);
        // Numbering starts at 1, and the title and date come from the JSON fields.
        assertEquals(Arrays.asList("1 A (12-01)", "2 B (12-02)", "3 C (12-03)"), rows(activity));
        // Only group 1's address was requested, and only once; expanding one group loads none of
        // the others.
        assertEquals(1, newsRequests(1));
        assertEquals(0, newsRequests(0) + newsRequests(2) + newsRequests(3));
    }

    @Test
    public void secondOpenWithinThirtyMinutesComesFromTheCache() throws Exception {
        data("fund_news_0.json", NEWS);
        openGroup(0);
        openGroup(0);
        // Two opens in quick succession give one request, so the second was answered from the
        // cache.
        assertEquals(1, newsRequests(0));
        File entry = app.getFileCache().getFile(newsUrl(0));
        // Setting the entry's modification time 31 minutes back makes the next open fetch again,
        // so an entry's age is judged from the file's time stamp.
        entry.setLastModified(entry.lastModified() - TimeUnit.MINUTES.toMillis(31));
        openGroup(0);
        assertEquals(2, newsRequests(0));
    }

    @Test
    public void badAnswerIsRetriedEveryEightSecondsWhileResumedAndItsCacheEntryRemoved() throws Exception {
        // Tasks run inline, so a retry's 8 s count from a known moment of the paused clock.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Both a fresh cache entry and the server's answer hold non-JSON, so the cached answer and
        // the fetched one both fail to parse.
        app.getFileCache().write(newsUrl(0), "<html>".getBytes("UTF-8"));
        data("fund_news_0.json", "<html>not json</html>");
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        controller.get().listView.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The bad cache entry was read and deleted without any request being made, so a fresh
        // entry is used instead of the network even when it cannot be parsed.
        assertFalse(app.getFileCache().getFile(newsUrl(0)).exists());
        assertEquals(0, newsRequests(0));
        // Seven seconds bring no request and the eighth brings the first one. After that, each
        // further eight seconds brings another.
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertEquals(0, newsRequests(0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals(1, newsRequests(0));
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        assertEquals(2, newsRequests(0));
        // The failed network answer is not written back to the cache.
        assertFalse(app.getFileCache().getFile(newsUrl(0)).exists());
        controller.pause();
        // Once the activity is paused, sixteen more seconds, two retry periods, bring no request,
        // so retries run only while it is resumed.
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS);
        assertEquals(2, newsRequests(0));
        assertTrue(rows(controller.get()).isEmpty());
    }

    @Test
    public void tappingAnItemOpensTheBrowserOnIt() throws Exception {
        data("fund_news_2.json", NEWS);
        NewsActivity activity = openGroup(2);
        // With group 2 expanded, children 0 to 2 are the headers of groups 0, 1 and 2, and
        // children 3 and 4 are items A and B. Child 4 is therefore the second item.
        activity.listView.performItemClick(activity.listView.getChildAt(4), 4, 4);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsBrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is replayed into a new browser to check that it carries the tapped
        // item.
        NewsBrowserActivity browser = Robolectric.buildActivity(NewsBrowserActivity.class, intent).setup().get();
        assertEquals("http://n.example/b", shadowOf(browser.webView).getLastLoadedUrl());
        // The title view shows the item's bare title, without the date that the list row adds.
        assertEquals("B", browser.titleView.getText().toString());
    }

    @Test
    public void nextAndPreviousMoveThroughTheGroupAndStopAtItsEnds() {
        NewsBrowserActivity browser = browse(1, "http://n.example/a", "http://n.example/b", "http://n.example/c");
        ShadowWebView web = shadowOf(browser.webView);
        // Starting at position 1 of three leaves both directions open.
        assertTrue(browser.previousButton.isEnabled() && browser.nextButton.isEnabled());
        browser.nextButton.performClick();
        assertEquals("http://n.example/c", web.getLastLoadedUrl());
        // At the last item next is disabled. Two steps back then reach the first item, where
        // previous is disabled and next is enabled again.
        assertFalse(browser.nextButton.isEnabled());
        browser.previousButton.performClick();
        browser.previousButton.performClick();
        assertEquals("http://n.example/a", web.getLastLoadedUrl());
        assertFalse(browser.previousButton.isEnabled());
        assertTrue(browser.nextButton.isEnabled());
    }

    @Test
    public void shareSendsTitleAndTheRealAddressOfANewsFormatterLink() {
        NewsBrowserActivity browser = browse(0, "http://srv.example/news_formatter?url=http%3A%2F%2Fn.example%2Fa%3Fp%3D1");
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertEquals(browser.webView.getTitle() + " http://n.example/a?p=1", sharedText(browser));
    }

    @Test
    public void shareSendsOtherLinksAsTheyAreAndNothingWhenTheLastUrlParameterHasNoValue() {
        NewsBrowserActivity plain = browse(0, "http://n.example/a?url=x");
        plain.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        // A link not pointing at news_formatter is shared unchanged, even though it has a url
        // parameter; here the title part equals the address too.
        assertEquals("http://n.example/a?url=x http://n.example/a?url=x", sharedText(plain));
        // This link ends in a bare "url" with no "=", so its last url parameter has no value. No
        // share intent is started at all, even though an earlier url parameter holds an address.
        NewsBrowserActivity empty = browse(0, "http://srv.example/news_formatter?url=http%3A%2F%2Fn.example%2Fa&url");
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.menu_share));
        assertNull(shadowOf(empty).getNextStartedActivity());
    }

    private static String sharedText(NewsBrowserActivity browser) {
        // Sharing goes through a chooser wrapping an ACTION_SEND intent, and the sent text is read
        // from that inner intent.
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void refreshReloadsTheItemsOwnAddress() {
        NewsBrowserActivity browser = browse(0, "http://n.example/a");
        // The page is first moved elsewhere, so the URL reloaded by refresh shows it uses the
        // item's own address, not the current page.
        browser.webView.loadUrl("http://elsewhere.example/");
        browser.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        assertEquals("http://n.example/a", shadowOf(browser.webView).getLastLoadedUrl());
    }

    @Test
    public void theBrowserKeepsWebPagesAndHandsOtherSchemesToTheSystem() {
        NewsBrowserActivity browser = browse(0, "http://n.example/a");
        // An https address returns false, which leaves the web view to load it, and no activity is
        // started.
        assertFalse(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "https://n.example/b"));
        assertNull(shadowOf(browser).getNextStartedActivity());
        // A tel: address returns true and is handed to an ACTION_VIEW intent carrying that same
        // URI.
        assertTrue(shadowOf(browser.webView).getWebViewClient().shouldOverrideUrlLoading(browser.webView, "tel:10086"));
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("tel:10086"), view.getData());
    }
}
