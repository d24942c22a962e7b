/*
 * Binds contact or recent-call rows to a list and filters them by name or phone. The constructor
 * copies the initial items into original, and every filter pass searches that copy; publishResults
 * then replaces the adapter's contents with the matches. getView reuses row views through a
 * holder. In recent mode it adds a per-key call count from recentListcount, shows a relative call
 * time from getFormattedDate, and shows a direction icon chosen by getCallModeRes.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.frag.ContactDetail;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ContactsAdapter extends ArrayAdapter<ContactItem> implements
        Filterable {

    private LayoutInflater mLayoutInflater = null;

    private Context mContext;
    /**
     * Only when this is true can a row show its call date and call-mode icon.
     */
    private final boolean isRecent;
    /**
     * When true, every row hides its info button.
     */
    public boolean isSms = false;

    /**
     * A snapshot taken at construction. Filtering always reads this list and never the adapter's
     * current contents, so a narrowed list widens again when the query is cleared. Items added to
     * the adapter later are not in it.
     */
    private ArrayList<ContactItem> original;

    /**
     * When null, names get no count suffix. When set, the keys are the phone, call mode and income
     * flag joined as strings.
     */
    private HashMap<String, Integer> recentListcount;
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;

    public ContactsAdapter(Context context, int textViewResourceId,
                           ArrayList objects, boolean recents) {
        super(context, textViewResourceId, objects);
        isRecent = recents;
        mContext = context;

        original = new ArrayList<ContactItem>();

        // Any failure while copying is swallowed, and original then stays empty.
        try {
            original.addAll(objects);
        } catch (Exception e) {
        }

        mLayoutInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("yyyy MM dd");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ContactItem item = getItem(position);
        CompleteListViewHolder listViewHolder;


        // A new row is inflated only when no recycled view is offered; a recycled view brings its
        // holder back through its tag.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.contacts_row, null);
            listViewHolder = new CompleteListViewHolder(convertView);

            convertView.setTag(listViewHolder);

        } else {
            listViewHolder = (CompleteListViewHolder) convertView.getTag();
        }

        String name = getItem(position).getName();

        if (recentListcount != null) {

            // Example: phone "123", mode 104, incoming true gives the key "123104true". A key that
            // isn't in the map shows "(1)".
            String key = item.getPhone() + item.getCallMode() + item.isIncome();
            name = getItem(position).getName() + " (" + (recentListcount.get(key) == null ? "1" : recentListcount.get(key)) + ")";
        }
        listViewHolder.name.setText(name);
        listViewHolder.phone.setText(getItem(position).getPhone());
        if (item.isMobile()) {
            listViewHolder.phoneType.setImageResource(R.drawable.number_type_mobi);
        } else {
            listViewHolder.phoneType.setImageResource(R.drawable.number_type_local);
        }

        listViewHolder.callMode.setImageResource(getCallModeRes(item.getCallMode(), item.isIncome()));

        // A failure while loading the photo URI is logged and replaced by the default contact
        // image.
        if (item.getImage() != null && !item.getImage().toString().isEmpty()) {
            try {
                listViewHolder.photo.setImageURI(getItem(position).getImage());
            } catch (Exception e) {
                Logger.e(this, "img error Contacts adapter");
                listViewHolder.photo.setImageResource(R.drawable.user_contact);
            }
        } else {
            listViewHolder.photo.setImageResource(R.drawable.user_contact);
        }
        if (isSms) {
            listViewHolder.info.setVisibility(View.GONE);
        }

        (listViewHolder.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactDetail) ((FNTabActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.contactInfo)).setSelectedContact(item);
                ((FNTabActivity) getContext()).showContactInfo(true);
            }
        });

        // Date and call mode are made visible only for recent rows with a nonzero call time; in
        // every other case their visibility is left as it is.
        if (item.getCallTime() != 0 && isRecent)

        {
            listViewHolder.date.setVisibility(View.VISIBLE);
            listViewHolder.callMode.setVisibility(View.VISIBLE);
            listViewHolder.date.setText(getFormattedDate(item.getCallTime()));
        }

        try {

            // Rows without a country ISO hide the flag. An exception from the flag lookup is
            // logged, and the row is still returned.
            if (item.getCountryIso() != null) {
                listViewHolder.flag.setVisibility(View.VISIBLE);
                listViewHolder.flag.setImageResource(PhoneUtil.getFlag(item.getCountryIso()));
            } else {
                listViewHolder.flag.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.e(this, e);
        }
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated view and applies the skin's text sizes,
     * colors and decorations at that point.
     */
    class CompleteListViewHolder {
        public TextView name;
        public TextView phone;
        public ImageView photo;
        private final ImageView flag;
        public ImageView callMode;
        public ImageView phoneType;
        private final View isOnline;
        View info;
        public TextView time;
        public TextView date;

        public CompleteListViewHolder(View base) {

            name = (TextView) base.findViewById(R.id.contactName);
            phone = (TextView) base.findViewById(R.id.message);
            photo = (ImageView) base.findViewById(R.id.localCallImg);
            flag = (ImageView) base.findViewById(R.id.contactCountryFlag);
            callMode = (ImageView) base.findViewById(R.id.callMode);
            phoneType = (ImageView) base.findViewById(R.id.phoneType);
            name.setTextSize(FNskin.listMainTxtSize);
            phone.setTextSize(FNskin.listSubTxtSize);
            name.setTextColor(FNskin.listMainTxtColor);
            phone.setTextColor(FNskin.listSubTxtColor);
            isOnline = base.findViewById(R.id.isOnline);
            info = base.findViewById(R.id.contactInfo);
            time = (TextView) base.findViewById(R.id.contactTime);
            date = (TextView) base.findViewById(R.id.contactDate);


            FNskin.setTextDecoration(name, FNskin.listTxtDecoration);
            FNskin.setTextDecoration(phone, FNskin.listSubDecoration);
        }


    }

    public void setRecentListcount(HashMap<String, Integer> recentCount) {
        recentListcount = recentCount;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Clears the list, adds the matches and notifies the view, so the list shows
                // exactly the filter result.
                clear();
                addAll((ArrayList<ContactItem>) results.values);
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                final Filter.FilterResults results = new Filter.FilterResults();
                final ArrayList<ContactItem> vContacts = new ArrayList<>();
                // An empty query returns all of original. Otherwise it keeps items whose
                // lowercased name, or phone with spaces removed, contains the lowercased query.
                // Example: "555" matches the phone "+1 555 1234", because it is searched as
                // "+15551234".
                if (constraint.length() != 0) {
                    final CharSequence val = constraint.toString().toLowerCase();

                    for (int i = 0; i < original.size(); i++) {
                        String contactName = original.get(i).getName();
                        String phone = original.get(i).getPhone().replace(" ", "");
                        if (contactName.toLowerCase().contains(val.toString()) || phone.toLowerCase().contains(val.toString())) {
                            vContacts.add(original.get(i));
                        }
                    }
                } else {
                    vContacts.addAll(original);
                }
                results.count = vContacts.size();
                results.values = vContacts;
                Logger.e("VALUES", results.values.toString());
                return results;
            }
        };
    }

    /**
     * Builds a label relative to now. Example: a call 25 minutes ago today gives "25" plus minAgo.
     * A call 3h40m ago gives "3" plus hoursAgo, because the division truncates. A call earlier
     * today but at least 12 hours ago gives today. A call on the previous calendar day gives
     * yesterday. Any older call gives "MMM dd" whether or not it is in the current year.
     */
    public String getFormattedDate(long time) {


        Calendar callCal = Calendar.getInstance();

        callCal.setTimeInMillis(time);

        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        // "Yesterday" is calculated as a calendar date by subtracting one day, so a call just
        // before midnight counts as yesterday even if it was only minutes ago.
        yesterday.add(Calendar.DATE, -1);

        if (today.get(Calendar.YEAR) == callCal.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {


            if (today.getTimeInMillis() - callCal.getTimeInMillis() < (60 * 1000 * 60)) {
                return ((int) ((today.getTimeInMillis() - callCal.getTimeInMillis()) / (1000 * 60)) % 60) + " " + getContext().getString(R.string.minAgo);
            }
            if (today.getTimeInMillis() - callCal.getTimeInMillis() < (60 * 1000 * 60 * 12)) {
                return ((int) ((today.getTimeInMillis() - callCal.getTimeInMillis()) / (1000 * 60 * 60))) + " " + getContext().getString(R.string.hoursAgo);
            }


            return getContext().getString(R.string.today);
        } else if (yesterday.get(Calendar.YEAR) == callCal.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == callCal.get(Calendar.DAY_OF_YEAR)) {
            return getContext().getString(R.string.yesterday);
        } else if (today.get(Calendar.YEAR) == callCal.get(Calendar.YEAR)) {

            return DateFormat.format("MMM dd", callCal) + "";
        } else {
            return DateFormat.format("MMM dd", callCal) + "";
        }
    }

    /**
     * Every outgoing call gets out_call whatever its mode. For incoming calls, mode 104 gives
     * miss_call, modes 103 and 105 give in_call, and any other mode gives answer_call.
     */
    private int getCallModeRes(int callMode, boolean isIncome) {
        int res = R.drawable.answer_call;
        if (isIncome) {
            switch (callMode) {

                case Const.WIFI_CALL_MODE_MISSED:
                    res = R.drawable.miss_call;
                    break;
                case Const.WIFI_CALL_MODE_ACCEPTED:
                case Const.WIFI_CALL_MODE_REJECTED:
                    res = R.drawable.in_call;
                    break;
                default:
                    res = R.drawable.answer_call;

            }
        } else {
            res = R.drawable.out_call;
        }
        return res;
    }
}
