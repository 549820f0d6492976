package tw.talbeto.and.rs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Starts stubs/server/StandInServer.java as its own process (once per test run) and waits until it
 * answers; tests then reach it at https://localhost:PORT as the shipped settings say.
 */
public final class StandIn {
    public static final int PORT = Integer.getInteger("standin.port", 18443);
    public static final String BASE = "https://localhost:" + PORT;

    private StandIn() {
    }

    public static synchronized void ensureStarted() throws Exception {
        if (listening()) {
            return;
        }
        File stubs = new File(System.getProperty("standin.dir", "stubs")).getAbsoluteFile();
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
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        long deadline = System.currentTimeMillis() + 60_000;
        while (!listening()) {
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
}
