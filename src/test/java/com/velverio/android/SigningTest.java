/*
 * Tests the way into the app: the splash screen's routing, the landing screen's buttons, and the
 * sign screen in its up and in modes against the Parse server. The sign helper fills the form,
 * taps the button and waits for either a started screen or a toast, so each test then reads the
 * outcome from the shadow activity, the server or the latest toast. A user who signs up is logged
 * out and signed back in, to check that the saved birthday comes back.
 */
package com.velverio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ServerTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.GregorianCalendar;

public class SigningTest extends ServerTest {

    private static Intent splashRoute() {
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Running the main looper 3 s ahead fires any delayed step the splash posted before it
        // starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Together these flags clear the back stack, so Back from the next screen cannot return to
        // the splash.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        return next;
    }

    @Test
    public void splashOpensSigningForNobodyAndThePagerForTheSignedInUser() throws Exception {
        // With nobody signed in, the route is the landing screen; after signIn the same splash
        // goes to the pager.
        assertEquals(SigningActivity.class.getName(), splashRoute().getComponent().getClassName());
        seedUser("ann", "name:'Ann'");
        signIn("ann");
        assertEquals(PagerActivity.class.getName(), splashRoute().getComponent().getClassName());
    }

    @Test
    public void landingTapsOpenSignInSignUpAndTerms() {
        Activity landing = Robolectric.buildActivity(SigningActivity.class).setup().get();
        landing.findViewById(R.id.sign_in_btn).performClick();
        // getNextStartedActivity removes the intent it returns, so each check reads the screen
        // started by the tap just before it.
        assertEquals("in", shadowOf(landing).getNextStartedActivity().getStringExtra("sign"));
        landing.findViewById(R.id.sign_up_btn).performClick();
        assertEquals("up", shadowOf(landing).getNextStartedActivity().getStringExtra("sign"));
        landing.findViewById(R.id.TOS_tv).performClick();
        // The terms link starts a VIEW intent rather than one of the app's own screens.
        assertEquals(Intent.ACTION_VIEW, shadowOf(landing).getNextStartedActivity().getAction());
    }

    private static Activity sign(String mode, String username, String password) throws Exception {
        final Activity screen = Robolectric.buildActivity(SignupActivity.class,
                new Intent().putExtra("sign", mode)).setup().get();
        ((EditText) screen.findViewById(R.id.username)).setText(username);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        // One screen serves both modes; the "sign" extra picks the button label and which fields
        // show.
        assertEquals(mode.equals("up") ? "Sign up" : "Sign in", ((TextView) screen.findViewById(R.id.sign_btn)).getText().toString());
        if (mode.equals("up")) {
            ((EditText) screen.findViewById(R.id.name)).setText("Bob");
            // Picking woman is saved as gender 2, as the sign-up test checks.
            screen.findViewById(R.id.woman).performClick();
            ((DatePicker) screen.findViewById(R.id.birthday)).updateDate(1990, 0, 15);
        } else
            assertEquals(View.GONE, screen.findViewById(R.id.gender).getVisibility());
        screen.findViewById(R.id.sign_btn).performClick();
        // peekNextStartedActivity leaves the intent queued, so the caller can still take it; the
        // toast branch ends the wait on a failure, where no screen starts.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return screen;
    }

    @Test
    public void signUpWithNameAndGenderThenSignInOpenThePager() throws Exception {
        Intent next = shadowOf(sign("up", "bob", PASSWORD)).getNextStartedActivity();
        assertEquals(PagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        JSONObject bob = rest("GET", "users/" + ParseUser.getCurrentUser().getObjectId(), null);
        assertEquals("Bob", bob.getString("name"));
        assertEquals(2, bob.getInt("gender"));
        // The saved user is expected to be marked as signed up and given 100 free swipes.
        assertTrue(bob.getBoolean("signupCompleted"));
        assertEquals(100, bob.getInt("freeSwipes"));
        // Logging out first makes the next sign-in fetch Bob from the server, so the birthday
        // checked is the one sign-up saved.
        ParseUser.logOut();
        sign("in", "bob", PASSWORD);
        // GregorianCalendar uses the default time zone, so this is local midnight on 15 January
        // 1990, the date picked at sign-up.
        assertEquals(new GregorianCalendar(1990, 0, 15).getTime(), ParseUser.getCurrentUser().getDate("birthday"));
    }

    @Test
    public void wrongPasswordIsShownAndSignsNobodyIn() throws Exception {
        seedUser("cid", "name:'Cid'");
        Activity screen = sign("in", "cid", "wrong");
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
        // The toast carries the server's error text for bad credentials.
        assertEquals("Invalid username/password.", ShadowToast.getTextOfLatestToast());
    }
}
