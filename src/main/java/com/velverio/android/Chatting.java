package com.velverio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velverio.android.parse.Match;
import com.velverio.android.parse.MatchboxUser;
import com.velverio.android.parse.ParseGlobleData;
import com.parse.ParseUser;

/**
 * The chat of ParseGlobleData.selectedChatRoom: the other user's name, which opens their profile.
 */
public class Chatting extends AppCompatActivity {
    TextView chat_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chatting);
        chat_name = (TextView) findViewById(R.id.chat_name);
        Match chatRoom = ParseGlobleData.selectedChatRoom;
        final MatchboxUser otherUser = (MatchboxUser) (chatRoom.getByUser().getObjectId().equals(ParseUser.getCurrentUser().getObjectId())
                ? chatRoom.getToUser() : chatRoom.getByUser());
        chat_name.setText(otherUser.getName());
        chat_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParseGlobleData.profileViewUser = otherUser;
                Intent intent = new Intent(Chatting.this, Profile_watch.class);
                intent.putExtra("fromActivity", "Chatting");
                startActivity(intent);
            }
        });
    }
}
