/*
 * On an "update" broadcast, builds a CurrencyFundAdapter over the shared bundle's currency list
 * and attaches it. It skips this when detached, without a host or without a bundle.
 */
package com.calvinor.android.afund.fragment;

import android.support.v4.app.FragmentActivity;

import com.calvinor.android.afund.adapter.CurrencyFundAdapter;
import com.calvinor.android.afund.model.FundBundle;

public class CurrencyFundsFragment extends BaseFundFragment {
    @Override
    public final void reloadData() {
        FragmentActivity activity = getActivity();
        if (!isDetached() && activity != null) {
            FundBundle bundle = getFundBundle();
            if (bundle != null) {
                CurrencyFundAdapter adapter = new CurrencyFundAdapter(activity, bundle.getCurrency());
                listView.setAdapter(adapter);
            }
        }
    }
}
