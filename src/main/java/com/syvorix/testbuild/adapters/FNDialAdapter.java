/*
 * Supplies the twelve keys of a phone keypad: digits 1–9, then *, 0 and #, each with its letter
 * group beneath. Each key view is inflated once, skinned through applySkin and reused through its
 * ViewHolder. getView then only sets the two texts, the letter line's visibility and the digit
 * colour.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.utils.FNskin;

public class FNDialAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Parallel to mEngArr: index i of each array describes the same key, so both must keep twelve
	 * entries in keypad order.
	 */
	private String[] mNumArr = {"1","2","3","4","5","6","7","8","9","*","0","#"};
	private String[] mEngArr = {"","ABC","DEF","GHI","JKL","MNO","PQRS","TUV","WXYZ","","+",""};
    private LayoutInflater layoutInflater;
	
	public FNDialAdapter(Context context) {
		mContext = context;
        layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// Fixed at the length of the key arrays; a larger count would index past them.
		return 12;
	}

	@Override
	public Object getItem(int position) {
		// Keys carry no data object; callers work from the position or the id.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.grid_dial_item, null);
            holder = new ViewHolder();
            holder.numTxt = (TextView) convertView.findViewById(R.id.num_txt);
            holder.engTxt = (TextView) convertView.findViewById(R.id.eng_txt);
            holder.underline = (TextView) convertView.findViewById(R.id.underline);
            applySkin(holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

		holder.numTxt.setText(mNumArr[position]);
		holder.engTxt.setText(mEngArr[position]);

		// Positions 9 and 11 are * and #; INVISIBLE, unlike GONE, keeps the letter line's space in
		// the layout.
		if(position==9||position==11)
			holder.engTxt.setVisibility(View.INVISIBLE);
		else
			holder.engTxt.setVisibility(View.VISIBLE);
		
		// The colour is set on every bind because a recycled view may last have shown * or #.
		if(mNumArr[position].equals("*")||mNumArr[position].equals("#"))
            holder.numTxt.setTextColor(FNskin.padSubTxtColor);
		else
			holder.numTxt.setTextColor(FNskin.padMainTxtColor);


		return convertView;
	}

    private void applySkin(ViewHolder holder) {
        holder.numTxt.setTextSize(FNskin.padMainTxtSize);
        holder.engTxt.setTextSize(FNskin.padSubTxtSize);
        holder.numTxt.setTextColor(FNskin.padMainTxtColor);
        holder.engTxt.setTextColor(FNskin.padSubTxtColor);
        FNskin.setTextDecoration(holder.numTxt, FNskin.padTxtDecoration);
        FNskin.setTextDecoration(holder.engTxt, FNskin.padSubDecoration);
        holder.underline.setBackgroundColor(FNskin.defaultBGColor);
    }

    static class ViewHolder {
        TextView numTxt;
        TextView engTxt;
        TextView underline;
    }

}
