/*
 * A GridView that measures at its full content height instead of the height its parent offers.
 * Shifting Integer.MAX_VALUE right by two keeps the size clear of the two mode bits MeasureSpec
 * packs into the top of the int.
 */
package com.syvorix.testbuild.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class FNGridView extends GridView {


    public FNGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNGridView(Context context) {
        super(context);
    }

    public FNGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with an unbounded height so the grid shows all rows
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
