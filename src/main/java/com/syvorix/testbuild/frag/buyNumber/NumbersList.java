/*
 * Shows the user's number history from the server in a list and lets them cancel a number whose
 * status is not 0. The inflated view is kept in a field, so later onCreateView calls return the
 * same view. onViewCreated wires the click listener and runs the first load only once. The
 * activity's needUpdateHistory flag triggers an extra reload and is then cleared. After a cancel
 * succeeds, the stored SMS number moves to another number with nonzero status.
 */
package com.syvorix.testbuild.frag.buyNumber;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.activities.services.BuyNumberActivity;
import com.syvorix.testbuild.adapters.FNNumbersHistoryAdapter;
import com.syvorix.testbuild.frag.BaseFrag;
import com.syvorix.testbuild.model.NumberHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NumbersList extends BaseFrag {
    /**
     * Replaced on each history load and handed to the adapter, so clicked positions index this
     * list directly.
     */
    private ArrayList <NumberHistory> numbers;
    private ListView listView;
    private FNNumbersHistoryAdapter fnNumbersHistoryAdapter;
    private View view = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_numbers_list, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // BuyPremNumberFrag sets this flag after a successful purchase, and clearing it here
        // limits the refresh to once per purchase.
        if (((BuyNumberActivity)getActivity()).needUpdateHistory) {
            loadHistory();
            ((BuyNumberActivity) getActivity()).needUpdateHistory = false;
        }
        // Because the view is cached, a returning fragment arrives with listView already set, so
        // the listener and the load below are not repeated.
        if (listView != null) return;

        listView = view.findViewById(R.id.numbersList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String phone = ((NumberHistory) fnNumbersHistoryAdapter.getItem(position)).getPhone();
                // Items with status 0 ignore the tap, so only numbers the cancel scan would count
                // as active open the dialog.
                if (((NumberHistory) fnNumbersHistoryAdapter.getItem(position)).getStatus() == 0) return;
                Const.showDialog(getActivity(), getString(R.string.cancelNumber), getString(R.string.cancelNumberMsg), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String link = String.format(Const.CANCEL_NUMBER, Const.APP_ID, phone, "6");

                        Interaction.getInstance().sendRequestA(false, link, null, new Interaction.RequestListener() {
                            @Override
                            public void onReceived(JSONObject result) {
                                // once cancelled, the next active number after the cancelled one
                                // becomes the SMS number
                                if (!result.optBoolean("error")) {
                                    boolean anotherActive = false;
                                    // The scan goes on from the top of the list after its end, so
                                    // numbers before the cancelled one count too.
                                    for (int k = 1; k < numbers.size(); k++) {
                                        // Example: with 4 numbers and position 2, k runs 1 to 3
                                        // giving i = 3, 0, 1; starting k at 1 skips the cancelled
                                        // number itself.
                                        int i = (position + k) % numbers.size();
                                        if (numbers.get(i).getStatus() != 0) {
                                            Const.saveSmsNumber(numbers.get(i).getPhone());
                                            anotherActive = true;
                                            break;
                                        }
                                    }
                                    // If no other number is active, the stored SMS number is
                                    // cleared to an empty string.
                                    if (!anotherActive) Const.saveSmsNumber("");
                                }
                                // Runs after both a success and an error flag in the reply; a
                                // failed request goes to onError instead and does not reload.
                                loadHistory();
                            }
                            @Override
                            public void onError(VolleyError er) { super.onError(er); }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
            }
        });
        loadHistory();
    }

    private void loadHistory() {
        String link = String.format(Const.NUMBERS_HISTORY, Const.APP_ID, "6");
        // The progress shown here is hidden on every path: after the adapter is set, when parsing
        // throws, and in onError.
        Const.showProgress(getActivity());
        Interaction.getInstance().sendRequestA(false, link, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject result) {
                try {
                    Gson g = new Gson();
                    // The data field is read as a string and parsed by Gson. Each load builds a
                    // new adapter rather than updating the old one.
                    numbers = g.fromJson(result.getString("data"), new TypeToken<List<NumberHistory>>(){}.getType());
                    Logger.e("" + numbers);
                    fnNumbersHistoryAdapter = new FNNumbersHistoryAdapter(getActivity(), numbers);
                    listView.setAdapter(fnNumbersHistoryAdapter);
                    Const.hideProgress();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Const.hideProgress();
                }
            }
            @Override
            public void onError(VolleyError er) { super.onError(er); Const.hideProgress(); }
        });
    }
}
