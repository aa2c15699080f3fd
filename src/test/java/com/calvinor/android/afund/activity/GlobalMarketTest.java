/*
 * Checks GlobalMarketActivity under Robolectric against the test server. The quote host's answer
 * is set with data("proxy/hq.sinajs.cn", ...), and quoteRequests reads the server's request log.
 * Each test builds the activity, then uses waitFor until the load finishes. Results are read from
 * the activity's items list and from the adapter views that rows renders. The retry test advances
 * the paused main looper in steps, which pins the delay of the rescheduled refreshTask between
 * seven and eight seconds.
 */
package com.calvinor.android.afund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvinor.android.afund.AppTestCase;
import com.calvinor.android.afund.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Global market quotes (GlobalMarketActivity). */
public class GlobalMarketTest extends AppTestCase {

    /**
     * Six quote lines in one answer. The hkHSI line matches no row in the expected list below, so
     * serving a symbol is not enough for it to be shown.
     */
    private static final String QUOTES = "var hq_str_hf_GC=\"2400,,0,0,0,0,0,2500,0\";\n"
            + "var hq_str_b_NKY=\"N225,38000.5,-120.456,-0.3167,15:00:00\";\n"
            + "var hq_str_hkHSI=\"HSI,HSI,1,2,3,4,5,6,7\";\n"
            + "var hq_str_DINIW=\"16:00:00,1,2,100,4,5,6,7,101.5\";\n"
            + "var hq_str_gb_dji=\"DJI,42000.1,0.5,2026-01-02 16:00:00,210.004\";\n"
            + "var hq_str_s_sh000001=\"SH,3300.12,10.5,0.318,1,2\";\n";

    /** Each row as its header, or as "name value change percentage colour". */
    private static List<String> rows(GlobalMarketActivity activity) {
        // Rows are built straight from the adapter for every position up to getCount, rather than
        // read from the list's laid-out children. This way no position is missed because the
        // ListView did not lay it out.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < activity.listView.getAdapter().getCount(); i++) {
            View row = activity.listView.getAdapter().getView(i, null, activity.listView);
            TextView header = row.findViewById(R.id.headerTitle);
            // A row counts as a header when it contains R.id.headerTitle. Its title is added alone
            // and no quote fields are read from it.
            if (header != null) {
                rows.add(header.getText().toString());
                continue;
            }
            TextView margin = row.findViewById(R.id.margin);
            TextView pct = row.findViewById(R.id.marginPct);
            int color = margin.getCurrentTextColor();
            // Change and percentage must share one colour, so a row where only one of them is
            // coloured fails here instead of being labelled.
            assertEquals(color, pct.getCurrentTextColor());
            // Color.RED is labelled red and rgb(0, 0x80, 0) green. Any other colour gives "?",
            // which no expected row contains, so an uncoloured row makes the list comparison fail.
            rows.add(text(row, R.id.name) + " " + text(row, R.id.value) + " " + margin.getText() + " " + pct.getText()
                    + (color == Color.RED ? " red" : color == Color.rgb(0, 0x80, 0) ? " green" : " ?"));
        }
        return rows;
    }

    /**
     * A row without the given id makes findViewById return null, and the getText call then throws
     * NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int quoteRequests() {
        int n = 0;
        for (String uri : server.requests) {
            // Counts only logged URIs that are absolute and start with the quote host, that is,
            // requests sent through the server as a proxy. Other requests made to the server are
            // ignored.
            n += uri.startsWith("http://hq.sinajs.cn/") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listsIndicesThenCommoditiesInTheOrderOfTheNameMaps() throws Exception {
        data("proxy/hq.sinajs.cn", QUOTES);
        GlobalMarketActivity activity = Robolectric.buildActivity(GlobalMarketActivity.class).setup().get();
        waitFor(() -> !activity.items.isEmpty());
        // The expected numbers follow from the fields. Gold at 2400 against a previous 2500 gives
        // -100.00 and -100/2500 = -4.00%. The dollar index at 101.5 against 100 gives 1.50 and
        // 1.50%. The Dow line's last field 210.004 shows as 210.00 and its third field 0.5 as
        // 0.50%. Rises are red and falls green.
        assertEquals(Arrays.asList("股票指数",
                "上证指数 3300.12 10.50 0.32% red",
                "道琼斯 42000.1 210.00 0.50% red",
                "日经225 38000.5 -120.46 -0.32% green",
                "商品及其他",
                "美元指数 101.5 1.50 1.50% red",
                "纽约黄金 2400.0 -100.00 -4.00% green"), rows(activity));
    }

    @Test
    public void noAnswerOrAMalformedLineShowsTheToastOnceAndRetriesAfterEightSeconds() throws Exception {
        GlobalMarketActivity activity = Robolectric.buildActivity(GlobalMarketActivity.class).setup().get();
        // No quote answer has been set with data yet, so the first load fails. Waiting for
        // refreshTask to be queued shows the failure was handled and a retry scheduled.
        waitFor(() -> activity.handler.hasCallbacks(activity.refreshTask));
        assertEquals(1, quoteRequests());
        assertEquals(activity.getString(R.string.pls_keep_network), ShadowToast.getTextOfLatestToast());
        // The extra ixic line has "n/a" where a number belongs, so the next answer is malformed
        // even though its other six lines are good.
        data("proxy/hq.sinajs.cn", QUOTES + "var hq_str_gb_ixic=\"IXIC,n/a,0.1,2026-01-02,3\";\n");
        // Seven seconds leave the retry still queued and one more second runs it, which pins the
        // delay between seven and eight seconds.
        shadowOf(Looper.getMainLooper()).idleFor(7, TimeUnit.SECONDS);
        assertTrue(activity.handler.hasCallbacks(activity.refreshTask));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> quoteRequests() == 2 && activity.handler.hasCallbacks(activity.refreshTask));
        // One malformed line leaves items empty, so a bad line rejects the whole answer rather
        // than only its own row.
        assertTrue(activity.items.isEmpty());
        data("proxy/hq.sinajs.cn", QUOTES);
        shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
        waitFor(() -> !activity.items.isEmpty());
        // Two failed loads and one good one have happened, yet only one toast has been shown in
        // all.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void refreshMenuRefetchesTheQuotes() throws Exception {
        data("proxy/hq.sinajs.cn", QUOTES);
        GlobalMarketActivity activity = Robolectric.buildActivity(GlobalMarketActivity.class).setup().get();
        waitFor(() -> !activity.items.isEmpty());
        // The new Shanghai fields 3280.5, -9.12 and -0.276 should show as -9.12 and -0.28% in
        // green, since the change is now a fall.
        data("proxy/hq.sinajs.cn", QUOTES.replace("3300.12,10.5,0.318", "3280.5,-9.12,-0.276"));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> rows(activity).contains("上证指数 3280.5 -9.12 -0.28% green"));
        // A second logged request shows the menu fetched the quotes again instead of redrawing the
        // first answer.
        assertEquals(2, quoteRequests());
    }
}
