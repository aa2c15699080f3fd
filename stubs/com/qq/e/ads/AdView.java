// Stand-in for the GDT (Tencent) ad SDK's com.qq.e.ads.AdView, an ad service that is not rebuilt:
// it serves no ads, only a plain placeholder banner.
package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

/**
 * A banner view. fetchAd answers on the main thread: no ad when the app id is empty, otherwise a
 * solid banner with the word "AD".
 */
public class AdView extends View {

    private final String appId;
    private final int heightPx;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String appId, String posId) {
        super(activity);
        this.appId = appId;
        float density = activity.getResources().getDisplayMetrics().density;
        this.heightPx = (int) (size.height * density);
        setBackgroundColor(Color.rgb(0x1f, 0x4e, 0x9a));
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setFakeBoldText(true);
        paint.setTextSize(24 * density);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the real SDK, which requests an ad over the network, fetchAd here ignores the request
     * and the position id. It only posts onAdReceiv, or onNoAd for an empty app id. This class
     * never calls the exposure or click callbacks.
     */
    public void fetchAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener l = listener;
                if (l == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId)) {
                    l.onNoAd();
                } else {
                    l.onAdReceiv();
                }
            }
        });
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(heightPx, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float y = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText("AD", getWidth() / 2f, y, paint);
    }
}
