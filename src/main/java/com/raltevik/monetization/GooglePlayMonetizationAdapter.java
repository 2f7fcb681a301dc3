/*
 * Bridges Google Play in-app billing, through IabHelper, to native code that learns every outcome
 * via the static native callbacks. The constructor builds the helper on the UI thread and starts
 * setup; product-info requests made earlier are queued and run once setup succeeds, while restore
 * and purchase are refused until then. Product info takes three calls: startProductInfoGetting
 * clears the id list, prepareProductInfoGetting adds ids and finishProductInfoGetting queries
 * them. Purchases of ids marked consumable are consumed before being reported, so their success
 * comes from the consume listener, and only one purchase may be in flight, tracked by
 * _purchaseProductId.
 */
package com.raltevik.monetization;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.raltevik.crt.ext.AppGlue;
import com.raltevik.monetization.util.IabHelper;
import com.raltevik.monetization.util.IabResult;
import com.raltevik.monetization.util.Inventory;
import com.raltevik.monetization.util.Purchase;
import com.raltevik.monetization.util.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GooglePlayMonetizationAdapter
{
	//
	// Private
	
	private static final String TAG = "monetization.googleplay.java";
	/**
	 * Request code passed to launchPurchaseFlow for the purchase screen's activity result.
	 */
	static final int RC_REQUEST = 10001;
	private IabHelper _iabHelper;
	/**
	 * Volatile because callers read it without the lock; it becomes true only inside the lock on
	 * _iabHelperRequests, after a successful setup.
	 */
	private volatile boolean _iabHelperInited;
	/**
	 * Requests submitted before setup finishes; the setup listener drains and clears them under
	 * this list's lock.
	 */
	private List<Runnable> _iabHelperRequests = new LinkedList<Runnable>();
	private void _submitRequestToHelper(Runnable startRequest)
	{
		// Double-checked: the unlocked read skips locking once setup is done, and the recheck
		// under the lock keeps a request from being added after the setup listener has drained the
		// queue. Queued requests run on the thread delivering the setup callback, while later ones
		// are posted to the UI thread.
		if(_iabHelperInited == false)
			synchronized(_iabHelperRequests)
			{
				if(_iabHelperInited == false)
				{
					_iabHelperRequests.add(startRequest);
					return;
				}
			}
		_activity.runOnUiThread(startRequest);
	}
	
	private static boolean _onQueryInventoryFinishedCommon(String prefix, IabResult result)
	{
		Log.d(TAG, prefix + "query inventory finished: " + result);
		boolean logicresult;
		if (result.isFailure()) {
			Log.e(TAG, prefix + "query inventory failed");
			logicresult = false;
		}
		else
		{
			Log.d(TAG, prefix + "query inventory completed successfully");
			logicresult = true;
		}
		return logicresult;
	}
	
	private static String _buildReceipt(Purchase purchase)
	{
		// originalJson is inserted raw as a nested JSON object, and only the signature is quoted
		// as a string.
		return String.format("{ \"originalJson\" : %s, \"signature\" : \"%s\" }", purchase.getOriginalJson(), purchase.getSignature());
	}

	AppGlue.ActivityResultHandler _activityResultHandler = new AppGlue.ActivityResultHandler() {
		public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
			boolean handled;
			// Until setup has succeeded, results are reported as not handled; after that the
			// helper decides.
			if(_iabHelperInited)
			{
				handled = _iabHelper.handleActivityResult(requestCode, resultCode, data);
				Log.d(TAG, "handleActivityResult(" + requestCode + ',' + resultCode + ',' + data + ") result: " + handled);
			}
			else
			{
				handled = false;
			}
			return handled;
		}
	};
	
	private List<String> _consumableIds = new ArrayList<String>();
	IabHelper.OnConsumeFinishedListener _consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "consumption finished, purchase: " + purchase + ", result: " + result);

			// On success the consumed purchase is reported as a successful purchase with its
			// receipt; on failure only a log is written, and native code gets no purchase
			// callback.
			if (result.isSuccess()) {
				String productId = purchase.getSku();
				
				Log.d(TAG, "consumption successful: " + productId);
				
				String receipt = _buildReceipt(purchase);
				
				onPurchaseFinished(productId, true, receipt);
			}
			else {
				Log.e(TAG, "consumption failed");
			}
		}
	};
	
	private List<String> _productInfoIds = new ArrayList<String>();
	IabHelper.QueryInventoryFinishedListener _getInfoQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(_onQueryInventoryFinishedCommon("get info: ", result))
			{
				// Pending consumable purchases are consumed first, and their results come through
				// the consume listener.
				List<Purchase> purchases = inventory.getAllPurchases();
				for(Purchase purchase : purchases)
					_processConsumablePurchase("get info: ", purchase);
				
				// Native code receives onProductInfoStart, then one valid or invalid call per
				// requested id in list order, then onProductInfoFinish; a failed query sends none
				// of these.
				onProductInfoStart();
				for(String productId : _productInfoIds)
				{
					if(inventory.hasDetails(productId))
					{
						SkuDetails skuDetail = inventory.getSkuDetails(productId);
						
						String localizedPriceString = skuDetail.getPrice();
						String localizedTitle = _fixTitle(skuDetail.getTitle());
						String localizedDescription = skuDetail.getDescription();
						float price;
						{
							String priceString = skuDetail.getPriceAmountMicros();
							float priceMicros;
							try {
								priceMicros = Float.parseFloat(priceString);
							} catch (NumberFormatException e) {
								priceMicros = 0;
							}
							// Converts micros to units, so "990000" gives 0.99; an unparsable
							// string gives 0.
							price = priceMicros / 1000000f;
						}
						String currencyCode = skuDetail.getCurrencyCode();
						
						onProductInfoValid(productId, localizedPriceString, localizedTitle, localizedDescription, price, currencyCode);
					}
					else
						onProductInfoInvalid(productId);
				}
				onProductInfoFinish();
			}
		}

	};
	
	IabHelper.QueryInventoryFinishedListener _restoreQueryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(_onQueryInventoryFinishedCommon("restore: ", result))
			{
				List<Purchase> purchases = inventory.getAllPurchases();
				for(Purchase purchase : purchases)
				{
					// Consumables are consumed and then reported by the consume listener; every
					// other purchase is reported here as restored.
					if(_processConsumablePurchase("restore: ", purchase) == false)
					{
						String productId = purchase.getSku();
						
						Log.d(TAG, "restore: purchase successful: " + productId);
						
						String receipt = _buildReceipt(purchase);
						
						onPurchaseFinished(productId, true, receipt);
					}
				}
				// Sent after the loop, so consume-listener reports for consumables may arrive
				// after it.
				onRestoreFinished(true);
			}
			else
				onRestoreFinished(false);
		}
	};
	
	private String _purchaseProductId = null;
	IabHelper.OnIabPurchaseFinishedListener _purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG, "purchase finished: " + result + ", purchase: " + purchase);

			String requestedProductId = GooglePlayMonetizationAdapter.this._purchaseProductId;
			// Cleared before any outcome is reported, so a new purchaseProduct call can start once
			// this one is reported.
			GooglePlayMonetizationAdapter.this._purchaseProductId = null;

			if (result.isFailure()) {
				Log.e(TAG, "purchase failed: " + requestedProductId);
				
				onPurchaseFinished(requestedProductId, false, "");
				return;
			}
			
			String productId = purchase.getSku();
			
			// A purchase whose SKU differs from the requested one is reported as a failure of the
			// requested id, with an empty receipt.
			if(productId.equals(requestedProductId) == false)
			{
				Log.e(TAG, "purchase successful: " + productId + ", but SKU differ with requested: " + requestedProductId + ", so fail it");
				
				onPurchaseFinished(requestedProductId, false, "");
				return;
			}
			
			// For a consumable, success is reported only after consumption finishes, through the
			// consume listener.
			if (_processConsumablePurchase("purchase: ", purchase) == false)
			{
				Log.d(TAG, "purchase successful: " + requestedProductId);
				
				String receipt = _buildReceipt(purchase);
				
				onPurchaseFinished(requestedProductId, true, receipt);
			}
		}
	};
	
	/**
	 * Returns true when the SKU was marked consumable and consumption was started, which tells
	 * callers not to report the purchase themselves.
	 */
	private boolean _processConsumablePurchase(String prefix, Purchase purchase) {
		String productId = purchase.getSku();
		if(_consumableIds.contains(productId))
		{
			Log.d(TAG, prefix + "consumeAsync: " + productId + " (consumable item found, but it is not still consumed, start consuming it)");
			_iabHelper.consumeAsync(purchase, _consumeFinishedListener);
			return true;
		}
		return false;
	}
	
	
	private Activity _activity;
	
	public GooglePlayMonetizationAdapter(Activity activity, final String base64EncodedPublicKey, final boolean enableDebugLogging)
	{
		Log.d(TAG, "(): enableDebugLogging: " + enableDebugLogging);
		
		_activity = activity;

		// With a null key no helper is created and _iabHelperInited stays false, so later billing
		// requests are queued or refused.
		if(base64EncodedPublicKey != null)
		{
			_activity.runOnUiThread(new Runnable(){
				public void run()
				{
					_iabHelper = new IabHelper(_activity, base64EncodedPublicKey);

					_iabHelper.enableDebugLogging(enableDebugLogging, TAG + ".i");
					
					AppGlue appGlue = (AppGlue)_activity;
					appGlue.addActivityResultHandler(_activityResultHandler);
					
					_iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
						public void onIabSetupFinished(IabResult result) {
							if (!result.isSuccess()) {
								Log.e(TAG, "billing setup failed: " + result);
								// On failure the flag stays false and queued requests are not run.
								_iabHelperInited = false;
							} else {
								Log.d(TAG, "billing setup completed: " + result);
								
								// Setting the flag and draining inside the same lock keeps
								// _submitRequestToHelper from queuing a request after the drain.
								synchronized (_iabHelperRequests) {
									_iabHelperInited = true;
									
									for (Runnable req: _iabHelperRequests)
									{
										Log.d(TAG, "Calling delayed request");
										req.run();
									}
									_iabHelperRequests.clear();
								}
							}
						}
					});
				}
			});
		}
		else
		{
			Log.e(TAG, "(): key not found");
		}
	}
	
	protected void finalize() throws Throwable
	{
		Log.d(TAG, "~()");
		try {
			// Cleared first so the activity result handler stops delegating to the helper that is
			// being disposed.
			_iabHelperInited = false;
			// very important:
			if (_iabHelper != null) {
				AppGlue appGlue = (AppGlue)_activity;
				appGlue.delActivityResultHandler(_activityResultHandler);
				
				_iabHelper.dispose();
				_iabHelper = null;
			}
		}
		finally {
			super.finalize();
		}
	}
	
	// strips a trailing "(...)" suffix and the spaces before it from the title
	private static String _fixTitle(String title)
	{
		if (title.endsWith(")"))
		{
			int index = title.lastIndexOf('(');
			if (index != -1)
			{
				// Backs over space characters before the parenthesis: "Gold Pack (My Game)" finds
				// '(' at 10, steps back to 9 and returns "Gold Pack". A title that is only "(X)"
				// reaches index 0 and becomes empty.
				while (index > 0 && Character.isSpaceChar(title.charAt(index - 1)))
					--index;
				
				if (index > 0)
					return title.substring(0, index);
				
				return "";
			}
		}
		return title;
	}

	//
	// API for native code

	public void markProductConsumable(String productId)
	{
		// Ids are never removed, and duplicates do no harm because only contains is used on this
		// list.
		_consumableIds.add(productId);
	}
	
	public void startProductInfoGetting()
	{
		_productInfoIds.clear();
	}
	
	public void prepareProductInfoGetting(String productId)
	{
		_productInfoIds.add(productId);
	}

	public void finishProductInfoGetting()
	{
		// The runnable reads _productInfoIds when it runs, so ids added before then are included
		// in the query.
		final Runnable doQuery = new Runnable(){
			public void run()
			{
				Log.d(TAG, "get info: queryInventoryAsync: " + String.valueOf(_productInfoIds.size()));
				
				_iabHelper.queryInventoryAsync(true, _productInfoIds, _getInfoQueryInventoryFinishedListener);
			}
		};
		_submitRequestToHelper(doQuery);
	}
	
	public void getPurchasedProducts()
	{
		// Not queued like product info: before setup finishes this only logs, and native code gets
		// no onRestoreFinished.
		if(_iabHelperInited)
		{
			_activity.runOnUiThread(new Runnable(){
				public void run()
				{
					Log.d(TAG, "restore: queryInventoryAsync: " + String.valueOf(_productInfoIds.size()));
					
					_iabHelper.queryInventoryAsync(true, _restoreQueryInventoryFinishedListener);
				}
			});
		}
		else
		{
			Log.e(TAG, "getPurchasedProducts failed: billing is not initialized");
		}
	}
	
	public void purchaseProduct(final String productId, final String developerPayload)
	{
		Log.d(TAG, "purchaseProduct: " + productId);

		if(_iabHelperInited)
		{
			// Only one purchase at a time: the id is set here and cleared by the purchase
			// listener.
			if(_purchaseProductId == null)
			{
				_purchaseProductId = productId;
				_activity.runOnUiThread(new Runnable(){
					public void run()
					{
						Log.d(TAG, "launchPurchaseFlow: " + productId);
						// Reads _purchaseProductId at run time rather than the productId
						// parameter.
						_iabHelper.launchPurchaseFlow(_activity, _purchaseProductId, RC_REQUEST,
								_purchaseFinishedListener, developerPayload);
					}
				});
				return;
			}
			else
			{
				Log.e(TAG, "purchaseProduct failed: purchase is already in progress for sku: " + _purchaseProductId);
			}
		}
		else
		{
			Log.e(TAG, "purchaseProduct failed: billing is not initialized");
		}
		// Refusals are reported asynchronously on the UI thread as a failed purchase with an empty
		// receipt.
		_activity.runOnUiThread(new Runnable(){
			public void run()
			{
				onPurchaseFinished(productId, false, "");
			}
		});
	}
	
	//
	// Callbacks
	
	public static native void onProductInfoStart();
	public static native void onProductInfoValid(String productId, String localizedPrice, String localizedTitle, String localizedDescription, float price, String currencyCode);
	public static native void onProductInfoInvalid(String productId);
	public static native void onProductInfoFinish();
	/**
	 * receipt is the JSON from _buildReceipt on success and an empty string on every failure.
	 */
	public static native void onPurchaseFinished(String productId, boolean success, String receipt);
	public static native void onRestoreFinished(boolean success);
}
