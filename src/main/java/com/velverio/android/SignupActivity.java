/*
 * One screen that signs in or signs up depending on the "sign" extra, and hides the profile inputs
 * for sign-in. Sign-up builds a MatchboxUser from the entered credentials and profile fields and
 * signs it up, while sign-in logs in with the credentials. Both callbacks go through signed, which
 * opens PagerActivity on success or shows the server's error.
 */
package com.velverio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.velverio.android.parse.MatchboxUser;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import java.util.GregorianCalendar;

/**
 * Signs in ("sign" extra "in") or signs up ("up") with a username and password, then opens the
 * pager. Sign-up also saves the name, gender and birthday, which complete the profile that others'
 * cards show.
 */
public class SignupActivity extends AppCompatActivity {
    EditText username, password, name;
    RadioGroup gender;
    DatePicker birthday;
    Button sign_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);
        username = (EditText) findViewById(R.id.username);
        password = (EditText) findViewById(R.id.password);
        name = (EditText) findViewById(R.id.name);
        gender = (RadioGroup) findViewById(R.id.gender);
        birthday = (DatePicker) findViewById(R.id.birthday);
        sign_btn = (Button) findViewById(R.id.sign_btn);
        // Anything other than exactly "up", including a missing extra, means sign-in.
        final boolean signUp = "up".equals(getIntent().getStringExtra("sign"));
        sign_btn.setText(signUp ? R.string.sign_up : R.string.sign_in);
        if (!signUp) {
            name.setVisibility(View.GONE);
            gender.setVisibility(View.GONE);
            birthday.setVisibility(View.GONE);
        }

        sign_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signUp) {
                    MatchboxUser user = new MatchboxUser();
                    user.setUsername(username.getText().toString());
                    user.setPassword(password.getText().toString());
                    user.put("name", name.getText().toString());
                    // the values the card query compares with interestedIn
                    user.put("gender", gender.getCheckedRadioButtonId() == R.id.woman ? 2 : 1);
                    // DatePicker months count from zero like Calendar's, so the values pass
                    // straight through; the time is midnight in the device's time zone.
                    user.put("birthday", new GregorianCalendar(birthday.getYear(), birthday.getMonth(), birthday.getDayOfMonth()).getTime());
                    // Set at sign-up because this form collects the name, gender and birthday
                    // together.
                    user.put("signupCompleted", true);
                    user.signUpInBackground(new SignUpCallback() {
                        @Override
                        public void done(ParseException e) {
                            signed(e);
                        }
                    });
                } else {
                    ParseUser.logInInBackground(username.getText().toString(), password.getText().toString(), new LogInCallback() {
                        @Override
                        public void done(ParseUser user, ParseException e) {
                            signed(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by both callbacks, where a null exception means success.
     */
    private void signed(ParseException e) {
        if (e == null) {
            Intent intent = new Intent(SignupActivity.this, PagerActivity.class);
            // Clearing the task removes this screen and any earlier ones, so Back from the pager
            // leaves the app rather than returning here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
