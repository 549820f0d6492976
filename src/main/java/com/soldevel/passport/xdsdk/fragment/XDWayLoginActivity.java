/*
 * Login screen activity. It picks the quick-login or third-party layout from the
 * txwy_open_tap_loginview meta-data flag and routes every button click through one onClick,
 * comparing view ids looked up by resource name. Guest, Facebook, Twitter and Google taps go to
 * their helpers. The account button opens either the phone-number page or an in-place register
 * form whose captcha image is fetched on a worker thread. The activity holds CometPassport from
 * onCreate until onDestroy, and a back-stack listener repeats the last sign-in once the static
 * isFromQueue flag is set.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.TwitterHelper;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyLoginThirdLayout;
import com.soldevel.passport.xdsdk.ui.TxwyRegisterLayout;
import com.soldevel.passport.xdsdk.ui.TxwyTapLoginLayout;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.io.InputStream;
import java.net.URL;

/**
 * 登录界面。
 */
public class XDWayLoginActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = "SDK XDWayLoginActivity";

    /** 排队结束后为 true，再次执行上一次的登录 */
    public static boolean isFromQueue = false;

    private TxwyRegisterLayout registerLayout;
    /** 显示的是 TxwyTapLoginLayout */
    private boolean tapLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with CometPassport; onDestroy releases it, so the two calls must
        // stay paired.
        CometPassport.hold(this);

        // Only the exact meta-data text true selects the quick-login layout; a missing key gives
        // an empty string and the third-party layout.
        tapLogin = TextUtils.equals("true", XDHelper.getThirdParty(this, "txwy_open_tap_loginview"));
        if (tapLogin) {
            setContentView(new TxwyTapLoginLayout(this));
        } else {
            setContentView(new TxwyLoginThirdLayout(this));
        }
        // listen skips ids that are absent from the chosen layout, so one list serves both
        // layouts.
        listen("login_guest_btn_layout_id", "login_account_btn_layout_id", "iv_fb_login", "iv_twitter_login", "iv_gg_login", "btn_close");

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // 排队页结束（cometid://signin_with_queue）后重新执行上一次的登录
                if (isFromQueue) {
                    // Cleared before repeatSignIn so that later back-stack changes do not repeat
                    // the sign-in again.
                    isFromQueue = false;
                    LogUtil.d(TAG, "排队结束，重新登录");
                    CometPassport.model().repeatSignIn(XDWayLoginActivity.this);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        CometPassport.release(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!backToFragment(this)) {
            super.onBackPressed();
        }
    }

    /**
     * 返回键先交给 fl_content 中实现 FragmentBackHandler 的 Fragment，返回 true 表示它已处理
     */
    public static boolean backToFragment(FragmentActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(activity, "fl_content", "id"));
        // False when fl_content holds no fragment, or holds one that does not implement
        // FragmentBackHandler; in that case the default back handling runs.
        return fragment instanceof FragmentBackHandler && ((FragmentBackHandler) fragment).onBackPressed();
    }

    private int id(String name) {
        return XDHelper.getIdentifier(this, name, "id");
    }

    /** 给界面上存在的按钮设置点击 */
    private void listen(String... names) {
        for (String name : names) {
            View view = findViewById(id(name));
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    private String text(String name) {
        // Assumes the view exists and is a TextView; it is used only for fields of the register
        // form.
        return ((TextView) findViewById(id(name))).getText().toString();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == id("login_guest_btn_layout_id")) {
            CometUtility.setVerifycodeListener(this);
            CometPassport.model().signWithGuest(this, "", "");
        } else if (viewId == id("login_account_btn_layout_id")) {
            // 快捷登录界面按按钮文字：“手机登录”打开手机号网页，“账号登录”打开注册
            boolean phonePage = tapLogin ? !TextUtils.equals("true", XDHelper.getThirdParty(this, "txwy_open_tap_for_check"))
                    : ConfigInfoUtil.isOpenLoginHtml(this);
            // For example, with the quick-login layout and txwy_open_tap_for_check unset,
            // phonePage is true and the phone-number page opens.
            if (phonePage) {
                CometUtility.openPhoneNumberHtml(this);
            } else {
                showRegister();
            }
        } else if (viewId == id("iv_fb_login") || viewId == id("btn_fb_login")) {
            FacebookHelper.model().doLogin(this);
        } else if (viewId == id("iv_twitter_login") || viewId == id("btn_twitter_login")) {
            TwitterHelper.getInstance().login(this);
        } else if (viewId == id("iv_gg_login") || viewId == id("btn_gg_login")) {
            GoogleHelper.getUsername(this);
        } else if (viewId == id("btn_close")) {
            finish();
        } else if (viewId == id("btn_back")) {
            ((ViewGroup) findViewById(id("fl_content"))).removeView(registerLayout);
            // Cleared so that a later showRegister builds a fresh form.
            registerLayout = null;
        } else if (viewId == id("btn_register")) {
            // 与 userLogin 一样：空密码不加密，交给服务器拒绝
            String pwd = text("et_input_password");
            // The password is hashed as md5 of the stored APPID followed by the raw text; for
            // example, an APPID of 12 and a password of abc give md5 of 12abc.
            String password = TextUtils.isEmpty(pwd) ? "" : CometUtility.md5(SP.getString(this, Constants.APPID, "") + pwd);
            CometPassport.model().register(this, text("et_input_username"), password, text("et_input_verifycode"));
        }
    }

    /** 注册界面放进 fl_content，验证码图片从服务器取 */
    private void showRegister() {
        registerLayout = new TxwyRegisterLayout(this);
        ((ViewGroup) findViewById(id("fl_content"))).addView(registerLayout);
        // The register form brings its own buttons, so their clicks are wired only after the form
        // is added.
        listen("btn_back", "btn_register", "btn_fb_login", "btn_twitter_login", "btn_gg_login");

        final ImageView image = (ImageView) findViewById(id("img_verifycode"));
        final String url = CometPassport.apiUrl(this, "verifyimage", "");
        // The image download runs off the main thread, where network access is not allowed; the
        // bitmap is then set back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream returns null for data that is not an image, and setting null
                    // leaves the image view empty.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    // Any failure leaves the captcha image empty and is only logged.
                    LogUtil.e(TAG, "verify code image: " + e);
                }
            }
        }).start();
    }
}
