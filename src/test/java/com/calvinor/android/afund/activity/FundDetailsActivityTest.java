/*
 * Opens the fund details screen for funds taken from the shared fund rows and checks the text,
 * colours and drawables it shows. fund() runs the app's own parser over FundsActivityTest.ROWS, so
 * the screen receives the same Fund objects the list would pass. details() launches the screen
 * with that fund as the "fund" extra.
 */
package com.calvinor.android.afund.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calvinor.android.afund.AppTestCase;
import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.FundBundle;
import com.calvinor.android.afund.service.FundsUpdateService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FundDetailsActivityTest extends AppTestCase {

    /** The fund of that code, as the app's parser reads it from the list screen's rows. */
    static Fund fund(String code) throws Exception {
        FundBundle b = FundsUpdateService.parseBundle(FundsActivityTest.ROWS);
        // The lists are searched in the order open, currency, close; codes are unique across the
        // rows, so the first match is the only one.
        for (List<? extends Fund> list : Arrays.<List<? extends Fund>>asList(b.getOpen(), b.getCurrency(), b.getClose())) {
            for (Fund f : list) {
                if (f.getCode().equals(code)) {
                    return f;
                }
            }
        }
        // An unknown code fails the test with the code as the message.
        throw new AssertionError(code);
    }

    static FundDetailsActivity details(String code) throws Exception {
        return Robolectric.buildActivity(FundDetailsActivity.class, new Intent().putExtra("fund", fund(code))).setup().get();
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static int drawable(View view) {
        // Robolectric records the resource id a drawable was built from, which lets tests compare
        // the arrow image by id.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void showsValueMarginStarsAndCompany() throws Exception {
        FundDetailsActivity a = details("200003");
        assertEquals("测试丙混合", text(a.titleView));
        assertEquals("1月5日", text(a.date1View));
        assertEquals("1.2000", text(a.value1View));
        assertEquals("1.9000", text(a.accumulatedValue1View));
        // The margin field "2.50" in 200003's row is shown with two decimals and a percent sign,
        // in red with an up arrow.
        assertEquals("2.50%", text(a.marginView));
        assertEquals(a.getResources().getColor(R.color.red), a.marginView.getCurrentTextColor());
        assertEquals(View.VISIBLE, a.arrowView.getVisibility());
        assertEquals(R.drawable.up_r, drawable(a.arrowView));
        assertEquals("★★★★", text(a.htRateView));
        // A rating of 0 in the row shows the no_rate text instead of stars.
        assertEquals(a.getString(R.string.no_rate), text(a.shRateView));
        assertEquals("★★★", text(a.cxRateView));
        assertEquals("★", text(a.zsRateView));
        assertEquals(" (易方达基金)", text(a.companyView));
    }

    @Test
    public void marginSignsUnknownCompanyAndOtherFundKinds() throws Exception {
        FundDetailsActivity down = details("200002");
        // The negative margin -1.96 is shown without its sign; the dark green colour and the down
        // arrow carry the direction instead.
        assertEquals("1.96%", text(down.marginView));
        assertEquals(down.getResources().getColor(R.color.darkGreen), down.marginView.getCurrentTextColor());
        assertEquals(R.drawable.down_g, drawable(down.arrowView));
        // Company code '9' in 200002's row maps to no name, so the company text is empty.
        assertEquals("", text(down.companyView));

        FundDetailsActivity flat = details("400001");
        assertEquals("0.00%", text(flat.marginView));
        // A zero margin hides the arrow but keeps its space, because INVISIBLE is used rather than
        // GONE.
        assertEquals(View.INVISIBLE, flat.arrowView.getVisibility());

        FundDetailsActivity currency = details("300001");
        // Currency funds hide the open/close bar and the hold button, and value2View shows the
        // row's '0.6000'.
        assertEquals(View.GONE, currency.findViewById(R.id.openCloseBar).getVisibility());
        assertEquals("0.6000", text(currency.value2View));
        assertEquals(View.GONE, currency.myHoldButton.getVisibility());
    }

    @Test
    public void chartMenuOpensChartForFund() throws Exception {
        FundDetailsActivity a = details("200003");
        a.onOptionsItemSelected(shadowOf(a).getOptionsMenu().findItem(R.id.menu_pic));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(FundChartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("200003", ((Fund) intent.getSerializableExtra("fund")).getCode());
        // The chart screen takes its title from the fund's name.
        assertEquals("测试丙混合", Robolectric.buildActivity(FundChartActivity.class, intent).setup().get().getTitle().toString());
    }
}
