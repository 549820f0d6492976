/*
 * Binds to the Play Store billing service and offers purchase, inventory and consume operations
 * over its Bundle interface. startSetup binds, stores success in mSetupOk and releases the
 * mSetupFinished latch. Blocking calls wait on that latch, and each operation first checks that
 * setup succeeded and the helper is not disposed. An async operation holds a single in-progress
 * flag from flagStartAsync to flagEndAsync, and a purchase keeps it until handleActivityResult
 * sees the matching request code. disposeWhenFinished unbinds at once, or after the running
 * operation ends. Store response codes pass through in IabResult, while failures found by the
 * helper itself use the negative IABHELPER_ codes.
 */
package com.soldevel.passport.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;

/**
 * Google Play 应用内结算客户端（结算服务第 3 版的 Bundle 接口）。
 * 异步操作在后台线程执行，结果也在该线程回调（PayHelper 在回调里还会做阻塞查询）。
 * 同一时间只能有一个异步操作，否则抛出 IabAsyncInProgressException。
 */
public class IabHelper {

	private static final String TAG = "SDK IabHelper";

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	/**
	 * Negative, so they never equal a store response code, which the helper passes through
	 * unchanged.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_NOT_SET_UP = -1008;
	/** 商店拒绝消费该购买（例如已不再拥有） */
	public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

	/**
	 * Bundle and Intent keys of the version 3 billing API for requests and replies.
	 */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	/**
	 * Each listener here is called once per completed operation; on failure, purchase and
	 * inventory listeners receive null in place of data.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/** 操作时发现结算未能初始化，回调 false */
	public interface CheckSetupDoneLister {
		void onSetupDone(boolean result);
	}

	private final Context mContext;
	private IInAppBillingService mService;
	private ServiceConnection mServiceConn;

	/**
	 * finishSetup counts it down whether setup succeeded or failed, so once setup reports any
	 * result, awaitSetup returns at once from then on.
	 */
	private final CountDownLatch mSetupFinished = new CountDownLatch(1);
	/**
	 * Volatile because finishSetup writes it from the service-connection callback while query and
	 * consume read it on worker threads.
	 */
	private volatile boolean mSetupOk = false;
	private boolean mDisposed = false;
	/**
	 * Set when disposal is requested during an async operation; flagEndAsync then does the
	 * dispose.
	 */
	private boolean mDisposeAfterAsync = false;

	private boolean mAsyncInProgress = false;
	/**
	 * Name of the running async operation, used only in log and exception messages.
	 */
	private String mAsyncOperation = "";

	private boolean mDebugLog = false;

	private CheckSetupDoneLister mCheckSetupDoneLister;

	/**
	 * Request code and listener of the pending purchase, stored by launchPurchaseFlow and matched
	 * in handleActivityResult.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/** 公钥只是调用方的配置：这里不校验购买的签名。 */
	public IabHelper(Context ctx, String base64PublicKey) {
		// Application context keeps the service binding independent of any single activity.
		mContext = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			LogUtil.d(TAG, msg);
		}
	}

	/**
	 * 绑定商店的结算服务，并检查是否支持应用内购买。结果在主线程回调（服务连接时）。
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Kept in a field so dispose can unbind it.
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				mService = IInAppBillingService.Stub.asInterface(service);
				// asInterface returns null only for a null binder, which is treated as billing
				// unavailable.
				if (mService == null) {
					finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), listener);
					return;
				}
				try {
					// Asks whether version 3 in-app items are supported for this package; any
					// non-zero code becomes a failed setup carrying that code.
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					finishSetup(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Setup successful." : "Error checking for billing v3 support."), listener);
				} catch (RemoteException e) {
					finishSetup(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."), listener);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				mService = null;
			}
		};

		// The explicit package limits the bind to the Play Store app; bindService returning false
		// means no such service, and setup ends at once as unavailable.
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			// Nulled so dispose does not try to unbind a connection that was never bound.
			mServiceConn = null;
			finishSetup(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."), listener);
		}
	}

	private void finishSetup(IabResult result, OnIabSetupFinishedListener listener) {
		logDebug("Setup finished: " + result);
		// Stored before the latch is released, so a thread woken in awaitSetup sees the final
		// value.
		mSetupOk = result.isSuccess();
		mSetupFinished.countDown();
		// The listener may be null; the result is stored either way.
		if (listener != null) {
			listener.onIabSetupFinished(result);
		}
	}

	public void setCheckSetupDoneLister(CheckSetupDoneLister lister) {
		mCheckSetupDoneLister = lister;
	}

	/** 等待初始化结束（服务连接在主线程回调，所以不能在主线程上等待尚未完成的初始化）。 */
	private void awaitSetup() {
		try {
			// On interrupt the flag is restored and the method returns, and checkSetupDone then
			// decides from mSetupOk.
			mSetupFinished.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private boolean checkSetupDone(String operation) {
		// Passes only after a successful setup and before dispose; setup still in progress also
		// fails here, because this check does not wait.
		if (mSetupOk && !mDisposed) {
			return true;
		}
		LogUtil.e(TAG, "Illegal state for operation (" + operation + "): IAB helper is not set up.");
		// Besides returning false, tells the registered lister, if any.
		if (mCheckSetupDoneLister != null) {
			mCheckSetupDoneLister.onSetupDone(false);
		}
		return false;
	}

	private static IabResult notSetUp() {
		return new IabResult(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
	}

	/** 有异步操作进行时，等它结束再解除绑定。 */
	public synchronized void disposeWhenFinished() {
		// Synchronized with flagStartAsync and flagEndAsync, so the flag cannot change between the
		// test and the deferral.
		if (mAsyncInProgress) {
			mDisposeAfterAsync = true;
		} else {
			dispose();
		}
	}

	private void dispose() {
		logDebug("Disposing.");
		// Unbinds only if a connection was made; afterwards every operation fails checkSetupDone
		// because mDisposed is set.
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			mServiceConn = null;
		}
		mService = null;
		mDisposed = true;
		// Dropping the pending listener makes handleActivityResult return false from now on.
		mPurchaseListener = null;
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// Only one async operation at a time, so calling consumeAsync while an inventory refresh
		// runs throws here.
		if (mAsyncInProgress) {
			throw new IabAsyncInProgressException("Can't start async operation (" + operation
					+ ") because another async operation (" + mAsyncOperation + ") is in progress.");
		}
		mAsyncOperation = operation;
		mAsyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	public synchronized void flagEndAsync() {
		logDebug("Ending async operation: " + mAsyncOperation);
		mAsyncOperation = "";
		mAsyncInProgress = false;
		// A deferred dispose runs here, after the flag is cleared.
		if (mDisposeAfterAsync) {
			mDisposeAfterAsync = false;
			dispose();
		}
	}

	/**
	 * 向商店要购买页（BUY_INTENT）并启动它；结果由 handleActivityResult 读出。
	 */
	public void launchPurchaseFlow(final Activity act, String sku, final int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// Checked before flagStartAsync, so this failure leaves no operation flagged; the check
		// does not wait, so a call made before setup finishes fails with IABHELPER_NOT_SET_UP.
		if (!checkSetupDone("launchPurchaseFlow")) {
			listener.onIabPurchaseFinished(notSetUp(), null);
			return;
		}
		// Throws IabAsyncInProgressException to the caller if another operation holds the flag.
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		try {
			// extraData travels to the store with the request; a non-zero response code ends the
			// operation with that code.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// Every failure path clears the flag before calling the listener, so the listener
				// may start a new operation.
				flagEndAsync();
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
				return;
			}
			final PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
			// Saved so handleActivityResult can recognise this purchase's result; the flag stays
			// set until then.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// Starts the store's purchase screen from the activity's UI thread.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
					} catch (IntentSender.SendIntentException e) {
						flagEndAsync();
						listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
					}
				}
			});
		} catch (RemoteException e) {
			flagEndAsync();
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * 读出购买页的结果并回调购买监听。requestCode 不是 launchPurchaseFlow 的请求码时返回 false。
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or with no purchase pending, are left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		// Cleared first, so every outcome below ends the operation.
		flagEndAsync();
		OnIabPurchaseFinishedListener listener = mPurchaseListener;

		// Checked before the data and the response code, so a cancel with null data still reports
		// IABHELPER_USER_CANCELLED.
		if (resultCode == Activity.RESULT_CANCELED) {
			logDebug("Purchase canceled.");
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
			return true;
		}
		// A missing RESPONSE_CODE in the extras counts as OK.
		int response = getResponseCode(data.getExtras());
		// A resultCode that is neither OK nor CANCELED gives IABHELPER_UNKNOWN_PURCHASE_RESPONSE
		// whatever the response; resultCode OK with response 7 gives "Problem purchasing item."
		// with code 7.
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
			return true;
		}
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		logDebug("Purchase data: " + purchaseData);
		try {
			// Malformed purchase JSON is reported as IABHELPER_BAD_RESPONSE, not thrown.
			Purchase purchase = new Purchase(purchaseData, data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * 阻塞查询：已拥有的购买，以及（querySkuDetails 时）它们和 moreItemSkus 的商品详情。
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus) throws IabException {
		// The async wrappers call this on their own worker thread, where waiting is allowed.
		awaitSetup();
		if (!checkSetupDone("queryInventory")) {
			throw new IabException(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
		}
		try {
			Inventory inv = new Inventory();
			// Owned purchases come first because the SKU-details step also asks about every owned
			// SKU.
			int response = queryPurchases(inv);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error refreshing inventory (querying owned items).");
			}
			if (querySkuDetails) {
				response = querySkuDetails(inv, moreItemSkus);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(response, "Error refreshing inventory (querying prices of items).");
				}
			}
			return inv;
		} catch (RemoteException e) {
			// Remote and JSON failures become IabException with helper codes, so callers handle a
			// single exception type.
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
		}
	}

	private int queryPurchases(Inventory inv) throws RemoteException, JSONException {
		// Null on the first call. Each page may return a continuation token, and the loop repeats
		// until none, null or empty, comes back. For example, page one returns token t, the second
		// call passes t, page two returns none, and the loop ends with both pages' purchases
		// added.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				return response;
			}
			ArrayList<String> purchaseData = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
			// A reply missing either list is malformed; otherwise entries are paired by index.
			if (purchaseData == null || signatures == null) {
				return IABHELPER_BAD_RESPONSE;
			}
			for (int i = 0; i < purchaseData.size(); i++) {
				inv.addPurchase(new Purchase(purchaseData.get(i), signatures.get(i)));
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(Inventory inv, List<String> moreSkus) throws RemoteException, JSONException {
		// Owned SKUs first, then each extra SKU not already present, so owned [a] plus extras [a,
		// b] gives [a, b].
		ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkusXD());
		if (moreSkus != null) {
			for (String sku : moreSkus) {
				if (!skuList.contains(sku)) {
					skuList.add(sku);
				}
			}
		}
		// With nothing to ask for, the store is not called.
		if (skuList.isEmpty()) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, skuList);
		Bundle skuDetails = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, querySkus);
		ArrayList<String> details = skuDetails.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
		// With no list, a non-OK response code is returned as is, and an OK code without a list is
		// treated as malformed.
		if (details == null) {
			int response = getResponseCode(skuDetails);
			return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
		}
		for (String json : details) {
			inv.addSkuDetails(new SkuDetails(json));
		}
		return BILLING_RESPONSE_RESULT_OK;
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// The flag is taken on the caller's thread, so a second concurrent call throws before any
		// thread starts.
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays OK unless queryInventory throws; on failure inv remains null.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				Inventory inv = null;
				try {
					inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				// Cleared before the listener runs, so the listener can start consumeAsync; the
				// listener runs on this worker thread, not the main thread.
				flagEndAsync();
				listener.onQueryInventoryFinished(result, inv);
			}
		}).start();
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		queryInventoryAsync(querySkuDetails, null, null, listener);
	}

	private void consume(Purchase purchase) throws IabException {
		awaitSetup();
		if (!checkSetupDone("consume")) {
			throw new IabException(IABHELPER_NOT_SET_UP, "IAB helper is not set up.");
		}
		String token = purchase.getToken();
		// A purchase without a token is reported as IABHELPER_MISSING_TOKEN before the store is
		// contacted.
		if (TextUtils.isEmpty(token)) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
		}
		try {
			logDebug("Consuming sku: " + purchase.getSku());
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// The store's code is replaced by IABHELPER_INVALID_CONSUMPTION and kept only in
				// the message.
				throw new IabException(IABHELPER_INVALID_CONSUMPTION, "Store refused to consume sku " + purchase.getSku() + ", store response " + response);
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				try {
					consume(purchase);
				} catch (IabException e) {
					result = e.getResult();
				}
				// Cleared before the listener runs on this worker thread; the purchase is passed
				// back on success and on failure.
				flagEndAsync();
				listener.onConsumeFinished(purchase, result);
			}
		}).start();
	}

	private static int getResponseCode(Bundle b) {
		// A null bundle or absent key counts as OK, any Number such as Integer or Long gives its
		// int value, and any other type gives IABHELPER_BAD_RESPONSE.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		}
		if (o instanceof Number) {
			return ((Number) o).intValue();
		}
		LogUtil.e(TAG, "Unexpected type for response code: " + o.getClass().getName());
		return IABHELPER_BAD_RESPONSE;
	}
}
