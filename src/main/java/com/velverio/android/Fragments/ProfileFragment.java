/*
 * Builds the profile screen: it shows the signed-in user's name, age and first photo, and opens
 * the edit, preferences and settings screens or a share chooser. It also sells subscriptions
 * through the in-app billing service. The fragment binds to that service in onCreate, and the
 * connection stores the remote interface in mService for later calls. When a subscription is
 * needed, subscribe fetches prices on a worker thread and shows a plan dialog whose callbacks call
 * startPurchase. onActivityResult then writes a new expiry date onto the cached Parse user.
 */
package com.velverio.android.Fragments;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.bumptech.glide.Glide;
import com.velverio.android.AppSettingsActivity;
import com.velverio.android.EditProfile;
import com.velverio.android.GetPlus;
import com.velverio.android.MatchPrefActivity;
import com.velverio.android.R;
import com.velverio.android.parse.MatchboxUser;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment implements View.OnClickListener, Get_finder_plus.ClickFunctions {

    private String TAG = "ProfileFragment";
    CircleImageView profile_pic;
    TextView user_name;
    /**
     * Null until onServiceConnected runs and again after a disconnect; subscribe and startPurchase
     * call it directly.
     */
    private IInAppBillingService mService;
    private MatchboxUser currentUser;
    /**
     * Number of months the chosen plan adds, set by the dialog callbacks and read in
     * onActivityResult; stays 0 until a plan is clicked.
     */
    private int subscritionTime = 0;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds only if the connection produced a service and the bind flag is set; clearing the
        // flag stops a second unbind of the same connection.
        if (mService != null && isServiceBind) {
            getActivity().unbindService(mConnection);
            isServiceBind = false;
        }
    }


    private boolean isServiceBind = false;
    RelativeLayout share_finder, match_pref, appsetting, edit_profile, get_finder_plus;
    ImageView background_image;

    /**
     * Shared by bindService and unbindService, so both calls must use this same instance.
     */
    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to one package makes it explicit, which bindService requires for
        // service intents on current Android versions.
        serviceIntent.setPackage("com.android.vending");
        getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        isServiceBind = true;
        // Cached here so onActivityResult can update and save the same user object.
        currentUser = (MatchboxUser) ParseUser.getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        initialiseViews(view);
        appsetting.setOnClickListener(this);
        edit_profile.setOnClickListener(this);
        match_pref.setOnClickListener(this);
        share_finder.setOnClickListener(this);
        get_finder_plus.setOnClickListener(this);
        profile_pic.setOnClickListener(this);
        // Also runs in onResume, so edits made in EditProfile show when the user returns to this
        // screen.
        setDataFromParse();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        setDataFromParse();
    }

    private void setDataFromParse() {
        // Re-reads the signed-in user on each call instead of using the cached field, so any
        // change made since onCreate is picked up.
        MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();
        // The age is shown only when a birthday is stored; for example, "Ann" with a birthday
        // shows as "Ann, 27", and without one as "Ann".
        if (currentUser.getBirthday() != null)
            user_name.setText(currentUser.getName() + ", " + currentUser.getAge());
        else
            user_name.setText(currentUser.getName());


        // Uses the first photo as both the round avatar and the background; with no photos the two
        // views keep whatever they already show.
        if (currentUser.getPhotos() != null && currentUser.getPhotos().size() > 0) {
            Glide.with(this).load(currentUser.getPhotos().get(0).getUrl()).into(profile_pic);
            Glide.with(this).load(currentUser.getPhotos().get(0).getUrl()).into(background_image);
        }
    }


    private void initialiseViews(View view) {
        share_finder = (RelativeLayout) view.findViewById(R.id.share_matchbox_layout);
        match_pref = (RelativeLayout) view.findViewById(R.id.match_preferences_layout);
        appsetting = (RelativeLayout) view.findViewById(R.id.appsetting_layout);
        edit_profile = (RelativeLayout) view.findViewById(R.id.edit_profile);
        get_finder_plus = (RelativeLayout) view.findViewById(R.id.get_matchbox_plus_layout);
        profile_pic = (CircleImageView) view.findViewById(R.id.main_pic_profile);
        user_name = (TextView) view.findViewById(R.id.user_name);
        background_image = (ImageView) view.findViewById(R.id.background_image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_profile:
                startActivity(new Intent(getActivity(), EditProfile.class));
                break;
            case R.id.match_preferences_layout:
                startActivity(new Intent(getActivity(), MatchPrefActivity.class));
                break;
            case R.id.appsetting_layout:
                startActivity(new Intent(getActivity(), AppSettingsActivity.class));
                break;
            // Opens the Plus screen only while the stored expiry lies in the future; an expired or
            // never-set date leads to the purchase flow instead.
            case R.id.get_matchbox_plus_layout:
                // if the subscription expired
                MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();
                Log.d(TAG, "onClick: "+currentUser.getPlusExpiryDate());
                if (currentUser.getPlusExpiryDate() != null) {
                    Date today = new Date();
                    Date expiryDate = currentUser.getPlusExpiryDate();
                    // An expiry date equal to the current instant counts as expired, because
                    // after() is strict.
                    if (expiryDate.after(today))
                        startActivity(new Intent(getActivity(), GetPlus.class));
                    else {
                        Toast.makeText(getActivity(), "Subscription Expired ", Toast.LENGTH_SHORT).show();
                        // Shows the toast first and then starts the price query that ends in the
                        // plan dialog.
                        subscribe();
                    }
                } else {
                    subscribe();
                }
                break;
            case R.id.share_matchbox_layout:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.velverio.android");
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
                break;
        }
    }

    List<String> subsPrice = new ArrayList<>();

    /**
     * Runs on a new thread because getSkuDetails is a blocking remote call that must not run on
     * the main thread.
     */
    public void subscribe() {
        Log.d(TAG, "Subscribe: Subsciption Started");
        new Thread(new Runnable() {
            @Override
            public void run() {

                Log.d(TAG, "run: Getting Info from googlePlay");
                //get prices
                ArrayList<String> skuList = new ArrayList<String>();
                // These four product IDs must match the ones passed by the four dialog callbacks
                // to startPurchase.
                skuList.add("onemonth");
                skuList.add("threemonths");
                skuList.add("sixmonths");
                skuList.add("oneyear");
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                try {
                    // 3 is the billing API version and "subs" asks for subscription products
                    // rather than one-time items.
                    Bundle responce = mService.getSkuDetails(3, getActivity().getPackageName(), "subs", querySkus);
                    int responceCode = responce.getInt("RESPONSE_CODE");
                    Log.d(TAG, "run: " + responceCode);
                    // Response code 0 means the billing service handled the query.
                    if (responceCode == 0) {
                        ArrayList<String> responseList = responce.getStringArrayList("DETAILS_LIST");
                        Log.d(TAG, "run: " + responseList);
                        // Each entry is a JSON string for one product; prices are added in the
                        // order the service returns them, which may differ from skuList.
                        for (String thisResponce : responseList) {
                            JSONObject object = new JSONObject(thisResponce);
                            subsPrice.add(object.getString("price"));
                            Log.d(TAG, "run: JSON responce" + object);
                        }

                        Log.d(TAG, "run: " + subsPrice);
                        Get_finder_plus dialogGetplus = new Get_finder_plus();
                        dialogGetplus.setSubsPrices(subsPrice);
                        // Registers this fragment as the dialog's listener, so a plan tap lands in
                        // one of the four Clicked methods below.
                        dialogGetplus.setClickFunctions(ProfileFragment.this);
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        dialogGetplus.show(manager, "plus");
                    } else {
                        //handle error
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Responce incorrect", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void monthCliked() {
        Log.d(TAG, "monthCliked: ");
        // The month count is assigned right after the purchase flow is launched; the result
        // arrives later in onActivityResult, which reads it.
        startPurchase("onemonth");
        subscritionTime = 1;
    }

    @Override
    public void threeMonthsClicked() {
        Log.d(TAG, "threeMonthsClicked: ");
        startPurchase("threemonths");
        subscritionTime = 3;

    }


    @Override
    public void sixMonthsClicked() {
        Log.d(TAG, "sixMonthsClicked: ");
        startPurchase("sixmonths");
        subscritionTime = 6;
    }

    @Override
    public void yearClicked() {
        Log.d(TAG, "yearClicked: ");
        startPurchase("oneyear");
        subscritionTime = 12;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        // 1001 is the request code startPurchase passes when it launches the buy flow, so other
        // results are ignored.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            Log.d(TAG, "onActivityResult: " + purchaseData + " " + dataSignature);
            // Only a successful result changes the user; cancelled or failed purchases fall
            // through with nothing saved.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    String sku = jo.getString("productId");
                    long pTime = jo.getLong("purchaseTime");
                    boolean autoRenewing = jo.getBoolean("autoRenewing");
                    Log.d(TAG, "onActivityResult: " + jo);
                    // The expiry is counted from the moment the result arrives, not from
                    // purchaseTime. For example, with subscritionTime 3 the date becomes three
                    // calendar months after now.
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MONTH, subscritionTime);
                    Date date = calendar.getTime();
                    currentUser.setPlusExpiryDate(date);
                    // The save runs asynchronously; the callback only logs its exception, which is
                    // null on success.
                    currentUser.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            Log.d(TAG, "done: Saving Expiry Date " + e);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void startPurchase(String product) {
        Log.d(TAG, "startPurchase: " + product);
        try {
            // Asks the service for a buy intent for one subscription product, again with API
            // version 3; the last argument is the developer payload string.
            Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(),
                    product, "subs", "BASE64_PUBLIC_KEY_PLACEHOLDER");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // The flow is started from the host activity with request code 1001, no fill-in extras
            // and zero flags and mask.
            getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }

    }


}
