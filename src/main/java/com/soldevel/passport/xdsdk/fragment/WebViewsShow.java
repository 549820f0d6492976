package com.soldevel.passport.xdsdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyNoNetworkLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.util.Locale;

/**
 * Implements FragmentBackHandler through onBackPressed, whose boolean tells the caller whether the
 * press was consumed here (true) or the fragment popped itself (false).
 */
public class WebViewsShow extends Fragment implements View.OnClickListener, FragmentBackHandler {

    private static final String TAG = "SDK WebViewShow";

    /**
     * Loading dialog, created and shown only in full (non-justWebview) mode and dismissed by
     * onPageFinished while it is still showing.
     */
    private Dialog mDialog;
    private WebView mWebView;
    private int webType;
    /**
     * Initial URL from the arguments; onBackPressed compares the current page with it so history
     * navigation stops at the start page.
     */
    private String url;
    private TextView webTittle;
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending file-chooser callback set by onShowFileChooser; onActivityResultAboveL answers it
     * once and then clears it.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Ties the chooser launched by openImageChooserActivity to onActivityResult; the separate code
     * 5002 used by sdk_request_photos does not match it.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;

    /**
     * Root of the inflated layout; init and the two chrome helpers look up children in it, so it
     * must be assigned before they run.
     */
    private LinearLayout view;
    /**
     * Full-size overlay made visible by the load and SSL error callbacks, which null-check it
     * before use.
     */
    private TxwyNoNetworkLayout noNetworkLayout;
    /**
     * When true the page is shown without the head bar, loading dialog or white background, over a
     * translucent backdrop.
     */
    private boolean justWebview = false;
    private IVerifyListener iVerifyListener;
    private IWebLoginListener iWebLoginListener;

    /**
     * 构造函数
     */
    public WebViewsShow() {
    }

    /**
     * Sets only the display mode, so login and captcha links reach no listener.
     */
    public WebViewsShow(boolean justWebview) {
        this.justWebview = justWebview;
    }

    /**
     * Captcha variant: iWebLoginListener stays null.
     */
    public WebViewsShow(boolean justWebview, IVerifyListener iVerifyListener) {
        this.justWebview = justWebview;
        this.iVerifyListener = iVerifyListener;
    }

    /**
     * Web login variant: iVerifyListener stays null, so captcha codes are not submitted.
     */
    public WebViewsShow(boolean justWebview, IWebLoginListener iWebLoginListener) {
        this.justWebview = justWebview;
        this.iWebLoginListener = iWebLoginListener;
    }

    /**
     * Builds the UI in a fixed order: init needs view inflated to find its children, and
     * onJustWebview needs the mWebView that init assigns. Ids are resolved by name through
     * XDHelper.getIdentifier, so the layout must define back, close, txwy_xd_tv_web and
     * wv_webview_show, while head is optional.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        //全屏
        this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // attachToRoot is false because the FragmentManager attaches the returned view itself.
        view = (LinearLayout) inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_webview_show", "layout"), container, false);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "back", "id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "close", "id")).setOnClickListener(this);
        init();
        if (justWebview) {
            onJustWebview();
        }
        // Starts hidden; the error callbacks show it, and tapping it runs back() to leave the
        // page.
        noNetworkLayout = new TxwyNoNetworkLayout(getActivity());
        noNetworkLayout.setVisibility(View.GONE);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // Index 0 places the overlay first among the LinearLayout's children, ahead of the header
        // and the WebView.
        view.addView(noNetworkLayout, 0);
        return view;
    }

    /**
     * Gives the justWebview look: hides the optional head bar and paints the WebView with
     * translucent black (ARGB 0x7d000000), whose background drawable alpha is then set to 40. Does
     * nothing if the views are not available yet.
     */
    private void onJustWebview() {
        if (view == null || mWebView == null) {
            return;
        }
        final View headView = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
        if (headView != null) {
            headView.setVisibility(View.GONE);
        }
        mWebView.setBackgroundColor(0x7d000000);
        mWebView.getBackground().setAlpha(40);
    }

    /**
     * Fully transparent variant, triggered by a link containing #_withoutheader.html: it hides the
     * head bar and clears both the root background and the WebView background alpha, so whatever
     * lies beneath shows through the transparent parts of the page.
     */
    private void onJustWebviewTransparent() {
        if (view == null || mWebView == null) {
            return;
        }
        final View headView = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
        if (headView != null) {
            headView.setVisibility(View.GONE);
        }
        view.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);
    }

    /**
     * Configures the WebView and starts the first load. It requires arguments carrying "url" and
     * "webType" and runs from onCreateView once view is inflated.
     */
    private void init() {
        // Full mode only: a cancelable loading dialog that ignores outside touches, and an opaque
        // white root background behind the transparent WebView set below.
        if (!justWebview) {
            mDialog = CustomProgressDialog.createLoadingDialog(getActivity(), getResources().getString(XDHelper.getIdentifier
                    (getActivity(), "MSG_LOADING", "string")));
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            view.setBackgroundColor(Color.WHITE);
        }

        webTittle = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "txwy_xd_tv_web", "id"));
        mWebView = (WebView) view.findViewById(XDHelper.getIdentifier(getActivity(), "wv_webview_show", "id"));

        // JavaScript is required because several link handlers reply to the page by calling its
        // functions through loadUrl("javascript:...").
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        // Disables the app cache and bypasses the HTTP cache, so each load goes to the network,
        // while DOM storage and databases stay available to page scripts.
        mWebView.getSettings().setAppCacheEnabled(false);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {
            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String overrideUrl) {

                String logHead = "shouldOverrideUrlLoading()>> ";
                Uri uri = Uri.parse(overrideUrl);

                LogUtil.d(TAG, logHead + "uri:  " + uri.toString());

                // Finishes the whole host activity, not only this fragment.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_close");
                    getActivity().finish();
                    return true;
                }
                // Matched anywhere in the URL, whatever its scheme. It signs out through
                // SDKTxwyPassport and then calls CometPassport.exist().
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_game_quit") >= 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_web_game_quit");
                    SDKTxwyPassport.signOut(getActivity());
                    CometPassport.exist();
                    return true;
                }

                // Page-reported payment: RESULT_OK is set before finish() so the launching caller
                // receives it, and the global payment delegate, if one is registered, gets
                // onPayment with a newly constructed SkuDetails.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_payment_callback");
                    // 通知SDK收银台关闭
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    LogUtil.d(TAG, "sdk txwyDidPay start");
                    if (CometOptions.m_payment_delegete != null) {
                        CometOptions.m_payment_delegete.onPayment(new SkuDetails());
                    }
                    LogUtil.d(TAG, "sdk txwyDidPay end");

                    return true;
                }

                // Same RESULT_OK-then-finish handling as the payment callback, but no delegate is
                // notified.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_question_callback");
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    return true;
                }

                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_bind_phone?platform_uid=");
                    String platform_uid;
                    platform_uid = uri.toString();
                    platform_uid = platform_uid.substring(platform_uid.indexOf("=") + 1);

                    SP.putString(getActivity(), Constants.WEGAMES_PLATFORM_UID, platform_uid);
                    Intent intent = new Intent();
                    intent.setAction("PASSPORT_UPDATED");
                    // The PASSPORT_UPDATED broadcast is sent only while the fragment is attached.
                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, "-WebViewsShow---Platform_uid: " + platform_uid);
                    LogUtil.d(TAG, "-WebViewsShow-sendBroadcast-- Action: PASSPORT_UPDATED");
                    return true;
                }


                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://switch_cafe_widget") == 0) {
                    LogUtil.i(TAG, logHead + "comet://switch_cafe_widget");
                    CometPassport.model().userControllerGlink();
                    return true;
                }
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_request_storereview");
                    // Inside this method, view is the WebView parameter, which shadows the
                    // fragment's root layout field; its context is the one passed on.
                    XDHelper.showReviewAlert(view.getContext(), false);
                    return true;
                }
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_close");
                    getActivity().finish();
                    return true;
                }
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
                    LogUtil.i(TAG, logHead + "sdk_target_outside");
                    CometUtility.startBrower(getActivity(), uri);
                    return true;
                }

                // Handshake: the page asks whether a capability exists and gets the answer by a
                // call to its JavaScript function sdk_should_take_snapshot_new('ok'). The later
                // sdk_should_* branches reply in the same way to a function named like the link.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_take_photos");
                    view.loadUrl(String.format("javascript:sdk_should_take_snapshot_new('%s');", "ok"));
                    return true;

                }

                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');", "ok"));
                    return true;

                }

                // Starts guest account binding with the provider string "facebook"; the google and
                // twitter branches below pass their own strings. The sdk_should_guest_bind_* links
                // have different prefixes, so they never reach these branches.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_facebook");
                    CometPassport.guestbinding(getActivity(), "facebook");
                    return true;
                }

                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_guest_bind_google");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", "ok"));
                    return true;

                }

                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_twitter") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_guest_bind_twitter");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_twitter('%s');", "ok"));
                    return true;
                }


                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_google");
                    CometPassport.guestbinding(getActivity(), "google");
                    return true;
                }


                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_twitter") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_twitter");
                    CometPassport.guestbinding(getActivity(), "twitter");
                    return true;
                }

                // Opens a picker for any image under request code 5002, so the result bypasses the
                // FILE_CHOOSER_RESULT_CODE path in onActivityResult.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_request_photos");
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 5002);
                    return true;
                }

                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue") == 0) {
                    LogUtil.i(TAG, logHead + "comet://signin_with_queue");
                    Intent intent = new Intent();
                    intent.setAction("SIGNIN_WITH_QUEUE");
                    String inType = uri.getQueryParameter("inType");
                    intent.putExtra("inType", inType);

                    if (getActivity() != null) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, logHead + "comet://signin_with_queue---排队结束。");
                    if (getFragmentManager() != null) {
                        LogUtil.d(TAG, logHead + "comet://signin_with_queue---排队结束，请重新触发登录。");
                        XDWayLoginActivity.isFromQueue = true;
                        getFragmentManager().popBackStackImmediate();
                    }
                    return true;
                }

                // Pops asynchronously, unlike the immediate pop in the queue branch.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_dismiss");
                    if (getFragmentManager() != null) {
                        WebViewsShow.this.getFragmentManager().popBackStack();
                    }
                    return true;
                }

                // finish() only schedules the end of the activity, so getActivity() still serves
                // the stored login message and the two login calls that follow; an absent
                // LOGIN_MSG gives an empty string.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_signin_continue");
                    getActivity().finish();
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_signin_continue , activity finish!");
                    String msg = SP.getString(getActivity(), Constants.LOGIN_MSG, "");
                    CometPassport.model().loginCallback(getActivity());
                    CometPassport.model().loginSuccess(getActivity(), msg);
                    return true;
                }
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_reiap_button") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_take_reiap_button");

                    view.loadUrl(String.format("javascript:sdk_should_take_reiap_button('%s');", "ok"));
                    return true;
                }


                // Re-purchase flow: reads pid, sid and mark, parses level as an int and starts
                // payWithProductID. A cancel is only logged. After a payment, MainActivity is
                // started with autologin "true" after a delay of 3000 ms, and this activity
                // finishes.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_reiap") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_comet_reiap start");
                    String productid = uri.getQueryParameter("pid");
                    String sid = uri.getQueryParameter("sid");
                    String mark = uri.getQueryParameter("mark");
                    int level = Integer.parseInt(uri.getQueryParameter("level"));
                    LogUtil.d(TAG, logHead + "sdk_comet_reiap>> payWithProductID");
                    SDKTxwyPassport.payWithProductID(getActivity(), productid, sid, mark, level, new SDKTxwyPassport.PaymentListener() {
                        @Override
                        public void onCancel() {
                            LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onCancel");
                        }

                        @Override
                        public void onPayment(SkuDetails skuDetails) {
                            LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onPayment");
                            // new Handler() binds to the Looper of the thread that calls
                            // onPayment, so that thread needs one.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onPayment>> WebView.reload() start");

                                    LogUtil.i(TAG, "sdk_comet_reiap>> url:" + url);
                                    LogUtil.i(TAG, "sdk_comet_reiap>> overrideUrl:" + overrideUrl);

                                    Intent intent = new Intent(getActivity(), MainActivity.class);
                                    intent.putExtra("autologin", "true");
                                    getActivity().startActivityForResult(intent, 1);
                                    getActivity().finish();
                                    LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onPayment>> WebView.reload() end");
                                }
                            }, 3000);

                        }
                    });
                    LogUtil.i(TAG, logHead + "comet://sdk_comet_reiap  end");
                    return true;
                }

                // Closing the re-purchase page runs the same MainActivity restart as a finished
                // payment, without the delay.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_close_reiap") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_comet_close_reiap");

                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("autologin", "true");
                    getActivity().startActivityForResult(intent, 1);
                    getActivity().finish();

                    return true;
                }

                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_login?type=") == 0) {

                    LogUtil.i(TAG, logHead + "comet://sdk_web_login?type=");
                    String type = uri.getQueryParameter("type");
                    LogUtil.d(TAG, "sdk_web_login: " + type);
                    if (type == null || type.length() == 0) {
                        return true;
                    }

                    if (iWebLoginListener == null) {
                        LogUtil.d(TAG, "iWebLoginListener is null!");
                        return true;
                    }


                    switch (type) {
                        case "fb":
                            LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= fb");
                            iWebLoginListener.facebookLogin();
                            break;
                        case "gg":
                            LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= gg");
                            iWebLoginListener.googleLogin();
                            break;
                        case "tw":
                            LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= tw");
                            iWebLoginListener.twitterLogin();
                            break;
                        case "token":
                            LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= token");
                            try {
                                String userid_s = uri.getQueryParameter("userid");
                                String token = uri.getQueryParameter("token");
                                // Credentials are logged through d_permission, with token and
                                // password masked as ***.
                                LogUtil.d_permission(TAG, "userid: " + userid_s);
                                LogUtil.d_permission(TAG, "token: " + (token == null ? null : "***"));
                                if (userid_s == null || token == null) {
                                    return true;
                                }
                                // userid must be a decimal int: userid=1024 gives 1024, while
                                // userid=abc throws NumberFormatException, which the catch logs
                                // before leaving the listener uncalled.
                                int userid = Integer.parseInt(userid_s);
                                iWebLoginListener.tokenLogin(userid, token);
                            } catch (Exception e) {
                                LogUtil.d(TAG, "解析pwd失败" + e.toString());
                            }
                            break;
                        case "guest":
                            LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= guest");
                            iWebLoginListener.guestLogin();
                            break;
                        case "pwd":
                            LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= pwd");
                            try {
                                String name = uri.getQueryParameter("name");
                                String pwd = uri.getQueryParameter("pwd");
                                if (name == null || pwd == null) {
                                    return true;
                                }
                                LogUtil.d_permission(TAG, "name: " + name);
                                LogUtil.d_permission(TAG, "pwd: ***");
                                iWebLoginListener.userLogin(name, pwd);
                            } catch (Exception e) {
                                LogUtil.d(TAG, "解析pwd失败" + e.toString());
                            }
                            break;
                        case "phone":
                            LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= phone");
                            String phone = uri.getQueryParameter("phone");
                            String captcha = uri.getQueryParameter("captcha");
                            LogUtil.d_permission(TAG, "phone: " + phone);
                            LogUtil.d_permission(TAG, "captcha: " + (captcha == null ? null : "***"));
                            // Unlike token and pwd, this case has no try block around the listener
                            // call.
                            if (phone == null || captcha == null) {
                                return true;
                            }
                            iWebLoginListener.cellphone(phone, captcha);
                            break;
                    }
                }

                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_captcha?code=") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_web_captcha?code=");

                    String captchaUrl=uri.toString();
                    int codeStart=captchaUrl.indexOf("code=")+5;
                    int codeEnd=captchaUrl.length();

                    String code=captchaUrl.substring(codeStart, codeEnd);
                    LogUtil.d_permission(TAG,"验证码：***");

                    if (iVerifyListener!=null){
                        LogUtil.i(TAG,logHead+"comet://sdk_web_captcha iVerifyListener not null,submit code");
                        iVerifyListener.submit(code);
                    }
                }

                // The marker must come after the start of the URL. This branch does not return, so
                // an ordinary page URL carrying the marker switches the style and then still loads
                // through the final loadUrl.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("#_withoutheader.html") > 0) {
                    LogUtil.i(TAG, logHead + "withoutheader.html");
                    onJustWebviewTransparent();
                }

                // Shows the terms fragment with isUserCenter true in the activity's fl_content
                // container, replacing its content and adding the change to the back stack so back
                // restores it.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_terms") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_terms");
                    XDTermsFragment xdTermsFragment = new XDTermsFragment();
                    Bundle b = new Bundle();
                    b.putBoolean("isUserCenter", true);
                    xdTermsFragment.setArguments(b);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction tx = fm.beginTransaction();
                    tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    tx.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), xdTermsFragment);
                    tx.addToBackStack(null);
                    tx.commit();
                    return true;
                }
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") == 0) {
                    return true;
                }

                // Ordinary URLs are loaded explicitly in this same WebView, so links leave for the
                // browser only through sdk_target_outside.
                view.loadUrl(overrideUrl);
                return true; // then it is not handled by default action
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished");

                webTittle.setText(view.getTitle());
                try {
                    // Dismisses only a dialog that is still showing while the activity is alive;
                    // any exception from dismiss is swallowed.
                    if (mDialog != null && mDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.i(TAG, "onPageStarted");
                webTittle.setText("Loading...");
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.e(TAG, "onReceivedHttpError");
                // HTTP errors only log the status code; the overlay is not shown and the page
                // stays as loaded.
                if (Build.VERSION.SDK_INT >= 21) {
                    if(errorResponse != null) {
                        int statusCode = errorResponse.getStatusCode();
                        try {
                            LogUtil.d(TAG, "myLog: -- onReceivedHttpError :" + statusCode);
                        }
                        catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default super handling cancels the load, and the overlay then covers the
                // page.
                super.onReceivedSslError(view, handler, error);
                LogUtil.e(TAG, "onReceivedSslError");
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Legacy callback: it shows the overlay for every error reported here, with no
                // frame filter.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- errorCode :" + errorCode);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- description :" + description);
                if (noNetworkLayout != null) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The WebResourceError getters need API 23. Only main-frame failures show the
                // overlay, so a failing image or script leaves the page visible.
                if (Build.VERSION.SDK_INT >= 23) {
                    if(error != null && request.isForMainFrame()) {
                        LogUtil.d(TAG, "--onReceivedError--" + error.getErrorCode());
                        LogUtil.d(TAG, "--onReceivedError--" + error.getDescription());
                        if (noNetworkLayout != null) {
                            noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

        });

        // Only the API 21+ onShowFileChooser path is overridden. Returning true tells the WebView
        // the request is being handled, and the callback waits until the chooser returns.
        mWebView.setWebChromeClient(new WebChromeClient() {
            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Replaces any earlier callback that is still pending.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });

        // Arguments must be set before the view is created, since both values are read here.
        webType = this.getArguments().getInt("webType");
        url = this.getArguments().getString("url");
        LogUtil.d_permission(TAG, "url:" + url);
        LogUtil.d(TAG, "base url: " + url);

        //加载初始页面
        mWebView.loadUrl(url);
    }

    /**
     * Handles only FILE_CHOOSER_RESULT_CODE and returns early when no callback is pending; a null
     * intent or a non-OK result yields null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.i(TAG, "onActivityResult");

        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
            // The Uri[] callback takes precedence and is answered by onActivityResultAboveL.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {


                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "--onClick--");
        // Ids are resolved at click time from the clicked view's context, which is cast to
        // Activity.
        if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "close", "id")) {

            LogUtil.d("WebView", "sdk onClick start");
            // The host's launch extras decide what happens: type thirdPay first reports a
            // cancelled payment to the delegate, and any non-empty type also finishes the
            // activity. The fragment is popped in every case.
            Intent intent = getActivity().getIntent();
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.getString("type", "").length() > 0 && bundle.getString("type", "").equals("thirdPay")) {
                    if (CometOptions.m_payment_delegete != null) {
                        LogUtil.d("WebView", "sdk txwyDidPay start");
                        CometOptions.m_payment_delegete.onCancel();
                        LogUtil.d("WebView", "sdk txwyDidPay stop");
                    }
                }


            }
            if (bundle != null) {
                if (bundle.getString("type", "").length() > 0) {
                    getActivity().finish();
                }
            }
            getFragmentManager().popBackStack();

        } else if (v.getId() == XDHelper.getIdentifier((Activity) v.getContext(), "back", "id")) {
            // The back button shares the back-press logic, including page history navigation.
            onBackPressed();

        }
    }

    /**
     * Returns true when the press was consumed here. A thirdPay host reports a cancel to the
     * delegate on every press, even one that only goes back in page history. History is walked
     * while the current URL differs from the initial url, so start, A, B goes back to A, then to
     * start, and the next press leaves through back().
     */
    @Override
    public boolean onBackPressed() {
        LogUtil.i(TAG, "--onBackPressed--");

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getString("type", "").length() > 0 && bundle.getString("type", "").equals("thirdPay")) {
                if (CometOptions.m_payment_delegete != null) {
                    LogUtil.d(TAG, "sdk txwyDidPay start");
                    CometOptions.m_payment_delegete.onCancel();
                    LogUtil.d(TAG, "sdk txwyDidPay stop");
                }
            }
        }

        if (mWebView.canGoBack()) {
            if (!mWebView.getUrl().equals(url)) {
                mWebView.goBack();
                return true;
            }
        }
        return back();

    }

    /**
     * Returns true without acting when detached or when the arguments carry ret 32208, which keeps
     * the fragment in place. Otherwise it finishes the activity if the launch intent has a
     * non-empty type, pops this fragment and returns false. The arguments must be non-null.
     */
    private boolean back() {

        if (getActivity() == null) {
            LogUtil.d(TAG, "------getActivity() == null-------");
            return true;
        }

        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        if (getArguments().getInt("ret", 0) == 32208) {
            return true;
        } else {
            if (bundle != null) {
                if (bundle.getString("type", "").length() > 0) {
                    getActivity().finish();
                }
            }
            getFragmentManager().popBackStack();
            return false;
        }
    }

    /**
     * Launches a system chooser for openable images. Because the fragment calls
     * startActivityForResult, the answer comes back to this fragment's onActivityResult.
     */
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Converts the chooser result into the Uri[] the WebView expects. With ClipData each item
     * becomes one entry, so three picked images give a length-3 array, but a non-null data string
     * then replaces it with a single entry. A cancel, or an intent with neither, yields null,
     * which reports no selection. The callback is cleared after one answer.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
