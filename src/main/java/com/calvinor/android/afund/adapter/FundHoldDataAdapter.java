package com.calvinor.android.afund.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.NewFundHoldData;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Shows each holding record of a fund as a row with its date, share count and invested amount,
 * drawn from the list passed in, which is also handed to ArrayAdapter.
 */
public final class FundHoldDataAdapter extends ArrayAdapter<NewFundHoldData> {
    
    private List<NewFundHoldData> items;
    
    private Context context;

    public FundHoldDataAdapter( Context context, List<NewFundHoldData> objects) {
        
        super(context, R.layout.fund_hold_data_item, objects);
        this.items = objects;
        this.context = context;
    }
    
    @Override
    public final View getView(final int pos, View view, ViewGroup parent) {
        
        View v = view;

        if(v == null) {
            
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.fund_hold_data_item, null);
        }
        
        if(items != null) {
            
            // pos indexes the same list that was given to the superclass, so both see identical
            // contents.
            NewFundHoldData holdData = items.get(pos);
            
            if(holdData != null) {

                TextView id = (TextView) v.findViewById(R.id.id);
                TextView share = (TextView) v.findViewById(R.id.share);
                TextView invest = (TextView) v.findViewById(R.id.invest);
                
                // Month-day plus 24-hour time, with no year.
                SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");

                id.setText( format.format( holdData.getDate() ) );
                // The cast truncates the share count, e.g. 100.9 shows as "100" followed by the
                // share label.
                share.setText((int)holdData.getNumber() + this.context.getResources().getString( R.string.fund_item_share ));
                
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                // Always two decimals, e.g. 1234.5 becomes ¥1234.50.
                invest.setText("¥" + decimalFormat.format(holdData.getInvest()));
            }
        }
        
        return v;
    }
}
