/*
 * Shows a list of global stock indices and commodity quotes fetched together in one HTTP request.
 * onCreate fills the static symbol-to-name maps and binds an empty item list to the adapter.
 * onResume and the refresh menu post refreshTask, which runs MarketQuoteTask. The task parses the
 * response into StockQuote objects off the main thread and reports back through handler messages:
 * 1999 starts the refresh indicator, 11000 rebuilds the list with indices first and commodities
 * second, and 11002 ends the refresh and schedules another attempt while nothing has loaded. The
 * shared loaded flag stops automatic fetching once one load has succeeded.
 */
package com.calvinor.android.afund.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.adapter.GlobalMarketIndexAdapter;
import com.calvinor.android.afund.model.FundListItem;
import com.calvinor.android.afund.model.StockQuote;
import com.calvinor.android.common.http.HttpRequester;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GlobalMarketActivity extends BaseActivity {

    /**
     * Keys are the variable names as they appear left of '=' in the quote response, and values are
     * localized display names. LinkedHashMap keeps insertion order, and that order later sets the
     * order of rows in the list.
     */
    public static Map<String, String> indexNames;
    public static Map<String, String> commodityNames;
    /**
     * Union of both maps, used to find a display name for every parsed symbol; a symbol missing
     * here is dropped.
     */
    public static Map<String, String> allNames;

    static {
        indexNames = new LinkedHashMap<String, String>();
        commodityNames = new LinkedHashMap<String, String>();
        allNames = new LinkedHashMap<String, String>();
    }

    ListView listView;
    TextView loadText;
    View headerLayout;
    GlobalMarketIndexAdapter adapter;
    List<FundListItem> items;

    /**
     * Set only after a successful parse reaches the list. While it is false, onResume fetches and
     * failed attempts retry.
     */
    boolean loaded = false;
    /**
     * Keeps the keep-network toast to at most one per activity instance, however many retries
     * follow.
     */
    boolean networkToastShown;
    /**
     * Delay before an automatic retry after a fetch that left nothing loaded.
     */
    int retryDelayMs = 8000;

    private Map<String, String> exchangeSymbols;

    @Override
    public void onPause()
    {
        super.onPause();
        // Drops any queued or delayed refresh, including a pending retry, so no fetch starts while
        // the activity is paused.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // refresh
        setRefreshing(false);
        // Fetches only when nothing has loaded; after a success, coming back keeps the current
        // list until the user refreshes. Removing first leaves at most one refresh queued.
        if (!loaded)
        {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        exchangeSymbols = new HashMap<String, String>();
        exchangeSymbols.put("hq_str_gb_dji", "INDEXDJX:.DJI");
        exchangeSymbols.put("hq_str_gb_ixic", "INDEXNASDAQ:.IXIC");
        exchangeSymbols.put("hq_str_gb_inx", "INDEXSP:.INX");
        exchangeSymbols.put("hq_str_b_UKX", "INDEXFTSE:UKX");
        exchangeSymbols.put("hq_str_b_CAC", "INDEXEURO:PX1");
        exchangeSymbols.put("hq_str_b_DAX", "INDEXDB:DAX");
        exchangeSymbols.put("hq_str_b_TWSE", "TPE:TAIEX");
        exchangeSymbols.put("hq_str_b_NKY", "INDEXNIKKEI:NI225");

        // The static maps are filled each time the activity is created. Putting an existing key
        // again replaces the name but keeps its first position, so row order stays fixed.
        indexNames.put("hq_str_s_sh000001", getString(R.string.global_sh000001));
        indexNames.put("hq_str_s_sz399001", getString(R.string.global_sz399001));
        indexNames.put("hq_str_gb_dji", getString(R.string.global_dji));
        indexNames.put("hq_str_gb_ixic", getString(R.string.global_nasdaq));
        indexNames.put("hq_str_gb_inx", getString(R.string.global_inx));
        indexNames.put("hq_str_b_UKX", getString(R.string.global_ukx));
        indexNames.put("hq_str_b_CAC", getString(R.string.global_cac40));
        indexNames.put("hq_str_b_DAX", getString(R.string.global_dax));
        indexNames.put("hq_str_b_TWSE", getString(R.string.global_twse));
        indexNames.put("hq_str_b_NKY", getString(R.string.global_nky));

        commodityNames.put("hq_str_DINIW", getString(R.string.global_diniw));
        commodityNames.put("hq_str_hf_GC", getString(R.string.global_gc));
        commodityNames.put("hq_str_hf_CL", getString(R.string.global_cl));
        commodityNames.put("hq_str_hf_SI", getString(R.string.global_si));
        commodityNames.put("hq_str_hf_CT", getString(R.string.global_ct));
        commodityNames.put("hq_str_hf_SB", getString(R.string.global_sb));
        commodityNames.put("hq_str_hf_CAD", getString(R.string.global_cad));
        commodityNames.put("hq_str_hf_ZSD", getString(R.string.global_zsd));

        // Built after both maps are filled so it holds every symbol. Index and commodity keys do
        // not overlap, so no name is overwritten.
        allNames.putAll(indexNames);
        allNames.putAll(commodityNames);

        setContentView(R.layout.global_market);
        
        headerLayout = findViewById(R.id.headerLayout);
        listView = (ListView) findViewById(R.id.list);
        loadText = (TextView)findViewById(R.id.loadText);

        // Backing list of the adapter. Case 11000 clears and refills this same instance instead of
        // replacing it, so the adapter keeps seeing the data.
        items = new ArrayList<FundListItem>();
        adapter = new GlobalMarketIndexAdapter(this, items);
        
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_market, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_refresh:
        {
            // Cancels any pending or delayed refresh, including a scheduled retry, and then runs
            // one now.
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
            break;
        }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches all quotes in one request. It returns a List<StockQuote>, or Integer -1 on failure;
     * onPostExecute tells the two apart by type.
     */
    final class MarketQuoteTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected final Object doInBackground(Object... params)
        {
            String response = HttpRequester.from(app).request("http://hq.sinajs.cn/rn=_RN_&list=b_NKY,b_UKX,b_TWSE,hkHSI,gb_dji,gb_ixic,gb_inx,hf_GC,hf_CT,hf_SB,hf_SI,hf_CL,hf_CAD,hf_ZSD,b_DAX,b_CAC,DINIW,s_sh000001,s_sz399001", "utf-8", this);
            List<StockQuote> result = null;
            
            // A null response skips parsing and leaves result null, so the failure value is
            // returned.
            if (response != null)
            {
                try
                {
                    // The parser expects statements separated by ';', each assigning a quoted,
                    // comma-separated string to a variable named after the symbol.
                    String[] codes = response.split(";");

                    result = new ArrayList<StockQuote>();

                    for (String code : codes)
                    {
                        code = code.trim();
                        // Skips fragments with no assignment, such as whitespace left after the
                        // last ';'.
                        if (!code.contains("=")) continue;

                        String[] arrValues =  code.split("=");
                        StockQuote quote = new StockQuote();

                        // Takes the second space-separated word left of '=', so 'var
                        // hq_str_gb_dji' gives 'hq_str_gb_dji', the form used as map keys.
                        String symbol = arrValues[0].split(" ")[1];
                        // Drops the first and last characters, which are the surrounding quotes. A
                        // value of three characters or fewer counts as no data and is skipped.
                        String value = arrValues[1].substring(1, arrValues[1].length() - 1);
                        if (value == null || value.length() <= 3) continue;

                        // Symbols with no display name are skipped. _CFF_ symbols are the
                        // exception: their name is the text after '_CFF_'.
                        String name = allNames.get(symbol);
                        if (symbol.contains("_CFF_")) {
                            name = symbol.substring(symbol.indexOf("_CFF_") + 5);
                        }
                        if (name == null) continue;

                        quote.setSymbol(symbol);
                        quote.setName(name);
                        float newPrice, margin, percentage;
                        String date = "";
                        
                        // Field positions differ by quote source, so the branch is chosen by a
                        // substring of the symbol, and the first branch that matches wins.
                        String[] paramArray = value.split(",");
                        if (symbol.contains("DINIW")) {
                            // DINIW
                            newPrice = Float.parseFloat(paramArray[8]);
                            // Change is derived from the previous close: a price of 102 with a
                            // previous close of 100 gives margin 2 and percentage 2.0. A previous
                            // close of 0 gives an infinite or NaN float rather than an exception.
                            float preClose = Float.parseFloat(paramArray[3]);
                            margin = newPrice - preClose;
                            percentage = (newPrice - preClose) / preClose * 100;
                        }
                        else if (symbol.contains("hkHSI")) {
                            // 香港恒生 hkHSI
                            newPrice = Float.parseFloat(paramArray[6]);
                            margin = Float.parseFloat(paramArray[7]);
                            percentage = Float.parseFloat(paramArray[8]);
                        }
                        else if (symbol.contains("_hf_")) {
                            // 期货数据 hf_GC, hf_CL, hf_CT
                            newPrice = Float.parseFloat(paramArray[0]);
                            float preClose = Float.parseFloat(paramArray[7]);
                            margin = newPrice - preClose;
                            percentage = (newPrice - preClose) / preClose * 100;
                        }
                        else if (symbol.contains("_gb_")) {
                            // 道琼斯 纳斯达克 标准普尔 gb_dji,gb_ixic,gb_inx
                            newPrice = Float.parseFloat(paramArray[1]);
                            // Here the percentage comes before the absolute change, the reverse of
                            // the default branch. Field 3 is kept as the date text.
                            percentage = Float.parseFloat(paramArray[2]);
                            margin = Float.parseFloat(paramArray[4]);
                            date = paramArray[3];
                        }
                        else if (symbol.contains("_CFF_")) {
                            // _CFF_ 合约
                            newPrice = Float.parseFloat(paramArray[3]);
                            float preClose = Float.parseFloat(paramArray[14]);
                            margin = newPrice - preClose;
                            percentage = (newPrice - preClose) / preClose * 100;
                        }
                        else {
                            // 其他数据 b_NKY,b_UKX,b_TWSE 
                            newPrice = Float.parseFloat(paramArray[1]);
                            margin = Float.parseFloat(paramArray[2]);
                            percentage = Float.parseFloat(paramArray[3]);
                            date = paramArray[4];
                        }

                        quote.setValue(newPrice);
                        quote.setMargin(margin);
                        quote.setMarginPercentage(percentage);
                        quote.setDate(date);

                        result.add(quote);
                    }
                }
                catch (Exception e) {
                    // Any parse failure, such as a bad number or a missing field, discards the
                    // whole batch, including quotes already parsed.
                    result = null;
                }
            }

            if (result == null) return Integer.valueOf(-1);

            // An empty list, when no fragment parsed, still counts as success and marks the screen
            // loaded.
            return result;
        }

        @Override
        protected final void onPostExecute(Object result)
        {
            // 11002 is sent after the result message in both cases. The handler takes messages in
            // order, so loaded is already set when 11002 checks it.
            if (result != null && result instanceof List)
            {
                handler.sendMessage(handler.obtainMessage(11000, result));
            }
            else
            {
                handler.sendEmptyMessage(11001);
            }

            handler.sendEmptyMessage(11002);
        }

        @Override
        protected final void onPreExecute()
        {
            handler.sendEmptyMessage(1999);
        }
    }

    /**
     * Created on the main thread, so its messages run there and all list and view changes happen
     * on it.
     */
    Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public final void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1999:
                {
                    setRefreshing(true);
                    break;
                }

                case 11000:
                {
                    // Rows follow the name maps, not response order: a stocks header, then each
                    // quote whose name matches an index name in map order, then an others header
                    // and the same for commodities. A quote whose name is in neither map appears
                    // in no section.
                    List<StockQuote> result = (List<StockQuote>)msg.obj;

                    items.clear();
                    List<FundListItem> newItems = new ArrayList<FundListItem>();

                    newItems.add(new FundListItem(getString(R.string.global_stocks)));
                    for (String name : indexNames.values()) {
                        for (StockQuote item : result) {
                            if (item.getName().equals(name)) {
                                newItems.add(new FundListItem(getString(R.string.global_stocks), item));
                            }
                        }
                    }

                    newItems.add(new FundListItem(getString(R.string.global_others)));
                    for (String name : commodityNames.values()) {
                        for (StockQuote item : result) {
                            if (item.getName().equals(name)) {
                                newItems.add(new FundListItem(getString(R.string.global_others), item));
                            }
                        }
                    }

                    items.addAll(newItems);
                    // Success hides the loading text and the header and stops further automatic
                    // fetches.
                    loaded = true;
                    loadText.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);

                    if (adapter != null) adapter.notifyDataSetChanged();
                    break;
                }

                case 11002:
                {
                    // Retries only while the resumed flag is set and nothing has loaded. onPause
                    // also cancels a retry already queued.
                    if (resumed && !loaded) {
                        if (!networkToastShown) {
                            Toast.makeText(GlobalMarketActivity.this,
                                    getString(R.string.pls_keep_network), Toast.LENGTH_SHORT).show();
                            networkToastShown = true;
                        }

                        // 自动重试
                        handler.removeCallbacks(refreshTask);
                        // With retryDelayMs at 8000, a failed fetch is tried again 8 seconds
                        // later, and this repeats until one succeeds.
                        handler.postDelayed(refreshTask, retryDelayMs);
                    }
                    // Ends the refresh indicator on success and on failure.
                    setRefreshing(false);
                    break;
                }
            }
        }
    };

    /**
     * Common entry for every fetch: onResume, the refresh menu and retries all post this runnable,
     * so removeCallbacks on it cancels any of them.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public final void run()
        {
            executeTask(new MarketQuoteTask(), 1);
        }
    };
}
