/*
 * Shows fund lists in three tabbed pages built from the application's shared fund bundle,
 * optionally narrowed by a search string or to the user's favorites and holdings, and reports
 * fetch progress in a status bar. On first start a worker runnable loads the cached bundle and,
 * when it is missing or stale, starts the update service. The service's broadcasts drive
 * updateLoadState. Its state 4 builds a filtered, sorted copy off the UI thread, stores it in the
 * public fundBundle field and broadcasts "update". The sort dialog re-sorts that copy, and
 * updateTotals sums holdings for the my-funds view.
 */
package com.calvinor.android.afund.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.calvinor.android.afund.R;
import com.calvinor.android.afund.adapter.FundsPagerAdapter;
import com.calvinor.android.afund.calc.FundUtils;
import com.calvinor.android.afund.model.CloseFund;
import com.calvinor.android.afund.model.CloseFundComparator;
import com.calvinor.android.afund.model.CurrencyFund;
import com.calvinor.android.afund.model.CurrencyFundComparator;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.FundBundle;
import com.calvinor.android.afund.model.NewFundHoldData;
import com.calvinor.android.afund.model.OpenFund;
import com.calvinor.android.afund.model.OpenFundComparator;
import com.calvinor.android.afund.service.FundsUpdateService;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The state fields below are touched both on the UI thread and on worker threads started by
 * fetchRunnable, updateLoadState and the sort dialog. searchQuery and showMyHoldOnly come from the
 * launching intent and decide which funds each copy keeps.
 */
public class FundsActivity extends BaseActivity {

    ViewPager pager;
    TextView loadText;
    ImageView loadButton;
    FundsPagerAdapter pagerAdapter;

    /**
     * Substring matched against fund names and codes, set once in onCreate from the "search"
     * extra; null means no search filter.
     */
    String searchQuery;
    /**
     * Set from the "showMyHoldOnly" extra, which openMyFunds passes when it launches a new
     * instance; it also switches the menu, the title and the totals line.
     */
    public boolean showMyHoldOnly;
    /**
     * Becomes true once a filtered copy has been published. Until then, menu items other than Home
     * show a wait toast, and fetches show the center loading text.
     */
    boolean dataLoaded;
    /**
     * Last state passed to updateLoadState; onStart uses it to decide whether to republish the
     * data.
     */
    int fetchState;
    /**
     * Stops the refresh tap from starting a second forced update. It is set by fetchRunnable and
     * state 1, and cleared by states 3, 4 and -1.
     */
    boolean loading = false;

    Dialog sortDialog;
    /**
     * Index chosen in the sort dialog, passed as the first comparator argument; it starts at 0.
     */
    int sortOrder;
    TextView centerLoadText;
    View overlay;
    TextView myFundsText;
    TextView totalText;

    /**
     * Filtered and sorted copy published by updateLoadState(4), null until the first copy is
     * built; app.fundBundle stays the unfiltered source.
     */
    public FundBundle fundBundle;

    /**
     * Created during field initialization on the UI thread, so runnables posted to it run on the
     * main thread; fetchRunnable uses it to get back from its worker thread.
     */
    Handler handler = new Handler();

    /**
     * Run once on a worker thread from onStart. It reads the bundle held by app, falling back to
     * app.loadFundBundle() and caching a non-null result, then posts state 4 so cached data shows
     * at once.
     */
    Runnable fetchRunnable = new Runnable() {

        @Override
        public void run() {
            loading = true;
            FundBundle fund = app.fundBundle;
            if (fund == null) {
                fund = app.loadFundBundle();
                if (fund != null) {
                    app.fundBundle = fund;
                }
            }
            if (fund != null) {
                // updateLoadState touches views, so it is posted to the UI thread rather than
                // called here.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateLoadState(4);
                    }
                });
            }
            // Data older than 10 * 60 * 1000 = 600000 ms (ten minutes), or none at all, triggers a
            // forced update. The service is started only while app.updating is false.
            if (fund == null || (System.currentTimeMillis() - fund.getUpdateTime()) > 10 * 60 * 1000) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // app.updating is checked on the UI thread when the post runs, so an
                        // update already under way is not started again.
                        if (!app.updating) {
                            updateLoadState(1);
                            Intent i = new Intent(FundsActivity.this, FundsUpdateService.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("force", true);
                            i.putExtras(bundle);
                            startService(i);
                        }
                    }
                });
            }
        }
    };

    /**
     * Marks that fetchRunnable has been launched. onStart launches it on the first start only and
     * afterwards repeats the staleness check inline.
     */
    boolean threadStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            if (b.containsKey("search")) {
                searchQuery = b.getString("search");
            }
        }
        if (b != null) {
            if (b.containsKey("showMyHoldOnly")) {
                showMyHoldOnly = b.getBoolean("showMyHoldOnly");
            }
        }

        setContentView(R.layout.funds);

        myFundsText = (TextView) findViewById(R.id.myFunds);
        totalText = (TextView) findViewById(R.id.total);

        // In my-funds mode the my-funds link is hidden; otherwise tapping it launches a new
        // instance in that mode.
        if (showMyHoldOnly) {
            setTitle(getString(R.string.my_fund));
            myFundsText.setVisibility(View.GONE);
        } else {
            myFundsText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openMyFunds();
                }
            });
        }

        overlay = findViewById(R.id.overlay);

        String[] titles = new String[] {
            getResources().getString(R.string.cat_open), getResources().getString(R.string.cat_currency),
            getResources().getString(R.string.cat_close)
        };

        pagerAdapter = new FundsPagerAdapter(this, getSupportFragmentManager(), titles);

        pager = (ViewPager) findViewById(R.id.pager);
        // A limit of titles.length - 1 = 2 keeps all three pages alive while any one of them is
        // shown.
        pager.setOffscreenPageLimit(titles.length - 1);
        pager.setAdapter(pagerAdapter);

        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setViewPager(pager);

        loadText = (TextView) findViewById(R.id.loadText);
        loadButton = (ImageView) findViewById(R.id.loadButton);

        centerLoadText = (TextView) findViewById(R.id.centerLoadText);

        // The whole parent of the load button is the tap target for a manual forced refresh, which
        // is ignored while loading is true.
        View parent = (View) loadButton.getParent();
        parent.setFocusable(true);
        parent.setFocusableInTouchMode(true);
        parent.setClickable(true);
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    updateLoadState(1);
                    Intent i = new Intent(FundsActivity.this, FundsUpdateService.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("force", true);
                    i.putExtras(bundle);
                    startService(i);
                }
            }
        });
    }

    // states: 1 fetching, 3 fetched, 4 parsed, -1 failed
    void updateLoadState(int state) {
        // The checks are separate ifs in the order 3, 4, -1, 1, and at most one matches per call.
        fetchState = state;
        // Fetched but not yet parsed: the status line says parsing, and loading is released so the
        // refresh tap works again.
        if (state == 3) {
            centerLoadText.setVisibility(View.GONE);
            loadText.setText(getString(R.string.data_fetched_parsing));
            loading = false;
        }
        // Parsed: filtering and sorting of a copy run on a new thread while the overlay covers the
        // pages. The status text and animation below are updated at once on the calling thread,
        // without waiting for that work.
        if (state == 4) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (overlay != null)
                                overlay.setVisibility(View.VISIBLE);
                        }
                    });
                    FundBundle fundCopy = null;
                    try {
                        // Filtering works on a clone, so the setOpen, setCurrency and setClose
                        // calls below replace lists in the copy, not in app.fundBundle.
                        fundCopy = app.fundBundle.clone();
                    } catch (CloneNotSupportedException ignore) {
                    }
                    // Search keeps funds whose name or code contains the query as a case-sensitive
                    // substring. For example, query "50" keeps code "510050" and drops "160119".
                    if (searchQuery != null) {
                        List<OpenFund> openFunds = fundCopy.getOpen();
                        List<CurrencyFund> currencyFunds = fundCopy.getCurrency();
                        List<CloseFund> closeFunds = fundCopy.getClose();
                        List<OpenFund> myOpen = new ArrayList<OpenFund>();
                        List<CurrencyFund> myCurrency = new ArrayList<CurrencyFund>();
                        List<CloseFund> myClose = new ArrayList<CloseFund>();
                        for (OpenFund openFund : openFunds) {
                            if (openFund.getName().contains(searchQuery) || openFund.getCode().contains(searchQuery)) {
                                myOpen.add(openFund);
                            }
                        }
                        for (CurrencyFund currency : currencyFunds) {
                            if (currency.getName().contains(searchQuery) || currency.getCode().contains(searchQuery)) {
                                myCurrency.add(currency);
                            }
                        }
                        for (CloseFund closeFund : closeFunds) {
                            if (closeFund.getName().contains(searchQuery) || closeFund.getCode().contains(searchQuery)) {
                                myClose.add(closeFund);
                            }
                        }
                        fundCopy.setCurrency(myCurrency);
                        fundCopy.setClose(myClose);
                        fundCopy.setOpen(myOpen);
                    }
                    // This runs after the search filter, so both can apply together. Open and
                    // close funds stay if they are a favorite or held; currency funds stay only if
                    // they are a favorite.
                    if (showMyHoldOnly) {
                        List<OpenFund> openFunds = fundCopy.getOpen();
                        List<CurrencyFund> currencyFunds = fundCopy.getCurrency();
                        List<CloseFund> closeFunds = fundCopy.getClose();
                        List<OpenFund> myOpen = new ArrayList<OpenFund>();
                        List<CurrencyFund> myCurrency = new ArrayList<CurrencyFund>();
                        List<CloseFund> myClose = new ArrayList<CloseFund>();
                        for (OpenFund openFund : openFunds) {
                            if (app.isFavorite(openFund) || FundUtils.hasHoldings(app, openFund)) {
                                myOpen.add(openFund);
                            }
                        }
                        for (CurrencyFund currency : currencyFunds) {
                            if (app.isFavorite(currency)) {
                                myCurrency.add(currency);
                            }
                        }
                        for (CloseFund closeFund : closeFunds) {
                            if (app.isFavorite(closeFund) || FundUtils.hasHoldings(app, closeFund)) {
                                myClose.add(closeFund);
                            }
                        }
                        fundCopy.setCurrency(myCurrency);
                        fundCopy.setClose(myClose);
                        fundCopy.setOpen(myOpen);
                    }
                    // All three lists are sorted with the current sortOrder before the copy is
                    // published, with 1 as the second comparator argument in every call.
                    Collections.sort(fundCopy.getOpen(), new OpenFundComparator(sortOrder, 1));
                    Collections.sort(fundCopy.getCurrency(), new CurrencyFundComparator(sortOrder, 1));
                    Collections.sort(fundCopy.getClose(), new CloseFundComparator(sortOrder, 1));
                    // Assigned on the worker thread; the UI-thread runnable below reads it after
                    // this point.
                    fundBundle = fundCopy;

                    FundsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The "update" local broadcast announces the new copy, and dataLoaded
                            // then unlocks the menu.
                            if (fundBundle != null) {
                                LocalBroadcastManager.getInstance(FundsActivity.this).sendBroadcast(
                                        new Intent("update"));
                                dataLoaded = true;
                                centerLoadText.setVisibility(View.GONE);
                            }

                            // Totals are computed from app.fundBundle and app.holdDatas, not from
                            // the filtered copy.
                            updateTotals();
                            overlay.setVisibility(View.GONE);
                        }
                    });
                }
            }).start();
            centerLoadText.setVisibility(View.GONE);
            // Shows the update time of app.fundBundle as month-day hour:minute, e.g. 03-07 14:05.
            long time = app.fundBundle.getUpdateTime();
            loadText.setText(getString(R.string.data_updated_at) + " "
                    + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)));
            loadButton.clearAnimation();
            loading = false;
        }
        // Failed: the status line reports failure and the rotation stops; lists already shown stay
        // in place.
        if (state == -1) {
            centerLoadText.setVisibility(View.GONE);
            loadText.setText(getString(R.string.data_fetch_failed));
            loadButton.clearAnimation();
            loading = false;
        }
        // Fetching: the center text appears only before any data has been published, so a refresh
        // over existing lists just spins the load button.
        if (state == 1) {
            loading = true;
            if (!dataLoaded) {
                centerLoadText.setVisibility(View.VISIBLE);
            }
            loadText.setText(getString(R.string.data_fetching));
            loadButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered for five actions, but onReceive acts only on fetched, parsed and failed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.calvinor.android.afund.action.FUNDS_UPDATE_END");
        intentFilter.addAction("com.calvinor.android.afund.action.FUNDS_UPDATE_STARTED");
        intentFilter.addAction("com.calvinor.android.afund.action.FUNDS_UPDATE_FETCHED");
        intentFilter.addAction("com.calvinor.android.afund.action.FUNDS_UPDATE_PARSED");
        intentFilter.addAction("com.calvinor.android.afund.action.FUNDS_UPDATE_FAILED");
        registerReceiver(updateReceiver, intentFilter);
        // The first start runs the full load on a worker thread; later starts reuse app.fundBundle
        // directly on the UI thread.
        if (!threadStarted) {
            new Thread(fetchRunnable).start();
            threadStarted = true;
        } else {
            FundBundle fund = app.fundBundle;
            // Republishes the copy when data exists and the last state was neither parsed nor
            // failed. This covers broadcasts that arrived while the receiver was unregistered
            // after onStop.
            if (fetchState != 4 && fetchState != -1 && fund != null) {
                updateLoadState(4);
            }
            // Same ten-minute staleness rule as fetchRunnable, posted to the handler so it runs
            // after onStart returns.
            if (fund == null || (System.currentTimeMillis() - fund.getUpdateTime()) > 10 * 60 * 1000) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!app.updating) {
                            updateLoadState(1);
                            Intent i = new Intent(FundsActivity.this, FundsUpdateService.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("force", true);
                            i.putExtras(bundle);
                            startService(i);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onStop() {
        try {
            // Any exception, such as for a receiver that is not registered, is ignored, so
            // super.onStop() is always reached.
            unregisterReceiver(updateReceiver);
        } catch (Exception ignored) {
        }
        super.onStop();
    }

    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Fetched maps to state 3, failed to -1 and parsed to 4; a receiver registered this
            // way is dispatched on the main thread.
            if (action.equals("com.calvinor.android.afund.action.FUNDS_UPDATE_FETCHED")) {
                updateLoadState(3);
            } else if (action.equals("com.calvinor.android.afund.action.FUNDS_UPDATE_FAILED")) {
                updateLoadState(-1);
            } else if (action.equals("com.calvinor.android.afund.action.FUNDS_UPDATE_PARSED")) {
                updateLoadState(4);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // My-funds mode inflates a separate menu; either may carry the search item wired below.
        if (!showMyHoldOnly) {
            getMenuInflater().inflate(R.menu.funds, menu);
        } else {
            getMenuInflater().inflate(R.menu.funds_my, menu);
        }
        this.menu = menu;

        if (this.menu != null) {
            final MenuItem searchItem = this.menu.findItem(R.id.menu_search);
            if (searchItem != null) {
                View view = MenuItemCompat.getActionView(searchItem);
                if (view != null && view instanceof SearchView) {
                    final SearchView searchView = (SearchView) view;
                    // The listeners get this activity and the menu item; they are attached only
                    // when the action view is a SearchView.
                    searchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this, searchItem, searchView));
                    searchView.setOnQueryTextListener(new SearchQueryListener(this, searchItem));
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Until the first copy is published, every item except Home shows a wait toast and falls
        // through to the superclass.
        if (!dataLoaded && id != android.R.id.home) {
            Toast.makeText(this, getString(R.string.menu_click_plese_wait), Toast.LENGTH_SHORT).show();
            return super.onOptionsItemSelected(item);
        }

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home hides the soft keyboard before finishing.
                hideSoftKeyboard();
                finish();
                return true;
            case R.id.menu_myfund:
                openMyFunds();
                return true;
            case R.id.menu_sort:
                // The dialog is built on first use and shown again later; each choice goes through
                // the same click listener.
                if (sortDialog != null) {
                    sortDialog.show();
                    return true;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.fund_sort_title);
                builder.setSingleChoiceItems(getResources().getStringArray(R.array.sort), sortOrder, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // Picking an item closes the dialog, stores the index and re-sorts on a
                        // new thread while the overlay is shown.
                        dialog.dismiss();
                        //show overlay
                        overlay.setVisibility(View.VISIBLE);
                        sortOrder = which;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Sorts the published copy's lists in place without cloning, then
                                // broadcasts "update" again. fundBundle is non-null here because
                                // dataLoaded is only set when it is.
                                FundBundle fundCopy = fundBundle;
                                Collections.sort(fundCopy.getOpen(), new OpenFundComparator(sortOrder, 1));
                                Collections.sort(fundCopy.getCurrency(), new CurrencyFundComparator(sortOrder, 1));
                                Collections.sort(fundCopy.getClose(), new CloseFundComparator(sortOrder, 1));
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (fundBundle != null) {
                                            LocalBroadcastManager.getInstance(FundsActivity.this).sendBroadcast(
                                                    new Intent("update"));
                                            dataLoaded = true;
                                            centerLoadText.setVisibility(View.GONE);
                                        }
                                        //dismiss overlay
                                        overlay.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }).start();
                    }
                });
                sortDialog = builder.create();
                sortDialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    void openMyFunds() {
        // Launches a new instance with showMyHoldOnly set and no search extra, so that instance
        // starts without a search filter.
        Intent intent = new Intent(this, FundsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("showMyHoldOnly", true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An existing copy is announced with "update-adapter", a different action from the
        // "update" sent after building or sorting.
        if (fundBundle != null) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("update-adapter"));
            dataLoaded = true;
            centerLoadText.setVisibility(View.GONE);
        }

        updateTotals();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle("");
        }

        // A non-empty search sets the title to the search or my-funds label, a colon and the
        // query, e.g. "<label> : 50".
        if (searchQuery != null && searchQuery.length() > 0) {
            setTitle((showMyHoldOnly ? getString(R.string.my_fund) : getString(R.string.search)) + " : " + searchQuery);
        }
    }

    @Override
    protected void onPause() {
        // Favorites are saved on each pause, before super.onPause().
        app.saveFavorites();
        super.onPause();
    }

    /**
     * Builds the totals line only in my-funds mode; in other modes totalText is left as laid out.
     */
    void updateTotals() {
        if (!showMyHoldOnly) {
            return;
        }

        String text = null;

        // sum[0]: total value, sum[1]: total earnings, sum[2]: total absolute earnings
        double[] sum;
        FundBundle allFunds = app.fundBundle;
        // Without hold data or a bundle, all sums stay zero and the line is hidden.
        if (app.holdDatas != null && allFunds != null) {
            List<OpenFund> openFunds = allFunds.getOpen();
            List<CloseFund> closeFunds = allFunds.getClose();
            Map<String, List<NewFundHoldData>> holdMap = app.holdDatas.getMap();
            double totalEarn = 0.0;
            double totalAbsEarn = 0.0;
            double totalAmount = 0.0;
            // Each held code is looked up case-insensitively among open funds first, then close
            // funds. Currency funds are not searched, so their holdings add nothing.
            for (String code : holdMap.keySet()) {
                List<NewFundHoldData> holds = holdMap.get(code);
                Fund fund = null;
                for (Fund openFund : openFunds) {
                    if (openFund.getCode().equalsIgnoreCase(code)) {
                        fund = openFund;
                        break;
                    }
                }
                if (fund == null) {
                    for (Fund closeFund : closeFunds) {
                        if (closeFund.getCode().equalsIgnoreCase(code)) {
                            fund = closeFund;
                            break;
                        }
                    }
                }
                if (fund != null) {
                    double netValue = FundUtils.parseNetValue(fund);
                    // A fund whose parsed net value is 0.0 is skipped and adds nothing to any sum.
                    if (netValue == 0.0) {
                        continue;
                    }
                    double invest = 0.0;
                    double number = 0.0;
                    // Null hold records are skipped; invest and number add up over the remaining
                    // records for the code.
                    for (NewFundHoldData data : holds) {
                        if (data != null) {
                            invest += data.getInvest();
                            number += data.getNumber();
                        }
                    }
                    // Example: 1000 units at net value 1.25 with 1100 invested give amount 1250
                    // and earn 150. A second fund earning -40 makes totalEarn 110 and totalAbsEarn
                    // 190.
                    double amount = number * netValue;
                    double earn = amount - invest;
                    totalEarn += earn;
                    totalAmount += amount;
                    totalAbsEarn += Math.abs(earn);
                }
            }
            sum = new double[] {totalAmount, totalEarn, totalAbsEarn};
        } else {
            sum = new double[] {0.0, 0.0, 0.0};
        }

        // The line appears only when the total amount is non-zero.
        if (sum[0] != 0) {
            // Formats with 2 to 3 fraction digits and no grouping, so 1250 prints as 1250.00 and
            // 12.3456 as 12.346.
            NumberFormat nf = NumberFormat.getNumberInstance();
            nf.setMaximumFractionDigits(3);
            nf.setMinimumFractionDigits(2);
            nf.setGroupingUsed(false);

            String color;
            // The font color follows the sign of total earnings: one color for a loss, another for
            // a gain, and black for exactly zero.
            if (sum[1] < 0) {
                color = "#008000";
            } else if (sum[1] > 0) {
                color = "#FF0000";
            } else {
                color = "black";
            }

            // The text is HTML wrapped in a font tag so Html.fromHtml can color it. It shows
            // earnings first, then the total amount in parentheses.
            StringBuffer sb = new StringBuffer();
            sb.append("<font color='" + color + "'>");
            sb.append(app.getResources().getString(R.string.fund_earn_total) + " " + nf.format(sum[1]) + " ("
                    + app.getResources().getString(R.string.fund_amount_total) + " " + nf.format(sum[0]) + ")");
            sb.append("</font>");
            text = sb.toString();
        }

        // text stays null when the amount is zero, which hides the line.
        if (!TextUtils.isEmpty(text)) {
            totalText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
            totalText.setVisibility(View.VISIBLE);
        } else {
            totalText.setVisibility(View.GONE);
        }
    }

}
