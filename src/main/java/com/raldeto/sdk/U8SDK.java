package com.raldeto.sdk;

/**
 * U8 聚合层入口。
 */
public class U8SDK {
    private static U8SDK instance;

    private U8SDK() {
    }

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public SDKParams getSDKParams() {
        throw new UnsupportedOperationException("part F");
    }
}
