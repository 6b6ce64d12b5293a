/*
 * Stand-in for the ad SDK's banner, which is not served here: a plain "Ad" bar of the banner's
 * height. A load reports onAdLoaded through the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Draws a grey "Ad" bar sized in density pixels; loadAd always posts onAdLoaded to the main
 * thread, whereas the library's banner fetches an ad and may report onAdFailedToLoad.
 */
public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width > 0 ? (int) (adSize.width * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (adSize.height * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffe0e0e0);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(0xff303030);
        paint.setTextSize(getHeight() / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("Ad", getWidth() / 2f, getHeight() * 0.68f, paint);
    }
}
