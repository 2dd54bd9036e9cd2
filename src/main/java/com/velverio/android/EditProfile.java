/*
 * Edits the current user's photos as a grid of fixed slots. onCreate copies the stored photos into
 * the photos list and pads it with nulls, and the adapter shows that list. Its add and remove
 * callbacks act on the slot in the adapter's static selectedPosition. A picked image is uploaded
 * as a ParseFile and put into the slot captured when the result came back. savePhotos then writes
 * the non-null entries back to the user and rebuilds the adapter.
 */
package com.velverio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.velverio.android.parse.MatchboxUser;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.askerov.dynamicgrid.DynamicGridView;

/**
 * The user's photo slots in a grid: add picks an image into the tapped slot, remove empties it.
 */
public class EditProfile extends AppCompatActivity implements CheeseDynamicAdapter.ClickEvents {
    private static final int PICK_IMAGE = 1;
    private static final int SLOTS = 6;
    private String TAG = "EditProfile";
    DynamicGridView gridView;
    List<ParseFile> photos;
    private MatchboxUser currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_profile);
        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        currentUser = (MatchboxUser) ParseUser.getCurrentUser();
        // A copy, so slots can be set to null without touching the list the user holds.
        photos = new ArrayList<>();
        if (currentUser.getPhotos() != null)
            photos.addAll(currentUser.getPhotos());
        // an empty slot is a null entry
        while (photos.size() < SLOTS)
            photos.add(null);
        showPhotos();
    }

    private void showPhotos() {
        // A fresh adapter is built on each call, so the grid always reflects the current photos
        // list.
        CheeseDynamicAdapter adapter = new CheeseDynamicAdapter(this, photos, 3, gridView);
        adapter.setClickEvent(this);
        gridView.setAdapter(adapter);
    }

    /**
     * Saves the filled slots, in order, as the user's photos (none left removes them), then shows
     * the slots.
     */
    private void savePhotos() {
        List<ParseFile> filled = new ArrayList<>(photos);
        // Drops every null so the stored list has no gaps: slots [a, null, b, null, null, null]
        // save as [a, b].
        filled.removeAll(Collections.singleton(null));
        if (filled.isEmpty())
            currentUser.remove("photos");
        else
            currentUser.put("photos", filled);
        currentUser.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                Log.d(TAG, "done: photos saved " + e);
            }
        });
        showPhotos();
    }

    @Override
    public void removeClicked() {
        // The slot empties in place, so later photos keep their grid positions until the next
        // opening pads the saved list again.
        photos.set(CheeseDynamicAdapter.selectedPosition, null);
        savePhotos();
    }

    @Override
    public void addClicked() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null)
            return;
        // Captured now because the upload is asynchronous and selectedPosition may change before
        // it finishes.
        final int slot = CheeseDynamicAdapter.selectedPosition;
        try {
            // the adapter tells a photo from an empty slot by "Image" in the file name
            final ParseFile photo = new ParseFile("Image.jpg", read(getContentResolver().openInputStream(data.getData())));
            // The slot is filled only once the file has uploaded, so the user is never saved
            // pointing at an unsaved file; on failure the slot stays as it was.
            photo.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        photos.set(slot, photo);
                        savePhotos();
                    } else
                        Toast.makeText(EditProfile.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            });
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the stream to its end in 8 KB chunks and closes it, holding the whole image in memory.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }
}
