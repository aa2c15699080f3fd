/*
 * Binds one money-market fund to a funds_currency_item row: code, name, date, the revenue figure,
 * a signed revenue percentage colored by sign, and a favorite star. Unlike the closed-fund rows it
 * has no hold icon or arrow, and FundListAdapter.getView gives these rows no long-press menu.
 */
package com.calvinor.android.afund.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.CurrencyFund;
import com.calvinor.android.afund.model.Fund;

import java.util.List;

public final class CurrencyFundAdapter extends FundListAdapter<CurrencyFund> {
    
    public CurrencyFundAdapter(Context context, List<CurrencyFund> funds) {
        
        super(context, funds);
    }
    
    @Override
    protected final View bindView(final Fund fund, View view) {
        
        final CurrencyFund currencyFund = (CurrencyFund) fund;
        
        if(view == null) {
            
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.funds_currency_item, null);
        }

        final View starWrapperView = view.findViewById(R.id.starWrapper);
        final ImageView starView = (ImageView) view.findViewById(R.id.star);

        TextView codeView = (TextView) view.findViewById(R.id.code);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView dateTimeView = (TextView) view.findViewById(R.id.dateTime);
        TextView netValueView = (TextView) view.findViewById(R.id.netValue);
        TextView marginView = (TextView) view.findViewById(R.id.marginPercentage);
        
        String name = currencyFund.getName();
        
        codeView.setText(currencyFund.getCode());
        nameView.setText(name);
        dateTimeView.setText(currencyFund.getShortDate());
        
        // Blank revenue, including the literal "null", shows the unavailable text.
        String revenue = currencyFund.getRevenue();
        StringBuffer buffer = new StringBuffer();
        
        if (! isBlank(revenue)) {
            
            buffer.append(revenue);
        } else {
            
            buffer.append(getString(R.string.fund_value_unavailable));
        }
        
        netValueView.setText(buffer.toString());
        
        String revenuePct = currencyFund.getRevenuePct();
        
        if (! isBlank(revenuePct)) {

            // The sign is captured before formatting only to choose the color, and the minus stays
            // in the text: "-0.5" shows as "-0.50%" in dark green and "1.2" as "1.20%" in red.
            boolean isNegative = revenuePct.startsWith("-") ? true : false;
            
            try {

                revenuePct = numberFormat.format(Float.parseFloat(revenuePct));
            } catch (Exception e) {
            }

            if (isNegative) {
                
                marginView.setText(revenuePct + "%");
                marginView.setTextColor(this.context.getResources().getColor( R.color.darkGreen ));
            } else {
                
                marginView.setText(revenuePct + "%");
                marginView.setTextColor(this.context.getResources().getColor( R.color.red ));
            }
        } else {

            // A blank percentage shows nothing, unlike the unavailable text used for revenue.
            marginView.setText("");
        }
        
        marginView.setVisibility(View.VISIBLE);
        
        starView.setBackgroundResource( app.isFavorite(currencyFund) ? R.drawable.btn_star_big_buttonless_on : R.drawable.btn_star_big_buttonless_off );
        
        starWrapperView.setOnClickListener(new View.OnClickListener() {
            
            public final void onClick(View view) {
                
                // A worker thread toggles the favorite: the star image is updated on the UI thread
                // first, then the in-memory list changes; nothing is saved here.
                new Thread(new Runnable() {
                    
                    @Override
                    public final void run() {
                        
                        final boolean add = !app.isFavorite(currencyFund);
                        
                        ((Activity) context).runOnUiThread(new Runnable() {
                            
                            @Override
                            public final void run() {
                                
                                starView.setBackgroundResource( add ? R.drawable.btn_star_big_buttonless_on : R.drawable.btn_star_big_buttonless_off );
                            }
                        });
                        
                        app.setFavorite(currencyFund, add);
                    }
                }).start();
            }
        });

        return view;
    }
}
