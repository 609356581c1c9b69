/*
 * Custom view that draws and edits a range over 0..maxValue, in whatever units the caller uses.
 * toX and toValue map between values and x positions and keep a thumbRadius margin at each end. On
 * touch down the closer thumb is picked, then every down and move sets that thumb through
 * setLeftProgress or setRightProgress, which clamp it and report through rangeChanged. setMaxValue
 * and setProgressMinDiff do not re-clamp thumbs already placed, so callers set the maximum first
 * and then both progress values.
 */
package com.dorlabex.audiovideomix.app.tovideo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A range bar over 0..maxValue with a left and a right thumb and a playback marker. Dragging moves
 * the thumb nearer to the touch, keeping the two at least progressMinDiff apart; every change of a
 * thumb, set or dragged, is told to the RangeChangeListener.
 */
public class VideoSliceSeekBar extends View {
    private static final int SELECT_THUMB_NONE = 0;
    private static final int SELECT_THUMB_LEFT = 1;
    private static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RangeChangeListener listener;
    private int maxValue = 100;
    private int leftProgress = 0;
    private int rightProgress = 100;
    private int progressMinDiff = 0;
    /**
     * A negative value means no marker, and onDraw skips it.
     */
    private int playbackPosition = -1;
    /**
     * Set only between touch down and up or cancel, so listeners can use getSelectedThumb to tell
     * a drag from a call to a setter.
     */
    private int selectedThumb = SELECT_THUMB_NONE;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface RangeChangeListener {
        void onRangeChanged(int leftThumbIndex, int rightThumbIndex);
    }

    public void setSeekBarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public void setLeftProgress(int progress) {
        // The left thumb stays in 0..rightProgress - progressMinDiff, and the outer max wins. For
        // example, with right 5000 and minDiff 1000, 4500 becomes 4000 and -20 becomes 0.
        leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
        rangeChanged();
    }

    public void setRightProgress(int progress) {
        // The right thumb stays in leftProgress + progressMinDiff..maxValue, and the outer min
        // wins. For example, with maxValue 3000, left 2500 and minDiff 1000, any input gives 3000,
        // not 3500.
        rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
        rangeChanged();
    }

    /**
     * The thumb being dragged: SELECT_THUMB_LEFT (1), SELECT_THUMB_RIGHT, or SELECT_THUMB_NONE.
     */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setPlaybackPosition(int position) {
        playbackPosition = position;
        invalidate();
    }

    private void rangeChanged() {
        invalidate();
        // Fires even when the value did not change, including setup calls such as
        // setLeftProgress(0).
        if (listener != null)
            listener.onRangeChanged(leftProgress, rightProgress);
    }

    private float thumbRadius() {
        // The thumb diameter is half the view height.
        return getHeight() / 4f;
    }

    private float toX(int value) {
        float radius = thumbRadius();
        // For example, width 400 and height 40 give radius 10 and a usable track of 380, so value
        // 500 of max 1000 maps to 10 + 190 = 200. Math.max keeps a zero maxValue from dividing by
        // zero.
        return radius + (getWidth() - 2 * radius) * value / Math.max(1, maxValue);
    }

    private int toValue(float x) {
        float radius = thumbRadius();
        float fraction = (x - radius) / Math.max(1f, getWidth() - 2 * radius);
        // The inverse of toX, with clamping: in the same view x 200 gives 190/380 = 0.5, which is
        // 500, and any x beyond the track maps to 0 or maxValue.
        return Math.round(Math.max(0f, Math.min(1f, fraction)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the left thumb.
                selectedThumb = Math.abs(value - leftProgress) <= Math.abs(value - rightProgress)
                        ? SELECT_THUMB_LEFT : SELECT_THUMB_RIGHT;
                // falls through: the touch itself moves the chosen thumb
            case MotionEvent.ACTION_MOVE:
                if (selectedThumb == SELECT_THUMB_LEFT)
                    setLeftProgress(value);
                else if (selectedThumb == SELECT_THUMB_RIGHT)
                    setRightProgress(value);
                // Returning true for the down event keeps move, up and cancel events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                return true;
        }
        // Other actions get View's default handling.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float radius = thumbRadius();
        paint.setStrokeWidth(radius / 2);
        paint.setColor(Color.GRAY);
        // Draws the gray full track, then the blue selected part, then the white marker, and the
        // thumbs last so they sit on top.
        canvas.drawLine(toX(0), centerY, toX(maxValue), centerY, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(toX(leftProgress), centerY, toX(rightProgress), centerY, paint);
        // The marker is not clamped to the selected range and can be drawn outside it.
        if (playbackPosition >= 0) {
            paint.setColor(Color.WHITE);
            canvas.drawLine(toX(playbackPosition), 0, toX(playbackPosition), getHeight(), paint);
        }
        // A thumb is yellow while it is being dragged; otherwise the left one is green and the
        // right one red.
        paint.setColor(selectedThumb == SELECT_THUMB_LEFT ? Color.YELLOW : Color.rgb(0x4C, 0xAF, 0x50));
        canvas.drawCircle(toX(leftProgress), centerY, radius, paint);
        paint.setColor(selectedThumb == SELECT_THUMB_RIGHT ? Color.YELLOW : Color.rgb(0xF4, 0x43, 0x36));
        canvas.drawCircle(toX(rightProgress), centerY, radius, paint);
    }
}
