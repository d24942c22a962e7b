/*
 * Builds the support screen from stored general properties: the contact line and company name, the
 * app's version and build, and a logo from the image loader. Contact support opens an email
 * chooser addressed to supportEmail, with the app name in the subject and system info in the body.
 * The terms, help and privacy entries differ only in which property they read. Each first checks
 * the network, then passes the link to FNPaymentActivity through its static url field.
 */
package com.syvorix.testbuild.activities.myAccount;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.activities.FNPaymentActivity;
import com.syvorix.testbuild.utils.DBController;
import com.syvorix.testbuild.utils.FNImageLoader;

public class Support extends AppCompatActivity {

    private TextView support;
    private ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        support = findViewById(R.id.support);
        support.setText(String.format(getString(R.string.contact_1_s),DBController.getInstance().getGeneralProperty("supportEmail")));
        logo = findViewById(R.id.logo);
        logo.setImageBitmap(FNImageLoader.getInstance().getBitmap("support logo-image"));
        TextView build = findViewById(R.id.build);
        // These defaults stay if the package lookup fails, and they then print as "null" and 0 in
        // the build line.
        String version = null;
        int build_number = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            build_number = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Version "1.2" and version code 7 produce "v1.2 | Build 7".
        build.setText("v" + version + " | Build " + build_number);
        TextView company = findViewById(R.id.company);
        company.setText(DBController.getInstance().getGeneralProperty("companyName"));
        findViewById(R.id.contactSupport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A mailto URI built from parts puts the support address in the recipient, so the
                // chooser offers only apps that handle mailto links.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",DBController.getInstance().getGeneralProperty("supportEmail"), null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,Const.appName + " support");
                emailIntent.putExtra(Intent.EXTRA_TEXT, Const.getSystemInfo());
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });
        findViewById(R.id.terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, an error dialog is shown and no page opens, so the shared url
                // field is left untouched.
                if(!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(Support.this, getString(R.string.connectionError));
                    return;
                }
                // The url must be assigned before startActivity, because it reaches
                // FNPaymentActivity only through this static field, not through the Intent.
                FNPaymentActivity.url = DBController.getInstance().getGeneralProperty("termsUrl");
                Intent snIntent = new Intent(Support.this, FNPaymentActivity.class);
                startActivity(snIntent);
            }
        });
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(Support.this, getString(R.string.connectionError));
                    return;
                }
                FNPaymentActivity.url = DBController.getInstance().getGeneralProperty("faqLink");
                Intent snIntent = new Intent(Support.this, FNPaymentActivity.class);
                startActivity(snIntent);
            }
        });
        findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!Const.isConnectedNetwork()) {
                    Const.showErrorDialog(Support.this, getString(R.string.connectionError));
                    return;
                }
                FNPaymentActivity.url = DBController.getInstance().getGeneralProperty("privacyPolicyLink");
                Intent snIntent = new Intent(Support.this, FNPaymentActivity.class);
                startActivity(snIntent);
            }
        });
    }

    public void onBackClick(View v) {
        finish();
    }
}
