package com.velverio.android;

import android.app.Application;

import com.velverio.android.parse.Match;
import com.velverio.android.parse.MatchboxUser;
import com.parse.Parse;
import com.parse.ParseObject;

/**
 * Connects the app to its Parse Server, set in the parse_app_id and parse_server_url strings.
 */
public class MatchboxApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ParseObject.registerSubclass(MatchboxUser.class);
        ParseObject.registerSubclass(Match.class);
        // The local datastore keeps one object per id, so a Match's user pointers are the users
        // already loaded.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
