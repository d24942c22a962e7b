/*
 * Binds a history of acquired numbers to rows showing name, number, status, capability icons, a
 * tinted initial and the purchase time. The adapter-wide isPrem flag, set through setPrem, picks
 * one of two layouts. Premium rows show the number's own name and type; the others show a fixed
 * label and hide the hint and type views. The purchase time arrives as text in UTC and is shown in
 * the device's default time zone.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.model.NumberHistory;
import com.syvorix.testbuild.utils.FNskin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class FNNumbersHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private List<NumberHistory> mList;
    private LayoutInflater layoutInflater;
    private String currency;
    private CallBack onBuyListener;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Read on every bind, so rows bound before and after a change can show different layouts until
     * the list redraws.
     */
    boolean isPrem = false;

    public void setPrem(boolean isPrem) {
        this.isPrem = isPrem;
    }

    public FNNumbersHistoryAdapter(Context context, List<NumberHistory> list) {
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
        // Unlike the list adapters that return null here, this returns the NumberHistory itself,
        // so callers can cast the result.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.number_history_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NumberHistory number = mList.get(position);
        if(isPrem) {
            holder.name.setText(number.getNumberName());
            holder.number.setText(number.getPhone());
            holder.type.setText(number.getNumberType());

        } else {
            holder.number.setText(number.getPhone());
            holder.name.setText(R.string.smsNumber);
            holder.hint.setVisibility(View.GONE);
            holder.type.setVisibility(View.GONE);
            holder.relativeLayout8.setVisibility(View.VISIBLE);
        }
        // Only status 1 counts as active; every other value, including unknown codes, shows as
        // inactive.
        if(number.getStatus() == 1) {
            holder.active.setText(R.string.statusActive);
        } else {
            holder.active.setText(R.string.statusInactive);
        }
        // Uses the same tinting scheme as the numbers list. mutate keeps the accept-color filter
        // on this view's own drawable, and the else branch reloads the plain icon so a recycled
        // row loses an earlier tint.
        if(number.getSms() == 1) {
            holder.typeSms.getDrawable().mutate().setColorFilter(mContext.getResources().getColor(R.color.acceptColor), PorterDuff.Mode.SRC_IN);
        } else {
            holder.typeSms.setImageResource(R.drawable.sms_number);
        }
        if(number.getCalls() == 1) {
            holder.typeVoice.getDrawable().mutate().setColorFilter(mContext.getResources().getColor(R.color.acceptColor), PorterDuff.Mode.SRC_IN);
        } else {
            holder.typeVoice.setImageResource(R.drawable.voice_number);
        }
        // Uses the first character of the number name, even in non-premium mode, where the name
        // itself is not displayed; an empty name leaves the circle blank.
        holder.localCallImg.setText(number.getNumberName().isEmpty() ? "" : ("" + number.getNumberName().charAt(0)).toUpperCase());
        // Name and phone hashes are summed so the same entry always gets the same tint; the name
        // must be non-null here.
        holder.localCallImg.getBackground().setColorFilter(
                FNskin.colorByHash(number.getNumberName().hashCode() +
                        number.getPhone().hashCode()), PorterDuff.Mode.SRC_IN);

        // Starts at the current time, which is what the row shows if parsing fails.
        Date date = new Date();
        try {
            // Stored values follow this pattern in UTC. For example, if the device zone is two
            // hours ahead of UTC, a stored 10:00:00 is shown as 12:00:00.
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sourceFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            date = sourceFormat.parse(number.getDateBought()); // Parse the date in first format.
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // No time zone is set here, so the output uses the device's default zone. The pattern
        // matches the input, so only the clock time, and across midnight the day, shifts.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.date.setText(dateFormat.format(date));
        return convertView;
    }

    private class MClickListener implements View.OnClickListener {
        private int pos;
        public MClickListener(int position) {
            pos = position;
        }
        @Override
        public void onClick(View v) {
        }
    }

    static class ViewHolder
    {
        TextView number;
        ImageView typeSms;
        private ImageView typeVoice;
        TextView name;
        TextView date;
        TextView active;
        TextView type;
        TextView hint;
        TextView localCallImg;

        View relativeLayout8;

        public ViewHolder(View v)
        {
            number = (TextView) v.findViewById(R.id.message);
            typeSms = (ImageView) v.findViewById(R.id.typeSms);
            typeVoice = (ImageView) v.findViewById(R.id.typeVoice);
            name = (TextView) v.findViewById(R.id.contactName);
            date = (TextView) v.findViewById(R.id.date);
            active = (TextView) v.findViewById(R.id.active);
            type = (TextView) v.findViewById(R.id.type);
            hint = (TextView) v.findViewById(R.id.hint);
            relativeLayout8 = v.findViewById(R.id.relativeLayout8);
            localCallImg = (TextView) v.findViewById(R.id.localCallImg);
        }
    }

    public void setOnBuyListener(CallBack onBuyListener) {
        this.onBuyListener = onBuyListener;
    }

    public interface CallBack {
        void onClick(com.syvorix.testbuild.model.Number number, String currency);
    }
}
