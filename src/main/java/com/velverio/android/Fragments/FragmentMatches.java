/*
 * Shows the current user's mutual matches as a list and switches between a content layout and an
 * empty-state layout. getAllMatches queries the Matches class in the background and replaces the
 * shared matcheslist. Match_list_adapter reads that field on every call, so any adapter sees
 * whichever list the field holds at the time. Reloads happen on every onResume and on each
 * "LoadMessages" broadcast received while the fragment is resumed. Tapping a row stores the match
 * in ParseGlobleData.selectedChatRoom and opens the chat screen.
 */
package com.velverio.android.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velverio.android.Chatting;
import com.velverio.android.R;
import com.velverio.android.parse.Match;
import com.velverio.android.parse.MatchboxUser;
import com.velverio.android.parse.ParseGlobleData;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

public class FragmentMatches extends Fragment {


    ListView chat_matches_list;
    RelativeLayout no_content, yes_content;
    LinearLayout discover_btn;
    /**
     * Only getAllMatches fills this list. It outlives the fragment's view, so a re-created view
     * can show the last loaded matches at once.
     */
    List<Match> matcheslist = new ArrayList<>();
    private MatchboxUser currentUser;
    private String TAG = FragmentMatches.class.getSimpleName();

    /**
     * The receiver is registered only between onResume and onPause, so broadcasts sent while the
     * fragment is paused do not trigger a reload.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            getAllMatches();

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This must be paired with the unregisterReceiver in onPause, because unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        getActivity().registerReceiver(receiver, new IntentFilter("LoadMessages"));
        getAllMatches();
        Log.d(TAG, "onResume: ");

    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        currentUser = (MatchboxUser) ParseUser.getCurrentUser();

        View view = inflater.inflate(R.layout.fragment_matches, container, false);
        Log.d(TAG, "onCreateView: " + matcheslist);
        initialiseView(view);
        // The list is non-empty here only when an earlier load finished before this view was
        // created. Otherwise the empty state stays until the query started in onResume completes.
        if (matcheslist.size() > 0) {
            no_content.setVisibility(View.GONE);
            yes_content.setVisibility(View.VISIBLE);
            Match_list_adapter m = new Match_list_adapter(getActivity());
            chat_matches_list.setAdapter(m);
        } else {
            no_content.setVisibility(View.VISIBLE);
            yes_content.setVisibility(View.GONE);
        }

        chat_matches_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                startActivity(new Intent(getActivity(), Chatting.class));
                // The chat screen gets the match through this static field, not through Intent
                // extras. The assignment finishes in the same main-thread pass as startActivity,
                // before the new activity is created.
                ParseGlobleData.selectedChatRoom = matcheslist.get(position);

            }
        });


        return view;
    }


    private void initialiseView(View view) {
        chat_matches_list = (ListView) view.findViewById(R.id.list_matches);
        no_content = (RelativeLayout) view.findViewById(R.id.no_data_content);
        yes_content = (RelativeLayout) view.findViewById(R.id.content_data);
    }


    /**
     * Builds an OR of two queries, with the current user as byUser or as toUser, and keeps only
     * matches where both liked and likedBack are true, newest lastUpdate first. The callback then
     * swaps in a new adapter and switches the layouts.
     */
    public void getAllMatches() {


        Log.d(TAG, "getAllMatches: ");

        ParseQuery<Match> q1 = ParseQuery.getQuery("Matches");
        q1.whereEqualTo("byUser", ParseUser.getCurrentUser());

        ParseQuery<Match> q2 = ParseQuery.getQuery("Matches");
        q2.whereEqualTo("toUser", ParseUser.getCurrentUser());

        List<ParseQuery<Match>> queries = new ArrayList<>();
        queries.add(q1);
        queries.add(q2);
        ParseQuery<Match> allUserQuery = ParseQuery.or(queries);
        // These constraints are added to the compound query, so they apply to matches from either
        // branch.
        allUserQuery.whereEqualTo("liked", true);
        allUserQuery.whereEqualTo("likedBack", true);
        allUserQuery.orderByDescending("lastUpdate");


        allUserQuery.findInBackground(new FindCallback<Match>() {
            @Override
            public void done(List<Match> objects, ParseException e) {
                Log.d(TAG, "done: 1 " + objects);
                if (e == null) {
                    // An error leaves the list and the visibility of both layouts as they were, so
                    // earlier matches stay on screen. An empty result shows the no-content layout.
                    if (objects != null && objects.size() > 0) {

                        Log.d(TAG, "done: " + objects);
                        // The old list object is emptied before the field is pointed at the
                        // returned list, which the new adapter then reads through the field.
                        matcheslist.clear();
                        matcheslist = objects;
                        Match_list_adapter m = new Match_list_adapter(getActivity());
                        chat_matches_list.setAdapter(m);

                        no_content.setVisibility(View.GONE);
                        yes_content.setVisibility(View.VISIBLE);
                    } else {
                        Log.d(TAG, "done: 2");
                        // the hidden list is emptied; the next matches set a new adapter
                        matcheslist.clear();
                        no_content.setVisibility(View.VISIBLE);
                        yes_content.setVisibility(View.GONE);
                    }
                } else {
                    Log.d(TAG, "done: " + e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Holds no copy of the matches: getCount, getItem and getView all go through the outer
     * matcheslist field, so they follow whatever list it holds.
     */
    class Match_list_adapter extends BaseAdapter {

        Context context;

        Match_list_adapter(Context c) {
            context = c;

        }

        @Override
        public int getCount() {
            return matcheslist.size();
        }

        @Override
        public ParseObject getItem(int position) {
            return matcheslist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, so ids do not stay with a match across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View match = inflater.inflate(R.layout.custom_list_view, parent, false);

            TextView profilename = (TextView) match.findViewById(R.id.match_profile_name);
            TextView lastmessage = (TextView) match.findViewById(R.id.last_message);
            ImageView match_profile_image = (ImageView) match.findViewById(R.id.match_profile_image);
            final TextView message_count = (TextView) match.findViewById(R.id.message_count);
            Match matchItem = matcheslist.get(position);

            MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser(); // get current User

            MatchboxUser matchedUser;
            // Each match stores two users. When the current user is toUser the other party is
            // byUser, otherwise it is toUser, so a match the current user created shows its
            // toUser.
            if (currentUser.getObjectId().equals(matchItem.getParseUser("toUser").getObjectId())) {
                matchedUser = (MatchboxUser) matchItem.getParseUser("byUser");
            } else {
                matchedUser = (MatchboxUser) matchItem.getParseUser("toUser");
            }

            try {
                // fetchIfNeeded loads the user's fields synchronously when they are not yet
                // present, so the name and photos below can be read. If it fails, the rest of this
                // block is skipped and the row keeps its layout defaults.
                matchedUser.fetchIfNeeded();// get matched user if Need
                profilename.setText(matchedUser.getName());
                lastmessage.setText(matchItem.getString("lastMessage"));
                List<ParseFile> photo = matchedUser.getList("photos");
                // The first photo serves as the picture. A missing list, an empty list or a null
                // first entry all fall back to the no_image drawable.
                if (photo != null && photo.size() > 0) {
                    ParseFile image = photo.get(0);

                    if (image != null) {
                        Glide.with(getActivity()).load(image.getUrl()).into(match_profile_image);
                    } else {
                        match_profile_image.setImageResource(R.drawable.no_image);
                    }
                } else {

                    match_profile_image.setImageResource(R.drawable.no_image);

                }
            } catch (ParseException e) {
                Log.d(TAG, "getView: ObjectId Error" + matchItem.getObjectId());
                // only a matched user that no longer exists takes the match with it
                if (e.getCode() == ParseException.OBJECT_NOT_FOUND) matchItem.deleteInBackground(new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        Log.d(TAG, "done: Delete match " + e);
                    }
                });
                Log.d(TAG, "getView: " + e.getLocalizedMessage());
                e.printStackTrace();
            }

            // Every row is freshly inflated, yet both branches set the badge explicitly, so its
            // visibility always follows the match's unread state for the current user.
            if (matchItem.isUnreadBy(ParseUser.getCurrentUser())) {
                Log.d(TAG, "getView: unread 1");
                message_count.setVisibility(View.VISIBLE);
            } else {
                Log.d(TAG, "getView: unread 2");

                message_count.setVisibility(View.GONE);
            }


            return match;
        }
    }

}
