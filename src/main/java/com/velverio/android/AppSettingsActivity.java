/*
 * Shows two switches for the signed-in user and writes each flip straight onto the user object,
 * saving it in the background. onCreate sets each switch from the stored value before attaching
 * the listener, so those initial setChecked calls start no save.
 */
package com.velverio.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

import com.velverio.android.parse.MatchboxUser;
import com.parse.ParseUser;

/**
 * Opened from the profile tab's app settings: the distance unit and whether others' cards show
 * this user, each saved at once.
 */
public class AppSettingsActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {
    private MatchboxUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_settings);
        currentUser = (MatchboxUser) ParseUser.getCurrentUser();
        CompoundButton distanceKm = (CompoundButton) findViewById(R.id.distance_km);
        CompoundButton hideProfile = (CompoundButton) findViewById(R.id.hide_profile);
        // Checked only when the stored unit is exactly 1, so any other value, including an unset
        // field read as 0, shows the switch off.
        distanceKm.setChecked(currentUser.getLocationUnit() == 1);
        hideProfile.setChecked(currentUser.getBoolean("profileHidden"));
        distanceKm.setOnCheckedChangeListener(this);
        hideProfile.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any button other than distance_km is taken as the hide switch, so another switch given
        // this listener would write profileHidden.
        if (button.getId() == R.id.distance_km)
            currentUser.put("locationUnit", isChecked ? 1 : 2);
        else
            currentUser.put("profileHidden", isChecked);
        // Runs after either change, and each flip starts its own background save.
        currentUser.saveInBackground();
    }
}
