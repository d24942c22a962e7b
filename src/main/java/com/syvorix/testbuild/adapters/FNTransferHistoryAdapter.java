/*
 * Builds the transfer history rows. Each new row is inflated once, and its ViewHolder is kept in
 * the view's tag, so recycled rows skip the view lookups. For every item, getView matches the
 * destination number against the contacts. It then fills the name, the formatted number, the
 * picture, the amount, the currency and the reformatted date. The holder sets the skin text sizes
 * and colours, and hides the unused parts of the row, only when the row is first created.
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
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.TransferHistory;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Rows of the balance transfer history in the recent top-up row layout: the receiver (the
 * contact's name when the number is a saved contact), the amount in the account currency and
 * the date.
 */
public class FNTransferHistoryAdapter extends ArrayAdapter<TransferHistory> {

    private LayoutInflater mLayoutInflater;

    public FNTransferHistoryAdapter(Context context, ArrayList<TransferHistory> items) {
        super(context, R.layout.recent_topup_row, items);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // ListView passes back an earlier row here. In that case its holder is taken from the tag
        // instead of inflating again.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.recent_topup_row, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TransferHistory item = getItem(position);

        String phone = PhoneUtil.getFormatedPhone(item.getDestination());
        // Only the digits of the number are used for the contact lookup. For example, "+1 (555)
        // 010-2030" becomes "15550102030". The formatted number is kept for display, both as the
        // fallback name and as the second line.
        ContactItem contact = PhoneUtil.findContactByPhone(item.getDestination().replaceAll("[^\\d]", ""));
        if (contact != null) {
            holder.name.setText(contact.getName());
        } else {
            holder.name.setText(phone);
        }
        holder.phone.setText(phone);

        // The default contact picture is used when there is no contact, or when the contact's
        // image URI is missing or empty.
        if (contact == null || contact.getImage() == null || contact.getImage().toString().isEmpty()) {
            holder.photo.setImageResource(R.drawable.user_contact);
        } else {
            holder.photo.setImageURI(contact.getImage());
        }

        holder.amount.setText(item.getAmount());
        // Every row shows the same account currency, taken from the general settings and not from
        // the item.
        holder.currency.setText(Const.generalSettings.getCurrencyIsoCode());
        holder.time.setText(getFormattedDate(item.getDateCreate()));
        return convertView;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and shows it as in the recent top-ups, e.g. "Mar 05, 14:07 PM".
     * An unparsable or missing date gives "".
     */
    private String getFormattedDate(String dateCreate) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The pattern uses the 24-hour "H" together with the "a" marker, so afternoon times come
        // out as "14:07 PM".
        SimpleDateFormat formatter2 = new SimpleDateFormat("MMM dd, H:mm a");
        try {
            return formatter2.format(formatter.parse(dateCreate));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Only the receiver, amount and date are shown; the row's PIN, network, flag, number type and
     * info views stay hidden.
     */
    static class ViewHolder {
        TextView name, phone, time, currency, amount;
        ImageView photo;

        ViewHolder(View base) {
            name = base.findViewById(R.id.contactName);
            phone = base.findViewById(R.id.message);
            photo = base.findViewById(R.id.localCallImg);
            currency = base.findViewById(R.id.currency);
            amount = base.findViewById(R.id.amount);
            time = base.findViewById(R.id.time);
            // The skin sizes and colours are applied only here, so a recycled row keeps the values
            // it was created with.
            name.setTextSize(FNskin.listMainTxtSize);
            phone.setTextSize(FNskin.listSubTxtSize);
            name.setTextColor(FNskin.listMainTxtColor);
            phone.setTextColor(FNskin.listSubTxtColor);
            base.findViewById(R.id.pin).setVisibility(View.GONE);
            base.findViewById(R.id.network).setVisibility(View.GONE);
            base.findViewById(R.id.contactCountryFlag).setVisibility(View.INVISIBLE);
            base.findViewById(R.id.phoneType).setVisibility(View.INVISIBLE);
            base.findViewById(R.id.contactInfo).setVisibility(View.GONE);
        }
    }
}
