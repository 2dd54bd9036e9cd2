package com.velverio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.velverio.android.Fragments.FindrCardsFragment;
import com.velverio.android.Fragments.FragmentMatches;
import com.velverio.android.Fragments.ProfileFragment;

/**
 * The signed-in home: profile, cards and matches side by side, opening on the cards.
 */
public class PagerActivity extends AppCompatActivity {
    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pager);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new ProfileFragment();
                    case 1:
                        return new FindrCardsFragment();
                    default:
                        return new FragmentMatches();
                }
            }

            @Override
            public int getCount() {
                return 3;
            }
        });
        pager.setCurrentItem(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super hands a fragment its own requests (index in the upper bits); the ones started
        // through this activity, such as the purchase, go to every fragment
        if (requestCode >> 16 == 0)
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                fragment.onActivityResult(requestCode, resultCode, data);
    }
}
