/*
 * Shows the splash layout and then sends the user on: to SigningActivity when no Parse user is
 * signed in, and otherwise to PagerActivity. An animation listener and a countdown timer hold the
 * same routing code, and the timer is started here. Both clear the task when they launch the next
 * screen.
 */
package com.velverio.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velverio.android.parse.MatchboxUser;
import com.parse.ParseUser;

public class SplashScreen extends AppCompatActivity {
    RelativeLayout content;
    ImageView flame;
    Animation dive_in;
    CountDownTimer timer;
    String TAG="SplashScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        flame=(ImageView)findViewById(R.id.flame_splash);
        content=(RelativeLayout)findViewById(R.id.splash_screen);
        dive_in= AnimationUtils.loadAnimation(this, R.anim.dive_in);
        dive_in.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                                //transition to signing or pager activity
                Intent intent ;
                MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();

                // ParseUser.getCurrentUser returns null when no session is cached, so the user
                // must sign in first.
                if (currentUser == null)

                {
                    intent = new Intent(SplashScreen.this, SigningActivity.class);
                    // NEW_TASK with CLEAR_TASK drops every activity in the task, the splash
                    // included, so Back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    intent = new Intent(SplashScreen.this, PagerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Routes the same way as the animation listener after 3000 ms. Ticks arrive every 1000 ms,
        // but only onFinish acts. onDestroy cancels it.
        timer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                //transition to signing or pager activity
                Intent  intent;
                MatchboxUser currentUser = (MatchboxUser) ParseUser.getCurrentUser();

                if (currentUser == null)

                {
                    intent = new Intent(SplashScreen.this, SigningActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    intent = new Intent(SplashScreen.this, PagerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }

            }
        }.start();


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from launching an activity after this one is gone, for example
        // when the user leaves during the three-second wait.
        timer.cancel();
    }
}
