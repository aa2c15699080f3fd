/*
 * Base for fragments that show one list of funds from the host FundsActivity's shared fundBundle.
 * onCreateView casts the host and makes a fast-scroll ListView. While resumed, the fragment
 * listens to local broadcasts: "update-adapter" redraws the current adapter and "update" calls
 * reloadData, which subclasses override to build a new adapter. Receivers are registered in
 * onResume and removed in onPause.
 */
package com.calvinor.android.afund.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calvinor.android.afund.activity.FundsActivity;
import com.calvinor.android.afund.model.FundBundle;

public abstract class BaseFundFragment extends Fragment {
    /**
     * Set in onCreateView, and null before that. Until it is set, getFundBundle returns null and
     * onResume registers nothing.
     */
    protected FundsActivity activity;
    
    UpdateReceiver updateReceiver;
    UpdateReceiver adapterReceiver;

    protected ListView listView;
    final int viewKind;
    final int sortKind;
    
    public BaseFundFragment() {
        super();
        
        sortKind = 1;
        viewKind = 1;
    }

    protected final FundBundle getFundBundle() {
        return activity != null ? activity.fundBundle : null;
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The host must be a FundsActivity, or this cast throws.
        activity = (FundsActivity) getActivity();
        
        listView = new ListView(activity);
        listView.setFastScrollEnabled(true);
        return listView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    /**
     * No-op by default; subclasses replace it to rebuild the list adapter.
     */
    public void reloadData() {
    }
    
    public final void notifyAdapter() {
        if (listView != null) {
            // Any adapter set on the list must be an ArrayAdapter, or this cast throws.
            ArrayAdapter<?> arrayAdapter = (ArrayAdapter<?>) listView.getAdapter();
            if (arrayAdapter != null) {
                arrayAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        if (activity != null) {
            // Each receiver is made once and reused across resume and pause cycles.
            if (adapterReceiver == null) {
                adapterReceiver = new UpdateReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BaseFundFragment.this.notifyAdapter();
                    }
                };
            }
            
            if (updateReceiver == null) {
                updateReceiver = new UpdateReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        BaseFundFragment.this.reloadData();
                    }
                };
            }
            
            // Local broadcasts only reach receivers in this app's process.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
    	    localBroadcastManager.registerReceiver(adapterReceiver, new IntentFilter("update-adapter"));
    	    localBroadcastManager.registerReceiver(updateReceiver, new IntentFilter("update"));
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
        // Undoes the registration done in onResume.
        if (activity != null && adapterReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(adapterReceiver);
        }
        
        if (activity != null && updateReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(updateReceiver);
        }
    }
    
    /**
     * Does nothing itself; the anonymous subclasses in onResume supply the behaviour.
     */
    static class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
}
