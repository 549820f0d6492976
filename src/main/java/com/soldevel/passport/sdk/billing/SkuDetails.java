/*
 * Reads a product's fields once in the private constructor that both public constructors feed.
 * Missing fields become empty strings or zero, so the no-argument form is an all-empty product.
 * toString returns the JSON re-serialized, not the caller's original text.
 */
package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商店商品详情（productId、title、price、price_amount_micros、price_currency_code）。
 * 网页支付成功时回调一个空的 SkuDetails。
 */
public class SkuDetails {

    private final String mJson;
    private final String mSku;
    private final String mTitle;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails() {
        this(new JSONObject());
    }

    /** 商店返回的商品 JSON */
    public SkuDetails(String json) throws JSONException {
        this(new JSONObject(json));
    }

    /**
     * With no price_amount_micros, optLong gives 0, so getAmount is 0 and getDisplayPrice is " 0"
     * with an empty currency.
     */
    private SkuDetails(JSONObject o) {
        mJson = o.toString();
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    /** 商店格式化好的价格，例如 "NT$30.00" */
    public String getPrice() {
        return mPrice;
    }

    /** 币种和金额，例如 "TWD 30" */
    public String getDisplayPrice() {
        return getCur() + " " + getAmount();
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    /** 以货币单位计的价格：整数价格为 Long，否则为 Double */
    public Number getAmount() {
        // Micros are millionths: 30000000 divides evenly and returns Long 30, while 30990000
        // returns Double 30.99, so whole prices print without ".0".
        if (mPriceAmountMicros % 1000000 == 0) {
            return mPriceAmountMicros / 1000000;
        }
        return mPriceAmountMicros / 1000000.0;
    }

    public String getCur() {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString() {
        return mJson;
    }
}
