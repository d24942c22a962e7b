/*
 * Binds a list of saved phone entries to rows that show the alias, the formatted number and a
 * tinted initial, and keeps one row marked as selected. The selection lives in two places.
 * selectedPosition is read by getView to paint the green frame. prevHolder holds the row last
 * painted green, so a click can repaint that row gray without a full refresh. A click on a
 * different row also saves the phone and alias through Const, and every click reports the pair to
 * the OnItemSelected listener. setSelected only moves the index, so the new marking appears once
 * rows are bound again.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.model.FNMyPhone;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.util.List;

public class FNMyPhonesAdapter extends BaseAdapter {

    private Context mContext;
    private List<FNMyPhone> mList;
    private LayoutInflater layoutInflater;
    /**
     * Index of the highlighted row. It defaults to the first entry, so with a non-empty list row 0
     * is marked until setSelected or a click changes it.
     */
    private int selectedPosition = 0;
    private boolean needSelect = true;
    private ViewHolder prevHolder;

    private OnItemSelected onItemSelected;

    public void setNeedSelect(boolean needSelect) {
        this.needSelect = needSelect;
    }

    public void setOnItemSelected(OnItemSelected onItemSelected) {
        this.onItemSelected = onItemSelected;
    }

    public interface OnItemSelected {
        void onItemSelected(String alias, String phone);
    }

    /**
     * Compares each entry's phone with number using equals, so entry phones must be non-null. When
     * several entries match, the last one wins; when none match, the previous index stays.
     */
    public void setSelected(String number) {
        for(int i = 0; i < getCount(); i++) {
            if(mList.get(i).getPhone().equals(number)) {
                selectedPosition = i;
            }
        }
    }

    public FNMyPhonesAdapter(Context context, List<FNMyPhone> list) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.my_phones_row, null);
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.alias.setText(mList.get(position).getAlias());
        holder.phone.setText(PhoneUtil.getFormatedPhone(mList.get(position).getPhone()));
        // The alias must be non-empty, since its first character is read; for example "home" shows
        // "H".
        holder.letter.setText((""+mList.get(position).getAlias().charAt(0)).toUpperCase());
        // Summing the alias and phone hashes gives the same tint for the same pair on every bind;
        // an int overflow just wraps and still yields a stable value.
        holder.letter.getBackground().setColorFilter(
                FNskin.colorByHash(mList.get(position).getAlias().hashCode() +
                        mList.get(position).getPhone().hashCode()), PorterDuff.Mode.SRC_IN);

        // Resets to the unselected look first, because a recycled view may still carry the green
        // frame of another row.
        holder.active.setVisibility(View.GONE);
        holder.background.setBackgroundResource(R.drawable.gray_stroke);

        if(position == selectedPosition) {
            holder.active.setVisibility(View.VISIBLE);
            holder.background.setBackgroundResource(R.drawable.green_stroke);

            // Remembered so that a later click on another row can gray this one out directly.
            prevHolder = holder;

        }

        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a change of row repaints and saves. Clicking the already selected row still
                // updates selectedPosition and fires the listener below.
                if (selectedPosition != position) {
                    holder.active.setVisibility(View.VISIBLE);
                    holder.background.setBackgroundResource(R.drawable.green_stroke);
                    if(prevHolder != null && prevHolder != holder) {
                        // prevHolder may by now be bound to a different position after recycling;
                        // it is reset to gray anyway, unless it is the row just clicked.
                        prevHolder.background.setBackgroundResource(R.drawable.gray_stroke);
                        prevHolder.active.setVisibility(View.GONE);
                    }
                    prevHolder = holder;

                    Const.saveForwarding(mList.get(position).getPhone());
                    Const.saveForwardingAlias(mList.get(position).getAlias());
                }
                selectedPosition = position;
                if(onItemSelected != null) {
                    onItemSelected.onItemSelected(mList.get(position).getAlias(), mList.get(position).getPhone());
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView alias;
        TextView phone;
        View active;
        View background;
        TextView letter;


        public ViewHolder(View v) {
            alias = (TextView) v.findViewById(R.id.phoneAlias);
            phone = (TextView) v.findViewById(R.id.phoneNumber);
            active = v.findViewById(R.id.active);
            letter = (TextView) v.findViewById(R.id.letterCircle);
            background = v.findViewById(R.id.background);
        }
    }
}
