/*
 * Holds a money-market fund's annualised revenue percentage and per-ten-thousand revenue as
 * strings alongside Fund's code, name and type, and converts both to floats for
 * CurrencyFundComparator.
 */
package com.calvinor.android.afund.model;

import java.io.Serializable;

/**
 * 货币基金 数据类
 */
public class CurrencyFund extends Fund implements Serializable {
	private static final long serialVersionUID = 1L;
	String revenuePct; //年化收益率
	String revenue; //万份收益
	
	public CurrencyFund(String code, String name, String type) {
		super(code, name, type);
	}

	public String getRevenue() {
		return revenue;
	}

	public void setRevenue(String revenue) {
		this.revenue = revenue;
	}

	public String getRevenuePct() {
		return revenuePct;
	}

	public void setRevenuePct(String revenuePct) {
		this.revenuePct = revenuePct;
	}
	
	/**
	 * A value rejected by Fund.isNullValue becomes Integer.MIN_VALUE for a positive direction and
	 * Integer.MAX_VALUE otherwise, so it sorts last either way. Unparsable text becomes 0f.
	 */
	public float getRevenuePctValue(int orderDirection) {
		float value = 0f;
		if (isNullValue(revenuePct)) {
			if (orderDirection > 0) { // 空值排在最后
				value = Integer.MIN_VALUE;
			} else {
				value = Integer.MAX_VALUE;
			}
		} else {
			try {
				value = Float.parseFloat(revenuePct);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	public float getRevenueValue(int orderDirection) {
		float value = 0f;
		if (isNullValue(revenue)) {
			if (orderDirection > 0) { // 空值排在最后
				value = Integer.MIN_VALUE;
			} else {
				value = Integer.MAX_VALUE;
			}
		} else {
			try {
				value = Float.parseFloat(revenue);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
}
