/*
 * Adapts the pool SDK's channel hooks to the SDKTxwyPassport library for account sign-in,
 * purchases, product price queries, role tracking, help and user centers and event tracking.
 * onCreate must run first: it stores the Activity in mContext, which the query, pay,
 * login-failure, help-center, activity-result and permission paths pass on. Login goes from the
 * passport sign-in callback through a PoolLoginChecker to loginListener, and a failed check signs
 * the user out. Payment first creates an order through PoolPayCreateOrder, then hands its query id
 * to the passport purchase. submitRoleData keeps the latest role in mRoleInfo for the two center
 * screens.
 */
package com.sybevio.app.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;

import com.sybevio.app.sdk.framework.PoolLoginChecker;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolPayCreateOrder;
import com.sybevio.app.sdk.framework.PoolPayInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderInfo;
import com.sybevio.app.sdk.framework.PoolPayOrderListener;
import com.sybevio.app.sdk.framework.PoolProxy;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSdkConfig;
import com.sybevio.app.sdk.framework.PoolSdkHelper;
import com.sybevio.app.sdk.framework.PoolSdkLog;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.sdk.billing.SkuDetails;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PoolProxyChannel extends PoolProxy {
    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static PoolProxyChannel instance;
    public static final String POOL_VIP_LEVEL_TO_TARGET_LEVEL = "af_vip_level_to_target_level";
    private Activity mContext;

    private PoolRoleInfo mRoleInfo = null;

    /**
     * Package-private, so code outside this package obtains the object through getInstance.
     */
    PoolProxyChannel() {
    }

    /**
     * The outer null check skips locking once the instance exists, and the inner check under the
     * class lock stops two threads racing past the first check from each creating one.
     */
    public static PoolProxyChannel getInstance() {
        if (instance == null) {
            synchronized (PoolProxyChannel.class) {
                if (instance == null) {
                    instance = new PoolProxyChannel();
                }
            }
        }

        return instance;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
        SDKTxwyPassport.onStop(activity);
    }

    public void onResume(Activity activity) {
        SDKTxwyPassport.onResume(activity);
    }

    public void onPause(Activity activity) {

    }

    public void onRestart(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void getChannelParams() {

    }

    /**
     * Marks the SDK as initialised, passes four config values to the passport library, then
     * reports code 11 to callBackListener.
     */
    public void onCreate(Activity activity) {
        mContext = activity;
        PoolSdkHelper.hasInit = true;
        String xd_appid = PoolSdkConfig.getConfigByKey("xd_appid");
        String xd_appkey = PoolSdkConfig.getConfigByKey("xd_appkey");
        String xd_fuid = PoolSdkConfig.getConfigByKey("xd_fuid");
        String xd_language = PoolSdkConfig.getConfigByKey("xd_language"); // 游戏使用语言

        SDKTxwyPassport.setAppInfo(activity, xd_appid, xd_appkey, xd_fuid, xd_language);

        callBackListener.poolSdkCallBack(11, "初始化成功");
    }

    /**
     * The custom string is saved before sign-in so loginCheck can attach it to the login info when
     * the asynchronous callback arrives.
     */
    public void login(Activity activity, String custom) {
        loginCustomString = custom;

        SDKTxwyPassport.signIn(activity, new SDKTxwyPassport.SignInDelegete() {

            public void txwyDidPassport() {
                // If the library returns no passport info, nothing is reported to loginListener,
                // so the caller gets neither success nor failure.
                SDKTxwyPassportInfo passportInfo = SDKTxwyPassport.getPassportInfo(activity);
                if (passportInfo != null) {
                    loginCheck(passportInfo);
                }
            }
        });
    }

    /**
     * Maps passport fields onto the pool login info: the session id becomes the token, the uid
     * becomes the open id and the user name goes into the other field, with the timestamp in
     * milliseconds.
     */
    private void loginCheck(SDKTxwyPassportInfo passportInfo) {
        PoolLoginInfo loginInfo = createLoginInfo();
        loginInfo.setToken(passportInfo.sid + "");
        loginInfo.setTimestamp(System.currentTimeMillis() + "");
        loginInfo.setOpenId(passportInfo.uid + "");
        loginInfo.setCustom(loginCustomString);
        loginInfo.setUserName("");
        loginInfo.setOther(passportInfo.uname);

        PoolLoginChecker loginChecker = new PoolLoginChecker(loginInfo, new PoolLoginListener() {

            public void onLoginSuccess(PoolLoginInfo checkedLoginInfo) {
                loginListener.onLoginSuccess(checkedLoginInfo);
            }

            public void onLoginFailed(String msg) {
                // A rejected login signs the passport out and reports logout success through
                // logoutListener, rather than calling onLoginFailed.
                PoolProxyChannel.this.logout(mContext);

            }
        });

        loginChecker.startCheck();
    }


    public boolean hasQueryWithProducts() {
        return true;
    }

    /**
     * Queries prices for every key of the map and reports them as one JSON object with callback
     * code 1000; the map values are not read.
     */
    public void queryWithProducts(Map<Object, Object> map) {
        PoolSdkLog.logError("queryWithProducts");
        Set<Object> keySet = map.keySet();
        // Every key must be a String, because copying them into a String array throws
        // ArrayStoreException for any other key type.
        Object[] array = keySet.toArray(new String[]{});

        final List<String> skuList = Arrays.asList((String[]) array);

        PoolSdkLog.logError("queryWithProducts--" + skuList.toString());
        SDKTxwyPassport.queryWithProducts(mContext, skuList, new SDKTxwyPassport.ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> productDetails) {
                // A null result produces no callback at all.
                if (productDetails != null) {
                    PoolSdkLog.logError("queryWithProducts开始解析");
                    JSONObject jsonObjectOut = new JSONObject();
                    int min = 1;
                    int max = productDetails.toArray().length;
                    // The counter runs from 1 to the list size and reads index i minus 1; with
                    // three details it reads indexes 0, 1 and 2. An empty list skips the loop and
                    // still sends an empty JSON object.
                    for (int i = min; i <= max; i++) {
                        SkuDetails skudetails = (SkuDetails) productDetails.toArray()[i - 1];
                        PoolSdkLog.logError("queryWithProducts--skudetails--" + skudetails);
                        if (skudetails != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                String displayPrice = skudetails.getDisplayPrice();
                                String price = skudetails.getPrice();
                                long priceAmountMicros = skudetails.getPriceAmountMicros();
                                String priceCurrencyCode = skudetails.getPriceCurrencyCode();
                                String sku = skudetails.getSku();
                                String title = skudetails.getTitle();

                                jsonObject.put("displayPrice", displayPrice);
                                jsonObject.put("price", price);
                                jsonObject.put("priceAmountMicros", priceAmountMicros);
                                jsonObject.put("priceCurrencyCode", priceCurrencyCode);
                                jsonObject.put("sku", sku);
                                jsonObject.put("title", title);

                                // Entries are keyed by sku, so a repeated sku replaces the earlier
                                // entry.
                                jsonObjectOut.put(sku, jsonObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                PoolSdkLog.logError("queryWithProducts解析数据失败");
                            }
                        }
                    }

                    PoolSdkLog.logError("queryWithProducts--上传的数据为" + jsonObjectOut.toString());
                    PoolProxyChannel.this.callBackListener.poolSdkCallBack(1000, jsonObjectOut.toString());

                }
            }
        });
    }


    public void pay(final Activity activity, final PoolPayInfo poolPayInfo) {
        // The order is created with the logged-in sdkUserId and the order-creation URL before the
        // store purchase starts.
        PoolPayCreateOrder createOrder = new PoolPayCreateOrder(poolPayInfo, sdkUserId, createPayCreateOrderUrl());
        createOrder.createOrder(activity, new PoolPayOrderListener() {
            public void onCreateOrderSuccess(PoolPayOrderInfo poolOrderInfo) {

                // The role level must be a numeric string, since Integer.parseInt throws
                // NumberFormatException otherwise, and the created order's query id travels with
                // the purchase.
                SDKTxwyPassport.payWithProductID(mContext, poolPayInfo.getProductID(), poolPayInfo.getServerID(), poolOrderInfo.getQueryId(), Integer.parseInt(poolPayInfo.getRoleLevel()), new SDKTxwyPassport.PaymentListener() {

                    public void onPayment(SkuDetails skuDetail) {
                        // Unlike the failure paths, the success path does not check payListenter
                        // for null. A cancel is reported as a failure with "cancel".
                        payListenter.onPaySuccess("" + skuDetail.toString());
                    }

                    @Override
                    public void onCancel() {
                        if (payListenter != null) {
                            payListenter.onPayFailed(poolPayInfo.getCustom(), "cancel");
                        }
                    }
                });
            }

            // An order-creation failure ends the payment here without opening the store purchase,
            // passing the error message on with the order's custom string.
            public void onCreateOrderFailed(String errorMsg) {
                if (payListenter != null) {
                    payListenter.onPayFailed(poolPayInfo.getCustom(), errorMsg);
                }

            }
        });
    }

    /**
     * callType must be non-null. Type 2 does nothing, 1 tracks the account, 3 tracks it and may
     * ask for a store review; any other value only updates mRoleInfo.
     */
    public void submitRoleData(Activity activity, PoolRoleInfo poolRoleInfo) {
        mRoleInfo = poolRoleInfo;
        String callType = poolRoleInfo.getCallType();

        if (callType.equals("2")) {//退出
        } else if (callType.equals("1")) {//登陆
            SDKTxwyPassport.trackAccount(activity, poolRoleInfo.getServerID(), Integer.valueOf(poolRoleInfo.getRoleLevel()));
        } else if (callType.equals("3")) {
            SDKTxwyPassport.trackAccount(activity, poolRoleInfo.getServerID(), Integer.valueOf(poolRoleInfo.getRoleLevel()));
            //角色等级等于配置的RoleLevel时弹出好评
            String reviewLevel = PoolSdkConfig.getConfigByKey("RoleLevel");
            String roleLevel = poolRoleInfo.getRoleLevel();
            // The match is an exact string comparison, so a level of "05" does not match a
            // configured "5".
            if (roleLevel.equals(reviewLevel)) {
                SDKTxwyPassport.storeReview(activity, new SDKTxwyPassport.storeReviewListener() {
                    @Override
                    public void onClickReview() {
                        //点击了好评
                    }

                    @Override
                    public void onClickWait() {
                    }

                    @Override
                    public void onClickRefuse() {
                    }
                });

            }

        }
    }

    /**
     * Before any role data arrives, server "1" and a placeholder role name are sent instead of the
     * stored role; the map argument is not read.
     */
    public void openAssistantCenter(Map<Object, Object> map) {
        PoolSdkLog.logError("调用openAssistantCenter");
        if (mRoleInfo != null) {
            SDKTxwyPassport.bugReport(mContext, mRoleInfo.getServerID(), mRoleInfo.getRoleName(), PoolSdkConfig.getConfigByKey("game_version"));
        } else {
            SDKTxwyPassport.bugReport(mContext, "1", "未登入", PoolSdkConfig.getConfigByKey("game_version"));
        }
    }

    public boolean hasAssistantCenter() {
        PoolSdkLog.logError("调用hasAssistantCenter");
        return true;
    }

    public boolean hasChannelCenter(Activity activity) {
        return true;
    }

    /**
     * Uses the same role fallback as openAssistantCenter, but opens on the given Activity instead
     * of mContext.
     */
    public void openChannelCenter(final Activity activity) {
        if (mRoleInfo != null) {
            SDKTxwyPassport.userCenter(activity, mRoleInfo.getServerID(), mRoleInfo.getRoleName(), PoolSdkConfig.getConfigByKey("game_version"));
        } else {
            SDKTxwyPassport.userCenter(activity, "1", "未登入", PoolSdkConfig.getConfigByKey("game_version"));
        }
    }

    @Override
    public boolean hasExitDialog() {
        return false;
    }

    public void showExitDialog(Activity activity) {

    }

    /**
     * The confirm button reports 1 and the cancel button reports -1 to exitDialogListener; the
     * dialog itself does not end the game.
     */
    private void exitDialog(Activity activity) {
        AlertDialog.Builder exitDialogBuilder = new AlertDialog.Builder(activity);
        exitDialogBuilder.setTitle("确定要退出游戏吗？");
        exitDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(1, "退出成功");
            }
        });
        exitDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                exitDialogListener.onDialogResult(-1, "取消退出");
            }
        });
        exitDialogBuilder.show();
    }

    @Override
    public boolean hasSwitchAccount() {
        return false;
    }

    @Override
    public void switchAccount(Activity activity) {

    }

    @Override
    public boolean hasLogout() {
        return true;
    }

    /**
     * logoutListener is told of success straight after signOut, without waiting for any result
     * from the library.
     */
    @Override
    public void logout(Activity activity) {
        SDKTxwyPassport.signOut(activity);
        logoutListener.onLogoutSuccess();
    }

    /**
     * Results the passport library handles stop here; all others go to the superclass handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (SDKTxwyPassport.handleActivityResult(mContext, requestCode, resultCode, data)) {

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKTxwyPassport.onRequestPermissionsResult(mContext, requestCode, permissions, grantResults);
    }

    /**
     * The superclass always sees the event first; the switch then forwards some event types to the
     * passport library under its own event names.
     */
    @Override
    public void trackEvent(Context context, String eventType, Map<String, Object> eventObject) {
        super.trackEvent(context, eventType, eventObject);
        PoolSdkLog.logError("trackEvent--type=" + eventType);

        switch (eventType) {
            // This event type and any type not listed reach only the superclass tracker.
            case "af_firstday_level":
                break;
            case "af_fisrt_purchase":
                // Each forwarding branch casts the context to Activity, so the caller must pass an
                // Activity for these event types or a ClassCastException follows.
                SDKTxwyPassport.evtTrack((Activity) context, "firstbuy");
                break;
            case "af_greatvalue":
                SDKTxwyPassport.evtTrack((Activity) context, "recharge3290");
                break;
            case "af_monthcard":
                SDKTxwyPassport.evtTrack((Activity) context, "monthly");
                break;
            case "af_join_guild":
                SDKTxwyPassport.evtTrack((Activity) context, "joinfederation");
                break;
            case "af_first_purchase_fund":
                SDKTxwyPassport.evtTrack((Activity) context, "fund");
                break;
            case POOL_VIP_LEVEL_TO_TARGET_LEVEL:
                SDKTxwyPassport.evtTrack((Activity) context, "vip5");
                break;
        }
    }
}
