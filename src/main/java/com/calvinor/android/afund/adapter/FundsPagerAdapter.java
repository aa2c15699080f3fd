/*
 * Supplies a three-page tab pager in which pages 0, 1 and 2 hold the open, currency and closed
 * fund list fragments; page titles come from the array passed to the constructor.
 */
package com.calvinor.android.afund.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calvinor.android.afund.fragment.CloseFundsFragment;
import com.calvinor.android.afund.fragment.CurrencyFundsFragment;
import com.calvinor.android.afund.fragment.OpenFundsFragment;

public final class FundsPagerAdapter extends FragmentPagerAdapter {

  Context context;
  String[] titles;

  @Override
  public final CharSequence getPageTitle(int position) {
    int count = titles.length;
    // Out-of-range positions, including any past a titles array shorter than three, get an empty
    // title instead of throwing.
    return position >= 0 && position < count ? titles[position] : "";
  }

  public FundsPagerAdapter(Context c, FragmentManager fm, String[] tabTitles) {
    super(fm);
    context = c;
    titles = tabTitles;
  }

  @Override
  public final int getCount() {
    return 3;
  }

  @Override
  public final Fragment getItem(int i) {
    // Any index other than 0 or 1 yields the closed-funds page, and each call creates a fresh
    // fragment by class name.
    return i == 0 ? Fragment.instantiate(context, OpenFundsFragment.class.getName())
                  : i == 1 ? Fragment.instantiate(context, CurrencyFundsFragment.class.getName())
                           : Fragment.instantiate(context, CloseFundsFragment.class.getName());
  }

}
