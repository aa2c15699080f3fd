/*
 * Tests the fund list screen: its three tabs of open, currency and close funds, sorting, search,
 * fetching and caching, favourites, and the my-holdings view. Answers are served from ROWS,
 * sometimes edited with string replacements. start() launches the screen and blocks until the data
 * is loaded and the tabs have adapters. The helpers find each tab's ListView by the pager's
 * fragment tag and read the code column of every row. fetches() counts requests to the fund data
 * URL, so tests can tell a cache hit from a new download.
 */
package com.calvinor.android.afund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.android.afund.AppTestCase;
import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.NewFundHoldData;
import com.calvinor.android.afund.service.FundsUpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class FundsActivityTest extends AppTestCase {

    /** Fund rows in the app's positional format: open, currency and close funds (see FundsUpdateService). */
    static final String ROWS = ("{'open':["
            + "['200001','测试甲股票','20270105',1,0,'1','2.0000','1.5000','0.0150','1.01',1,1,3,3,3,3,3],"
            + "['200002','测试乙债券','20270105',2,0,'9','3.1000','2.5000','-0.0500','-1.96',1,1,3,3,3,3,3],"
            + "['200003','测试丙混合','20270105',3,0,'3','1.9000','1.2000','0.0300','2.50',1,0,4,0,3,2,1]],"
            + "'currency':[['300001','测试货币A','1','20270105','0.6000','2.100',4,4,4,4,4],"
            + "['300002','测试货币B','2','20270105','0.7000','-0.045',4,4,4,4,4]],"
            + "'close':[['400001','测试封闭一','3','20270105','-5.00','2.2000','1.1000','0.0000','0.00','1.0500',2,2,2,2,2],"
            + "['400002','测试封闭二','1','20270105','-3.00','1.9000','1.7000','-0.0200','-1.16','1.6000',2,2,2,2,2]]}").replace('\'', '"');

    ActivityController<FundsActivity> controller;

    /** Starts the list screen and waits until its rows are shown. */
    FundsActivity start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(FundsActivity.class, intent).setup();
        FundsActivity a = controller.get();
        // Waiting on the close tab's adapter as well as the load flags makes sure all three tabs
        // are filled.
        waitFor(() -> a.dataLoaded && !a.loading && list(a, 2).getAdapter() != null);
        return a;
    }

    long fetches() {
        // Only the exact fund data URL with v=3 counts; other requests, such as ads, are ignored.
        return server.requests.stream().filter(r -> r.equals("/fund_data?v=3")).count();
    }

    static ListView list(FundsActivity a, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", and
        // each tab fragment's view is the ListView itself.
        return (ListView) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView();
    }

    /** The codes the tab's rows show, top to bottom. */
    static List<String> rows(FundsActivity a, int tab) {
        ListView list = list(a, tab);
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            codes.add(((TextView) row.findViewById(R.id.code)).getText().toString());
        }
        return codes;
    }

    @Test
    public void tabsFillSortedByMarginPercentage() throws Exception {
        // 200001's margin is set to 0.00 here, so the open funds sort by margin descending as
        // 200003 (2.50), 200001 (0.00), 200002 (-1.96).
        data("fund_data.json", ROWS.replace("\"0.0150\",\"1.01\"", "\"0.0000\",\"0.00\""));
        FundsActivity a = start(new Intent());
        assertEquals(Arrays.asList("200003", "200001", "200002"), rows(a, 0));
        assertEquals(Arrays.asList("300001", "300002"), rows(a, 1));
        assertEquals(Arrays.asList("400001", "400002"), rows(a, 2));
        ListView currency = list(a, 1);
        // A currency fund's small negative margin of -0.045 keeps its sign and its three decimals.
        assertEquals("-0.045%", ((TextView) currency.getAdapter().getView(1, null, currency).findViewById(R.id.marginPercentage)).getText().toString());
        // a rising fund's recycled row shows the unchanged 200001 in black
        ListView open = list(a, 0);
        // Row 0 (200003, rising) is passed as the recycled view for row 1, so the adapter must
        // reset the colour rather than keep the rising one.
        TextView zero = open.getAdapter().getView(1, open.getAdapter().getView(0, null, open), open).findViewById(R.id.marginPercentage);
        assertEquals(a.getResources().getColor(R.color.black), zero.getCurrentTextColor());
    }

    @Test
    public void sortDialogResortsByNetValue() throws Exception {
        data("fund_data.json", ROWS);
        FundsActivity a = start(new Intent());
        a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(R.id.menu_sort));
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choice 1 sorts by net value, descending: open 2.5, 1.5, 1.2; currency 0.7, 0.6; close
        // 1.7, 1.1.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        waitFor(() -> rows(a, 0).get(0).equals("200002"));
        assertEquals(Arrays.asList("200002", "200001", "200003"), rows(a, 0));
        assertEquals(Arrays.asList("300002", "300001"), rows(a, 1));
        assertEquals(Arrays.asList("400002", "400001"), rows(a, 2));
    }

    @Test
    public void searchOpensFilteredList() throws Exception {
        data("fund_data.json", ROWS);
        FundsActivity a = start(new Intent());
        SearchView search = (SearchView) MenuItemCompat.getActionView(shadowOf(a).getOptionsMenu().findItem(R.id.menu_search));
        search.setQuery("0002", true);
        // Submitting the query starts a new list screen, and "0002" matches exactly one code in
        // each tab.
        FundsActivity found = start(shadowOf(a).getNextStartedActivity());
        assertEquals(Arrays.asList("200002"), rows(found, 0));
        assertEquals(Arrays.asList("300002"), rows(found, 1));
        assertEquals(Arrays.asList("400002"), rows(found, 2));
    }

    @Test
    public void statusTapRefetchesAndNextStartShowsCache() throws Exception {
        data("fund_data.json", ROWS);
        FundsActivity a = start(new Intent());
        data("fund_data.json", ROWS.replace("200003", "200009"));
        ((View) a.loadButton.getParent()).performClick();
        waitFor(() -> rows(a, 0).contains("200009"));
        assertEquals(2, fetches());

        // With the served file gone and the in-memory bundle cleared, a new screen must show the
        // cached rows without a new request, so fetches stays at 2.
        new File(folder.getRoot(), "fund_data.json").delete();
        app.fundBundle = null;
        FundsActivity b = start(new Intent());
        assertEquals(Arrays.asList("200009", "200001", "200002"), rows(b, 0));
        assertEquals(2, fetches());

        // data cached an hour ago is shown with its own time, then fetched again
        long hourAgo = System.currentTimeMillis() - 3600 * 1000;
        // Backdating the cached file by an hour makes the cache stale: its time becomes the
        // bundle's update time, and a refetch follows as the third request.
        app.getFileCache().getFile(FundsUpdateService.buildFundsUrl(app)).setLastModified(hourAgo);
        app.fundBundle = null;
        start(new Intent());
        // Compared in whole seconds, because file modification times can lose their milliseconds.
        assertEquals(hourAgo / 1000, app.fundBundle.getUpdateTime() / 1000);
        waitFor(() -> fetches() == 3);
    }

    @Test
    public void failedFetchSaysSo() throws Exception {
        FundsActivity a = Robolectric.buildActivity(FundsActivity.class).setup().get();
        // No fund_data.json is served in this test, so the fetch fails and fetchState becomes -1.
        waitFor(() -> a.fetchState == -1);
        assertEquals(a.getString(R.string.data_fetch_failed), a.loadText.getText().toString());
    }

    @Test
    public void unparsableAnswerFailsIsNotCachedAndTapRetries() throws Exception {
        data("fund_data.json", "<html>busy</html>");
        FundsActivity a = Robolectric.buildActivity(FundsActivity.class).setup().get();
        waitFor(() -> a.fetchState == -1);
        // The HTML answer fails to parse and nothing is cached, so loadFundBundle returns null.
        assertNull(app.loadFundBundle());

        data("fund_data.json", ROWS);
        ((View) a.loadButton.getParent()).performClick();
        waitFor(() -> a.dataLoaded && list(a, 0).getAdapter() != null);
        assertEquals(Arrays.asList("200003", "200001", "200002"), rows(a, 0));
    }

    @Test
    public void starredRowIsInMyFundsAfterRestart() throws Exception {
        data("fund_data.json", ROWS);
        FundsActivity a = start(new Intent());
        ListView open = list(a, 0);
        open.getAdapter().getView(1, null, open).findViewById(R.id.starWrapper).performClick();
        // Row 1 of the open tab is 200001, whose margin of 1.01 sorts between 2.50 and -1.96; the
        // star click is checked through the Application's favourites.
        waitFor(() -> app.isFavorite((Fund) open.getAdapter().getItem(1)));
        controller.pause().stop();
        // onCreate reloads the favourites from storage, so the my-funds list below reads what was
        // saved, not only what is in memory.
        app.onCreate();

        a.myFundsText.performClick();
        FundsActivity my = start(shadowOf(a).getNextStartedActivity());
        assertEquals(Arrays.asList("200001"), rows(my, 0));
        assertEquals(0, rows(my, 1).size() + rows(my, 2).size());
    }

    @Test
    public void myFundsListsHoldingsAndTotalsValuedOpenAndClose() throws Exception {
        // "1.2000" occurs only as 200003's net value, so replacing it leaves that holding listed
        // but adding nothing to the totals.
        data("fund_data.json", ROWS.replace("\"1.2000\"", "null"));
        // Each triple is code, amount invested, shares.
        for (String[] h : new String[][] {{"200002", "3000", "1000"}, {"400001", "100", "100"},
                {"200003", "500", "100"}, {"300001", "100", "100"}}) {
            NewFundHoldData d = new NewFundHoldData();
            d.setCode(h[0]);
            d.setInvest(Double.parseDouble(h[1]));
            d.setNumber(Double.parseDouble(h[2]));
            app.holdDatas.putFundHoldData(d);
        }
        FundsActivity my = start(new Intent().putExtra("showMyHoldOnly", true));
        // The currency holding 300001 is not listed; the open holdings sort by margin, with 200003
        // (2.50) above 200002 (-1.96).
        assertEquals(Arrays.asList("200003", "200002"), rows(my, 0));
        assertEquals(0, rows(my, 1).size());
        assertEquals(Arrays.asList("400001"), rows(my, 2));
        // Totals: 200002 is worth 1000 × 2.5 = 2500, a loss of 500; 400001 is worth 100 × 1.1 =
        // 110, a gain of 10; so profit is -490 and market value 2610.
        assertEquals("总盈亏 -490.00 (总市值 2610.00)", my.totalText.getText().toString());
        Spanned total = (Spanned) my.totalText.getText();
        // A negative total is coloured opaque green, 0xFF008000.
        assertEquals(0xFF008000, total.getSpans(0, total.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }
}
