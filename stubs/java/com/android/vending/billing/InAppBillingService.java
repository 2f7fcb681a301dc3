/*
 * Stand-in for Google Play's in-app billing service (API version 3), in memory. Its catalogue is
 * empty until a test's addProduct(). It answers unpaid: a buy flow ends cancelled (RESPONSE_CODE 1)
 * and nothing is owned, unless a test's pay() made the next payment, whose purchase data is then
 * signed (SHA1withRSA) with the key that call gave. The buy intent carries the flow's result extras,
 * which the purchase screen hands back to the caller's onActivityResult.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getBuyIntent is where purchase state changes: it uses up the key from pay(), signs the purchase
 * data and records it in _owned under the sku. getPurchases then reports that record, and buying
 * the same sku gives ITEM_ALREADY_OWNED until consumePurchase removes it by its token.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
			ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

	private final Context _context;
	private final Map<String, String> _catalogue = new LinkedHashMap<String, String>();
	/** sku -> purchase data, signature, purchase token */
	private final Map<String, String[]> _owned = new LinkedHashMap<String, String[]>();
	private PrivateKey _payment;
	private int _flows;

	public InAppBillingService(Context context) {
		_context = context;
	}

	/** A test's call: puts an in-app product into the catalogue. */
	public void addProduct(String sku, String price, long priceMicros, String currencyCode, String title, String description) {
		_catalogue.put(sku, _json("productId", sku, "type", "inapp", "price", price, "price_amount_micros", priceMicros,
				"price_currency_code", currencyCode, "title", title, "description", description));
	}

	/** A test's call: the next buy flow is paid, its purchase data signed with the key. */
	public void pay(PrivateKey key) {
		_payment = key;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (_catalogue.containsKey(sku)) {
				details.add(_catalogue.get(sku));
			}
		}
		Bundle response = _response(OK);
		response.putStringArrayList("DETAILS_LIST", details);
		return response;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!_catalogue.containsKey(sku)) {
			return _response(ITEM_UNAVAILABLE);
		}
		if (_owned.containsKey(sku)) {
			return _response(ITEM_ALREADY_OWNED);
		}
		Intent flow = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending");
		if (_payment == null) {
			flow.putExtra("RESPONSE_CODE", USER_CANCELED);
		}
		else {
			String token = UUID.randomUUID().toString();
			String data = _json("orderId", "GPA." + (_flows + 1), "packageName", packageName, "productId", sku,
					"purchaseTime", System.currentTimeMillis(), "purchaseState", 0, "developerPayload", developerPayload,
					"purchaseToken", token);
			String signature = _sign(data);
			_payment = null;
			// The purchase is owned as soon as the buy intent is made, whether or not the intent
			// is ever launched. Google Play, by contrast, records a purchase only when the user
			// completes the purchase flow.
			_owned.put(sku, new String[] { data, signature, token });
			flow.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature);
		}
		Bundle response = _response(OK);
		response.putParcelable("BUY_INTENT", PendingIntent.getActivity(_context, ++_flows, flow, PendingIntent.FLAG_IMMUTABLE));
		return response;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>(), data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (Map.Entry<String, String[]> owned : _owned.entrySet()) {
			skus.add(owned.getKey());
			data.add(owned.getValue()[0]);
			signatures.add(owned.getValue()[1]);
		}
		Bundle response = _response(OK);
		response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return response;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Iterator<String[]> owned = _owned.values().iterator(); owned.hasNext();) {
			if (owned.next()[2].equals(purchaseToken)) {
				owned.remove();
				return OK;
			}
		}
		return ITEM_NOT_OWNED;
	}

	private static Bundle _response(int code) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", code);
		return response;
	}

	private static String _json(Object... keysAndValues) {
		JSONObject json = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				json.put((String)keysAndValues[i], keysAndValues[i + 1]);
			}
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json.toString();
	}

	private String _sign(String data) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(_payment);
			signer.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		}
		catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("payment key cannot sign", e);
		}
	}
}
