/*
 * Shows another user's profile, taken from ParseGlobleData.profileViewUser, and lets the viewer
 * answer it with like, dislike or superlike, each of which closes the screen with result code 1, 2
 * or 3 for the caller. onCreate binds the views and fills the text fields. It also decides from
 * the user's "photos" list whether the pager pages stored ParseFiles or the bundled drawables, and
 * only then builds the adapter, because getCount reads photoAvailable and userPhotos. The
 * "fromActivity" extra decides whether the action row shows. The option menu files a report row in
 * Parse and then reuses the dislike path to close.
 */
package com.velverio.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lujun.androidtagview.TagContainerLayout;

import com.velverio.android.parse.MatchboxUser;
import com.velverio.android.parse.ParseGlobleData;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.ocpsoft.prettytime.PrettyTime;

public class Profile_watch extends AppCompatActivity implements View.OnClickListener {

    ImageView like,dislike,superlike,option,share;
    TagContainerLayout mTagContainerLayout;
    ViewPager profile_viewpager;
    TextView profile_name_tv,description_tv,distance_away_tv,last_active_tv,interest_tv ,tv_work,tv_college;
    CircleIndicator circleIndicator;
    CustomPagerAdapter mCustomPagerAdapter;
    Intent intent;
    MatchboxUser userToShow;
    /**
     * Overwritten in onCreate by the intent's "fromActivity" extra.
     */
    String fromActivity="null";
    LinearLayout action_linear;
    /**
     * Signed-in viewer, whose location unit decides between kilometres and miles in
     * loadDataFromParse.
     */
    private MatchboxUser currentUser;

    ArrayList<String> tags_profile=new ArrayList<>();
    /**
     * Photo files of the shown user, indexed by page position in the pager.
     */
    List<ParseFile> userPhotos=new ArrayList<>();
    /**
     * Chooses the pager's source: true pages through userPhotos, false through the seven drawables
     * in mResources.
     */
    private boolean photoAvailable=false;
    private String TAG="Profile_watch";

    /**
     * Placeholder images: with no photos the pager shows all seven, and a failed photo fetch
     * borrows one by position.
     */
    int[] mResources = {
            R.drawable.minions1,
            R.drawable.minions2,
            R.drawable.minions3,
            R.drawable.minions4,
            R.drawable.minions5,
            R.drawable.minions6,
            R.drawable.minions7, };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_watch);
        currentUser = (MatchboxUser) ParseUser.getCurrentUser();
        //initialise views
        initialiseViews();
        //initialise profileUser from global data class
        userToShow=(MatchboxUser) ParseGlobleData.profileViewUser;
        //Load data from parseObject
        loadDataFromParse();
        // Built after loadDataFromParse so getCount sees the final photoAvailable and userPhotos;
        // the indicator is attached afterwards so it draws one dot per page.
        mCustomPagerAdapter = new CustomPagerAdapter(this);
        profile_viewpager.setAdapter(mCustomPagerAdapter);
        circleIndicator.setViewPager(profile_viewpager);
        intent = getIntent();
        action_linear=(LinearLayout)findViewById(R.id.action_linear);
        fromActivity=intent.getStringExtra("fromActivity");
        // "fragment" shows the like, dislike and superlike row, "Chatting" hides it, and any other
        // value leaves the layout's own visibility.
        switch (fromActivity){
            case "fragment":
                action_linear.setVisibility(View.VISIBLE);
                break;
            case "Chatting":
                action_linear.setVisibility(View.GONE);
                break;
            case "null":
                break;

        }

        // All four go to onClick below, which tells the buttons apart by view id.
        like.setOnClickListener(this);
        dislike.setOnClickListener(this);
        superlike.setOnClickListener(this);
        option.setOnClickListener(this);


        // The same colors are set on every pass, ahead of each addTag; with no interests no tags
        // are added and loadDataFromParse has already hidden the section.
        if (userToShow!=null && userToShow.getInterests()!=null){
            for (String interest : userToShow.getInterests()){
                mTagContainerLayout.setTagBackgroundColor(getResources().getColor(R.color.white));
                mTagContainerLayout.setBorderColor(getResources().getColor(R.color.dark_red));
                mTagContainerLayout.setTagTextColor(getResources().getColor(R.color.dark_red));
                mTagContainerLayout.addTag(interest);
            }
        }

    }

    /**
     * Fills the text views from userToShow and sets photoAvailable and userPhotos for the pager;
     * with userToShow null every view keeps its layout content and photoAvailable stays false.
     */
    private void loadDataFromParse() {
        if (userToShow!=null){
            // Example: a name N with age 27 displays as "N ,27".
            profile_name_tv.setText(userToShow.getName() + " ," +userToShow.getAge());
            Log.d(TAG, "loadDataFromParse: " + userToShow.getAbout());
            description_tv.setText(userToShow.getAbout());
            Log.d(TAG, "loadDataFromParse: "+"" + userToShow.getList("photos"));
            // An empty list counts the same as no list, so the pager falls back to placeholders.
            if (userToShow.getList("photos")!=null && userToShow.getList("photos").size()>0){
                Log.d(TAG, "loadDataFromParse: 1");
                userPhotos.clear();
                // The old list is cleared before the field is pointed at the user's list.
                userPhotos=userToShow.getList("photos");
                photoAvailable=true;
            }else {
                Log.d(TAG, "loadDataFromParse: 2");
                photoAvailable=false;
            }
            // Only null hides the interests block; an empty list keeps it visible with no tags.
            if (userToShow.getInterests()!=null) {
                interest_tv.setVisibility(View.VISIBLE);
                mTagContainerLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.view1).setVisibility(View.VISIBLE);
                findViewById(R.id.view3).setVisibility(View.VISIBLE);
            }
            else {
                interest_tv.setVisibility(View.GONE);
                mTagContainerLayout.setVisibility(View.GONE);
                findViewById(R.id.view1).setVisibility(View.GONE);
                findViewById(R.id.view3).setVisibility(View.GONE);
            }

            // PrettyTime renders the last-active date relative to now, such as "3 days ago".
            PrettyTime time=new PrettyTime();
            last_active_tv.setText(time.format(userToShow.getLastActive()));
            // The viewer's point is read straight from the Parse "location" key, while the shown
            // user's comes from getLocation.
            ParseGeoPoint currentUserLocation = ParseUser.getCurrentUser().getParseGeoPoint("location");
            ParseGeoPoint userToShowLocation = userToShow.getLocation();
            // The int cast cuts off the fraction, so 12.8 km shows as "12 km". A unit of 1 means
            // kilometres. Any other value recomputes the distance in miles from the same two points.
            // Without both locations no distance shows.
            if (currentUserLocation != null && userToShowLocation != null) {
                String distance = String.valueOf((int) currentUserLocation.distanceInKilometersTo(userToShowLocation));
                if(currentUser.getLocationUnit() == 1){
                    distance+=" km";
                } else {
                    distance = String.valueOf((int) currentUserLocation.distanceInMilesTo(userToShowLocation)) + " miles";
                }
                distance_away_tv.setText(distance);
            }

            // A null college or employer leaves that view's layout text in place.
            if(userToShow.getCollege()!=null){
                tv_college.setText(userToShow.getCollege());
            }
            if(userToShow.getEmployer()!=null){
                tv_work.setText(userToShow.getEmployer());
            }
        }
    }

    /**
     * Must run right after setContentView, since every lookup reads the inflated layout.
     */
    private void initialiseViews() {
        like=(ImageView) findViewById(R.id.profile_like);
        dislike=(ImageView) findViewById(R.id.profile_dislike);
        superlike=(ImageView) findViewById(R.id.profile_superlike);
        mTagContainerLayout=(TagContainerLayout)findViewById(R.id.tag_container);
        profile_viewpager=(ViewPager)findViewById(R.id.profile_pic_viewpager);
        circleIndicator=(CircleIndicator)findViewById(R.id.indicator);
        option=(ImageView)findViewById(R.id.option_image2);
        profile_name_tv=(TextView)findViewById(R.id.profile_name_tv);
        description_tv=(TextView)findViewById(R.id.description_tv);
        // The pager's own click only logs in onClick; photo taps are handled per page in
        // instantiateItem.
        profile_viewpager.setOnClickListener(this);
        distance_away_tv=(TextView)findViewById(R.id.distance_away_tv);
        last_active_tv=(TextView)findViewById(R.id.last_active_tv);
        interest_tv=(TextView)findViewById(R.id.interest_tv);
        tv_work=(TextView)findViewById(R.id.tv_work);
        tv_college=(TextView)findViewById(R.id.tv_college);

    }
    /**
     * Pages either the shown user's photos or the placeholder drawables; each page is a pager_item
     * layout holding one ImageView.
     */
    class CustomPagerAdapter extends PagerAdapter {
        Context mContext;
        LayoutInflater mLayoutInflater;
        int[] resouces;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Example: 4 photos give 4 pages; no photos give 7, the length of mResources.
            return photoAvailable?userPhotos.size():mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their inflated root, so the root of pager_item must be a
            // LinearLayout for this cast and the one in destroyItem.
            return view == ((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item, container, false);

            final ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_image);
            // Tapping a photo closes the screen like Back when opened from "fragment", and
            // otherwise shows a short toast.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra is read again from the intent here, not from the fromActivity
                    // field.
                    if (intent.getStringExtra("fromActivity").equals("fragment")) {
                        onBackPressed();
                    }
                    else {
                        Toast.makeText(Profile_watch.this, "profile pic", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            if (photoAvailable){
                // position is below userPhotos.size() because getCount returned that size.
                ParseFile userPhoto=userPhotos.get(position);
                // getDataInBackground fetches the file's bytes off the main thread when they are
                // not cached yet, and answers on it.
                userPhoto.getDataInBackground(new GetDataCallback() {
                    @Override
                    public void done(byte[] byteArray, ParseException e) {
                        if (e == null) {
                            Bitmap photoBitmap= BitmapFactory.decodeByteArray(byteArray,0,byteArray.length);
                            imageView.setImageBitmap(photoBitmap);
                        } else {
                            e.printStackTrace();
                            // When a fetch fails, that page shows a placeholder, counted round past
                            // the last one.
                            imageView.setImageResource(mResources[position % mResources.length]);
                        }
                    }
                });
            }else {
                // position stays within mResources because getCount returned its length in this
                // branch.
                imageView.setImageResource(mResources[position]);
            }
            // The page is added here and removed in destroyItem, which receives the same object
            // returned below.
            container.addView(itemView);


            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((LinearLayout) object);
        }
    }

    /**
     * Both menu items save a "Reports" row with the current user as byUser and the shown user as
     * toUser. The dialog closes in the save callback whether or not the save worked. Only a
     * successful save triggers dislike, which finishes with result 2; a failed one shows why.
     */
    private void showOption(View v){
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(final MenuItem item) {
                final ProgressDialog dialog = new ProgressDialog(Profile_watch.this);
                dialog.setTitle("Wait..");
                dialog.show();
                if(item.getItemId() == R.id.report_photo){
                    ParseObject reportPhoto=new ParseObject("Reports");
                    reportPhoto.put("byUser", ParseUser.getCurrentUser());
                    reportPhoto.put("toUser",userToShow);
                    reportPhoto.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            dialog.dismiss();
                            if (e==null){
                                dislike.callOnClick();

                            }
                            else Toast.makeText(Profile_watch.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else if(item.getItemId() == R.id.report_block){
                    ParseObject reportPhoto=new ParseObject("Reports");
                    reportPhoto.put("byUser", ParseUser.getCurrentUser());
                    reportPhoto.put("toUser",userToShow);
                    reportPhoto.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            dialog.dismiss();
                            if (e==null){
                                dislike.callOnClick();
                            }
                            else Toast.makeText(Profile_watch.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });

                }
                // Returning false reports the click as not consumed by this listener.
                return false;
            }
        });
        // Menu items come from menu_pager; the listener above acts on the report_photo and
        // report_block ids.
        popup.inflate(R.menu.menu_pager);
        popup.show();
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        switch (v.getId()){
            case R.id.profile_like:
                intent.putExtra("boso", "boso");
                setResult(1);
                finish();
                break;
            case R.id.profile_dislike:
                setResult(2);
                finish();
                break;
            case R.id.profile_superlike:
                setResult(3);
                finish();
                break;
            case R.id.option_image2:
                showOption(option);
                break;
            case R.id.profile_pic_viewpager:
                Log.d(TAG, "onClick: profile_pic_viewpager");
                break;

            default:
                break;

        }

    }





}
