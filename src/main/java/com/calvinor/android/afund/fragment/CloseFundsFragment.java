/*
 * On an "update" broadcast, builds a CloseFundAdapter over the shared bundle's close list and
 * attaches it. It skips this when detached, without a host or without a bundle.
 */
package com.calvinor.android.afund.fragment;

import android.support.v4.app.FragmentActivity;

import com.calvinor.android.afund.adapter.CloseFundAdapter;
import com.calvinor.android.afund.model.FundBundle;

public class CloseFundsFragment extends BaseFundFragment {
    @Override
    public final void reloadData() {
        FragmentActivity activity = getActivity();
        if (!isDetached() && activity != null) {
            FundBundle bundle = getFundBundle();
            if (bundle != null) {
                CloseFundAdapter adapter = new CloseFundAdapter(activity, bundle.getClose());
                listView.setAdapter(adapter);
            }
        }
    }
}
