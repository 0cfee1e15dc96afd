/*
 * Robolectric tests of the login screen, run against the local CampusPortal and starting from the
 * preferences the domain screen leaves for "northfield". They use the email and password form, the
 * change-domain link and the Microsoft and Google buttons. They then check which screen starts
 * with which extras, what is kept in or removed from the "key" preferences, and the errors and
 * toasts shown. Network steps are asynchronous, so tests wait with Portal.waitFor; a Google
 * sign-in result is fed back with receiveResult.
 */
package com.miravex.infocamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.common.SignInButton;
import com.squareup.picasso.PicassoProvider;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import portal.CampusPortal;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Portal.start();
        // Picasso takes its context from PicassoProvider, so the provider must exist before the
        // screen's first Picasso call.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // As the domain screen leaves them for a school of the portal.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE);
        prefs.edit().putString("domain", "northfield")
                .putString("logo", "https://northfield.campus-portal.example/logo.png").commit();
    }

    private LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private EditText signIn(LoginActivity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText(password);
        activity.findViewById(R.id.cirLoginButton).performClick();
        // Returns the email field, where the screen puts the required, invalid-email and
        // refused-login errors; the empty-password error goes on the password field instead.
        return activity.findViewById(R.id.editTextEmail);
    }

    private static String error(EditText field) {
        // getError is null while no error is set, so null is passed through rather than calling
        // toString on it.
        return field.getError() == null ? null : field.getError().toString();
    }

    @Test
    public void showsLogoSavedCredentialsAndMessageAndIgnoresBack() throws Exception {
        // Saved credentials must show up prefilled in both fields.
        prefs.edit().putString("email", "ada@northfield.edu").putString("pass", "correct-horse").commit();
        LoginActivity activity = open(new Intent().putExtra("message", "Hello"));
        assertEquals("ada@northfield.edu", ((EditText) activity.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals("correct-horse", ((EditText) activity.findViewById(R.id.editTextPassword)).getText().toString());
        // Exactly one toast is allowed, and it must carry the "message" extra.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        // True means the screen consumed Back, so it does not close.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ImageView logo = activity.findViewById(R.id.imageView);
        // The logo is fetched from the portal's saved logo URL asynchronously, so the test waits
        // until the ImageView holds a bitmap.
        Portal.waitFor(() -> logo.getDrawable() instanceof BitmapDrawable);
        assertEquals(64, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void rightPasswordOpensPortalAndIsNotSaved() throws Exception {
        LoginActivity activity = open(new Intent());
        signIn(activity, "ada@northfield.edu", "correct-horse");
        Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        // The password travels only as an extra to WebviewActivity, which posts it, while the
        // email alone is saved.
        assertEquals("correct-horse", started.getStringExtra("pass"));
        assertEquals("ada@northfield.edu", prefs.getString("email", null));
        assertFalse(prefs.contains("pass"));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        LoginActivity activity = open(new Intent());
        EditText email = signIn(activity, "ada@northfield.edu", "wrong");
        Portal.waitFor(() -> email.getError() != null);
        assertEquals(activity.getString(R.string.error_invalid_email_or_password), error(email));
        // A refused sign-in must save no email.
        assertNull(prefs.getString("email", null));
    }

    @Test
    public void fieldRules() {
        LoginActivity activity = open(new Intent());
        assertEquals(activity.getString(R.string.error_field_required), error(signIn(activity, "", "secret")));
        // "ada" has no domain part, so it gets the invalid-email error rather than the required
        // one.
        assertEquals(activity.getString(R.string.error_invalid_email), error(signIn(activity, "ada", "secret")));
        signIn(activity, "ada@northfield.edu", "");
        assertEquals(activity.getString(R.string.error_incorrect_password), error(activity.findViewById(R.id.editTextPassword)));
        // None of the three refused forms may start a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changeDomainForgetsCredentials() {
        prefs.edit().putString("email", "ada@northfield.edu").putString("pass", "correct-horse").commit();
        LoginActivity activity = open(new Intent());
        // Changing the domain must clear the saved email and password as well as open the domain
        // screen.
        activity.findViewById(R.id.edit_domain).performClick();
        assertEquals(DomainInsertActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("email"));
        assertFalse(prefs.contains("pass"));
    }

    @Test
    public void microsoftOpensPortal() {
        LoginActivity activity = open(new Intent());
        activity.findViewById(R.id.microsoft_oauth).performClick();
        // The Microsoft path starts WebviewActivity at once, with no portal call, so no wait is
        // needed.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("microsoft", started.getStringExtra("oauth"));
    }

    private ShadowActivity.IntentForResult startGoogle(LoginActivity activity) throws Exception {
        ((SignInButton) activity.findViewById(R.id.google_oauth)).getChildAt(0).performClick();
        // The sign-in intent starts only after the portal has answered with a mobile key, so the
        // test waits for it.
        Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void googleSignInWithMobileKey() throws Exception {
        LoginActivity activity = open(new Intent());
        ShadowActivity.IntentForResult signIn = startGoogle(activity);
        String key = prefs.getString("key", null);
        // The saved key doubles as the request code; the portal hands out keys from 1 to
        // Integer.MAX_VALUE, so parseInt never overflows.
        assertEquals(Integer.parseInt(key), signIn.requestCode);
        // The portal kept the form the app posted for the key, which must name the school and the
        // device's IPv4 and MAC fields.
        Map<String, String> device = CampusPortal.mobileKeys.get(key);
        assertEquals("northfield", device.get("Domain"));
        assertTrue(device.containsKey("IPv4") && device.containsKey("MAC"));

        // The GoogleSignIn stub reads the "idToken" extra, so this result counts as a successful
        // sign-in.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "token-1"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("google", started.getStringExtra("oauth"));
        assertEquals("token-1", started.getStringExtra("idToken"));
        assertEquals(key, started.getStringExtra("key"));
        // The key is removed from the preferences once it has been handed to WebviewActivity.
        assertFalse(prefs.contains("key"));
    }

    @Test
    public void cancelledGoogleSignInIsReported() throws Exception {
        LoginActivity activity = open(new Intent());
        ShadowActivity.IntentForResult signIn = startGoogle(activity);
        String cancelled = prefs.getString("key", null);
        // Null data carries no id token, so the GoogleSignIn stub fails the task as cancelled.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        Portal.waitFor(() -> "Login Canceled".equals(ShadowToast.getTextOfLatestToast()));
        // The cancellation must be posted to the portal with error "1", the same key and the
        // school.
        assertTrue(CampusPortal.googlePosts.stream().anyMatch(post -> "1".equals(post.get("error"))
                && cancelled.equals(post.get("key")) && "northfield".equals(post.get("domain"))));
        assertEquals(signIn.intent, shadowOf(activity).getNextStartedActivity()); // no portal after it
        // Nothing else may start after the cancelled sign-in intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
