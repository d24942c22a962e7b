/*
 * A ListView that draws an FNIndexScroller index bar over itself. setFastScrollEnabled creates or
 * drops that scroller. While it exists, drawing, touches, adapter changes and size changes are
 * passed to it. setAdapter hands the adapter only to a scroller that already exists.
 */
package com.syvorix.testbuild.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that has a fast scroller
 */
public class FNIndexableListView extends ListView {

    /**
     * Tracks this class's own flag; super.setFastScrollEnabled is never called here, so enabling
     * it does not turn on the platform's built-in fast scroller.
     */
    private boolean mIsFastScrollEnabled = false;
    private FNIndexScroller mScroller = null;

    public FNIndexableListView(Context context) {
        super(context);
    }

    public FNIndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNIndexableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isFastScrollEnabled() {
        return mIsFastScrollEnabled;
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        mIsFastScrollEnabled = enabled;
        // Enabling twice keeps the existing scroller. Disabling hides it before dropping the
        // reference, so nothing is left drawn.
        if (mIsFastScrollEnabled) {
            // attach scroller
            if (mScroller == null)
                mScroller = new FNIndexScroller(getContext(), this);
        } else {
            // detach scroller
            if (mScroller != null) {
                mScroller.hide();
                mScroller = null;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The index bar is drawn after the list contents, so it appears on top of them.
        super.draw(canvas);

        // Overlay index bar
        if (mScroller != null)
            mScroller.draw(canvas);
    }

    /**
     * Any touch shows the scroller. Exceptions from the scroller's touch handling are swallowed,
     * and the event then goes to normal list scrolling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Intercept ListView's touch event
        if (mScroller != null)
            mScroller.show();
        try {
            // When the scroller consumes the touch, the list itself does not scroll for that
            // event.
            if (mScroller != null && mScroller.onTouchEvent(ev))
                return true;
        } catch (Exception ignored) {
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);

        if (mScroller != null)
            mScroller.setAdapter(adapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The new size is passed on so the scroller receives each size change the list gets.
        super.onSizeChanged(w, h, oldw, oldh);

        if (mScroller != null)
            mScroller.onSizeChanged(w, h, oldw, oldh);
    }

}
