/*
 * Static bridge that the game engine calls to turn resource names into download jobs for
 * DownloadUtil, to delete resource files, to record progress and to collect downloaded file names
 * in two lists. Every file path resolves under gameDir, so MainActivity.onCreate must have set it
 * before any of these methods runs.
 */
package com.raldeto.king;

import android.util.Log;

import com.raldeto.util.CommonUtil;
import com.raldeto.util.DownloadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏引擎与平台之间的桥。下列静态状态由引擎读取：进度，以及已下载文件的两个列表
 * （引擎把它们作为 downloadContent / mustDownloadContent 交回 UpdateUtil.checkUpdate）。
 */
public class YAPlatform {
    /** 游戏资源目录（应用的 files 目录下），由 MainActivity 设置 */
    public static String gameDir;
    /**
     * Last count passed to updateProgress, stored without any range check.
     */
    public static int progress;
    public static boolean isShowProgress;
    /** "版本/路径" 形式的已下载文件 */
    public static final ArrayList<String> downloadList = new ArrayList<>();
    public static final ArrayList<String> mustDownloadList = new ArrayList<>();

    /** resList 的每项为 "版本/路径"：从 CDN 的 版本/路径 下载到资源目录下的 路径 */
    public static void updateResList(List<String> resList) {
        Log.i(CommonUtil.GAME_TAG, "updateResList: " + resList);
        Map<String, String> downloadMap = new LinkedHashMap<>();
        for (String res : resList) {
            // Everything after the first slash is the local path, so "12/ui/a.png" gives
            // "ui/a.png"; with no slash, indexOf returns -1 and the whole name is kept.
            String path = res.substring(res.indexOf('/') + 1);
            // Key is the CDN URL of the full name and value is the parent directory of the target
            // file, e.g. gameDir/ui; LinkedHashMap keeps input order, and a repeated name
            // collapses into one entry.
            downloadMap.put(CommonUtil.getCdnUrl() + "/" + res, new File(gameDir, path).getParent());
        }
        DownloadUtil.batch(downloadMap, true);
    }

    public static void updateProgress(int count, boolean isShowProgress) {
        Log.i(CommonUtil.GAME_TAG, "updateProgress: " + count);
        progress = count;
        YAPlatform.isShowProgress = isShowProgress;
    }

    /**
     * Synchronized on the class so concurrent callers cannot interleave their adds to the two
     * lists.
     */
    public static synchronized void writeDownloadFile(String path, boolean isMust) {
        Log.i(CommonUtil.GAME_TAG, String.format("writeDownloadFile: %s must=%b", path, isMust));
        (isMust ? mustDownloadList : downloadList).add(path);
    }

    /** resList 为 ArrayList.toString() 的形式 "[a, b]" */
    public static void deleteResList(String resList) {
        Log.i(CommonUtil.GAME_TAG, "deleteResList: " + resList);
        // Strips the brackets and splits on ", ", so "[a, b]" gives a and b, while "[]" gives one
        // empty string that the check below skips.
        for (String path : resList.substring(1, resList.length() - 1).split(", ")) {
            if (!path.isEmpty()) {
                // The boolean result of delete is not checked, so a missing file passes silently.
                new File(gameDir, path).delete();
            }
        }
    }
}
