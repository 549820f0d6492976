/*
 * Robolectric tests of the expansion file checks and the language setting in SDKTxwyPassport. Each
 * check looks at main.1.<package>.obb in the activity's obb folder, which lies under a temporary
 * external storage root, and answers through VerifyObbFileListener, whose last answer is kept in
 * success and message. The size check answers on the calling thread, whereas an md5 check given a
 * digest may answer later, so those assertions wait for a message. An empty size or digest
 * argument falls back to the txwy_obbfile_size or txwy_obbfile_md5 setting.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.SP;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import tw.talbeto.and.rs.Settings;
import tw.talbeto.and.rs.StandIn;

@RunWith(RobolectricTestRunner.class)
public class ObbAndLanguageTest {
    /**
     * 1048576 bytes, the margin the size tests probe.
     */
    private static final long MB = 1024 * 1024;
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private Activity activity;
    private boolean success;
    private String message;

    @Before
    public void setUp() {
        // The obb folder lies on external storage, so storage is marked mounted and rooted at the
        // temporary folder, which JUnit deletes after each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir(storage.getRoot().getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so that a check which never answers leaves it null.
        message = null;
    }

    private void writeObb(byte[] content) throws Exception {
        File dir = activity.getObbDir();
        dir.mkdirs();
        // The file name the checks look for: main, version 1 and the app's package.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.1." + activity.getPackageName() + ".obb"))) {
            out.write(content);
        }
    }

    private final SDKTxwyPassport.VerifyObbFileListener listener = new SDKTxwyPassport.VerifyObbFileListener() {
        @Override
        public void onVerifyFinish(boolean ok, String failedError) {
            success = ok;
            message = failedError;
        }
    };

    @Test
    public void sizeCheckAcceptsEqualAndWithinOneMegabyteOnly() throws Exception {
        writeObb(new byte[1000]);
        SDKTxwyPassport.verifyObbFileSize(activity, 1000, listener);
        assertTrue(message, success);

        // An expected size of 1000 + MB - 1 exceeds the file's 1000 bytes by 1048575, less than a
        // megabyte, so the check still passes, with code 90004.
        SDKTxwyPassport.verifyObbFileSize(activity, 1000 + MB - 1, listener);
        assertEquals("Success 90004", message);
        assertTrue(success);

        // A difference of exactly 1048576 fails, with 90006.
        SDKTxwyPassport.verifyObbFileSize(activity, 1000 + MB, listener);
        assertFalse(success);
        assertTrue(message, message.startsWith("Error Code:90006"));
    }

    @Test
    public void sizeCheckReportsMissingFileAndUsesSettingForEmptyArgument() throws Exception {
        SDKTxwyPassport.verifyObbFileSize(activity, 10, listener);
        // There is no obb file yet, so the check fails with 90002.
        assertEquals("Error Code:90002", message);

        writeObb(new byte[10]);
        // Reset so that a missing answer can be told apart from the previous one.
        message = null;
        SDKTxwyPassport.verifyObbFileSize(activity, 0, listener);
        // An expected size of 0 with no setting gets no answer at all.
        assertEquals("no setting: no answer", null, message);

        // A setting of 10 matches the 10-byte file, so an expected size of 0 uses it and succeeds.
        Settings.put(activity, "txwy_obbfile_size", "10");
        SDKTxwyPassport.verifyObbFileSize(activity, 0, listener);
        assertTrue(message, success);
    }

    @Test
    public void md5CheckComparesFileDigestAndFallsBackToSetting() throws Exception {
        writeObb("obb".getBytes("UTF-8"));
        // The digest of the same text the file holds, so this check matches.
        String md5 = CometUtility.md5("obb");

        SDKTxwyPassport.verifyObbFileMd5(activity, md5, listener);
        StandIn.await(() -> message != null);
        assertTrue(message, success);

        message = null;
        SDKTxwyPassport.verifyObbFileMd5(activity, CometUtility.md5("other"), listener);
        StandIn.await(() -> message != null);
        // The digest of other text fails, with 80003.
        assertTrue(message, message.startsWith("Error Code:80003"));

        message = null;
        SDKTxwyPassport.verifyObbFileMd5(activity, "", listener);
        // An empty digest with no setting fails at once with 80001, without any wait.
        assertEquals("Error Code:80001", message);

        message = null;
        Settings.put(activity, "txwy_obbfile_md5", md5);
        SDKTxwyPassport.verifyObbFileMd5(activity, "", listener);
        StandIn.await(() -> message != null);
        assertTrue(message, success);

        message = null;
        // null is handled like an empty digest and also uses the setting.
        SDKTxwyPassport.verifyObbFileMd5(activity, null, listener);
        StandIn.await(() -> message != null);
        assertTrue(message, success);
    }

    @Test
    public void setLanguageStoresIdAndSetsLocale() {
        SDKTxwyPassport.setLanguage(activity, "ko");
        // The id "ko" is stored as "kr", and the SDK locale becomes Korean.
        assertEquals("kr", SP.getString(activity, Constants.LANGUAGE, ""));
        assertEquals(Locale.KOREAN, CometOptions.lang);
        // With no one signed in, userCenter only shows its sign-in message, now in Korean.
        SDKTxwyPassport.userCenter(activity, "s1", "Nick", "1.0"); // signed out: a message
        assertEquals("먼저 로그인해 주세요.", StandIn.toast());

        // An empty id falls back to "en" and English.
        SDKTxwyPassport.setLanguage(activity, "");
        assertEquals("en", SP.getString(activity, Constants.LANGUAGE, ""));
        assertEquals(Locale.ENGLISH, CometOptions.lang);
    }
}
