/*
 * Robolectric tests that start the game's launcher activity and check what the game is told
 * through lines under CommonUtil.GAME_TAG: init, login, logout and product query results. They
 * also check the calls that reach TapDB and the reports read back through StandIn.reports. setUp
 * builds a fresh MainActivity for each test, signInAsGuest drives the passport login screen, and
 * told() reads back the "game told: " lines that the assertions compare against.
 */
package com.raldeto.king;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.android.vending.billing.StandInBillingService;
import com.raldeto.sdk.ReportParams;
import com.raldeto.sdk.UserExtraData;
import com.raldeto.sdk.XinDongUser;
import com.raldeto.util.CommonUtil;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.tapdb.sdk.TapDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import tw.talbeto.and.rs.StandIn;

/** The program's start: the launcher activity brings up the SDKs; the test does the game engine's part. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private ActivityController<MainActivity> controller;
    private MainActivity game;
    private XinDongUser user;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureStarted();
        // Cleared before the activity is built, so the list holds exactly this activity's calls,
        // starting with the onResume that setup() makes; the lifecycle test expects that first
        // entry.
        TapDB.calls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
        user = game.getUserPlugin();
    }

    /**
     * Runs after every test, whether it passed or failed, and prints each line the game was told
     * as a record of the run.
     */
    @After
    public void printWhatTheGameIsTold() {
        for (String line : told("")) {
            System.out.println(line);
        }
    }

    private List<String> told(String prefix) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(CommonUtil.GAME_TAG)) {
            // The prefix follows "game told: ", so told("login") matches only login lines, while
            // told("") matches every line.
            if (item.msg.startsWith("game told: " + prefix)) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** The login screen the game's login opens; the guest signs in with the code its verify page shows. */
    private SDKTxwyPassportInfo signInAsGuest() throws Exception {
        user.login();
        // The login screen is started asynchronously; peeking waits without consuming the intent,
        // which the next line then takes.
        StandIn.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(XDWayLoginActivity.class.getName(), intent.getComponent().getClassName());
        StandIn.signInAsGuest(intent);
        // Returns only once the game has been told of the login, so the passport info read next is
        // already set.
        StandIn.await(() -> told("login").size() == 1);
        return SDKTxwyPassport.getPassportInfo(game);
    }

    @Test
    public void startingTellsTheGameInitSuccess() {
        assertEquals(Arrays.asList("game told: init code=11 msg=初始化成功"), told("init"));
    }

    @Test
    public void lifecycleAndPermissionResultsReachThePoolSdk() throws Exception {
        // pause() adds no TapDB call and stop() adds onStop, so the list is the setup's onResume
        // followed by onStop.
        controller.pause().stop();
        assertEquals(Arrays.asList("onResume", "onStop"), TapDB.calls);
        // The test expects this grant of READ_PHONE_STATE under request code 56 to lead to exactly
        // one report with eventType=open.
        game.onRequestPermissionsResult(56, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {PackageManager.PERMISSION_GRANTED});
        StandIn.await(() -> StandIn.reports(game, "eventType=open").length() == 1);
    }

    @Test
    public void guestLoginTellsThePassportUidAndLogoutTellsTheGame() throws Exception {
        SDKTxwyPassportInfo info = signInAsGuest();
        // The openId and token the game receives are the passport's uid and sid.
        assertEquals(Arrays.asList("game told: login openId=" + info.uid + " token=" + info.sid), told("login"));
        user.logout();
        StandIn.await(() -> told("logout").size() == 1);
        // Logout also clears the stored passport info.
        assertNull(SDKTxwyPassport.getPassportInfo(game));
    }

    /**
     * Submits role r7 on server s1 with the given data type and level; the roleId=r7 reports
     * checked below depend on these values.
     */
    private void submitRole(int type, String level) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setRoleID("r7");
        data.setRoleName("Knight");
        data.setRoleLevel(level);
        data.setServerID("s1");
        data.setServerName("Server 1");
        user.submitExtraData(data);
    }

    @Test
    public void roleDataEventsAccountCenterAndProductsGoThroughThePoolSdk() throws Exception {
        signInAsGuest();
        // Cleared after login, so the list holds only the calls caused by the role data and the
        // event below.
        TapDB.calls.clear();
        submitRole(UserExtraData.TYPE_ENTER_GAME, "3");
        submitRole(UserExtraData.TYPE_LEVEL_UP, "4");
        user.trackEvent(new ReportParams("af_fisrt_purchase", new HashMap<>()));
        StandIn.await(() -> TapDB.calls.contains("onEvent firstbuy"));
        // Each role submission gives setServer and then setLevel, in submission order, and the
        // event af_fisrt_purchase reaches TapDB as firstbuy.
        assertEquals(Arrays.asList("setServer s1", "setLevel 3", "setServer s1", "setLevel 4", "onEvent firstbuy"), TapDB.calls);
        StandIn.await(() -> StandIn.reports(game, "roleId=r7").length() == 2);
        JSONArray reports = StandIn.reports(game, "roleId=r7");
        List<String> roleEvents = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            roleEvents.add(reports.getJSONObject(i).getString("eventType") + " " + reports.getJSONObject(i).getString("roleLevel"));
        }
        // The two reports may arrive in either order, so they are sorted before comparing:
        // enterGame comes from the TYPE_ENTER_GAME submission at level 3, and roleUpgrade from
        // TYPE_LEVEL_UP at level 4.
        Collections.sort(roleEvents);
        assertEquals(Arrays.asList("enterGame 3", "roleUpgrade 4"), roleEvents);

        user.showAccountCenter();
        StandIn.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent center = shadowOf(game).getNextStartedActivity();
        // The account center screen gets type userCenter and takes its nickname from the role name
        // submitted above.
        assertEquals("userCenter", center.getStringExtra("type"));
        assertEquals("Knight", center.getStringExtra("nickname"));

        Application app = game.getApplication();
        // The product query goes to the store's billing service, so that service is bound first.
        StandIn.bindStore(app, new StandInBillingService(app));
        Map<Object, Object> products = new HashMap<>();
        products.put("com.king.gem60", "");
        user.callFunc("queryWithProducts", products);
        // Code 1000 marks the result line for the product query; its JSON carries the store's
        // title for the product.
        StandIn.await(() -> told("result code=1000").size() == 1);
        assertTrue(told("result").get(0).contains("\"title\":\"60 Gems\""));
    }
}
