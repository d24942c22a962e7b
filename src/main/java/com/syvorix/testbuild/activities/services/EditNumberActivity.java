/*
 * Shows one purchased number, passed in as JSON, and lets the user rename it, choose where it
 * forwards, and cancel it. onCreate parses the extra into numberHistory, fills the views, wires
 * the click handlers, and then calls loadForwarding to fill the spinner. A spinner pick stores
 * selectedForwardingName and selectedForwardingPhone, and the rename request later sends both.
 * Removal asks for confirmation first, then sends a cancel request and closes the screen once a
 * response arrives. onActivityResult can also refresh the forwarding section from values held in
 * Const.
 */
package com.syvorix.testbuild.activities.services;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.model.NumberHistory;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNskin;
import com.syvorix.testbuild.utils.PhoneUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class EditNumberActivity extends AppCompatActivity {
    /**
     * Intent extra key whose value is a NumberHistory serialized as JSON, parsed with Gson in
     * onCreate.
     */
    public static final String SELECTED_NUMBER_EXTRA = "selectedNumber";
    private TextView letter;
    private TextView currentLetter;
    private TextView number;
    private EditText name;
    private TextView nameTV;
    /**
     * True while the EditText is shown in place of nameTV; each tap on editName flips it and swaps
     * which of the two views is visible.
     */
    private boolean isEditMode = false;
    private NumberHistory numberHistory;
    private ArrayList<String> forwardingPhones;
    private Spinner forwardingSpinner;
    /**
     * Both start as the number's current forwarding and change when the user picks a spinner entry
     * past the prompt; whatever they hold is passed unchanged into the rename request.
     */
    private String selectedForwardingName;
    private String selectedForwardingPhone;
    private TextView forwardingName;
    private TextView forwardingNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_number);

        String numberJson = getIntent().getStringExtra(SELECTED_NUMBER_EXTRA);
        currentLetter = (TextView) findViewById(R.id.currentLetter);
        number = (TextView) findViewById(R.id.number);
        TextView startDate = (TextView) findViewById(R.id.startDate);
        name = (EditText) findViewById(R.id.name);
        forwardingName = (TextView) findViewById(R.id.forwardingName);
        forwardingNumber = (TextView) findViewById(R.id.forwardingPhone);
        letter = (TextView) findViewById(R.id.letter);
        View changeView = findViewById(R.id.change);

        // Before any pick, the forwarding section shows the user's own login number under the
        // myNumber label.
        forwardingName.setText(R.string.myNumber);
        forwardingNumber.setText(Const.getLogin());

        // The avatar shows the label's first character in upper case. Its tint comes from the sum
        // of two hash codes, so the same label and number always give the same color. Int overflow
        // in the sum just wraps, and the result is still stable.
        letter.setText(("" + forwardingName.getText().toString().charAt(0)).toUpperCase());
        letter.getBackground().setColorFilter(FNskin.colorByHash(forwardingName.getText().toString().hashCode() + Const.getLogin().hashCode())
                , PorterDuff.Mode.SRC_IN);

        nameTV = (TextView) findViewById(R.id.nameTV);
        forwardingSpinner = (Spinner) findViewById(R.id.forwardingSpinner);

        // The change view has no picker of its own; it opens the spinner's dropdown as if the
        // spinner were tapped.
        changeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forwardingSpinner.performClick();
            }
        });

        // Parsing happens only when the extra is present and non-empty; otherwise numberHistory
        // keeps its null default.
        if (numberJson != null && !numberJson.isEmpty())
            numberHistory = new Gson().fromJson(numberJson, new TypeToken<NumberHistory>() {

            }.getType());
        selectedForwardingPhone = numberHistory.getForwardTo();
        selectedForwardingName = numberHistory.getForwardToName();

        ((TextView) findViewById(R.id.plan)).setText(numberHistory.getVelocity() + " " + numberHistory.getAmount());
        name.setText(numberHistory.getNumberName());
        nameTV.setText(numberHistory.getNumberName());
        number.setText(numberHistory.getPhone());
        startDate.setText(numberHistory.getDateBought());
        final TextView editName = (TextView) findViewById(R.id.editName);
        editName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap enters edit mode and relabels the button to OK. The second tap
                // commits the name, sends it, and switches back.
                if (!isEditMode) {
                    editName.setText(android.R.string.ok);
                    isEditMode = true;
                    name.setVisibility(View.VISIBLE);
                    nameTV.setVisibility(View.GONE);
                } else {
                    editName.setText(getString(R.string.edit));
                    isEditMode = false;
                    nameTV.setText(name.getText().toString());
                    // Fills Const.EDIT_NUMBER with the app id, the phone, the new name, an empty string,
                    // and the selected forwarding phone and name. The argument order must match
                    // that format string's placeholders.
                    String request = String.format(Const.EDIT_NUMBER, Const.APP_ID, numberHistory.getPhone(), name.getText().toString(), "", selectedForwardingPhone, selectedForwardingName);
                    nameTV.setVisibility(View.VISIBLE);
                    name.setVisibility(View.GONE);
                    // The response body is ignored. The label and avatar update locally whether or
                    // not the server accepts the change.
                    Interaction.getInstance().sendRequestA(false, request, null, new Interaction.RequestListener() {
                        @Override
                        public void onReceived(JSONObject response) {

                        }
                    });
                    // The check keeps charAt(0) from running on an empty name; an empty name
                    // leaves the old avatar as it was.
                    if (!name.getText().toString().isEmpty()) {
                        currentLetter.setText("" + name.getText().toString().charAt(0));
                        currentLetter.getBackground().setColorFilter(FNskin.colorByHash(name.getText().toString().hashCode() + numberHistory.getPhone().hashCode())
                                , PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        });

        // This uses the same hash formula as after a rename (name plus phone), so a number keeps
        // its color until its name changes.
        currentLetter.setText(numberHistory.getNumberName().isEmpty() ? "" : "" + numberHistory.getNumberName().charAt(0));
        currentLetter.getBackground().setColorFilter(FNskin.colorByHash(numberHistory.getNumberName().hashCode() + numberHistory.getPhone().hashCode())
                , PorterDuff.Mode.SRC_IN);

        View termsView = findViewById(R.id.terms);
        View removeView = findViewById(R.id.remove);

        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        removeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = numberHistory.getPhone();
                // A number with status 0 ignores the remove tap and shows no dialog.
                if (numberHistory.getStatus() == 0) {
                    return;
                }

                Const.showDialog(EditNumberActivity.this, getString(R.string.cancelNumber), getString(R.string.cancelNumberMsg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Fills Const.CANCEL_NUMBER with the app id, the phone, and "8". A
                                // successful response closes the activity; an error goes to the
                                // listener's default handling and leaves the screen open.
                                String request = String.format(Const.CANCEL_NUMBER, Const.APP_ID, phone, "8");
                                Interaction.getInstance().sendRequestA(false, request, null, new Interaction.RequestListener() {
                                    @Override
                                    public void onReceived(JSONObject response) {
                                        finish();
                                    }

                                    @Override
                                    public void onError(VolleyError error) {
                                        super.onError(error);
                                    }
                                });

                            }
                        }, new DialogInterface.OnClickListener() {
                            // The negative button does nothing beyond the dialog's own dismissal.
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }

        });
        // This runs last because it uses forwardingSpinner, letter and the forwarding TextViews,
        // which are looked up above.
        loadForwarding();
    }

    public void onBackClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 100 with RESULT_OK is handled here; it reads the new forwarding alias
        // and number from Const. Every other result goes to the superclass.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            letter.setText(("" + Const.getForwardingAlias().charAt(0)).toUpperCase());
            forwardingName.setText(Const.getForwardingAlias());
            forwardingNumber.setText(Const.getForwarding());
            letter.getBackground().setColorFilter(FNskin.colorByHash(Const.getForwarding().hashCode() + Const.getForwardingAlias().hashCode()), PorterDuff.Mode.SRC_IN);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the spinner entries: a prompt at index 0, then one "name (formatted phone)" entry per
     * number. Example: if the setting lists are "111,222" and "A,B", then fNumbers is [login, 111,
     * 222] and fNames is [myNumber, A, B]. Spinner position 2 maps to index 1, which is A and 111.
     * The login and myNumber are prepended so the user's own number is always the first real
     * choice.
     */
    private void loadForwarding() {
        forwardingPhones = new ArrayList<String>();
        forwardingPhones.add(getString(R.string.choseNum));

        final String[] fNumbers = (Const.getLogin() + "," + DBController.getInstance().getSettingProperty("8", "forwardingNumbers")).split(",");
        final String[] fNames = (getString(R.string.myNumber) + ","
                + DBController.getInstance().getSettingProperty("8", "forwardingNumbersNames")).split(",");

        // An entry is skipped, with its stack trace printed, when formatting throws or fNames has
        // no element at that index.
        for (int i = 0; i < fNumbers.length; i++)
            try {
                forwardingPhones.add(fNames[i] + " (" + PhoneUtil.getFormatedPhone(fNumbers[i]) + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, forwardingPhones);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        forwardingSpinner.setAdapter(adapter);
        forwardingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt, so choosing it keeps the previous selection and
                // display.
                if (position > 0) {
                    selectedForwardingName = fNames[position - 1];
                    selectedForwardingPhone = fNumbers[position - 1];
                    letter.setText(("" + selectedForwardingName.charAt(0)).toUpperCase());
                    forwardingName.setText(selectedForwardingName);
                    forwardingNumber.setText(selectedForwardingPhone);
                    letter.getBackground().setColorFilter(FNskin.colorByHash(selectedForwardingName.hashCode() + selectedForwardingPhone.hashCode()), PorterDuff.Mode.SRC_IN);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
