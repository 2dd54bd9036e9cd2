/*
 * Hosts the three main tabs in a ViewPager and, on each creation, records the user's activity and
 * position. onCreate sets up the pager and stamps lastActive. It then either saves the location at
 * once or asks for coarse location permission, and onRequestPermissionsResult finishes that path
 * when access is granted. saveLocation uses the network provider's last fix, or waits for a single
 * update. onActivityResult forwards results of requests made by the activity itself to the
 * fragments.
 */
package com.velverio.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.velverio.android.Fragments.FindrCardsFragment;
import com.velverio.android.Fragments.FragmentMatches;
import com.velverio.android.Fragments.ProfileFragment;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import java.util.Date;

/**
 * The signed-in home: profile, cards and matches side by side, opening on the cards. Each opening
 * saves on the user when they were last active and where they are, which others' profile views show.
 */
public class PagerActivity extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult to recognise this permission request.
     */
    private static final int LOCATION_REQUEST = 1;
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pager);
        pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only for a page that has no fragment yet, so each
        // tab's fragment is created once and then reused.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Index 0 is the profile and 1 the cards, and default catches every other index,
                // which getCount limits to 2.
                switch (position) {
                    case 0:
                        return new ProfileFragment();
                    case 1:
                        return new FindrCardsFragment();
                    default:
                        return new FragmentMatches();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        // Opens on the middle page, with the profile to the left and the matches to the right.
        pager.setCurrentItem(1);

        // Saved apart from the location, so lastActive updates even when the permission is
        // refused.
        ParseUser.getCurrentUser().put("lastActive", new Date());
        ParseUser.getCurrentUser().saveInBackground();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            saveLocation();
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Saves only when the first result is a grant; a denial, or an empty array from a
        // cancelled dialog, leaves the stored location as it was.
        if (requestCode == LOCATION_REQUEST && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            saveLocation();
    }

    /**
     * Saves the device's last known position, or the next one it reports when it knows none.
     */
    @SuppressLint("MissingPermission")
    private void saveLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only the network provider is asked, which the coarse permission covers.
        Location last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (last != null)
            saveLocation(last);
        else
            manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    saveLocation(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, null);
    }

    private void saveLocation(Location location) {
        ParseUser user = ParseUser.getCurrentUser();
        // Stores only latitude and longitude, replacing any earlier point; accuracy and altitude
        // are dropped.
        user.put("location", new ParseGeoPoint(location.getLatitude(), location.getLongitude()));
        user.saveInBackground();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super hands a fragment its own requests (index in the upper bits); the ones started
        // through this activity, such as the purchase, go to every fragment
        if (requestCode >> 16 == 0)
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                fragment.onActivityResult(requestCode, resultCode, data);
    }
}
