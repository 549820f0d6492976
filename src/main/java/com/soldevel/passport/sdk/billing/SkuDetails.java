package com.soldevel.passport.sdk.billing;

/**
 * 商店商品详情（productId、title、price、price_amount_micros、price_currency_code）。
 * 网页支付成功时回调一个空的 SkuDetails。
 */
public class SkuDetails {

    public String getSku() {
        throw new UnsupportedOperationException("part C");
    }

    public String getTitle() {
        throw new UnsupportedOperationException("part C");
    }

    public String getPrice() {
        throw new UnsupportedOperationException("part C");
    }

    public String getDisplayPrice() {
        throw new UnsupportedOperationException("part C");
    }

    public long getPriceAmountMicros() {
        throw new UnsupportedOperationException("part C");
    }

    public String getPriceCurrencyCode() {
        throw new UnsupportedOperationException("part C");
    }

    public Number getAmount() {
        throw new UnsupportedOperationException("part C");
    }

    public String getCur() {
        throw new UnsupportedOperationException("part C");
    }

    @Override
    public String toString() {
        throw new UnsupportedOperationException("part C");
    }
}
