/*
 * Paints the whole view with one color and cuts a hole into it, either as a clear rectangle or in
 * the shape of a bitmap. The setHollowing overloads store the rectangle and mode in one shared
 * HollowingInfo and request a redraw. draw then fills an offscreen layer with the color and erases
 * the hole from it. Until setHollowing is called, the whole view is painted with the color.
 */
package com.renvanor.dab.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.renvanor.dab.R;

import java.lang.ref.SoftReference;

public class HomeBgGuideView extends View {
    private int mBackgroundColor;
    private Paint mPaint;
    private PorterDuffXfermode mXfermode;
    private PorterDuffXfermode mBitmapXfermode;
    private HollowingInfo mHollowingInfo;

    public HomeBgGuideView(Context context) {
        super(context);
        initLayout();
    }

    public HomeBgGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    private void initLayout() {
        mBackgroundColor = getResources().getColor(R.color.colorBlackC);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        mBitmapXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The offscreen layer keeps CLEAR and DST_OUT limited to the color painted here. On
        // restore the layer is composited over what super.draw drew, so the hole shows the content
        // below instead of erasing the canvas.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(mBackgroundColor);
        if (mHollowingInfo != null) {
            // SHAPE, the default state, makes the rect fully transparent; BITMAP cuts the bitmap's
            // shape out of it.
            if (mHollowingInfo.hollowingState == HollowingState.SHAPE) {
                mPaint.setXfermode(mXfermode);
                canvas.drawRect(mHollowingInfo.rectF, mPaint);
            } else if (mHollowingInfo.bitmap != null && mHollowingInfo.bitmap.get() != null) {
                if (mHollowingInfo.hollowingState == HollowingState.BITMAP) {
                    mPaint.setXfermode(mBitmapXfermode);
                    // DST_OUT erases the layer wherever the bitmap is opaque; with a null source
                    // rect, the whole bitmap is scaled into rectF.
                    canvas.drawBitmap(mHollowingInfo.bitmap.get(), null, mHollowingInfo.rectF, mPaint);
                }
            }
        }
        // Clears the mode so the shared paint carries no blend mode after this draw.
        mPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Stores the caller's RectF itself, not a copy, so later changes to it move the hole on the
     * next redraw. postInvalidate lets this be called off the UI thread.
     */
    public void setHollowing(RectF rectF) {
        if (mHollowingInfo == null) {
            mHollowingInfo = new HollowingInfo();
        }
        mHollowingInfo.rectF = rectF;
        mHollowingInfo.hollowingState = HollowingState.SHAPE;
        if (mHollowingInfo.bitmap != null) {
            mHollowingInfo.bitmap.clear();
            mHollowingInfo.bitmap = null;
        }
        postInvalidate();
    }

    /**
     * The bitmap is held only through a SoftReference; once it is reclaimed, draw cuts no hole and
     * the view shows the plain color.
     */
    public void setHollowing(RectF rectF, Bitmap bitmap) {
        if (mHollowingInfo == null) {
            mHollowingInfo = new HollowingInfo();
        }
        mHollowingInfo.rectF = rectF;
        if (mHollowingInfo.bitmap != null) {
            mHollowingInfo.bitmap.clear();
            mHollowingInfo.bitmap = null;
        }
        mHollowingInfo.bitmap = new SoftReference<>(bitmap);
        mHollowingInfo.hollowingState = HollowingState.BITMAP;
        postInvalidate();
    }

    public static class HollowingInfo {
        public RectF rectF;
        public HollowingState hollowingState = HollowingState.SHAPE;
        public SoftReference<Bitmap> bitmap;
    }

    public enum HollowingState {
        BITMAP,
        SHAPE
    }

}
