package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.glink.android.sdk.Glink;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDTermsFragment;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.ui.TxwyLoginThirdLayout;
import com.soldevel.passport.xdsdk.ui.TxwyTapLoginLayout;
import com.soldevel.passport.xdsdk.utils.SP;

import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import tw.talbeto.and.rs.Settings;
import tw.talbeto.and.rs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class PassportSignInTest {
    /**
     * Host activity for every SDK call, built anew in setUp for each test.
     */
    private Activity game;
    /**
     * Count of sign-in callbacks so far; JUnit makes a new instance per test, so it starts at 0
     * and is never reset within a test.
     */
    private int told;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureStarted();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registers the app with the SDK using fixed test values; setUp then blocks on the next
        // line so no test starts before that setup has stored WEB_PAYMENT_LEVEL.
        SDKTxwyPassport.setAppInfo(game, "20010", "king-app-key", "king", "en");
        StandIn.await(() -> SP.getInt(game, Constants.WEB_PAYMENT_LEVEL, -1) != -1); // the app settings' last value
    }

    /**
     * Calls signIn with the counting callback, asserts that the next activity started is
     * XDWayLoginActivity, and builds that activity from the same intent so its extras reach it.
     */
    private XDWayLoginActivity openScreen() {
        SDKTxwyPassport.signIn(game, () -> told++);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(XDWayLoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(XDWayLoginActivity.class, intent).setup().get();
    }

    /**
     * Looks the view up by its resource name through XDHelper.getIdentifier and clicks it at once.
     */
    private void click(Activity a, String id) {
        a.findViewById(XDHelper.getIdentifier(a, id, "id")).performClick();
    }

    /**
     * Waits until the count reaches times, then asserts it is exactly times, so an extra callback,
     * such as two sign-ins from one click, also fails.
     */
    private void signedIn(int times) throws Exception {
        StandIn.await(() -> told >= times);
        assertEquals(times, told);
    }

    /**
     * Waits for a fragment to exist in fl_content, then returns its wv_webview_show WebView, or
     * null while the fragment has no view yet.
     */
    private WebView web(FragmentActivity a) throws Exception {
        int fl = XDHelper.getIdentifier(a, "fl_content", "id");
        StandIn.await(() -> a.getSupportFragmentManager().findFragmentById(fl) != null);
        Fragment f = a.getSupportFragmentManager().findFragmentById(fl);
        return f.getView() == null ? null : (WebView) f.getView().findViewById(XDHelper.getIdentifier(a, "wv_webview_show", "id"));
    }

    /** The first link of the shown page that starts with prefix. */
    private String link(FragmentActivity a, String prefix) throws Exception {
        // The HTML is fetched again from the WebView's last loaded URL through StandIn.get; it is
        // not read out of the WebView.
        return find(StandIn.get(shadowOf(web(a)).getLastLoadedUrl()), prefix);
    }

    private static String find(String html, String prefix) {
        Matcher m = Pattern.compile(Pattern.quote(prefix) + "[^\"']*").matcher(html);
        assertTrue(html, m.find());
        return m.group().replace("&amp;", "&");
    }

    /**
     * Simulates a tap by calling the client's shouldOverrideUrlLoading directly instead of loading
     * the URL.
     */
    private void go(FragmentActivity a, String url) throws Exception {
        WebView w = web(a);
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, url);
        StandIn.await(() -> true);
    }

    /**
     * On a device the server has not seen, the guest button loads a page holding the verify-code
     * link, and following that link completes the sign-in.
     */
    private void signInAsGuest() throws Exception {
        XDWayLoginActivity screen = openScreen();
        click(screen, "login_guest_btn_layout_id");
        go(screen, link(screen, "comet://sdk_web_captcha?code="));
    }

    private SDKTxwyPassportInfo info() {
        return SDKTxwyPassport.getPassportInfo(game);
    }


    @Test
    public void guestSignInNeedsTheVerifyCodeOnlyOnANewDevice() throws Exception {
        assertEquals(0, SP.getInt(game, Constants.THIRD_PAY, -1));
        XDWayLoginActivity screen = openScreen();
        // Without the txwy_open_tap_loginview setting the screen's root view is
        // TxwyLoginThirdLayout; the second half of the test sets it and expects
        // TxwyTapLoginLayout.
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof TxwyLoginThirdLayout);
        click(screen, "login_guest_btn_layout_id");
        String code = link(screen, "comet://sdk_web_captcha?code=");
        // Loading the verify-code page alone must not count as a sign-in; only following the code
        // link does.
        assertEquals(0, told);
        go(screen, code);
        signedIn(1);
        assertTrue(screen.isFinishing());
        SDKTxwyPassportInfo first = info();
        // Guest names are built as guest followed by the uid, so uid 42 gives guest42.
        assertEquals("guest" + first.uid, first.uname);
        assertFalse(first.sid.isEmpty());

        SDKTxwyPassport.signOut(game);
        Settings.put(game, "txwy_open_tap_loginview", "true");
        screen = openScreen();
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0) instanceof TxwyTapLoginLayout);
        click(screen, "login_account_btn_layout_id"); // labelled phone: the phone page
        assertTrue(shadowOf(web(screen)).getLastLoadedUrl().contains("/phone/open?"));
        // This device is now known, so the guest button signs in directly and no verify-code link
        // is followed.
        click(screen, "login_guest_btn_layout_id");
        signedIn(2);
        assertEquals(first.uid, info().uid);

        // a stored session signs in again without a screen
        String sid = info().sid;
        SDKTxwyPassport.signIn(game, () -> told++);
        signedIn(3);
        assertNull(shadowOf(game).getNextStartedActivity());
        // Each sign-in from the stored session issues a new sid, so an equal sid would mean the
        // old one was reused.
        assertNotEquals(sid, info().sid);
        // a session the server does not know is dropped and the login screen opens
        SP.putString(game, Constants.SID, "stale");
        SDKTxwyPassport.signIn(game, () -> told++);
        // The screen starts only after the server's answer, so peek until it appears before
        // consuming it.
        StandIn.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(XDWayLoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertNull(info());
    }

    /**
     * Opens the account page and waits for the verify image, then reads the code by fetching
     * /api/getggimage for the stored DEVICEID. It fills the fields and clicks register, leaving
     * the caller to check the outcome.
     */
    private XDWayLoginActivity register(String name, String password) throws Exception {
        XDWayLoginActivity screen = openScreen();
        click(screen, "login_account_btn_layout_id");
        ImageView image = screen.findViewById(XDHelper.getIdentifier(screen, "img_verifycode", "id"));
        StandIn.await(() -> image.getDrawable() != null);
        String code = find(StandIn.get("/api/getggimage?device_id=" + SP.getString(game, Constants.DEVICEID, "")), "comet://sdk_web_captcha?code=");
        type(screen, "et_input_username", name);
        type(screen, "et_input_password", password);
        type(screen, "et_input_verifycode", code.substring(code.indexOf('=') + 1));
        click(screen, "btn_register");
        return screen;
    }

    private void type(Activity a, String id, String text) {
        ((TextView) a.findViewById(XDHelper.getIdentifier(a, id, "id"))).setText(text);
    }

    /** Opens the login screen with the sign-in page (txwy_open_login_html) and returns it. */
    private XDWayLoginActivity openPage() throws Exception {
        // Turns on the HTML sign-in page before the screen is built, and signs out first so signIn
        // shows a screen instead of reusing the stored session.
        Settings.put(game, "txwy_open_login_html", "true");
        SDKTxwyPassport.signOut(game);
        XDWayLoginActivity screen = openScreen();
        click(screen, "login_account_btn_layout_id");
        return screen;
    }

    @Test
    public void registerThenSignInByNameAndPassword() throws Exception {
        // An empty password is refused with a toast, and the password field masks what is typed.
        TextView password = register("nopassword", "").findViewById(XDHelper.getIdentifier(game, "et_input_password", "id"));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        StandIn.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Enter an account name and a password", StandIn.toast());
        // register returns right after the click; signedIn waits for the result, which arrives
        // later.
        register("newuser", "secret1");
        signedIn(1);
        int uid = info().uid;
        assertEquals("newuser", info().uname);

        // an account with a notice: the game is told after the notice page's continue link
        SDKTxwyPassport.signOut(game);
        XDWayLoginActivity screen = register("noticeuser", "secret2");
        // The notice page appears without counting a sign-in or storing passport info, so told
        // stays at 1 until the continue link is followed.
        String next = link(screen, "comet://sdk_webview_signin_continue");
        assertEquals(1, told);
        assertNull(info());
        go(screen, next);
        signedIn(2);
        assertEquals("noticeuser", info().uname);

        screen = openPage();
        // The link ends at name=, so the name and a pwd parameter are appended, as in link +
        // newuser&pwd=wrong.
        String pwd = link(screen, "comet://sdk_web_login?type=pwd&name=");
        int toasts = ShadowToast.shownToastCount();
        go(screen, pwd + "newuser&pwd=wrong");
        StandIn.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Wrong password", StandIn.toast());
        // An empty name is refused without another toast, which the toast count of toasts + 1
        // below confirms.
        go(screen, pwd + "&pwd=secret1");
        go(screen, pwd + "newuser&pwd=secret1");
        signedIn(3);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(uid, info().uid);

        // the queue page's end repeats the last sign-in
        screen = openPage();
        // Signs newuser in again without typing anything, so the uid matches the earlier one.
        go(screen, "cometid://signin_with_queue?inType=pwd");
        signedIn(4);
        assertEquals(uid, info().uid);
    }

    @Test
    public void phoneTokenAndThirdPartySignInsAndGuestBinding() throws Exception {
        XDWayLoginActivity screen = openPage();
        // The code request for a phone number returns a page, and its phone sign-in link is
        // followed directly.
        go(screen, find(StandIn.get("/phone/code?phone=0912345678"), "comet://sdk_web_login?type=phone"));
        signedIn(1);
        int phoneUid = info().uid;
        String sid = info().sid;

        screen = openPage();
        // Token sign-in reuses the stored account: the uid is the phone account's, but the sid is
        // new.
        go(screen, link(screen, "comet://sdk_web_login?type=token"));
        signedIn(2);
        assertEquals(phoneUid, info().uid);
        assertNotEquals(sid, info().sid);

        // a guest bound to facebook (user center link); facebook sign-in then gives the guest
        Settings.put(game, "txwy_open_login_html", null);
        SDKTxwyPassport.signOut(game);
        signInAsGuest();
        signedIn(3);
        int guest = info().uid;
        String guestSid = info().sid;
        SDKTxwyPassport.userCenter(game, "s1", "Nick", "1.0");
        MainActivity center = started();
        go(center, link(center, "comet://sdk_guest_bind_facebook"));
        // Binding replaces the session, so the test waits for the sid to change, then checks that
        // the account kept the guest uid.
        StandIn.await(() -> !guestSid.equals(info().sid));
        assertEquals(guest, info().uid);

        SDKTxwyPassport.signOut(game);
        // After the bind, iv_fb_login signs in to that same guest account.
        click(openScreen(), "iv_fb_login");
        signedIn(4);
        assertEquals(guest, info().uid);

        SDKTxwyPassport.signOut(game);
        click(openScreen(), "iv_gg_login");
        signedIn(5);
        // Each third-party button signs in a user whose name starts with that provider's name.
        assertTrue(info().uname.startsWith("google"));

        SDKTxwyPassport.signOut(game);
        // Set before openScreen so the screen built next has iv_twitter_login for the click.
        Settings.put(game, "txwy_login_facebook_or_twitter", "twitter");
        click(openScreen(), "iv_twitter_login");
        signedIn(6);
        assertTrue(info().uname.startsWith("twitter"));
    }

    private MainActivity started() {
        return Robolectric.buildActivity(MainActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private String shown(MainActivity a) throws Exception {
        return StandIn.get(shadowOf(web(a)).getLastLoadedUrl());
    }

    /**
     * A proxy request that answers isForMainFrame with mainFrame and any other call with the logo
     * image's Uri, so onReceivedError can tell a failed image from a failed page.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("isForMainFrame") ? mainFrame : Uri.parse(StandIn.BASE + "/logo.png"));
    }

    @Test
    public void webScreensShowTheirPagesForTheSignedInUser() throws Exception {
        // Before any sign-in, userCenter only shows a toast and starts nothing.
        SDKTxwyPassport.userCenter(game, "s1", "Nick", "1.0");
        assertEquals("Please sign in first.", StandIn.toast());
        assertNull(shadowOf(game).getNextStartedActivity());

        signInAsGuest();
        signedIn(1);
        String name = info().uname;
        SDKTxwyPassport.bugReport(game, "s1", "Nick", "1.0");
        MainActivity bug = started();
        assertTrue(shown(bug).contains("Report from Nick on server s1, version 1.0"));
        // Back on the report screen finishes it.
        bug.onBackPressed();
        assertTrue(bug.isFinishing());
        SDKTxwyPassport.iLikeWithSvrID(game, "s1", "Nick");
        assertTrue(shown(started()).contains("Like us, Nick of server s1"));
        SDKTxwyPassport.navigate(game, StandIn.BASE + "/api/usercenter");
        assertTrue(shown(started()).contains("Signed in as " + name));

        SDKTxwyPassport.userCenter(game, "s1", "Nick", "1.0");
        MainActivity center = started();
        assertTrue(shown(center).contains("Signed in as " + name));
        // The cafe widget link shows Glink's widget.
        go(center, "comet://switch_cafe_widget");
        assertTrue(Glink.isShowingWidget());
        go(center, "comet://sdk_webview_terms");
        Fragment terms = center.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(center, "fl_content", "id"));
        assertTrue(terms instanceof XDTermsFragment);
        ((ViewGroup) ((ViewGroup) terms.getView()).getChildAt(0)).getChildAt(0).performClick();
        assertFalse(SDKTxwyPassport.isFirbaseMessageSwitchOpen(game));
        center.onBackPressed();

        // autologin signs in again with the stored session
        String sid = info().sid;
        // Starting MainActivity with autologin=true signs in again from the stored session, and
        // the sid change shows that it happened.
        Robolectric.buildActivity(MainActivity.class, new Intent(game, MainActivity.class).putExtra("autologin", "true")).setup();
        StandIn.await(() -> !sid.equals(info().sid));

        // a failed image keeps the page; a failed page shows the no-network view
        WebView w = web(center);
        // The no-network view is the first child of the WebView's parent.
        View noNetwork = ((ViewGroup) w.getParent()).getChildAt(0);
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "no host"; }
        };
        // An error on a non-main-frame request leaves the no-network view hidden; the same error
        // on the main frame shows it.
        shadowOf(w).getWebViewClient().onReceivedError(w, request(false), error);
        assertEquals(View.GONE, noNetwork.getVisibility());
        shadowOf(w).getWebViewClient().onReceivedError(w, request(true), error);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());

        // The quit link signs out and finishes both the center and the game activity.
        go(center, "comet://sdk_web_game_quit");
        assertNull(info());
        assertTrue(center.isFinishing());
        assertTrue(game.isFinishing());
    }
}
