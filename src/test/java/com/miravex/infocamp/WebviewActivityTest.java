/*
 * Robolectric tests of WebviewActivity with a WebView shadow that records postUrl. Each test seeds
 * the "key" preferences with the domain and email, then opens the activity with the extras for one
 * sign-in way. It checks the URL and form the WebView was told to post, or the URL it loaded. The
 * sign-out test calls the installed WebViewClient directly instead of loading pages.
 */
package com.miravex.infocamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebviewActivityTest.PostingWebView.class)
public class WebviewActivityTest {

    /** Robolectric's WebView records loadUrl but not postUrl. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Only the last post is kept; both fields stay null if postUrl was never called.
         */
        String postedUrl;
        String postedForm;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            // The body is turned back into text so the tests can compare the exact form string.
            postedForm = new String(postData, StandardCharsets.UTF_8);
        }
    }

    @Before
    public void setUp() {
        // Only the domain and email are saved; the password reaches the activity as an intent
        // extra.
        RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE).edit().putString("domain", "northfield")
                .putString("email", "ada@northfield.edu").commit();
    }

    private WebviewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
    }

    private static WebView webView(WebviewActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void opensPortalSignedInTheWayChosen() {
        // The password has both an ampersand and a space, so the posted form proves values are
        // URL-encoded while names are not.
        WebView email = webView(open(new Intent().putExtra("pass", "p&ss word")));
        assertTrue(email.getSettings().getJavaScriptEnabled());
        PostingWebView post = Shadow.extract(email);
        assertEquals("https://northfield.campus-portal.example/users/login", post.postedUrl);
        assertEquals("uname=ada%40northfield.edu&upass=p%26ss+word", post.postedForm);

        // The Microsoft path uses loadUrl, which the stock ShadowWebView records, so it is read
        // through shadowOf rather than PostingWebView.
        WebView microsoft = webView(open(new Intent().putExtra("oauth", "microsoft")));
        assertEquals(Helper.getLink("microsoft_oauth", "northfield"), shadowOf(microsoft).getLastLoadedUrl());

        // Each open builds a new activity and WebView, so this shadow holds only the Google post.
        post = Shadow.extract(webView(open(new Intent().putExtra("oauth", "google")
                .putExtra("idToken", "token-1").putExtra("key", "42"))));
        assertEquals("https://northfield.campus-portal.example/auth/mobileGoogle", post.postedUrl);
        // The fields are posted in the order idToken, then key.
        assertEquals("idToken=token-1&key=42", post.postedForm);
    }

    @Test
    public void signOutOnThePortalReturnsToLogin() {
        WebviewActivity activity = open(new Intent().putExtra("oauth", "microsoft"));
        // The client is taken from the shadow and called directly, so no page actually loads.
        WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
        // A portal page outside the login page must be left to the WebView, and the activity keeps
        // running.
        assertFalse(client.shouldOverrideUrlLoading(webView(activity), "https://northfield.campus-portal.example/home"));
        assertFalse(activity.isFinishing());
        // The login page URL must be handled here: LoginActivity starts with the sign-out message
        // and this activity finishes.
        assertTrue(client.shouldOverrideUrlLoading(webView(activity), "https://northfield.campus-portal.example/users/login"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("You have been signed out", started.getStringExtra("message"));
        assertTrue(activity.isFinishing());
    }
}
