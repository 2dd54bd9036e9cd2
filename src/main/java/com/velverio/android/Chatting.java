/*
 * Shows one match's conversation and lets the signed-in user add to it. onCreate takes the match
 * from ParseGlobleData.selectedChatRoom and picks the other participant by comparing ids. It shows
 * the in-memory messages list through an adapter, then fetches the match again to replace that
 * list with the stored messages in date order. It also clears the unread count when the count
 * belongs to the current user. send appends to both the match's array and the local list, updates
 * the summary and unread fields, saves, and calls messagePush for the other user.
 */
package com.velverio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velverio.android.parse.Match;
import com.velverio.android.parse.MatchboxUser;
import com.velverio.android.parse.ParseGlobleData;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat of ParseGlobleData.selectedChatRoom: the other user's name, which opens their profile,
 * and the conversation, kept in the match's "messages" list as the sender's id, the text and the
 * date.
 */
public class Chatting extends AppCompatActivity {
    private static String TAG = "Chatting";
    TextView chat_name;
    EditText message_box;
    Match chatRoom;
    MatchboxUser otherUser;
    /**
     * Backs the adapter: the fetch refills it and send appends to it, and the adapter must be
     * notified after each change.
     */
    List<Map<String, Object>> messages = new ArrayList<>();
    ArrayAdapter<Map<String, Object>> messagesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chatting);
        chat_name = (TextView) findViewById(R.id.chat_name);
        message_box = (EditText) findViewById(R.id.message_box);
        chatRoom = ParseGlobleData.selectedChatRoom;
        // Whichever side is not the current user is the other one: if byUser is the current user,
        // toUser is shown, otherwise byUser.
        otherUser = (MatchboxUser) (chatRoom.getByUser().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())
                ? chatRoom.getToUser() : chatRoom.getByUser());
        chat_name.setText(otherUser.getName());
        chat_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is handed over through the shared static, while the extra names this
                // screen as the caller.
                ParseGlobleData.profileViewUser = otherUser;
                Intent intent = new Intent(Chatting.this, Profile_watch.class);
                intent.putExtra("fromActivity", "Chatting");
                startActivity(intent);
            }
        });

        // the user's own messages on the right, the other user's on the left
        messagesAdapter = new ArrayAdapter<Map<String, Object>>(this, android.R.layout.simple_list_item_1, messages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText((String) getItem(position).get("text"));
                // Rows whose sender id equals the other user's id go to the start and every other
                // sender to the end; gravity is set on each call because the row view may be
                // recycled.
                row.setGravity(otherUser.getObjectId().equals(getItem(position).get("sender")) ? Gravity.START : Gravity.END);
                return row;
            }
        };
        ((ListView) findViewById(R.id.chat_messages)).setAdapter(messagesAdapter);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send(message_box.getText().toString());
            }
        });

        // read afresh for what the other user sent; opening the chat reads the unread messages
        chatRoom.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                if (e != null) {
                    Log.d(TAG, "done: " + e);
                    return;
                }
                // the list holds a message sent meanwhile too, as one still being saved
                messages.clear();
                // A match with no messages yet gives null here, which leaves the list empty.
                List<Map<String, Object>> saved = chatRoom.getList("messages");
                if (saved != null)
                    messages.addAll(saved);
                // the server may hold the list in another order than it was added in
                Collections.sort(messages, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> a, Map<String, Object> b) {
                        // Compares the stored dates, so each message needs a Date under "date",
                        // which send always sets.
                        return ((Date) a.get("date")).compareTo((Date) b.get("date"));
                    }
                });
                messagesAdapter.notifyDataSetChanged();
                // Only the user named in unreadBy resets the count, so the sender opening the chat
                // leaves the other user's unread count as it is.
                if (chatRoom.isUnreadBy(ParseUser.getCurrentUser())) {
                    chatRoom.put("unread", 0);
                    chatRoom.saveInBackground();
                }
            }
        });
    }

    /**
     * Adds the text to the conversation, marks it unread by the other user and tells them.
     */
    private void send(String text) {
        // Empty input sends nothing, but text of only spaces is still sent.
        if (text.isEmpty())
            return;
        Map<String, Object> message = new HashMap<>();
        message.put("sender", ParseUser.getCurrentUser().getObjectId());
        message.put("text", text);
        message.put("date", new Date());
        // add queues the map as an append to the match's messages array, sent with the save below.
        chatRoom.add("messages", message);
        chatRoom.put("lastMessage", text);
        chatRoom.put("lastUpdate", new Date());
        // If the other user is already the unread reader, their count grows by one, otherwise it
        // restarts at 1. For example, unread 3 for the other user becomes 4, while unread 2 for
        // the current user becomes 1 and unreadBy switches.
        if (chatRoom.getUnreadBy().getObjectId().equals(otherUser.getObjectId()))
            chatRoom.increment("unread");
        else
            chatRoom.put("unread", 1);
        chatRoom.put("unreadBy", otherUser);
        chatRoom.saveInBackground();
        // The local list is appended directly rather than fetched again, so the message shows
        // before the save completes.
        messages.add(message);
        messagesAdapter.notifyDataSetChanged();
        message_box.setText("");

        // The alert reads as the sender's name, a colon and the text, with "message" as the type.
        messagePush(otherUser.getObjectId(), ((MatchboxUser) ParseUser.getCurrentUser()).getName() + ": " + text, "message");
    }

    /**
     * Tells the user through the messagePush cloud function; its result is only logged.
     */
    public static void messagePush(String userId, String alert, String type) {
        // Parameters of the cloud call; type lets a caller label the push, and send passes
        // "message".
        HashMap<String, Object> pushData = new HashMap<>();
        pushData.put("alert", alert);
        pushData.put("userId", userId);
        pushData.put("badge", "Increment");
        pushData.put("sound", "notification.mp3");
        pushData.put("type", type);
        // Runs asynchronously and only logs the outcome, so a failed push does not undo the saved
        // message.
        ParseCloud.callFunctionInBackground("messagePush", pushData, new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null)
                    Log.d(TAG, "done: Success");
                else
                    Log.d(TAG, "done: " + e);
            }
        });
    }
}
