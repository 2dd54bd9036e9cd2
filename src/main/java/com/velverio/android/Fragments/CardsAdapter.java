/*
 * Supplies swipe-card views for a list of MatchboxUser objects kept in its own list rather than in
 * ArrayAdapter's storage, with getCount and getItem reading that list. getView builds each card
 * from the user's first photo, name and age, and shows a badge when the current user's object id
 * appears in the user's super-liked value.
 */
package com.velverio.android.Fragments;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velverio.android.R;
import com.velverio.android.parse.MatchboxUser;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class CardsAdapter extends ArrayAdapter<MatchboxUser> {


    private Context context;
    private final LayoutInflater layoutInflater;
    private List<MatchboxUser> usersList = new ArrayList<>();
    private TextView tv_Name;
    private ImageView profilePic,super_liked_me;
    private String TAG = CardsAdapter.class.getSimpleName();

    /**
     * The resource id -1 is never used because getView is overridden. The caller's list is kept by
     * reference, so later changes to it show up on the next getCount or getView.
     */
    public CardsAdapter(Context context, List<MatchboxUser> cards) {
        super(context, -1);
        this.context = context;
        usersList = cards;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchboxUser matchboxUser = usersList.get(position);

        // A new card is inflated on every call and convertView is not reused, so no image or badge
        // carries over from another user.
        View v = layoutInflater.inflate(R.layout.item, parent, false);


        profilePic = (ImageView) v.findViewById(R.id.card_image);
        tv_Name = (TextView) v.findViewById(R.id.name_text);
        super_liked_me = (ImageView) v.findViewById(R.id.super_liked_me);

        if (matchboxUser.getPhotos() != null && matchboxUser.getPhotos().size() > 0) {
            Glide.with(context).load(matchboxUser.getPhotos().get(0).getUrl()).into(profilePic);

        }

        if(matchboxUser.getSuperLikedUser() != null){
            // This is a substring test on the string form of the super-liked value, so the badge
            // shows whenever the current user's object id occurs anywhere in that text.
            if(matchboxUser.getSuperLikedUser().toString().contains(ParseUser.getCurrentUser().getObjectId())){
                super_liked_me.setVisibility(View.VISIBLE);
            }
        }

        // The name is bold and the age follows, so name Ana and age 24 render as "Ana , 24" with
        // Ana in bold.
        tv_Name.setText(Html.fromHtml("<b>"+matchboxUser.getName() + "</b>"
                + " , " + matchboxUser.getAge()));


        return v;
    }

    @Override
    public MatchboxUser getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public int getCount() {
        return usersList.size();
    }


}
