/*
 * Login screen for the tenant chosen in DomainInsertActivity, offering email and password,
 * Microsoft and Google sign-in, each of which ends in WebviewActivity. It reads the domain and
 * logo from the "key" shared preferences, prefills saved credentials, and posts form credentials
 * to the checkLogin link through callAPI. For Google it first asks the server's mobile_key
 * endpoint for a value, stores it under "key" and uses it as the request code of the sign-in
 * intent. onActivityResult matches results against that stored value, and handleSignInResult
 * forwards the ID token or reports the failure to the server. The back key is consumed, so the
 * screen is left only through its buttons.
 */
package com.miravex.infocamp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends Activity  {

    SignInButton signInButton;
    private View loginFormView;
    private View progressView;
    /**
     * Built in onCreate and used by signOut, the silent sign-in and the Google button, so none of
     * them can run before onCreate.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private GoogleApiClient googleApiClient;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super means BACK does nothing here; every other key goes
        // through normal handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
        // Only warns; the Google options below are still built with whatever ID is configured.
        validateServerClientID();
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(
                        getString(R.string.server_client_id))
                .requestEmail()
                .requestServerAuthCode(getString(R.string.server_client_id))
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // The silent sign-in result itself is ignored; once it completes, any cached Google
        // session is signed out.
        mGoogleSignInClient.silentSignIn()
                .addOnCompleteListener(
                        this,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                signOut();
                            }
                        });

        // Callers may pass a "message" extra, which is shown as a toast when the screen opens.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("message") != null) {
                String message = extras.getString("message");
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            }
        }
        SharedPreferences sp = getSharedPreferences("key", MODE_PRIVATE);
        // Logo URL saved by DomainInsertActivity after a successful domain check, or "" when none
        // was saved.
        String logo = sp.getString("logo", "");

        ImageView iv = findViewById(R.id.imageView);
        Picasso.get().load(logo).into(iv);

        Button mEmailSignInButton = findViewById(R.id.cirLoginButton);

        EditText editTextEmail = findViewById(R.id.editTextEmail);
        EditText editTextPassword = findViewById(R.id.editTextPassword);
        SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
        // Both are null when nothing was saved, leaving the fields empty.
        String email = pref.getString("email", null); // getting String
        String pass = pref.getString("pass", null); // getting String
        editTextEmail.setText(email);
        editTextPassword.setText(pass);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Best-effort keyboard hide; a null focused view just skips it.
                try {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);

                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);


                } catch (Exception ignored) {
                }


                EditText emailView = findViewById(R.id.editTextEmail);
                String email = emailView.getText().toString();
                EditText passwordView = findViewById(R.id.editTextPassword);
                String password = passwordView.getText().toString();
                // Progress is shown before validating, so every failing check below must hide it
                // again before marking the field.
                Helper.showProgress(true, loginFormView, progressView);
                emailView.setError(null);
                passwordView.setError(null);
                if (TextUtils.isEmpty(email)) {
                    Helper.showProgress(false, loginFormView, progressView);
                    emailView.setError(getString(R.string.error_field_required));
                    emailView.requestFocus();
                } else {
                    if (!Helper.isEmailValid(email)) {
                        Helper.showProgress(false, loginFormView, progressView);
                        emailView.setError(getString(R.string.error_invalid_email));
                        emailView.requestFocus();
                    } else {
                        if (TextUtils.isEmpty(password)) {
                            Helper.showProgress(false, loginFormView, progressView);
                            passwordView.setError(getString(R.string.error_incorrect_password));
                            passwordView.requestFocus();
                        } else {
                            SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
                            // Domain saved by DomainInsertActivity; "" when none, which produces a
                            // host with no subdomain part.
                            String domain = pref.getString("domain", "");
                            String link = Helper.getLink("checkLogin", domain);


                            // Credentials are sent as the "uname" and "upass" parameters.
                            Map<String, String> param = new HashMap<>();
                            param.put("uname", email);
                            param.put("upass", password);


                            callAPI call_api = new callAPI(LoginActivity.this, link, param, new callAPI.IResult() {
                                @Override
                                public void notifySuccess(String response) {

                                    try {
                                        JSONObject json = new JSONObject(response);

                                        // optInt returns 0 when "status" is missing or not
                                        // numeric, so such replies count as failure; only 1
                                        // succeeds.
                                        int status = json.optInt("status");

                                        if (status == 1) {

                                            // Values are re-read from the fields when the reply
                                            // arrives.
                                            String email = ((EditText) findViewById(R.id.editTextEmail)).getText().toString();
                                            String pass = ((EditText) findViewById(R.id.editTextPassword)).getText().toString();
                                            SharedPreferences pref2 = getSharedPreferences("key", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = pref2.edit();
                                            editor.putString("email", email);
                                            // Only the email is persisted, and any stored password
                                            // is removed; the password reaches WebviewActivity as
                                            // an intent extra instead.
                                            editor.remove("pass");
                                            editor.commit(); // commit changes
                                            Intent mainIntent = new Intent(getBaseContext(), WebviewActivity.class);
                                            mainIntent.putExtra("pass", pass);
                                            startActivity(mainIntent);
                                        } else {
                                            // The progress view stays up on success because the
                                            // screen moves on; on failure the form returns with an
                                            // error on the email field.
                                            Helper.showProgress(false, loginFormView, progressView);
                                            EditText editText = findViewById(R.id.editTextEmail);
                                            editText.setError(getString(R.string.error_invalid_email_or_password));
                                            editText.requestFocus();

                                        }

                                    } catch (Throwable t) {
                                        // Catches any failure while parsing or handling the reply,
                                        // including a non-JSON body, restores the form and logs
                                        // the raw body.
                                        Helper.showProgress(false, loginFormView, progressView);
                                        Log.e("My App", "Could not parse malformed JSON: \"" + response + "\"");
                                    }


                                }

                                @Override
                                public void notifyError(VolleyError error) {
                                    // Network failures restore the form without any message.
                                    Helper.showProgress(false, loginFormView, progressView);
                                }

                            });
                            call_api.getResponse();
                        }
                    }
                }

            }


        });
        // Clears the saved email and password, signs out of Google and returns to domain entry;
        // the domain stays saved, so that screen opens prefilled. Each remove is committed
        // separately on the same editor.
        Button editDomainButton = findViewById(R.id.edit_domain);
        editDomainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.remove("email").commit();
                editor.remove("pass").commit();
                signOut();
                Intent mainIntent = new Intent(getBaseContext(), DomainInsertActivity.class);
                startActivity(mainIntent);

            }
        });


        // Microsoft sign-in is handled entirely by WebviewActivity, selected by the "oauth" extra.
        Button ms_btn = findViewById(R.id.microsoft_oauth);
        ms_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(getBaseContext(), WebviewActivity.class);
                mainIntent.putExtra("oauth", "microsoft");
                startActivity(mainIntent);

            }
        });


        signInButton = findViewById(R.id.google_oauth);
        // Restyles the Google button by replacing the background of its first child; skipped when
        // the button has no children.
        if (signInButton.getChildCount() > 0) {
            View v = signInButton.getChildAt(0);
            v.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.google));
        }
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
                String domain = pref.getString("domain", "");
                String link = Helper.getLink("mobile_key", domain);
                // The mobile_key request carries the device details from Helper.getinfo.
                Map<String, String> param = Helper.getinfo(domain);
                callAPI call_api = new callAPI(LoginActivity.this, link, param, new callAPI.IResult() {
                    @Override
                    public void notifySuccess(String response) {
                        SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // The body is stored under "key" so onActivityResult can recognise the
                        // returning result, then parsed as the request code: a reply of "4711"
                        // starts sign-in with request code 4711. A body that is not a plain
                        // integer makes parseInt throw.
                        editor.putString("key", response);
                        editor.commit(); // commit changes
                        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                        startActivityForResult(signInIntent, Integer.parseInt(response));

                    }

                    // Failures are ignored, so pressing the button then has no visible effect.
                    @Override
                    public void notifyError(VolleyError error) {
                    }

                });
                call_api.getResponse();
            }
        });

    }

    /**
     * Fire-and-forget: sign-out finishes asynchronously and its result is not checked.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is matched against the stored key rather than a constant, so the key
        // must still be present and numeric here, or parseInt throws.
        SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
        String key = pref.getString("key", ""); // getting String
        String domain = pref.getString("domain", ""); // getting String
        if (requestCode == Integer.parseInt(key)) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task, domain, key);
        }
    }


    private void handleSignInResult(Task<GoogleSignInAccount> completedTask, String domain, String key) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled, which sends
            // control to the catch below.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            String idToken = account.getIdToken();


            SharedPreferences pref = getSharedPreferences("key", MODE_PRIVATE);
            // The key is removed only on success; the failure path keeps it stored.
            pref.edit().remove("key").commit();

            Intent mainIntent = new Intent(getBaseContext(), WebviewActivity.class);
            // WebviewActivity receives the mode, the Google ID token and the server key together.
            mainIntent.putExtra("oauth", "google");
            mainIntent.putExtra("idToken", idToken);
            mainIntent.putExtra("key", key);
            startActivity(mainIntent);


        } catch (ApiException e) {

            // Failures are reported to the google_oauth link with the error text and a placeholder
            // "Unknown" token; the user sees "Login Canceled" only if that report gets a
            // successful reply.
            String link = Helper.getLink("google_oauth", domain);
            Map<String, String> param = new HashMap<>();
            param.put("error", "1");
            param.put("error_log", e.getMessage());
            param.put("idToken", "Unknown");
            param.put("key", key);
            param.put("domain", domain);
            callAPI call_api = new callAPI(LoginActivity.this, link, param, new callAPI.IResult() {
                @Override
                public void notifySuccess(String response) {
                    Log.w("ERROR", response);
                    Toast.makeText(getApplicationContext(), "Login Canceled", Toast.LENGTH_LONG).show();
                }

                @Override
                public void notifyError(VolleyError error) {
                }

            });
            call_api.getResponse();

        }
    }

    /**
     * Checks only that the configured ID, after trimming, ends with the Google client suffix;
     * otherwise it logs and shows a warning.
     */
    private void validateServerClientID() {
        String serverClientId = getString(R.string.server_client_id);
        String suffix = ".apps.googleusercontent.com";
        if (!serverClientId.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;
            Log.w("ERROR", message);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
}
