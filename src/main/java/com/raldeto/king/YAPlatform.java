package com.raldeto.king;

import java.util.List;

/**
 * 游戏引擎与平台之间的桥。
 */
public class YAPlatform {

    public static void updateResList(List<String> resList) {
        throw new UnsupportedOperationException("part F");
    }

    public static void updateProgress(int count, boolean isShowProgress) {
        throw new UnsupportedOperationException("part F");
    }

    public static void writeDownloadFile(String path, boolean isMust) {
        throw new UnsupportedOperationException("part F");
    }

    public static void deleteResList(String resList) {
        throw new UnsupportedOperationException("part F");
    }
}
