/*
 * Each tap starts a new thread running StarToggleTask, which flips the fund's favourite state and
 * posts the icon change; the listener carries the adapter, fund and star image for it.
 */
package com.calvinor.android.afund.adapter;

import android.view.View;
import android.widget.ImageView;

import com.calvinor.android.afund.model.OpenFund;

final class StarClickListener implements View.OnClickListener {

  final OpenFundAdapter adapter;
  final OpenFund fund;
  final ImageView view;

  StarClickListener(OpenFundAdapter _adapter, OpenFund _fund, ImageView img) {
    adapter = _adapter;
    fund = _fund;
    view = img;
  }

  @Override
  public final void onClick(View notUsed) {
    new Thread(new StarToggleTask(this)).start();
  }

}
