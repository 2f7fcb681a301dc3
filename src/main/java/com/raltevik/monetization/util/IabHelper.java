/*
 * One helper serves one context, and startSetup must finish before any other call, because they
 * all use the _service set in the connection callback. launchPurchaseFlow records a request code
 * and listener. The caller's onActivityResult must pass its results to handleActivityResult, which
 * uses that listener once. The inventory query and consume post runnables to the main handler, so
 * they call the billing service synchronously on the main thread after the current work. dispose
 * unbinds and drops a pending purchase listener.
 */
package com.raltevik.monetization.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing, API version 3, for in-app products: binds the billing service,
 * queries the inventory, runs the buy flow and consumes purchases. Every purchase's data is
 * checked against its signature with the app's public key (SHA1withRSA); one that fails the check
 * is a failure in the buy flow and is left out of the inventory. Async results reach their
 * listeners later on the main thread.
 */
public class IabHelper
{
	/**
	 * Package-private so IabResult can test success against it.
	 */
	static final int RESPONSE_OK = 0;
	private static final int RESPONSE_USER_CANCELED = 1;
	private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
	// The helper's own failures, below the service's codes.
	private static final int FAILED_REMOTE_CALL = -1;
	private static final int FAILED_BAD_RESPONSE = -2;
	private static final int FAILED_VERIFICATION = -3;
	/**
	 * Passed to every call to the billing service.
	 */
	private static final int API_VERSION = 3;
	/**
	 * Only in-app products are bought or queried; no other item type is requested.
	 */
	private static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private final Context _context;
	private final String _base64PublicKey;
	/**
	 * Bound to the main looper, so the async calls run on the main thread whatever thread made
	 * them.
	 */
	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private boolean _debugLogging;
	private String _debugTag = "IabHelper";
	private ServiceConnection _connection;
	private IInAppBillingService _service;
	/**
	 * Together with _purchaseListener this names the one pending buy flow; a new launch replaces
	 * it.
	 */
	private int _purchaseRequestCode;
	private OnIabPurchaseFinishedListener _purchaseListener;

	public IabHelper(Context context, String base64PublicKey)
	{
		_context = context;
		_base64PublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable, String tag)
	{
		_debugLogging = enable;
		_debugTag = tag;
	}

	private void _log(String message)
	{
		if (_debugLogging)
			Log.d(_debugTag, message);
	}

	/**
	 * Binds Google Play's billing service; the listener learns whether in-app billing is there.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		_connection = new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				_service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				// asInterface returns null for a null binder, which counts as billing unavailable.
				if (_service == null)
					result = new IabResult(RESPONSE_BILLING_UNAVAILABLE, "billing service not available");
				else
					try {
						// The service's reply becomes the result code: 0 means success and 3 means
						// billing is unavailable.
						result = new IabResult(_service.isBillingSupported(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP), "in-app billing check");
					} catch (RemoteException e) {
						result = new IabResult(FAILED_REMOTE_CALL, "billing service failed: " + e);
					}
				_log("setup: " + result);
				listener.onIabSetupFinished(result);
			}

			public void onServiceDisconnected(ComponentName name) {
				// The binding stays in place; if Android reconnects, onServiceConnected runs and
				// the setup listener is called again.
				_service = null;
			}
		};
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If binding fails, the listener is called before startSetup returns.
		if (!_context.bindService(bind, _connection, Context.BIND_AUTO_CREATE)) {
			_connection = null;
			listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "billing service not available"));
		}
	}

	public void dispose()
	{
		// A second dispose does not unbind again, because _connection is already null.
		if (_connection != null)
			_context.unbindService(_connection);
		_connection = null;
		_service = null;
		_purchaseListener = null;
	}

	/**
	 * Starts Google Play's buy flow; its result comes back through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		_log("buy flow: " + sku);
		try {
			Bundle response = _service.getBuyIntent(API_VERSION, _context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int code = _responseCode(response);
			if (code != RESPONSE_OK) {
				listener.onIabPurchaseFinished(new IabResult(code, "no buy intent for " + sku), null);
				return;
			}
			PendingIntent buyIntent = response.getParcelable("BUY_INTENT");
			// Saved before the buy screen starts, so the later activity result can be matched to
			// this flow.
			_purchaseRequestCode = requestCode;
			_purchaseListener = listener;
			activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			// A failed launch clears the listener so no stray activity result is taken for it.
			_purchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(FAILED_REMOTE_CALL, "buy flow failed: " + e), null);
		}
	}

	/**
	 * Takes the buy flow's result; false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For example, with flow 10001 pending, a result for 10001 is taken. Any other code
		// returns false and is left to the activity.
		if (requestCode != _purchaseRequestCode || _purchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = _purchaseListener;
		// Cleared before the listener runs, so each flow reports once and the listener may start
		// another flow.
		_purchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		int code = data == null ? FAILED_BAD_RESPONSE : _responseCode(data.getExtras());
		// Cancellation is checked first, so a canceled flow reports user-canceled whatever code
		// the data holds.
		if (resultCode == Activity.RESULT_CANCELED)
			result = new IabResult(RESPONSE_USER_CANCELED, "buy flow cancelled");
		else if (code != RESPONSE_OK)
			result = new IabResult(code, "buy flow failed");
		else {
			// If the signature check fails, the listener gets code -3 and a null purchase.
			purchase = _verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
			result = purchase != null ? new IabResult(RESPONSE_OK, "purchased")
					: new IabResult(FAILED_VERIFICATION, "purchase failed the signature check");
		}
		_log("buy flow result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener)
	{
		queryInventoryAsync(querySkuDetails, null, listener);
	}

	/**
	 * Queries the owned purchases and, with querySkuDetails, the details of moreSkus.
	 */
	public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener)
	{
		// Copied at call time, so later changes to the caller's list do not affect the posted
		// query.
		final ArrayList<String> skus = moreSkus == null ? new ArrayList<String>() : new ArrayList<String>(moreSkus);
		_mainHandler.post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				// Without querySkuDetails an empty list is passed, which skips the details
				// request.
				IabResult result = _queryInventory(inventory, querySkuDetails ? skus : new ArrayList<String>());
				_log("inventory: " + result);
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	private IabResult _queryInventory(Inventory inventory, ArrayList<String> skus)
	{
		try {
			String continuationToken = null;
			// Owned purchases come in pages. A non-null INAPP_CONTINUATION_TOKEN asks for the next
			// page, and null ends the loop.
			do {
				Bundle owned = _service.getPurchases(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, continuationToken);
				int code = _responseCode(owned);
				if (code != RESPONSE_OK)
					return new IabResult(code, "owned purchases not available");
				List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// The data and signature lists run in parallel: index i of one matches index i of
				// the other.
				for (int i = 0; i < data.size(); ++i) {
					Purchase purchase = _verifiedPurchase(data.get(i), signatures.get(i));
					// A purchase that fails verification is left out, and the query still
					// succeeds.
					if (purchase != null)
						inventory.addPurchase(purchase);
				}
				continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continuationToken != null);

			if (!skus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = _service.getSkuDetails(API_VERSION, _context.getPackageName(), ITEM_TYPE_INAPP, query);
				int code = _responseCode(details);
				// Purchases already added stay in the inventory, so the listener gets a failed
				// result along with a partial inventory.
				if (code != RESPONSE_OK)
					return new IabResult(code, "product details not available");
				for (String json : details.getStringArrayList("DETAILS_LIST"))
					inventory.addSkuDetails(new SkuDetails(json));
			}
			return new IabResult(RESPONSE_OK, "inventory queried");
		} catch (RemoteException e) {
			return new IabResult(FAILED_REMOTE_CALL, "billing service failed: " + e);
		} catch (JSONException e) {
			return new IabResult(FAILED_BAD_RESPONSE, "bad product details: " + e);
		}
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		_mainHandler.post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The purchase token names the purchase to consume, and the service's response
					// code becomes the result.
					result = new IabResult(_service.consumePurchase(API_VERSION, _context.getPackageName(), purchase.getToken()),
							"consume " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(FAILED_REMOTE_CALL, "billing service failed: " + e);
				}
				_log("consumption: " + result);
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Google Play sends RESPONSE_CODE as an int or a long.
	 */
	private static int _responseCode(Bundle bundle)
	{
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// Number covers both the int and the long form; for example Long 0L gives 0. A null
		// bundle, a missing code or a non-number gives -2.
		return code instanceof Number ? ((Number)code).intValue() : FAILED_BAD_RESPONSE;
	}

	/**
	 * The purchase when its data carries a valid signature by the app's key, otherwise null.
	 */
	private Purchase _verifiedPurchase(String purchaseData, String signature)
	{
		if (purchaseData == null || signature == null)
			return null;
		try {
			// The key is decoded again on each check from its Base64 X.509 encoding.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(_base64PublicKey, Base64.DEFAULT));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec));
			// The signature covers the exact UTF-8 bytes of the data string, so the string is used
			// as Google Play sent it.
			check.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			if (check.verify(Base64.decode(signature, Base64.DEFAULT)))
				return new Purchase(purchaseData, signature);
		} catch (GeneralSecurityException | IllegalArgumentException | JSONException e) {
			_log("purchase not verified: " + e);
		}
		// Reached both when verify returns false and after an exception.
		_log("signature check failed: " + purchaseData);
		return null;
	}
}
