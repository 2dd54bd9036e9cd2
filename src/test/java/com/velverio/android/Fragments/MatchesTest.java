/*
 * Checks the matches list and chat screens: seeded Matches rows become list rows, taps open the
 * chat and then the profile, a broadcast reloads the list, and sent messages update the server's
 * unread count, last message and pushes. match writes one liked row with its last message, unread
 * count and unreadBy user. openPager signs a user in, grants coarse location with a network fix,
 * builds the pager and waits for the list. chat opens the user's only match and waits until the
 * message list reads as expected. Rows are read by asking the adapter for a fresh view each time,
 * so each check reflects the current data.
 */
package com.velverio.android.Fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ServerTest;
import com.velverio.android.Chatting;
import com.velverio.android.PagerActivity;
import com.velverio.android.Profile_watch;
import com.velverio.android.R;
import com.velverio.android.parse.ParseGlobleData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MatchesTest extends ServerTest {
    /**
     * age is how many milliseconds ago lastUpdate lies, and unreadBy is a user id that is stored
     * as a pointer.
     */
    private static void match(String by, String to, boolean likedBack, long age, String message, int unread, String unreadBy) throws Exception {
        rest("POST", "classes/Matches", "{byUser:" + pointer(by) + ", toUser:" + pointer(to) + ", liked:true, likedBack:" + likedBack
                + ", lastUpdate:" + date(-age) + ", lastMessage:'" + message + "', unread:" + unread + ", unreadBy:" + pointer(unreadBy) + "}");
    }

    private static Activity openPager(String username, int rows) throws Exception {
        signIn(username);
        // Permission and a last-known network fix are in place before the pager is built, so it
        // can find a location when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, new Location(LocationManager.NETWORK_PROVIDER));
        Activity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        // An empty list gives no row count to wait for, so the helper sleeps a second to let
        // loading finish.
        if (rows == 0)
            Thread.sleep(1000);
        else
            waitForRows(pager, rows);
        return pager;
    }

    private static void waitForRows(Activity pager, int rows) throws Exception {
        waitFor(() -> list(pager).getAdapter() != null && list(pager).getAdapter().getCount() == rows);
    }

    private static ListView list(Activity pager) {
        return (ListView) pager.findViewById(R.id.list_matches);
    }

    private static String row(Activity pager, int position, int id) {
        // For message_count the row's visibility constant is returned as a string, so every check
        // compares strings.
        View row = list(pager).getAdapter().getView(position, null, list(pager));
        return id == R.id.message_count ? String.valueOf(row.findViewById(id).getVisibility()) : ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void mutualMatchesNewestFirstWithBadgeAndChat() throws Exception {
        String me = seedUser("me", "name:'Me', locationUnit:1");
        String ann = seedUser("ann", "name:'Ann'");
        String bob = seedUser("bob", "name:'Bob', location:{__type:'GeoPoint', latitude:0, longitude:0}");
        String cyd = seedUser("cyd", "name:'Cyd'");
        // The Cyd row is not liked back, so two rows show. Bob's (a day old) is newer than Ann's
        // (two days), so Bob comes first.
        match(me, ann, true, 2 * DAY, "hi ann", 2, me);
        match(bob, me, true, DAY, "yo", 0, me);
        match(me, cyd, false, 0, "", 0, me);
        Activity pager = openPager("me", 2);
        assertEquals(View.GONE, pager.findViewById(R.id.no_data_content).getVisibility());
        assertEquals("Bob", row(pager, 0, R.id.match_profile_name));
        assertEquals("yo", row(pager, 0, R.id.last_message));
        // Bob's row has 0 unread, so no badge; Ann's row has 2 unread for me, so it shows one.
        assertEquals(String.valueOf(View.GONE), row(pager, 0, R.id.message_count));
        assertEquals("Ann", row(pager, 1, R.id.match_profile_name));
        assertEquals(String.valueOf(View.VISIBLE), row(pager, 1, R.id.message_count));

        list(pager).performItemClick(null, 0, 0);
        Intent intent = shadowOf(pager).getNextStartedActivity();
        assertEquals(Chatting.class.getName(), intent.getComponent().getClassName());
        // The chat room's byUser is Bob, because he created that match row.
        assertEquals(bob, ParseGlobleData.selectedChatRoom.getByUser().getObjectId());
        Activity chat = Robolectric.buildActivity(Chatting.class, intent).setup().get();
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.chat_name)).getText().toString());
        chat.findViewById(R.id.chat_name).performClick();
        intent = shadowOf(chat).getNextStartedActivity();
        assertEquals("Chatting", intent.getStringExtra("fromActivity"));
        assertEquals(bob, ParseGlobleData.profileViewUser.getObjectId());
        Activity profile = Robolectric.buildActivity(Profile_watch.class, intent).setup().get();
        // Opened from the chat, the profile hides its like and pass actions.
        assertEquals(View.GONE, profile.findViewById(R.id.action_linear).getVisibility());
    }

    @Test
    public void loadMessagesBroadcastPicksUpANewMatch() throws Exception {
        String me = seedUser("me", "name:'Me'");
        String ann = seedUser("ann", "name:'Ann'");
        Activity pager = openPager("me", 0);
        assertEquals(View.VISIBLE, pager.findViewById(R.id.no_data_content).getVisibility());
        match(ann, me, true, 0, "hello", 1, me);
        // The LoadMessages broadcast makes the pager reload and pick up the row added after it
        // opened.
        pager.sendBroadcast(new Intent("LoadMessages"));
        waitForRows(pager, 1);
        assertEquals("Ann", row(pager, 0, R.id.match_profile_name));
        assertEquals(View.VISIBLE, pager.findViewById(R.id.content_data).getVisibility());
    }

    /**
     * Opens username's only match once its messages read expected: "|" before each, "> " before one's own.
     */
    private static Activity chat(String username, String expected) throws Exception {
        Activity pager = openPager(username, 1);
        list(pager).performItemClick(null, 0, 0);
        Activity chat = Robolectric.buildActivity(Chatting.class, shadowOf(pager).getNextStartedActivity()).setup().get();
        ListView messages = (ListView) chat.findViewById(R.id.chat_messages);
        waitFor(() -> {
            String text = "";
            for (int i = 0; i < messages.getCount(); i++) {
                TextView row = (TextView) messages.getAdapter().getView(i, null, messages);
                // A row aligned to the end is the viewer's own message and gets "|> "; any other
                // row gets "|". For example, two messages from the other side read "|hi|how are
                // you?".
                text += ((row.getGravity() & Gravity.END) == Gravity.END ? "|> " : "|") + row.getText();
            }
            return text.equals(expected);
        });
        return chat;
    }

    private static void send(Activity chat, String... texts) {
        for (String text : texts) {
            ((EditText) chat.findViewById(R.id.message_box)).setText(text);
            chat.findViewById(R.id.send_btn).performClick();
        }
    }

    /**
     * Reads the unread count of the first Matches row; each test here seeds only one row.
     */
    private static int unread() throws Exception {
        return rest("GET", "classes/Matches", null).getJSONArray("results").getJSONObject(0).getInt("unread");
    }

    @Test
    public void messagesGoBothWaysWithTheBadgeUntilRead() throws Exception {
        String me = seedUser("me", "name:'Me'");
        String ann = seedUser("ann", "name:'Ann'");
        match(ann, me, true, 0, "", 0, ann);
        Activity chat = chat("ann", "");
        // Three sends, one of them empty, must clear the box and raise unread to 2, so only the
        // two non-empty texts count.
        send(chat, "hi", "", "how are you?");
        assertEquals("", ((TextView) chat.findViewById(R.id.message_box)).getText().toString());
        waitFor(() -> unread() == 2);
        Activity pager = openPager("me", 1);
        assertEquals("how are you?", row(pager, 0, R.id.last_message));
        assertEquals(String.valueOf(View.VISIBLE), row(pager, 0, R.id.message_count));
        // Opening the chat as me marks the messages read: unread drops to 0 and the badge is gone.
        chat = chat("me", "|hi|how are you?");
        waitFor(() -> unread() == 0);
        assertEquals(String.valueOf(View.GONE), row(openPager("me", 1), 0, R.id.message_count));
        // My reply raises unread to 1. Ann then sees her two messages end-aligned and mine
        // start-aligned.
        send(chat, "fine");
        waitFor(() -> unread() == 1);
        chat("ann", "|> hi|> how are you?|fine");
        // The oldest push is for the first message: alert "sender: text", type "message", and
        // userId set to me.
        JSONObject push = rest("GET", "classes/Pushes?order=createdAt", null).getJSONArray("results").getJSONObject(0);
        assertEquals("Ann: hi message " + me, push.getString("alert") + " " + push.getString("type") + " " + push.getString("userId"));
    }
}
