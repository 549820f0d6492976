/*
 * Tests SDKTxwyPassport.storeReview, which either shows a three-button review dialog or, with the
 * alert setting off, opens the store page directly. The answer is kept in STORE_REVIEW: the tests
 * expect 3 after the neutral button, 2 after the negative or the positive one, and no dialog once
 * it is 2. A review shown by XDHelper.showReviewAlert hides the game's dialog, which shows again
 * once STORE_REVIEW is 3. Each button also calls the matching listener method, recorded in clicks.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.talbeto.and.rs.Settings;

@RunWith(RobolectricTestRunner.class)
public class StoreReviewTest {
    /**
     * The store URI expected for this app's package id.
     */
    private static final String MARKET = "market://details?id=tw.talbeto.and.rs";
    private Activity activity;
    private final List<String> clicks = new ArrayList<>();
    private final SDKTxwyPassport.storeReviewListener listener = new SDKTxwyPassport.storeReviewListener() {
        public void onClickReview() {
            clicks.add("review");
        }

        public void onClickWait() {
            clicks.add("wait");
        }

        public void onClickRefuse() {
            clicks.add("refuse");
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Asks for a review as the game does; returns the dialog it opened, or null. */
    private AlertDialog storeReview() {
        // Compares the number of shown dialogs before and after the call, so a dialog left from an
        // earlier call is not taken for a new one.
        int before = ShadowDialog.getShownDialogs().size();
        SDKTxwyPassport.storeReview(activity, listener);
        List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.size() == before ? null : (AlertDialog) shown.get(before);
    }

    private void click(AlertDialog dialog, int button) {
        // Dialog button handlers run on the main looper, so it is idled before the outcome is
        // checked.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laterAsksAgainRefuseNeverAgain() {
        click(storeReview(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(3, SP.getInt(activity, Constants.STORE_REVIEW, 0));

        click(storeReview(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, SP.getInt(activity, Constants.STORE_REVIEW, 0));
        // Once refused, storeReview shows nothing and calls no listener method.
        assertNull(storeReview());
        assertEquals(Arrays.asList("wait", "refuse"), clicks);
    }

    @Test
    public void sdkDialogLeavesGameOnlyTheLaterState() {
        XDHelper.showReviewAlert(activity, false); // as PayHelper and WebViewsShow do
        // The SDK's own dialog sets STORE_REVIEW_SDK, and after that the game's request shows
        // nothing.
        assertTrue(SP.getBoolean(activity, Constants.STORE_REVIEW_SDK, false));
        assertNull(storeReview());

        // Setting the later-state value 3 lets the game's dialog show again despite the SDK flag.
        SP.putInt(activity, Constants.STORE_REVIEW, 3);
        click(storeReview(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("review"), clicks);
        assertEquals(2, SP.getInt(activity, Constants.STORE_REVIEW, 0));
        assertNull(storeReview());
    }

    @Test
    public void withoutAlertOpensStorePage() {
        // With the alert turned off, storeReview starts the store intent and opens no dialog.
        Settings.put(activity, "txwy_store_review_need_alert", "false");
        assertNull(storeReview());
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
