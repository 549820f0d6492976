package tw.talbeto.and.rs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.sybevio.app.sdk.framework.Installation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts stubs/server/StandInServer.java as its own process (once per test run) and waits until it
 * answers; tests then reach it at https://localhost:PORT as the shipped settings say.
 */
public final class StandIn {
    /**
     * The app reaches the server only if its settings name this same port.
     */
    public static final int PORT = Integer.getInteger("standin.port", 18443);
    public static final String BASE = "https://localhost:" + PORT;

    private StandIn() {
    }

    /**
     * Synchronized so parallel callers start one server; anything already listening on PORT is
     * taken as the server.
     */
    public static synchronized void ensureStarted() throws Exception {
        if (listening()) {
            return;
        }
        File stubs = new File(System.getProperty("standin.dir", "stubs")).getAbsoluteFile();
        // Runs the server from its source file (Java 11 or later); an unset standin.keystore or
        // standin.password makes start() throw NullPointerException.
        ProcessBuilder pb = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                new File(stubs, "server/StandInServer.java").getPath(),
                String.valueOf(PORT),
                System.getProperty("standin.keystore"),
                System.getProperty("standin.password"),
                stubs.getParentFile().getPath());
        pb.redirectErrorStream(true);
        pb.redirectOutput(new File(stubs.getParentFile(), "target/standin.log"));
        final Process process = pb.start();
        // Kills the server when the test JVM exits; later calls find it listening and return
        // early.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 60_000;
        while (!listening()) {
            // A server that exits early, such as one that fails to compile, fails at once instead
            // of after 60 s.
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("stand-in server did not start; see target/standin.log");
            }
            Thread.sleep(200);
        }
    }

    private static boolean listening() {
        try (Socket ignored = new Socket("localhost", PORT)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** GET a stand-in address directly (as a browser would), returning the body. */
    public static String get(String pathAndQuery) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(pathAndQuery.startsWith("http") ? pathAndQuery : BASE + pathAndQuery).openConnection();
        // Bodies of 4xx and 5xx replies are read from the error stream, so callers still get them.
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** Waits (up to 15 s) until the condition holds, running the main looper in between. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("condition not reached in time");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** The reports of this device that the pool server got, matching the query. */
    public static JSONArray reports(Context ctx, String query) throws Exception {
        // The query is appended as is, so the caller must URL-encode it.
        return new JSONObject(get("/pool/reports?deviceId=" + Installation.reportDeviceId(ctx) + "&" + query)).getJSONArray("reports");
    }

    /** Binds the app's store billing service to the store stand-in. */
    public static void bindStore(Application app, StandInBillingService store) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    /** On the login screen the intent opens, the guest of a new device signs in with the code its verify page shows. */
    public static void signInAsGuest(Intent loginScreen) throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(XDWayLoginActivity.class, loginScreen).setup().get();
        screen.findViewById(XDHelper.getIdentifier(screen, "login_guest_btn_layout_id", "id")).performClick();
        int fl = XDHelper.getIdentifier(screen, "fl_content", "id");
        await(() -> screen.getSupportFragmentManager().findFragmentById(fl) != null);
        WebView web = screen.getSupportFragmentManager().findFragmentById(fl).getView()
                .findViewById(XDHelper.getIdentifier(screen, "wv_webview_show", "id"));
        // Fetches the verify page itself and finds the link in its source, since the WebView here
        // renders nothing.
        Matcher code = Pattern.compile("comet://sdk_web_captcha\\?code=[^\"']*").matcher(get(shadowOf(web).getLastLoadedUrl()));
        assertTrue(code.find());
        // &amp; is undone as in HTML; passing the link to the WebViewClient acts as tapping it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, code.group().replace("&amp;", "&"));
    }

    /** The text of the latest toast (the SDK's toasts show their own view). */
    public static String toast() {
        // Assumes the view is a ViewGroup whose first child is the TextView; with no toast yet it
        // throws.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }
}
