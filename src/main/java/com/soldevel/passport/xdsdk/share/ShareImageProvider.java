/*
 * Content provider that serves the single share image. Every Uri maps to the same cache file,
 * which is opened read-only whatever mode is requested. All query and write operations do nothing
 * and return null or 0.
 */
package com.soldevel.passport.xdsdk.share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * 只读地提供 ShareHelper 写下的分享图片；对方应用凭分享 Intent 给的读权限读取。
 */
public class ShareImageProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Throws FileNotFoundException when no image has been written yet.
        return ParcelFileDescriptor.open(ShareHelper.imageFile(getContext()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Matches the JPEG format that ShareHelper writes.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
