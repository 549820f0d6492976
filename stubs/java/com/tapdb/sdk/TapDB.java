// Stand-in for the TapDB analytics SDK (com.tapdb.sdk.TapDB), not the real SDK: it keeps in memory
// what the app tells it, so a run can read it back.
package com.tapdb.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class TapDB {
    /** Every call the app made, one line each, e.g. "onResume" or "setLevel 7". */
    public static final List<String> calls = new ArrayList<>();

    public static void onResume(Activity activity) {
        calls.add("onResume");
    }

    public static void onStop(Activity activity) {
        calls.add("onStop");
    }

    public static void setServer(String server) {
        calls.add("setServer " + server);
    }

    public static void setLevel(int level) {
        calls.add("setLevel " + level);
    }

    public static void onEvent(String eventCode) {
        calls.add("onEvent " + eventCode);
    }

    public static void onChargeSuccess(String orderId, String product, long amount, String currencyType) {
        calls.add("onChargeSuccess " + orderId + " " + product + " " + amount + " " + currencyType);
    }
}
