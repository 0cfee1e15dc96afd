/*
 * Robolectric tests of the domain screen, run against the local CampusPortal. Each test opens
 * DomainInsertActivity from the app's launcher intent, types a school name, clicks next and, where
 * the portal answers, waits with Portal.waitFor for the reply to reach the main looper. They check
 * what is saved in the "key" preferences, which screen starts next, and the field errors and help
 * dialog for bad input.
 */
package com.miravex.infocamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DomainInsertActivityTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // CampusPortal.start returns at once if the server already runs, so all tests in the JVM
        // share one server.
        Portal.start();
        // This is the same preferences file the app reads, so tests can seed it and check what the
        // screen saved.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("key", Context.MODE_PRIVATE);
    }

    private static Intent launcher() {
        // The intent is resolved from the manifest, so a test using it also checks which activity
        // is the launcher.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.miravex.infocamp");
    }

    private DomainInsertActivity open() {
        // setup() runs create, start and resume, so the views exist when the activity is returned.
        return Robolectric.buildActivity(DomainInsertActivity.class, launcher()).setup().get();
    }

    private EditText next(DomainInsertActivity activity, String domain) {
        EditText field = activity.findViewById(R.id.domain);
        field.setText(domain);
        // The click only sends the request; the portal's answer arrives later, so callers must
        // wait for it.
        activity.findViewById(R.id.next_button).performClick();
        return field;
    }

    @Test
    public void launcherOpensDomainScreenWithSavedDomain() {
        // The domain is committed before the screen opens, because the screen fills its field from
        // it in onCreate.
        prefs.edit().putString("domain", "northfield").commit();
        assertEquals(DomainInsertActivity.class.getName(), launcher().getComponent().getClassName());
        DomainInsertActivity activity = open();
        assertTrue(activity.getApplication() instanceof Helper);
        assertEquals("northfield", ((EditText) activity.findViewById(R.id.domain)).getText().toString());
    }

    @Test
    public void typingShowsThePortalAddress() {
        DomainInsertActivity activity = open();
        ((EditText) activity.findViewById(R.id.domain)).setText("northfield");
        // The preview follows the text as it changes, without a click on next.
        assertEquals("northfield.campus-portal.example", ((TextView) activity.findViewById(R.id.fullUrl)).getText().toString());
    }

    @Test
    public void schoolOfThePortalIsSavedAndOpensLogin() throws Exception {
        DomainInsertActivity activity = open();
        next(activity, "northfield");
        // peek leaves the intent in place, so the next line can still take it with
        // getNextStartedActivity.
        Portal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("northfield", prefs.getString("domain", null));
        // The logo URL is the one the portal answered with, built from the request's host and the
        // school's logo file name.
        assertEquals("https://northfield.campus-portal.example/logo.png", prefs.getString("logo", null));
    }

    @Test
    public void unknownSchoolIsNotFound() throws Exception {
        DomainInsertActivity activity = open();
        EditText field = next(activity, "nowhere");
        Portal.waitFor(() -> field.getError() != null);
        assertEquals("Account Not Found", field.getError().toString());
        // A school that is not found must start no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unreachablePortalIsANetworkError() throws Exception {
        DomainInsertActivity activity = open();
        next(activity, "elsewhere");
        Portal.waitFor(() -> "Network Error".equals(ShadowToast.getTextOfLatestToast()));
        // A failed request must leave the domain unsaved, so the preference still reads null.
        assertNull(prefs.getString("domain", null));
    }

    @Test
    public void fieldRulesAndHelpAfterThreeFailedTries() {
        DomainInsertActivity activity = open();
        assertEquals(activity.getString(R.string.error_field_required), next(activity, "").getError().toString());
        // A dot is refused, and the message must match exactly, trailing space included.
        assertEquals("Only character,numbers,-,_ Allowed ", next(activity, "north.field").getError().toString());
        next(activity, "north field");
        // After three failed tries, the help dialog is not shown yet.
        assertNull(ShadowDialog.getLatestDialog());
        next(activity, "northfield");
        // The help dialog appears on the next click, even though this name is valid.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The dialog's exit button is what dismisses it.
        help.findViewById(R.id.exit).performClick();
        assertFalse(help.isShowing());
    }
}
