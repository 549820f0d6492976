// Stand-in for the TapDB analytics SDK (com.tapdb.sdk.TapDB), not the real SDK.
package com.tapdb.sdk;

import android.app.Activity;

public class TapDB {

    public static void onResume(Activity activity) {
        throw new UnsupportedOperationException("part A");
    }

    public static void onStop(Activity activity) {
        throw new UnsupportedOperationException("part A");
    }
}
