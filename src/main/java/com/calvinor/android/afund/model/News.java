/*
 * A list of news items tagged with the int type it belongs to; the type is set separately and
 * travels with the list.
 */
package com.calvinor.android.afund.model;

import java.util.ArrayList;

/**
 * 新闻列表: the items of one news type.
 */
public class News extends ArrayList<NewsItem> {
    private static final long serialVersionUID = 1L;

    int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
