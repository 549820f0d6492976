package com.soldevel.passport.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Google Play 应用内结算客户端。
 */
public class IabHelper {

	public static class IabAsyncInProgressException extends Exception {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface CheckSetupDoneLister {
		void onSetupDone(boolean result);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		throw new UnsupportedOperationException("part C");
	}

	public void enableDebugLogging(boolean enable) {
		throw new UnsupportedOperationException("part C");
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		throw new UnsupportedOperationException("part C");
	}

	public void setCheckSetupDoneLister(CheckSetupDoneLister lister) {
		throw new UnsupportedOperationException("part C");
	}

	public void disposeWhenFinished() {
		throw new UnsupportedOperationException("part C");
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		throw new UnsupportedOperationException("part C");
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		throw new UnsupportedOperationException("part C");
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus) throws IabException {
		throw new UnsupportedOperationException("part C");
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus,
			List<String> moreSubsSkus, QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		throw new UnsupportedOperationException("part C");
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException {
		throw new UnsupportedOperationException("part C");
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		throw new UnsupportedOperationException("part C");
	}

	public void flagEndAsync() {
		throw new UnsupportedOperationException("part C");
	}
}
