/*
 * Singleton that sends each user-plugin operation to PoolSdkHelper and turns the pool SDK's
 * callbacks into U8SDK calls, which then reach the game's listener. initSDK must come first: it
 * registers the general result callback and the logout callback, and it takes its context from
 * U8SDK, so U8SDK.init has to have run. Login hands the pool SDK the custom string stored by
 * setupWithParams. Most outcomes come back through pool SDK callbacks. callFunc is the exception,
 * since it reports a direct return value at once.
 */
package com.raldeto.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.raldeto.util.CommonUtil;
import com.sybevio.app.sdk.framework.PoolExitListener;
import com.sybevio.app.sdk.framework.PoolLoginInfo;
import com.sybevio.app.sdk.framework.PoolLoginListener;
import com.sybevio.app.sdk.framework.PoolLogoutListener;
import com.sybevio.app.sdk.framework.PoolRoleInfo;
import com.sybevio.app.sdk.framework.PoolSDKCallBackListener;
import com.sybevio.app.sdk.framework.PoolSdkHelper;

import java.util.Map;

/**
 * 通过 PoolSdkHelper 完成 XinDongUser 的各项调用，结果经 U8SDK 交给游戏。
 */
public class XinDongSDK {
    /** 池 SDK 初始化成功的回调码 */
    private static final int POOL_INIT_SUCCESS = 11;

    private static XinDongSDK instance;
    /** setupWithParams 传入，登录时交给池 SDK 的自定义参数 */
    private String custom = "";

    private XinDongSDK() {
    }

    public static XinDongSDK getInstance() {
        if (instance == null) {
            instance = new XinDongSDK();
        }
        return instance;
    }

    public void initSDK(SDKParams params) {
        PoolSdkHelper.init(U8SDK.getInstance().getContext(), new PoolSDKCallBackListener() {
            @Override
            public void poolSdkCallBack(int code, String msg) {
                Log.i(CommonUtil.GAME_TAG, String.format("poolSdkCallBack: code=%d msg=%s", code, msg));
                // Only code 11 counts as initialization success; every other code goes to onResult
                // unchanged, such as 1000 with a product list.
                if (code == POOL_INIT_SUCCESS) {
                    U8SDK.getInstance().onInitResult(code, msg);
                } else {
                    U8SDK.getInstance().onResult(code, msg);
                }
            }
        });
        // 登出（含登录校验失败后的登出）都交给游戏
        PoolSdkHelper.setLogoutCallback(new PoolLogoutListener() {
            @Override
            public void onLogoutSuccess() {
                U8SDK.getInstance().onLogout();
            }
        });
    }

    public void setupWithParams(String params) {
        custom = params;
    }

    public void login(Activity activity) {
        PoolSdkHelper.login(custom, new PoolLoginListener() {
            @Override
            public void onLoginSuccess(PoolLoginInfo poolLoginInfo) {
                // openId and token pass straight through as the game's login result.
                U8SDK.getInstance().onLoginResult(poolLoginInfo.getOpenId(), poolLoginInfo.getToken());
            }

            @Override
            public void onLoginFailed(String errorMsg) {
                // The game sees a failure as onResult with code 5 and the pool SDK's message.
                U8SDK.getInstance().onResult(U8SDK.CODE_LOGIN_FAIL, errorMsg);
            }
        });
    }

    public void switchLogin() {
        Activity activity = U8SDK.getInstance().getContext();
        // 渠道不支持切换账号时先登出，游戏收到登出后重新登录
        if (PoolSdkHelper.hasSwitchAccount()) {
            PoolSdkHelper.switchAccount(activity);
        } else {
            PoolSdkHelper.logout(activity);
        }
    }

    public void logout() {
        // Reports nothing itself; in this class the only path to U8SDK.onLogout is the logout
        // callback set in initSDK.
        PoolSdkHelper.logout(U8SDK.getInstance().getContext());
    }

    public void exitSDK() {
        PoolSdkHelper.exitGame(new PoolExitListener() {
            @Override
            public void onExitGame() {
                // The game sees the exit confirmation as onResult with code 6 and the message
                // "exit".
                U8SDK.getInstance().onResult(U8SDK.CODE_EXIT, "exit");
            }
        });
    }

    public void submitExtraData(UserExtraData data) {
        PoolRoleInfo roleInfo = new PoolRoleInfo();
        // Translates the TYPE_ value, so TYPE_LEVEL_UP (2) becomes "3".
        roleInfo.setCallType(getCallType(data.getDataType()));
        roleInfo.setRoleID(data.getRoleID());
        roleInfo.setRoleName(data.getRoleName());
        roleInfo.setRoleLevel(data.getRoleLevel());
        roleInfo.setServerID(data.getServerID());
        roleInfo.setServerName(data.getServerName());
        // Passes null as the second argument, so this class registers no callback for the
        // submission.
        PoolSdkHelper.submitRoleData(roleInfo, null);
    }

    /** 池 SDK 的 callType："1" 进入游戏，"3" 升级，"2" 退出 */
    private String getCallType(int dataType) {
        switch (dataType) {
            case UserExtraData.TYPE_ENTER_GAME:
                return "1";
            case UserExtraData.TYPE_LEVEL_UP:
                return "3";
            default:
                // Covers TYPE_EXIT_GAME and every other value, including the default 0 of an unset
                // dataType.
                return "2";
        }
    }

    public void trackEvent(Context context, ReportParams params) {
        PoolSdkHelper.trackEvent(context, params.getEventName(), params.getValues());
    }

    public void showAccountCenter() {
        PoolSdkHelper.openChannelCenter();
    }

    public void callFunc(String func, Map params) {
        // 有返回值的函数（如 hasXxx）把值交给游戏；其余结果由池 SDK 的回调交来
        Object result = PoolSdkHelper.callFunction(func, params);
        // For example, func "hasX" returning true gives onResult(7, "hasX:true"); a null return
        // sends nothing.
        if (result != null) {
            U8SDK.getInstance().onResult(U8SDK.CODE_FUNC_RESULT, func + ":" + result);
        }
    }

    public String getGameSubKey() {
        return PoolSdkHelper.getGameChannelId();
    }
}
