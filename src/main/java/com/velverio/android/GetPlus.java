package com.velverio.android;

import android.support.v7.app.AppCompatActivity;

/**
 * Opened from the profile tab while Plus is active.
 */
public class GetPlus extends AppCompatActivity {
}
