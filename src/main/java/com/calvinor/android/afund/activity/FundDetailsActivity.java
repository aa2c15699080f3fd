/*
 * Shows one fund's details, received as a serialized Fund under the intent extra key "fund".
 * onCreate binds every view and fills them by the fund's concrete type: open funds show
 * categories, net values, buy/sell state and a colored margin; currency funds swap to a revenue
 * bar; closed funds hide the category and trade-status rows. The star menu item toggles the fund
 * in the app's favorites and marks the screen modified, so onPause saves favorites. The holding
 * summary is rendered in onCreate and again in onResume, after the editor opened by the holding
 * button may have changed it.
 */
package com.calvinor.android.afund.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.calc.FundUtils;
import com.calvinor.android.afund.model.CloseFund;
import com.calvinor.android.afund.model.CurrencyFund;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.OpenFund;

import java.text.NumberFormat;
import java.util.Map;
import java.util.Set;

public class FundDetailsActivity extends BaseActivity {

	/**
	 * Fund being shown; set once in onCreate and read by the menu handlers and onResume.
	 */
	Fund fund;

	TextView titleView;

	TextView date1View;

	TextView value1View;

	TextView accumulatedValue1View;

	TextView marginView;

	TextView date2View;

	TextView value2View;

	TextView accumulatedValue2View;

	TextView categoryView;

	TextView companyView;

	ImageView buyStatusView;

	ImageView sellStatusView;

	ImageView arrowView;

	TextView myHoldTextView;

	Button myHoldButton;

	View myHoldSeparator;

	TextView htRateView;

	TextView cxRateView;

	TextView zsRateView;

	TextView shRateView;

	TextView jaRateView;

	/**
	 * Mirrors the favorite state and picks which menu onCreateOptionsMenu inflates.
	 */
	boolean starred;

	/**
	 * Set by the first star toggle and never cleared here, so every later pause of this screen
	 * saves favorites.
	 */
	boolean modified;

	@Override
	protected void onPause() {
		super.onPause();
		// Favorites are written only when the star was toggled, so plain viewing skips the save.
		if (modified) {
			app.saveFavorites();
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.menu_star:
			this.modified = true;
			// The new state is the inverse of what the app currently reports, not of the starred
			// field, so both end up in step.
			boolean oldStarred = this.app.isFavorite(this.fund);
			this.starred = !oldStarred;
			this.app.setFavorite(this.fund, this.starred);
			// Forces onCreateOptionsMenu to run again, so the starred or unstarred menu variant
			// replaces the current one.
			supportInvalidateOptionsMenu();
			break;
		case R.id.menu_pic:
			Intent intent = new Intent(this, FundChartActivity.class);
			Bundle bundle = new Bundle();
			// The chart screen gets the fund under the same "fund" key this screen was started
			// with.
			bundle.putSerializable("fund", fund);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getMenuInflater();

		// Four menu resources cover the two favorite states for currency and non-currency funds.
		if (this.starred) {
			inflater.inflate(fund instanceof CurrencyFund ? R.menu.fund_details_stared_currency
					: R.menu.fund_details_stared, menu);
		} else {
			inflater.inflate(fund instanceof CurrencyFund ? R.menu.fund_details_currency
					: R.menu.fund_details, menu);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Writes one star character per rate point, so a value of 3 shows three stars; zero or
	 * negative values show the no-rate string instead.
	 */
	private void showStars(TextView textView, int value) {
		if (value <= 0) {
			textView.setText(getString(R.string.no_rate));
			return;
		}
		try {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < value; i++) {
				buffer.append("★");
			}
			textView.setText(buffer.toString());
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fund_details);

		Bundle bundle = getIntent().getExtras();
		// The intent must carry the fund, since its name is read just below, before the null check
		// further down.
		this.fund = (Fund) bundle.getSerializable("fund");
		this.starred = this.app.isFavorite(this.fund);

		setTitle(this.fund.getName());

		this.myHoldTextView = (TextView) findViewById(R.id.myHoldText);
		this.myHoldButton = (Button) findViewById(R.id.myHoldButton);
		this.myHoldSeparator = findViewById(R.id.myHoldSep);
		// Currency funds get no holding summary or editor entry on this screen, so the row, its
		// button and its separator are removed from layout.
		if (this.fund instanceof CurrencyFund) {
			myHoldSeparator.setVisibility(View.GONE);
			myHoldButton.setVisibility(View.GONE);
			myHoldTextView.setVisibility(View.GONE);
		}

		this.htRateView = (TextView) findViewById(R.id.htRate);
		this.cxRateView = (TextView) findViewById(R.id.cxRate);
		this.zsRateView = (TextView) findViewById(R.id.zsRate);
		this.shRateView = (TextView) findViewById(R.id.shRate);
		this.jaRateView = (TextView) findViewById(R.id.jaRate);

		this.buyStatusView = (ImageView) findViewById(R.id.buyStatus);
		this.arrowView = (ImageView) findViewById(R.id.arrow1);
		this.sellStatusView = (ImageView) findViewById(R.id.sellStatus);

		this.titleView = (TextView) findViewById(R.id.title);
		this.categoryView = (TextView) findViewById(R.id.cate);
		this.date1View = (TextView) findViewById(R.id.date1);
		this.value1View = (TextView) findViewById(R.id.value1);
		this.accumulatedValue1View = (TextView) findViewById(R.id.aValue1);
		this.date2View = (TextView) findViewById(R.id.date2);
		this.value2View = (TextView) findViewById(R.id.value2);
		this.accumulatedValue2View = (TextView) findViewById(R.id.aValue2);

		this.marginView = (TextView) findViewById(R.id.margin1);

		this.companyView = (TextView) findViewById(R.id.company);



		final Fund fund = this.fund;

		// Shared by both margin branches: two to three fraction digits without grouping, so 1.5
		// becomes 1.50 and 1234.5678 becomes 1234.568.
		final NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(3);
		format.setMinimumFractionDigits(2);
		format.setGroupingUsed(false);

		if (fund != null) {

			// The holding summary is HTML built from the app's hold data; the spannable buffer
			// keeps its styling.
			myHoldTextView.setText(
					Html.fromHtml(FundUtils.describeHolding(app, fund)),
					BufferType.SPANNABLE);

			// add button delegation
			myHoldButton.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(FundDetailsActivity.this,
							FundEditorActivity.class);
					Bundle bundle = new Bundle();
					// Passes the same fund to the editor under the "fund" key, which the editor
					// reads in its own onCreate.
					bundle.putSerializable("fund", fund);
					intent.putExtras(bundle);
					FundDetailsActivity.this.startActivity(intent);
				}
			});

			// The rates array is read by fixed index, and the order differs from the view fields:
			// 0 ht, 1 sh, 2 cx, 3 ja, 4 zs.
			showStars(htRateView, fund.getRates()[0]);
			showStars(shRateView, fund.getRates()[1]);
			showStars(cxRateView, fund.getRates()[2]);
			showStars(jaRateView, fund.getRates()[3]);
			showStars(zsRateView, fund.getRates()[4]);

			String name = fund.getName();
			titleView.setText(name);

			String date = this.fund.getDate();
			// The date string needs at least eight characters: characters 4–5 give the month and
			// 6–7 the day, each losing one leading zero, so "20150307" shows 3, the month label,
			// 7, the day label. Both date views get the same text.
			if (date != null) {
				String month = date.substring(4, 6);
				if (month.startsWith("0")) {
					month = month.substring(1);
				}
				String day = date.substring(6, 8);
				if (day.startsWith("0")) {
					day = day.substring(1);
				}
				date1View.setText(month + getString(R.string.month) + day
						+ getString(R.string.day));
				date2View.setText(month + getString(R.string.month) + day
						+ getString(R.string.day));
			}

			if (fund instanceof OpenFund) {
				OpenFund openFund = (OpenFund) fund;
				Set<Integer> cateList = openFund.getRealCategory();
				StringBuffer sb = new StringBuffer();
				// Each category id is mapped through the static name table and followed by ", ".
				for (int k : cateList) {
					sb.append(OpenFund.categoryName.get(k) + ", ");
				}
				// Removes the comma of the last separator but keeps its space, so categories A and
				// B give "A, B "; an empty set leaves the text empty.
				if (sb.length() > 1) {
					sb.deleteCharAt(sb.length() - 2);
				}
				categoryView.setText(sb.toString());

				String value = openFund.getNetValue();
				String aValue = openFund.getAccumulatedNetValue();
				// Missing net values are replaced by the unavailable string, so the views never
				// show an empty value.
				if (FundUtils.isEmptyValue(value)) {
					value = getString(R.string.fund_value_unavailable);
				}
				if (FundUtils.isEmptyValue(aValue)) {
					aValue = getString(R.string.fund_value_unavailable);
				}
				this.value1View.setText(value);
				this.accumulatedValue1View.setText(aValue);

				int buyStatus = openFund.getBuyStatus();
				int sellStatus = openFund.getSellStatus();
				// Status 1 shows the yes image; any other code shows no.
				this.buyStatusView
						.setImageResource((buyStatus == 1) ? R.drawable.yes
								: R.drawable.no);
				this.sellStatusView
						.setImageResource((sellStatus == 1) ? R.drawable.yes
								: R.drawable.no);

				String margin = openFund.getMarginPercentage();
				// With no margin percentage, the margin view and arrow keep their layout defaults.
				if (FundUtils.isEmptyValue(margin)) {
					// ignore
				} else {
					boolean negative = false;
					String marginStr = openFund.getMargin();
					// The sign comes from the raw margin, while the text shown comes from the
					// margin percentage.
					if (marginStr != null && marginStr.startsWith("-")) {
						negative = true;
					}
					boolean zero = false;
					// If either parse throws, margin keeps its raw text and zero stays false; a
					// failure on the raw margin also skips the formatting.
					try {
						float flt = Float.parseFloat(marginStr);
						if (flt == 0) {
							zero = true;
						}
						margin = format.format(Float.parseFloat(margin));
					} catch (Exception e) {
						// ignore
					}
					// A negative margin drops the first character of the formatted text, e.g.
					// -1.2345 formats to -1.234 and shows as 1.234% in green with a down arrow;
					// positive values show red with an up arrow, and zero keeps the default color
					// with the arrow hidden but still taking space.
					if (negative) {
						this.marginView.setText(margin.substring(1) + "%");
						this.marginView.setTextColor(getResources().getColor(
								R.color.darkGreen));
						this.arrowView.setVisibility(View.VISIBLE);
						this.arrowView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.down_g));
					} else if (zero) {
						this.marginView.setText(margin + "%");
						this.arrowView.setVisibility(View.INVISIBLE);
					} else {
						this.marginView.setText(margin + "%");
						this.marginView.setTextColor(getResources().getColor(
								R.color.red));
						this.arrowView.setVisibility(View.VISIBLE);
						this.arrowView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.up_r));
					}
				}
			} else if (fund instanceof CurrencyFund) {
				CurrencyFund cFund = (CurrencyFund) fund;

				// Currency funds replace the open/close value bar with the revenue bar and hide
				// the buy/sell status row, which is the parent of the buy status image.
				findViewById(R.id.openCloseBar).setVisibility(View.GONE);
				findViewById(R.id.currencyBar).setVisibility(View.VISIBLE);

				this.categoryView.setText("货币型");

				((View) this.buyStatusView.getParent())
						.setVisibility(View.GONE);

				String revenue = cFund.getRevenue();
				String revenuePct = cFund.getRevenuePct();

				if (FundUtils.isEmptyValue(revenue)) {
					revenue = getString(R.string.fund_value_unavailable);
				}
				if (FundUtils.isEmptyValue(revenuePct)) {
					revenuePct = getString(R.string.fund_value_unavailable);
				}
				// Revenue and its percentage reuse the second pair of value views, with the
				// unavailable string for missing values.
				this.value2View.setText(revenue);
				this.accumulatedValue2View.setText(revenuePct);

			} else if (fund instanceof CloseFund) {
				((View) this.categoryView.getParent()).setVisibility(View.GONE);
				((View) this.buyStatusView.getParent())
						.setVisibility(View.GONE);

				// Closed funds hide the category and trade-status rows above, then fill their net
				// values the same way open funds do.
				CloseFund closeFund = (CloseFund) fund;
				String value = closeFund.getNetValue();
				String aValue = closeFund.getAccumulatedNetValue();
				if (FundUtils.isEmptyValue(value)) {
					value = getString(R.string.fund_value_unavailable);
				}
				if (FundUtils.isEmptyValue(aValue)) {
					aValue = getString(R.string.fund_value_unavailable);
				}
				this.value1View.setText(value);
				this.accumulatedValue1View.setText(aValue);

				// The margin handling repeats the open fund branch, but reads the closed fund's
				// margin percentage and margin.
				String margin = closeFund.getMarginPct();
				if (FundUtils.isEmptyValue(margin)) {
					// ignore
				} else {
					boolean negative = false;
					String marginStr = closeFund.getMargin();
					if (marginStr != null && marginStr.startsWith("-")) {
						negative = true;
					}
					boolean zero = false;
					try {
						float flt = Float.parseFloat(marginStr);
						if (flt == 0) {
							zero = true;
						}
						margin = format.format(Float.parseFloat(margin));
					} catch (Exception e) {
						// ignore
					}
					if (negative) {
						this.marginView.setText(margin.substring(1) + "%");
						this.marginView.setTextColor(getResources().getColor(
								R.color.darkGreen));
						this.arrowView.setVisibility(View.VISIBLE);
						this.arrowView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.down_g));
					} else if (zero) {
						this.marginView.setText(margin + "%");
						this.arrowView.setVisibility(View.INVISIBLE);
					} else {
						this.marginView.setText(margin + "%");
						this.marginView.setTextColor(getResources().getColor(
								R.color.red));
						this.arrowView.setVisibility(View.VISIBLE);
						this.arrowView.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.up_r));
					}
				}

			}

			// The company name is shown in parentheses only when the id is set and the app's
			// company map has a non-empty name for it; otherwise the view keeps its layout text.
			String companyId = fund.getCompanyId();
			if (!TextUtils.isEmpty(companyId)) {
				Map<String, String> companies = app.getCompanies();
				String companyName = companies.get(companyId);
				if (!TextUtils.isEmpty(companyName)) {
					this.companyView.setText(" (" + companyName + ")");
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-renders the holding summary on every resume, so edits made in the editor screen
		// appear on return; onCreate has already rendered it once before the first resume.
		if (this.fund != null) {

			myHoldTextView.setText(
					Html.fromHtml(FundUtils.describeHolding(app, fund)),
					BufferType.SPANNABLE);
		}

	}

}
