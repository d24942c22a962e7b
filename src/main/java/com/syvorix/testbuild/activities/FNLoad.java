package com.syvorix.testbuild.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Interaction;
import com.syvorix.testbuild.utils.FNskin;

import org.json.JSONObject;

/**
 * First-run screen for a user with no code. It loads the app settings and the skin that the
 * registration screen reads, then opens FNRegistration.
 */
public class FNLoad extends AppCompatActivity {

    /**
     * Registration opens once, although the settings listener can fire again when the server
     * asks for a new fetch.
     */
    private boolean isOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Const.ctx = this;

        // Without a network getAppSettings sends nothing and never calls back.
        if (!Const.isNetworkAvailable()) {
            Const.showErrorDialog(this, getString(R.string.connectionError));
            return;
        }

        // The skin images are downloaded after the interface settings are parsed. Registration
        // opens once they are stored, so its background image is there.
        FNskin.onImagesLoaded = new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject response) {
                openRegistration();
            }
        };

        Interaction.getInstance().getAppSettings(new Interaction.RequestListener() {
            @Override
            public void onReceived(JSONObject data) {
                // Without interface settings no images are loaded, so registration opens now.
                if (!data.optJSONObject("data").has("interfaceSettings"))
                    openRegistration();
            }
        });
    }

    private void openRegistration() {
        if (isOpened)
            return;
        isOpened = true;
        startActivity(new Intent(FNLoad.this, FNRegistration.class));
        finish();
    }
}
