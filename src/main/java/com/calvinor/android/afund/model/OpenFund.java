/*
 * Holds one open-end fund's quote as strings, plus two integer category codes and buy/sell status,
 * alongside Fund's code, name and type. getRealCategory and getFirstRealCategory map the raw
 * investCategory and category codes, together with the name, onto the CAT_ constants. The labels
 * for those constants come from categoryName and categories. The get...Value methods convert the
 * string quotes to floats for OpenFundComparator, using direction-dependent sentinels for missing
 * values.
 */
package com.calvinor.android.afund.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 开放式基金数据类
 *
 */
public class OpenFund extends Fund implements Serializable {
	private static final long serialVersionUID = 2249273223218386581L;
	/**
	 * 无对应分类
	 */
	public static final int CAT_UNKNOWN = -1;
	/**
	 * 股票型基金
	 */
	public static final int CAT_STOCK = 0;
	/**
	 * 混合型基金
	 */
	public static final int CAT_MIXED = 1;
	/**
	 * 债券型基金
	 */
	public static final int CAT_BOND = 2;
	/**
	 * LOF基金
	 */
	public static final int CAT_LOF = 3;
	/**
	 * ETF基金
	 */
	public static final int CAT_ETF = 4;
	/**
	 * QDII基金
	 */
	public static final int CAT_QDII = 5;
	/**
	 * 基金的投资类别: 1 股票型, 2 债券型, 3 混合型
	 */
	private int investCategory;
	/**
	 * 基金的大类: 3 为ETF, 4 为LOF
	 */
    private int category;
    /**
     * 基金的每单位净值
     */
	private String netValue;
	/**
	 * 每单位基金的累计净值
	 */
	private String accumulatedNetValue;
	private String margin;
    private String marginPercentage;
    /**
     * 基金是否可买
     */
    private int buyStatus;
    /**
     * 基金是否可卖
     */
    private int sellStatus;
    
    /**
     * The entry at index cat+1 carries the same label as categoryName for CAT_STOCK through
     * CAT_QDII; for example, CAT_BOND (2) maps to index 3, "债券型". Index 0 has no matching
     * constant.
     */
    public static final String[] categories = new String[] {"所有", "股票型", "混合型", "债券型", "LOF", "ETF", "QDII"};
    /**
     * Filled once in the static block below, with a label for every CAT_ constant including
     * CAT_UNKNOWN.
     */
    public static final Map<Integer, String> categoryName = new HashMap<Integer, String>();
    static {
    	categoryName.put(CAT_STOCK, "股票型");
    	categoryName.put(CAT_MIXED, "混合型");
    	categoryName.put(CAT_BOND, "债券型");
    	categoryName.put(CAT_LOF, "LOF");
    	categoryName.put(CAT_ETF, "ETF");
    	categoryName.put(CAT_QDII, "QDII");
    	categoryName.put(CAT_UNKNOWN, "未知型");
    }
    /**
     * Only the superclass no-argument constructor runs, so every field of this class keeps its
     * default; both category codes are 0, which no mapping below recognises.
     */
    public OpenFund() {
	}
    public OpenFund(String code, String name, String type) {
		super(code, name, type);
	}

	/**
	 * Collects every category the fund belongs to, so one fund can appear under several. Raw
	 * category 4 yields CAT_LOF and raw 3 yields CAT_ETF. investCategory codes 1, 2 and 3 yield
	 * stock, bond and mixed. A name containing "QDII" adds CAT_QDII. Example: category 3,
	 * investCategory 1 and a QDII name give {CAT_STOCK, CAT_ETF, CAT_QDII}. CAT_UNKNOWN appears
	 * only when nothing else matched.
	 */
	public Set<Integer> getRealCategory() {
		Set<Integer> set = new HashSet<Integer>();
		if (this.category == CAT_ETF) {
			set.add(CAT_LOF);
		}
		if (this.category == CAT_LOF) {
			set.add(CAT_ETF);
		}
		if (this.investCategory == 1) {
			set.add(CAT_STOCK);
		}
		if (this.investCategory == 2) {
			set.add(CAT_BOND);
		}
		if (this.investCategory == 3) {
			set.add(CAT_MIXED);
		}
		if (name != null && name.contains("QDII")) {
			set.add(CAT_QDII);
		}
		
		if (set.size() == 0) {
			set.add(CAT_UNKNOWN);
		}
		return set;
	}
	
	/**
	 * Returns a single category, checking investCategory first, then category, then the QDII name.
	 * For the fund in the getRealCategory example it returns CAT_STOCK. It checks the same
	 * conditions with the same mapping, so the result is always a member of getRealCategory's set.
	 */
	public int getFirstRealCategory() {
		int cat = CAT_UNKNOWN;
		if (this.investCategory == 1) {
			cat = CAT_STOCK;
		} else if (this.investCategory == 2) {
			cat = CAT_BOND;
		} else if (this.investCategory == 3) {
			cat = CAT_MIXED;
		} else if (this.category == CAT_LOF) {
			cat = CAT_ETF;
		} else if (this.category == CAT_ETF) {
			cat = CAT_LOF;
		} else if (name != null && name.contains("QDII")) {
			cat = CAT_QDII;
		}
		return cat;
	}

	public int getInvestCategory() {
		return investCategory;
	}

	public void setInvestCategory(int investCategory) {
		this.investCategory = investCategory;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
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

	public String getMarginPercentage() {
		return marginPercentage;
	}

	public void setMarginPercentage(String marginPercentage) {
		this.marginPercentage = marginPercentage;
	}

    public int getBuyStatus() {
        return buyStatus;
    }

    public void setBuyStatus(int buyStatus) {
        this.buyStatus = buyStatus;
    }

    public int getSellStatus() {
        return sellStatus;
    }

    public void setSellStatus(int sellStatus) {
        this.sellStatus = sellStatus;
    }

	/**
	 * A value missing per Fund.isNullValue becomes Integer.MIN_VALUE for a positive direction and
	 * Integer.MAX_VALUE otherwise, so OpenFundComparator places it last. Unparsable text becomes
	 * 0f and sorts among zeros.
	 */
	public float getMarginPercentageValue(int orderDirection) {
		float value = 0f;
		if (isNullValue(marginPercentage)) {
			if (orderDirection > 0) { // 空值排在最后
				value = Integer.MIN_VALUE;
			} else {
				value = Integer.MAX_VALUE;
			}
		} else {
			try {
				value = Float.parseFloat(marginPercentage);
			} catch (Exception e) {
			}
		}
		return value;
	}
	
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
}
