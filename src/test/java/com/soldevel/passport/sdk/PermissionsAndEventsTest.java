/*
 * Checks the SDK's permission screen and its forwarding of events to TapDB. The permission tests
 * call SDKTxwyPassport, take the intent it started for a result from the Caller activity, build
 * PermissionsActivity from that intent and feed it onRequestPermissionsResult by hand, then route
 * its result code back to Caller. The event test clears TapDB.calls and compares the recorded call
 * strings in order.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.utils.SP;
import com.tapdb.sdk.TapDB;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.talbeto.and.rs.Settings;

@RunWith(RobolectricTestRunner.class)
public class PermissionsAndEventsTest {
    /**
     * The only permission the screen is expected to request.
     */
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    /**
     * Keeps the request and result codes of the last result delivered; requestCode starts at -1,
     * so a result that never arrived shows.
     */
    public static class Caller extends Activity {
        int requestCode = -1;
        int resultCode;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
        }
    }

    /**
     * A field initializer runs once per test instance, so each test gets a fresh Caller.
     */
    private final Caller caller = Robolectric.buildActivity(Caller.class).setup().get();

    /** Runs the permission screen the caller started, answering with the device's permissions. */
    private PermissionsActivity answer(IntentForResult started, boolean grant) {
        // Asserts that the screen asked for exactly PHONE and consumes the system dialog intent it
        // started. When granting, it grants at the app level before delivering the result, so any
        // check the screen makes while handling the result sees the permission.
        PermissionsActivity screen = Robolectric.buildActivity(PermissionsActivity.class, started.intent).setup().get();
        PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[] {PHONE}, request.requestedPermissions);
        shadowOf(screen).getNextStartedActivityForResult(); // the system's permission dialog
        if (grant) {
            shadowOf(caller.getApplication()).grantPermissions(PHONE);
        }
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return screen;
    }

    /** The platform's permissions, as a device knows them. */
    private void platformPermission(String name, int level) {
        // Registering a PermissionInfo with its protection level lets the package manager describe
        // that permission; here only PHONE is dangerous.
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = level;
        shadowOf(caller.getPackageManager()).addPermissionInfo(info);
    }

    @Test
    public void permissionAlertOnceAndResultToCaller() {
        platformPermission(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL);
        platformPermission(PHONE, PermissionInfo.PROTECTION_DANGEROUS);
        // Request code 7 must come back unchanged, both on the started intent and in Caller's
        // result.
        SDKTxwyPassport.startPermissionsAlert(caller, 7, false);
        IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        PermissionsActivity screen = answer(started, true);
        assertTrue(SP.getBoolean(caller, Constants.HAS_SHOW_PERMISSIONS_ALERT, false));
        // A granted phone permission leads to CUSTOM_DEVICE_ID being stored.
        assertFalse("device id saved", SP.getString(caller, Constants.CUSTOM_DEVICE_ID, "").isEmpty());
        assertTrue(screen.isFinishing());
        // Robolectric does not deliver activity results by itself; receiveResult passes the
        // screen's result code to Caller's onActivityResult.
        shadowOf(caller).receiveResult(started.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(7, caller.requestCode);
        assertEquals(Activity.RESULT_OK, caller.resultCode);

        // HAS_SHOW_PERMISSIONS_ALERT is now set, so a second alert starts nothing, even with the
        // permission denied.
        shadowOf(caller.getApplication()).denyPermissions(PHONE);
        SDKTxwyPassport.startPermissionsAlert(caller, 7, false);
        assertNull("shown once", shadowOf(caller).getNextStartedActivityForResult());

        // With the last argument true, a denial keeps the screen open behind a dialog; its
        // negative button finishes the screen with RESULT_CANCELED.
        SDKTxwyPassport.requstPermissionForResult(caller, PHONE, 8, true);
        screen = answer(shadowOf(caller).getNextStartedActivityForResult(), false);
        assertFalse("necessary: asks to open settings", screen.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The button's work is posted, so the main looper is drained before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void permissionResultKeepsOneCustomDeviceId() {
        SDKTxwyPassport.onRequestPermissionsResult(caller, 56, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        String id = SP.getString(caller, Constants.CUSTOM_DEVICE_ID, "");
        assertFalse(id.isEmpty());
        // A second result with code 56 must keep the first generated id; a fresh id on each call
        // would fail the equality.
        SDKTxwyPassport.onRequestPermissionsResult(caller, 56, new String[] {PHONE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(id, SP.getString(caller, Constants.CUSTOM_DEVICE_ID, ""));
    }

    @Test
    public void eventsReachTapDBOnlyWithItsId() {
        TapDB.calls.clear();
        SDKTxwyPassport.trackAccount(caller, "s1", 7);
        // trackAccount stores 1 under ROLE_LEVEL, not the level 7 it was given.
        assertEquals(1, SP.getInt(caller, Constants.ROLE_LEVEL, 0));
        SDKTxwyPassport.evtTrack(caller, "firstbuy");
        SDKTxwyPassport.evtCompletedTutorial(caller);
        SDKTxwyPassport.onResume(caller);
        assertEquals(Arrays.asList("setServer s1", "setLevel 7", "onEvent firstbuy",
                "onEvent completed_tutorial", "onResume"), TapDB.calls);

        TapDB.calls.clear();
        // Without txwy_tapdb_id every tracking call skips TapDB, so no call string is recorded.
        Settings.put(caller, "txwy_tapdb_id", null);
        SDKTxwyPassport.trackAccount(caller, "s1", 7);
        SDKTxwyPassport.evtTrack(caller, "firstbuy");
        SDKTxwyPassport.evtUnlockedAchievement(caller);
        SDKTxwyPassport.onResume(caller);
        SDKTxwyPassport.onStop(caller);
        assertEquals(Collections.emptyList(), TapDB.calls);
    }
}
