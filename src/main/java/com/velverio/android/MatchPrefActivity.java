/*
 * Lets the user pick which gender the cards show, matching each radio button's tag to the stored
 * interestedIn value. The stored value checks its button before the listener is attached, so
 * opening the screen saves nothing. Each later change saves the user and sets
 * ParseGlobleData.update.
 */
package com.velverio.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.velverio.android.parse.MatchboxUser;
import com.velverio.android.parse.ParseGlobleData;
import com.parse.ParseUser;

/**
 * Opened from the profile tab's match preferences: whom the cards show. A choice is saved at once
 * and makes the cards reload for it.
 */
public class MatchPrefActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_match_pref);
        final MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();
        RadioGroup showMe = (RadioGroup) findViewById(R.id.show_me);
        // Buttons carry their value as a string tag, such as "3" for interestedIn 3; if no button
        // has a matching tag, none is checked.
        RadioButton current = (RadioButton) showMe.findViewWithTag(String.valueOf(currentUser.getInterestedIn()));
        if (current != null)
            current.setChecked(true);
        showMe.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every button's tag must parse as an integer, or this throws.
                currentUser.put("interestedIn", Integer.parseInt((String) group.findViewById(checkedId).getTag()));
                currentUser.saveInBackground();
                ParseGlobleData.update = true;
            }
        });
    }
}
