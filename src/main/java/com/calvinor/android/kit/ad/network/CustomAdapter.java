/*
 * Shows ads described by the kit's own server configuration. start() queues a FetchTask on the
 * layout's scheduler, and FetchTask looks up an AdConfig by adSpec.id. If there is none it rolls
 * the layout over; otherwise it posts a RenderTask to the layout's handler. RenderTask builds
 * either an image ad (type 1) or a text banner with icon and focus outline (type 2), shows it and
 * schedules rotation. adConfig passes from FetchTask to RenderTask through the adapter, and
 * imageLoader is kept so stopLoading() can cancel it.
 */
package com.calvinor.android.kit.ad.network;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.calvinor.android.kit.ad.AdWhirlLayout;
import com.calvinor.android.kit.ad.ImageLoaderTask;
import com.calvinor.android.kit.ad.model.AdConfig;
import com.calvinor.android.kit.ad.model.AdSpec;
import com.calvinor.android.kit.ad.util.AdUtils;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public final class CustomAdapter extends AdNetworkAdapter {
	
	/**
	 * Written by FetchTask before RenderTask is posted, so RenderTask only ever runs with a
	 * non-null config.
	 */
	AdConfig adConfig;
	
	/**
	 * Loader for the type 1 image; null when the config has no image URL or after stopLoading()
	 * has cancelled it.
	 */
	ImageLoaderTask imageLoader;

    public CustomAdapter(AdWhirlLayout adWhirlLayout, AdSpec adSpec) {
        super(adWhirlLayout, adSpec);
    }

    @Override
    public final void start() {
		// The layout is held weakly; once it is gone nothing is scheduled, and the adapter stays
		// silent.
		AdWhirlLayout adWhirlLayout = this.layoutReference.get();
		if (adWhirlLayout != null) {
			adWhirlLayout.scheduler.schedule(new FetchTask(this), 0,
					TimeUnit.SECONDS);
		}
    }
    
    /**
     * Builds a full-width, 50dp-high clickable container with a centered image, starts the image
     * download only when imageUrl is non-empty, and shows the container at once so the picture
     * fills in later. Returns the loader, or null when the activity is gone or there is no URL.
     * Example: density 2.0 gives a 100px-high container.
     */
    private static ImageLoaderTask createImageAd(
			final AdWhirlLayout adWhirlLayout, AdConfig adConfig) {

		Activity activity = adWhirlLayout.activityReference.get();
		ImageLoaderTask imageLoader = null;

		if (activity == null) {
			return null;
		}

		double density = AdUtils.getDensity(activity);
		
		double realHeight = AdUtils.scaleDp(50, density);

		RelativeLayout layout = new RelativeLayout(activity);
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) realHeight));
		
		ImageView image = new ImageView(activity);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (!TextUtils.isEmpty(adConfig.imageUrl)) {
			imageLoader = new ImageLoaderTask(activity, image,
					adConfig.imageUrl);
			imageLoader.execute(Integer.valueOf(1));
		}
		
		// The click URL travels as the view tag so the listener reads it from the clicked view; a
		// null or empty URL makes clicks do nothing.
		layout.setTag(adConfig.clickUrl);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String targetUrl = (String) v.getTag();

					if (!TextUtils.isEmpty(targetUrl)) {
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(targetUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}

				} catch (Exception e) {
				}
			}
		});
		layout.setFocusable(true);
		layout.setClickable(true);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) realHeight);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(image, lp);
		
		// Shown before the image has loaded; the loader updates the ImageView afterwards.
		adWhirlLayout.showAdView(layout);
		
		return imageLoader;
	}

	@Override
	public final void stopLoading() {
		// Only the type 1 image download is cancellable; type 2 banners have no pending work here.
		if (imageLoader != null) {
			imageLoader.cancelLoad();
			imageLoader = null;
		}
	}
	
	private static final class FetchTask implements Runnable {

		private CustomAdapter owner;

		public FetchTask(CustomAdapter owner) {
			this.owner = owner;
		}

		@Override
		public final void run() {
			AdWhirlLayout adWhirlLayout = this.owner.layoutReference
					.get();
			if (adWhirlLayout == null) {
				return;
			}

			// Looked up by the spec id on the scheduler's thread, before any view work.
			this.owner.adConfig = adWhirlLayout.customAdManager
					.getAdConfig(this.owner.adSpec.id);

			// No config means this network has nothing to show, so the layout moves on without
			// rendering.
			if (this.owner.adConfig == null) {
				adWhirlLayout.rollover();
				return;
			}
			// View building is handed to the layout's handler rather than done on the scheduler.
			adWhirlLayout.handler.post(new RenderTask(this.owner));
		}
	}

	private static final class RenderTask implements Runnable {
		private CustomAdapter owner;

		public RenderTask(CustomAdapter owner) {
			this.owner = owner;
		}

		public final void run() {
			// Set before any checks, so the adapter counts as having received an ad even if the
			// layout is gone or rejects it.
			this.owner.adReceived = true;

			AdWhirlLayout adWhirlLayout = this.owner.layoutReference
					.get();
			if (adWhirlLayout == null) {
				return;
			}

			// Rejection by the layout or a lost activity ends rendering before any impression is
			// reported.
			if (!adWhirlLayout.acceptAd(this.owner, true)) {
				return;
			} else {
				if (adWhirlLayout.activityReference.get() == null) {
					return;
				}
			}
			// Reported before the view is built, so for type 1 it does not wait for the image
			// download.
			adWhirlLayout.reportImpression(this.owner.adSpec.trackingKey);

			if (this.owner.adConfig.type == 1) {
				this.owner.imageLoader = CustomAdapter
						.createImageAd(adWhirlLayout, this.owner.adConfig);
				if (!this.owner.adSpec.rotationDisabled) {
					adWhirlLayout.scheduleRotation();
				}
			} else if (this.owner.adConfig.type == 2) {
				// Sizes below are dp scaled by the cached density; at density 1.5 width is 480px,
				// height 75px, cta width 60px, paddings 6px and 9px.
				AdConfig adConfig = this.owner.adConfig;
				Activity activity = adWhirlLayout.activityReference.get();
				if (activity != null) {
					double density = AdUtils.getDensity(activity);
					double realWidth = AdUtils.scaleDp(320, density);
					double realHeight = AdUtils.scaleDp(50, density);
					double realCtaWidth= AdUtils.scaleDp(40, density);
					double realPaddingLeft = AdUtils.scaleDp(4, density);
					double realPaddingRightNoImage = AdUtils.scaleDp(6, density);
					
					RelativeLayout layout = new RelativeLayout(activity);
					layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) realHeight));
					// Background colour comes from the layout's extra settings; the blend image is
					// drawn on top of it.
					layout.setBackgroundColor(Color.rgb(
							adWhirlLayout.extra.bgRed,
							adWhirlLayout.extra.bgGreen,
							adWhirlLayout.extra.bgBlue));
					
					ImageView background = new ImageView(activity);
					layout.addView(background, new LayoutParams(
							LayoutParams.FILL_PARENT, (int) realHeight));
					// Bundled image read as a class-loader resource and decoded into a drawable
					// before the stream is closed; close failures are ignored.
					InputStream bkgInput = activity.getClass().getResourceAsStream(
							"/com/calvinor/android/kit/ad/assets/ad_blend.png");
					Drawable bkgDrawable = new BitmapDrawable(bkgInput);
					try {
						bkgInput.close();
					} catch (Exception e) {
					}
					background.setImageDrawable(bkgDrawable);
					background.setScaleType(ImageView.ScaleType.FIT_XY);
					
					// focusing
					float[] outerR = new float[] {2, 2, 2, 2, 2, 2, 2, 2};
					// Rounded outline with radius 2 and a 2px orange stroke, kept hidden until the
					// container gains focus.
					RoundRectShape rr = new RoundRectShape(outerR, null, outerR);
					ShapeDrawable shape = new ShapeDrawable(rr);
					shape.setIntrinsicWidth((int)realWidth);
					shape.setIntrinsicHeight((int)realHeight);
					shape.getPaint().setStyle(Paint.Style.STROKE);
					shape.getPaint().setColor(Color.rgb(255, 165, 0));
					shape.getPaint().setStrokeWidth(2);
					
					ImageView focus = new ImageView(activity);
					LayoutParams focusParams = new LayoutParams(
							LayoutParams.FILL_PARENT, (int) realHeight);
					focus.setImageDrawable(shape);
					focus.setScaleType(ImageView.ScaleType.FIT_XY);
					// The tag lets the focus listener find this outline with findViewWithTag.
					focus.setTag("focus");
					layout.addView(focus, focusParams);
					focus.setVisibility(View.GONE);
					
					//icon
					ImageView icon = new ImageView(activity);

					// pick one of the default icons by the current time
					int ret = (int) (System.currentTimeMillis() % 6);
					InputStream iconInput = null;
					// ret is always 0 to 5; values 0 to 4 choose icons 1 to 5, and 5 leaves the
					// stream null so icon 6 is used. Example: a time ending in 7 ms gives 7 % 6 =
					// 1, the second icon.
					if (ret == 0) {
						iconInput = activity.getClass().getResourceAsStream(
								"/com/calvinor/android/kit/ad/assets/ad_default_1.png");
					} else if (ret == 1) {
						iconInput = activity.getClass().getResourceAsStream(
								"/com/calvinor/android/kit/ad/assets/ad_default_2.png");
					} else if (ret == 2) {
						iconInput = activity.getClass().getResourceAsStream(
								"/com/calvinor/android/kit/ad/assets/ad_default_3.png");
					} else if (ret == 3) {
						iconInput = activity.getClass().getResourceAsStream(
								"/com/calvinor/android/kit/ad/assets/ad_default_4.png");
					} else if (ret == 4) {
						iconInput = activity.getClass().getResourceAsStream(
								"/com/calvinor/android/kit/ad/assets/ad_default_5.png");
					}
					
					// Also covers a chosen icon resource that could not be found.
					if (iconInput == null) {
						iconInput = activity.getClass().getResourceAsStream(
								"/com/calvinor/android/kit/ad/assets/ad_default_6.png");
					} 
						
					Drawable iconDrawable = new BitmapDrawable(iconInput);
					try {
						iconInput.close();
					} catch (Exception e) {
					}
					icon.setImageDrawable(iconDrawable);
					// A fixed id is needed so the text view can be placed RIGHT_OF the icon.
					icon.setId(10);
					icon.setPadding((int) realPaddingLeft, 0,
							(int) realPaddingRightNoImage, 0);
					icon.setScaleType(ImageView.ScaleType.FIT_XY);
					
					LayoutParams iconParams = new LayoutParams(
							(int) realHeight,
							(int) realCtaWidth);
					iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
					layout.addView(icon, iconParams);
					
					// cta
					TextView cta = new TextView(activity);
					cta.setLineSpacing(3, 1);
					cta.setText(adConfig.text);
					cta.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

					cta.setTextColor(Color.rgb(
							adWhirlLayout.extra.textRed,
							adWhirlLayout.extra.textGreen,
							adWhirlLayout.extra.textBlue));
					cta.setTextSize(14);
					LayoutParams ctaParams = new LayoutParams(
							LayoutParams.WRAP_CONTENT, (int) realHeight);

					// Positions the text immediately right of the icon; it wraps its width and is
					// vertically centered.
					ctaParams.addRule(RelativeLayout.RIGHT_OF,
			    			icon.getId());
			    	
					cta.setPadding(0, 0,
							(int) realPaddingLeft, 0);
					ctaParams.addRule(RelativeLayout.CENTER_VERTICAL);
					cta.setGravity(Gravity.CENTER_VERTICAL);
					layout.addView(cta, ctaParams);
					
					layout.setTag(adConfig.clickUrl);
					// Shows the outline while the container has focus and hides it otherwise.
					layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
				        public void onFocusChange(View v, boolean hasFocus) {
							View focus = v.findViewWithTag("focus");
							if (hasFocus) {
								focus.setVisibility(View.VISIBLE);
							} else {
								focus.setVisibility(View.GONE);
							}
						}
					});
					// Same click handling as the image ad: open the tagged URL in a viewer,
					// discarding any exception.
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								String targetUrl = (String) v.getTag();

								if (!TextUtils.isEmpty(targetUrl)) {
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(targetUrl));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									activity.startActivity(intent);
								}

							} catch (Exception e) {
							}
						}
					});
					layout.setFocusable(true);
					layout.setClickable(true);
					
					adWhirlLayout.showAdView(layout);
				}
				// Rotation is scheduled even when the activity was gone and nothing was shown.
				if (!this.owner.adSpec.rotationDisabled) {
					adWhirlLayout.scheduleRotation();
				}
			} else {
				// For any other type nothing is shown; the layout rolls over only when rotation is
				// enabled, otherwise no further step is taken.
				if (!this.owner.adSpec.rotationDisabled) {
					adWhirlLayout.rollover();
				}
			}
		}
	}

}
