/*
 * Checks the pager's profile tab: the header text, the screens its buttons start, and the Plus
 * flow through the Get_finder_plus fragment found by the tag "plus". openPager signs in, binds the
 * billing store and builds the pager into the field that every helper reads. A purchase goes
 * through subscribe and a plan button, and handBackPurchase answers the billing request as paid or
 * not paid. The test then checks the server's plusExpiryDate and the date the Plus screen shows.
 */
package com.velverio.android.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ServerTest;
import com.velverio.android.AppSettingsActivity;
import com.velverio.android.EditProfile;
import com.velverio.android.GetPlus;
import com.velverio.android.MatchPrefActivity;
import com.velverio.android.PagerActivity;
import com.velverio.android.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Date;

public class ProfileTest extends ServerTest {
    private FragmentActivity pager;

    private void openPager(String username) throws Exception {
        signIn(username);
        bindStore();
        pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
    }

    /**
     * Clicks the view and returns the next activity intent the pager started.
     */
    private Intent tap(int id) {
        pager.findViewById(id).performClick();
        return shadowOf(pager).getNextStartedActivity();
    }

    private String text(int id) {
        return ((TextView) pager.findViewById(id)).getText().toString();
    }

    /**
     * Taps Get Plus and returns the dialog that the prices open.
     */
    private Get_finder_plus subscribe() throws Exception {
        pager.findViewById(R.id.get_matchbox_plus_layout).performClick();
        waitFor(() -> plus() != null && plus().getView() != null);
        return plus();
    }

    private Get_finder_plus plus() {
        return (Get_finder_plus) pager.getSupportFragmentManager().findFragmentByTag("plus");
    }

    @Test
    public void headerAndButtonsOpenTheirScreens() throws Exception {
        seedUser("me", "name:'Me', birthday:" + date(-(30 * 365 + 10) * DAY));
        seedUser("ann", "name:'Ann'");
        openPager("me");
        // The birthday lies 30 × 365 + 10 days back; the extra days cover leap days, so the age
        // shown is 30.
        assertEquals("Me, 30", text(R.id.user_name));
        assertEquals(EditProfile.class.getName(), tap(R.id.edit_profile).getComponent().getClassName());
        assertEquals(MatchPrefActivity.class.getName(), tap(R.id.match_preferences_layout).getComponent().getClassName());
        assertEquals(AppSettingsActivity.class.getName(), tap(R.id.appsetting_layout).getComponent().getClassName());
        // The share button starts a chooser, and the ACTION_SEND intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = tap(R.id.share_matchbox_layout).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.velverio.android"));
        ParseUser.logOut();
        // Ann has no birthday, so her header shows only her name.
        openPager("ann");
        assertEquals("Ann", text(R.id.user_name));
    }

    @Test
    public void getPlusOpensPlusWhileActiveElseSubscribes() throws Exception {
        seedUser("me", "name:'Me', plusExpiryDate:" + date(DAY));
        openPager("me");
        // While Plus is active, the tap opens the Plus screen; once expiry is set in the past on
        // the local user only, the same tap opens the subscribe dialog and an expiry toast.
        assertEquals(GetPlus.class.getName(), tap(R.id.get_matchbox_plus_layout).getComponent().getClassName());
        ParseUser.getCurrentUser().put("plusExpiryDate", new Date(System.currentTimeMillis() - DAY));
        subscribe();
        assertEquals("Subscription Expired ", ShadowToast.getTextOfLatestToast());
    }

    private String buy(int button, boolean paid) throws Exception {
        subscribe().getView().findViewById(button).performClick();
        // The string that handBackPurchase returns names the plan that was bought, for example
        // "onemonth".
        return handBackPurchase(pager, paid);
    }

    @Test
    public void pricesInTheirLabelsAndOnlyAPaidPurchaseExtendsPlusThatGetPlusShows() throws Exception {
        String me = seedUser("me", "name:'Me'");
        openPager("me");
        Get_finder_plus dialog = subscribe();
        // A user who never had Plus gets no expiry toast.
        assertNull(ShadowToast.getLatestToast());
        String prices = "";
        for (int id : new int[]{R.id.onemonth_price, R.id.threemonths_price, R.id.sixmonths_price, R.id.oneyear_price})
            prices += ((TextView) dialog.getView().findViewById(id)).getText() + " ";
        assertEquals("$9.99 $24.99 $44.99 $79.99 ", prices);
        ViewPager slides = (ViewPager) dialog.getView().findViewById(R.id.get_plus_viewpager);
        assertEquals(5, slides.getAdapter().getCount());
        assertEquals("Unlimited Likes everyday", ((TextView) slides.getChildAt(0).findViewById(R.id.feature_text)).getText().toString());

        // An unpaid purchase must leave plusExpiryDate unset locally.
        assertEquals("onemonth", buy(R.id.month_buy, false));
        assertNull(ParseUser.getCurrentUser().getDate("plusExpiryDate"));
        assertEquals("sixmonths", buy(R.id.sixmonths_buy, true));
        waitFor(() -> rest("GET", "users/" + me, null).has("plusExpiryDate"));
        JSONObject expiry = rest("GET", "users/" + me, null).getJSONObject("plusExpiryDate");
        // A paid six-month plan must set the server expiry within a minute of six calendar months
        // from now.
        long expected = ZonedDateTime.now().plusMonths(6).toInstant().toEpochMilli();
        assertTrue(Math.abs(Instant.parse(expiry.getString("iso")).toEpochMilli() - expected) < 60000);
        // The Plus screen shows the stored expiry in the default date format.
        Activity plus = Robolectric.buildActivity(GetPlus.class, tap(R.id.get_matchbox_plus_layout)).setup().get();
        assertEquals("Until " + DateFormat.getDateInstance().format(Date.from(Instant.parse(expiry.getString("iso")))),
                ((TextView) plus.findViewById(R.id.plus_until)).getText().toString());
    }
}
