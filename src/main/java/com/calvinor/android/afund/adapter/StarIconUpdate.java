/*
 * Runnable that StarToggleTask posts to the UI thread; it sets the star image to the on or off
 * drawable chosen before setFavorite runs.
 */
package com.calvinor.android.afund.adapter;

import android.widget.ImageView;

import com.calvinor.android.afund.R;

final class StarIconUpdate implements Runnable {

  final StarClickListener listener;
  final ImageView view;
  final boolean on;

  StarIconUpdate(StarClickListener _listener, ImageView img, boolean _on) {
    listener = _listener;
    view = img;
    on = _on;
  }

  @Override
  public final void run() {
    view.setBackgroundResource(on ? R.drawable.btn_star_big_buttonless_on : R.drawable.btn_star_big_buttonless_off);
  }

}
