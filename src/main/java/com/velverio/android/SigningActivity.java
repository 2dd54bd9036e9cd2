/*
 * Entry screen for signed-out users with two buttons that both open SignupActivity, told apart by
 * the "sign" extra ("in" or "up"), plus a terms link that opens an external web page.
 */
package com.velverio.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

public class SigningActivity extends AppCompatActivity {
    TextView sign_in,sign_up,TOS_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signing);
        sign_in=(TextView)findViewById(R.id.sign_in_btn);
        sign_up=(TextView)findViewById(R.id.sign_up_btn);
        TOS_tv=(TextView)findViewById(R.id.TOS_tv);

        // This activity is not finished, so Back from SignupActivity returns here.
        sign_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SigningActivity.this,SignupActivity.class);
                // SignupActivity reads this extra to choose between signing in and signing up.
                intent.putExtra("sign","in");
                startActivity(intent);
            }
        });

        sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SigningActivity.this,SignupActivity.class);
                intent.putExtra("sign","up");
                startActivity(intent);
            }
        });

        TOS_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW with a web address hands the terms page to whichever installed app
                // handles it, usually a browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://terms.example/matchbox.html"));
                startActivity(browserIntent);
            }
        });

    }

}
