package com.raldeto.util;

public class CommonUtil {
    public static final String GAME_TAG = "King";

    public static String getCdnUrl() {
        throw new UnsupportedOperationException("part F");
    }
}
