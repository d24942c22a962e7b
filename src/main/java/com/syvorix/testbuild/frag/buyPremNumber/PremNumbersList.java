/*
 * Shows the user's bought numbers as a list fetched from the server and opens an editor for a
 * tapped entry. The history loads the first time the view is set up and again whenever the host
 * activity's needUpdateHistory flag is set, which the purchase fragment does after a successful
 * buy. It also reloads when the editor returns. numbers holds the latest response and backs the
 * adapter, so a row position indexes it directly.
 */
package com.syvorix.testbuild.frag.buyPremNumber;

import android.content.Intent;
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
import com.syvorix.testbuild.activities.services.EditNumberActivity;
import com.syvorix.testbuild.adapters.FNNumbersHistoryAdapter;
import com.syvorix.testbuild.frag.BaseFrag;
import com.syvorix.testbuild.model.NumberHistory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PremNumbersList extends BaseFrag {

    /**
     * Cached so the same layout is returned when the view is recreated.
     */
    private View view;
    private ListView listView;
    private ArrayList<NumberHistory> numbers;
    private FNNumbersHistoryAdapter fnNumbersHistoryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_numbers_list, container, false);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Consumes the flag set after a purchase by reloading and clearing it. The check comes
        // before the early return, so it also works on later view creations.
        if (((BuyNumberActivity) getActivity()).needUpdateHistory) {
            loadHistory();
            ((BuyNumberActivity) getActivity()).needUpdateHistory = false;
        }
        // A non-null listView means the list and its listener were already set up on the cached
        // view.
        if (listView != null) {
            return;
        }
        listView = view.findViewById(R.id.numbersList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Serializes the tapped entry to JSON for the editor; request code 100 is matched
                // in onActivityResult.
                Intent intent = new Intent(getActivity(), EditNumberActivity.class);
                Gson gson = new Gson();
                Type type = new TypeToken<NumberHistory>() {
                }.getType();
                intent.putExtra(EditNumberActivity.SELECTED_NUMBER_EXTRA, gson.toJson(numbers.get(position), type));
                startActivityForResult(intent, 100);
            }
        });
        loadHistory();
    }

    /**
     * Each load builds a new list and a new adapter from data, with setPrem(true) passed to the
     * adapter. The progress indicator is hidden on success, on a parse failure and on a network
     * error.
     */
    private void loadHistory() {
        Const.showProgress(getActivity());
        String url = String.format(Const.NUMBERS_HISTORY, Const.APP_ID, "8");
        Interaction.getInstance().sendRequestA(false, url, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                try {
                    List<NumberHistory> list = new Gson().fromJson(response.getString("data"), new TypeToken<List<NumberHistory>>() {
                    }.getType());
                    numbers = new ArrayList<>();
                    numbers.addAll(list);
                    Logger.e("" + numbers);
                    fnNumbersHistoryAdapter = new FNNumbersHistoryAdapter(getActivity(), numbers);
                    fnNumbersHistoryAdapter.setPrem(true);
                    listView.setAdapter(fnNumbersHistoryAdapter);
                    Const.hideProgress();
                } catch (Exception e) {
                    e.printStackTrace();
                    Const.hideProgress();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                Const.hideProgress();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 reloads the history after the editor closes, whatever its result code; all
        // other codes go to the default handling.
        switch (requestCode) {
            case 100:
                loadHistory();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
