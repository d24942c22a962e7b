/*
 * Binds payment and service options to rows showing a title, a description and an icon chosen from
 * the option's slug. Icons come from two sources, applied in order. First a drawable resource is
 * picked from a fixed table by slug. Then bitmaps are fetched from the FNImageLoader singleton
 * under text keys, and a bitmap set later replaces a resource set earlier for the same slug. Title
 * and description are taken unchanged from the Payment item.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.model.Payment;
import com.syvorix.testbuild.utils.FNImageLoader;

import java.util.ArrayList;

public class FNPaymentAdapter extends BaseAdapter {
    private ArrayList<Payment> list;
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Entries are reached only by fixed index below, so the order of this array must stay in step
     * with the slug checks in getView.
     */
    private int[] icons = {R.drawable.pay_card, R.drawable.mobi, R.drawable.paysafe, R.drawable.f1, R.drawable.f2, R.drawable.friends2, R.drawable.payment, R.drawable.free_video};

    public FNPaymentAdapter(Context context, ArrayList<Payment> items) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        list = items;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cast is valid because getItem returns the element of the Payment list directly.
        final Payment item = (Payment) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.payment_cell, null);
            holder = new ViewHolder();
            holder.desc = (TextView) convertView.findViewById(R.id.desc);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.icon = (ImageView) convertView.findViewById(R.id.img);
            holder.seporator = (TextView) convertView.findViewById(R.id.separator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The separator is hidden on every row, including recycled ones.
        holder.seporator.setVisibility(View.GONE);

        // Zero marks that no table slug matched. Each check compares the whole slug with equals,
        // so case and spelling must match exactly.
        int iconRes = 0;
        if (item.getSlug().equals("f1")) {
            iconRes = icons[3];
        }if (item.getSlug().equals("f2")) {
            iconRes = icons[4];
        }
        if (item.getSlug().equals("Invite")) {
            iconRes = icons[5];
        }
        if (item.getSlug().equals("creditcardMipay")) {
            iconRes = icons[0];
        }
        if (item.getSlug().equals("creditcardMipay")) {
            iconRes = icons[0];
        }
        if (item.getSlug().equals("paysafecard")) {
            iconRes = icons[2];
        }
        if (item.getSlug().equals("transferBalance")) {
            iconRes = icons[1];
        }
        if (item.getSlug().equals("video")) {
            iconRes = icons[7];
        }
        if (item.getSlug().equals("payment")) {
            iconRes = icons[6];
        }
        // With no match the icon is left untouched, so a recycled row keeps its previous image
        // unless a bitmap step below sets one.
        if(iconRes!=0) {
            try {
                holder.icon.setImageResource(iconRes);
            } catch (Exception ex) {

            }
        }
        // These slugs get their icon only from the image loader; the keys are passed through
        // exactly as written.
        if(item.getSlug().equals("SMSNumber")) {
            holder.icon.setImageBitmap(FNImageLoader.getInstance().getBitmap("services numbers-logo-image"));
        }
        if(item.getSlug().equals("GiftCards")) {
            holder.icon.setImageBitmap(FNImageLoader.getInstance().getBitmap("services giftcards-logo-image"));
        }
        if(item.getSlug().equals("voucher")) {
            holder.icon.setImageBitmap(FNImageLoader.getInstance().getBitmap("services voucher-logo-image"));
        }
        if(item.getSlug().equals("voucher")) {
            holder.icon.setImageBitmap(FNImageLoader.getInstance().getBitmap("services voucher-logo-image"));
        }
        // For payment, creditcardMipay and paysafecard this bitmap replaces the resource icon
        // chosen above, because it is set afterwards.
        if(item.getSlug().equals("payment")) {
            holder.icon.setImageBitmap(FNImageLoader.getInstance().getBitmap("services internationalTopup-logo-image"));
        }
        if(item.getSlug().equals("creditcardMipay")) {
            holder.icon.setImageBitmap(FNImageLoader.getInstance().getBitmap("services topup-logo-image"));
        }
        if(item.getSlug().equals("paysafecard")) {
            holder.icon.setImageBitmap(FNImageLoader.getInstance().getBitmap("services paysafe-card-image"));
        }
        holder.desc.setText(item.getIconDescription());
        holder.name.setText(item.getIconTitle());
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView name;
        TextView desc;
        TextView seporator;
    }
}
