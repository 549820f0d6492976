/*
 * Holds an event name and its values map; XinDongSDK.trackEvent passes both unchanged to
 * PoolSdkHelper.
 */
package com.raldeto.sdk;

import java.util.Map;

/**
 * 游戏上报的事件：事件名和值。
 */
public class ReportParams {
    private String eventName;
    private Map<String, Object> values;

    public ReportParams(String eventName, Map<String, Object> values) {
        this.eventName = eventName;
        this.values = values;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
