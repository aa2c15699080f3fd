package com.calvinor.android.common;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;

/**
 * Listener for the loading indicator. When the animation repeats, it stops the indicator unless
 * the activity is paused.
 */
public final class RefreshAnimationListener implements Animation.AnimationListener {
	final Activity left;
	final MenuItem val$loadingItem;

	public RefreshAnimationListener(Activity paramActivity, MenuItem paramMenuItem) {
		this.left = paramActivity;
		this.val$loadingItem = paramMenuItem;
	}

	@Override
	public final void onAnimationEnd(Animation paramAnimation) {
		this.left.animating = false;
	}

	@Override
	public final void onAnimationRepeat(Animation paramAnimation) {
        // While paused, the animation keeps repeating and the indicator stays visible.
        if(!left.paused)
        {
            // cleared ends true only when the menu item had an action view that was removed.
            boolean cleared = val$loadingItem != null;
            View animatingView = null;
            if(cleared){
                // Action view
                animatingView = MenuItemCompat.getActionView(val$loadingItem);
                if(animatingView != null){
                    animatingView.clearAnimation();
                    MenuItemCompat.setActionView(val$loadingItem, null);
                    cleared = true;
                }else{
                    cleared = false;
                    if(left.loadingView != null){
                        left.loadingView.clearAnimation();
                    }
                    MenuItemCompat.setActionView(val$loadingItem, null);
                }
            }
            if(!cleared)
            {
                // loadingAnimation must be set whenever this path can run.
                left.loadingAnimation.cancel();
                left.loadingAnimation.reset();
            }
            // Cleared here as well, since a cancelled animation may not reach onAnimationEnd.
            left.animating = false;
        }
	}

	@Override
	public final void onAnimationStart(Animation paramAnimation) {
		this.left.animating = true;
	}
}
