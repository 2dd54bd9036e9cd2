package com.velverio.android;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the profile tab's match preferences.
 */
public class MatchPrefActivity extends AppCompatActivity {
}
