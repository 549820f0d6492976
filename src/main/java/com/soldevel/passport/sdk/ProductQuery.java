package com.soldevel.passport.sdk;

import android.app.Activity;

import com.soldevel.passport.sdk.billing.SkuDetails;

import java.util.List;

/**
 * 商品查询：商店的商品详情，或支付服务器的商品列表。
 */
public class ProductQuery {

    public interface ProductQueryListener {
        void onQuery(List<SkuDetails> skus);
    }

    public static void queryProducts(Activity context, List<String> productIDs, ProductQueryListener listener) {
        throw new UnsupportedOperationException("part C");
    }

    public static void getThirdInventory(Activity context, String appid, SDKTxwyPassport.ProductQueringListener listener) {
        throw new UnsupportedOperationException("part C");
    }
}
