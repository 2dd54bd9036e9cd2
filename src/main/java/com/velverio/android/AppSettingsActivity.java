package com.velverio.android;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the profile tab's app settings.
 */
public class AppSettingsActivity extends AppCompatActivity {
}
