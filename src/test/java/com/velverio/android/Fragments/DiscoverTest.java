/*
 * Exercises the discovery pager's card stack end to end: users are seeded on the test server, the
 * pager is built signed in as me, and button taps, drags and taps on cards are checked against the
 * Matches rows and user fields they write. The helpers share the me, controller and pager fields,
 * so each test calls seedMe before openPager and openPager before any card helper. Card labels
 * read "name , age", and tests key seeded ids by that label to map a card back to its row. Server
 * writes are checked through waitFor conditions on REST reads, and UI timers are advanced by
 * idling the main looper.
 */
package com.velverio.android.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ServerTest;
import com.velverio.android.Chatting;
import com.velverio.android.MatchPrefActivity;
import com.velverio.android.PagerActivity;
import com.velverio.android.Profile_watch;
import com.velverio.android.R;
import com.velverio.android.parse.ParseGlobleData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class DiscoverTest extends ServerTest {
    /**
     * Object id of the signed-in user, set by seedMe; controller and pager below are set by
     * openPager.
     */
    private String me;
    private ActivityController<PagerActivity> controller;
    private FragmentActivity pager;

    /**
     * The lowercased name becomes the username and the new id is returned. fields is appended
     * after the defaults of one photo, finished signup and gender 2, and tests use it to pass
     * values such as gender:1 or a birthday.
     */
    static String candidate(String name, String fields) throws Exception {
        return seedUser(name.toLowerCase(), "name:'" + name + "', photos:[" + photo() + "], signupCompleted:true, gender:2, " + fields);
    }

    private void seedMe(String fields) throws Exception {
        // interestedIn:2 is the value the preferences screen shows as women, matching the
        // candidates' default gender:2.
        me = seedUser("me", "name:'Me', photos:[" + photo() + "], signupCompleted:true, gender:2, interestedIn:2, " + fields);
    }

    /**
     * Signs me in and opens the pager, with the billing store bound, once the cards have loaded.
     */
    private void openPager() throws Exception {
        signIn("me");
        bindStore();
        controller = Robolectric.buildActivity(PagerActivity.class).setup();
        pager = controller.get();
        // Either a card or the empty-state layout shows that loading has ended, so the wait also
        // ends when no candidate qualifies.
        waitFor(() -> cards(R.id.card_stack_view).getChildCount() > 0
                || pager.findViewById(R.id.no_matches_layout).getVisibility() == View.VISIBLE);
    }

    private ViewGroup cards(int id) {
        return (ViewGroup) pager.findViewById(id);
    }

    private String top(int id) {
        return ((TextView) cards(id).getChildAt(0).findViewById(R.id.name_text)).getText().toString();
    }

    private void click(int id) {
        pager.findViewById(id).performClick();
    }

    /**
     * Moves the main looper clock ahead one second so delayed main-thread work, such as the
     * countdown text, runs before the next check.
     */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The Matches rows by their toUser's id, once there are count of them.
     */
    private static Map<String, JSONObject> matches(int count) throws Exception {
        Map<String, JSONObject> rows = new HashMap<>();
        // Waits for exactly count rows, then reads them again. Rows are keyed by toUser id, so two
        // rows to the same user collapse into one entry.
        waitFor(() -> rest("GET", "classes/Matches", null).getJSONArray("results").length() == count);
        JSONArray results = rest("GET", "classes/Matches", null).getJSONArray("results");
        for (int i = 0; i < results.length(); i++)
            rows.put(results.getJSONObject(i).getJSONObject("toUser").getString("objectId"), results.getJSONObject(i));
        return rows;
    }

    /**
     * Sends down, move and up events 50 ms apart, starting at (150, 150) and offset by dx and dy.
     * A zero offset acts as a tap that opens the profile, while dx 200 drags the top card right,
     * which records a like.
     */
    private void touch(int id, float dx, float dy) {
        ViewGroup view = cards(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 150 + dx, 150 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 150 + dx, 150 + dy, 0));
    }

    @Test
    public void pagerHoldsProfileCardsAndMatchesOpeningOnTheCards() throws Exception {
        seedMe("");
        openPager();
        ViewPager viewPager = (ViewPager) pager.findViewById(R.id.pager);
        // The pager opens on page 1, the cards, between the profile page (0) and the matches page
        // (2).
        assertEquals(1, viewPager.getCurrentItem());
        assertTrue(viewPager.getAdapter().instantiateItem(viewPager, 0) instanceof ProfileFragment);
        assertTrue(viewPager.getAdapter().instantiateItem(viewPager, 1) instanceof FindrCardsFragment);
        assertTrue(viewPager.getAdapter().instantiateItem(viewPager, 2) instanceof FragmentMatches);
        // With no candidates seeded, the empty-state layout is what ends openPager's wait.
        assertEquals(View.VISIBLE, pager.findViewById(R.id.no_matches_layout).getVisibility());
    }

    @Test
    public void cardsShowOnlyTheCandidatesTheQueryDescribes() throws Exception {
        seedMe("");
        // Only Ann passes every filter: the others have no photos, an unfinished signup, a hidden
        // profile, or gender 1. Her birthday is 25 × 365 + 10 days back; the extra 10 days cover
        // the six leap days, so her age is 25, not 24.
        candidate("Ann", "birthday:" + date(-(25 * 365 + 10) * DAY) + ", superlikedUsers:['" + me + "']");
        seedUser("nophoto", "name:'No photo', signupCompleted:true, gender:2");
        candidate("Unfinished", "signupCompleted:false");
        candidate("Hidden", "profileHidden:true");
        candidate("Man", "gender:1");
        openPager();
        assertEquals("Ann , 25", top(R.id.card_stack_view));
        // Ann's superlikedUsers holds me, so her card shows the superliked-me marker.
        assertEquals(View.VISIBLE, cards(R.id.card_stack_view).getChildAt(0).findViewById(R.id.super_liked_me).getVisibility());
        click(R.id.dislike_btn1);
        // Passing on the only card and letting the looper run must leave the stack empty.
        settle();
        assertEquals(0, cards(R.id.card_stack_view).getChildCount());
    }

    @Test
    public void matchPreferencesChooseWhomTheCardsShow() throws Exception {
        seedMe("");
        candidate("Ann", "");
        candidate("Man", "gender:1");
        openPager();
        assertEquals("Ann , 0", top(R.id.card_stack_view));
        Activity preferences = Robolectric.buildActivity(MatchPrefActivity.class).setup().get();
        // The stored interestedIn 2 preselects women on the preferences screen.
        assertTrue(((RadioButton) preferences.findViewById(R.id.women)).isChecked());
        preferences.findViewById(R.id.everyone).performClick();
        waitFor(() -> rest("GET", "users/" + me, null).getInt("interestedIn") == 3);
        // Pausing and resuming reloads the stack with the new preference. The order of Ann and Man
        // is not fixed, so the second card is checked as whichever one the first was not.
        controller.pause().resume();
        waitFor(() -> cards(R.id.card_stack_view).getChildCount() > 0);
        String first = top(R.id.card_stack_view);
        click(R.id.dislike_btn1);
        assertEquals(first.equals("Ann , 0") ? "Man , 0" : "Ann , 0", top(R.id.card_stack_view));
    }

    @Test
    public void buttonsDragAndProfileResultsRecordEachChoiceWithPlus() throws Exception {
        // Plus is active until a day from now while only three free swipes are stored, so all five
        // choices below must still be recorded.
        seedMe("freeSwipes:3, plusExpiryDate:" + date(DAY));
        Map<String, String> ids = new HashMap<>();
        for (String name : new String[]{"Ann", "Bea", "Cat", "Dee", "Eve"})
            ids.put(name + " , 0", candidate(name, ""));
        openPager();
        // each swipe right after the one before: every callback must keep its own choice
        String passed = top(R.id.card_stack_view);
        click(R.id.dislike_btn1);
        String liked = top(R.id.card_stack_view);
        click(R.id.like_btn1);
        String superliked = top(R.id.card_stack_view);
        click(R.id.superlike_btn1);
        String dragged = top(R.id.card_stack_view);
        touch(R.id.card_stack_view, 200, 0);
        String viewed = top(R.id.card_stack_view);
        // A zero-offset touch opens the profile screen; answering it with result code 3 must
        // record a superlike for that candidate, as the row checks below show.
        touch(R.id.card_stack_view, 0, 0);
        Intent profile = shadowOf(pager).getNextStartedActivity();
        assertEquals(Profile_watch.class.getName(), profile.getComponent().getClassName());
        assertEquals("fragment", profile.getStringExtra("fromActivity"));
        assertEquals(ids.get(viewed), ParseGlobleData.profileViewUser.getObjectId());
        shadowOf(pager).receiveResult(profile, 3, null);

        // One row per choice: pass, like, superlike, drag and the profile result.
        Map<String, JSONObject> rows = matches(5);
        assertFalse(rows.get(ids.get(passed)).getBoolean("liked"));
        assertTrue(rows.get(ids.get(liked)).getBoolean("liked"));
        assertFalse(rows.get(ids.get(liked)).getBoolean("superLiked"));
        assertTrue(rows.get(ids.get(superliked)).getBoolean("superLiked"));
        assertTrue(rows.get(ids.get(dragged)).getBoolean("liked"));
        assertTrue(rows.get(ids.get(viewed)).getBoolean("superLiked"));
        assertEquals(me, rows.get(ids.get(passed)).getJSONObject("byUser").getString("objectId"));
        waitFor(() -> rest("GET", "users/" + me, null).optJSONArray("viewedUsers").length() == 5);
        JSONObject user = rest("GET", "users/" + me, null);
        // Two superlikes are stored: one from the button and one from the profile result.
        assertEquals(2, user.getJSONArray("superlikedUsers").length());
        assertTrue(user.getInt("freeSwipes") >= 98);
        // With plus active, neither a likes nor a superlikes wait time is written to the user.
        assertFalse(user.has("likesExpiryDate") || user.has("superExpiryDate"));
    }

    @Test
    public void aLikeBackOpensTheMatchDialogAndPushes() throws Exception {
        seedMe("");
        rest("PUT", "users/" + me, "{photos:{__op:'Delete'}}"); // as one who has just signed up
        String bob = candidate("Bob", "");
        String cyd = candidate("Cyd", "");
        // Bob and Cyd have already liked me, and Cyd's like is a superlike, so choosing either one
        // back must open the match dialog.
        rest("POST", "classes/Matches", "{byUser:" + pointer(bob) + ", toUser:" + pointer(me) + ", liked:true, superLiked:false}");
        rest("POST", "classes/Matches", "{byUser:" + pointer(cyd) + ", toUser:" + pointer(me) + ", liked:true, superLiked:true}");
        openPager();
        Map<String, Integer> choice = new HashMap<>();
        choice.put("Bob , 0", R.id.like_btn1);
        choice.put("Cyd , 0", R.id.superlike_btn1);
        // Card order is not fixed, so the choice map picks the button by the top card's label:
        // like for Bob, superlike for Cyd.
        for (int i = 0; i < 2; i++) {
            String name = top(R.id.card_stack_view);
            click(choice.get(name));
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            // substring(0, 3) strips " , 0" from the label, which works because both names have
            // three letters.
            assertEquals("You and " + name.substring(0, 3) + " liked each other.",
                    ((TextView) dialog.findViewById(R.id.belowtext_tv)).getText().toString());
            assertEquals(name.startsWith("Cyd") ? View.VISIBLE : View.GONE, dialog.findViewById(R.id.star_imageview).getVisibility());
            if (name.startsWith("Bob")) {
                dialog.findViewById(R.id.keep_swiping_btn).performClick();
                assertFalse(dialog.isShowing());
            } else {
                dialog.findViewById(R.id.send_msg_btn).performClick();
                assertEquals(Chatting.class.getName(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
                assertEquals(cyd, ParseGlobleData.selectedChatRoom.getByUser().getObjectId());
            }
            // Clearing the dialog record lets the next pass wait only for its own dialog.
            ShadowDialog.reset();
        }
        // One push per match is expected, and Bob's push carries the type "match".
        waitFor(() -> rest("GET", "classes/Pushes", null).getJSONArray("results").length() == 2);
        JSONObject push = rest("GET", "classes/Pushes?where={\"userId\":\"" + bob + "\"}", null).getJSONArray("results").getJSONObject(0);
        assertEquals("match", push.getString("type"));
        // Both rows have me as toUser, so the map holds just one of them under my id.
        assertTrue(matches(2).get(me).getBoolean("likedBack"));
    }

    private String countdown() {
        // The countdown text is read only after a second of looper time has passed.
        settle();
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.time_remaining)).getText().toString();
    }

    @Test
    public void usedUpSwipesAndASuperlikeStackTheCardAndCountDownToMoreUntilPlus() throws Exception {
        // One free swipe: the first like uses it and sets likesExpiryDate, so the second like is
        // refused. The refused card moves to the undo stack and a countdown starting just under
        // twelve hours appears; for superlikes it starts just under twenty-four.
        seedMe("freeSwipes:1");
        for (String name : new String[]{"Ann", "Bea", "Cat", "Dee"})
            candidate(name, "");
        openPager();
        ParseUser user = ParseUser.getCurrentUser();
        click(R.id.like_btn1);
        waitFor(() -> user.has("likesExpiryDate"));
        click(R.id.like_btn1);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.card_stack_view_undo_relative).getVisibility());
        assertTrue(countdown().matches("11:59:\\d\\d"));
        click(R.id.superlike_btn1);
        waitFor(() -> user.has("superExpiryDate"));
        click(R.id.superlike_btn1);
        assertTrue(countdown().matches("23:59:\\d\\d"));
        // The dialog's bottom row opens the Plus fragment, tagged "Get Plus".
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_linear).performClick();
        settle();
        Get_finder_plus plus = (Get_finder_plus) pager.getSupportFragmentManager().findFragmentByTag("Get Plus");
        plus.getView().findViewById(R.id.month_buy).performClick();
        // After a paid purchase, neither a like nor a superlike opens a limit dialog.
        handBackPurchase(pager, true);
        ShadowDialog.reset();
        click(R.id.like_btn1);
        click(R.id.superlike_btn1);
        assertNull(ShadowDialog.getLatestDialog());
        // Four rows in all: one like and one superlike before the limits, then one of each with
        // plus.
        matches(4);
    }

    @Test
    public void undoBringsTheCardBackAndTapsOpenTheProfile() throws Exception {
        seedMe("");
        candidate("Ann", "");
        candidate("Bea", "");
        openPager();
        String first = top(R.id.card_stack_view);
        touch(R.id.card_stack_view, 0, 0);
        assertEquals(first, ParseGlobleData.profileViewUser.getString("name") + " , 0");
        click(R.id.dislike_btn1);
        // The pass is the only row so far, and its toUser id is kept to check the undo.
        String id = matches(1).keySet().iterator().next();
        // Undo moves the passed card onto the undo stack, which becomes visible.
        click(R.id.undo_btn1);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.card_stack_view_undo_relative).getVisibility());
        assertEquals(first, top(R.id.card_stack_view_undo));
        // Discards the intent from the earlier tap so the next read returns the one from the undo
        // card.
        shadowOf(pager).getNextStartedActivity();
        touch(R.id.card_stack_view_undo, 0, 0);
        assertEquals("fragment", shadowOf(pager).getNextStartedActivity().getStringExtra("fromActivity"));
        assertEquals(id, ParseGlobleData.profileViewUser.getObjectId());
        // Liking the undone card hides the undo stack. matches(1) still finds one row, now with
        // liked set, so the choice updates the existing row rather than adding a second.
        click(R.id.like_btn1);
        assertEquals(View.GONE, pager.findViewById(R.id.card_stack_view_undo_relative).getVisibility());
        waitFor(() -> matches(1).get(id).getBoolean("liked"));
        assertEquals(first.equals("Ann , 0") ? "Bea , 0" : "Ann , 0", top(R.id.card_stack_view));
    }
}
