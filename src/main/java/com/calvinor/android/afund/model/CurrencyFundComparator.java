/*
 * Orders CurrencyFund objects for sorting. SORT_BY_MARGIN_PERCENTAGE compares revenuePct, then
 * revenue, then code. SORT_BY_NET_VALUE compares revenue, then code. A positive direction puts
 * larger values first and a negative one smaller values first. Missing values go last either way
 * through the sentinels returned by CurrencyFund's get...Value methods.
 */
package com.calvinor.android.afund.model;

import java.util.Comparator;

/**
 * 货币基金排序类
 *
 */
public final class CurrencyFundComparator implements Comparator<CurrencyFund> {
    public static final int SORT_BY_MARGIN_PERCENTAGE = 0; ///< 年化收益率
    public static final int SORT_BY_NET_VALUE = 1;///< 万份收益

    private int sortBy = SORT_BY_MARGIN_PERCENTAGE;///< 排序方式. 默认为年化收益率
    private int direction = 1;///< 升序降序

    /**
     * 构造函数.
     */
    public CurrencyFundComparator() {
    	
    }
    /**
     * 构造函数
     * @param sortBy 排序方式
     * @param direction 升序 降序
     */
    public CurrencyFundComparator(int sortBy, int direction) {
    	this.sortBy = sortBy;
    	this.direction = direction;
    }
    /**
     * 设置排序类型
     * @param sortBy 排序类型
     */
    public final void setSortBy(int sortBy) {
        this.sortBy = sortBy;
    }

    @Override
    public final int compare(CurrencyFund fund, CurrencyFund otherFund) {
        int ret = 0;
        // Equal funds and a pair of nulls compare as 0. A null otherFund makes the non-null fund
        // come first with -1. A sortBy matching neither constant returns 0.
        if ((fund == null || otherFund == null) || !fund.equals(otherFund)) {
            if (!(fund == null && otherFund == null)) {
            	if (sortBy == SORT_BY_MARGIN_PERCENTAGE) {
            		ret = compareByMarginPercentageValue(fund, otherFund, this.direction);
            	} else if (sortBy == SORT_BY_NET_VALUE) {
            		ret = compareByNetValue(fund, otherFund, this.direction);
            	}
            }
        }
        return ret;
    }

    /**
     * 基于年化收益率排序
     * @param fund 基金
     * @param otherFund 另一基金
     * @param orderDirection 排序方向
     * @return 比较结果
     */
    private int compareByMarginPercentageValue(CurrencyFund fund, CurrencyFund otherFund, int orderDirection) {
        int ret = 0;
        if (otherFund == null) {
        	ret = -1;
        } else {
        	double fm = fund.getRevenuePctValue(orderDirection);
        	double om = otherFund.getRevenuePctValue(orderDirection);
           	// Example with direction 1: revenuePct 2.5 against 1.8 gives -1, so the higher annual
           	// rate is listed first. With direction -1 the same pair gives 1.
           	if (fm > om) {
           		ret = orderDirection * -1;
        	} else if (fm < om) {
        		ret = orderDirection * 1;
        	} else {
        		fm = fund.getRevenueValue(orderDirection);
        		om = otherFund.getRevenueValue(orderDirection);
           		if (fm > om) {
           			ret = orderDirection * -1;
        		} else if (fm < om) {
        			ret = orderDirection * 1;
        		} else {
        			String thisCode = fund.getCode();
        			String otherCode = otherFund.getCode();
        			// The final tie-break on code is reversed. With direction 1, fund "000009"
        			// against other "000001" gives "000001".compareTo("000009") < 0, so "000009"
        			// comes first. A null code on either side returns 1.
        			if (thisCode != null && otherCode != null) {
        				ret = (orderDirection * otherCode.compareTo(thisCode));
    		        } else {
    		            ret = 1;
    		        }
        		}
        	}
        }
        return ret;
    }
    /**
     * 基于万份收益排序
     * @param fund 基金
     * @param otherFund 另一基金
     * @param orderDirection 排序方向
     * @return 比较结果
     */
    private int compareByNetValue(CurrencyFund fund, CurrencyFund otherFund, int orderDirection) {
        int ret = 0;
        if (otherFund == null) {
        	ret = -1;
        } else {
        	// Only revenue and code take part here; revenuePct is never read in this mode.
        	double fm = fund.getRevenueValue(orderDirection);
        	double om = otherFund.getRevenueValue(orderDirection);
           	if (fm > om) {
           		ret = orderDirection * -1;
        	} else if (fm < om) {
        		ret = orderDirection * 1;
        	} else {
    			String thisCode = fund.getCode();
	            String otherCode = otherFund.getCode();
	            if (thisCode != null && otherCode != null) {
	            	ret = (orderDirection * otherCode.compareTo(thisCode));
            	} else {
                    ret = 1;
                }
        	}
        }
        return ret;
    }
}
