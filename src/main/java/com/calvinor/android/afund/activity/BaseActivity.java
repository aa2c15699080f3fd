/*
 * Gives subclassing activities shared behaviour: the hardware search key opens the search menu
 * item, an AdWhirl banner is attached to a header container on first start and follows the
 * activity lifecycle, and a rotating refresh indicator is driven in the options menu. onCreate
 * caches the Application in app for subclasses and helpers. The banner is held in adWhirl from
 * onStart until onDestroy, and onPause and onResume act on it only while it is non-null.
 */
package com.calvinor.android.afund.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvinor.android.afund.Application;
import com.calvinor.android.afund.R;
import com.calvinor.android.common.RefreshAnimationListener;
import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.AdWhirlTargeting;
import com.calvinor.android.kit.ad.network.AdNetworkAdapter;

public class BaseActivity extends com.calvinor.android.common.Activity {

  boolean started = false;
  Application app;
  Menu menu;

  AdWhirlLayout adWhirl;

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Only the first key-up of a search press is handled, and only once a menu has been stored; if
    // the search action throws, the exception is swallowed and the key falls through to the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getRepeatCount() == 0 && menu != null) {
      try {
        menu.performIdentifierAction(R.id.menu_search, 0);
        return true;
      } catch (Exception e) {

      }
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // app is set only here, so it is null until onCreate has run.
    app = (Application) getApplication();
  }

  @Override
  public void onLowMemory() {
    super.onLowMemory();
    cancelPendingTasks();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // The ad is attached once per instance: started becomes true after the first onStart even when
    // no wrapper exists, so a layout without headlistwrapper never gets an ad on later starts.
    if (!started && adWhirl == null) {
      // attach the ad banner to the header wrapper, if the layout has one
      View wrapper = findViewById(R.id.headlistwrapper);
      AdWhirlLayout layout;
      if (wrapper == null) {
        layout = null;
      } else {
        AdWhirlTargeting.setKeywords("stock,stocks,fund,open,finance,market,funds,warrent,\u7a9d\u8f6e,\u8d22\u7ecf,\u6052\u751f,\u57fa\u91d1,\u80a1\u7968,hangseng,hong kong,\u4e2d\u56fd,china,money,cash");
        // The header wrapper must be a LinearLayout, otherwise this cast throws
        // ClassCastException.
        LinearLayout container = (LinearLayout) wrapper;
        layout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
        // The banner is full width, its height fits the ad, and it is appended after the wrapper's
        // existing children.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setTag("adwhirl");
        container.addView(layout, params);
      }
      adWhirl = layout;
    }
    started = true;
  }

  @Override
  protected void onPause() {
    if (adWhirl != null) {
      AdWhirlLayout layout = adWhirl;
      try {
        // Any Throwable from an ad network is ignored, so it cannot stop the banner from being
        // hidden or super.onPause from running.
        for (AdNetworkAdapter adapter : layout.adapters) {
          if (adapter != null) {
            adapter.pause();
          }
        }
      } catch (Throwable e) {
      }
      layout.setAdVisibility(View.GONE);
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // This mirrors onPause, but runs after super.onResume: adapters resume and the banner is shown
    // again.
    if (adWhirl != null) {
      AdWhirlLayout layout = adWhirl;
      try {
        for (AdNetworkAdapter adapter : layout.adapters) {
          if (adapter != null) {
            adapter.resume();
          }
        }
      } catch (Throwable e) {
      }
      layout.setAdVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onDestroy() {
    // The banner is released before the framework tears the activity down.
    if (adWhirl != null) {
      adWhirl.destroy();
    }
    super.onDestroy();
  }

  /**
   * The body runs only when the requested state differs from `refreshing`, so passing true while
   * already refreshing does nothing.
   */
  public final void setRefreshing(boolean isRefreshing) {
    try {
      // This test is equivalent to refreshing != isRefreshing.
      if ((refreshing || isRefreshing) && (!refreshing || !isRefreshing)) {
        // If the menu is still null right after the rebuild request, the method returns without
        // changing refreshing, so a later call can try again.
        if (optionsMenu == null) supportInvalidateOptionsMenu();
        if (optionsMenu == null) return;
        MenuItem refresh = optionsMenu.findItem(com.calvinor.android.common.R.id.menu_refresh);
        if (refresh == null) {
          return;
        }
        if (isRefreshing) {
          if (refreshing) return;
          refreshing = true;
          // The rotate animation and its listener, which receives the refresh item, are created
          // once and reused on later refreshes.
          if (loadingAnimation == null) {
            loadingAnimation = AnimationUtils.loadAnimation(this, com.calvinor.android.common.R.anim.rotate);
            loadingAnimation.setAnimationListener(new RefreshAnimationListener(this, refresh));
          }
          // When the inherited animating flag is set, the running animation is left alone and only
          // refreshing changes.
          if (!animating) {
            // Swaps the item for a progress layout whose root must be an ImageView; it shows the
            // item's icon, spins, and is kept in loadingView.
            MenuItemCompat.setActionView(refresh, com.calvinor.android.common.R.layout.actionbar_indeterminate_progress);
            ImageView view = (ImageView) MenuItemCompat.getActionView(refresh);
            loadingView = view;
            view.setImageDrawable(refresh.getIcon());
            view.clearAnimation();
            view.startAnimation(loadingAnimation);
          }
        } else {
          // Stopping only clears the flag; this method leaves the action view and the animation as
          // they are.
          refreshing = false;
        }
      }
    } catch (Exception activityExcp) {
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // The home button is enabled as up navigation only when shouldShowActionBar allows it and a
    // support action bar exists.
    if (shouldShowActionBar()) {
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  protected final void hideSoftKeyboard() {
    View focus = getCurrentFocus();
    // With no focused view there is no window token to target, so nothing is hidden.
    if (focus != null) {
      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
  }

}
