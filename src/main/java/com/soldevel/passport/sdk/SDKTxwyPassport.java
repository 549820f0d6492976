/*
 * Provides a static facade that games call for sign-in, payments, product queries, store reviews,
 * social sharing, analytics events, permission requests and expansion-file checks, passing each
 * call on to helpers such as CometPassport, PayHelper, FacebookHelper, ThirdParty and XDHelper.
 * Much of the routing reads values stored in SP preferences: THIRD_PAY and THIRD_PAY_LEVEL pick
 * the payment path, a UID of 0 blocks user-only features, and the store-review keys decide whether
 * a prompt appears. Many flows start MainActivity with a "type" extra and request code 1, and web
 * payment results return through the static CometOptions.m_payment_delegete, which holds one
 * listener at a time. Activity results must be passed to handleActivityResult so the Facebook,
 * PayHelper and Kakao handlers can see them.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tapdb.sdk.TapDB;
import com.soldevel.passport.billing.PayHelper;
import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.model.MainActivity;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SDKTxwyPassport {

    private static long mClickTime = 0;
	public static final String TAG = "SDK SDKTxwyPassport";
    /**
     * Epoch time in whole seconds of the last share call that was let through. The two
     * feedWithLink overloads, the two feedWithImage overloads and shareWithInstagram share this
     * value, so one share blocks all of them for 3 seconds.
     */
    public static long lastClick = 0;

    /**
     * Passed to CometPassport.showSignIn by both signIn and signInWithReviewMode.
     */
    public interface SignInDelegete {
		abstract public void txwyDidPassport();
	}
    
    /**
     * twitterFeed treats an error value of "success" as the success outcome of a Facebook feed.
     */
    public interface feedDelegete {
    	abstract public void txwyDidFeed(String error);
    }
    
    /**
     * googleInventory does not use this interface. payWithProductIDv2 and payWithWeb adapt their
     * internal PaymentListener results into txwyDidPay or txwyPayCancelled calls on it.
     */
    public interface PassportPayDelegete {
    	
    	abstract public void txwyWillPay(String productID, Number amount, String Currency, Number gross);
    	
    	abstract public void txwyDidPay(String productID, Number amount, String Currency, Number gross, String mark);
    	
    	abstract public void txwyPayCancelled(String mark);
    	
    	abstract public void txwyDidBindAdExchange(String productID, Number amount, String currency, Number quantity);
    }
    
    /**
     * googleInventory calls the no-argument form when the product list is empty and the list form
     * otherwise, so a list passed in through this code always has at least one item.
     */
    public interface InventoryDelegete {

        abstract public void txwyDidInventory();

        abstract public void txwyDidInventory(List<SkuDetails> items);
	}

    /**
     * On the Google query branch of queryWithProducts this listener gets an empty list instead of
     * null.
     */
    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> info);
    }

    /**
     * 商店评论回调：评论、稍后、拒绝
     */
    public interface storeReviewListener {
        void onClickReview();
        void onClickWait();
        void onClickRefuse();
    }

    /**
     * 支付结果回调：成功时带商品信息，取消或失败时 onCancel
     */
    public interface PaymentListener {
        /**
         * The web-payment path of payWithProductID passes a fresh, empty SkuDetails here, so
         * receivers can't rely on its fields being filled on that path.
         */
        void onPayment(SkuDetails skuDetail);

        void onCancel();
    }
    
	/**
	 *  初始化appInfo
	 * @param ctx
	 * @param appId
	 * @param AppKey
	 * @param fuid
	 */
	@Deprecated
	public final static void setAppInfo(Activity ctx, String appId, String AppKey, 
			String fuid) {
		LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s)", appId, AppKey, fuid));
		// The appId, AppKey and fuid are passed on unchanged. This overload sets no language,
		// unlike the five-argument one.
		CometPassport.model().setAppInfo(ctx, appId, AppKey, fuid);
	}

    /**
     * 初始化appInfo，并设置语言
     * @param ctx
     * @param appId
     * @param AppKey
     * @param fuid
     * @param lan
     */
    public final static void setAppInfo(Activity ctx, @NonNull String appId, @NonNull String AppKey,
                                        @NonNull String fuid, @NonNull String lan) {
        LogUtil.d(TAG, String.format("setAppInfo(%s, %s, %s , %s)", appId, AppKey, fuid, lan));
        // Runs before setAppInfo, so the chosen language is stored by CometUtility before
        // CometPassport receives the app info.
        setLanguage(ctx, lan);//保存用户设置的语言
        CometPassport.model().setAppInfo(ctx, appId, AppKey, fuid);
    }

    /**
     * 6.0权限申请回调方法
     */
    public final static void onRequestPermissionsResult(Activity ctx, int requestCode,
                                                        String permissions[], int[] grantResults){
        LogUtil.d(TAG, "权限回调！onRequestPermissionsResult ");
        // Runs for every permission result, whatever the requestCode or grant results, so the
        // custom device id is saved again after any permission dialog closes.
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
        
        if(!ThirdParty.hasTyrantdbID(ctx)){return;}
    }
    
    /**
     * 通知TapDB Activity恢复
     *
     * @param ctx
     */
    public final static void onResume(Activity ctx){
        // TapDB is only notified when ThirdParty reports a configured TyrantDB id. Without one
        // this does nothing.
        if(!ThirdParty.hasTyrantdbID(ctx)){return;}
    	TapDB.onResume(ctx);
    }

    /**
     * 通知TapDB Activity停止
     *
     * @param ctx
     */
    public final static void onStop(Activity ctx){
    	// Uses the same TyrantDB id check as onResume, so the resume and stop calls reach TapDB in
    	// matching pairs.
    	if(!ThirdParty.hasTyrantdbID(ctx)){return;}
    	TapDB.onStop(ctx);
    }

    /**
     * Passport登录接口
     *
     * @param act
     * @param delegete
     */
    public final static void signIn(Activity act, SignInDelegete delegete) {
        LogUtil.d(TAG, "signIn");
        // The final false opens the normal sign-in. signInWithReviewMode passes true here and is
        // otherwise identical.
        CometPassport.model().showSignIn(act, delegete, false);
    }

    /**
     * 审核模式登录，与signIn一样，只是以审核模式打开登录
     */
    public final static void signInWithReviewMode(Activity act, SignInDelegete delegete) {
        LogUtil.d(TAG, "signIn");
        CometPassport.model().showSignIn(act, delegete, true);
    }

    /**
     * Passport登出接口
     *
     * @param act
     */
    public final static void signOut(Activity act) {
        LogUtil.d(TAG, "signOut");
        CometPassport.model().signOut(act);
    }

    /**
     * 获取当前记录的玩家账号信息
     * @return
     */
    public final static SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        LogUtil.d(TAG, "getPassportInfo");
        return CometPassport.model().getPassportInfo(ctx);
    }

    /**
     * 转发onActivityResult，Facebook处理了结果时返回true，否则返回false。
     * @return
     */
    public final static boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "SDKTxwyPassport : handleActivityResult");
        // Facebook gets the first chance. If it handles the result, neither the purchase nor the
        // Kakao handler sees it.
        if (FacebookHelper.model().onActivityResult(activity, requestCode, resultCode, data)) {
            LogUtil.d("handleActivityResult : facebook return true");
            return true;
        }

        // Only results carrying PayHelper's own purchase request code go to the purchase flow. The
        // false argument is passed to getInstance, while payWithProductID passes true.
        if (requestCode == PayHelper.PURCHASE_REQUEST_CODE) {
            PayHelper.getInstance(activity, false).onActivityResult(requestCode, resultCode, data);
        }
        
        //kakao分享回调
        String kakaoAppKey = XDHelper.getThirdParty(activity, "kakao_app_key");
        // The Kakao handler runs only when a kakao_app_key is configured. Any Throwable it raises,
        // including linkage errors, is printed and does not reach the caller.
        if (!TextUtils.isEmpty(kakaoAppKey)) {
            try {
                KakaoHelper.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Returns false whenever Facebook did not handle the result, even if the purchase or Kakao
        // handler processed it.
        return false;
    }

    /**
     * 手动打开商店评论弹框
     */
    public static void openStoreReview(final Activity activity, final storeReviewListener listener){
        // Runs on the UI thread because it shows a dialog. Unlike storeReview it checks no stored
        // review state and always shows the alert.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is registered before the alert opens, so its review, wait and
                // refuse callbacks reach this caller.
                XDHelper.setStoreReviewListener(listener);
                XDHelper.openReviewAlert(activity);
            }
        });
    }

    /**
     * 商店评论
     */
    public static void storeReview(final Activity activity, final storeReviewListener listener){
        LogUtil.d(TAG, "storeReview");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String needAlert = XDHelper.getThirdParty(activity, "txwy_store_review_need_alert");
                // Only the exact config string "false" skips the alert. A missing or other value
                // takes the alert branch.
                if (TextUtils.equals("false", needAlert)) {
                    LogUtil.d(TAG, "do not need alert,open google paly store!");
                    goStoreReview(activity);
                } else {
                    LogUtil.d(TAG, "ui_storeReview");

                    // A stored STORE_REVIEW value of 2 always suppresses the alert.
                    if (SP.getInt(activity, Constants.STORE_REVIEW, 0 ) == 2 ) {
                        LogUtil.d(TAG, "Don't open!!!");
                        return;
                    }
                    // When STORE_REVIEW_SDK is true, the alert appears only if STORE_REVIEW is
                    // exactly 3. For example, SDK=true with STORE_REVIEW=0 returns here, while
                    // SDK=true with STORE_REVIEW=3 goes on to show the alert.
                    if(SP.getBoolean(activity, Constants.STORE_REVIEW_SDK, false)
                            && SP.getInt(activity, Constants.STORE_REVIEW, 0) != 3) {
                        LogUtil.d(TAG, "SDK Don't open!!!");
                        return;
                    }

                    XDHelper.setStoreReviewListener(listener);
                    XDHelper.showReviewAlert(activity, true);
                }
            }
        });
    }

    /**
     * goStore
     * 直接跳商店评论，不弹出确认框
     * @param activity
     */
    public static void goStoreReview(Activity activity) {
        try {
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Setting the package limits the market URI to the Play Store app. If that app is
            // missing, startActivity throws ActivityNotFoundException and the catch block opens
            // the https store page in any handler.
            goMarket.setPackage("com.android.vending");
            activity.startActivity(goMarket);

        } catch (ActivityNotFoundException e) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            Intent goMarket = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(goMarket);
        }
    }

    public final static void payWithProductID(final Activity ctx, final String productID, final String svrID,
                                              final String mark, final int level, final PaymentListener delegete) {
        // All routing runs on the UI thread, so this method can be called from any thread. The SP
        // values are read when the Runnable runs, not at call time.
        ctx.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductID(%s, %s, %s, %d) With Google", productID, svrID, mark, level));

                // With THIRD_PAY equal to 2 the level check is skipped. The listener is stored in
                // the static CometOptions.m_payment_delegete for MainActivity to report back,
                // which replaces any listener from an earlier pending web payment.
                if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 2) {
                    CometOptions.m_payment_delegete = delegete;
                    Intent intent=new Intent(ctx, MainActivity.class);
                    intent.putExtra("type", "thirdPay");
                    intent.putExtra("productid", productID);
                    intent.putExtra("svrId", svrID);
                    intent.putExtra("mark", mark);
                    intent.putExtra("level", level);
                    ctx.startActivityForResult(intent,1);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 1 && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    CometUtility.passportShowPayOptions(ctx, productID, svrID, mark, level, delegete);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 3 && level > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    payWithWeb(ctx, svrID, mark, Integer.valueOf(level), new PassportPayDelegete() {
                        @Override
                        public void txwyWillPay(String productID, Number amount, String Currency, Number gross) {
                        }
                        
                        @Override
                        public void txwyDidPay(String productID, Number amount, String Currency, Number gross, String mark) {
                            // payWithWeb reports only empty values, so the listener receives an
                            // empty SkuDetails instead of product data.
                            delegete.onPayment(new SkuDetails());
                        }
                        
                        @Override
                        public void txwyDidBindAdExchange(String productID, Number amount, String currency, Number quantity) {
                            
                        }
                        
                        @Override
                        public void txwyPayCancelled(String mark) {
                            delegete.onCancel();
                        }
                    });
                } else {
                    // This is the default for THIRD_PAY 0, unknown values, and for 1 or 3 when the
                    // level is not above the threshold. PayHelper receives the listener through
                    // Product and calls it back.
                    PayHelper.Product product = new PayHelper.Product(svrID, mark, productID, level, delegete);
                    PayHelper.getInstance(ctx, true).startPayment(product, true);
                }
            }
        });
    }
    
    public final static void queryWithProducts(final Activity context, List<String> productIDs, final ProductQueringListener delegete) {
        LogUtil.d("SDK", String.format("queryWithProducts(%s)", productIDs));

        // When THIRD_PAY is 2 the productIDs are ignored and the catalogue is fetched by the
        // stored APPID. An empty string is used if APPID was never stored.
        if (SP.getInt(context, Constants.THIRD_PAY, 0) == 2) {
            LogUtil.d("SDK", "getThirdInventory");
            ProductQuery.getThirdInventory(context, SP.getString(context, Constants.APPID, ""), delegete);
        } else {
            ProductQuery.queryProducts(context, productIDs, new ProductQuery.ProductQueryListener() {
                @Override
                public void onQuery(List<SkuDetails> skus) {
                    // Turns a null result into an empty list, so on this branch the listener never
                    // receives null. googleInventory relies on this when it calls isEmpty.
                    if (skus == null) {
                        skus = new ArrayList<SkuDetails>();
                    }
                    delegete.onQuery(skus);
                }
            });
        }
    }
    
    /***
     * 跳转至网页支付
     *
     * @param activity
     * @param svrID
     */
    public final static void payWithWeb(Activity activity, String svrID) {
        LogUtil.d("SDK", String.format("payWithWeb(%s)", svrID));
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", "thirdPay");
        intent.putExtra("svrId", svrID);
        intent.putExtra("mark", "");
        // This web payment opens with level 1 and an empty mark; the overload that takes a mark
        // and a level passes its own.
        intent.putExtra("level", 1);
        // Request code 1 is shared by every MainActivity launch in this class, so the code alone
        // does not tell which flow a result came from.
        activity.startActivityForResult(intent, 1);
    }
    
    /**
     * 判断是否支持网页支付
     *
     * @param context
     * @param level
     * @return
     */
    public final static boolean isSupportWebPayment(Activity context, Integer level) {
        LogUtil.d(TAG, String.format("isSupportWebPayment(%d)", level));
        
        // Inclusive comparison against WEB_PAYMENT_LEVEL, which defaults to 0. With a stored value
        // of 5, level 5 gives true and 4 gives false. A null level throws when it is unboxed.
        return level.intValue() >= SP.getInt(context, Constants.WEB_PAYMENT_LEVEL, 0);
    }
    
    /**
     * 创建角色事件，目前为空实现
     *
     * @param ctx
     */
    public static void evtCreateRole(Activity ctx) {

    }

    /**
     * 记录用户账号的使用状态
     *
     * @param ctx
     * @param svrId
     * @param level
     */
    public static void trackAccount(Activity ctx, String svrId, Integer level) {
        LogUtil.d(TAG, String.format("trackAccount(%s, %s)", svrId, level));
        SP.putInt(ctx, Constants.ROLE_LEVEL, 1);
        // svrId and level are forwarded unchanged to ThirdParty for tracking.
        ThirdParty.trackAccount(ctx, svrId, level);
    }

    /**
     * 完成新手教程事件
     */
    public static void evtCompletedTutorial(Activity ctx) {
        LogUtil.d(TAG, "evtCompletedTutorial");
        ThirdParty.eventCompletedTutorial(ctx);
    }

    /**
     * 达成成就事件
     *
     * @param ctx
     */
    public static void evtUnlockedAchievement(Activity ctx) {
        LogUtil.d(TAG, "evtUnlockedAchievement");
        ThirdParty.eventUnlockedAchievement(ctx);
    }

    /**
     * 追踪事件
     *
     * @param ctx
     * @param evtName
     */
    public static void evtTrack(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrack -- evtName : " + evtName);
        ThirdParty.evtTrack(ctx, evtName);
    }

    public static void setLanguage(Activity ctx, String langID) {
        LogUtil.d(TAG, String.format("setLanguage(%s)", langID));
        // The language is stored through CometUtility. The five-argument setAppInfo calls this
        // before the app info is set.
        CometUtility.setLanguage(ctx, langID);

    }

    /**
     * bug反馈
     *
     * @param ctx
     */
    public final static void bugReport(final Activity ctx, final String svrId, final String nickname, final String version) {
        LogUtil.d(TAG, String.format("bugReport(%s, %s, %s)", svrId, nickname, version));

        // Opens MainActivity in bug-report mode. Unlike userCenter it does not check the login
        // state first.
        Intent intent=new Intent(ctx, MainActivity.class);
        intent.putExtra("type", "bugReport");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("version", version);
        ctx.startActivityForResult(intent,1);
    }

    /**
     * 跳转到用户中心页面
     */
    public final static void userCenter(Activity ctx,String svrId,String nickname, String version) {

        LogUtil.d(TAG, String.format("userCenter(%s, %s, %s)", svrId, nickname, version));

        // A stored UID of 0 counts as not signed in. A localized toast is shown and no page opens.
        if (SP.getInt(ctx, Constants.UID, 0) == 0) {
            XDHelper.showToastByLocale(ctx, "USER_NOT_LOGIN");
            return;
        }
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("type", "userCenter");
        intent.putExtra("svrId", svrId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("version", version);
        ctx.startActivityForResult(intent, 1);
    }

    /**
     * 展示fb like按钮
     */
    public static void iLikeWithSvrID(Activity ctx,String svrId,String nickname){
        LogUtil.d(TAG, String.format("iLikeWithSvrID(%s, %s)", svrId, nickname));

        // All work, including the button display, happens in CometPassport. This method only logs
        // and forwards.
        CometPassport.model().iLikeWithSvrID(ctx,svrId,nickname);
    }

    /**
     * Line分享
     *
     * @param activity
     */
    public static void shareImageToLine(Activity activity, Bitmap imageBitmap) {
        LogUtil.d(TAG, "shareImageToLine");
        
        // Targets the chat-selection activity of the LINE app directly. If that app is not
        // installed, the launch has no matching target.
        ComponentName cn = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);


        Uri imageUri = null;
        try {
            // An IOException while saving the bitmap is only printed, which leaves imageUri null
            // and stops the share below.
            imageUri = ShareHelper.getImgUri(activity, imageBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imageUri == null) {
            LogUtil.e(TAG, "shareImageToLine failed : imageUri == null");
            return;
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/jpeg");
        shareIntent.setComponent(cn);
        // The chooser has an empty title and wraps an intent that already names its component.
        activity.startActivity(Intent.createChooser(shareIntent, ""));
        LogUtil.d(TAG, "shareImageToLine - end");
    }

    /*** 社交  **/
    public final static void feedWithLink(Activity ctx, String link ,
                                          final feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithLink-onclick");
        long timemills = System.currentTimeMillis() / 1000;
        // Seconds granularity: a call at t=102s after one accepted at t=100s gives 2 < 3 and is
        // dropped without calling the delegate; a call at t=103s goes through.
        if (timemills - lastClick < 3) {
            return;
        }
        lastClick = timemills;
        // The one-argument-link form sends an empty message string to FacebookHelper.
        FacebookHelper.model().feedWithLink(ctx, "", link, delegete);
    }

    public final static void feedWithLink(Activity ctx, String msg, String link ,
                                          final feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithLink-msg--onclick");
        long timemills = System.currentTimeMillis() / 1000;
        if (timemills - lastClick < 3) {
            return;
        }
        lastClick = timemills;
        FacebookHelper.model().feedWithLink(ctx, msg, link, delegete);
    }

    @Deprecated
    public final static void feedWithImage(Activity ctx, URL link, String message, Bitmap image,
                                           final feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long timemills = System.currentTimeMillis() / 1000;
        // Shares the lastClick throttle with the other feed methods. The link and message
        // arguments are not passed on; only the image goes to FacebookHelper.
        if (timemills - lastClick < 3) {
            return;
        }
        lastClick = timemills;
        FacebookHelper.model().feedWithImage(ctx, image, delegete);
    }

    public final static void feedWithImage(Activity ctx,Bitmap image , feedDelegete delegete) {
        LogUtil.d(TAG, "feedWithImage-onclick");
        long timemills = System.currentTimeMillis() / 1000;
        // A dropped call never invokes the delegate, so callers waiting for txwyDidFeed get no
        // answer within the 3-second window.
        if (timemills - lastClick < 3) {
            return;
        }
        lastClick = timemills;
        FacebookHelper.model().feedWithImage(ctx, image, delegete);
    }

    public final static void shareWithInstagram(Activity ctx, Bitmap image) {
        LogUtil.d(TAG, "shareWithInstagram-onclick");
        long timemills = System.currentTimeMillis() / 1000;
        // Instagram sharing uses the same lastClick throttle, so a recent Facebook feed also
        // blocks it, and the reverse.
        if (timemills - lastClick < 3) {
            return;
        }
        lastClick = timemills;

        FacebookHelper.instagramFeed(ctx, image);
    }

    public static void kakaoFeed(final Activity act, String content, Bitmap bmp) {
    }

    /** 支付  **/
    public final static void payWithProductIDv2(final Activity ctx, final String productID, final String svrID,
                                                final String mark, final int level, final PassportPayDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "payWithProductIDv2(%s, %s, %s, %d) With Google", productID, svrID, mark, level));

        // Adapts the newer PaymentListener flow to the PassportPayDelegete interface.
        // PaymentListener has no will-pay step, so txwyWillPay is not called through this path.
        payWithProductID(ctx, productID, svrID, mark, level, new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                // gross is always reported as 1. On the web-payment route the SkuDetails is empty,
                // so the SKU, amount and currency come from an unfilled object.
                delegete.txwyDidPay(skuDetail.getSku(), skuDetail.getAmount(), skuDetail.getCur(), 1, mark);
            }
            
            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(mark);
            }
        });
    }

    public final static void googleInventory(final Activity ctx, String svrID,List<String> productIDs, final String mark,
                                             final InventoryDelegete delegete) {
        LogUtil.d(TAG, String.format(Locale.CHINESE, "googleInventory(%s, %s, %s) With Google", svrID, productIDs, mark));

        // Inherits the THIRD_PAY branching of queryWithProducts, so with value 2 the productIDs
        // are ignored.
        queryWithProducts(ctx, productIDs, new ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> info) {
                // The delegate gets the no-argument callback for an empty list and the list
                // callback otherwise.
                if (info.isEmpty()) {
                    delegete.txwyDidInventory();
                } else {
                    delegete.txwyDidInventory(info);
                }
            }
        });
    }

    /***
     * 跳转至网页支付
     * @param ctx
     * @param svrID
     * @param mark
     * @param level
     * @param delegete
     */
    public final static void payWithWeb(Activity ctx,String svrID , String mark , Integer level ,
                                        final PassportPayDelegete delegete){
        LogUtil.d("SDK", "payWithWeb");
        
        // Replaces any earlier listener in the static slot. Only the most recent payWithWeb caller
        // hears the outcome.
        CometOptions.m_payment_delegete = new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                // Success carries no product data: empty productID and currency, amount 0, gross
                // 1, and the caller's mark.
                delegete.txwyDidPay("",0,"",1,mark);
            }
            
            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(mark);
            }
        };
        Intent intent = new Intent(ctx, MainActivity.class);
        intent.putExtra("type", "thirdPay");
        intent.putExtra("svrId", svrID);
        intent.putExtra("mark", mark);
        // level must not be null, because intValue is called on it.
        intent.putExtra("level", level.intValue());
        ctx.startActivityForResult(intent, 1);
    }

    public static void twitterFeed(final Activity act, String content, URL url, Bitmap bmp) {

        LogUtil.d(TAG, "twitterFeed-onclick");
        // indexOf must be greater than 0, so the marker counts only after the first character. A
        // URL that starts with "#FEED_WITH_FACEBOOK" falls through to the Twitter path.
        if (url != null && url.toString().indexOf("#FEED_WITH_FACEBOOK") > 0) {
            //处理 facebook 分享
            FacebookHelper.model().feedWithLink(act, content, url.toString(), new feedDelegete() {
                @Override
                public void txwyDidFeed(String error) {
                    if (error.equals("success")) {
                        return;
                    }
                }
            });
            return;
        }

        // Sharing needs the official Twitter app package. Without it, a localized share-error
        // toast is shown.
        if (Utils.isInstalled(act, "com.twitter.android")) {
            LogUtil.d(TAG, "twitterFeed");
            ShareHelper.shareToTwitter(act, content, url, bmp);
        } else {
            LogUtil.d(TAG, "twitter no installed");
            XDHelper.showToastByLocale(act, "MSG_SHARED_ERROR");
        }
    }

    public static void chatroom(Activity activity) {
    }

    /**
     * 6.0权限申请
     * @param activity
     * @param requestCode
     */
    @Deprecated
    public static void startPermissionsAlert(Activity activity, int requestCode, boolean necessaryPermisson) {
        LogUtil.d(TAG, "startPermissionsAlert");
        // Permission prompts only apply from API 23 upward. On older versions this returns without
        // doing anything.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            PermissionsChecker checker = new PermissionsChecker(activity);
            boolean hasShowPermissionAler = SP.getBoolean(activity, Constants.HAS_SHOW_PERMISSIONS_ALERT, false);
            String [] permissions = checker.GetPermissionsList();
            // The alert is skipped once HAS_SHOW_PERMISSIONS_ALERT is true or when no listed
            // permission is missing.
            if (!hasShowPermissionAler && checker.lacksPermissions(permissions)) {
                PermissionsActivity.startActivityForResult(activity, true, necessaryPermisson, requestCode, permissions);
            }
        }
    }

    /**
     * 申请指定权限
     */
    public static void requstPermissionForResult(Activity activity, String permission, int requestCode, boolean necessaryPermisson) {
        LogUtil.d(TAG, "requstPermissionForResult");
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ){
            PermissionsChecker checker = new PermissionsChecker(activity);
            String [] permissions = {permission};
            // Checks only the one requested permission and ignores HAS_SHOW_PERMISSIONS_ALERT. It
            // passes false as the second argument where startPermissionsAlert passes true.
            if (checker.lacksPermissions(permissions)) {
                PermissionsActivity.startActivityForResult(activity, false, necessaryPermisson, requestCode, permissions);
            }
        }
    }

    /**
     * 控制firebase推送开关
     *
     * @param enable
     */

    public static void firebaseMessageSwitch(Activity activity, boolean enable) {
        LogUtil.d(TAG, "firebaseMessageSwitch: " + enable);
        // The stored value overrides the config default read by isFirbaseMessageSwitchOpen.
        SP.putBoolean(activity, Constants.FIREBASE_MESSAGE_SWITCH, enable);
    }


    public static boolean getFirbaseMessageSwitchState(Activity activity) {
        return isFirbaseMessageSwitchOpen(activity);
    }

    /**
     * 获取firebase开启状态
     *
     * @return
     */

    public static boolean isFirbaseMessageSwitchOpen(Activity activity) {

        String firebaseChecked = XDHelper.getThirdParty(activity, "txwy_terms_default_checked_firebase");
        // Defaults to true unless the config value is exactly "false", so a missing or
        // unrecognized setting counts as enabled until firebaseMessageSwitch stores a value.
        boolean defaultValue =  TextUtils.equals(firebaseChecked, "false") ? false : true;
        return SP.getBoolean(activity, Constants.FIREBASE_MESSAGE_SWITCH, defaultValue);
        
    }
    
    /*** 跳转地址  **/
    public static void navigate(Activity activity, String url){
        LogUtil.d(TAG, "navigate :" + url);
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("type", "navigate");
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, 1);
    }

    /**********************OOAP*****************************/
    public interface QueryListener {
        void onPurcharing(String productID, Inventory inv);
        
    }

    /**
     * OOAP Query
     */
    public static void OOAPQuery(final Activity activity, final QueryListener queryListener){
        LogUtil.d(TAG, "--OOAPQuery--");
        
        // Returns without calling queryListener when no user is signed in, so callers must not
        // wait for a callback in that case.
        if(SP.getInt(activity, Constants.UID, 0) == 0){
            LogUtil.d(TAG, "--OOAPQuery-- user not login, return");
            return;
        }

        // The getInstance flag is false here, matching handleActivityResult and OOAPPurchase.
        // IabResult is not checked; the listener is told in every case that reaches this callback.
        PayHelper.getInstance(activity,false).queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                LogUtil.d(TAG, "--OOAPQuery--> onQueryInventoryFinished");
                String productID = "";
                // A null inventory leaves productID as "" and is still passed to the listener.
                if(inv != null) {
                    // 取第一个没有payload的商品ID

                    List<String> skus = inv.getAllOwnedSkusXD();
                    if (!skus.isEmpty()) {

                        for (String sku : skus) {

                            Purchase purchase = inv.getPurchase(sku);
                            String purchaseData = purchase.getOriginalJson();
                            LogUtil.d(TAG, "purchaseData: " + purchaseData);
                            String proID = purchase.getSku();
                            String payLoad = purchase.getDeveloperPayload();

                            // Only purchases with an empty developer payload are picked. For owned
                            // SKUs [a with payload "x", b with payload ""], a is skipped and the
                            // loop stops at b, so productID becomes b's SKU.
                            if (TextUtils.isEmpty(payLoad)) {
                                productID = proID;
                            }
                            
                            // 如果有值，表示成功获得，跳出循环
                            LogUtil.d(TAG, "productID: " + productID);
                            if (!TextUtils.isEmpty(productID)) {
                                LogUtil.d(TAG, "获得product ID：" + productID);
                                break;
                            }
                        }
                    }
                }

                LogUtil.d(TAG, "--OOAPQuery--queryListener.onPurcharing start");
                // productID is "" when no payload-free purchase exists, and inv is passed through
                // so OOAPPurchase can use it.
                queryListener.onPurcharing(productID, inv);
                LogUtil.d(TAG, "--OOAPQuery--queryListener.onPurcharing end");

            }
        });
    }

    /**
     * OOAP Purchase
     */
    public static void OOAPPurchase(Activity activity, String productID, String svrID, String mark, Inventory inv, PaymentListener listener){
        LogUtil.d(TAG, "--OOAPPurchase--");
        // Uses the same UID gate as OOAPQuery. When no user is signed in the listener is never
        // called.
        if(SP.getInt(activity, Constants.UID, 0) == 0){
            LogUtil.d(TAG, "--OOAPPurchase-- user not login, return");
            return;
        }
        
        LogUtil.d(TAG, "--OOAPPurchase--OOAPPurchase start");
        PayHelper.getInstance(activity,false).OOAPPurchase(productID, svrID, mark, inv, listener);
        LogUtil.d(TAG, "--OOAPPurchase--OOAPPurchase end");

    }

    public interface VerifyObbFileListener {
        void onVerifyFinish(boolean success, String failedError);
    }

    /**
     * 校验obb文件md5
     * @param obbMd5 ： 为空时使用config中的md5
     */
    public static void verifyObbFileMd5(Activity activity, String obbMd5, VerifyObbFileListener listener){
        LogUtil.d(TAG, "*** verifyObbFileMd5() ***");
        // A null or empty obbMd5 falls back to the config value.
        if (TextUtils.isEmpty(obbMd5)) {
            String configMd5 = XDHelper.getThirdParty(activity, "txwy_obbfile_md5");
            if (TextUtils.isEmpty(configMd5)) {
                LogUtil.d(TAG, "verifyObbFileMd5()--> obbMd5 is empty, config md5 is null yet!");
                listener.onVerifyFinish(false, "Error Code:80001");
                return;
            }
            obbMd5 = configMd5;
            LogUtil.d(TAG, "verifyObbFileMd5()--> obbMd5 is empty,use config md5");
        }
        CometUtility.verfiyObbFileMd5(activity, obbMd5, listener);
    }

    /**
     * 校验obb文件大小
     * @param obbSize 本地大小，不大于0时使用config中的大小
     */
    public static void verifyObbFileSize(Activity activity, long obbSize, VerifyObbFileListener listener) {
        LogUtil.d(TAG, "*** verifyObbFileSize() ***");
        // Any size of 0 or less falls back to the config value. A positive obbSize skips the
        // config lookup entirely.
        if (obbSize <= 0) {
            String configSizeStr = XDHelper.getThirdParty(activity, "txwy_obbfile_size");
            if (configSizeStr.isEmpty()) {
                LogUtil.d(TAG, "verifyObbFileSize()--> 没有配置大小，默认不需要验证");
                // An empty config size ends verification without calling the listener at all.
                // Callers get no result in this case.
                return;
            }

            // A config value that is not a decimal long makes parseLong throw
            // NumberFormatException to the caller.
            long configSize = Long.parseLong(configSizeStr);
            LogUtil.d(TAG, "verifyObbFileSize()--> Incoming size:" + obbSize);
            if (configSize <= 0) {
                LogUtil.d(TAG, "verifyObbFileSize()--> obbSize is error, config size is error yet!");
                listener.onVerifyFinish(false, "Error Code:90001");
                return;
            }
            // Example: obbSize 0 with config "1048576" verifies against 1048576 bytes, while a
            // config of "0" reports failure with the fixed error code above.
            obbSize = configSize;
            LogUtil.d(TAG, "verifyObbFileSize()--> obbSize is error,use config size:" + configSizeStr);

        }
        CometUtility.verifyObbFileSize(activity, obbSize, listener);
    }

}
