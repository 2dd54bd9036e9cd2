/*
 * Presents a subscription offer dialog: a swipeable carousel of five feature pages with a circle
 * indicator, four price labels and four buy buttons. The host must call setSubsPrices and
 * setClickFunctions before the dialog is shown, because prices are copied into the labels while
 * the view is built and each buy tap calls the listener directly. A tap on any buy button forwards
 * to the matching ClickFunctions method and then dismisses the dialog.
 */
package com.velverio.android.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverio.android.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class Get_finder_plus extends DialogFragment implements View.OnClickListener{


    /**
     * This must be set before any buy button is tapped, since onClick calls it directly.
     */
    ClickFunctions clickFunctions;

    public void setSubsPrices(List<String> subsPrices) {
        this.subsPrices = subsPrices;
    }

    /**
     * The prices are read once, in initialiseView, so calling setSubsPrices after the view exists
     * does not update the labels.
     */
    List<String> subsPrices = new ArrayList<>();

    TextView month_buy, threemonths_buy, sixmonths_buy, year_buy;

    TextView onemonth_price, threemonths_price, sixmonths_price, oneyear_price;

    ViewPager viewPager;
    CustomPagerAdapter adapter;
    CircleIndicator indicator;



    /**
     * Fragments are re-created through a public no-argument constructor, so it takes no arguments
     * and configuration goes through the setters.
     */
    public Get_finder_plus() {

    }


    /**
     * mResources and text are parallel arrays: page i shows mResources[i] with text[i]. The page
     * count comes from mResources, so text needs at least as many entries.
     */
    int[] mResources = {
            R.drawable.unlimited_likes,
            R.drawable.superlike_alc_dialog_fg,
            R.drawable.location,
            R.drawable.rewind,
            R.drawable.hide,
    };

    String[] text = {
            "Unlimited Likes everyday",
            "No of supelikes everyday",
            "Change your location to anywhere",
            "Rewind last swipe",
            "Never see ads again"
    };


    /**
     * The host implements one callback per plan; the dialog itself only reports which button was
     * tapped.
     */
    public interface ClickFunctions {

        void monthCliked();

        void threeMonthsClicked();

        void sixMonthsClicked();

        void yearClicked();

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    public void setClickFunctions(ClickFunctions clickFunctions) {
        this.clickFunctions = clickFunctions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // It is inflated with a null parent, so the layout root's own layout parameters are not
        // resolved against a container.
        View view = inflater.inflate(R.layout.dialog_get_plus, null);

        initialiseView(view);

        adapter = new CustomPagerAdapter(getActivity());

        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);


        // requestFeature must run before the window gets its content, and DialogFragment attaches
        // the returned view only after onCreateView, so the call is in time here. The transparent
        // background lets the layout draw its own shape.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    private void initialiseView(View view) {

        viewPager = (ViewPager) view.findViewById(R.id.get_plus_viewpager);
        indicator = (CircleIndicator) view.findViewById(R.id.indicator_getplus);

        month_buy = (TextView) view.findViewById(R.id.month_buy);
        threemonths_buy = (TextView) view.findViewById(R.id.threemonths_buy);
        sixmonths_buy = (TextView) view.findViewById(R.id.sixmonths_buy);
        year_buy = (TextView) view.findViewById(R.id.year_buy);

        onemonth_price = (TextView) view.findViewById(R.id.onemonth_price);
        threemonths_price = (TextView) view.findViewById(R.id.threemonths_price);
        sixmonths_price = (TextView) view.findViewById(R.id.sixmonths_price);
        oneyear_price = (TextView) view.findViewById(R.id.oneyear_price);

        month_buy.setOnClickListener(this);
        threemonths_buy.setOnClickListener(this);
        sixmonths_buy.setOnClickListener(this);
        year_buy.setOnClickListener(this);

        // The list is read in the order month, year, six months, three months, not in the
        // on-screen order of the labels. A two-entry list sets only the one-month and one-year
        // prices, entries past index 3 are ignored, and labels with no entry keep the layout's
        // text.
        if (subsPrices != null && subsPrices.size() > 0) {
            Log.d("InApp", "initialiseView: " + subsPrices);
            for (int i = 0; i < subsPrices.size(); i++) {
                switch (i) {
                    case 0:
                        onemonth_price.setText(subsPrices.get(i));
                        break;
                    case 1:
                        oneyear_price.setText(subsPrices.get(i));
                        break;
                    case 2:
                        sixmonths_price.setText(subsPrices.get(i));
                        break;
                    case 3:
                        threemonths_price.setText(subsPrices.get(i));
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // Each case notifies the host before dismissing; an id outside the four buttons does
        // nothing.
        switch (view.getId()) {

            case R.id.month_buy:
                clickFunctions.monthCliked();
                dismiss();
                break;

            case R.id.threemonths_buy:
                clickFunctions.threeMonthsClicked();
                dismiss();
                break;

            case R.id.sixmonths_buy:
                clickFunctions.sixMonthsClicked();
                dismiss();
                break;

            case R.id.year_buy:
                clickFunctions.yearClicked();
                dismiss();
                break;

        }
    }


    class CustomPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public CustomPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mResources.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The cast to RelativeLayout means the root of pager_item_dialog must be a
            // RelativeLayout, or this and destroyItem throw ClassCastException.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.pager_item_dialog, container, false);

            ImageView imageView = (ImageView) itemView.findViewById(R.id.pager_image);
            imageView.setImageResource(mResources[position]);

            // The page joins the pager's container before its text is set. The returned view is
            // the key object later passed to isViewFromObject and destroyItem.
            container.addView(itemView);

            TextView feature_text = (TextView) itemView.findViewById(R.id.feature_text);
            feature_text.setText(text[position]);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout) object);
        }
    }
}
