/*
 * Binds purchasable numbers to rows showing the number, its price with a shared currency label and
 * two capability icons. Taps on a row's buy button go to a CallBack. The currency comes from
 * setCurrency and applies to every row. The listener comes from setOnBuyListener and is expected
 * to be set before any button is tapped, because the click handler calls it directly.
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
import com.syvorix.testbuild.utils.FNskin;

import java.util.List;

public class FNNumbersAdapter extends BaseAdapter {

    private Context mContext;
    private List<com.syvorix.testbuild.model.Number> mList;
    private LayoutInflater layoutInflater;
    /**
     * Shown on every row, and also passed to the CallBack together with the chosen number.
     */
    private String currency;
    private CallBack onBuyListener;

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public FNNumbersAdapter(Context context, List<com.syvorix.testbuild.model.Number> list) {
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.number_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        com.syvorix.testbuild.model.Number number = mList.get(position);
        holder.number.setText(number.getPhone());
        holder.currency.setText(currency);
        holder.cost.setText(number.getPrice());
        holder.currency.setTextColor(FNskin.defaultBGColor);

        // A value of 1 tints the current icon with the accept color. mutate gives this view its
        // own drawable state, so the tint does not reach other views that share the drawable. Any
        // other value reloads the plain resource, which also drops a tint left behind by a
        // recycled row.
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
        // A new listener is set on each bind, so the captured position matches the row's current
        // data rather than what the recycled view showed before.
        holder.getBtn.setOnClickListener(new MClickListener(position));
        return convertView;
    }

    /**
     * Holds the position fixed at bind time and hands the matching Number, plus the currency in
     * force at tap time, to the buy listener.
     */
    private class MClickListener implements View.OnClickListener {
        private int pos;
        public MClickListener(int position) {
            pos = position;
        }
        @Override
        public void onClick(View v) {
            onBuyListener.onClick(mList.get(pos),currency);
        }
    }

    static class ViewHolder {
        TextView number;
        ImageView typeSms;
        private ImageView typeVoice;
        TextView currency;
        TextView cost;
        TextView getBtn;
        public ViewHolder(View v) {
            number = (TextView) v.findViewById(R.id.number);
            typeSms = (ImageView) v.findViewById(R.id.typeSms);
            typeVoice = (ImageView) v.findViewById(R.id.typeVoice);
            currency = (TextView) v.findViewById(R.id.currency);
            cost = (TextView) v.findViewById(R.id.cost);
            getBtn = (TextView) v.findViewById(R.id.getBtn);
            free = (ImageView) v.findViewById(R.id.free);
         }
        ImageView free;
    }

    public void setOnBuyListener(CallBack onBuyListener) {
        this.onBuyListener = onBuyListener;
    }

    /**
     * Receives the tapped Number and the currency string that the adapter held when the button was
     * pressed.
     */
    public interface CallBack {
        void onClick(com.syvorix.testbuild.model.Number number, String currency);
    }
}
