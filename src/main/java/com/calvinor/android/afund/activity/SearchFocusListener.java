/*
 * Collapses the search action item and clears its query, without submitting it, whenever the
 * search view loses focus, so the expanded search field closes as soon as focus moves elsewhere.
 */
package com.calvinor.android.afund.activity;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {

  final BaseActivity activity;
  final MenuItem item;
  final SearchView searchView;

  SearchFocusListener(BaseActivity _activity, MenuItem _item, SearchView _searchView) {
    activity = _activity;
    item = _item;
    searchView = _searchView;
  }

  @Override
  public final void onFocusChange(View v, boolean hasFocus) {
    if (!hasFocus) {
      MenuItemCompat.collapseActionView(item);
      searchView.setQuery("", false);
    }
  }

}
