/*
 * On an "update" broadcast, builds an OpenFundAdapter over the shared bundle's open list and
 * attaches it. It skips this when detached, without a host or without a bundle.
 */
package com.calvinor.android.afund.fragment;

import android.support.v4.app.FragmentActivity;

import com.calvinor.android.afund.adapter.OpenFundAdapter;
import com.calvinor.android.afund.model.FundBundle;

public class OpenFundsFragment extends BaseFundFragment {
    @Override
    public final void reloadData() {
        FragmentActivity activity = getActivity();
        if (!isDetached() && activity != null) {
            FundBundle bundle = getFundBundle();
            if (bundle != null) {
                OpenFundAdapter adapter = new OpenFundAdapter(activity, bundle.getOpen());
                listView.setAdapter(adapter);
            }
        }
    }
}
