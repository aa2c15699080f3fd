/*
 * Holds one closed-end fund's quote as strings (net value, accumulated net value, margin, margin
 * percentage, discount percentage and price) alongside the code, name and type kept by Fund. The
 * get...Value(orderDirection) methods turn these strings into floats for CloseFundComparator. A
 * value that Fund.isNullValue rejects becomes a sentinel chosen by the sort direction, and text
 * that fails to parse becomes 0. The rest are plain getters and setters.
 */
package com.calvinor.android.afund.model;

import java.io.Serializable;

/**
 * 封闭式基金数据类
 *
 */
public class CloseFund extends Fund implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 基金的净值
	 */
	String netValue;
	/**
	 * 基金的累计净值
	 */
	String accumulatedNetValue;
	/**
	 * 基金的折价金额
	 */
	String margin;
	/**
	 * 基金的折价率
	 */
	String marginPct;
	/**
	 * 基金的溢价率
	 */
	String disacountPct;
	
	String price;
	public CloseFund(String code, String name, String type) {
		super(code, name, type);
	}

	/**
	 * The sentinel for a missing value depends on direction so that it always sorts last.
	 * CloseFundComparator puts larger values first when orderDirection is positive, so a missing
	 * value gets the smallest value and goes last. A negative direction sorts ascending, so a
	 * missing value gets the largest value and again goes last. Example: orderDirection 1 with a
	 * null marginPct returns -2147483648f. Text such as "abc" is not treated as missing; it fails
	 * to parse, stays 0f and sorts among real zeros.
	 */
	public float getMarginPercentageValue(int orderDirection) {
		float value = 0f;
		if (isNullValue(marginPct)) {
			if (orderDirection > 0) { // 空值排在最后
				value = Integer.MIN_VALUE;
			} else {
				value = Integer.MAX_VALUE;
			}
		} else {
			try {
				value = Float.parseFloat(marginPct);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	/**
	 * Same sentinel and parse-failure rules as getMarginPercentageValue, applied to
	 * accumulatedNetValue.
	 */
	public float getAccumulatedNetValueValue(int orderDirection) {
		float value = 0f;
		if (isNullValue(accumulatedNetValue)) {
			if (orderDirection > 0) { // 空值排在最后
				value = Integer.MIN_VALUE;
			} else {
				value = Integer.MAX_VALUE;
			}
		} else {
			try {
				value = Float.parseFloat(accumulatedNetValue);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	public float getNetValueValue(int orderDirection) {
		float value = 0f;
		if (isNullValue(netValue)) {
			if (orderDirection > 0) { // 空值排在最后
				value = Integer.MIN_VALUE;
			} else {
				value = Integer.MAX_VALUE;
			}
		} else {
			try {
				value = Float.parseFloat(netValue);
			} catch (Exception e) {
			}
		}
		return value;
	}
    public float getMarginValue(int orderDirection) {
        float value = 0f;
        if (isNullValue(margin)) {
            if (orderDirection > 0) { // 空值排在最后
                value = Integer.MIN_VALUE;
            } else {
                value = Integer.MAX_VALUE;
            }
        } else {
            try {
                value = Float.parseFloat(margin);
            } catch (Exception e) {
            }
        }
        return value;
    }
	public String getDisacountPct() {
		return disacountPct;
	}

	public void setDisacountPct(String disacountPct) {
		this.disacountPct = disacountPct;
	}

	public String getNetValue() {
		return netValue;
	}

	public void setNetValue(String netValue) {
		this.netValue = netValue;
	}

	public String getAccumulatedNetValue() {
		return accumulatedNetValue;
	}

	public void setAccumulatedNetValue(String accumulatedNetValue) {
		this.accumulatedNetValue = accumulatedNetValue;
	}

	public String getMargin() {
		return margin;
	}

	public void setMargin(String margin) {
		this.margin = margin;
	}

	public String getMarginPct() {
		return marginPct;
	}

	public void setMarginPct(String marginPct) {
		this.marginPct = marginPct;
	}

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
