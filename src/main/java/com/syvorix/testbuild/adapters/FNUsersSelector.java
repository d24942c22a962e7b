/*
 * Turns the contact list adapter into a multi-select list. Tapping a row toggles it in a selection
 * keyed by the contact's raw phone. The selected contacts' ids and names are read back through
 * getUsers and getUsersName. The selection survives scrolling because getView repaints each row
 * from the maps rather than from the view.
 */
package com.syvorix.testbuild.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.syvorix.main.R;
import com.syvorix.testbuild.model.ContactItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FNUsersSelector extends FNContactAdapter {

    /**
     * Maps raw phone to id and raw phone to name. Both maps are changed together, so they hold the
     * same keys, and contacts that share a raw phone count as one selection.
     */
    private HashMap<String, Integer> selectedUsers = new HashMap<String, Integer>();
    private HashMap<String, String> selectedUsersName = new HashMap<String, String>();

    public FNUsersSelector(Context context, List<ContactItem> list, boolean contactsWithoutNames) {
        super(context, list, contactsWithoutNames);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View ret = super.getView(position, convertView, parent);
        final String id = getItem(position).getRawPhone();
        ret.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedUsers.containsKey(id)) {
                    v.findViewById(R.id.mainLayer).setBackgroundResource(R.drawable.btn_serv_selector);
                    selectedUsers.remove(id);
                    selectedUsersName.remove(id);
                } else {
                    v.findViewById(R.id.mainLayer).setBackgroundColor(Color.LTGRAY);
                    selectedUsers.put(id, getItem(position).getBloxId());
                    selectedUsersName.put(id, getItem(position).getName());
                }
            }
        });
        // Repainted on every bind, since a recycled view may still show another contact's
        // selection state.
        if(selectedUsers.containsKey(id)) {
            ret.findViewById(R.id.mainLayer).setBackgroundColor(Color.LTGRAY);
        } else {
            ret.findViewById(R.id.mainLayer).setBackgroundResource(R.drawable.btn_serv_selector);
        }
        return ret;
    }

    /**
     * The order follows HashMap iteration and is unspecified, so callers should not rely on it
     * matching tap order.
     */
    public ArrayList<Integer> getUsers() {
        return new ArrayList<Integer>(selectedUsers.values());
    }

    public ArrayList<String> getUsersName() {
        return new ArrayList<String>(selectedUsersName.values());
    }

}
