/*
 * Checks that app startup moves hold records stored in the old format under HOLD_DATAS into the
 * current store and removes the old key, both for good data and for a value that cannot be
 * decoded.
 */
package com.calvinor.android.afund;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.FundHoldData;
import com.calvinor.android.afund.model.FundHoldDatas;
import com.calvinor.android.afund.model.NewFundHoldData;
import com.calvinor.android.common.utils.EncodeUtils;
import com.calvinor.android.common.utils.SerializeUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ApplicationTest extends AppTestCase {

    /** A record as the old app stored it; its fields are package-private. */
    static FundHoldData legacy(String code, double invest, double number, double price) throws Exception {
        // Reflection writes each named field; the double arguments are boxed into the array and
        // unboxed again by Field.set.
        FundHoldData d = new FundHoldData();
        Object[][] values = {{"code", code}, {"invest", invest}, {"number", number}, {"price", price}};
        for (Object[] v : values) {
            Field field = FundHoldData.class.getDeclaredField((String) v[0]);
            field.setAccessible(true);
            field.set(d, v[1]);
        }
        return d;
    }

    @Test
    public void legacyHoldDatasMoveToNewKeysOnce() throws Exception {
        FundHoldDatas old = new FundHoldDatas(app);
        // 200001 has units and a price; 200002 has none, so it must come back as a favourite only,
        // not as a holding.
        old.putFundHoldData(legacy("200001", 1000, 800, 1.25));
        old.putFundHoldData(legacy("200002", 500, 0, 0));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The old store is written the way the old app kept it: serialized, then encoded into a
        // string preference.
        prefs.edit().putString("HOLD_DATAS", EncodeUtils.encode(SerializeUtils.serialize(old))).commit();

        // Two starts: the first migrates, and the second finds no HOLD_DATAS and must leave the
        // moved data as it was, which shows the move happens once.
        for (int start = 0; start < 2; start++) {
            // Cleared so the assertions see the store this onCreate builds.
            app.holdDatas = null;
            app.onCreate();
            assertFalse(prefs.contains("HOLD_DATAS"));
            assertTrue(app.isFavorite(new Fund("200001", "", "")));
            assertTrue(app.isFavorite(new Fund("200002", "", "")));
            assertEquals(Collections.singleton("200001"), app.holdDatas.getMap().keySet());
            List<NewFundHoldData> held = app.holdDatas.getFundHoldData("200001");
            assertEquals(1, held.size());
            // A delta of 0 means the values must come through exactly: invest 1000, units 800,
            // price 1.25.
            assertEquals(1000, held.get(0).getInvest(), 0);
            assertEquals(800, held.get(0).getNumber(), 0);
            assertEquals(1.25, held.get(0).getPrice(), 0);
        }
    }

    @Test
    public void unreadableLegacyDataIsDropped() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A value that cannot be decoded: startup must drop the key and start with no holdings
        // instead of failing.
        prefs.edit().putString("HOLD_DATAS", "not base64 #").commit();
        app.holdDatas = null;
        app.onCreate();
        assertFalse(prefs.contains("HOLD_DATAS"));
        assertTrue(app.holdDatas.getMap().isEmpty());
    }
}
