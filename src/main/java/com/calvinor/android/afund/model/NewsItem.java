/*
 * Serializable news entry holding title, description, url and date. The four-argument constructor
 * fills every field, the no-argument one leaves all of them null, and only title, url and date
 * have getters.
 */
package com.calvinor.android.afund.model;

import java.io.Serializable;

/**
 * 新闻条目. The no-argument form is the loading placeholder.
 */
public class NewsItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String title;
    String description;
    String url;
    String date;

    public NewsItem() {
    }

    public NewsItem(String title, String description, String url, String date) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getDate() {
        return date;
    }
}
