/*
 * Holds the log tag and reads CDN_URL from U8SDK's parameters, so getCdnUrl requires that
 * U8SDK.init has run.
 */
package com.raldeto.util;

import com.raldeto.sdk.U8SDK;

public class CommonUtil {
    public static final String GAME_TAG = "King";

    /** developer_config.properties 中的 CDN 地址 */
    public static String getCdnUrl() {
        return U8SDK.getInstance().getSDKParams().getString("CDN_URL");
    }
}
