/*
 * Orders CloseFund objects for sorting in one of two ways. The first compares margin percentage,
 * then margin, net value, accumulated net value and code as successive tie-breakers. The second
 * compares net value, then code. compare picks the chain from sortBy, and each level reads floats
 * through CloseFund's get...Value methods with the current direction, so missing values land last.
 * With direction 1 larger values come first; with -1 smaller values come first.
 */
package com.calvinor.android.afund.model;

import java.util.Comparator;

/**
 * 封闭式基金排序类
 *
 */
public final class CloseFundComparator implements Comparator<CloseFund> {
    public static final int SORT_BY_MARGIN_PERCENTAGE = 0; ///< 折价率排序
    public static final int SORT_BY_NET_VALUE = 1;///< 净值排序

    private int sortBy = SORT_BY_MARGIN_PERCENTAGE;///< 排序方式. 默认为折价率排序
    /**
     * Multiplies every value and code result: 1 gives descending order, -1 ascending, and 0 turns
     * all those results into 0.
     */
    private int direction = 1;///< 升序降序

    /**
     * 构造函数.
     */
    public CloseFundComparator() {
    	
    }
    /**
     * 构造函数
     * @param sortBy 排序方式
     * @param direction 升序 降序
     */
    public CloseFundComparator(int sortBy, int direction) {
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
    public final int compare(CloseFund fund, CloseFund otherFund) {
        int ret = 0;
        // Funds equal per Fund.equals, and a pair of nulls, return 0 without parsing anything. A
        // null otherFund reaches the chain, which places the non-null fund first with -1. A sortBy
        // matching neither constant also returns 0.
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
     * 基于折价率排序
     * @param fund 基金
     * @param otherFund 另一基金
     * @param orderDirection 排序方向
     * @return 比较结果
     */
    private int compareByMarginPercentageValue(CloseFund fund, CloseFund otherFund, int orderDirection) {
        int ret = 0;
        if (otherFund == null) {
        	ret = -1;
        } else {
        	double fm = fund.getMarginPercentageValue(orderDirection);
        	double om = otherFund.getMarginPercentageValue(orderDirection);
           	// When fm is above om the result is -direction. Example with direction 1: margin
           	// percentage 5.2 against 3.1 returns -1, so the larger one sorts first.
           	if (fm > om) {
           		ret = orderDirection * -1;
        	} else if (fm < om) {
        		ret = orderDirection * 1;
        	} else {
        		// Each further level is read only when all earlier values are exactly equal, which
        		// includes both funds carrying the same missing-value sentinel.
        		fm = fund.getMarginValue(orderDirection);
        		om = otherFund.getMarginValue(orderDirection);
        		if (fm > om) {
        			ret = orderDirection * -1;
        		} else if (fm < om) {
        			ret = orderDirection * 1;
        		} else {
        			fm = fund.getNetValueValue(orderDirection);
        			om = otherFund.getNetValueValue(orderDirection);
        			if (fm > om) {
        				ret = orderDirection * -1;
        			} else if (fm < om) {
        				ret = orderDirection * 1;
        			} else {
        				fm = fund.getAccumulatedNetValueValue(orderDirection);
        				om = otherFund.getAccumulatedNetValueValue(orderDirection);
        				if (fm > om) {
        					ret = orderDirection * -1;
        				} else if (fm < om) {
        					ret = orderDirection * 1;
        				} else {
        					String thisCode = fund.getCode();
        		            String otherCode = otherFund.getCode();
        		            if (thisCode != null && otherCode != null) {
        		            	// Codes break the final tie in reversed string order. With
        		            	// direction 1, codes "150001" and "150002" give
        		            	// "150002".compareTo("150001") > 0, so 150001 sorts after 150002.
        		            	// If either code is null the result is 1, which places fund after
        		            	// otherFund.
        		            	ret = (orderDirection * otherCode.compareTo(thisCode));
    		            	} else {
    	                        ret = 1;
    	                    }
        				}
        			}
        		}
        	}
        }
        return ret;
    }
    /**
     * 基于净值排序
     * @param fund 基金
     * @param otherFund 另一基金
     * @param orderDirection 排序方向
     * @return 比较结果
     */
    private int compareByNetValue(CloseFund fund, CloseFund otherFund, int orderDirection) {
        int ret = 0;
        if (otherFund == null) {
        	ret = -1;
        } else {
        	// Net-value mode skips margin and accumulated net value entirely; a tie goes straight
        	// to the code comparison.
        	double fm = fund.getNetValueValue(orderDirection);
        	double om = otherFund.getNetValueValue(orderDirection);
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
