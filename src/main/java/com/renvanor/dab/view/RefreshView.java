/*
 * Draws a loading spinner: a dark gray ring with two white 90-degree arcs on opposite sides that
 * turn while an endless animator runs. The animator moves startAngle from -90 to 90 degrees every
 * 500 ms and invalidates. Because the arcs sit 180 degrees apart, the end of one cycle looks the
 * same as its start, so the turn appears continuous. Attaching the view or making it visible
 * starts the animator; detaching or hiding it cancels the animator, after which only the ring is
 * drawn.
 */
package com.renvanor.dab.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RefreshView extends View {

    private Paint mPaint;

    private ValueAnimator mValueAnimator;
    /**
     * Length in ms of one half turn.
     */
    private int mDuration = 500;
    /**
     * Stroke width in pixels, used by the paint and to inset the arcs and the ring.
     */
    private float mStrokeWidth = 4;
    private boolean mAutoStart = true;
    private float startAngle;
    private float curStartAngle;
    private Shader shader;

    public RefreshView(Context context) {
        this(context, null);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        startAngle = -90;
        curStartAngle = -90;
        mValueAnimator = ValueAnimator.ofFloat(0, 1).setDuration(mDuration);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(animation -> {
            float value = animation.getAnimatedFraction();
            // The interpolator is linear, so at fraction 0.5 the angle is 0. curStartAngle stays
            // -90, so each repeat starts again at -90.
            startAngle = curStartAngle + 180 * value;
            postInvalidate();
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Any mode other than EXACTLY, including AT_MOST, gets 64dp rounded to the nearest pixel,
        // for example 128 px at density 2.0.
        if (widthMode != MeasureSpec.EXACTLY) {
            width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()) + 0.5f);
        }
        if (heightMode != MeasureSpec.EXACTLY) {
            height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics()) + 0.5f);
        }
        // The shader is built here because its centre depends on the measured size; with three
        // white stops, the arcs come out solid white.
        shader = new SweepGradient(width / 2, height / 2, new int[]{getResources().getColor(android.R.color.white),
                getResources().getColor(android.R.color.white), getResources().getColor(android.R.color.white)}, null);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        int spaceW = width - getPaddingStart() - getPaddingEnd();
        int spaceH = height - getPaddingTop() - getPaddingBottom();
        int space = Math.min(spaceW, spaceH);

        // Shrinks the arc box by the stroke width so the stroke, which is centred on the path,
        // stays inside. A 128 px view with no padding gives size 124 and left 2.
        int size = space - (int) (mStrokeWidth + 0.5f);
        float left = (width - size) / 2.0f;
        float top = (height - size) / 2.0f;
        float right = left + size;
        float bottom = top + size;
        //背景设置
        mPaint.setShader(null);
        mPaint.setColor(Color.DKGRAY);

        // The ring's radius uses the full width and ignores padding; at 128 px it is 62, the same
        // as the arcs' radius when there is no padding.
        canvas.drawCircle(width / 2, height / 2, (width - mStrokeWidth) / 2.0f, mPaint);

        if (mValueAnimator.isRunning()) {

            mPaint.setShader(shader);
            canvas.drawArc(left, top, right, bottom, startAngle,
                    90, false, mPaint);
            canvas.drawArc(left, top, right, bottom, startAngle - 180,
                    90, false, mPaint);

        }

    }

    @Override
    protected void onAttachedToWindow() {
        if (mAutoStart && !mValueAnimator.isRunning()) {
            mValueAnimator.start();
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {

        if (mAutoStart && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // cancel leaves startAngle where it was, and the next start begins again from -90.
        if (visibility == GONE || visibility == INVISIBLE) {
            if (mValueAnimator.isRunning()) {
                mValueAnimator.cancel();
            }
        } else {
            if (mAutoStart && !mValueAnimator.isRunning()) {
                mValueAnimator.start();
            }
        }
    }
}
