/*
 * Offers two product lookups that report through a listener. queryProducts sets up a fresh
 * IabHelper, asks the store for details of the given IDs and disposes the helper afterwards.
 * getThirdInventory fetches the pay server's product JSON over HTTP and wraps each entry in
 * SkuDetails. A store failure delivers null and a server failure an empty list, so callers can
 * tell the two apart.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;

import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品查询：商店的商品详情，或支付服务器的商品列表。结果在主线程回调。
 */
public class ProductQuery {
    private static final String TAG = "SDK ProductQuery";

    public interface ProductQueryListener {
        void onQuery(List<SkuDetails> skus);
    }

    /**
     * 商店中这些商品的详情，按 productIDs 的顺序（商店没有的商品略过）；查询失败时为 null。
     */
    public static void queryProducts(final Activity context, final List<String> productIDs, final ProductQueryListener listener) {
        // A new helper per call, keyed with the app's billing public key; both the setup-failure
        // and query-finished paths dispose it.
        final IabHelper helper = new IabHelper(context, CometUtility.getIABPubkey(context));
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    LogUtil.d(TAG, "queryProducts-->setup failed: " + result);
                    helper.disposeWhenFinished();
                    // This path calls the listener directly on the setup callback's thread,
                    // without runOnUiThread.
                    listener.onQuery(null);
                    return;
                }
                try {
                    // true requests product details as well as ownership; productIDs is the in-app
                    // list and null the subscription list.
                    helper.queryInventoryAsync(true, productIDs, null, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            helper.disposeWhenFinished();
                            List<SkuDetails> skus = null;
                            if (result.isSuccess()) {
                                skus = new ArrayList<SkuDetails>();
                                // Walking productIDs keeps the caller's order and drops IDs the
                                // store did not return, e.g. [a, b, c] with b unknown gives [a,
                                // c].
                                for (String id : productIDs) {
                                    SkuDetails details = inv.getSkuDetails(id);
                                    if (details != null) {
                                        skus.add(details);
                                    }
                                }
                            } else {
                                LogUtil.d(TAG, "queryProducts-->" + result);
                            }
                            // A final copy so the anonymous Runnable can capture it.
                            final List<SkuDetails> found = skus;
                            context.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onQuery(found);
                                }
                            });
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // 新建的 helper 上没有进行中的操作
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 支付服务器上该应用的商品列表；请求失败时为空列表。
     */
    public static void getThirdInventory(final Activity context, String appid, final SDKTxwyPassport.ProductQueringListener listener) {
        String url = String.format("https://%s/pay/products.ashx?appid=%s", CometOptions.getPayHost(context), CometUtility.urlencode(appid));
        LogUtil.d(TAG, "getThirdInventory-->" + url);
        HttpUrlConnectioHelper.doGet(context, url, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                List<SkuDetails> skus = new ArrayList<SkuDetails>();
                JSONObject json = (JSONObject) response;
                LogUtil.d(TAG, "getThirdInventory-->" + json);
                JSONArray products = json.optJSONArray("data");
                // ret defaults to 1, so a reply without ret counts as failure; only ret 0 with a
                // data array fills the list.
                if (json.optInt("ret", 1) == 0 && products != null) {
                    try {
                        // A malformed entry ends the loop, but entries parsed before it are still
                        // delivered.
                        for (int i = 0; i < products.length(); i++) {
                            skus.add(new SkuDetails(products.getJSONObject(i).toString()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                deliver(context, skus, listener);
            }

            @Override
            public void onError(Exception e) {
                LogUtil.d(TAG, "getThirdInventory-->error: " + e);
                // Network errors give an empty list rather than null.
                deliver(context, new ArrayList<SkuDetails>(), listener);
            }
        });
    }

    /**
     * Posts the result to the UI thread so listeners may touch views.
     */
    private static void deliver(Activity context, final List<SkuDetails> skus, final SDKTxwyPassport.ProductQueringListener listener) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onQuery(skus);
            }
        });
    }
}
