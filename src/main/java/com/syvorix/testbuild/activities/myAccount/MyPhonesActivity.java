package com.syvorix.testbuild.activities.myAccount;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.Logger;
import com.syvorix.testbuild.adapters.FNMyPhonesAdapter;
import com.syvorix.testbuild.model.FNMyPhone;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Picker of the phone that calls are made from: the user's own login as "my number", then the
 * active phones from the server. The extra "forwardingExtra" marks the current one. A tap
 * returns the picked phone in "aliasExtra" and "phoneExtra"; the adapter has already stored it.
 */
public class MyPhonesActivity extends AppCompatActivity {

    private ArrayList<FNMyPhone> phones = new ArrayList<>();
    private FNMyPhonesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_numbers_list);

        phones.add(new FNMyPhone(getString(R.string.myNumber), Const.getLogin()));

        adapter = new FNMyPhonesAdapter(this, phones);
        adapter.setSelected(getIntent().getStringExtra("forwardingExtra"));
        adapter.setOnItemSelected(new FNMyPhonesAdapter.OnItemSelected() {
            @Override
            public void onItemSelected(String alias, String phone) {
                Intent data = new Intent();
                data.putExtra("aliasExtra", alias);
                data.putExtra("phoneExtra", phone);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        ListView listView = (ListView) findViewById(R.id.numbersList);
        listView.setAdapter(adapter);

        loadPhones();
    }

    /**
     * Adds the server's active phones after the own number. Without an answer only the own
     * number is listed.
     */
    private void loadPhones() {
        String request = String.format(Const.GET_ACTIVE_CALL_PHONES, Const.APP_ID);
        Interaction.getInstance().sendRequestA(false, request, null, new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject result) {
                try {
                    List<FNMyPhone> list = new Gson().fromJson(result.getString("data"),
                            new TypeToken<List<FNMyPhone>>() {
                            }.getType());
                    phones.addAll(list);
                    // The current phone may be one of those just loaded.
                    adapter.setSelected(getIntent().getStringExtra("forwardingExtra"));
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Logger.e(this, e);
                }
            }
        });
    }
}
