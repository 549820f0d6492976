package com.soldevel.passport.billing.util;

import com.soldevel.passport.sdk.billing.SkuDetails;

import java.util.List;

/**
 * 查询得到的商品详情和已拥有的购买。
 */
public class Inventory {

	public SkuDetails getSkuDetails(String sku) {
		throw new UnsupportedOperationException("part C");
	}

	public Purchase getPurchase(String sku) {
		throw new UnsupportedOperationException("part C");
	}

	public List<String> getAllOwnedSkusXD() {
		throw new UnsupportedOperationException("part C");
	}
}
