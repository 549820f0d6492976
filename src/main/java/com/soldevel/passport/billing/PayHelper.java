/*
 * Runs Google Play in-app billing for the game SDK and checks each purchase with the game's pay
 * server before consuming it. A shared singleton holds the IabHelper, the current Product and a
 * worker HandlerThread. For a normal payment, startPayment queries inventory and then takes one of
 * two paths: an owned, unconsumed purchase is verified and consumed, or, if nothing is owned,
 * Prepayment fetches SKU details, getOrderID asks the server for an order id, and executePayment
 * launches the purchase flow. The host activity must forward onActivityResult so
 * mPurchaseFinishedListener fires; it then verifies the receipt over HTTP, reports to the
 * Product's listener, and posts a consume or a timed retry ("remedy") to the handler thread.
 * OOAPPurchase takes a separate path that gets an order id and verifies a purchase already in a
 * given Inventory, without launching a flow.
 */
package com.soldevel.passport.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.soldevel.passport.billing.util.IabException;
import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import txwy.xdsdk.BuildConfig;

/**
 * Holds state for one payment at a time: mProduct is replaced on each startPayment and cleared
 * once the listener is told the result.
 */
public class PayHelper {

	private final String TAG = "SDK PayHelper";

	private AlertDialog mDialog;

	/**
	 * Worker handler that runs consume and remedy requests off the caller's thread; sendMessage is
	 * the only place that posts to it.
	 */
	private Handler mHandler;
	private HandlerThread myHandlerThread;

	/**
	 * Seconds between timed remedy attempts, taken from the order server's "interval" field; 0
	 * means timed remedies are off.
	 */
	private int interval;

	private IabHelper mIabHelper;

	/**
	 * Product currently being paid for; invoke reads its listener, so it must be set before any
	 * invoke or invokeCancle call that should reach the caller.
	 */
	private Product mProduct;
	/**
	 * Static and overwritten by every getInstance call, so all helpers, dialogs and
	 * SharedPreferences reads use the most recent activity.
	 */
	public static Activity activity;

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	static volatile PayHelper instance;
	/**
	 * Static flag that lets setupPayHelper answer at once after a successful setup; onDestroy
	 * resets it to false.
	 */
	private static boolean isSetupScuccess = false;

    public static boolean isClick = false;

	/**
	 * Message codes for mHandler: consume a purchase, one inventory re-check, or one step of the
	 * counted remedy loop.
	 */
	private final int WHAT_CONSUME = 1;
	private final int WHAT_REMEDY_ONCE = 2;
	private final int WHAT_REMEDY = 3;

	/**
	 * Request code passed to launchPurchaseFlow; results with this code come back through
	 * onActivityResult to the IabHelper.
	 */
	public static final int PURCHASE_REQUEST_CODE = 999;

	/**
	 * Number of timed remedy attempts allowed after the order server returns a positive interval.
	 */
	public static final int REMEDY_TIMES = 10;

	/**
	 * Remaining remedy attempts; remedy decrements it on each query, and resetTimes(0) stops the
	 * loop.
	 */
	private int mTimes = 0;

	/**
	 * True from startPayment until the inventory callback finishes; it limits the "retry" toast
	 * and cancel to purchases started by the user.
	 */
	private boolean isBuy = false;

	/**
	 * Static, so a later setupPayHelper call replaces the listener that bindGooglePlay and
	 * onDestroy report to.
	 */
	private static OnSetupPayHelperListener onSetupPayHelperListener;
	
	/**
	 * Endpoints used instead of the pay host when the stored APPID equals the test app id checked
	 * in getOrderID and verifyDeveloperPayload.
	 */
	private final String TEST_URL2 = "https://sandbox.billing.example/srv/getorder.ashx?";
	private final String TEST_URL3 = "https://sandbox.billing.example/pay/googleplay/callback.ashx?format=json&";
	/**
	 * Intent action broadcast when an owned purchase has an empty developer payload.
	 */
	private final String BROADCAST_ACTION = "com.android.vending.billing.PURCHASES_UPDATED";

	public interface OnSetupPayHelperListener {
		public void onSetupLister(boolean isSuccess);
	}

	/**
	 * Private constructor; initIabHelper runs the first setup with the click flag of the first
	 * getInstance call.
	 */
	private PayHelper(boolean click) {
		initIabHelper(click);
	}

	/**
	 * The click flag decides whether setup failures show a toast; it is stored on every call but
	 * reaches the constructor only on the first call.
	 */
	public static PayHelper getInstance(Activity act, boolean click) {

		LogUtil.d("SDK PayHelper", "PayHelper getInstance");
		activity = act;
        isClick = click;   
    	// Double-checked locking: the outer check skips the lock once the instance exists, and the
    	// inner check stops two threads from both creating one.
    	if (instance == null) {
    		synchronized (PayHelper.class) {
    			if (instance == null) {
    				instance = new PayHelper(click);
    			}
    		}
    	}
		return instance;
	}

	/**
	 * If setup already succeeded, the listener is called at once with true and nothing is rebuilt;
	 * otherwise it is stored and a new IabHelper is built.
	 */
	public void setupPayHelper(boolean click, OnSetupPayHelperListener listener) {
		LogUtil.d("SDK PayHelper", "----setupPayHelper----");

		if (isSetupScuccess) {
			listener.onSetupLister(true);
			return;
		}

		onSetupPayHelperListener = listener;

		initIabHelper(click);
	}

	/**
	 * Builds the IabHelper from the stored public key, starts binding to Google Play and creates
	 * the worker thread.
	 */
	private void initIabHelper(boolean click) {

		LogUtil.d("SDK PayHelper", "----initIabHelper----");

		String pubkey = CometUtility.getIABPubkey(activity);
		LogUtil.d("SDK PayHelper", "initIabHelper-->PubKey: " + pubkey);
		// With no key, billing cannot start: onDestroy clears state and tells any setup listener
		// false; a toast with code "04" appears only for a click.
		if (TextUtils.isEmpty(pubkey)) {
			LogUtil.d("SDK PayHelper", "initIabHelper-->pubkey is empty!");
			if (click) {
				LogUtil.d("SDK PayHelper", "initIabHelper-->pubkey is empty,showFail(04)!");
				showFail("04");
			}
			onDestroy();
			return;
		}

		mIabHelper = new IabHelper(activity, pubkey);
		mIabHelper.enableDebugLogging(BuildConfig.DEBUG);

		bindGooglePlay(click);

		// Runs after startSetup is called, but the setup callback is asynchronous, so mHandler is
		// normally ready before any purchase uses it.
		initHandler();
	}

	/**
	 * Reports setup success or failure to the stored setup listener; isSetupScuccess becomes true
	 * only here.
	 */
	private void bindGooglePlay(final boolean click) {
		LogUtil.d("SDK PayHelper", "----bindGooglePlay----");
		mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {
				// On failure, isSetupScuccess stays false, so the next setupPayHelper call tries
				// the whole setup again.
				if (result.isFailure()) {
					if (null != onSetupPayHelperListener) {
						onSetupPayHelperListener.onSetupLister(false);
					}

					LogUtil.d("SDK PayHelper", "bindGooglePlay-->IabHelper statSetp is fail." + result);

					if (click) {
						LogUtil.d("SDK PayHelper", "bindGooglePlay-->IabHelper statSetp is fail,showFail(001)!");
						showFail("001");
					}

					String info = "mProductID:" + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse();
					String orderId = "";
					LogUtil.d("SDK PayHelper", "bindGooglePlay-->" + info);
					iabLog("error001:", info, orderId);
					return;
				}

				PayHelper.isSetupScuccess = true;

				if (null != onSetupPayHelperListener) {
					onSetupPayHelperListener.onSetupLister(true);
				}
				LogUtil.d("SDK PayHelper", "bindGooglePlay-->成功：Google play Setup success,Querying inventory");

			}
		});
	}

	/**
	 * Runs on the UI thread; if no IabHelper exists it sets one up and calls itself again on
	 * success, or cancels through the product's listener on failure.
	 */
	public void startPayment(@NonNull final Product product, final boolean click) {
		LogUtil.d("SDK PayHelper", "---startPayment---");

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				String logHead = "startPayment-->";

				if (null == product) {
					LogUtil.d("SDK PayHelper", logHead + "product is null, Check your product!");
					return;
				}

				mProduct = product;

				// Reached after onDestroy or a failed init; in both cases mIabHelper is null.
				if (mIabHelper == null) {
					LogUtil.d("SDK PayHelper", logHead + "mIabHelper is null");

					setupPayHelper(click, new OnSetupPayHelperListener() {

						@Override
						public void onSetupLister(boolean isSuccess) {
							if (isSuccess) {
								startPayment(product, click);
							} else {
								invokeCancle();
							}
						}
					});
					return;
				}

				LogUtil.d("SDK PayHelper", logHead + "点击支付");

				if (mIabHelper == null) {
					return;
				}

				// Called before a new async query; the catch below shows queryInventoryAsync
				// throws while another async operation is running.
				mIabHelper.flagEndAsync();

				// Clearing mTimes makes remedy and sendMessage(WHAT_REMEDY) stop the retry chain
				// from any earlier purchase.
				resetTimes(0);

				mIabHelper.setCheckSetupDoneLister(checkSetupDoneLister);

				LogUtil.d("SDK PayHelper", logHead + "Product Info:");
				LogUtil.d("SDK PayHelper", logHead + "mOrderId: " + mProduct.mOrderId);
				LogUtil.d("SDK PayHelper", logHead + "mProductID: " + mProduct.mProductID);
				LogUtil.d("SDK PayHelper", logHead + "mMark: " + mProduct.mMark);
				LogUtil.d("SDK PayHelper", logHead + "mSvrID: " + mProduct.mSvrID);
				LogUtil.d("SDK PayHelper", logHead + "mLevel: " + mProduct.mLevel);

				try {
					List<String> additionalSkuList = new ArrayList<String>();
					additionalSkuList.add(product.mProductID);

					// Set before the query so the inventory callback knows a user-started purchase
					// is waiting.
					isBuy = true;

					mIabHelper.queryInventoryAsync(true, additionalSkuList, null, queryInventoryFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}

				LogUtil.d("SDK PayHelper", logHead + "startPayment end");
			}
		});
	}

	/**
	 * Setting 0 stops further timed remedies, since remedy and sendMessage both require mTimes >
	 * 0.
	 */
	public void resetTimes(int times) {
		mTimes = times;

		LogUtil.d("SDK PayHelper", "resetTimes-->补单次数:" + mTimes + " 补单间隔:" + interval);
	}

	/**
	 * One step of the timed retry loop: it re-queries inventory, and the inventory callback
	 * verifies any owned purchase again and may schedule the next step.
	 */
	public void remedy(final boolean needCallback) {
		LogUtil.d("SDK PayHelper", "----remedyOnce----");

		if (mIabHelper == null) {
			return;
		}

		String logHead = "remedy-->";

		// Defaults to "true" when no value is stored; mConsumeFinishedListener writes "false" for
		// one consume failure code and "true" for every other failure.
		String canRepayment = SP.getString(activity, Constants.CAN_REPAYMENT, "true");
		if (canRepayment.equals("false")) {

			if (needCallback) {
				invokeCancle();
			}
			return;
		}
		// A UID of 0 means no logged-in user; interval and mTimes are cleared so no further timed
		// remedies are scheduled.
		if (SP.getInt(activity, Constants.UID, 0)==0) {
			interval=0;
			mTimes=0;
			LogUtil.d("SDK", "remedy user not login");
			return;
		}
		LogUtil.d("SDK PayHelper", logHead + "开始补单。" + "--补单次数:" + mTimes);

		// Example: with interval 20 and mTimes 10, this query runs and mTimes drops to 9; the loop
		// ends when mTimes reaches 0.
		if (mTimes > 0 && interval > 0) {
			LogUtil.d("SDK PayHelper", logHead + "补单次数:" + mTimes);
			
				try {
					mIabHelper.queryInventoryAsync(true, queryInventoryFinishedListener);
					// Decremented only after queryInventoryAsync returns without throwing, so a
					// busy helper does not use up an attempt.
					mTimes--;
					iabLog("rePayment", "", "");
				} catch (IabHelper.IabAsyncInProgressException e) {
					if (needCallback) {
						invokeCancle();
					}
					e.printStackTrace();
				}

		}

	}
	/**
	 * Public inventory query with the caller's own listener; it does nothing when the helper has
	 * been destroyed, and a query already in progress is only logged.
	 */
	public void queryInventoryAsync (IabHelper.QueryInventoryFinishedListener listener) {
		LogUtil.d("SDK PayHelper", "--queryInventoryAsync--");
		if (mIabHelper == null) {
			return;
		}
		try {
			
			mIabHelper.queryInventoryAsync(true, listener);
		
		} catch (IabHelper.IabAsyncInProgressException e) {
			LogUtil.d("SDK PayHelper", "--queryInventoryAsync catch error--");
			e.printStackTrace();
		}
	}
	/**
	 * Single inventory re-check after a failed consume; unlike remedy it ignores mTimes, interval
	 * and the login state.
	 */
	public void remedyOnce(final boolean needCallBack) {
		LogUtil.d("SDK PayHelper", "----remedyOnce----");

		if (mIabHelper == null) {
			return;
		}

		String canRepayment = SP.getString(activity, Constants.CAN_REPAYMENT, "true");
		if (canRepayment.equals("false")) {

			if (needCallBack) {
				invokeCancle();
			}

			return;
		}

		try {
			mIabHelper.queryInventoryAsync(true, queryInventoryFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			if (needCallBack) {
				invokeCancle();
			}

			e.printStackTrace();
		}

	}

	/**
	 * Each call starts a new HandlerThread; onDestroy quits the latest one.
	 */
	private void initHandler() {

		LogUtil.d("SDK PayHelper", "----initHandler----");

		myHandlerThread = new HandlerThread("handler-thread");
		myHandlerThread.start();
		// Runs on the worker thread, so consumeAsync and the remedy queries start there, not on
		// the UI thread.
		mHandler = new Handler(myHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);

				// msg.obj carries the Purchase only for WHAT_CONSUME; the remedy messages carry no
				// object.
				if (msg.what == WHAT_CONSUME) {
					Purchase p = (Purchase) msg.obj;
					try {
						mIabHelper.consumeAsync(p, mConsumeFinishedListener);
					} catch (IabHelper.IabAsyncInProgressException e) {
						LogUtil.d("SDK PayHelper", "消费商品异常");
						e.printStackTrace();
					}
				}

				else if (msg.what == WHAT_REMEDY) {
					
					remedy(true);
				}
 else if (msg.what == WHAT_REMEDY_ONCE) {
					remedyOnce(true);
				}

			}
		};
	}

	/**
	 * Frees the IabHelper and the worker thread; after this startPayment sees a null helper and
	 * runs setup again.
	 */
	public void onDestroy() {
		LogUtil.d("SDK PayHelper", "----onDestroy----");
		if (null != mIabHelper) {
			LogUtil.d("SDK PayHelper", "onDestroy-->IabHelper 解除");
			mIabHelper.disposeWhenFinished();
			mIabHelper = null;
		}
		// Reset so that setupPayHelper builds a new helper instead of reporting success with a
		// disposed one.
		isSetupScuccess = false;

		if (myHandlerThread != null) {
			myHandlerThread.quit();
		}

		if (null != onSetupPayHelperListener) {
			onSetupPayHelperListener.onSetupLister(false);
		}
	}

	public interface OnVerifyListener {
		public void onVerifyFinished(boolean isVerifySuccess, String message);
	}

	/**
	 * Describes the item being bought and the caller's listener; mOrderId stays empty until the
	 * order server returns an id.
	 */
	public static class Product {

		private String mOrderId;
		private String mSvrID;
		private String mMark;
		private String mProductID;
		private int mLevel;
		private SDKTxwyPassport.PaymentListener mListener;

		/**
		 * The empty-string defaults are replaced straight away by the arguments, so null arguments
		 * stay null; the order id remains "".
		 */
		public Product(String svrId, String mark, String productId, int level, SDKTxwyPassport.PaymentListener listener) {
			mOrderId = "";
			mSvrID = "";
			mMark = "";
			mProductID = "";
			mSvrID = svrId;
			mMark = mark;
			mProductID = productId;
			mLevel = level;
			mListener = listener;

		}
	}

	 /**
	  * Sends the signed Google receipt to the pay server on a new thread and reports the result to
	  * the listener; the purchase is consumed only if the server accepts it.
	  */
	 void verifyDeveloperPayload(final Purchase purchase, final SkuDetails skuDetails, final String productOrderid, final OnVerifyListener listener) {
		LogUtil.d("SDK PayHelper", "----verifyDeveloperPayload----");
		Thread myThread = new Thread(new Runnable() {
			public void run() {
				if (purchase == null) {
					LogUtil.d("SDK PayHelper", "verifyDeveloperPayload-->Purchase is null . return false");
					listener.onVerifyFinished(false, "");
					return;
				}

				if (skuDetails == null) {
					LogUtil.d("SDK PayHelper", "verifyDeveloperPayload-->SkuDetails is null . return false");
					listener.onVerifyFinished(false, "");
					return;
				}

				// Read only for logging; getGoogelOrderId below parses the same payload for an
				// "orderid" fallback.
				String payload = purchase.getDeveloperPayload();
				LogUtil.d("SDK PayHelper", "payload: " + payload);

				String receipt = "";

				try {
					JSONObject jsonData = new JSONObject();
					jsonData.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
					jsonData.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
					receipt = jsonData.toString();
					LogUtil.d("SDK PayHelper", "receipt: " + receipt);
				} catch (JSONException e) {
					e.printStackTrace();
					iabLog("fail:" + purchase.getOriginalJson(), "", "");
					listener.onVerifyFinished(false, "");

					showFail("06");
					return;
				}

				String orderId = getGoogelOrderId(purchase);
				String productId = purchase.getSku();


				LogUtil.d("SDK PayHelper", "success: " + purchase.getOriginalJson());
				LogUtil.d("SDK PayHelper", "orderId: " + orderId);
				LogUtil.d("SDK PayHelper", "productId: " + productId);
				LogUtil.d("SDK PayHelper", "productOrderid: " + productOrderid);
				// Sends Google's own order id as the log's ggid and the server order id as its
				// orderid.
				iabLog("success:" + purchase.getOriginalJson(), purchase.getOrderId(), mProduct == null ? "" : mProduct.mOrderId);

				// The server is told it is a sandbox purchase only for the SKU
				// "android.test.purchased".
				int sandbox = 0;
				if (productId.equals("android.test.purchased")) {
					sandbox = 1;
				}

				// The receipt JSON is URL-encoded because it goes in a form body next to the other
				// fields.
				String post = String.format(CometOptions.lang, "receipt=%s&sandbox=%d&orderid=%s", CometUtility.urlencode(receipt),
						sandbox, productOrderid);
				post = CometUtility.setPost(activity, post);

				String addr = String.format("https://%s/pay/googleplay/callback.ashx?format=json&", CometOptions.getPayHost(activity));
				String appid = SP.getString(activity, Constants.APPID, "");
				// For the test app id, the live pay host is replaced by the sandbox callback URL.
				if (appid.equals("10000000")) {
					addr = TEST_URL3;
				}
				HttpUrlConnectioHelper.doPost(activity, addr, post, new HttpCallbackModelListener() {
					
					@Override
					public void onFinish(Object response) {
						if (response != null && response instanceof JSONObject) {
							JSONObject json = (JSONObject) response;

							LogUtil.d("SDK PayHelper", "verifyDeveloperPayload SDK return json:" + json.toString());
							PayHelper.this.iabLog("SDK return json:" + json.toString(), "", mProduct == null ? "" : mProduct.mOrderId);
							String msg="";
							// Starts at 1, so a reply with neither "ret" nor "code" counts as a
							// failed check.
							int ret = 1;
							if (json.has("ret")) {
								try {
									ret = json.getInt("ret");
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// "code" is read after "ret" and wins when both are present; "Msg"
							// likewise wins over "msg".
							if (json.has("code")) {
								try {
									ret = json.getInt("code");
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Fallback text shown to the user when the server sends no message.
							msg= "00" + XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
							if (json.has("msg")) {
								try {
									msg = json.getString("msg");
									LogUtil.d(TAG, "--msg--: " + msg);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (json.has("Msg")) {
								try {
									msg = json.getString("Msg");
									LogUtil.d(TAG, "--Msg--: " + msg);
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Any non-zero code ends the check here, before the review prompt, the
							// currency and the price are read.
							if (ret != 0) {
								LogUtil.d(TAG, "verifyDeveloperPayload ret:" + ret);
								listener.onVerifyFinished(false,msg);//支付验证失败
								return;
							}
							
						
							// A storeReview of 1 opens the review dialog on the UI thread, since
							// this callback runs off the UI thread.
							if (json.has("storeReview")) {
								try {
									int storeReview = (int) json.getInt("storeReview");
									// 弹出好评对话框
									if (storeReview == 1) {
										activity.runOnUiThread(new Runnable() {
											public void run() {
												XDHelper.showReviewAlert(activity, false);
											}
										});

										
									}
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							String currency = "USD";
							if (json.has("currency")) {
								try {
									currency = json.getString("currency");
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							String currency_ui = currency;

							// "ok" means no price was sent; any other value goes through
							// Integer.valueOf, so a value such as "4.99" throws and is only
							// logged, and no paymentSuccess event is sent.
							String price = "ok";
							if (json.has("price")) {
								try {
									price = json.getString("price");
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
								if (!price.equals("ok")) {

									try {
										ThirdParty.paymentSuccess(activity, purchase.getSku(), Integer.valueOf(price), purchase.getOrderId(), currency_ui);
										
									} catch (Exception e1) {
										LogUtil.e(TAG, e1.getLocalizedMessage());
									}
								}
							}

							
							// Success is reported even when the storeReview, currency or price
							// fields are missing or could not be read.
							listener.onVerifyFinished(true, "");//支付验证成功
						}
					}

					@Override
					public void onError(Exception e) {
						LogUtil.d("SDK PayHelper", "verifyDeveloperPayload - onError:" + e.toString());
					}
				});
				LogUtil.d("SDK PayHelper", "SDK url:" + addr + post);
				iabLog("SDK url:" + addr + post, "", mProduct == null ? "" : mProduct.mOrderId);
			}
		});
		myThread.start();
	}

	/**
	 * Posts work to the worker handler; every message type is dropped when no user is logged in,
	 * and for that case the remedy counter is cleared.
	 */
	private void sendMessage(int what, Purchase purchase) {
		if (SP.getInt(activity, Constants.UID, 0)==0) {
			LogUtil.d("SDK", "rePayment user not login");
			resetTimes(0);
			return;
		}
		LogUtil.d("SDK PayHelper", "sendMessage-->what:" + what);

		// Each message is built fresh: a Message posted to a Handler cannot be sent again.
		switch (what) {
			case WHAT_CONSUME:
				Message msgConsume = new Message();
				msgConsume.what = WHAT_CONSUME;
				msgConsume.obj = purchase;
				mHandler.sendMessage(msgConsume);
				break;

			case WHAT_REMEDY_ONCE:
				Message msgRepayment = new Message();
				msgRepayment.what = WHAT_REMEDY_ONCE;
				mHandler.sendMessage(msgRepayment);
				break;

			case WHAT_REMEDY:
				// Example: interval 20 and mTimes 3 make a thread sleep 20 * 1000 ms and then post
				// WHAT_REMEDY; with either value at 0 nothing is scheduled.
				if (interval > 0) {
					if (mTimes > 0) {
						final Message m = new Message();
						m.what = WHAT_REMEDY;
						Thread t = new Thread() {
							@Override
							public void run() {
								LogUtil.d("SDK PayHelper", "interval : " + interval);
								LogUtil.d("SDK PayHelper", "mTimes : " + mTimes);
								try {
									Thread.sleep(interval * 1000);
									m.what = WHAT_REMEDY;
									mHandler.sendMessage(m);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						t.start();
					}
				}
				break;

		}

	}

	/**
	 * 预支付
	 */
	public void Prepayment(Product product) {
		// Runs when the user owns no unconsumed item: it looks up SKU details for the product with
		// a blocking inventory query and passes them to getOrderID.
		LogUtil.d("SDK PayHelper", "----Prepayment----");

		String logHead = "Prepayment-->";

		LogUtil.d("SDK PayHelper", logHead + "预支付开始");

		String pid = "";


		if (product == null) {
			return;
		}
		pid = product.mProductID;

		LogUtil.d("SDK PayHelper", logHead + "商品ID: " + pid);

		SkuDetails detail = null;
		try {
			List<String> additionalSkuList = new ArrayList<String>();
			additionalSkuList.add(product.mProductID);

			// Synchronous query for this one SKU; if it throws, detail stays null and getOrderID
			// cancels the payment.
			Inventory inventory = mIabHelper.queryInventory(true, additionalSkuList, null);
			if (inventory == null) {
				LogUtil.d("SDK PayHelper", logHead + "库存中查询欲购买商品失败");

				showFail("10");

				iabLog("error10:", "", product.mOrderId);

				invokeCancle();

				return;
			}
			detail = inventory.getSkuDetails(product.mProductID);
		} catch (IabException e1) {
			e1.printStackTrace();
		}

		// Reached with a null detail both when the query threw and when the SKU was not found in
		// the inventory.
		getOrderID(detail, product);
	}

	/**
	 * Asks the order server for a new order id and, if one comes back, launches the Google
	 * purchase flow for it.
	 */
	private void getOrderID(final SkuDetails detail, final Product product) {
		LogUtil.d("SDK PayHelper", "----getOrderID----");
		if (detail == null) {
			LogUtil.d("SDK PayHelper", "getOrderID-->details is null ,return");
			invokeCancle();
			return;
		}

		LogUtil.d("SDK PayHelper", "getOrderID-->开始从服务器获得订单号");

		// Price and currency come from Google's SKU details, the rest from the product and the
		// stored login data; text fields are URL-encoded, but APPID and XD_UNAME are not.
		String post = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&device_id=%s&pid=%s", detail.getAmount(), CometUtility.urlencode(detail.getCur()), SP.getString(activity, Constants.APPID, ""), CometUtility.urlencode(product.mSvrID), SP.getInt(activity,
				Constants.UID, 0)+"", CometUtility.urlencode(SP.getString(activity, Constants.USERNAME, "")),SP.getString(activity,Constants.XD_UNAME,""), CometUtility.urlencode(product.mMark), product.mLevel, CometUtility.urlencode(CometPassport.SDK_Ver), CometOptions.version, CometUtility.urlencode(SP.getString(activity, Constants.DEVICEID, "")), CometUtility.urlencode(product.mProductID));
		post = CometUtility.setPost(activity, post);
		String addr = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(activity));
		String appid = SP.getString(activity, Constants.APPID, "");
		if (appid.equals("10000000")) //如果是测试app
		{
			addr = TEST_URL2;
		}
		LogUtil.d("SDK PayHelper", "getOrderID-->" + addr + post);
		// The form is sent as a query string appended to the address.
		HttpUrlConnectioHelper.doGet(activity, addr + post, new HttpCallbackModelListener() {

			public void onFinish(Object response) {
				if (response != null && response instanceof JSONObject) {
					JSONObject json = (JSONObject) response;

					LogUtil.d("SDK PayHelper", "getOrderID-->" + json.toString());
					PayHelper.this.iabLog("get order" + json.toString(), "", "");

					// Starts at 0 here, unlike the verify step, so a reply without "ret" or "code"
					// counts as success.
					int ret = 0;
					if (json.has("ret")) {
						try {
							ret = json.getInt("ret");
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (json.has("code")) {
						try {
							ret = json.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A positive interval also arms the remedy loop with REMEDY_TIMES attempts for
					// this order.
					if (json.has("interval")) {
						try {
							interval = (json.getInt("interval") <= 0 || json.getInt("interval") > 20 ? json.getInt("interval") : 20);
							if (interval > 0) {
								mTimes = REMEDY_TIMES;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					String msg = "";
					if (json.has("msg")) {
						try {
							msg = json.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (json.has("Msg")) {
						try {
							msg = json.getString("Msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// For the order server, "msg" holds the error text when the code is non-zero
					// and the new order id when it is 0.
					if (ret != 0) {
						XDHelper.showToast(activity, msg);

						invoke(false, null);
						return;
					}

					// An empty id on success is treated as a failure, because the purchase payload
					// and the server check both need the id.
					if (msg.isEmpty()) {
						invoke(false, null);
						return;
					}

					// Stored on the product so executePayment can put it in the developer payload.
					product.mOrderId = msg;

					executePayment(product);
				}
			}

			@Override
			public void onError(Exception e) {
				invokeCancle();

				LogUtil.d("SDK PayHelper", "getOrderID-->HttpUrlConnectioHelper.doGet error: " + e.toString());
			}
		});
	}

	/**
	 * Path for a purchase already owned: it gets a server order id for it and verifies it
	 * directly, with no purchase flow.
	 */
	public void getOrderIDOOAP(final Purchase fPurchase, final SkuDetails fDetails, final Product product) {
		LogUtil.d("SDK PayHelper", "----getOrderIDOOAP----");
		if (fPurchase == null) {
			LogUtil.d("SDK PayHelper", "getOrderIDOOAP-->purchase is null ,return");
			invokeOOAP(false, null, product);
			return;
		}
		if (fDetails == null) {
			LogUtil.d("SDK PayHelper", "getOrderIDOOAP-->details is null ,return");
			invokeOOAP(false, null, product);
			return;
		}
		if (product == null) {
			LogUtil.d("SDK PayHelper", "getOrderIDOOAP-->product is null ,return");
			invokeOOAP(false, null, product);
			return;
		}

		LogUtil.d("SDK PayHelper", "--getOrderIDOOAP-->开始从服务器获得订单号");

		// Same order request as getOrderID, built from the purchase's SKU details and product.
		String post = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&device_id=%s&pid=%s", fDetails.getAmount(), CometUtility.urlencode(fDetails.getCur()), SP.getString(activity, Constants.APPID, ""), CometUtility.urlencode(product.mSvrID), SP.getInt(activity,
				Constants.UID, 0)+"", CometUtility.urlencode(SP.getString(activity, Constants.USERNAME, "")), SP.getString(activity,Constants.XD_UNAME,""),CometUtility.urlencode(product.mMark), product.mLevel, CometUtility.urlencode(CometPassport.SDK_Ver), CometOptions.version, CometUtility.urlencode(SP.getString(activity, Constants.DEVICEID, "")), CometUtility.urlencode(product.mProductID));
		post = CometUtility.setPost(activity, post);
		String addr = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(activity));
		String appid = SP.getString(activity, Constants.APPID, "");
		if (appid.equals("10000000")) //如果是测试app
		{
			addr = TEST_URL2;
		}
		LogUtil.d("SDK PayHelper", "--getOrderIDOOAP-->" + addr + post);
		// Each failure here goes to invokeOOAP with the product passed in, not mProduct, so the
		// caller's listener is reached even when no normal payment is active.
		HttpUrlConnectioHelper.doGet(activity, addr + post, new HttpCallbackModelListener() {

			public void onFinish(Object response) {
				LogUtil.d("SDK PayHelper", "--doGet--getOrder");
				if (response != null && response instanceof JSONObject) {
					JSONObject json = (JSONObject) response;

					LogUtil.d("SDK PayHelper", "--getOrderIDOOAP-->" + json.toString());
					PayHelper.this.iabLog("ooap get order" + json.toString(), "", "");

					int ret = 0;
					if (json.has("ret")) {
						try {
							ret = json.getInt("ret");
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (json.has("code")) {
						try {
							ret = json.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if (json.has("interval")) {
						try {
							interval = (json.getInt("interval") <= 0 || json.getInt("interval") > 20 ? json.getInt("interval") : 20);
							if (interval > 0) {
								mTimes = REMEDY_TIMES;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					String msg = "";
					if (json.has("msg")) {
						try {
							msg = json.getString("msg");
							LogUtil.d("SDK PayHelper", "msg  product.mOrderId: " + msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if (json.has("Msg")) {
						try {
							msg = json.getString("Msg");
							LogUtil.d("SDK PayHelper", "Msg: " + msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					LogUtil.d("SDK PayHelper", "msg--product.mOrderId--: " + msg);

					// Stored before the result code is checked, so on failure mOrderId holds the
					// server's error text.
					product.mOrderId = msg;

					if (ret != 0) {
						XDHelper.showToast(activity, msg);

						invokeOOAP(false, null, product);
						return;
					}

					if (msg.isEmpty()) {
						invokeOOAP(false, null, product);
						return;
					}

					// The new order id goes to the server along with the owned purchase's receipt.
					verifyDeveloperPayload(fPurchase, fDetails, msg, new OnVerifyListener() {

						@Override
						public void onVerifyFinished(boolean isVerifySuccess, String message) {
							LogUtil.d("SDK PayHelper", "-getOrderIDOOAP- " + "兑换成功后，服务器验证是否成功：" + isVerifySuccess);
							
							// The caller hears the result first; then mProduct is cleared and the
							// consume or remedy is posted.
							invokeOOAP(isVerifySuccess, fDetails, product);

							mProduct = null;

							if (isVerifySuccess) {
								LogUtil.d("SDK PayHelper", "-getOrderIDOOAP- " + "兑换成功，并通过验证，开始执行消费该商品");

								XDHelper.showToastByLocale(activity, "MSG_PAY_SUCCESS");
								sendMessage(WHAT_CONSUME, fPurchase);
							} else {
								LogUtil.d("SDK PayHelper", "--getOrderIDOOAP-->" + "-getOrderIDOOAP-  服务器校验失败，执行补单");

								// With the remedy loop off (mTimes and interval both 0), only a
								// toast is shown; otherwise a timed remedy is also scheduled.
								if (mTimes == 0 && interval == 0) {
									if (TextUtils.isEmpty(message)) {
										message = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
									}

									XDHelper.showToast(activity, message);
								} else {
									LogUtil.d("SDK PayHelper", "-getOrderIDOOAP- " + "兑换后验证失败，执行补单");
									sendMessage(WHAT_REMEDY, null);

									if (TextUtils.isEmpty(message)) {
										message = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
									}

									XDHelper.showToast(activity, message);
								}
							}
						}
					});
				}

			}

			@Override
			public void onError(Exception e) {
				invokeOOAP(false, null, product);

				LogUtil.d("SDK PayHelper", "getOrderIDOOAP-->HttpUrlConnectioHelper.doGet error: " + e.toString());
			}
		});
	}

	/**
	 * Entry point for an owned purchase held in a given Inventory; an empty product id, a server
	 * id that is empty or "0", or a null inventory returns without calling the listener.
	 */
	public void OOAPPurchase(String productID, String svrID, String mark, Inventory inventory, SDKTxwyPassport.PaymentListener listener) {

		LogUtil.d("SDK PayHelper", "--OOAPPurchase-- productID: " + productID);
		LogUtil.d("SDK PayHelper", "--OOAPPurchase-- svrID: " + svrID);
		if (TextUtils.isEmpty(productID)) {
			LogUtil.d("SDK PayHelper", "--productID is null , return");
			return;
		}

		if (TextUtils.isEmpty(svrID) || TextUtils.equals(svrID, "0")) {
			LogUtil.d("SDK PayHelper", "--svrID is error , return");
			return;
		}

		if (inventory == null) {
			LogUtil.d("SDK PayHelper", "--inventory is null , return");
			return;
		}

		SkuDetails fDetails = inventory.getSkuDetails(productID);

		// Level is fixed at 0 for this path.
		Product product = new Product(svrID, mark, productID, 0, listener);

		// Stays null when the SKU has no details, and getOrderIDOOAP then reports a cancel.
		Purchase purchase = null;
		if (null != fDetails) {
			purchase = inventory.getPurchase(fDetails.getSku());
		}

		getOrderIDOOAP(purchase, fDetails, product);
	}

	/**
	 * 执行购买
	 */
	private void executePayment(final Product product) {
		// Launches the Google purchase flow; the developer payload carries the server order id as
		// {"orderid": ...} so it can be recovered from the purchase later.
		LogUtil.d("SDK PayHelper", "----executePayment----");

		String logHead = "executePayment-->";
		LogUtil.d("SDK PayHelper", logHead + "begin");
		if (mIabHelper == null || product == null) {
			invokeCancle();
			LogUtil.d("SDK PayHelper", logHead + "购买失败，有空对象");

			return;
		}

		LogUtil.d("SDK PayHelper", logHead + "订单ID：" + product.mOrderId);

		// A JSONException here would leave the payload as "{}" and the purchase would go ahead
		// without an order id.
		JSONObject extra = new JSONObject();
		try {
			extra.put("orderid", product.mOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String payload = extra.toString();

		try {
			LogUtil.d("SDK PayHelper", logHead + "执行购买launchPurchaseFlow");
			// The result comes back through onActivityResult to mPurchaseFinishedListener.
			mIabHelper.launchPurchaseFlow(activity, product.mProductID, PURCHASE_REQUEST_CODE, mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 消费商品回调
	 */
	private  IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Called from consumeAsync on the worker thread; success ends the remedy loop, and failure
		// records whether remedies are allowed and schedules one re-check.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			String logHead = "mConsumeFinishedListener-->";

			LogUtil.d("SDK PayHelper", logHead + "Consumtion finished." + "Purchase: " + purchase + ", result: " + result);

			iabLog("Consumption finished:" + result, "", mProduct != null ? mProduct.mOrderId : "");

			if (result.isSuccess()) {
				LogUtil.d("SDK PayHelper", "消费成功！");

				
				resetTimes(0);
			} else {
				// Only this response code disables later remedies through CAN_REPAYMENT; every
				// other failure enables them.
				if (result.getResponse() == -1010) 
				{
					SP.putString(activity, Constants.CAN_REPAYMENT, "false");
				} else {
					SP.putString(activity, Constants.CAN_REPAYMENT, "true");
				}

				LogUtil.d("SDK PayHelper", logHead + "消费失败，执行一次开始补单");
				// The re-check runs even after CAN_REPAYMENT was set to "false", but remedyOnce
				// then only cancels.
				sendMessage(WHAT_REMEDY_ONCE, null);

				
			}

			LogUtil.d("SDK PayHelper", logHead + "End consumption flow.");
		}
	};

	/**
	 * 购买商品回调
	 */
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			Log.d(TAG, "mPurchaseFinishedListener购买监听-->Purchase finished: " + result + ", purchase: " + info);

			// Ignores results that arrive after onDestroy has disposed the helper.
			if (mIabHelper == null) {
				return;
			}

			// Failed flows cancel; the error toast and log are skipped for one response code, for
			// a missing purchase, and for the static test SKU.
			if (result.isFailure()) {

				final int response = result.getResponse();
				if ((-1005) == response) {
					invokeCancle();
					return;
				}

				if (info == null || info.getSku() == null || info.getSku().equals("android.test.purchased")) {
					invokeCancle();
					return;
				}

				String err_msg = result.getMessage().toString() + "---" + result.getResponse();
				LogUtil.d("SDK PayHelper", "mPurchaseFinishedListener购买监听-->失败：error02:" + err_msg);

				String orderId = mProduct == null ? "" : mProduct.mOrderId;
				iabLog("error02:", err_msg, orderId);

				showFail("02-" + response);

				invokeCancle();

				return;
			}

			 List<String> additionalSkuList = new ArrayList<String>();
			 additionalSkuList.add(info.getSku());
			
			 Inventory inventory = null;
			 try {
			 // Blocking lookup of the bought SKU's details, which the verify step and the caller's
			 // success callback need.
			 inventory = mIabHelper.queryInventory(true, additionalSkuList,
			 null);
			 } catch (IabException e) {
			 e.printStackTrace();
			 }
			
			 if (null == inventory) {
			 LogUtil.d(TAG, "++++inventory is null , return.Please agin");
			 invokeCancle();
			 return;
			 }
			 final SkuDetails details = inventory.getSkuDetails(info.getSku());

			// Empty when the product was already cleared or has no order id.
			String orderId = "";
			if (mProduct != null ) {
				if (mProduct.mOrderId != null)  {
				orderId = mProduct.mOrderId;
				} else {
						orderId = "";
					}
			} else {
				orderId = "";
			}
			LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->google付款成功！mProduct.mOrderId: " + orderId);

			iabLog("pay success", "", orderId);

			LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->服务端验证购买商品");
			// The server check decides between consuming the purchase and retrying it later.
			verifyDeveloperPayload(info, details, orderId, new OnVerifyListener() {

				@Override
				public void onVerifyFinished(boolean isVerifySuccess, String message) {
					LogUtil.d(TAG, "购买成功后，服务器验证是否成功：" + isVerifySuccess);

					ThirdParty.evtTrack(activity, Utils.parsePoint(details.getSku()));
					
					// The caller is told before the consume starts, so a later consume failure
					// does not change what the caller was told.
					invoke(isVerifySuccess, details);

					// Cleared so later invoke calls from remedies or dialogs do not reach this
					// payment's listener again.
					mProduct = null;

					if (isVerifySuccess) {
						LogUtil.d(TAG, "购买成功，并通过验证，开始执行消费该商品");
						XDHelper.showToastByLocale(activity, "MSG_PAY_SUCCESS");

						sendMessage(WHAT_CONSUME, info);
					} else {
						LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->服务器校验失败，执行补单");

						// With the remedy loop off, only a toast is shown; otherwise a timed
						// remedy is also scheduled and a toast is shown.
						if (mTimes == 0 && interval == 0) {
							if (TextUtils.isEmpty(message)) {
								message = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
							}

							XDHelper.showToast(activity, message);
						} else {
							LogUtil.d(TAG, "购买后验证失败，执行补单");
							sendMessage(WHAT_REMEDY, null);

							if (TextUtils.isEmpty(message)) {
								message = XDHelper.getStringByLocale(activity, "ERROR_PAY_RETRY");
							}

							XDHelper.showToast(activity, message);
						}
					}
				}
			});

		}
	};

	/**
	 * Shared callback for startPayment, remedy and remedyOnce; owned purchases are handled before
	 * any new purchase can start.
	 */
	private IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			LogUtil.d("SDK PayHelper", "queryInventoryFinishedListener-->查询结束 Qurey inventory fineshed, result->Message: " + result.getMessage());
			LogUtil.d("SDK PayHelper", "queryInventoryFinishedListener-->查询结束 Qurey inventory fineshed, result->Response: " + result.getResponse());

			// Read at callback time, so it reflects whatever product is active then; both are ""
			// when none is.
			final String mProductID = (mProduct != null) ?  mProduct.mProductID : "";
			final String mProductOrderID = (mProduct != null) ?  mProduct.mOrderId : "";

			if (result.isFailure()) {

				final int response = result.getResponse();
				if ((-1003) == response) {
					showFail("04 " + result.getMessage());
				}

				LogUtil.d("SDK PayHelper", "queryInventoryFinishedListener-->Failed to query inventory: " + result);

				String debugMsg = "mProductID:" + mProductID + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse();
				iabLog("error04:", debugMsg, mProductID);

				invokeCancle(); // 失败处理

				return;
			}

			if (null == inventory) {
				LogUtil.d("SDK PayHelper", "queryInventoryFinishedListener-->invenroy is null !!!!!!!!");
				invokeCancle(); // 失败处理
				return;
			}
			 // Non-empty means at least one SKU is owned but not yet consumed.
			 List<String> returnList = inventory.getAllOwnedSkusXD();
			
			 if (!returnList.isEmpty()) {
			 // 有商品未消费
			 for (final String sku : returnList) {
			
			 // Only the first SKU with a purchase object is handled; both branches return, and
			 // later SKUs wait for the next query.
			 Purchase p = inventory.getPurchase(sku);
			 if (null != p) {
				 
				 // An empty payload means no order id can be read from it, so a broadcast is sent
				 // instead of the server check.
				 if (p.getDeveloperPayload().isEmpty()) {
				    	    Intent intent = new Intent(BROADCAST_ACTION);
				    	    activity.sendBroadcast(intent);
				    	    LogUtil.d(TAG, "--getDeveloperPayload isEmpty  sendBroadcast 执行兑换流程--");
				    	    return;
				    	    } else {
 							// The order id passed is the active product's, not one read from this
 							// purchase's payload.
 							verifyDeveloperPayload(p, inventory.getSkuDetails(sku), mProductOrderID, new OnVerifyListener() {
				
				 						@Override
				
				 						public void onVerifyFinished(boolean isVerifySuccess, String message) {
				 							if (isVerifySuccess) {
				 								LogUtil.d("SDK PayHelper", "queryInventoryFinishedListener-->存在购买商品, 开始消费.");
				
				 								sendMessage(WHAT_CONSUME, inventory.getPurchase(sku));
				
				 								showDiaolog();
				
				 							} else {
				 								LogUtil.d("SDK PayHelper", "服务端验证失败! 执行补单或提示重试");
				
				 								// While remedy attempts remain, the next timed step
				 								// is scheduled; otherwise the user is told to retry,
				 								// but only if this query came from startPayment.
				 								if (mTimes > 0 && interval > 0) {
				 									LogUtil.d("SDK PayHelper", "执行补单");
				 									sendMessage(WHAT_REMEDY, null);
				 								} else {
				 									// isBuy is still true here because the
				 									// owned-purchase branch returns before it is reset
				 									// below.
				 									if (isBuy) {
				
				 										XDHelper.showToastByLocale(activity, "ERROR_PAY_RETRY");
				
				 										invokeCancle();
				
				 										isBuy = false;
				 									}
				
				 								}
				 							}
				
				 						}
				 					});

			 }
			 return;
			 }
			 }
			 } else {
			 LogUtil.d("SDK PayHelper", "未查到拥有的商品");

				// The new-purchase path starts only when a product is active, so remedy queries
				// that find nothing do nothing more.
				if (null != mProduct) {
					Prepayment(mProduct);
				}

			 }

			isBuy = false;
		}
	};

	/**
	 * Attached to the helper in startPayment; a false result cancels the current payment.
	 */
	IabHelper.CheckSetupDoneLister checkSetupDoneLister = new IabHelper.CheckSetupDoneLister() {

		@Override
		public void onSetupDone(boolean result) {
			if (result == false) {
				LogUtil.d("SDK PayHelper", "Google play SetupDone fail  ,please check account");
				LogUtil.d("SDK PayHelper", "Google play 初始化失败，请检查账号");
				invokeCancle();
			}
		}
	};

	/**
	 * Sends a log line to the remote logging endpoint on a new thread; the reply is only logged,
	 * and failures do not affect the payment.
	 */
	void iabLog(final String info, final String ggid, final String orderId) {

		LogUtil.d("SDK PayHelper", "iabLog--->" + info);

		new Thread() {
			@Override
			public void run() {
				String query = String.format(CometOptions.lang, "info=%s&orderid=%s&ggid=%s", CometUtility.urlencode(info), CometUtility.urlencode(orderId), CometUtility.urlencode(ggid));
				
				String addr = "https://log.billing.example/lablog.php";
				LogUtil.d("iabLog sdk", addr + "?" + query);
				HttpUrlConnectioHelper.doGet(activity, addr + "?" + query, new HttpCallbackStringListener() {

					@Override
					public void onFinish(String response) {
						LogUtil.d("iabLog sdk re", response);
					}

					@Override
					public void onError(Exception e) {
						LogUtil.d("iabLog sdk re error ", e.toString());
					}
				});
			};
		}.start();
	}

	/**
	 * The host activity must pass its results here; it returns whether the IabHelper handled them,
	 * and false when the helper is gone.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
		LogUtil.d(TAG, "PayHelper : onActivityResult");
		

		if (mIabHelper != null) {
			Log.d(TAG, "onActivityResult-->requestCode: " + requestCode + "  resultCode: " + resultCode);
			Log.d(TAG, "onActivityResult-->Intent data: " + data);
		
			return mIabHelper.handleActivityResult(requestCode, resultCode, data);
		}
   return false;
	}

	/**
	 * Example: with a localized ERROR_INFO pattern containing %s, showFail("02-7") inserts "02-7"
	 * into the toast text.
	 */
	private void showFail(String errorCode) {
		String msg = XDHelper.getStringByLocale(activity, "ERROR_INFO");
		XDHelper.showToast(activity, String.format(msg, errorCode));
	}

	/**
	 * Returns Google's order id if present, or else the "orderid" field of the developer payload
	 * written by executePayment; it returns "" if neither exists or the payload is not JSON.
	 */
	private String getGoogelOrderId(Purchase purchase) {
		LogUtil.d("SDK PayHelper", "----getGoogelOrderId----");

		String orderID = purchase.getOrderId();

		if (!orderID.isEmpty()) {
			return orderID;
		}

		try {
			JSONObject json = new JSONObject(purchase.getDeveloperPayload());
			if (json.has("orderid")) {
				orderID = json.getString("orderid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return orderID;
	}

	/**
	 * 支付取消
	 */
	private void invokeCancle() {
		// The listener is told before mProduct is cleared, because invoke reads the listener from
		// mProduct.
		invoke(false, null);
		mProduct = null;
	}

	/**
	 * Reports to the active product's listener: onPayment with details on success, onCancel
	 * otherwise; it does nothing when there is no product or no listener.
	 */
	private void invoke(final boolean isSuccess, final SkuDetails details) {
		LogUtil.d("SDK PayHelper", "----invoke----");

		if (mProduct == null) {
			LogUtil.e("SDK PayHelper", "invoke-->mProduct is null, return ！");
			return;
		}

		if (mProduct.mListener == null) {
			LogUtil.e("SDK PayHelper", "invoke-->mProduct mListener  is null, return ！");
			return;
		}

		if (isSuccess) {
			LogUtil.d("SDK PayHelper", "invoke-->onPayment start");
			mProduct.mListener.onPayment(details);
			LogUtil.d("SDK PayHelper", "invoke-->onPayment end");
		} else {
			LogUtil.d("SDK PayHelper", "invoke-->onCancel start");
			mProduct.mListener.onCancel();
			LogUtil.d("SDK PayHelper", "invoke-->onCancel end");
		}
	}

	/**
	 * OOAP 支付结果回调
	 */
	private void invokeOOAP(boolean isSuccess, SkuDetails details, final Product product) {
		// Same as invoke, but for a product passed in, so the OOAP path does not depend on
		// mProduct.
		LogUtil.d("SDK PayHelper", "----invokeOOAP----");

		if (product == null) {
			LogUtil.e("SDK PayHelper", "invokeOOAP-->product is null, return ！");
			return;
		}

		if (product.mListener == null) {
			LogUtil.e("SDK PayHelper", "invokeOOAP-->product mListener  is null, return ！");
			return;
		}

		if (isSuccess) {
			LogUtil.d("SDK PayHelper", "invokeOOAP-->onPayment start");
			product.mListener.onPayment(details);
			LogUtil.d("SDK PayHelper", "invokeOOAP-->onPayment end");
		} else {
			LogUtil.d("SDK PayHelper", "invokeOOAP-->onCancel start");
			product.mListener.onCancel();
			LogUtil.d("SDK PayHelper", "invokeOOAP-->onCancel end");
		}
	}

	/**
	 * Shown after an owned item was verified and queued for consumption; confirming it cancels the
	 * active payment through invokeCancle.
	 */
	private void showDiaolog() {
		activity.runOnUiThread(new Runnable() {

			public void run() {
				// Any dialog still open is closed first, so at most one stays on screen.
				if (null != mDialog && mDialog.isShowing()) {
					mDialog.dismiss();
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setMessage(XDHelper.getStringByLocale(activity, "ERROR_PAY_AGAIN")).setCancelable(true)
						.setPositiveButton(XDHelper.getStringByLocale(activity,"ERROR_CONFIRM"), new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								invokeCancle();
							}
						});
				mDialog = builder.create();
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.show();
			}
		});
	}
}
