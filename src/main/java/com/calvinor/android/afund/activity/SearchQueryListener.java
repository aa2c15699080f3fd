/*
 * Handles submitted searches: a non-empty query collapses the search item, hides the soft keyboard
 * and opens FundsActivity with the query under the "search" extra, while typing alone triggers
 * nothing.
 */
package com.calvinor.android.afund.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

final class SearchQueryListener implements SearchView.OnQueryTextListener {

  final BaseActivity activity;
  final MenuItem item;

  SearchQueryListener(BaseActivity _activity, MenuItem _item) {
    activity = _activity;
    item = _item;
  }

  @Override
  public final boolean onQueryTextChange(String newText) {
    return false;
  }

  @Override
  public final boolean onQueryTextSubmit(String query) {
    // Returning false for an empty query keeps the SearchView's default handling and starts no
    // activity.
    if (query.length() == 0) return false;
    MenuItemCompat.collapseActionView(item);
    // Any failure here, such as having no focused view, is ignored so the search still starts.
    try {
      ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
          .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    } catch (Exception e) {
    }
    Intent intent = new Intent(activity, FundsActivity.class);
    Bundle b = new Bundle();
    b.putString("search", query);
    intent.putExtras(b);
    activity.startActivity(intent);
    return true;
  }

}
