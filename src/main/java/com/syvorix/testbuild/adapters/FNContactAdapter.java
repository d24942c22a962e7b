/*
 * Binds contact rows for a list that can be filtered by text and by country, indexed by letter for
 * fast scrolling, and slid open one row at a time to show a local-time panel. getView fills each
 * recycled row and attaches tap handlers. Tapping the photo animates the row container's left
 * padding through two shared ValueAnimators, and the shown map keeps each position's open state so
 * recycled rows are rebound correctly. The Filter reloads candidates from PhoneUtil.gContactList
 * and matches them by name or number. Its results replace the adapter's contents, and
 * highligtedText then marks the typed text in each row.
 */
package com.syvorix.testbuild.adapters;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.FNTabActivity;
import com.syvorix.testbuild.custom.StringMatcher;
import com.syvorix.testbuild.frag.ContactDetail;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FNContactAdapter extends ArrayAdapter<ContactItem> implements SectionIndexer, Filterable {
    private Context mContext;
    private List<ContactItem> items;
    private LayoutInflater vi;
    /**
     * Default only; the constructor replaces it with the shift dimension, which is the left
     * padding of an open row.
     */
    private int rowShift = 250;
    /**
     * Index 0 stands for all entries whose section is a digit; indexes 1 to 26 are single letters.
     */
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final int DELAY_TIME_MS = 4000;
    private int lastSwipedContact = -1;
    private boolean isSms = false;
    private final LayoutInflater mLayoutInflater;
    private final SimpleDateFormat timeFormat;
    private final SimpleDateFormat dateFormat;
    private final boolean isRecent;
    /**
     * Current search text; highligtedText reads it while binding, so it has to be set before the
     * list redraws for the marks to match.
     */
    public String toFilter;
    /**
     * Unfiltered source for the filter. It is filled from the constructor list, reloaded from
     * PhoneUtil.gContactList on each non-empty search, and reused as it stands when the search is
     * emptied.
     */
    private ArrayList<ContactItem> original;
    private final TranslateAnimation animation;
    private final TranslateAnimation backAnimation;
    /**
     * True while either padding animator runs; photo taps are ignored then, because both animators
     * pad the same animView.
     */
    boolean inprogress = false;
    /**
     * Open state keyed by list position, not by contact, so after a filter it refers to whatever
     * item now sits at that position.
     */
    public HashMap<Integer, Boolean> shown = new HashMap<Integer, Boolean>();
    /**
     * When true, an empty search restores original (limited by country); when false, an empty
     * search leaves the list empty.
     */
    public boolean notClearFilter = false;
    /**
     * ISO code compared with equals against each item's country ISO; null turns the country
     * restriction off.
     */
    private String countryFilter = null;
    private final ValueAnimator animator;
    private final ValueAnimator backAanimator;
    /**
     * Row container that both animators pad; it is set on each photo tap just before an animator
     * starts.
     */
    private View animView;
    private View prevView;
    /**
     * Inclusive range of on-screen positions, kept up to date by the caller; the delayed close
     * only animates rows inside this range.
     */
    public int visibleStart, visibleEnd;

    private Runnable autoCloseTask = new Runnable() {
        public void run() {
            if (lastSwipedContact > 0) {
                lastSwipedContact = -1;
            }
            notifyDataSetChanged();
        }
    };
    private Handler handler = new Handler();

    public FNContactAdapter(Context context, List<ContactItem> objects, boolean isRecent) {
        super(context, 0, objects);
        this.mContext = context;
        this.items = objects;
        // The animators below capture rowShift when they are built, so the dimension has to be
        // read first.
        rowShift = mContext.getResources().getDimensionPixelSize(R.dimen.shift);
        vi = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mLayoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        timeFormat = new SimpleDateFormat("HH:mm");
        dateFormat = new SimpleDateFormat("yyyy MM dd");
        this.isRecent = isRecent;
        original = new ArrayList<ContactItem>();
        // Copied so the full list survives clear() in publishResults, which empties the same list
        // that was handed to the superclass.
        try {
            original.addAll(objects);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 200-pixel slide over 300 ms that fillAfter holds at its end; backAnimation runs from
        // 200 back to 0.
        animation = new TranslateAnimation(0, 200, 0, 0);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setDuration(300);
        backAnimation = new TranslateAnimation(200, 0, 0, 0);
        backAnimation.setFillEnabled(true);
        backAnimation.setFillAfter(true);
        backAnimation.setDuration(300);


        // Opens a row by raising the container's left padding from 0 to rowShift over 200 ms;
        // backAanimator runs the same range in reverse.
        animator = ValueAnimator.ofInt(0, rowShift);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                animView.setPadding((Integer) animation.getAnimatedValue(), 0, 0, 0);
            }
        });
        animator.setDuration(200);
        backAanimator = ValueAnimator.ofInt(rowShift, 0);
        backAanimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                animView.setPadding((Integer) animation.getAnimatedValue(), 0, 0, 0);
            }
        });
        // One listener serves both animators, so inprogress covers opening and closing alike.
        Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                inprogress = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                inprogress = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        };
        backAanimator.setDuration(200);
        backAanimator.addListener(mAnimatorListener);
        animator.addListener(mAnimatorListener);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final CompleteListViewHolder holder;
        final ContactItem item = getItem(position);
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.contacts_row, null);
            holder = new CompleteListViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (CompleteListViewHolder) convertView.getTag();
        // A recycled view keeps the padding of its last row, so padding is set from shown on every
        // bind, whether the row is open or closed.
        if (shown.get(position) != null && shown.get(position) == true) {
            holder.itemContainer.setPadding(rowShift, 0, 0, 0);
            holder.localTime.setText(PhoneUtil.getLocalTimeOfCountry(item.getCountryIso()));
        } else
            holder.itemContainer.setPadding(0, 0, 0, 0);
        // Name and number both pass through highligtedText so that matches of toFilter are marked.
        holder.name.setText(highligtedText(item.getName()));
        holder.phone.setText(highligtedText(item.getPhone()));
        if (item.isMobile()) {
            holder.phoneType.setImageResource(R.drawable.number_type_mobi);
        } else {
            holder.phoneType.setImageResource(R.drawable.number_type_local);
        }
        // If the URI load fails, the default picture is shown instead of the previous row's image.
        if (item.getImage() != null && !item.getImage().toString().isEmpty()) {
            try {
                holder.photo.setImageURI(getItem(position).getImage());
            } catch (Exception e) {
                Logger.e(this, "img error Contacts adapter");
                holder.photo.setImageResource(R.drawable.user_contact);
            }
        } else {
            holder.photo.setImageResource(R.drawable.user_contact);
        }

        if (isSms) {
            holder.info.setVisibility(View.GONE);
        }
        // Opens the detail pane for this item. The context must be an FNTabActivity that holds a
        // ContactDetail fragment with id contactInfo, or the casts throw.
        holder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContactDetail) ((FNTabActivity) FNContactAdapter.this
                        .getContext()).getSupportFragmentManager()
                        .findFragmentById(R.id.contactInfo)).setSelectedContact(item);
                ((FNTabActivity) FNContactAdapter.this.getContext()).showContactInfo(true);
            }
        });
        // Rows with no call time, or outside the recent list, hide these views, which a recycled
        // row may still show.
        if (item.getCallTime() != 0 && isRecent) {
            holder.time.setVisibility(View.VISIBLE);
            holder.date.setVisibility(View.VISIBLE);
            // HH:mm gives 24-hour time, such as 09:05 or 21:30.
            holder.time.setText(timeFormat.format(item.getCallTime()));
            holder.date.setText(getFormattedDate(item.getCallTime()));
        } else {
            holder.time.setVisibility(View.GONE);
            holder.date.setVisibility(View.GONE);
        }
        // A failed flag lookup is only logged, so the flag keeps whatever visibility was set
        // before the exception.
        try {
            if (item.getCountryIso() != null) {
                holder.flag.setVisibility(View.VISIBLE);
                holder.flag.setImageResource(PhoneUtil.getFlag(item.getCountryIso()));
            } else holder.flag.setVisibility(View.GONE);
        } catch (Exception e) {
            Logger.e(this, e);
        }

        // The photo carries its row view, whose tag is the holder, so the click handler can reach
        // that row's container.
        holder.photo.setTag(convertView);
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (inprogress) return;
                animView = ((CompleteListViewHolder) ((View) view.getTag()).getTag()).itemContainer;
                // Padding 0 means closed and padding equal to rowShift means open; any value in
                // between is mid-animation and the tap is ignored.
                if (animView.getPaddingLeft() == 0) {
                    ((View) view.getTag()).findViewById(R.id.back).setBackgroundColor(FNskin.defaultBGColor);
                    animator.start();
                    // Marked open before the delayed close is posted; the close checks this entry
                    // when it runs.
                    shown.put(position, true);
                    ((CompleteListViewHolder) ((View) view.getTag()).getTag()).localTime.setText(PhoneUtil.getLocalTimeOfCountry(items.get(position).getCountryIso()));

                    // slide the row back after a short delay
                    new Handler().postDelayed(new Runnable() {
                        // Captured at tap time, because animView may point to another row by the
                        // time the close runs.
                        View rowContainer = ((CompleteListViewHolder) ((View) view.getTag()).getTag()).itemContainer;

                        @Override
                        public void run() {
                            // Rows outside visibleStart..visibleEnd are only marked closed, and
                            // their views are rebound with zero padding when they scroll back. A
                            // visible row whose entry is already false, for example after a second
                            // tap, is left alone.
                            if (position < visibleStart || position > visibleEnd) {
                            } else {
                                if (shown.get(position) == true) {
                                    animView = rowContainer;
                                    backAanimator.start();
                                } else return;
                            }
                            shown.put(position, false);
                        }
                    }, 3000);
                } else if (animView.getPaddingLeft() == rowShift) {
                    // A second tap on an open row closes it at once and marks it closed, so the
                    // pending delayed close returns without animating.
                    backAanimator.start();
                    shown.put(position, false);
                }

            }
        });


        return convertView;
    }

    private String formatNumber(ContactItem item) {
        return item.getPhone();
    }

    /**
     * Marks every non-overlapping, case-insensitive occurrence of toFilter with a light grey
     * background. For txt "Banana" and filter "an", matches start at 1 and 3, giving spans 1–3 and
     * 3–5; the next search, from 5, finds nothing.
     */
    private SpannableStringBuilder highligtedText(String txt) {
        SpannableStringBuilder highlightedString = new SpannableStringBuilder(txt);
        // should highlight?
        int index = -1;
        if (toFilter != null && !toFilter.isEmpty()) {
            index = txt.toLowerCase().indexOf(toFilter.toLowerCase());
            while (index >= 0) {
                highlightedString.setSpan(
                        new BackgroundColorSpan(
                                Color.rgb(230, 230, 230)
                        ),
                        index,
                        index + toFilter.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                index = txt.toLowerCase().indexOf(toFilter.toLowerCase(), index + toFilter.length());
            }
        }
        return highlightedString;

    }

    /**
     * Returns the first item in the requested section, or else the first item of the nearest
     * earlier section that has one, since the outer loop steps down. Section 0 matches items whose
     * section is any digit from 0 to 9. For example, section 3 ("C") with no C entries but some Bs
     * drops to 2 and returns the index of the first B. The result is 0 when nothing matches. items
     * is the list the superclass shows, so the search covers the current filtered contents.
     */
    @Override
    public int getPositionForSection(int section) {
        int letterPosition = 0;
        String value = "";
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                value = String.valueOf(items.get(j).getSection());
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(value), String.valueOf(k)))
                            return j;
                    }
                } else if (StringMatcher.match(
                        String.valueOf(value),
                        String.valueOf(mSections.charAt(i)))) {
                    return j;
                }
            }
        }
        return letterPosition;
    }


    @Override
    public Object[] getSections() {
        // One single-character label per entry of mSections, in the same order as the section
        // indexes used above.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position reports section 0.
        return 0;
    }

    /**
     * Returns the localized today or yesterday label, and otherwise month and day, such as Mar 05,
     * with no year. Yesterday is detected only within one calendar year, so a call on the last day
     * of a year, seen the next day, shows as a month and day.
     */
    public String getFormattedDate(long timeInmilis) {
        String date;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInmilis);
        Calendar now = Calendar.getInstance();
        boolean sameYear = now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR);
        if (sameYear && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            date = getContext().getString(R.string.today);
        } else if (sameYear && now.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR) == 1) {
            date = getContext().getString(R.string.yesterday);
        } else if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            date = DateFormat.format("MMM dd", calendar).toString();
        } else {
            date = DateFormat.format("MMM dd", calendar).toString();
        }

        return date;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Replaces the adapter contents with the results; with zero results the list stays
                // empty.
                clear();
                if (results.count > 0) {
                    addAll((ArrayList<ContactItem>) results.values);
                }
                notifyDataSetChanged();

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults filterResults = new FilterResults();
                ArrayList<ContactItem> tempList = new ArrayList<ContactItem>();
                // A non-empty search reloads original and keeps items whose lowercased name
                // contains the filter, or whose raw number with a "+" in front contains it. A
                // leading "00" is dropped first, so "0044" becomes "44" and matches numbers shown
                // as "+44...".
                if (constraint.length() != 0) {
                    String filter = constraint.toString().toLowerCase();
                    // a leading "00" international prefix is matched like "+"
                    if (filter.startsWith("00")) {
                        filter = filter.substring(2);
                    }
                    original.clear();
                    original.addAll(PhoneUtil.gContactList);
                    for (int i = 0; i < original.size(); i++) {
                        String name = original.get(i).getName();
                        String phone = "+" + original.get(i).getRawPhone();
                        if (name.toLowerCase().contains(filter.toString()) || phone.toLowerCase().contains(filter.toString())) {
                            // With a country set, a text match is kept only if its ISO code equals
                            // countryFilter exactly.
                            if (countryFilter != null) {
                                if (original.get(i).getCountryIso() != null && original.get(i).getCountryIso().equals(countryFilter))
                                    tempList.add(original.get(i));
                            } else {
                                tempList.add(original.get(i));
                            }
                        }
                    }
                } else {
                    // An empty search reuses original as it was last loaded and does not reload
                    // it.
                    if (notClearFilter) {
                        if (countryFilter != null) {
                            for (int i = 0; i < original.size(); i++) {
                                if (original.get(i).getCountryIso() != null && original.get(i).getCountryIso().equals(countryFilter))
                                    tempList.add(original.get(i));

                            }
                            Logger.d("ok");
                        } else {
                            tempList.addAll(original);
                        }
                    }
                }

                // publishResults checks count before it adds the values.
                filterResults.count = tempList.size();
                filterResults.values = tempList;
                return filterResults;
            }
        };
    }

    public void setCountryFilter(String iso) {
        this.countryFilter = iso;
    }


    /**
     * Caches a row's child views and applies the FNskin sizes, colours and decorations once per
     * inflated row.
     */
    class CompleteListViewHolder {
        private final View isOnline;
        boolean isShown = false;
        public TextView name;
        public TextView phone;
        public ImageView photo;
        private final ImageView flag;
        public TextView localTime;
        private final TextView separator;
        public ImageView phoneType;
        View info;
        public TextView time;
        public TextView date;
        public View parent;
        public View itemContainer;
        public View back;

        public CompleteListViewHolder(View base) {
            this.separator = (TextView) base.findViewById(R.id.separator);
            this.back = base.findViewById(R.id.back);
            this.name = (TextView) base.findViewById(R.id.contactName);
            this.phone = (TextView) base.findViewById(R.id.message);
            this.photo = (ImageView) base.findViewById(R.id.localCallImg);
            this.flag = (ImageView) base.findViewById(R.id.contactCountryFlag);
            this.itemContainer = base.findViewById(R.id.itemContainer);
            this.localTime = (TextView) base.findViewById(R.id.localTime);
            this.phoneType = (ImageView) base.findViewById(R.id.phoneType);
            name.setTextSize(FNskin.listMainTxtSize);
            phone.setTextSize(FNskin.listSubTxtSize);
            name.setTextColor(FNskin.listMainTxtColor);
            phone.setTextColor(FNskin.listSubTxtColor);
            isOnline = base.findViewById(R.id.isOnline);
            this.info = base.findViewById(R.id.contactInfo);
            this.time = (TextView) base.findViewById(R.id.contactTime);
            this.date = (TextView) base.findViewById(R.id.contactDate);
            back.setBackgroundColor(FNskin.defaultBGColor);
            FNskin.setTextDecoration(name, FNskin.listTxtDecoration);
            FNskin.setTextDecoration(phone, FNskin.listSubDecoration);


        }
    }

}
