/*
 * Lists countries with a flag, a name and a call rate for an intro screen, inflating a fresh row
 * on every call instead of reusing convertView. A rate of "0p" or "0" is shown as the free label
 * in a highlight colour; any other rate is shown as written.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.model.FNRateItem;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.util.List;

public class FNFirstIntroAdapter extends ArrayAdapter<FNRateItem> {
    LayoutInflater inflater;

    public FNFirstIntroAdapter(Context context, int textViewResourceId, List<FNRateItem> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FNRateItem item = getItem(position);
        convertView = inflater.inflate(R.layout.intro_list_item, null);

        ImageView image = (ImageView) convertView.findViewById(R.id.image_flag);
        TextView name = (TextView) convertView.findViewById(R.id.tv_country_name);
        TextView rate = (TextView) convertView.findViewById(R.id.tv_rate);
        // Any failure here, such as a null ISO code or rate, is logged and leaves the row partly
        // filled.
        try {
            image.setImageResource(PhoneUtil.getFlag(item.getCountryIso().toLowerCase()));
            name.setText(item.getCountryName());
            // Only these two exact strings count as free; other zero forms such as "0.00" are
            // shown as written.
            if (item.getRate().equals("0p") || item.getRate().equals("0")) {
                rate.setText(R.string.free);
                rate.setTextColor(Color.parseColor("#f9371d"));
            } else {
                rate.setText(item.getRate());
                rate.setTextColor(Color.parseColor("#070707"));
            }
        } catch (Exception e) {
            Logger.e(this, e);
        }

        return convertView;
    }
}
