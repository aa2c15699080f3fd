/*
 * Mutable serializable record of one purchase, built through its setters; unlike FundHoldData it
 * also carries a Date.
 */
package com.calvinor.android.afund.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 基金持有记录: one purchase of a fund, dated when the record is made.
 */
public class NewFundHoldData implements Serializable {
    private static final long serialVersionUID = 1L;

    String code;
    double invest;
    double number;
    double price;
    /**
     * Holds the moment of construction until setDate replaces it; deserialization restores the
     * stored value instead, because field initializers of a Serializable class do not run then.
     */
    Date date = new Date();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public double getInvest() {
        return invest;
    }

    public void setInvest(double invest) {
        this.invest = invest;
    }

    public double getNumber() {
        return number;
    }

    public void setNumber(double number) {
        this.number = number;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
