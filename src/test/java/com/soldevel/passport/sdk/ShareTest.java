/*
 * Tests the SDK's share calls. Each call builds an intent aimed at a sharing app's package, which
 * must be installed in the shadow package manager, and reports the outcome as a string to the
 * feedDelegete, collected here in feeds. A static lastClick time throttles repeated shares, so
 * setUp resets it and the tests move it back to step past the window. Image shares are checked by
 * reading the stream Uri back through the content resolver and comparing its bytes with the
 * bitmap's JPEG.
 */
package com.soldevel.passport.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String LINK = "https://localhost/news";
    private Activity activity;
    private final List<String> feeds = new ArrayList<>();
    /**
     * Collects, in order, every string the share calls report.
     */
    private final SDKTxwyPassport.feedDelegete delegate = feeds::add;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // lastClick is static and so lives on between tests; zero puts the last click far enough
        // in the past for the first share to go through.
        SDKTxwyPassport.lastClick = 0;
    }

    /**
     * Registers a bare PackageInfo for each name so the SDK finds those apps installed.
     */
    private void install(String... packages) {
        for (String name : packages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void linkFeedReportsOnceThrottlesAndNeedsFacebook() {
        // With no app installed nothing starts, and one failure message is reported.
        SDKTxwyPassport.feedWithLink(activity, LINK, delegate);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(Arrays.asList("Sharing failed: the app is not installed."), feeds);

        install("com.facebook.katana");
        // Moving lastClick back by 3 clears the throttle set by the previous call; the call after
        // it, still inside the window, is dropped.
        SDKTxwyPassport.lastClick -= 3;
        SDKTxwyPassport.feedWithLink(activity, LINK, delegate);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals("com.facebook.katana", started.intent.getPackage());
        assertEquals(LINK, started.intent.getStringExtra(Intent.EXTRA_TEXT));

        SDKTxwyPassport.feedWithLink(activity, "msg", LINK, delegate);
        assertNull("within 3 s: dropped", shadowOf(activity).getNextStartedActivityForResult());

        // handleActivityResult claims only the share's own request code. It returns true for that
        // code twice, but feeds gains just one success, so a repeated result is not reported
        // again.
        assertFalse(SDKTxwyPassport.handleActivityResult(activity, 1, Activity.RESULT_OK, null));
        assertTrue(SDKTxwyPassport.handleActivityResult(activity, started.requestCode, Activity.RESULT_OK, null));
        assertTrue(SDKTxwyPassport.handleActivityResult(activity, started.requestCode, Activity.RESULT_OK, null));
        assertEquals(2, feeds.size());
        assertEquals("success", feeds.get(1));
    }

    @Test
    public void imageSharesSendUriOfTheBitmap() throws Exception {
        install("com.facebook.katana", "com.instagram.android", "com.twitter.android");
        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A quality-100 JPEG of the bitmap; the shares are expected to write exactly these bytes.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);

        SDKTxwyPassport.feedWithImage(activity, bmp, delegate);
        assertImage(jpeg, "com.facebook.katana", shadowOf(activity).getNextStartedActivityForResult().intent);

        // Reset so the throttle left by the previous image share does not drop this one.
        SDKTxwyPassport.lastClick = 0;
        SDKTxwyPassport.shareWithInstagram(activity, bmp);
        assertImage(jpeg, "com.instagram.android", shadowOf(activity).getNextStartedActivity());

        SDKTxwyPassport.twitterFeed(activity, "hi", new URL(LINK), bmp);
        Intent twitter = shadowOf(activity).getNextStartedActivity();
        assertImage(jpeg, "com.twitter.android", twitter);
        // The text is the message, a space, then the link.
        assertEquals("hi " + LINK, twitter.getStringExtra(Intent.EXTRA_TEXT));

        SDKTxwyPassport.shareImageToLine(activity, bmp);
        // The target intent is wrapped in EXTRA_INTENT; its package is copied from its component
        // so assertImage can check it.
        Intent line = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        line.setPackage(line.getComponent().getPackageName());
        assertImage(jpeg, "jp.naver.line.android", line);
    }

    /**
     * Reading the Uri through the content resolver also proves that the shared file can be opened.
     */
    private void assertImage(ByteArrayOutputStream jpeg, String app, Intent intent) throws Exception {
        assertEquals(app, intent.getPackage());
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(jpeg.toByteArray(), in.readAllBytes());
        }
    }
}
