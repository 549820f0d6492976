// Stand-in for the Twitter login SDK (com.twitter.sdk.android.core.TwitterCore), not the real SDK:
// logIn signs the device's user in at once, without network, and gives that user's id (the same for
// this app install every time).
package com.twitter.sdk.android.core;

import android.app.Activity;

import com.standin.signin.StandInAccounts;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();

    public static TwitterCore getInstance() {
        return instance;
    }

    public String logIn(Activity activity) {
        return StandInAccounts.accountId(activity, "twitter");
    }
}
