/*
 * Shows one SDK web page chosen by the intent's "type" extra. It builds a signed URL and hands it
 * in a Bundle to CometUtility.webView, with a FrameLayout created in code as the container. When
 * "autologin" is "true" it first starts a token sign-in from the saved uid and sid. Unknown or
 * missing types fall through to the user center.
 */
package com.soldevel.passport.model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

/**
 * SDK 的网页界面（用户中心、问题反馈、第三方支付、跳转地址、点赞）：服务器页面（带签名的参数）显示在 fl_content 的 WebViewsShow 中。
 */
public class MainActivity extends FragmentActivity {
    private static final String TAG = "SDK MainActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with release in onDestroy, so CometPassport.exist() can finish this screen while
        // it is open.
        CometPassport.hold(this);
        FrameLayout content = new FrameLayout(this);
        content.setId(XDHelper.getIdentifier(this, "fl_content", "id"));
        setContentView(content);

        Intent intent = getIntent();
        if ("true".equals(intent.getStringExtra("autologin"))) {
            CometPassport.model().autoSignin(this, "txwy", SP.getInt(this, Constants.UID, 0), SP.getString(this, Constants.SID, ""));
        }

        String type = intent.getStringExtra("type");
        // Parameters shared by the bugreport, like and usercenter pages; thirdPay builds its own
        // list and navigate adds none.
        String game = "&svrid=" + CometUtility.urlencode(intent.getStringExtra("svrId"))
                + "&nickname=" + CometUtility.urlencode(intent.getStringExtra("nickname"))
                + "&version=" + CometUtility.urlencode(intent.getStringExtra("version"));
        String url;
        if ("bugReport".equals(type)) {
            url = CometPassport.apiUrl(this, "bugreport", game);
        } else if ("thirdPay".equals(type)) {
            // Goes to the pay host rather than the API host, and level is 0 when the extra is
            // absent.
            url = String.format(Locale.CHINESE, "https://%s/pay/web?%s", CometOptions.getPayHost(this), CometPassport.signedQuery(this,
                    String.format(Locale.CHINESE, "&svrid=%s&productid=%s&mark=%s&level=%d", CometUtility.urlencode(intent.getStringExtra("svrId")),
                            CometUtility.urlencode(intent.getStringExtra("productid")), CometUtility.urlencode(intent.getStringExtra("mark")),
                            intent.getIntExtra("level", 0))));
        } else if ("navigate".equals(type)) {
            String address = intent.getStringExtra("url");
            url = address + (address.contains("?") ? "&" : "?") + CometPassport.signedQuery(this, "");
        } else if ("like".equals(type)) {
            url = CometPassport.apiUrl(this, "like", game);
        } else {
            // userCenter，以及只带 autologin 时（支付后）重新打开用户中心
            url = CometPassport.apiUrl(this, "usercenter", game);
        }
        LogUtil.d(TAG, "type: " + type);

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CometUtility.webView(this, bundle);
    }

    @Override
    protected void onDestroy() {
        CometPassport.release(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When backToFragment returns false, the default back behavior runs and closes this
        // screen; true means the press was already handled.
        if (!XDWayLoginActivity.backToFragment(this)) {
            super.onBackPressed();
        }
    }
}
