/*
 * Lets the user enter a campus subdomain, checks it locally and then against the server, and on
 * success saves it with the returned logo and opens LoginActivity. A text watcher previews the
 * full host name while typing, and the field is prefilled from the "key" shared preferences so a
 * previously accepted domain reappears. The next button runs a chain of checks and counts failed
 * attempts in errorCnt. The server check goes through callAPI with a link built by Helper.getLink,
 * and each callback brings the form back from the progress view before acting on the reply.
 */
package com.miravex.infocamp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainInsertActivity extends Activity {

    /**
     * Reused by Helper.ShowPopup each time the failure limit is reached, so the same dialog
     * instance is shown again rather than a new one.
     */
    Dialog myDialog;
    private View loginFormView;
    /**
     * Raw body of the most recent checkDomain reply; cleared at the start of every success
     * callback and set only when the body is non-null.
     */
    private String mResult;
    private View progressView;
    /**
     * Incremented for an empty field, a pattern mismatch or an "Account Not Found" reply, and
     * reset to 0 only when the popup is shown; a successful check leaves it unchanged.
     */
    private int errorCnt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_domain);

        loginFormView = findViewById(R.id.domain_form);
        progressView = findViewById(R.id.domain_progress);

        EditText editText = findViewById(R.id.domain);
        final TextView fullURL = findViewById(R.id.fullUrl);
        myDialog = new Dialog(this);

        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Appends the same base host that Helper.getLink uses, so typing "demo" previews
                // "demo.campus-portal.example".
                fullURL.setText(s.toString() + ".campus-portal.example");
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        SharedPreferences sp = getSharedPreferences("key", MODE_PRIVATE);
        // Null when no domain has been saved yet, in which case the field starts empty.
        String domain = sp.getString("domain", null);

        editText.setText(domain);

        Button n_btn = findViewById(R.id.next_button);
        n_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hiding the keyboard is best effort: getCurrentFocus() can return null when no
                // view has focus, and the catch lets validation still run.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);


                } catch (Exception ignored) {
                }
                // Reads the field at click time rather than using the value loaded in onCreate.
                EditText editText = findViewById(R.id.domain);
                String domain = editText.getText().toString();
                editText.setError(null);
                // The ^ and $ anchors make find() succeed only when the whole input consists of
                // characters from the class, so "my.school" fails because '.' is not in it.
                Pattern pattern = Pattern.compile("^[A-Za-z0-9-_]+$", Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(domain);
                boolean matchFound = matcher.find();
                Log.i("HHH", String.valueOf(errorCnt));
                // The limit is checked before any validation: after three failures the next press
                // only shows the popup and resets the counter, and the input is not checked on
                // that press.
                if (errorCnt == 3) {
                    Helper.ShowPopup(loginFormView, myDialog);
                    errorCnt = 0;
                } else {
                    // An empty field is reported as required and never reaches the pattern result.
                    if (TextUtils.isEmpty(domain)) {
                        editText.setError(getString(R.string.error_field_required));
                        editText.requestFocus();
                        errorCnt++;
                    } else {
                        if (!matchFound) {
                            editText.setError("Only character,numbers,-,_ Allowed ");
                            editText.requestFocus();
                            errorCnt++;
                        } else {
                            // Hides the form behind the progress view until one of the callbacks
                            // restores it.
                            Helper.showProgress(true, loginFormView, progressView);
                            String link = Helper.getLink("checkDomain", domain);
                            callAPI call_api = new callAPI(DomainInsertActivity.this, link, new callAPI.IResult() {
                                @Override
                                public void notifySuccess(String response) {
                                    Helper.showProgress(false, loginFormView, progressView);
                                    mResult = null;
                                    EditText editText = findViewById(R.id.domain);
                                    // The domain is read again when the reply arrives, so an edit
                                    // made during the request is what gets saved.
                                    String domain = editText.getText().toString();
                                    editText.setError(null);
                                    // A null body does nothing beyond hiding the progress view.
                                    if (response != null) {
                                        mResult = response;
                                        try {
                                            JSONObject json = new JSONObject(mResult);
                                            // Only the string "0" counts as not found; any other
                                            // status value is treated as success. A missing
                                            // "status" key throws JSONException and ends in the
                                            // catch below.
                                            if (json.getString("status").equals("0")) {
                                                editText.setError("Account Not Found");
                                                editText.requestFocus();
                                                errorCnt++;
                                            } else {
                                                SharedPreferences sp = getSharedPreferences("key", MODE_PRIVATE);
                                                // A success reply must carry "logo"; without it the
                                                // catch below reports a network error and nothing is
                                                // saved.
                                                String logo = json.getString("logo");
                                                SharedPreferences.Editor editor = sp.edit();
                                                editor.putString("domain", domain);
                                                editor.putString("logo", logo);
                                                // commit writes synchronously, so the domain and
                                                // logo are stored before LoginActivity starts and
                                                // reads them from the same preferences.
                                                editor.commit();
                                                Intent mainIntent = new Intent(getBaseContext(), LoginActivity.class);
                                                mainIntent.putExtra("logo", logo);
                                                startActivity(mainIntent);
                                            }

                                        } catch (JSONException ex) {
                                            // A body that is not JSON or lacks an expected key is
                                            // shown to the user as a network error and does not
                                            // count toward errorCnt.
                                            Log.i("HHH", ex.getMessage());
                                            Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                                        }
                                    }

                                }

                                @Override
                                public void notifyError(VolleyError error) {
                                    Helper.showProgress(false, loginFormView, progressView);
                                    // Transport failures also leave errorCnt unchanged.
                                    Toast.makeText(getApplicationContext(), "Network Error", Toast.LENGTH_LONG).show();
                                }
                            });
                            // Starts the request; the result arrives later through the callbacks
                            // above, so nothing after this call waits for it.
                            call_api.getResponse();
                        }
                    }
                }
            }

        });

    }
}
