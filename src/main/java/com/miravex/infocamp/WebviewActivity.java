/*
 * Opens the campus portal in a WebView, signed in one of three ways chosen by the intent's "oauth"
 * extra. With no extra, it posts the saved email and the "pass" extra to the login page. With
 * "microsoft", it loads the Microsoft OAuth link. With "google", it posts the "idToken" and "key"
 * extras. The domain and email come from the "key" preferences file. A WebViewClient watches every
 * navigation and, once the portal heads back to its login page, replaces this screen with
 * LoginActivity.
 */
package com.miravex.infocamp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
        String domain = pref.getString("domain", "");
        final String loginPage = Helper.getLink("login_page", domain); // the portal's web login page

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is a prefix match, so the login page with any query or sub-path also
                // counts; returning false lets the WebView load every other URL itself.
                if (!url.startsWith(loginPage)) {
                    return false;
                }
                // The portal sent us back to its login page: the user signed out there.
                Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                mainIntent.putExtra("message", "You have been signed out");
                startActivity(mainIntent);
                // Finishing this screen keeps Back on the login screen from reopening the
                // signed-out portal page.
                finish();
                // True tells the WebView not to load the login page itself.
                return true;
            }
        });

        String oauth = getIntent().getStringExtra("oauth");
        // Only the three cases below load anything; any other "oauth" value leaves the WebView
        // blank.
        if (oauth == null) {
            // The email comes from the preferences ("" if none was saved), but the password only
            // from the intent, so it is never read from storage here.
            post(webView, loginPage, "uname", pref.getString("email", ""), "upass", getIntent().getStringExtra("pass"));
        } else if (oauth.equals("microsoft")) {
            webView.loadUrl(Helper.getLink("microsoft_oauth", domain));
        } else if (oauth.equals("google")) {
            post(webView, Helper.getLink("google_oauth", domain),
                    "idToken", getIntent().getStringExtra("idToken"), "key", getIntent().getStringExtra("key"));
        }
    }

    // POST the name, value pairs as a URL-encoded form.
    private static void post(WebView webView, String url, String... fields) {
        StringBuilder form = new StringBuilder();
        try {
            // The fields are read as name, value pairs, so their count must be even, and each
            // value must be non-null, since URLEncoder.encode throws on null.
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        webView.postUrl(url, Utils.getUTF8Bytes(form.toString()));
    }
}
