package com.raldeto.sdk;

/**
 * developer_config.properties 中的参数。
 */
public class SDKParams {
}
