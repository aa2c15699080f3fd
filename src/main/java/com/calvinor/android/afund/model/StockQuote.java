/*
 * Mutable quote row filled through setters. symbol and date can be written but have no getters
 * here, while name, value, margin and marginPercentage are both set and read.
 */
package com.calvinor.android.afund.model;

/**
 * 行情: one index or commodity quote of the global market list.
 */
public class StockQuote {
    /**
     * Unlike the other model types this class is not Serializable, so it cannot be put into an
     * intent or bundle as a Serializable extra.
     */
    String symbol;
    String name;
    float value;
    float margin;
    float marginPercentage;
    String date;

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getMargin() {
        return margin;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public float getMarginPercentage() {
        return marginPercentage;
    }

    public void setMarginPercentage(float marginPercentage) {
        this.marginPercentage = marginPercentage;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
