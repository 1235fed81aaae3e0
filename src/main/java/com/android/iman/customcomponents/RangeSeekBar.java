/*
 * Draws a track with two thumbs and turns horizontal drags into a selected range of a generic
 * Number type. Selections are kept as fractions from 0 to 1 and converted to screen x by toScreen
 * and toNormalized, and to typed values by normalize and valueOf. A touch-down picks a thumb,
 * moves drag it with the minimum never passing the maximum, and up or cancel ends the drag and
 * tells the listener.
 */
package com.android.iman.customcomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs selecting a sub-range of [absoluteMin, absoluteMax]; the listener hears
 * the range when a drag ends, and while dragging if asked to.
 */
public class RangeSeekBar<T extends Number> extends View {

    private static final int LINE_COLOR = 0xFFBDBDBD;
    private static final int RANGE_COLOR = 0xFF2196F3;
    private static final int PRESSED_COLOR = 0xFF0D47A1;

    /**
     * Kept only so valueOf knows which Number type to return.
     */
    private final T absoluteMin;
    private final double min;
    private final double max;
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Selected values as fractions of the whole range, 0 to 1.
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    // The thumb being dragged: TRUE the minimum, FALSE the maximum, null none.
    private Boolean draggingMin;
    private boolean notifyWhileDragging;
    private RangeSeekBarListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        absoluteMin = absoluteMinValue;
        min = absoluteMinValue.doubleValue();
        max = absoluteMaxValue.doubleValue();
        // Thumb radius is 12 dp; the line width is a third of it.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 3);
    }

    public void setNotifyWhileDragging(boolean flag) {
        notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(RangeSeekBarListener<T> l) {
        listener = l;
    }

    public T getSelectedMinValue() {
        return valueOf(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return valueOf(normalizedMax);
    }

    public void setSelectedMinValue(T value) {
        // Clamped to [0, normalizedMax], so the minimum never passes the maximum. Example: range
        // 18 to 80, value 30 gives (30 - 18) / 62, about 0.1935.
        normalizedMin = Math.max(0d, Math.min(normalizedMax, normalize(value)));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMax = Math.min(1d, Math.max(normalizedMin, normalize(value)));
        invalidate();
    }

    private double normalize(T value) {
        return (value.doubleValue() - min) / (max - min);
    }

    @SuppressWarnings("unchecked")
    private T valueOf(double normalized) {
        // Example: 0.1935 on 18 to 80 gives 29.997, which becomes 30 for Integer; Float and Double
        // keep the fraction.
        double v = min + normalized * (max - min);
        Number n;
        if (absoluteMin instanceof Integer) {
            n = (int) Math.round(v);
        } else if (absoluteMin instanceof Long) {
            n = Math.round(v);
        } else if (absoluteMin instanceof Float) {
            n = (float) v;
        } else {
            n = v;
        }
        return (T) n;
    }

    private float usableWidth() {
        // A full thumb width is left out, so a thumb centred at either end stays inside the
        // padding.
        return getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
    }

    private float toScreen(double normalized) {
        return (float) (getPaddingLeft() + thumbRadius + normalized * usableWidth());
    }

    private double toNormalized(float x) {
        // Inverse of toScreen, clamped so a touch past either end pins the thumb there.
        double n = (x - getPaddingLeft() - thumbRadius) / usableWidth();
        return Math.max(0d, Math.min(1d, n));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit the bar asks for 20 thumb radii; its height is one thumb diameter
        // plus padding, fitted to the parent's limits by resolveSize.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (20 * thumbRadius) : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = toScreen(normalizedMin);
        float right = toScreen(normalizedMax);
        paint.setColor(LINE_COLOR);
        canvas.drawLine(toScreen(0d), y, toScreen(1d), y, paint);
        paint.setColor(RANGE_COLOR);
        canvas.drawLine(left, y, right, y, paint);
        // Only the thumb being dragged takes the pressed colour; with draggingMin null both use
        // the range colour.
        paint.setColor(Boolean.TRUE.equals(draggingMin) ? PRESSED_COLOR : RANGE_COLOR);
        canvas.drawCircle(left, y, thumbRadius, paint);
        paint.setColor(Boolean.FALSE.equals(draggingMin) ? PRESSED_COLOR : RANGE_COLOR);
        canvas.drawCircle(right, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit together, the side of the touch decides.
                double n = toNormalized(event.getX());
                double toMin = Math.abs(n - normalizedMin);
                double toMax = Math.abs(n - normalizedMax);
                // Example: both thumbs at 0.5; a touch at 0.4 takes the minimum thumb, a touch at
                // 0.6 the maximum.
                draggingMin = toMin < toMax || (toMin == toMax && n < normalizedMin);
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture away mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves with no thumb chosen are ignored.
                if (draggingMin != null) {
                    trackTouch(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (draggingMin != null) {
                    // Up applies the final finger position; cancel keeps the last tracked one.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        trackTouch(event);
                    }
                    draggingMin = null;
                    setPressed(false);
                    invalidate();
                    notifyListener();
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        double n = toNormalized(event.getX());
        // Only called while draggingMin is set, since unboxing a null here would throw.
        if (draggingMin) {
            normalizedMin = Math.min(n, normalizedMax);
        } else {
            normalizedMax = Math.max(n, normalizedMin);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
