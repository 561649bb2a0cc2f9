/*
 * Single-line text view that scrolls its text from right to left in a loop, like a marquee. It
 * starts invisible and only appears once startScroll begins an animation on a linear Scroller.
 * computeScroll watches for the Scroller to finish and calls restartScroll, which starts the next
 * pass from just beyond the right edge. Each pass's duration is rndDuration scaled by the share of
 * the full text-plus-view length it covers.
 */
package com.lanmevio;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

public class ScrollTextView extends AppCompatTextView {
    public ScrollTextView(Context context) {
        this(context, null);
        setSingleLine();
        setEllipsize(null);
        setVisibility(INVISIBLE);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(INVISIBLE);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        setVisibility(INVISIBLE);
    }

    /**
     * Milliseconds to scroll the full measured length (text width plus view width); the setter
     * changes only later passes.
     */
    private int rndDuration = 30000;
    /**
     * Start offset of the next pass: 0 for the first pass, then minus the view width after each
     * restart.
     */
    private int scrollStartX = 0;
    private Scroller scroller;
    /**
     * True between passes; startScroll returns at once while a pass is running, so it cannot start
     * twice.
     */
    private boolean scrollIdle = true;

    private int measureTextWidth() {
        Paint p = getPaint();
        Rect rect = new Rect();
        String text = getText().toString();
        p.getTextBounds(text, 0, text.length(), rect);
        // Text width plus view width: text 400 px wide in a 300 px view gives 700.
        return rect.width() + getWidth();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller == null)
            return;
        // When the Scroller has finished and a pass was running, the next pass begins, which makes
        // the loop endless.
        if(scroller.isFinished() && !scrollIdle) {
            restartScroll();
        }
    }

    public void startScroll() {
        if (!scrollIdle) {
            return;
        }
        setHorizontallyScrolling(true);
        LinearInterpolator lin = new LinearInterpolator();
        Context context = getContext();
        scroller = new Scroller(context, lin);
        setScroller(scroller);
        int scrollingLen = measureTextWidth();
        // First pass with the numbers above: 700 - (300 + 0) = 400 px. After a restart,
        // scrollStartX = -300 gives 700 - 0 = 700 px.
        int distance = scrollingLen - (getWidth() + scrollStartX);
        // Duration is in proportion to distance: 30000 * 400 / 700 ≈ 17142 ms for the first pass,
        // and 30000 ms for a full 700 px pass.
        int duration = (new Double(rndDuration * distance * 1.00000d / (scrollingLen))).intValue();
        // The text becomes visible only now, so the view stays blank until scrolling starts.
        setVisibility(VISIBLE);
        scroller.startScroll(scrollStartX, 0, distance, 0, duration);
        invalidate();
        scrollIdle = false;
    }

    public int getRndDuration() {
        return rndDuration;
    }

    public void restartScroll() {
        // A negative offset of one view width puts the text just past the right edge, so it slides
        // in from the right.
        scrollStartX = -1 * getWidth();
        scrollIdle = true;
        startScroll();
    }

    public void setRndDuration(int duration) {
        this.rndDuration = duration;
    }
}
