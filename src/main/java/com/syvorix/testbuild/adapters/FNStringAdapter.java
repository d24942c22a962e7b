package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One text row per string, as in the invite options list.
 */
public class FNStringAdapter extends ArrayAdapter<String> {

    public FNStringAdapter(Context context, List<String> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
