/*
 * Application subclass holding static helpers shared by the activities. It builds the server URLs
 * for a tenant subdomain, validates email addresses, gathers device details for requests, switches
 * between a form and its progress view, and shows the error popup. onCreate stores the application
 * context in a static field when the process starts. Every URL is https, with the subdomain placed
 * before a fixed base host and a path chosen by the request type.
 */
package com.miravex.infocamp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;

import java.util.HashMap;
import java.util.Map;

public class Helper extends Application {
    private static final String testUrl = "http://192.168.100.2/portal-v1";
    /**
     * Each link is assembled as protocol + domain + baseUrl + one of the paths below.
     */
    private static final String protocol = "https://";
    private static final String baseUrl = ".campus-portal.example";
    private static final String domainLink = "/?response=json";
    private static final String loginLink = "/users/login";
    private static final String loginJson = "/users/login?response=json";
    private static final String microsoft_link = "/auth/live/c7e1249ffc03eb9ded908c236bd1996d";
    private static final String google_link = "/auth/mobileGoogle";
    private static final String mobile_key = "/auth/mobileKey";

    private static Context context;
    private static final boolean test = false;
    public static String key;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set once at process start, so the static field is filled before any activity runs.
        Helper.context = getApplicationContext();

    }


    public static String getLink(final String link, String domain) {
        String type_result;
        switch (link) {
            case "checkDomain":
                type_result = "domain";
                break;
            case "checkLogin":
                type_result = "login";
                break;
            case "microsoft_oauth":
                type_result = "microsoft_oauth";
                break;
            case "google_oauth":
                type_result = "google_oauth";
                break;
            case "mobile_key":
                type_result = "mobile_key";
                break;
            default:
                type_result = "none";
                break;
        }

        switch (type_result) {
            case "none":
                return protocol + domain + baseUrl + loginLink;
            case "domain":
                return protocol + domain + baseUrl + domainLink;
            case "login":
                return protocol + domain + baseUrl + loginJson;
            case "microsoft_oauth":
                return protocol + domain + baseUrl + microsoft_link;
            case "google_oauth":
                return protocol + domain + baseUrl + google_link;
            case "mobile_key":
                return protocol + domain + baseUrl + mobile_key;
        }
        // Every value the first switch can assign has a case in the second, so execution never
        // actually reaches this line.
        return "";
    }

    /**
     * Rejects null or empty input before running the platform email pattern, which must match the
     * whole string.
     */
    public static boolean isEmailValid(String email) {
        return !(TextUtils.isEmpty(email)) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Collects device details to send as request parameters: the first non-loopback IPv4 address,
     * the wlan0 hardware address, the kernel version, the SDK level and build identifiers. The
     * Utils lookups return "" instead of throwing, so missing network data yields empty values.
     */
    public static Map<String, String> getinfo(String domain) {
        Map<String, String> info = new HashMap<>();
        info.put("IPv4", Utils.getIPAddress(true));
        info.put("MAC", Utils.getMACAddress("wlan0"));
        info.put("OS_ver", System.getProperty("os.version"));
        info.put("API_level", String.valueOf(android.os.Build.VERSION.SDK_INT));
        info.put("Device", String.valueOf(android.os.Build.DEVICE));
        info.put("Model", String.valueOf(android.os.Build.MODEL));
        info.put("Product", String.valueOf(android.os.Build.PRODUCT));
        info.put("Domain", domain);
        info.put("Email", domain);
        return info;
    }

    /**
     * When fshow is true the progress view appears and the form disappears, and the reverse when
     * false. On API 13 and later, visibility is set at once, alpha is faded over the platform
     * short animation time, and visibility is set again in onAnimationEnd so the final state holds
     * once the fade completes. Older versions only switch visibility.
     */
    public static void showProgress(final boolean fshow, final View fview,final View fprogress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = fview.getResources().getInteger(android.R.integer.config_shortAnimTime);
            fview.setVisibility(fshow ? View.GONE : View.VISIBLE);
            fview.animate().setDuration(shortAnimTime).alpha(fshow ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            fview.setVisibility(fshow ? View.GONE : View.VISIBLE);
                        }
                    });
            fprogress.setVisibility(fshow ? View.VISIBLE : View.GONE);
            fprogress.animate().setDuration(shortAnimTime).alpha(
                    fshow ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fprogress.setVisibility(fshow ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            fprogress.setVisibility(fshow ? View.VISIBLE : View.GONE);
            fview.setVisibility(fshow ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Replaces the dialog content with the popup layout on every call and wires its exit button to
     * dismiss the same dialog.
     */
    public static void ShowPopup(final View mView, final Dialog myDialog) {
        myDialog.setContentView(R.layout.popup);
        Button close = myDialog.findViewById(R.id.exit);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();

            }
        });
        // A transparent window background leaves only the layout's own drawing visible.
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        myDialog.show();
    }


}
