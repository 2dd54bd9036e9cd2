/*
 * Drives the profile screen under Robolectric against a Parse server: each test seeds users on the
 * server, signs in as "me" and opens the pager so it saves my location, then builds the profile
 * screen and checks its texts, views and result. The watch helper must come first in a test, since
 * it seeds "me" and sets the static profile user that later calls to show reuse. Every distance is
 * measured from my simulated fix at 0,0 to a user placed one degree of longitude east, so the
 * expected figures follow from that one degree.
 */
package com.velverio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ServerTest;
import com.velverio.android.parse.ParseGlobleData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

public class ProfileWatchTest extends ServerTest {
    /**
     * One degree of longitude on the equator is about 111.2 km or 69.1 miles, so with me at 0,0
     * the screen should read "111 km" for unit 1 and "69 miles" for unit 2.
     */
    private static final String EAST = "location:{__type:'GeoPoint', latitude:0, longitude:1}";

    /**
     * Shows the user for me, with that location unit, from the given screen, once my first opening
     * of the pager has asked for the location and saved where the device then reports it is: 0,0.
     */
    private static Activity watch(String username, int locationUnit, String from) throws Exception {
        // The unit is stored on me, not on the watched user; the tests read 1 as kilometres and 2
        // as miles.
        String me = seedUser("me", "name:'Me', locationUnit:" + locationUnit);
        signIn("me");
        PagerActivity pager = Robolectric.buildActivity(PagerActivity.class).setup().get();
        // Opening the pager asks for a permission; granting it in the shadow application and then
        // passing the grant to onRequestPermissionsResult plays the user's tap on allow.
        PermissionsRequest request = shadowOf(pager).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        pager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A new Location has latitude and longitude 0, so this is the 0,0 fix that distances are
        // measured from.
        shadowOf(pager.getSystemService(LocationManager.class)).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        // The location is saved asynchronously, so the server is polled until the field appears;
        // lastActive is expected to be saved with it.
        waitFor(() -> rest("GET", "users/" + me, null).has("location"));
        assertTrue(rest("GET", "users/" + me, null).has("lastActive"));
        // The profile screen gets only fromActivity in its intent, so the user to show goes
        // through this static, which must be set before show builds the screen.
        ParseGlobleData.profileViewUser = ParseUser.getQuery().whereEqualTo("username", username).getFirst();
        return show(from);
    }

    /**
     * from is "fragment" or "Chatting" in these tests; from "Chatting" the action buttons are
     * hidden and tapping the picture toasts instead of closing.
     */
    private static Activity show(String from) {
        return Robolectric.buildActivity(Profile_watch.class, new Intent().putExtra("fromActivity", from)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void seedAnn() throws Exception {
        // 30 * 365 + 10 = 10960 days back is past the 30th birthday even with the 7 or 8 leap days
        // in 30 years (about 10957.5 days), so the age reads 30, not 29.
        seedUser("ann", "name:'Ann', birthday:" + date(-(30 * 365 + 10) * DAY) + ", about:'Hikes', college:'MIT', employer:'ACME', "
                + "interests:['chess', 'jazz', 'tea'], lastActive:" + date(-3 * DAY) + ", photos:[" + photo() + ", " + photo() + "], "
                + EAST);
    }

    @Test
    public void detailsInKmWithPhotosAndInterests() throws Exception {
        seedAnn();
        Activity profile = watch("ann", 1, "fragment");
        // Name and age are joined as "name ,age", with the space before the comma.
        assertEquals("Ann ,30", text(profile, R.id.profile_name_tv));
        assertEquals("Hikes", text(profile, R.id.description_tv));
        assertEquals("MIT", text(profile, R.id.tv_college));
        assertEquals("ACME", text(profile, R.id.tv_work));
        assertEquals("3 days ago", text(profile, R.id.last_active_tv));
        assertEquals("111 km", text(profile, R.id.distance_away_tv));
        // One page per stored photo.
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.profile_pic_viewpager)).getAdapter().getCount());
        ViewGroup tags = (ViewGroup) profile.findViewById(R.id.tag_container);
        assertEquals(3, tags.getChildCount());
        // Tags keep the order of the interests array, so index 1 is the second interest.
        assertEquals("jazz", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.view3).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.action_linear).getVisibility());
        // Opened from "fragment", tapping the picture closes the profile.
        profile.findViewById(R.id.pager_image).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void milesPlaceholdersAndNoInterestsFromChatting() throws Exception {
        seedUser("bob", "name:'Bob', " + EAST);
        Activity profile = watch("bob", 2, "Chatting");
        assertEquals("69 miles", text(profile, R.id.distance_away_tv));
        assertEquals("No college", text(profile, R.id.tv_college));
        // Bob has no photos, yet the pager still holds 7 pages.
        assertEquals(7, ((ViewPager) profile.findViewById(R.id.profile_pic_viewpager)).getAdapter().getCount());
        // With no interests, both the tag container and view1 are hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.tag_container).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.view1).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.action_linear).getVisibility());
        profile.findViewById(R.id.pager_image).performClick();
        assertEquals("profile pic", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSaveAtOnceAndKmOffShowsMiles() throws Exception {
        seedUser("bob", "name:'Bob', " + EAST);
        watch("bob", 1, "fragment");
        Activity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // The switch starts on because me was seeded with locationUnit 1.
        assertTrue(((CompoundButton) settings.findViewById(R.id.distance_km)).isChecked());
        assertFalse(((CompoundButton) settings.findViewById(R.id.hide_profile)).isChecked());
        settings.findViewById(R.id.distance_km).performClick();
        settings.findViewById(R.id.hide_profile).performClick();
        String me = ParseUser.getCurrentUser().getObjectId();
        // Only profileHidden is awaited; the locationUnit read next assumes the earlier km toggle
        // has been saved by then.
        waitFor(() -> rest("GET", "users/" + me, null).optBoolean("profileHidden"));
        assertEquals(2, rest("GET", "users/" + me, null).getInt("locationUnit"));
        // profileViewUser still holds Bob from watch, so the profile reopens for him and now shows
        // miles.
        Activity profile = show("fragment");
        assertEquals("69 miles", text(profile, R.id.distance_away_tv));
    }

    @Test
    public void eachChoiceClosesWithItsResult() throws Exception {
        seedAnn();
        // Buttons are in result order: like gives 1, dislike 2, superlike 3, so buttons[result -
        // 1] is the button for each expected code.
        int[] buttons = {R.id.profile_like, R.id.profile_dislike, R.id.profile_superlike};
        for (int result = 1; result <= 3; result++) {
            // watch seeds and signs in me, so it runs only in the first round; later rounds
            // rebuild the screen with show and the same static user.
            Activity profile = result == 1 ? watch("ann", 1, "fragment") : show("fragment");
            profile.findViewById(buttons[result - 1]).performClick();
            assertEquals(result, shadowOf(profile).getResultCode());
            assertTrue(profile.isFinishing());
        }
    }

    @Test
    public void reportIsSavedThenDislikes() throws Exception {
        seedAnn();
        Activity profile = watch("ann", 1, "fragment");
        // The options image opens a popup list; item 1 saves a Reports row and then closes the
        // screen with result 2, the same code as dislike.
        profile.findViewById(R.id.option_image2).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 1);
        waitFor(profile::isFinishing);
        assertEquals(2, shadowOf(profile).getResultCode());
        // The report is read as the first row of Reports, so the test expects no other report
        // there.
        JSONObject report = rest("GET", "classes/Reports", null).getJSONArray("results").getJSONObject(0);
        assertEquals(ParseUser.getCurrentUser().getObjectId(), report.getJSONObject("byUser").getString("objectId"));
        assertEquals(ParseGlobleData.profileViewUser.getObjectId(), report.getJSONObject("toUser").getString("objectId"));
    }
}
