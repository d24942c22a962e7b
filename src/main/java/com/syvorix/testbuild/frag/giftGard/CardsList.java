/*
 * Shows the user's recent card purchases in a list. When the view is set up and the network is
 * connected, it requests them and parses the reply on a background thread into RecentTopupItem
 * rows. Then, on the main thread, it attaches the adapter and hides the progress indicator.
 * recentList and recentTopupAdapter are rebuilt on every parse.
 */
package com.syvorix.testbuild.frag.giftGard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.adapters.RecentTopupAdapter;
import com.syvorix.testbuild.frag.BaseFrag;
import com.syvorix.testbuild.model.ContactItem;
import com.syvorix.testbuild.model.RecentTopupItem;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CardsList extends BaseFrag {
    private View view;
    private ListView recentLV;
    private ArrayList<RecentTopupItem> recentList;
    private RecentTopupAdapter recentTopupAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Reuses the inflated view when the fragment's view is recreated.
        if (view == null)
            view = inflater.inflate(R.layout.fragment_recent_topup, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View v, final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        recentLV = (ListView) v.findViewById(R.id.recentList);
        // Without a connection nothing is requested and the list stays empty.
        if(Const.isConnectedNetwork())
        loadRecentPayment();
    }



    /**
     * Linear search of PhoneUtil.gContactList for an exact raw phone match. Returns null when none
     * matches.
     */
    private ContactItem findContact(String destination) {
        for (ContactItem item : PhoneUtil.gContactList) {
            if(item.getRawPhone().equals(destination)){
                return item;
            }
        }
        return null;

    }


    private void loadRecentPayment() {
        String url = String.format(Const.GET_RECENT_CARDS,Const.APP_ID);
        // Hidden only in the main-thread step after parsing.
        Const.showProgress(getActivity());
        Interaction.getInstance().sendRequestA(false, url, null,
                new Interaction.RequestListener() {
                    @Override
                    public void onReceived(final JSONObject jsonObject) {
                        // Gson parsing runs off the main thread, and the ListView is touched only
                        // inside the posted Runnable.
                        new Thread(new Runnable() {
                            public void run() {
                                parseRecent(jsonObject);
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    public void run() {
                                        try {
                                            recentLV.setAdapter(recentTopupAdapter);
                                            Const.hideProgress();
                                        } catch (Exception exc) {
                                            exc.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }).start();
                    }
                });
    }

    private void parseRecent(JSONObject json) {
        try {
            Gson gson = new Gson();
            // The "data" field is read as a string and mapped to a list of rows.
            ArrayList<RecentTopupItem> data = gson.fromJson(json.getString("data"),
                    new TypeToken<List<RecentTopupItem>>() {
                    }.getType());
            recentList=new ArrayList<>();
            for(int i=0;i<data.size();i++){
                RecentTopupItem item=data.get(i);
                findContact(item.getDestination());
                // Each row is labelled with its network name and carries no country code.
                item.setName(item.getNetworkName());
                item.setCountryIso(null);
                recentList.add(item);
            }
            recentTopupAdapter = new RecentTopupAdapter(getActivity(), R.layout.recent_topup_row, recentList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
