package com.calvinor.android.afund.model;

/**
 * 包含基金信息 或者 基金分类类别
 *
 */
public final class FundListItem {
    private String group;///< 分类类别名称
    private StockQuote index;///< 基金信息索引
    /**
     * 构造函数
     * @param group 分类类别名称
     */
    public FundListItem(String group) {
        this.group = group;
    }
    /**
     * 构造函数
     * @param group 分类类别名称
     * @param index 基金信息索引
     */
    public FundListItem(String group, StockQuote index) {
        this.group = group;
        this.index = index;
    }
    /**
     * 获取分类类别名称
     * @return 分类类别名称
     */
    public final String getGroup() {
        return this.group;
    }

    public final void setGroup(String group) {
        this.group = group;
    }
    /**
     * 获取基金信息
     * @return 基金信息
     */
    public final StockQuote getIndex() {
        return this.index;
    }
    /**
     * 设置基金信息
     * @param fundIndex 基金信息索引
     */
    public final void setIndex(StockQuote fundIndex) {
        // Passing null turns the item back into a group header.
        this.index = fundIndex;
    }
    /**
     * 类别是否是分类类别名称
     * @return 没有基金信息时为 true
     */
    public final boolean isGroup() {
        return this.index == null;
    }
}
