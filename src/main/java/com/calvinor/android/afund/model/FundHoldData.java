/*
 * Read-only serializable record of one holding: code, amount invested, share count and price. With
 * no constructor arguments or setters, its fields are filled only by deserialization or by
 * same-package code.
 */
package com.calvinor.android.afund.model;

import java.io.Serializable;

/**
 * 旧版基金持有数据, read back from the legacy HOLD_DATAS preference.
 */
public class FundHoldData implements Serializable {
    private static final long serialVersionUID = 1L;

    String code;
    double invest;
    double number;
    double price;

    public String getCode() {
        return code;
    }

    public double getInvest() {
        return invest;
    }

    public double getNumber() {
        return number;
    }

    public double getPrice() {
        return price;
    }
}
