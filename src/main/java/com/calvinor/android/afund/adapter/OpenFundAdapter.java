/*
 * Binds one open-ended fund into a list row: code, name, date, net and accumulated values, the
 * daily change with colour and arrow, an optional holdings summary, a held marker and a favourite
 * star. The holdings summary appears only if the hosting FundsActivity had showMyHoldOnly set when
 * the adapter was built. A tap on the star goes to StarClickListener, which toggles the favourite
 * off the UI thread.
 */
package com.calvinor.android.afund.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.activity.FundsActivity;
import com.calvinor.android.afund.calc.FundUtils;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.OpenFund;

import java.util.List;

public final class OpenFundAdapter extends FundListAdapter<OpenFund> {

  boolean showHolding;

  public OpenFundAdapter(Context c, List<OpenFund> funds) {
    super(c, funds);
    // The context must be a FundsActivity or this cast throws; the flag is read once, so later
    // changes to showMyHoldOnly do not reach this adapter.
    showHolding = ((FundsActivity) c).showMyHoldOnly;
  }

  @Override
  protected final View bindView(final Fund rawFund, View convertView) {
    final OpenFund fund = (OpenFund) rawFund;
    // Rows are recycled, so every view below is reset on each bind, not only when it is first
    // inflated.
    if (convertView == null) {

      convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
          .inflate(R.layout.funds_open_item, null);
    }

    View starWrapper = convertView.findViewById(R.id.starWrapper);
    ImageView star = (ImageView) convertView.findViewById(R.id.star);
    ImageView hold = (ImageView) convertView.findViewById(R.id.hold);
    
    TextView code = (TextView) convertView.findViewById(R.id.code);
    TextView name = (TextView) convertView.findViewById(R.id.name);
    TextView date = (TextView) convertView.findViewById(R.id.dateTime);
    TextView netValue = (TextView) convertView.findViewById(R.id.netValue);
    TextView percentage = (TextView) convertView.findViewById(R.id.marginPercentage);
    ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);

    TextView myHold = (TextView) convertView.findViewById(R.id.myHoldText);
    // The summary is hidden first because a recycled row may still show another fund's holdings.
    myHold.setVisibility(View.GONE);
    if (showHolding && FundUtils.hasHoldings(app, fund)) {
      myHold.setVisibility(View.VISIBLE);
      myHold.setText(Html.fromHtml(FundUtils.describeHolding(app, rawFund)), TextView.BufferType.SPANNABLE);
    }
    hold.setVisibility(isHeld(fund) ? View.VISIBLE : View.INVISIBLE);
    // The arrow starts hidden and is shown only in the rise and fall branches below, so it stays
    // hidden when the percentage is blank.
    arrow.setVisibility(View.INVISIBLE);
    
    String fName = fund.getName();
    code.setText(fund.getCode());
    name.setText(fName);
    date.setText(fund.getShortDate());
    
    String value = fund.getNetValue();
    String acc = fund.getAccumulatedNetValue();
    // Builds the value followed by "(", the accumulated label, a space, the accumulated value and
    // ")", putting the unavailable text in place of either part when it is blank.
    StringBuffer valBuffer = new StringBuffer();
    if (!isBlank(value)) {
      valBuffer.append(value);
    } else {
      valBuffer.append(getString(R.string.fund_value_unavailable));
    }
    
    if (!isBlank(acc)) {
      valBuffer.append("(" + getString(R.string.fund_value_accumulate) + " " + acc + ")");
    } else {
      valBuffer.append("(" + getString(R.string.fund_value_accumulate) + " " + getString(R.string.fund_value_unavailable) + ")");
    }
    
    netValue.setText(valBuffer.toString());

    String margin = fund.getMarginPercentage();
    if (!isBlank(margin)) {
      String marginValue = fund.getMargin();
      boolean noChange = false;
      // The direction comes from the sign of the raw change string, not from the parsed number.
      boolean down = marginValue != null && marginValue.startsWith("-");
      float m = 0f;

      // If either parse fails, margin keeps its raw text and noChange stays false, so an
      // unparsable non-negative change is shown as a rise.
      try {
        m = Float.parseFloat(marginValue);
        noChange = m == 0f;
        margin = numberFormat.format(Float.parseFloat(margin));
      } catch (Exception e) {
      }
      if (down) {
        // Drops the first character, the minus sign when the formatted text keeps it: if
        // numberFormat gives "-1.5", the row shows "1.5%" in green with the down arrow.
        percentage.setText(margin.substring(1) + "%");
        percentage.setTextColor(context.getResources().getColor(R.color.darkGreen));
        arrow.setVisibility(View.VISIBLE);
        arrow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.down_g));
      } else if (noChange) {
        percentage.setText(margin + "%");
        percentage.setTextColor(context.getResources().getColor(R.color.black));
        arrow.setVisibility(View.INVISIBLE);
      } else {
        percentage.setText(margin + "%");
        percentage.setTextColor(context.getResources().getColor(R.color.red));
        arrow.setVisibility(View.VISIBLE);
        arrow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.up_r));
      }
    } else {
      percentage.setText(getString(R.string.fund_value_unavailable));
      percentage.setTextColor(context.getResources().getColor(R.color.black));
    }
    percentage.setVisibility(View.VISIBLE);

    star.setBackgroundResource(app.isFavorite(fund) ? R.drawable.btn_star_big_buttonless_on : R.drawable.btn_star_big_buttonless_off);
    // A new listener is set on each bind and replaces the one left from the fund the recycled row
    // showed before.
    starWrapper.setOnClickListener(new StarClickListener(this, fund, star));
    return convertView;
  }
}
