/*
 * Shows a web payment page in a WebView. onCreate takes the page address from the static url
 * field, or from the saved state after a process restart. It then configures cookies, settings and
 * clients, and loads the address with the login and code from Const appended as query parameters.
 * onSaveInstanceState writes url back under the same "url" key so a recreated activity can restore
 * it.
 */
package com.syvorix.testbuild.activities;

import android.os.Build;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.syvorix.main.R;
import com.syvorix.testbuild.Const;
import com.syvorix.testbuild.Logger;

import java.util.HashMap;
import java.util.Map;

public class FNPaymentActivity extends AppCompatActivity
{
    /**
     * Page address read in onCreate; it must be non-null by then, because the query-separator
     * check calls contains on it.
     */
    public static String url;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fnpayment);
        // A new process starts with url unset; the page address then comes from the saved state.
        if (url == null && savedInstanceState != null)
            url = savedInstanceState.getString("url");
        webView = findViewById(R.id.paymentWeb);
        CookieManager.setAcceptFileSchemeCookies(true);

        // From API 21, third-party cookies are allowed for this WebView; older versions only get
        // global cookie acceptance turned on.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true); else
            CookieManager.getInstance().setAcceptCookie(true);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result)
            {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage msg)
            {
                Logger.e(msg.toString());
                return super.onConsoleMessage(msg);
            }

            // Activity progress runs from 0 to 10000, so the WebView's 0–100 value is scaled by
            // 100, e.g. 42 becomes 4200; the title shows Loading... until progress 100 restores
            // the app name.
            @Override
            public void onProgressChanged(WebView view, int progress)
            {
                FNPaymentActivity.this.setTitle("Loading...");
                FNPaymentActivity.this.setProgress(progress * 100);

                if (progress == 100)
                    FNPaymentActivity.this.setTitle(R.string.app_name);
            }
        });
        webView.setWebViewClient(new WebViewClient()
        {
        });
        Map<String, String> headers = new HashMap<>();
        headers.put("login",Const.getLogin());
        headers.put("password",Const.getCode());

        // Picks the separator for the appended parameters: an address with no query gets ?, while
        // one that already has a query, such as pay?id=5, gets &, giving pay?id=5&login=...
        String mark = "?";
        if (url.contains("?")) {
            mark = "&";
        }

        // Only the login parameter is logged; the loaded address also carries the code from
        // Const.getCode as the password parameter.
        Logger.d(url + mark + "login=" + Const.getLogin());
        webView.loadUrl(url + mark + "login=" + Const.getLogin() + "&password=" + Const.getCode());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back when url is null.
        outState.putString("url", url);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }
}
