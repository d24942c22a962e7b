/*
 * Binds RecentTopupItem entries to rows inflated from recent_topup_row, reusing each row's views
 * through a holder kept in the view tag. getView fills the name, the phone number (or a PIN label
 * when there is no phone), the phone-type icon, the contact photo, the formatted time, the
 * network, the currency, the amount and the country flag. getFormattedDate turns the stored
 * creation timestamp into the time label. The public isSms flag, set by the caller before rows are
 * drawn, hides each row's info view.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.model.RecentTopupItem;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class RecentTopupAdapter extends ArrayAdapter<RecentTopupItem> {

    private LayoutInflater mLayoutInflater = null;
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    /**
     * When true, getView hides the info view of every row it binds; nothing in getView sets that
     * view visible again.
     */
    public boolean isSms = false;
    private HashMap<String, Integer> recentListcount;
    private Context mContext;

    public RecentTopupAdapter(Context context, int resource, ArrayList items) {
        super(context, resource, items);
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("yyyy MM dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CompleteListViewHolder holder;
        RecentTopupItem item = getItem(position);
        // A new row is inflated and its holder cached in the tag, so findViewById and the skin
        // styling run once per row view and not on every bind.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.recent_topup_row, null);
            holder = new CompleteListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CompleteListViewHolder) convertView.getTag();
        }


        holder.name.setText(getItem(position).getName());
        holder.phone.setText(getItem(position).getPhone());

        // A null or empty PIN clears the label, so a reused row does not keep another item's PIN.
        if (item.getPin() == null || item.getPin().isEmpty()) {
            holder.pin.setText("");
        } else
            holder.pin.setText(mContext.getString(R.string.pin2) + item.getPin());

        try {
            if (item.getPhone() == null || item.getPhone().length() == 0) {
                // Only the null or empty phone case hides the icon; a row with a phone shows it
                // again, as a reused row may have hidden it.
                holder.phoneType.setVisibility(View.INVISIBLE);
            } else {
                holder.phoneType.setVisibility(View.VISIBLE);
                if (item.isMobile()) {
                    holder.phoneType.setImageResource(R.drawable.number_type_mobi);
                } else {
                    holder.phoneType.setImageResource(R.drawable.number_type_local);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no phone at all, the phone field shows the PIN with the R.string.pin prefix,
        // replacing the text set from getPhone above.
        if (item.getPhone() == null) {
            try {
                holder.phone.setText(mContext.getString(R.string.pin) + getItem(position).getPin());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A null or empty image URI shows the default contact picture; a URI that fails to load
        // falls back to the same picture.
        if (item.getImage() == null || item.getImage().toString().isEmpty()) {
            holder.photo.setImageResource(R.drawable.user_contact);
        } else {
            try {
                holder.photo.setImageURI(getItem(position).getImage());
            } catch (Exception e) {
                Logger.e(this, "img error Contacts adapter");
                holder.photo.setImageResource(R.drawable.user_contact);
            }
        }

        if (isSms) {
            holder.info.setVisibility(View.GONE);
        }


        // getFormattedDate returns "" for an unparsable timestamp, so the time label is then
        // blank.
        holder.time.setText(getFormattedDate(item.getDateCreate()));
        holder.network.setText(item.getNetworkName());

        holder.currency.setText(item.getIsoCode());
        holder.amount.setText(item.getAmount());

        // The null test is on getIsoCode, but the flag is looked up by getCountryIso; a result of
        // 0 is not a valid resource id, so the flag is hidden, e.g. for a country PhoneUtil has no
        // drawable for.
        try {
            if (item.getIsoCode() != null) {
                int flag = PhoneUtil.getFlag(item.getCountryIso());
                if (flag == 0) {
                    holder.flag.setVisibility(View.INVISIBLE);
                } else {
                    holder.flag.setVisibility(View.VISIBLE);
                    holder.flag.setImageResource(flag);
                }
            } else {
                holder.flag.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            Logger.e(this, e);
        }
        return convertView;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and reformats it in 12-hour time, e.g. "2020-03-05 14:07:00"
     * becomes "Mar 05, 2:07 PM". An unparsable string gives "".
     */
    public String getFormattedDate(String dateCreate) {
        String format = "yyyy-MM-dd HH:mm:ss";
        String finalFormat = "MMM dd, h:mm a";
        // Both formatters use the device's default locale, so the month abbreviation and the AM/PM
        // marker follow it. They are built on each call.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        SimpleDateFormat formatter2 = new SimpleDateFormat(finalFormat);
        try {
            return formatter2.format((formatter.parse(dateCreate)));

        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Holds the row's views. Its constructor also applies the FNskin text size, colour and
     * decoration to the name and phone fields once per inflated row.
     */
    class CompleteListViewHolder {
        public TextView name, phone, time, network, currency, amount, pin;
        public ImageView photo, callMode, phoneType;
        private final ImageView flag;
        View info;
        private final View isOnline;

        public CompleteListViewHolder(View base) {
            pin = base.findViewById(R.id.pin);
            name = base.findViewById(R.id.contactName);
            phone = base.findViewById(R.id.message);
            photo = base.findViewById(R.id.localCallImg);
            flag = base.findViewById(R.id.contactCountryFlag);
            callMode = base.findViewById(R.id.callMode);
            currency = base.findViewById(R.id.currency);
            amount = base.findViewById(R.id.amount);
            phoneType = base.findViewById(R.id.phoneType);
            name.setTextSize(FNskin.listMainTxtSize);
            phone.setTextSize(FNskin.listSubTxtSize);
            name.setTextColor(FNskin.listMainTxtColor);
            phone.setTextColor(FNskin.listSubTxtColor);
            isOnline = base.findViewById(R.id.isOnline);
            info = base.findViewById(R.id.contactInfo);
            time = base.findViewById(androidx.media.R.id.time);
            network = base.findViewById(R.id.network);
            FNskin.setTextDecoration(name, FNskin.listTxtDecoration);
            FNskin.setTextDecoration(phone, FNskin.listSubDecoration);
        }
    }
}
