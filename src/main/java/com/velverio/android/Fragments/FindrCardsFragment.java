/*
 * Shows a stack of other users' profile cards that the current user swipes left (pass), right
 * (like) or up (super like), and records each swipe on the Parse backend. onResume runs findUsers,
 * whose query fills foundUsers and binds a new main card adapter. Each exit from the main stack
 * moves topCardIndex and calls updateMatch, which finds or creates the Matches row between the two
 * users and may open the match dialog. The undo button puts the last swiped user on a second card
 * stack, whose own fling listener records a new choice for that same user. When likes or super
 * likes are used up, the swipe is undone and a dialog counts down to the stored expiry date.
 */
package com.velverio.android.Fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.velverio.android.Chatting;
import com.velverio.android.Profile_watch;
import com.velverio.android.R;
import com.velverio.android.parse.Match;
import com.velverio.android.parse.MatchboxUser;
import com.velverio.android.parse.ParseGlobleData;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.skyfishjy.library.RippleBackground;

import de.hdodenhof.circleimageview.CircleImageView;

import in.obvetix.swipecardlib.SwipeCardView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Cards come from foundUsers, and topCardIndex is the index of the top card. Every exit from the
 * main stack advances topCardIndex by one, so foundUsers.get(topCardIndex - 1) is always the card
 * swiped last.
 */
public class FindrCardsFragment extends Fragment implements View.OnClickListener {
    /**
     * Only the three exit callbacks of the main stack change it, each adding one; findUsers does
     * not touch it.
     */
    private int topCardIndex = 0;
    private ImageButton undo, like, dislike, boost, superlike;
    private SwipeCardView swipeCardView, swipeCardViewUndo;
    /**
     * Direction of the last main-stack side exit: a left exit sets it true, a right exit sets it
     * false, and a top exit leaves it as it was. reverseAnimation picks the side the undo card
     * slides in from by this flag.
     */
    private boolean isLeft = true;
    private RelativeLayout undolayout, no_matches_layout;
    /**
     * User last placed on the undo card; reverseAnimation moves the undo layout only once this is
     * non-null.
     */
    private MatchboxUser undoUser;
    private ArrayList<MatchboxUser> cardList;
    private ImageView centreImage, nope_oops, like_oops;
    /**
     * Backing list of undoAdapter; each undo press appends the last swiped user, and nothing in
     * this class removes entries.
     */
    private ArrayList<MatchboxUser> undoUsers;
    private CardsAdapter arrayAdapter, undoAdapter;
    /**
     * True after a swipe and set false once an undo press uses it, so one swipe allows at most one
     * undo.
     */
    private boolean undo_condition = false;
    /**
     * Read once when the fragment object is created; the cast requires the current ParseUser to be
     * a MatchboxUser instance.
     */
    private MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();
    private RippleBackground ripple1, ripple2;
    private Typeface mission;
    private String TAG = "FindrCardsFragment";
    /**
     * Never assigned in this class, so it keeps the int default of 0; onActivityResult switches on
     * the result code, not on this.
     */
    private int requestcode;
    /**
     * Last itemsInAdapter count from onAdapterAboutToEmpty. It starts at 1 so the buttons work
     * before any report, and once it reaches 0 they no longer throw main-stack cards.
     */
    int empty_count = 1;
    private TextView match_tv;
    /**
     * store the user found from server
     */
    private List<MatchboxUser> foundUsers = new ArrayList<>();

    /**
     * Set by updateMatch; its asynchronous callback reads the copies that call took of them.
     */
    boolean isLiked = false;
    boolean isSuperLike = false;


    /**
     * Builds the card screen and wires the button, fling and click listeners. Users arrive later
     * through findUsers in onResume, so foundUsers may still be empty while this runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * setting transition in lollipop or higher version
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The exit transition applies when a card click starts Profile_watch with a scene
            // transition further down.
            Transition transition = TransitionInflater.from(getActivity()).inflateTransition(R.transition.transition_a);
            getActivity().getWindow().setSharedElementExitTransition(transition);
        }

        View view = inflater.inflate(R.layout.fragment_findr_cards, container, false);

        // array list to add users to swipe left,right or top
        cardList = new ArrayList<>();
        // Both lists outlive each findUsers call; undoAdapter is rebuilt around this same
        // undoUsers instance on every load.
        undoUsers = new ArrayList<>();

        //method to intialise all the view
        intializeView(view);


        //Add click listener on swipe buttons
        like.setOnClickListener(this);
        dislike.setOnClickListener(this);
        superlike.setOnClickListener(this);
        boost.setOnClickListener(this);
        undo.setOnClickListener(this);

        //initialise indicator on swiping based on user selection
        swipeCardView.setLeftImage(R.id.item_swipe_left_indicator);
        swipeCardView.setRightImage(R.id.item_swipe_right_indicator);
        swipeCardView.setTopImage(R.id.item_swipe_top_indicator);

        //swipe listener
        swipeCardView.setFlingListener(new SwipeCardView.OnCardFlingListener() {
            @Override
            public void onCardExitLeft(Object dataObject) {
                // Remembered so a later undo slides the card back in from the left.
                isLeft = true;
                // Allows one undo press for this swipe.
                undo_condition = true;

                // Left exit reads index topCardIndex before incrementing. Right and top exits
                // increment first and then read topCardIndex - 1. Both reach the same card.
                updateMatch(1, foundUsers.get(topCardIndex));

                topCardIndex++;
            }

            @Override
            public void onCardExitRight(Object dataObject) {

                isLeft = false;
                undo_condition = true;

                // Incremented before the likes check, so even when the swipe is undone below, the
                // index has already moved past this card and the undo path reads it at
                // topCardIndex - 1.
                topCardIndex++;

                // topCardIndex already points past the swiped card
                if (currentUser.hasLikes())
                    updateMatch(2, foundUsers.get(topCardIndex - 1));
                else {
                    // undo_condition was just set true, so this click passes the undo check and
                    // moves the card to the undo stack instead of recording it. The dialog then
                    // shows how long until the likes expiry date.
                    undo.callOnClick();
                    showEmptiLikesDialog(false);
                }


            }

            @Override
            public void onAdapterAboutToEmpty(int itemsInAdapter) {
                // Cached so onClick stops throwing main-stack cards once the adapter reports none
                // left. The ripples restart as the searching animation behind an emptying stack.
                empty_count = itemsInAdapter;
                swipeCardView.setVisibility(View.VISIBLE);
                ripple2.startRippleAnimation();
                ripple1.startRippleAnimation();
            }

            @Override
            public void onScroll(float scrollProgressPercent) {


            }

            @Override
            public void onCardExitTop(Object dataObject) {
                // A top exit does not change isLeft, so an undo after a super like slides in from
                // the side of the last left or right exit.
                undo_condition = true;
                topCardIndex++;

                // topCardIndex already points past the swiped card
                if (currentUser.hasSuperLike()) {
                    Log.d(TAG, "onCardExitTop: 1");
                    updateMatch(3, foundUsers.get(topCardIndex - 1));
                } else {
                    Log.d(TAG, "onCardExitTop: 2");
                    // Same fallback as the right exit, with the super-like version of the dialog.
                    undo.callOnClick();
                    showEmptiLikesDialog(true);
                }
            }

            @Override
            public void onCardExitBottom(Object dataObject) {

            }
        });

        // on item click listener
        swipeCardView.setOnItemClickListener(new SwipeCardView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // Result codes 1, 2 and 3 coming back from this screen are turned into throws by
                // onActivityResult.
                Intent intent = new Intent(getActivity(), Profile_watch.class);
                intent.putExtra("fromActivity", "fragment");

                // The clicked card is the top one, at index topCardIndex.
                ParseGlobleData.profileViewUser = foundUsers.get(topCardIndex);

                //creating transition
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The name must be set before makeSceneTransitionAnimation reads it back as
                    // the shared element name.
                    swipeCardView.setTransitionName("profilePhoto");

                    ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), swipeCardView, swipeCardView.getTransitionName());
                    // requestcode is 0 here, since the field is never assigned.
                    startActivityForResult(intent, requestcode, activityOptionsCompat.toBundle());
                } else
                    startActivityForResult(intent, requestcode);

            }
        });

        swipeCardViewUndo.setOnItemClickListener(new SwipeCardView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                // Clicks on the undo stack count only while its layout is visible.
                if (undolayout.getVisibility() == View.VISIBLE) {

                    // The undo card holds the last swiped user, which is index topCardIndex - 1.
                    ParseGlobleData.profileViewUser = foundUsers.get(topCardIndex - 1);
                    Intent intent = new Intent(getActivity(), Profile_watch.class);
                    intent.putExtra("fromActivity", "fragment");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // The shared element is the main stack view, even though the click came
                        // from the undo card.
                        swipeCardView.setTransitionName("profilePhoto");

                        ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), swipeCardView, swipeCardView.getTransitionName());
                        startActivityForResult(intent, requestcode, activityOptionsCompat.toBundle());
                    } else
                        startActivityForResult(intent, requestcode);

                }

            }
        });

        return view;
    }

    /**
     * Shows a dialog with a live countdown to the current user's likes or super likes expiry date,
     * plus an area that opens the Get_finder_plus sheet. isSuperLike selects both the centre image
     * and which expiry date is read; that date must be non-null, since getTime is called on it.
     */
    private void showEmptiLikesDialog(boolean isSuperLike) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.likes_empty);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        ImageView centerImage = (ImageView) dialog.findViewById(R.id.image_like_empty);
        final TextView time_remaining = (TextView) dialog.findViewById(R.id.time_remaining);

        Date expiryDate;

        if (isSuperLike) {
            centerImage.setImageResource(R.drawable.superlike_alc_dialog_fg);
            expiryDate = currentUser.getSuperExpiryDate();
        } else
            expiryDate = currentUser.getLikesExpiryDate();

        // Milliseconds from now until the expiry date.
        long different = expiryDate.getTime() - new Date().getTime();

        // counts down the time left, shown as hours:minutes:seconds
        CountDownTimer countDownTimer = new CountDownTimer(different, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 5,025,000 ms left gives 5025 s, shown as 1:23:45, since 5025 / 3600 = 1
                // hour, 5025 / 60 % 60 = 23 minutes and 5025 % 60 = 45 seconds. Hours do not wrap
                // into days, so 30 hours shows as 30:00:00.
                long seconds = millisUntilFinished / 1000;
                time_remaining.setText(String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
            }

            // Nothing happens when the countdown ends; the text from the last tick stays on
            // screen.
            @Override
            public void onFinish() {

            }
        }.start();


        LinearLayout bottom_linear = (LinearLayout) dialog.findViewById(R.id.bottom_linear);

        /**
         * show finderPlus  dialog on click
         */
        bottom_linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each matching fragment overwrites the previous one, so the sheet gets the last
                // fragment in the manager's list that implements ClickFunctions. If none does,
                // setClickFunctions is never called.
                Get_finder_plus fragmentFinderPlus = new Get_finder_plus();
                // the buy buttons report to the profile tab, which runs the purchase
                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments())
                    if (fragment instanceof Get_finder_plus.ClickFunctions)
                        fragmentFinderPlus.setClickFunctions((Get_finder_plus.ClickFunctions) fragment);
                fragmentFinderPlus.show(getActivity().getSupportFragmentManager(), "Get Plus");
                // The countdown dialog closes once the sheet is shown.
                dialog.dismiss();
            }
        });


    }

    /**
     * Runs findUsers on every resume. When ParseGlobleData.update is set, the list is emptied and
     * the adapter notified first, so old cards vanish while the query runs. The flag is read here
     * but not cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (ParseGlobleData.update) {
            foundUsers.clear();
            if (arrayAdapter != null)
                arrayAdapter.notifyDataSetChanged();
            findUsers();
        } else
            findUsers();
    }


    /**
     * Looks up every view the listeners use. It must run before any listener is attached in
     * onCreateView, because these fields stay null until then.
     */
    private void intializeView(View view) {

        swipeCardView = (SwipeCardView) view.findViewById(R.id.card_stack_view);
        swipeCardViewUndo = (SwipeCardView) view.findViewById(R.id.card_stack_view_undo);
        ripple1 = (RippleBackground) view.findViewById(R.id.ripple1);
        ripple2 = (RippleBackground) view.findViewById(R.id.ripple2);

        // The ripples run until findUsers gets an answer; they stop on a filled or empty result,
        // but keep running on a query error.
        ripple1.startRippleAnimation();
        ripple2.startRippleAnimation();


        like = (ImageButton) view.findViewById(R.id.like_btn1);
        undo = (ImageButton) view.findViewById(R.id.undo_btn1);
        dislike = (ImageButton) view.findViewById(R.id.dislike_btn1);
        superlike = (ImageButton) view.findViewById(R.id.superlike_btn1);
        undolayout = (RelativeLayout) view.findViewById(R.id.card_stack_view_undo_relative);
        centreImage = (ImageView) view.findViewById(R.id.centerImage2);
        boost = (ImageButton) view.findViewById(R.id.boost_btn1);

        // The script typeface is kept for the title of the match dialog.
        mission = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Mission_Script.otf");

        no_matches_layout = (RelativeLayout) view.findViewById(R.id.no_matches_layout);

        // This local hides the field of the same name and reads ParseUser.getCurrentUser() again.
        MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();
        // centreImage shows the current user's own first photo; a missing or empty list leaves it
        // blank.
        loadFirstPhoto(currentUser.getPhotos(), centreImage);

    }

    /**
     * Loads the photo at index 0 into view when there is one.
     */
    private void loadFirstPhoto(List<ParseFile> photos, ImageView view) {
        // Each check guards the next: a null list, an empty list and a null first entry all skip
        // loading.
        if (photos != null && photos.size() > 0 && photos.get(0) != null)
            Glide.with(getActivity()).load(photos.get(0).getUrl()).into(view);
    }

    /**
     * Replays a choice made on the profile screen as a throw: result 1 throws right (like), 2 left
     * (pass) and 3 top (super like). The fling listeners then record it just as a manual swipe, on
     * the undo card while its layout is visible and on the main stack otherwise. Any other result
     * code, including a cancel (0), does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (resultCode) {
            case 1:

                if (undolayout.getVisibility() == View.VISIBLE)
                    swipeCardViewUndo.throwRight();
                else
                    swipeCardView.throwRight();
                break;

            case 2:
                if (undolayout.getVisibility() == View.VISIBLE)
                    swipeCardViewUndo.throwLeft();
                else
                    swipeCardView.throwLeft();
                break;

            case 3:
                if (undolayout.getVisibility() == View.VISIBLE)
                    swipeCardViewUndo.throwTop();
                else
                    swipeCardView.throwTop();
                break;

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // undo button is clicked
            case R.id.undo_btn1:
                currentUser.getPlusExpiryDate();

                // Needs a prior swipe, so that topCardIndex - 1 is a valid index into foundUsers.
                if (undo_condition) {

                    //making reverse animation
                    undoUser = foundUsers.get(topCardIndex - 1);

                    // adding past value to list
                    undoUsers.add(foundUsers.get(topCardIndex - 1));

                    //show undo layout
                    undolayout.setVisibility(View.VISIBLE);

                    //add card to un-do layout
                    swipeCardViewUndo.setAdapter(undoAdapter);

                    // Refreshes the undo stack after the user was appended to undoUsers.
                    undoAdapter.notifyDataSetChanged();

                    //show reverse animation
                    reverseAnimation();

                    //initialise indicator on swiping based on user selection
                    swipeCardViewUndo.setLeftImage(R.id.item_swipe_left_indicator);
                    swipeCardViewUndo.setRightImage(R.id.item_swipe_right_indicator);
                    swipeCardViewUndo.setTopImage(R.id.item_swipe_top_indicator);

                    //implemnet listeter over it

                    //when the user is liked/unliked from the undo card
                    swipeCardViewUndo.setFlingListener(new SwipeCardView.OnCardFlingListener() {
                        // A new listener is set on every undo press and replaces the one from the
                        // previous press.
                        @Override
                        public void onCardExitLeft(Object dataObject) {
                            // Hiding the layout sends the buttons and profile results back to the
                            // main stack. The index is not advanced, because this card was already
                            // counted when it left the main stack, so topCardIndex - 1 still names
                            // it.
                            undolayout.setVisibility(View.GONE);
                            updateMatch(1, foundUsers.get(topCardIndex - 1));
                        }

                        @Override
                        public void onCardExitRight(Object dataObject) {
                            undolayout.setVisibility(View.GONE);
                            // Set so that, when likes are used up, the undo.callOnClick below
                            // passes its check and puts the card back on the undo stack.
                            undo_condition = true;

                            if (currentUser.hasLikes())
                                updateMatch(2, foundUsers.get(topCardIndex - 1));
                            else {
                                undo.callOnClick();
                                showEmptiLikesDialog(false);
                            }
                        }

                        @Override
                        public void onAdapterAboutToEmpty(int itemsInAdapter) {
                        }

                        @Override
                        public void onScroll(float scrollProgressPercent) {

                        }

                        @Override
                        public void onCardExitTop(Object dataObject) {
                            // Set for the same reason as in the right exit: the fallback undo
                            // click below needs it true.
                            undo_condition = true;
                            undolayout.setVisibility(View.GONE);
                            if (currentUser.hasSuperLike())
                                updateMatch(3, foundUsers.get(topCardIndex - 1));
                            else {
                                undo.callOnClick();
                                showEmptiLikesDialog(true);
                            }
                        }

                        @Override
                        public void onCardExitBottom(Object dataObject) {
                        }
                    });

                    // Cleared after the listener is set. A right or top exit from the undo card
                    // sets it true again, but a left exit there does not.
                    undo_condition = false;

                }
                break;


            // dislike button is clicked

            case R.id.dislike_btn1:
                // While the undo layout is visible the button acts on the undo card; otherwise it
                // throws a main-stack card only while empty_count is above zero.
                if (undolayout.getVisibility() == View.VISIBLE)
                    swipeCardViewUndo.throwLeft();
                else {
                    if (empty_count > 0)
                        swipeCardView.throwLeft();
                }
                break;

            // like button is clicked

            case R.id.like_btn1:
                // Same routing as dislike: the undo card first, then the main stack while cards
                // remain.
                if (undolayout.getVisibility() == View.VISIBLE) {
                    swipeCardView.animate().setDuration(800L);
                    swipeCardViewUndo.throwRight();
                } else {
                    if (empty_count > 0)

                        swipeCardView.throwRight();
                }

                break;

            // superlike button is clicked

            case R.id.superlike_btn1:
                // Same routing for the super like, with a throw to the top.
                if (undolayout.getVisibility() == View.VISIBLE)
                    swipeCardViewUndo.throwTop();
                else if (empty_count > 0) {
                    swipeCardView.throwTop();
                }
                break;
        }

    }


    //undo animation
    void reverseAnimation() {
        // Places the undo layout at the boundary dimension on the side the card left, tilted 45
        // degrees, then animates it to x 0, y 0 and no rotation over 500 ms. Without an undoUser
        // nothing moves.
        if (undoUser != null) {
            // left swipe undo
            if (isLeft) {
                undolayout.setX(getResources().getDimension(R.dimen.negative_boundary));
                undolayout.setRotation(45);
                undolayout.animate()
                        .setDuration(500L)
                        .setInterpolator(new AccelerateInterpolator())
                        .x(0)
                        .y(0)
                        .rotation(0);
            }

            // right swipe undo
            else {
                undolayout.setX(getResources().getDimension(R.dimen.boundary));
                undolayout.setRotation(-45);
                undolayout.animate()
                        .setDuration(500L)
                        .setInterpolator(new AccelerateInterpolator())
                        .x(0)
                        .y(0)
                        .rotation(0);
            }
        }
    }

    /**
     * Queries users who have photos, finished signup, are not hidden and are not the current user,
     * filtered by gender unless getInterestedIn() returns 3. A non-empty result replaces
     * foundUsers and binds new adapters; an empty one shows the no-matches layout.
     */
    public void findUsers() {

        final ParseQuery<ParseUser> findUser = ParseUser.getQuery();

        findUser.whereExists("photos");
        findUser.whereEqualTo("signupCompleted", true);

        // In Parse, whereNotEqualTo also matches users with no profileHidden value, so only users
        // whose flag is true are left out.
        findUser.whereNotEqualTo("profileHidden", true);
        findUser.whereNotEqualTo("objectId", ParseUser.getCurrentUser().getObjectId());

        // Without this filter users of every gender are returned.
        if (currentUser.getInterestedIn() != 3)
            findUser.whereEqualTo("gender", currentUser.getInterestedIn());


        findUser.findInBackground(new FindCallback<ParseUser>() {
            @Override
            public void done(List<ParseUser> objects, ParseException e) {
                if (e == null) {
                    // An empty result shows the no-matches layout and leaves the previous adapter
                    // in place. A query error shows its message, and the ripples keep running.
                    if (objects != null && objects.size() > 0) {
                        cardList.clear();
                        foundUsers.clear();
                        for (ParseUser user : objects) {
                            // Each returned ParseUser is cast, which relies on Parse handing back
                            // MatchboxUser objects for user queries.
                            foundUsers.add((MatchboxUser) user);
                        }

                        // removeAll with a singleton drops every null entry, not just the first.
                        foundUsers.removeAll(Collections.singleton(null));
                        // A new adapter wraps foundUsers for each successful load.
                        arrayAdapter = new CardsAdapter(getActivity(), foundUsers);
                        swipeCardView.setAdapter(arrayAdapter);
                        arrayAdapter.notifyDataSetChanged();

                        // The undo adapter is rebuilt on every load, but it still wraps the same
                        // undoUsers list.
                        undoAdapter = new CardsAdapter(getActivity(), undoUsers);
                        // Shows the stack and stops the searching ripples.
                        swipeCardView.setVisibility(View.VISIBLE);
                        ripple2.stopRippleAnimation();
                        ripple1.stopRippleAnimation();

                    } else {
                        // Nothing in this method makes centreImage or the no-matches layout change
                        // back on a later filled result.
                        centreImage.setVisibility(View.GONE);
                        no_matches_layout.setVisibility(View.VISIBLE);
                        ripple2.stopRippleAnimation();
                        ripple1.stopRippleAnimation();

                    }
                } else
                    Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }


    /**
     * Records one swipe on forUser: liked 1 is a pass, 2 a like, 3 a super like. It decrements
     * freeSwipes on the local user, looks up the Matches row between the two users, sets the flags
     * on whichever side the current user holds and may open the match dialog; with no row it
     * creates one with the current user as byUser. On either path forUser's id is added to
     * viewedUsers, and to superlikedUsers for a super like, and the user is saved.
     */
    public void updateMatch(final int liked, final ParseUser forUser) {
        //decrement free swipe count
        currentUser.increment("freeSwipes", -1);


        // Any value other than 1, 2 or 3 leaves both fields as the previous call set them.
        switch (liked) {

            case 1:
                isLiked = false;
                isSuperLike = false;
                break;

            case 2:
                isLiked = true;
                isSuperLike = false;
                break;

            case 3:
                isLiked = true;
                isSuperLike = true;
                break;
        }

        // the callback runs later: it reads this call's choice, not the one a later swipe sets
        final boolean isLiked = this.isLiked, isSuperLike = this.isSuperLike;

        // Both whereContainedIn filters take the same two users, so a row matches in either
        // direction, current user to forUser or forUser to current user.
        final ParseQuery<Match> query = ParseQuery.getQuery("Matches");
        List<ParseUser> ids = new ArrayList<>();
        ids.add(currentUser);
        ids.add(forUser);
        query.whereContainedIn("byUser", ids);
        query.whereContainedIn("toUser", ids);

        query.findInBackground(new FindCallback<Match>() {
            @Override
            public void done(List<Match> objects, ParseException e) {
                if (e == null) {
                    // objects is read without a null check once e is null.
                    if (objects.size() > 0) {
                        // With several rows, the last one in result order is used; the query sets
                        // no sort order.
                        Match matchObj = objects.get(objects.size() - 1);

                        // The current user acted first on this row, so its own answer goes into
                        // liked and superLiked, and the other user's answer is the LikedBack and
                        // SuperLikedBack pair. Example: a super like (isLiked and isSuperLike both
                        // true) against superLikedBack true shows one starred dialog; if only
                        // likedBack were true, one plain dialog shows.
                        if(matchObj.getByUser().getObjectId().equals(currentUser.getObjectId())){
                            matchObj.setIsLiked(isLiked);
                            matchObj.setIsSuperLiked(isSuperLike);

                            boolean willShowSuperlike = false;

                            if(isSuperLike && matchObj.getIsSuperLikedBack()) {
                                willShowSuperlike = true;
                                showMatchedDialog((MatchboxUser) matchObj.getToUser(), true, matchObj);
                            }
                            if(isLiked && !willShowSuperlike && matchObj.getIsLikedBack()){
                                showMatchedDialog((MatchboxUser) matchObj.getToUser(), false, matchObj);
                            }
                            // Current user is the one who likes first
                        }
                        // Not an else: here the current user is toUser, so its answer goes into
                        // the Back flags and is compared with the other user's liked and
                        // superLiked. willShowSuperlike again keeps a plain dialog from following
                        // a starred one.
                        if(matchObj.getToUser().getObjectId().equals(currentUser.getObjectId())){
                            matchObj.setIsLikedBack(isLiked);
                            matchObj.setIsSuperLikedBack(isSuperLike);

                            boolean willShowSuperlike = false;

                            if(isSuperLike && matchObj.getIsSuperLiked()) {
                                willShowSuperlike = true;
                                showMatchedDialog((MatchboxUser) matchObj.getByUser(), true, matchObj);
                            }
                            if(isLiked && !willShowSuperlike && matchObj.getIsLiked()){
                                showMatchedDialog((MatchboxUser) matchObj.getByUser(), false, matchObj);
                            }

                            //Current user is the one who clicks second after the first one like them.

                        }

                        // A new swipe clears the unmatchedBy and unmatchedId fields on this row.
                        matchObj.remove("unmatchedBy");
                        matchObj.remove("unmatchedId");


                        // The save result is only logged; any match dialog has already been shown
                        // whether the save succeeds or not.
                        matchObj.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {

                                if (e == null)
                                    Log.d(TAG, "done: 11");
                                else
                                    Log.d(TAG, "done: 22");
                            }
                        });
                        // addUnique keeps each id once, even after repeated swipes on the same
                        // user.
                        if (isSuperLike)
                            currentUser.addUnique("superlikedUsers", forUser.getObjectId());

                        currentUser.addUnique("viewedUsers", forUser.getObjectId());
                        // This save also sends the freeSwipes decrement made at the start of
                        // updateMatch. On a query error no save runs, so the decrement stays
                        // pending on the local object.
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                Log.d(TAG, "done: SuperLikedUsers " + e);
                            }
                        });


                    } else {

                        // First swipe on this pair: the current user becomes byUser. No match
                        // dialog is shown on this path.
                        Match match = new Match();
                        match.put("byUser", currentUser);
                        match.put("toUser", forUser);

                        //if liked button is clicked
                        match.put("liked", isLiked);

                        match.put("lastMessage", "");
                        match.put("lastUpdate", new Date());
                        match.put("superLiked", isSuperLike);
                        match.put("unread", 0);
                        match.put("unreadBy", ParseUser.getCurrentUser());
                        // Saved with a null callback, so the result is not reported.
                        match.saveInBackground(null);
                        if (isSuperLike)
                            currentUser.addUnique("superlikedUsers", forUser.getObjectId());

                        currentUser.addUnique("viewedUsers", forUser.getObjectId());
                        currentUser.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                Log.d(TAG, "done: Match saved");
                            }
                        });
                    }
                } else {
                    // the swipe is not recorded: say so
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    /**
     * Builds the match popup with both users' first photos and a star when superliked, and offers
     * Keep swiping or Send message. A match push goes to forUser through Chatting.messagePush as
     * soon as the dialog shows, and forMatch becomes the selected chat room only when the user
     * opens the chat.
     */
    void showMatchedDialog(final MatchboxUser forUser, boolean superliked, final Match forMatch) {
        Log.d(TAG, "showMatchedDialog: ");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_match);
        match_tv = (TextView) dialog.findViewById(R.id.match_tv);
        match_tv.setTypeface(mission);
        TextView belowtext_tv = (TextView) dialog.findViewById(R.id.belowtext_tv);
        belowtext_tv.setText("You and " + forUser.getName() + " liked each other.");
        // This CircleImageView local hides the currentUser field inside this method.
        CircleImageView currentUser = (CircleImageView) dialog.findViewById(R.id.currentUser);
        CircleImageView likedUser = (CircleImageView) dialog.findViewById(R.id.likedUser);
        // The current user's photos are read here as the raw photos list rather than through
        // getPhotos.
        loadFirstPhoto(ParseUser.getCurrentUser().<ParseFile>getList("photos"), currentUser);
        loadFirstPhoto(forUser.getPhotos(), likedUser);
        if(superliked) {
            dialog.findViewById(R.id.star_imageview).setVisibility(View.VISIBLE);
        }
        RelativeLayout sendMessage, keep_swiping_btn;
        sendMessage = (RelativeLayout) dialog.findViewById(R.id.send_msg_btn);
        keep_swiping_btn = (RelativeLayout) dialog.findViewById(R.id.keep_swiping_btn);

        keep_swiping_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity only queues the launch, so selectedChatRoom is set before Chatting
                // starts and reads it.
                startActivity(new Intent(getActivity(), Chatting.class));
                ParseGlobleData.selectedChatRoom = forMatch;
                dialog.dismiss();
            }
        });
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        dialog.show();
        // Sent each time this dialog opens, from either side of the match.
        Chatting.messagePush(forUser.getObjectId(), "Woot! You've have a new match", "match");
    }

}
