/*
 * Static helpers that turn a fund and the user's stored holding records into numbers and display
 * text. parseNetValue reads the net-value string of open or close funds. hasHoldings and
 * describeHolding both add up invested cost and share count over the fund's records in
 * app.holdDatas. describeHolding then formats the share count, the average cost and the profit,
 * which it wraps in HTML font tags.
 */
package com.calvinor.android.afund.calc;

import com.calvinor.android.afund.Application;
import com.calvinor.android.afund.R;
import com.calvinor.android.afund.model.CloseFund;
import com.calvinor.android.afund.model.Fund;
import com.calvinor.android.afund.model.NewFundHoldData;
import com.calvinor.android.afund.model.OpenFund;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

public final class FundUtils {
	/**
	 * The literal text "null" counts as empty, just like a null or zero-length string.
	 */
	public static boolean isEmptyValue(final String string) {
		return string == null || string.equals("null") || string.length() == 0;
	}
	
	/**
	 * Returns 0 for other fund types and for empty or unparsable values, so 0 means no usable net
	 * value. For example, "1.2345" gives 1.2345 and "--" gives 0.
	 */
	public static double parseNetValue(final Fund fund) {
		String str = "";
		if (fund instanceof OpenFund) {
			str = ((OpenFund)fund).getNetValue();
		}
		if (fund instanceof CloseFund) {
			str = ((CloseFund)fund).getNetValue();
		}
		double v = 0;
		if (!isEmptyValue(str)) {
			try {
				v = Double.parseDouble(str);
			} catch (Exception e) {
			}
		}
		return v;
	}
	
	/**
	 * True only when both summed share count and summed cost are positive. Null records are
	 * skipped.
	 */
	public static boolean hasHoldings(Application app, final Fund fund) {
		List<NewFundHoldData> fund_data = app.holdDatas.getFundHoldData(fund.getCode());
		double total_cost = 0.0;
		double total_count = 0.0;
		if (fund_data != null && fund_data.size() > 0) {
			for (NewFundHoldData newFundHoldData : fund_data) {
				if (newFundHoldData != null) {
					total_cost += newFundHoldData.getInvest();
					total_count += newFundHoldData.getNumber();
				}
			}
		}
		return total_count > 0 && total_cost > 0;
	}
	
	/**
	 * Returns the fixed no-holdings message when there is no fund, no hold data, or the totals are
	 * not both positive.
	 */
	public static String describeHolding(final Application app, final Fund fund) {
		if (fund == null || app.holdDatas == null) {
			return "没有持仓数据";
		}
		
		final StringBuffer fullInfo = new StringBuffer();
        
        //show holding info 
        List<NewFundHoldData> fund_data = app.holdDatas.getFundHoldData(fund.getCode());
        double total_cost = 0.0;
        double total_count = 0.0;
        if (fund_data != null && fund_data.size() > 0) {
        	for (NewFundHoldData newFundHoldData : fund_data) {
        		if (newFundHoldData != null) {
        			total_cost += newFundHoldData.getInvest();
        			total_count += newFundHoldData.getNumber();
        		}
        	}
        }
        
        if (!(total_count > 0 && total_cost > 0)) {
        	return "没有持仓数据";
        }

		// Uses the default locale with 2 to 3 decimals and no grouping, so 1.5 gives "1.50" and
		// 1.23456 gives "1.235".
		NumberFormat priceFormat = NumberFormat.getNumberInstance();
        priceFormat.setMaximumFractionDigits(3);
        priceFormat.setMinimumFractionDigits(2);
        priceFormat.setGroupingUsed(false);
        
        DecimalFormat f = new DecimalFormat("0.0");
        //show hold price and number
        String holding_info = app.getResources().getString(R.string.fund_item_hold) + 
                String.valueOf((int)total_count) + 
                app.getResources().getString(R.string.fund_item_share);
        	String avg_case_price = " (" + app.getResources().getString(R.string.fund_item_avg_price) +
            priceFormat.format(total_cost / total_count) +
            ")";
        fullInfo.append(holding_info + avg_case_price);
        
        //show profit and it's rate
        double value = parseNetValue(fund);
        // Profit is only shown when a net value exists. For example, cost 1000, 800 shares and net
        // value 1.5 give worth 1200, profit 200 and rate 20.0, shown as "200.0(20.0%)".
        if (value > 0) {
            String value_earn = "";
            double currentWorth = value * total_count;
            double holdingProfit = currentWorth - total_cost;
            double holdingProfitRate = (currentWorth != 0) ? holdingProfit / total_cost * 100 : 0;
            String rate = f.format(holdingProfitRate);
            value_earn = " " + app.getResources().getString(R.string.fund_item_earn) + " " + f.format(holdingProfit) +
                "(" + rate + "%)";
            
            // Red marks a gain, green a loss and no colour marks zero. The result is meant to be
            // rendered as HTML.
            if (holdingProfit > 0)
                fullInfo.append("<font color='#FF0000'>" + value_earn + "</font>");
            else if (holdingProfit < 0)
                fullInfo.append("<font color='#008000'>" + value_earn + "</font>");
            else
                fullInfo.append("<font>" + value_earn + "</font>");
        }
        
		return fullInfo.toString();
	}
}
