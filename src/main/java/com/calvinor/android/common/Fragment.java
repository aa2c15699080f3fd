/*
 * Keeps a public visible flag that is true from onResume until onPause or onDetach, and marks the
 * fragment user-visible whenever its state is saved.
 */
package com.calvinor.android.common;

import android.os.Bundle;

public class Fragment extends android.support.v4.app.Fragment {

    public boolean visible;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        visible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }
}
