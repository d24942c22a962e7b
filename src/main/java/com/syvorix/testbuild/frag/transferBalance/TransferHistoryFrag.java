/*
 * Shows the transfer history in a list inside a fragment that must be hosted by TransferBalance,
 * since it casts getActivity() to that class. onCreateView inflates one view and keeps it, and
 * onViewCreated looks up the list once and loads it. loadHistory requests JSON through
 * Interaction, parses the "data" array with Gson, reverses it and binds a new adapter. The
 * activity's need-update flag is shared state: a reused view reloads only when the flag is set,
 * and both load paths clear it.
 */
package com.syvorix.testbuild.frag.transferBalance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.services.TransferBalance;
import com.syvorix.testbuild.adapters.FNTransferHistoryAdapter;
import com.syvorix.testbuild.frag.BaseFrag;
import com.syvorix.testbuild.model.TransferHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class TransferHistoryFrag extends BaseFrag {

    private FNTransferHistoryAdapter historyAdapter;
    private ArrayList<TransferHistory> history;
    private ListView listView;
    private View view;

    public TransferHistoryFrag() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a fragment shown again returns the same view
        // with its list and adapter instead of inflating a new one; attach is false because the
        // system adds the returned view to the container.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_numbers_list, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Reloads a view set up before when the activity has flagged new data, then clears the
        // flag so the next return does not reload again.
        if (listView != null && ((TransferBalance) getActivity()).isNeedUpdate()) {
            loadHistory();
            ((TransferBalance) getActivity()).setNeedUpdate(false);
        }
        // A non-null list means the view was set up before; skipping here avoids a second load on
        // top of the one above. The first load below already holds any flagged new data.
        if (listView != null) {
            return;
        }
        listView = (ListView) view.findViewById(R.id.numbersList);
        ((TransferBalance) getActivity()).setNeedUpdate(false);
        loadHistory();
    }

    private void loadHistory(){
        Const.showProgress(getActivity());
        // Const.SHARE_HISTORY is used as a format string, with Const.APP_ID filled into its
        // placeholder.
        String webUrl = String.format(Const.SHARE_HISTORY, Const.APP_ID);
        Interaction.getInstance().sendRequestA(false,
                webUrl, null, new Interaction.RequestListener() {
                    @Override
                    public void onReceived(JSONObject jsonObject) {
                        try {
                            Gson gson = new Gson();
                            Logger.d(jsonObject.toString());
                            // A TypeToken is needed because generic list types are erased at
                            // runtime; a missing "data" key or malformed JSON throws into the
                            // catch below and leaves the previous list and adapter in place.
                            history = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<TransferHistory>>() {
                            }.getType());
                            // The list is reversed in place, so the list shows the server's order
                            // backwards: [a, b, c] is shown as c, b, a.
                            Collections.reverse(history);
                            historyAdapter = new FNTransferHistoryAdapter(getActivity(), history);
                            listView.setAdapter(historyAdapter);
                            Const.hideProgress();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Progress is hidden on parse failure too, so the spinner does not
                            // stay up.
                            Const.hideProgress();
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        super.onError(volleyError);
                        Const.hideProgress();
                    }
                });
    }
}
