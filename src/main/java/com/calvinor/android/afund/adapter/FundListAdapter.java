/*
 * Base adapter for fund lists. getView asks the subclass's bindView to fill a row, then makes a
 * tap open FundDetailsActivity for that fund. Except for currency funds, a long press opens the
 * activity's context menu. It holds the Application for favorite and holding lookups, a shared
 * number format, and the helpers isBlank, getString and isHeld for subclasses.
 */
package com.calvinor.android.afund.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.calvinor.android.afund.Application;
import com.calvinor.android.afund.activity.FundDetailsActivity;
import com.calvinor.android.afund.model.CurrencyFund;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.NewFundHoldData;

import java.text.NumberFormat;
import java.util.List;

public abstract class FundListAdapter<T> extends ArrayAdapter<T> {
    
    /**
     * Two to three fraction digits with no grouping; in a locale that uses a dot, 1234.5 gives
     * "1234.50" and 0.12345 gives "0.123".
     */
    NumberFormat numberFormat;
    Context context;
    List<? extends Fund> funds;
    Application app;
    
    public FundListAdapter(Context context, List<? extends Fund> funds) {
        
        // The same list goes to ArrayAdapter and into funds; getView and getCount read funds.
        super(context, 0, (List<T>) funds);
        // The context must be an Activity whose Application is this app's Application class.
        this.app = (Application) ((Activity) context).getApplication();
        this.funds = funds;
        this.context = context;
        
        numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(3);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setGroupingUsed(false);
    }
    
    @Override
    public View getView( int position, View view, ViewGroup parent ) {
        
        final Fund fund = funds.get(position);
        View rowView = bindView(fund, view);
        
        rowView.setOnClickListener(new View.OnClickListener() {
            
            public final void onClick(View view) {
                
                Bundle bundle = new Bundle();
                // The fund travels as a serializable extra under "fund" to the details screen.
                bundle.putSerializable( "fund", fund );
                
                Intent intent = new Intent(context, FundDetailsActivity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        
        // Currency funds get no long-press context menu.
        if ( ! (fund instanceof CurrencyFund) ) {
            
            rowView.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    ((Activity) context).openContextMenu( v );
                    return true;
                }
            });
        }
        
        return rowView;
    }
    
    protected static boolean isBlank( String string ) {
        
        // The literal string "null" also counts as blank.
        if(string == null || string.equals("null") || string.length() == 0) {

            return true;
        } else {
            
            return false;
        }
    }
    
    protected final String getString( int resId ) {
        return context.getString( resId );
    }
    
    protected abstract View bindView( Fund fund, View view );

    /**
     * Sums investment and share count across every holding record for the fund's code, and the
     * fund is held only if both sums are positive. For example, records (100, 50) and (-100, 10)
     * total an investment of 0, so the fund is not held. This relies on app.holdDatas being
     * non-null, which Application.onCreate ensures.
     */
    protected final boolean isHeld(Fund fund) {
        
        boolean isHeld = false;
        
        List<NewFundHoldData> fundHoldDatas = app.holdDatas.getFundHoldData( fund.getCode() );
        double invest = 0, number = 0;
        
        if(fundHoldDatas != null && fundHoldDatas.size() > 0) {
            
            for (NewFundHoldData newFundHoldData : fundHoldDatas) {
                
                if(newFundHoldData != null) {
                    
                    invest += newFundHoldData.getInvest();
                    number += newFundHoldData.getNumber();
                }
            }
        }
        
        if(number > 0 && invest > 0) {

            isHeld = true;
        }
        return isHeld;
    }
    
    @Override
    public int getCount() {
        
        return funds == null ? 0 : funds.size();
    }
}
