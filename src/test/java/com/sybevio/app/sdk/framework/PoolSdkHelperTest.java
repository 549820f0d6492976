/*
 * Exercises PoolSdkHelper, the entry point a game calls for init, login, role data, pay, exit and
 * named functions, with StandIn's server behind it and a StandInBillingService bound as the store.
 * Results come back through listener lambdas that append strings to calls, so most assertions
 * compare that list in order, with the init callback always first; effects on the server side are
 * checked by counting the reports StandIn records for a query. PoolProxyChannel and PayHelper keep
 * static instances and PoolSdkHelper keeps a static hasInit flag, so setUp clears them before init
 * and tearDown destroys what was created, giving each test a single fresh init.
 */
package com.sybevio.app.sdk.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.android.vending.billing.StandInBillingService;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;
import com.sybevio.app.sdk.PoolProxyChannel;
import com.tapdb.sdk.TapDB;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tw.talbeto.and.rs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PoolSdkHelperTest {
    private FragmentActivity activity;
    /**
     * Copy-on-write so the test thread can read the list while callbacks running on other threads
     * append to it.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        StandIn.ensureStarted();
        // Clears the static channel instance and the init flag so init runs fully again in this
        // test.
        clear(PoolProxyChannel.class);
        PoolSdkHelper.hasInit = false;
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StandIn.bindStore(activity.getApplication(), new StandInBillingService(activity));
        // Code 11 is recorded bare and any other code with its message; product queries, for
        // example, arrive as init 1000 followed by their JSON.
        PoolSdkHelper.init(activity, (code, msg) -> calls.add("init " + code + (code == 11 ? "" : " " + msg)));
        StandIn.await(() -> true);
        // Drains every activity that init started, so the tests see only the intents their own
        // calls start.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request's screen
        }
    }

    @After
    public void tearDown() throws Exception {
        // Stops the helper, then destroys any PayHelper a test created and empties its static slot
        // for the next test.
        PoolSdkHelper.onDestroy();
        PayHelper payHelper = (PayHelper) clear(PayHelper.class);
        if (payHelper != null) {
            payHelper.onDestroy();
        }
    }

    /** Empties the static "instance" of a process-wide class, returning what it held. */
    private static Object clear(Class<?> c) throws Exception {
        // Reads the private static field named instance by reflection; a class without such a
        // field throws NoSuchFieldException here.
        Field instance = c.getDeclaredField("instance");
        instance.setAccessible(true);
        Object held = instance.get(null);
        instance.set(null, null);
        return held;
    }

    private void awaitReports(String query, int count) throws Exception {
        // Waits for an exact count, so a duplicated report never satisfies the condition.
        StandIn.await(() -> StandIn.reports(activity, query).length() == count);
    }

    @Test
    public void initReadsSettingsCallsBackOnceAndReportsSdkOpen() throws Exception {
        // Init's callback ran exactly once.
        assertEquals("[init 11]", calls.toString());
        assertEquals("20010", SP.getString(activity, Constants.APPID, ""));
        assertEquals("1001", PoolSdkHelper.getGameChannelId());
        assertEquals("googleplay", PoolSdkHelper.getChannelParameter1());
        assertEquals("tw", PoolSdkHelper.getChannelParameter2());
        assertEquals("king", PoolSdkHelper.getCustomValue());
        assertEquals("1", PoolSdkHelper.getUserType());
        assertEquals("1001", PoolSdkHelper.getGameChannelIdFromManifest(activity));
        assertEquals("king", PoolSdkHelper.getCustomValueFromManifest(activity));
        // Init asks for a permission with request code 56, the code the permission-result calls
        // below use.
        assertEquals(56, shadowOf(activity).getLastRequestedPermission().requestCode);
        awaitReports("eventType=SDKinit&appid=20010&gameChannelId=1001", 1);
        awaitReports("eventType=openSDK", 1);
    }

    @Test
    public void platformInfoGivesEveryKeyWithDeviceValuesAndOpenIsReportedOnce() throws Exception {
        // Seeds the secure android_id so androidID has a known value.
        android.provider.Settings.Secure.putString(activity.getContentResolver(), "android_id", "a1d2");
        JSONObject info = new JSONObject(PoolSdkHelper.getPlatformInfo(activity));
        // Every listed key must be present even when its value is empty, as imei is.
        for (String key : ("isFirst versionCode model manufacturer platform OSVersion provider networkType mac ip imei"
                + " serialNumber androidID resolution totalMemory availableMemory totalInternalBlockSize"
                + " availableInternalBlockSize sdcard totalSDCardBlockSize availableSDCardBlockSize IDFA deviceId"
                + " eventType eventTime di nt gv ot rl").split(" ")) {
            assertTrue(key, info.has(key));
        }
        assertEquals("1", info.getString("isFirst"));
        assertEquals("1.0", info.getString("versionCode"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(Build.VERSION.RELEASE, info.getString("OSVersion"));
        assertEquals("", info.getString("imei"));
        assertEquals(Installation.reportDeviceId(activity), info.getString("deviceId"));
        assertEquals(info.getString("deviceId"), info.getString("di"));
        // rl is the display width, an asterisk, then its height, as in 320*470.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels + "*"
                + activity.getResources().getDisplayMetrics().heightPixels, info.getString("rl"));
        assertEquals("a1d2", info.getString("androidID"));

        // the open is reported at the first phone-state permission result only, granted or not
        PoolSdkHelper.onRequestPermissionsResult(56, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_DENIED});
        // The second result finds the open already reported, so the count stays at 1, and isFirst
        // reads 0 afterwards.
        PoolSdkHelper.onRequestPermissionsResult(56, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        awaitReports("eventType=open", 1);
        assertEquals("0", new JSONObject(PoolSdkHelper.getPlatformInfo(activity)).getString("isFirst"));
    }

    @Test
    public void exitExpansionRealNameAndDestroy() throws Exception {
        // The exit and expansion callbacks arrive later; waiting for three entries (init and these
        // two) lets their order be checked.
        PoolSdkHelper.exitGame(() -> calls.add("exit"));
        PoolSdkHelper.expansionInterface("ext", msg -> calls.add("expansion " + msg));
        StandIn.await(() -> calls.size() == 3);
        assertEquals("[init 11, exit, expansion ext]", calls.toString());
        // verifyRealName returns an empty string and enterAmount returns false.
        assertEquals("", PoolSdkHelper.verifyRealName(activity));
        assertFalse(PoolSdkHelper.enterAmount());

        // paymentSuccess starts a thread named PoolPayOrderConfirm, and onDestroy must stop it.
        PoolSdkHelper.paymentSuccess(activity, "[]");
        StandIn.await(() -> confirmThreadAlive());
        PoolSdkHelper.onDestroy();
        StandIn.await(() -> !confirmThreadAlive());
        assertFalse(PoolSdkHelper.hasLogout());
        // After onDestroy, exitGame no longer calls back, so the list stays at three entries.
        PoolSdkHelper.exitGame(() -> calls.add("exit"));
        StandIn.await(() -> true);
        assertEquals(3, calls.size());
    }

    private static boolean confirmThreadAlive() {
        // Finds the thread by name among all live threads.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("PoolPayOrderConfirm"));
    }

    @Test
    public void functionsAreFoundByName() throws Exception {
        // The map's keys are the product ids to look up; the values are left empty.
        Map<Object, Object> skus = new HashMap<>();
        skus.put("com.king.gem60", "");
        skus.put("com.king.gem330", "");
        PoolSdkHelper.callFunction("queryWithProducts", skus);
        StandIn.await(() -> calls.size() == 2);
        // Products arrive through the init callback with code 1000; the JSON after that prefix
        // maps each id to its details.
        JSONObject products = new JSONObject(calls.get(1).substring("init 1000 ".length()));
        assertEquals("60 Gems", products.getJSONObject("com.king.gem60").getString("title"));
        assertEquals(2, products.length());
        assertTrue(PoolSdkHelper.hasFunction("hasAssistantCenter"));
        assertFalse(PoolSdkHelper.hasFunction("hasNothing"));
        // An unknown function name yields null instead of throwing.
        assertNull(PoolSdkHelper.callFunction("nothing", new HashMap<>()));
    }

    @Test
    public void payFailsWithCustomWhenPoolRefusesOrder() throws Exception {
        // Without a login the pool order is refused, and the failure names the custom value c1
        // first.
        pay();
        StandIn.await(() -> calls.size() == 2);
        assertTrue(calls.get(1), calls.get(1).startsWith("failed c1 unknown user"));
    }

    @Test
    public void centersCarryLastRoleOrPlaceholder() throws Exception {
        // With no role submitted, the center opens with fixed defaults: server 1, the placeholder
        // nickname and version 1.0.0.
        PoolSdkHelper.callFunction("openAssistantCenter", new HashMap<>());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("bugReport", intent.getStringExtra("type"));
        assertEquals("1", intent.getStringExtra("svrId"));
        assertEquals("未登入", intent.getStringExtra("nickname"));
        assertEquals("1.0.0", intent.getStringExtra("version"));

        PoolRoleInfo role = new PoolRoleInfo();
        // Role data with call type 2 replaces those defaults for later centers, even with a
        // non-numeric level.
        role.setCallType("2");
        role.setServerID("s9");
        role.setRoleName("Ann");
        role.setRoleLevel("x");
        PoolSdkHelper.submitRoleData(role, null);
        StandIn.await(() -> true);
        PoolSdkHelper.callFunction("openAssistantCenter", new HashMap<>());
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("s9", intent.getStringExtra("svrId"));
        assertEquals("Ann", intent.getStringExtra("nickname"));
    }

    private void pay() {
        PoolPayInfo info = new PoolPayInfo();
        info.setProductID("com.king.gem60");
        info.setRoleID("r1");
        info.setRoleLevel("3");
        info.setServerID("s1");
        info.setCustom("c1");
        PoolSdkHelper.pay(info, new PoolPayListener() {
            public void onPaySuccess(String msg) {
                calls.add("paid");
            }

            public void onPayFailed(String custom, String errorMsg) {
                calls.add("failed " + custom + " " + errorMsg);
            }
        });
    }

    private void login() throws Exception {
        PoolSdkHelper.setLogoutCallback(() -> calls.add("logout"));
        // The logout callback is registered first so a forced logout is recorded too; a success
        // entry holds the open id, the custom value and the pool user id.
        PoolSdkHelper.login("c1", new PoolLoginListener() {
            public void onLoginSuccess(PoolLoginInfo i) {
                calls.add("login " + i.getOpenId() + " " + i.getCustom() + " " + i.getSdkUserId());
            }

            public void onLoginFailed(String msg) {
                calls.add("loginFailed " + msg);
            }
        });
        StandIn.await(() -> true);
    }

    @Test
    public void guestLoginGivesPoolUserThenPayMarksPoolOrderAndLogoutSignsOut() throws Exception {
        login();
        StandIn.signInAsGuest(shadowOf(activity).getNextStartedActivity()); // the guest sign-in, through the verify code page
        StandIn.await(() -> calls.size() == 2);
        SDKTxwyPassportInfo passport = SDKTxwyPassport.getPassportInfo(activity);
        // The pool user id is the last space-separated word of the login entry, and it starts with
        // P.
        String poolUser = calls.get(1).substring(calls.get(1).lastIndexOf(' ') + 1);
        assertEquals("login " + passport.uid + " c1 " + poolUser, calls.get(1));
        assertTrue(poolUser.startsWith("P"));
        PoolSdkHelper.openChannelCenter();
        StandIn.await(() -> true);
        Intent center = shadowOf(activity).getNextStartedActivity();
        // The channel center still shows the placeholder nickname because no role was submitted.
        assertEquals("userCenter 1 未登入", center.getStringExtra("type") + " " + center.getStringExtra("svrId") + " " + center.getStringExtra("nickname"));

        // the web pay route shows the mark the passport payment got: the pool order's query id
        StandIn.await(() -> SP.getInt(activity, Constants.WEB_PAYMENT_LEVEL, -1) != -1); // the app settings' last value
        // THIRD_PAY 2 sends the payment down the web route; the started activity's mark extra is
        // the pool order's query id.
        SP.putInt(activity, Constants.THIRD_PAY, 2);
        pay();
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        String queryId = shadowOf(activity).getNextStartedActivity().getStringExtra("mark");
        // The order fetched by that id records the pool user, product, role and server, and stays
        // unconfirmed until paymentSuccess names it.
        JSONObject order = new JSONObject(StandIn.get("/pool/order?queryId=" + queryId));
        assertEquals(poolUser + " com.king.gem60 r1 s1 false", order.getString("userId") + " " + order.getString("productId")
                + " " + order.getString("roleId") + " " + order.getString("serverId") + " " + order.getString("confirmed"));
        PoolSdkHelper.paymentSuccess(activity, "[\"" + queryId + "\"]");
        StandIn.await(() -> new JSONObject(StandIn.get("/pool/order?queryId=" + queryId)).getBoolean("confirmed"));

        // the store route: the store stand-in answers unpaid, so the game is told of a cancel
        SP.putInt(activity, Constants.THIRD_PAY, 0);
        pay();
        // The store purchase intent is started from the application, so the application's queue is
        // watched.
        StandIn.await(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Activity store = Robolectric.buildActivity(StandInBillingService.StandInBuyActivity.class,
                shadowOf(activity.getApplication()).getNextStartedActivity()).create().get();
        // The store activity's result is passed back by hand with PURCHASE_REQUEST_CODE, the way a
        // game forwards onActivityResult.
        PoolSdkHelper.onActivityResult(PayHelper.PURCHASE_REQUEST_CODE, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
        StandIn.await(() -> calls.size() == 3);
        assertEquals("failed c1 cancel", calls.get(2));

        // logout runs the registered logout callback and clears the passport info.
        PoolSdkHelper.logout(activity);
        StandIn.await(() -> calls.size() == 4);
        assertEquals("logout", calls.get(3));
        assertNull(SDKTxwyPassport.getPassportInfo(activity));
    }

    @Test
    public void refusedSidEndsInLogoutAndFailuresAreReportedWithPrefix() throws Exception {
        login();
        // A session id the server rejects makes the helper log the user out instead of reporting a
        // login.
        CometPassport.model().loginSuccess(activity, "{\"uid\":5,\"sid\":\"forged\",\"uname\":\"x\"}");
        StandIn.await(() -> calls.size() == 2);
        assertEquals("logout", calls.get(1));
        assertNull(SDKTxwyPassport.getPassportInfo(activity));

        // Failure messages reach the game unchanged. The report's event type is
        // SDKLoginFailed|message, but a message that already holds a pipe is used as the type
        // itself; %7C is the URL-encoded pipe.
        PoolProxyChannel.getInstance().loginListener.onLoginFailed("timeout");
        PoolProxyChannel.getInstance().loginListener.onLoginFailed("A|B");
        assertEquals("[loginFailed timeout, loginFailed A|B]", calls.subList(2, 4).toString());
        awaitReports("eventType=SDKLoginFailed%7Ctimeout", 1);
        awaitReports("eventType=A%7CB", 1);
    }

    private void submitRole(String callType, String level) {
        PoolRoleInfo role = new PoolRoleInfo();
        role.setCallType(callType);
        role.setServerID("s1");
        role.setRoleID("r1");
        role.setRoleName("Ann");
        role.setRoleLevel(level);
        PoolSdkHelper.submitRoleData(role, null);
    }

    @Test
    public void roleDataIsTrackedAndReportedByCallTypeAndEventsReachTapDB() throws Exception {
        TapDB.calls.clear();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The first two submissions report enterGame once between them and show no dialog.
        submitRole("1", "5");
        submitRole("2", "5");
        StandIn.await(() -> true);
        awaitReports("eventType=enterGame&roleId=r1&roleName=Ann&roleLevel=5&serverId=s1", 1);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Call type 3 reports roleUpgrade each time, even for a lower level, and the two calls
        // show one dialog.
        submitRole("3", "4");
        submitRole("3", "5");
        StandIn.await(() -> true);
        awaitReports("eventType=roleUpgrade", 2);
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
        // Four submissions send only three server-and-level pairs to TapDB, so one of the first
        // two sends none.
        assertEquals("[setServer s1, setLevel 5, setServer s1, setLevel 4, setServer s1, setLevel 5]", TapDB.calls.toString());
        assertEquals(3, StandIn.reports(activity, "eventType=enterGame").length() + StandIn.reports(activity, "eventType=roleUpgrade").length());

        // af_monthcard reaches TapDB as the event monthly, while the report keeps the original
        // name.
        PoolSdkHelper.trackEvent(activity, "af_monthcard", new HashMap<>());
        assertEquals("onEvent monthly", TapDB.calls.get(6));
        awaitReports("eventType=af_monthcard", 1);
    }
}
