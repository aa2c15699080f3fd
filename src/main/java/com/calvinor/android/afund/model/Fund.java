/*
 * Plain serializable holder for a fund's identity and ratings: the three-argument constructor sets
 * code, name and date, while companyId and rates are filled in afterwards through their setters or
 * directly by same-package code, since those fields are package-private.
 */
package com.calvinor.android.afund.model;

import com.calvinor.android.afund.calc.FundUtils;

import java.io.Serializable;

/**
 * 基金基类: code, name, date (yyyyMMdd), company and the five ratings.
 */
public class Fund implements Serializable {
    private static final long serialVersionUID = 1L;

    String code;
    protected String name;
    String date;
    String companyId;
    /**
     * Not copied on get or set, so callers share one array; nothing here checks its length.
     */
    Integer[] rates;

    public Fund() {
    }

    public Fund(String code, String name, String date) {
        this.code = code;
        this.name = name;
        this.date = date;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDate() {
        return date;
    }

    /**
     * Month and day for the list rows, e.g. "20261215" gives "12-15".
     */
    public String getShortDate() {
        // Null or fewer than eight characters is returned as is, so a six-character value comes
        // back unchanged instead of throwing from substring.
        if (date == null || date.length() < 8) {
            return date;
        }
        return date.substring(4, 6) + "-" + date.substring(6, 8);
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public Integer[] getRates() {
        return rates;
    }

    public void setRates(Integer[] rates) {
        this.rates = rates;
    }

    protected static boolean isNullValue(String value) {
        return FundUtils.isEmptyValue(value);
    }
}
