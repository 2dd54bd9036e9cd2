/*
 * Shows the date the current user's Plus ends, in the device's default date style.
 */
package com.velverio.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.velverio.android.parse.MatchboxUser;
import com.parse.ParseUser;

import java.text.DateFormat;

/**
 * Opened from the profile tab while Plus is active: until when it runs.
 */
public class GetPlus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_get_plus);
        // The user must have a plusExpiryDate, since the formatter needs a date.
        MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();
        ((TextView) findViewById(R.id.plus_until)).setText("Until " + DateFormat.getDateInstance().format(currentUser.getPlusExpiryDate()));
    }
}
