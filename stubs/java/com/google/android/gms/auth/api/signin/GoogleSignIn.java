// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn), not the real
// library: getAccountName signs the device's user in at once, without network, and gives that
// account's name (the same for this app install every time).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import com.standin.signin.StandInAccounts;

public class GoogleSignIn {
    /**
     * Answers at once; the real library signs in through an activity result.
     */
    public static String getAccountName(Activity activity) {
        return StandInAccounts.accountId(activity, "google") + "@gmail.com";
    }
}
