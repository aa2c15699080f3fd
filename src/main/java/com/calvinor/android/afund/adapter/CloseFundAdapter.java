/*
 * Binds one closed-end fund to a list row: code, name, date, net value with accumulated net value,
 * a signed margin with a colored arrow, hold and favorite icons, and optionally a holdings
 * summary. FundListAdapter.getView calls bindView for each row and adds the click handling. This
 * class reuses the funds_open_item layout and reads the show-holdings flag once from the hosting
 * FundsActivity.
 */
package com.calvinor.android.afund.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.activity.FundsActivity;
import com.calvinor.android.afund.calc.FundUtils;
import com.calvinor.android.afund.model.CloseFund;
import com.calvinor.android.afund.model.Fund;

import java.util.List;

public final class CloseFundAdapter extends FundListAdapter<CloseFund> {
    
    /**
     * Copied at construction, so a later change to the activity's flag has no effect until a new
     * adapter is built.
     */
    boolean showMyHold;
    
    public CloseFundAdapter(Context context, List<CloseFund> funds) {
        
        super(context, funds);
        // The context must be a FundsActivity; any other context throws ClassCastException here.
        showMyHold = ((FundsActivity) context).showMyHoldOnly;
    }
    
    @Override
    protected final View bindView(final Fund fund, View view) {
        
        final CloseFund closeFund = (CloseFund) fund;
        
        if(view == null) {
            
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.funds_open_item, null);
        }

        final View starWrapperView = view.findViewById(R.id.starWrapper);
        final ImageView starView = (ImageView) view.findViewById(R.id.star);
        final ImageView holdView = (ImageView) view.findViewById(R.id.hold);
        
        TextView codeView = (TextView) view.findViewById(R.id.code);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView dateTimeView = (TextView) view.findViewById(R.id.dateTime);
        TextView netValueView = (TextView) view.findViewById(R.id.netValue);
        TextView marginView = (TextView) view.findViewById(R.id.marginPercentage);
        ImageView arrowView = (ImageView) view.findViewById(R.id.arrow);
        TextView myHoldText = (TextView) view.findViewById(R.id.myHoldText);
        
        // Reset on every bind because rows are recycled; it becomes visible only when holdings
        // display is on and the fund has holdings.
        myHoldText.setVisibility( View.GONE );
        
        if( showMyHold ) {
            
            if(FundUtils.hasHoldings( app, closeFund )) {
                
                myHoldText.setVisibility( View.VISIBLE );
                // The holding description is HTML and is rendered as spannable text.
                myHoldText.setText( Html.fromHtml( FundUtils.describeHolding(app, fund) ), TextView.BufferType.SPANNABLE );
            }
        }
        
        // INVISIBLE rather than GONE keeps the row layout the same whether or not the fund is
        // held; held means isHeld's totals of investment and shares are both positive.
        holdView.setVisibility( isHeld(closeFund) ? View.VISIBLE : View.INVISIBLE );
        
        // Hidden first so that a recycled row shows no arrow when the margin is blank.
        arrowView.setVisibility(View.INVISIBLE);

        String name = closeFund.getName();
        
        codeView.setText(closeFund.getCode());
        nameView.setText(name);
        dateTimeView.setText(closeFund.getShortDate());
        
        String netValue = closeFund.getNetValue();
        String accumulatedNetValue = closeFund.getAccumulatedNetValue();
        
        // Builds e.g. "1.234(<accumulated label> 2.345)", with the unavailable text standing in
        // for either missing value.
        StringBuffer buffer = new StringBuffer();
        
        if (! isBlank(netValue)) {
            
            buffer.append(netValue);
        } else {
            
            buffer.append(getString(R.string.fund_value_unavailable));
        }
        
        if (! isBlank(accumulatedNetValue)) {
            
            buffer.append("(" + getString(R.string.fund_value_accumulate) + " " + accumulatedNetValue + ")");
        } else {

            buffer.append("(" + getString(R.string.fund_value_accumulate) + " " + getString(R.string.fund_value_unavailable) + ")");
        }
        
        netValueView.setText(buffer.toString());
        
        String marginPct = closeFund.getMarginPct();
        
        if (! isBlank(marginPct)) {
            
            // The sign is read before formatting because the display drops it and shows direction
            // through color and arrow instead.
            boolean isNegative = marginPct.startsWith("-") ? true : false;
            
            try {

                // Reformats to two or three decimals; an unparsable value keeps its raw text.
                marginPct = numberFormat.format(Float.parseFloat(marginPct));
            } catch (Exception e) {
            }

            // Negative strips the leading minus: "-0.5" formats to "-0.50" and shows as "0.50%" in
            // dark green with a down arrow, while "1.2" shows as "1.20%" in red with an up arrow.
            if (isNegative) {
                
                marginView.setText(marginPct.substring(1) + "%");
                marginView.setTextColor(this.context.getResources().getColor( R.color.darkGreen ));
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setBackgroundDrawable(this.context.getResources().getDrawable( R.drawable.down_g ));
            } else {
                
                marginView.setText(marginPct + "%");
                marginView.setTextColor(this.context.getResources().getColor( R.color.red ));
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setBackgroundDrawable(this.context.getResources().getDrawable( R.drawable.up_r ));
            }
        } else {
            
            // A blank margin shows the unavailable text in black, and the arrow stays hidden.
            marginView.setText(getString(R.string.fund_value_unavailable));
            marginView.setTextColor(this.context.getResources().getColor( R.color.black ));
        }
        
        marginView.setVisibility(View.VISIBLE);
        
        starView.setBackgroundResource( app.isFavorite(closeFund) ? R.drawable.btn_star_big_buttonless_on : R.drawable.btn_star_big_buttonless_off );
        
        starWrapperView.setOnClickListener(new View.OnClickListener() {
            
            public final void onClick(View view) {
                
                // The toggle runs on a worker thread: it reads the current favorite state, posts
                // the new star image to the UI thread, then updates the in-memory favorites;
                // nothing is saved here.
                new Thread(new Runnable() {
                    
                    @Override
                    public final void run() {
                        
                        final boolean add = !app.isFavorite(closeFund);
                        
                        ((Activity) context).runOnUiThread(new Runnable() {
                            
                            @Override
                            public final void run() {
                                
                                starView.setBackgroundResource( add ? R.drawable.btn_star_big_buttonless_on : R.drawable.btn_star_big_buttonless_off );
                            }
                        });
                        
                        app.setFavorite(closeFund, add);
                        
                        ((Activity) context).runOnUiThread(new Runnable() {
                            
                            @Override
                            public final void run() {
                            }
                        });
                    }
                }).start();
            }
        });
        
        return view;
    }
}
