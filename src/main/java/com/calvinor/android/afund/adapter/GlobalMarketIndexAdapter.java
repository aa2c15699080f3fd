/*
 * Renders a list that mixes group headers with market index rows. Header items show their group
 * name, and index items show name, value, change and percentage change, coloured by direction.
 * upRed, set true in the constructor, decides whether rises are red and falls green or the
 * reverse.
 */
package com.calvinor.android.afund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.FundListItem;

import java.text.NumberFormat;
import java.util.List;

public final class GlobalMarketIndexAdapter extends ArrayAdapter<FundListItem> {

  private List<FundListItem> items;

  boolean upRed = false;

  private Context context;
  LayoutInflater inflater;

  public GlobalMarketIndexAdapter(Context c, List<FundListItem> items) {
    super(c, R.layout.global_market_index_item, items);
    this.items = items;
    context = c;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    upRed = true;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    FundListItem item = items.get(position);
    if (item != null) {

      if (item.isGroup()) {
        // A new view is inflated for every row and convertView is never reused, so header and
        // index rows cannot receive each other's layouts.
        convertView = inflater.inflate(R.layout.list_header, null);
        ((TextView) convertView.findViewById(R.id.headerTitle)).setText(item.getGroup());

      } else {

        convertView = inflater.inflate(R.layout.global_market_index_item, null);

        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView value = (TextView) convertView.findViewById(R.id.value);
        TextView margin = (TextView) convertView.findViewById(R.id.margin);
        TextView marginPct = (TextView) convertView.findViewById(R.id.marginPct);

        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
        NumberFormat percentageFormat = NumberFormat.getNumberInstance();
        // Change and percentage always show exactly two decimals in the default locale: 1.2
        // becomes "1.20" and 1.234 becomes "1.23". The raw value uses String.valueOf instead.
        percentageFormat.setMinimumFractionDigits(2);
        percentageFormat.setMaximumFractionDigits(2);

        float _value = item.getIndex().getValue();
        float _margin = item.getIndex().getMargin();
        float _marginPct = item.getIndex().getMarginPercentage();

        String sValue = String.valueOf(_value);
        String sMarginPct = percentageFormat.format(_marginPct);
        String sMargin = percentageFormat.format(_margin);

        name.setText(item.getIndex().getName().trim());
        value.setText(sValue.trim());
        margin.setText(sMargin);
        marginPct.setText(sMarginPct + "%");

        int color = context.getResources().getColor(R.color.black);
        // With upRed false the sign is flipped, so the red branch then marks a fall: -0.5 becomes
        // 0.5 and is shown in red.
        if (!upRed) _marginPct = 0f - _marginPct;

        int red = context.getResources().getColor(R.color.red);
        int green = context.getResources().getColor(R.color.down_green);

        // The percentage alone sets the colour of both change fields; exactly 0 keeps them black.
        if (_marginPct > 0f) {
          color = red;
          margin.setTextColor(color);
          marginPct.setTextColor(color);
        } else if (_marginPct < 0f) {
          color = green;
          margin.setTextColor(color);
          marginPct.setTextColor(color);
        } else {
          margin.setTextColor(color);
          marginPct.setTextColor(color);
        }
      }
    }

    return convertView;
  }

}
