/*
 * Sends one HTTP request through Volley and hands the response body or the error to an IResult.
 * Building an instance only stores the link, params and callback; nothing is sent until
 * getResponse. All instances share one RequestQueue, created on the first getResponse.
 */
package com.miravex.infocamp;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

public class callAPI {

    public interface IResult {
        void notifySuccess(String response);

        void notifyError(VolleyError error);
    }

    /**
     * It is static so every request shares one queue; it is built from the application context so
     * that it keeps no activity alive.
     */
    private static RequestQueue queue;
    private final Context context;
    private final String link;
    private final Map<String, String> params;
    private final IResult result;

    public callAPI(Context context, String link, IResult result) {
        this(context, link, null, result);
    }

    public callAPI(Context context, String link, Map<String, String> params, IResult result) {
        this.context = context;
        this.link = link;
        // A null map marks a GET, and any map, even an empty one, marks a POST.
        this.params = params;
        this.result = result;
    }

    // GET the link, or POST the params as form fields; the answer goes to the IResult.
    public void getResponse() {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        int method = params == null ? Request.Method.GET : Request.Method.POST;
        queue.add(new StringRequest(method, link, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers both callbacks on the main thread, so the IResult may touch
                // views.
                result.notifySuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.notifyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this only to build a POST body, so for a GET the null here sends
                // nothing.
                return params;
            }
        });
    }
}
