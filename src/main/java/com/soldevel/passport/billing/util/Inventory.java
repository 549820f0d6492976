/*
 * Stores the results of one inventory query by product ID: store product details and owned
 * purchases. The package-private add methods fill it, and lookups return null for unknown IDs.
 */
package com.soldevel.passport.billing.util;

import com.soldevel.passport.sdk.billing.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询得到的商品详情和已拥有的购买。
 */
public class Inventory {

	private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
	/**
	 * Insertion-ordered maps keep the store's order. A repeated product ID replaces the value but
	 * keeps its first position.
	 */
	private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	/** 已拥有（未消费）的商品 ID，按商店返回的顺序 */
	public List<String> getAllOwnedSkusXD() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
