/*
 * Shows the user's recent top-ups, keeping only those whose destination matches a contact on the
 * device. Once the view exists and the network is up, loadRecentPayment shows a progress indicator
 * and requests the list. The response is parsed on a new thread by parseRecent, which joins each
 * entry with its contact and builds the adapter. A main-thread step then attaches that adapter to
 * the list and hides the progress. Because both steps run in order inside the worker thread, the
 * adapter is always built before it is read.
 */
package com.syvorix.testbuild.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.adapters.RecentTopupAdapter;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.RecentTopupItem;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RecentTopup extends Fragment {

    private View view;
    private ListView recentLV;
    private ArrayList<RecentTopupItem> recentList;
    private RecentTopupAdapter recentTopupAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and handed back when the fragment's view is requested again,
        // so the layout is inflated once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_recent_topup, container, false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);

        recentLV = (ListView) v.findViewById(R.id.recentList);

        // With no connection no request is made, and the list keeps no adapter.
        if (Const.isConnectedNetwork()) {
            loadRecentPayment();
        }
    }

    /**
     * Compares the raw phone string exactly and returns the first match in PhoneUtil.gContactList,
     * or null; a destination written differently from the stored raw number finds no contact.
     */
    private ContactItem findContact(String phone) {
        for (ContactItem contact : PhoneUtil.gContactList) {

            if (contact.getRawPhone().equals(phone)) {
                return contact;
            }
        }

        return null;
    }

    private void loadRecentPayment() {
        // The app id is filled into the endpoint's format string.
        String url = String.format(Const.GET_RECENT_TOPUP, Const.APP_ID);

        Const.showProgress(getActivity());

        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {

            @Override
            public void onReceived(final JSONObject jsonObject) {
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Parsing and the contact lookups run off the main thread, since each
                        // entry scans the whole contact list.
                        parseRecent(jsonObject);

                        // Posted to the main looper, not through getActivity(), which is null
                        // once the user has left the screen.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // If parsing failed, recentTopupAdapter still holds its
                                    // earlier value, which may be null.
                                    recentLV.setAdapter(recentTopupAdapter);

                                    // Hidden only after the list is filled, so the indicator
                                    // covers both the network wait and the parse.
                                    Const.hideProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                });
                thread.start();

            }
        });
    }

    private void parseRecent(JSONObject jsonObject) {
        try {
            Gson gson = new Gson();

            Type type = new TypeToken<List<RecentTopupItem>>() {
            }.getType();

            // The list arrives as a JSON string under "data" and Gson decodes it into
            // RecentTopupItem objects; a missing key or malformed JSON goes to the catch before
            // recentList or the adapter is replaced.
            ArrayList<RecentTopupItem> list = gson.fromJson(jsonObject.getString("data"), type);

            recentList = new ArrayList<>();

            for (int i = 0; i < list.size(); i++) {
                RecentTopupItem item = list.get(i);

                ContactItem contact = findContact(item.getDestination());

                // Entries without a matching contact are dropped, so three entries with one known
                // destination give a one-row list.
                if (contact != null) {
                    item.setImage(contact.getImage().toString());
                    item.setPhone(contact.getPhone());
                    item.setName(contact.getName());
                    item.setMobile(contact.isMobile());
                    item.setCountryIso(contact.getCountryIso());

                    recentList.add(item);
                }
            }

            // The adapter is given recentList, so it shows only the entries enriched with contact
            // details.
            recentTopupAdapter = new RecentTopupAdapter(getActivity(), R.layout.recent_topup_row, recentList);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
