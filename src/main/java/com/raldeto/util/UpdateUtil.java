/*
 * Compares CDN resource manifests, each a JSON object mapping a file path to the version that
 * holds it. The latest manifest is fetched first; sound and db files not already in
 * downloadContent go into the static soundAndDbList, and other files newer than nativeVersion and
 * not in mustDownloadContent go to YAPlatform.updateResList. Only after that parse, and only when
 * nativeVersion is older, the native manifest is fetched and its keys missing from the latest one
 * are sent to YAPlatform.deleteResList. Each fetch starts its own thread.
 */
package com.raldeto.util;

import android.util.Log;

import com.raldeto.king.YAPlatform;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {

    /**
     * Filled by checkUpdate and never cleared in this class, so repeated checks append to it.
     */
    public static ArrayList<String> soundAndDbList = new ArrayList<>();
    public static void checkUpdate(final int nativeVersion, final int version, final String downloadContent, final String mustDownloadContent) {
        Log.i(CommonUtil.GAME_TAG, String.format("checkUpdate: nativeVersion=%d version=%d", nativeVersion, version));
        // 所有的资源
        final ArrayList<String> allResList = new ArrayList<>();
        // 更新的资源
        final ArrayList<String> updateResList = new ArrayList<>();
        // 获取最新版本的资源列表
        requestVersionData(version, new HttpUtil.HttpListener() {
            @Override
            public void onListener(String data) {
                Log.i(CommonUtil.GAME_TAG, String.format("Latest version %d data:%s", version, data));
                // A failed request ends the check without calling updateResList or the deletion
                // pass.
                if(data == null) return;
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // A non-integer value throws JSONException, which aborts parsing and skips
                        // the deletion pass.
                        int value = jsonObject.getInt(key);
                        boolean isSoundAndDb = key.indexOf("resource/config/sound") >= 0 || key.indexOf("resource/db") >= 0;
                        // Example: key resource/db/x.db with value 12 becomes 12/resource/db/x.db,
                        // its path under the CDN base.
                        String filePath = String.format("%d/%s", value, key);
                        allResList.add(key);
                        if(isSoundAndDb) {
                            // A substring test, so any occurrence of the path inside
                            // downloadContent counts as already downloaded.
                            if(downloadContent.indexOf(filePath) < 0) soundAndDbList.add(filePath);
                        } else {
                            // Example: nativeVersion 10 and value 12 lists the file unless
                            // mustDownloadContent already contains 12/path.
                            if(value > nativeVersion && mustDownloadContent.indexOf(filePath) < 0) updateResList.add(filePath);
                        }
                    }
                    YAPlatform.updateResList(updateResList);
                } catch (JSONException e) {
                    Log.i(CommonUtil.GAME_TAG, e.getMessage());
                    return;
                }

                // Started here so allResList is complete before native keys are checked against
                // it.
                if(nativeVersion < version){
                    requestVersionData(nativeVersion, new HttpUtil.HttpListener() {
                        @Override
                        public void onListener(String data) {
                            Log.i(CommonUtil.GAME_TAG, String.format("Native version %d data:%s", nativeVersion, data));
                            if(data != null) {
                                ArrayList<String> deleteResList = new ArrayList<>();
                                try {
                                    JSONObject jsonObject = new JSONObject(data);
                                    Iterator<String> iterator = jsonObject.keys();
                                    while (iterator.hasNext()) {
                                        String key = iterator.next();
                                        if(!allResList.contains(key)) {
                                            Log.i(CommonUtil.GAME_TAG, "king del key: " + key);
                                            deleteResList.add(key);
                                        }
                                    }
                                    // Passes the list in List.toString form, e.g. [a, b].
                                    YAPlatform.deleteResList(deleteResList.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    private static void requestVersionData(final int version, final HttpUtil.HttpListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Builds base/version/version.json, e.g. base/12/12.json for version 12.
                String versionCdnUrl = String.format("%s/%d/%d.json", CommonUtil.getCdnUrl(), version, version);
                HttpUtil.reqHttp(versionCdnUrl, listener);
            }
        }).start();
    }


}
