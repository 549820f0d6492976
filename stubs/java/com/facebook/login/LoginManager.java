// Stand-in for the Facebook login SDK (com.facebook.login.LoginManager), not the real SDK: logIn signs
// the device's user in at once, without network, and gives that user's id (the same for this app
// install every time).
package com.facebook.login;

import android.app.Activity;

import com.standin.signin.StandInAccounts;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Returns at once; the real SDK answers through a callback.
     */
    public String logIn(Activity activity) {
        return StandInAccounts.accountId(activity, "facebook");
    }
}
