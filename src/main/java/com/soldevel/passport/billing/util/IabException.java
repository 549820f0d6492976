package com.soldevel.passport.billing.util;

/**
 * Google Play 结算操作失败时抛出。
 */
public class IabException extends Exception {
}
