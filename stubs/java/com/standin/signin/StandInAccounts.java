// Shared by the sign-in provider stand-ins in stubs/ (Facebook, Google, Twitter), not part of any real
// SDK: the device's user of a provider is one account id per app install, made once and kept in the
// stand-ins' own preferences file. No network.
package com.standin.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StandInAccounts {
    public static String accountId(Context ctx, String provider) {
        SharedPreferences sp = ctx.getSharedPreferences("standin_sign_in_accounts", Context.MODE_PRIVATE);
        String id = sp.getString(provider, null);
        if (id == null) {
            id = provider + "-" + UUID.randomUUID();
            sp.edit().putString(provider, id).commit();
        }
        return id;
    }
}
