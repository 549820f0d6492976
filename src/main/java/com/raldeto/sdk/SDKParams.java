/*
 * Wraps the loaded Properties; getString returns null for any key the file lacks.
 */
package com.raldeto.sdk;

import java.util.Properties;

/**
 * developer_config.properties 中的参数。
 */
public class SDKParams {
    private Properties configs;

    public SDKParams(Properties configs) {
        this.configs = configs;
    }

    public String getString(String key) {
        return configs.getProperty(key);
    }
}
