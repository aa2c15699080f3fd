/*
 * Drives the holding editor for a single fund through its dialogs and checks the saved records,
 * the list rows and the summary text. The static helpers open the menu_new dialog, type the invest
 * and share fields, press a dialog button, and idle the main looper so the list and summary are
 * updated before any assertion. Records are kept in the Application's holdDatas. The last test
 * reads them back after a fresh onCreate and finds them on the details and my-funds screens.
 */
package com.calvinor.android.afund.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvinor.android.afund.AppTestCase;
import com.calvinor.android.afund.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FundEditorActivityTest extends AppTestCase {

    static FundEditorActivity editor(String code) throws Exception {
        Intent intent = new Intent().putExtra("fund", FundDetailsActivityTest.fund(code));
        return Robolectric.buildActivity(FundEditorActivity.class, intent).setup().get();
    }

    /** Opens the menu_new dialog and types the two fields. */
    static AlertDialog fill(FundEditorActivity e, String invest, String number) {
        e.onOptionsItemSelected(shadowOf(e).getOptionsMenu().findItem(R.id.menu_new));
        // The dialog is taken as the latest one Robolectric saw opened, so the menu item must be
        // selected immediately before this line.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.investEdit)).setText(invest);
        ((TextView) d.findViewById(R.id.numberEdit)).setText(number);
        return d;
    }

    static void press(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling runs the work the click posted, such as the list refresh and the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void add(FundEditorActivity e, String invest, String number) {
        press(fill(e, invest, number), AlertDialog.BUTTON_POSITIVE);
    }

    static String row(ListView list, int i, int id) {
        // Builds a fresh row with no recycled view and reads one of its TextViews by id.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void savedRecordIsListed() throws Exception {
        FundEditorActivity e = editor("200001");
        AlertDialog d = fill(e, "1000", "800");
        // The price field is derived from the typed fields: 1000 invested / 800 shares = 1.25.
        assertEquals("1.25", ((TextView) d.findViewById(R.id.priceEdit)).getText().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals(e.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(1, e.listView.getAdapter().getCount());
        assertEquals("800份", row(e.listView, 0, R.id.share));
        assertEquals("¥1000.00", row(e.listView, 0, R.id.invest));
        // Fund 200001's net value is 1.5000, so 800 shares are worth 1200; 1200 - 1000 = 200
        // profit, which is 20.0% of the 1000 invested.
        assertEquals("持有800份 (成本1.25) 盈亏 200.0(20.0%)", e.myHoldTextView.getText().toString());
    }

    @Test
    public void emptyOrNonPositiveFieldIsInputError() throws Exception {
        FundEditorActivity e = editor("200001");
        // Each pair is invest then shares; an empty field, zero, or a negative value on either
        // side must be rejected.
        for (String[] input : new String[][] {{"", "800"}, {"1000", ""}, {"1000", "0"}, {"0", "800"}, {"-5", "800"}}) {
            ShadowToast.reset();
            add(e, input[0], input[1]);
            assertEquals(e.getString(R.string.input_error), ShadowToast.getTextOfLatestToast());
        }
        // None of the rejected inputs left a record for the fund.
        assertNull(app.holdDatas.getFundHoldData("200001"));
    }

    @Test
    public void longPressRemovesRecord() throws Exception {
        FundEditorActivity e = editor("200001");
        add(e, "1000", "800");
        add(e, "300", "200");
        // The first listed row is the 800-share record, since the row left after removal shows 200
        // shares.
        e.listView.getChildAt(0).performLongClick();
        android.app.AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(e.getString(R.string.remove_item), menu.getListView().getAdapter().getItem(0).toString());
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, e.listView.getAdapter().getCount());
        assertEquals("200份", row(e.listView, 0, R.id.share));
    }

    @Test
    public void deleteAllClearsRecords() throws Exception {
        FundEditorActivity e = editor("200001");
        add(e, "1000", "800");
        add(e, "300", "200");
        e.onOptionsItemSelected(shadowOf(e).getOptionsMenu().findItem(R.id.menu_delete));
        press((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, e.listView.getAdapter().getCount());
        assertNull(app.holdDatas.getFundHoldData("200001"));
        // With no records left the summary shows the no-holding text, and adding afterwards starts
        // a new list.
        assertEquals("没有持仓数据", e.myHoldTextView.getText().toString());
        add(e, "700", "350");
        assertEquals(1, e.listView.getAdapter().getCount());
        assertEquals("350份", row(e.listView, 0, R.id.share));
    }

    @Test
    public void holdingShowsOnDetailsAndInMyFunds() throws Exception {
        data("fund_data.json", FundsActivityTest.ROWS);
        Intent intent = new Intent().putExtra("fund", FundDetailsActivityTest.fund("200001"));
        ActivityController<FundDetailsActivity> details = Robolectric.buildActivity(FundDetailsActivity.class, intent).setup();
        details.get().myHoldButton.performClick();
        ActivityController<FundEditorActivity> editor =
                Robolectric.buildActivity(FundEditorActivity.class, shadowOf(details.get()).getNextStartedActivity()).setup();
        // The details screen is stopped while the editor is on top, so the resumed details screen
        // must refresh its summary on return.
        details.pause().stop();
        add(editor.get(), "1000", "800");
        editor.pause().stop();
        details.start().resume();
        assertEquals("持有800份 (成本1.25) 盈亏 200.0(20.0%)", details.get().myHoldTextView.getText().toString());

        // Clearing holdDatas before onCreate means the holdings come from what was saved, not from
        // memory.
        app.holdDatas = null;
        app.onCreate();
        FundsActivity my = Robolectric.buildActivity(FundsActivity.class, new Intent().putExtra("showMyHoldOnly", true)).setup().get();
        waitFor(() -> my.totalText.getVisibility() == View.VISIBLE && FundsActivityTest.list(my, 0).getAdapter() != null);
        assertEquals(Arrays.asList("200001"), FundsActivityTest.rows(my, 0));
        // Totals: 800 × 1.5 = 1200 market value, and 1200 - 1000 = 200 profit.
        assertEquals("总盈亏 200.00 (总市值 1200.00)", my.totalText.getText().toString());
    }
}
