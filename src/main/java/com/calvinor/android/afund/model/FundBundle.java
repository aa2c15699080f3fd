/*
 * Groups the open-end, closed-end and money-market fund lists with an update timestamp, so the
 * whole set can be serialized or cloned as one object.
 */
package com.calvinor.android.afund.model;

import java.io.Serializable;
import java.util.List;

/**
 * 基金打包类， 可一次性序列化
 *
 */
public class FundBundle implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    /**
     * super.clone copies field references only, so the clone shares the same three list objects
     * with the original.
     */
    @Override
    public FundBundle clone() throws CloneNotSupportedException {
        return (FundBundle) super.clone();
    }

    private long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    private List<OpenFund> open;
    private List<CloseFund> close;
    private List<CurrencyFund> currency;

    public List<OpenFund> getOpen() {
        return open;
    }

    public void setOpen(List<OpenFund> open) {
        this.open = open;
    }

    public List<CloseFund> getClose() {
        return close;
    }

    public void setClose(List<CloseFund> close) {
        this.close = close;
    }

    public List<CurrencyFund> getCurrency() {
        return currency;
    }

    public void setCurrency(List<CurrencyFund> currency) {
        this.currency = currency;
    }
}
