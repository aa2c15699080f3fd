package com.calvinor.android.afund.adapter;

import android.app.Activity;

final class StarToggleTask implements Runnable {

  final StarClickListener listener;

  StarToggleTask(StarClickListener _listener) {
    listener = _listener;
  }

  @Override
  public final void run() {
    // The new state is the inverse of the current one. The icon update is posted before
    // setFavorite runs; the app is held meanwhile, so quick taps toggle one after another.
    synchronized (listener.adapter.app) {
      final boolean toggleTo = !listener.adapter.app.isFavorite(listener.fund);
      ((Activity) listener.adapter.context).runOnUiThread(new StarIconUpdate(listener, listener.view, toggleTo));
      listener.adapter.app.setFavorite(listener.fund, toggleTo);
    }
  }

}
