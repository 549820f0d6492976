package com.raldeto.sdk;

/**
 * 游戏上报的事件：事件名和值。
 */
public class ReportParams {
}
