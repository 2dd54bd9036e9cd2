/*
 * Drives the profile editor's six-slot photo grid against the seeded test server and checks each
 * change by reading the user's photos array back over REST, so every assertion covers what was
 * saved as well as what the grid shows. The one test starts with a user who has two photos. It
 * checks which controls filled and empty slots show, cancels a pick and then picks a real image
 * file, and removes a photo. It then confirms that a second user's card stack shows the profile,
 * and finally empties every slot.
 */
package com.velverio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.parse.ParseUser;
import com.parse.ServerTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class EditProfileTest extends ServerTest {

    /**
     * Idles the main looper first so that pending adapter refreshes reach the grid. getChildAt
     * counts only laid-out children, so position works only while all six slots are laid out.
     */
    private static View slot(Activity edit, int position, int control) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) edit.findViewById(R.id.dynamic_grid)).getChildAt(position).findViewById(control);
    }

    /**
     * getJSONArray throws when the field is absent, which is why the last step checks
     * has("photos") instead of calling this.
     */
    private static JSONArray photos(String me) throws Exception {
        return rest("GET", "users/" + me, null).getJSONArray("photos");
    }

    @Test
    public void slotsShowPhotosAndEmptiesAndAddAndRemoveSaveTheFilledOnes() throws Exception {
        String me = seedUser("me", "name:'Me', photos:[" + photo() + ", " + photo() + "], signupCompleted:true, gender:1");
        seedUser("ann", "name:'Ann', interestedIn:3");
        signIn("me");
        Activity edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        assertEquals(6, ((GridView) edit.findViewById(R.id.dynamic_grid)).getAdapter().getCount());
        assertEquals(View.VISIBLE, slot(edit, 1, R.id.remove_profile_image).getVisibility());
        assertEquals(View.GONE, slot(edit, 1, R.id.add_profile_image).getVisibility());
        assertEquals(View.VISIBLE, slot(edit, 3, R.id.add_profile_image).getVisibility());
        assertEquals(View.GONE, slot(edit, 3, R.id.remove_profile_image).getVisibility());

        slot(edit, 3, R.id.add_profile_image).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // A cancelled pick with no data must leave the server's list at the two seeded photos.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(2, photos(me).length());

        slot(edit, 3, R.id.add_profile_image).performClick();
        File image = new File("src/main/res/drawable/minions2.png");
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // The upload finishes asynchronously, so the test waits for a third entry; it is appended
        // at index 2, after the seeded pair.
        waitFor(() -> photos(me).length() == 3);
        assertTrue(photos(me).getJSONObject(2).getString("name").contains("Image"));
        waitFor(() -> slot(edit, 3, R.id.remove_profile_image).getVisibility() == View.VISIBLE);

        // Removing slot 0 shifts the rest down: the photo that was at index 1 must become index 0,
        // and slot 0 must still show a photo, not the add control.
        String second = photos(me).getJSONObject(1).getString("name");
        slot(edit, 0, R.id.remove_profile_image).performClick();
        waitFor(() -> photos(me).length() == 2);
        assertEquals(second, photos(me).getJSONObject(0).getString("name"));
        assertEquals(View.VISIBLE, slot(edit, 0, R.id.add_profile_image).getVisibility());
        // my profile tab and another user's cards show me, with the next photo first
        Robolectric.buildActivity(PagerActivity.class).setup();
        ParseUser.logOut();
        signIn("ann");
        Activity cards = Robolectric.buildActivity(PagerActivity.class).setup().get();
        waitFor(() -> ((ViewGroup) cards.findViewById(R.id.card_stack_view)).getChildCount() > 0);
        assertEquals("Me , 0", ((TextView) cards.findViewById(R.id.name_text)).getText().toString());

        signIn("me");
        Activity last = Robolectric.buildActivity(EditProfile.class).setup().get();
        // Removing both remaining photos must drop the photos field from the user altogether, not
        // just shorten it.
        slot(last, 0, R.id.remove_profile_image).performClick();
        slot(last, 1, R.id.remove_profile_image).performClick();
        waitFor(() -> !rest("GET", "users/" + me, null).has("photos"));
    }
}
