/*
 * Drives a reorderable photo grid whose items are Parse files, one per cell. getView reuses cell
 * views through a holder kept in each view's tag, and the holder's build shows either the file's
 * picture, loaded from its URL with Glide, or a grey placeholder, switching the add and remove
 * overlays to match. Tapping an overlay stores the cell's current grid position in
 * selectedPosition and then calls the matching ClickEvents method, so setClickEvent must be called
 * before any overlay is tapped.
 */
package com.velverio.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.velverio.android.parse.MatchboxUser;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;
import org.askerov.dynamicgrid.DynamicGridView;

public class CheeseDynamicAdapter extends BaseDynamicGridAdapter{
    /**
     * Static, so one value is shared by every adapter instance; it is written just before each add
     * or remove callback runs.
     */
    public static int selectedPosition = 0;
    private String TAG = "CheeseDynamicAdapter";
    public List<ParseFile> photos;
    Context c;
    int lastPosition;
    private MatchboxUser currentUser;


    private ClickEvents clickEvent;
    void setClickEvent(ClickEvents clickEvent)
    {
        this.clickEvent=clickEvent;
    }
    DynamicGridView gridView;

    interface ClickEvents
    {
        void removeClicked();
        void addClicked();
    }
    /**
     * photos keeps the list reference passed in, and the base adapter is given that same
     * reference.
     */
    public CheeseDynamicAdapter(Context context, List<ParseFile> photos, int columnCount, DynamicGridView gridView) {
        super(context, photos, columnCount);
        this.photos = photos;
        this.c= context;
        this.gridView=gridView;
        currentUser=(MatchboxUser) ParseUser.getCurrentUser();


    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        lastPosition=position;
        CheeseViewHolder holder;
        // A new cell is inflated without a parent and gets its holder as tag; a recycled cell
        // already carries one, so its child views are not looked up again.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
            holder = new CheeseViewHolder(convertView);

            convertView.setTag(holder);
        } else {

            holder = (CheeseViewHolder) convertView.getTag();
        }
        // getItem may return null for a slot with no file, which build turns into the empty-slot
        // look.
        holder.build(getItem(position));
        return convertView;
    }
    private class CheeseViewHolder {
        private ImageView profileimage;
        private RelativeLayout remove, add;
        private CheeseViewHolder(View view) {
            remove = (RelativeLayout) view.findViewById(R.id.remove_profile_image);
            add = (RelativeLayout) view.findViewById(R.id.add_profile_image);
            profileimage = (ImageView) view.findViewById(R.id.item_img);


        }

        /**
         * For a non-null file, a non-null URL loads the picture and shows remove, otherwise the
         * grey drawable and add are shown; a non-null name then overrides those overlay settings.
         */
        void build(Object image) {
            Log.d(TAG, "build: "+image);
            if (image != null&&!image.equals(null)) {
                ParseFile data = (ParseFile)image;
                Log.d(TAG, "build: 2 "+data.getName());
                if(data.getUrl()!=null){
                    Log.d(TAG, "build: 3");
                    Glide.with(c).load(data.getUrl()).into(profileimage);
                    add.setVisibility(View.GONE);
                    remove.setVisibility(View.VISIBLE);
                }else{
                    Log.d(TAG, "build: 4");
                    Bitmap no_image = BitmapFactory.decodeResource(getContext().getResources(),
                            R.drawable.grey);
                    profileimage.setImageBitmap(no_image);
                    add.setVisibility(View.VISIBLE);
                    remove.setVisibility(View.GONE);
                }
                // the file name decides whether the slot shows a picture or an empty slot
                if(data.getName()!=null){
                    // The match is case-sensitive, so a file with a URL but named "photo.jpg"
                    // still gets its picture loaded, yet add is shown and remove hidden.
                    if(data.getName().contains("Image")){
                        Log.d(TAG, "build: Image");
                        add.setVisibility(View.GONE);
                        remove.setVisibility(View.VISIBLE);
                    }else{
                        Log.d(TAG, "build: No image");

                        add.setVisibility(View.VISIBLE);
                        remove.setVisibility(View.GONE);
                    }
                }

            }
            else {

                // No file in this slot, so it shows the grey placeholder with only add visible. A
                // photo still loading for the slot this view showed before is cancelled first.
                Log.d(TAG, "build: 1");
                Glide.clear(profileimage);
                Bitmap no_image = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.grey);
                profileimage.setImageBitmap(no_image);
                add.setVisibility(View.VISIBLE);
                remove.setVisibility(View.GONE);

            }
            // The listeners are replaced on every build, so a recycled view never keeps one from
            // its previous slot. The position is looked up when the tap happens, not captured
            // here, so it stays correct after cells are dragged to new places.
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition=gridView.getPositionForView(v);
                    clickEvent.removeClicked();
                }
            });
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onDragPositionsChanged: " + photos);
                    selectedPosition=gridView.getPositionForView(v);
                    clickEvent.addClicked();

                }
            });

        }
    }
}
