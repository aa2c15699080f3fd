/*
 * Keeps the activity's animating flag in step with the refresh animation and stops the indicator
 * once refreshing is over. Start sets the flag and end clears it. On each repeat with
 * activity.refreshing false, it removes the menu item's action view and clears its animation, or,
 * when there is no action view or no menu item, cancels and resets activity.loadingAnimation
 * instead. The activity has to set refreshing to false for the indicator to stop at the next
 * repeat.
 */
package com.calvinor.android.common;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

/**
 * Listener for the loading indicator. When the animation repeats, it stops the indicator unless
 * the activity is still refreshing.
 */
public final class RefreshAnimationListener implements Animation.AnimationListener {
	final Activity activity;
	final MenuItem loadingItem;

	public RefreshAnimationListener(Activity activity, MenuItem loadingItem) {
		this.activity = activity;
		this.loadingItem = loadingItem;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.activity.animating = false;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
        // While refreshing, the animation keeps repeating and the indicator stays visible.
        if(!activity.refreshing)
        {
            // cleared ends true only when the menu item had an action view that was removed.
            boolean cleared = loadingItem != null;
            View animatingView = null;
            if(cleared){
                // Action view
                animatingView = MenuItemCompat.getActionView(loadingItem);
                if(animatingView != null){
                    animatingView.clearAnimation();
                    MenuItemCompat.setActionView(loadingItem, null);
                    cleared = true;
                }else{
                    cleared = false;
                    // With no action view, the activity's own loadingView is stopped and the
                    // item's action view is still set to null; loadingAnimation is then cancelled
                    // below.
                    if(activity.loadingView != null){
                        activity.loadingView.clearAnimation();
                    }
                    MenuItemCompat.setActionView(loadingItem, null);
                }
            }
            if(!cleared)
            {
                // loadingAnimation must be set whenever this path can run.
                activity.loadingAnimation.cancel();
                activity.loadingAnimation.reset();
            }
            // Cleared here as well, since a cancelled animation may not reach onAnimationEnd.
            activity.animating = false;
        }
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		this.activity.animating = true;
	}
}
