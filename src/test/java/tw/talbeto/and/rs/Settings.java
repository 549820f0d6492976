package tw.talbeto.and.rs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;

/**
 * Changes a passport setting (manifest meta-data) for one test; null removes it.
 */
public final class Settings {
    private Settings() {
    }

    public static void put(Context ctx, String key, String value) {
        // Edits Robolectric's own mutable copy of the package info, so the app's later reads see
        // the change.
        Bundle metaData = shadowOf(ctx.getPackageManager())
                .getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData;
        if (value == null) {
            metaData.remove(key);
        } else {
            metaData.putString(key, value);
        }
    }
}
