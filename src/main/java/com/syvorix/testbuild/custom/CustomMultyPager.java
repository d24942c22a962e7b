/*
 * A MultiViewPager that shares horizontal swipes with FNTabActivity's own scrolling. A touch down
 * turns the activity's scrolling off, and up or cancel turns it back on. During a move, a
 * right-to-left swipe on the last page returns false without paging. A left-to-right swipe on the
 * first page keeps the activity's scrolling off and consumes the event without paging. Every other
 * event goes to the pager and is reported as handled.
 */
package com.syvorix.testbuild.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.pixplicity.multiviewpager.MultiViewPager;

public class CustomMultyPager extends MultiViewPager {

    /**
     * x1 is the x of the touch down; x2 is the latest move position.
     */
    private float x1, x2;
    /**
     * With 0, any move whose x differs from the down position counts as a swipe; an unchanged x
     * skips the edge checks.
     */
    static final int MIN_DISTANCE = 0;

    public CustomMultyPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                FNTabActivity.getInstance().enableScroll(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                FNTabActivity.getInstance().enableScroll(true);
                break;

            case MotionEvent.ACTION_MOVE:

                x2 = event.getX();
                //Calculate swipe direction
                float diffX = x2 - x1;
                //only react if the finger moved more than the defined value

                if (Math.abs(diffX) > MIN_DISTANCE) {

                    // Right to left swiped
                    if (x2 < x1 && getCurrentItem() == getAdapter().getCount() - 1) {
                        return false;
                    }
                    // Left to right swiped
                    else if (x2 >= x1) {
                        if (getCurrentItem() == 0) {
                            Logger.e("", "onswipe");
                            FNTabActivity.getInstance().enableScroll(false);
                            return true;
                        }
                    }
                }
                break;
        }
        // Reached for every event not returned early above; the pager scrolls, and true keeps
        // later events of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    public CustomMultyPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
