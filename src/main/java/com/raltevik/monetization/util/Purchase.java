/*
 * Parses productId and purchaseToken on construction and throws JSONException if either is
 * missing. The JSON text is kept unchanged, because that exact text is what the signature covers.
 */
package com.raltevik.monetization.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned in-app product: the purchase data as Google Play sent it and its signature.
 */
public class Purchase
{
	private final String _originalJson;
	private final String _signature;
	private final String _sku;
	private final String _token;

	Purchase(String originalJson, String signature) throws JSONException
	{
		JSONObject json = new JSONObject(originalJson);
		_originalJson = originalJson;
		_signature = signature;
		_sku = json.getString("productId");
		_token = json.getString("purchaseToken");
	}

	public String getSku()
	{
		return _sku;
	}

	/**
	 * Package-private; the billing helper passes it to the service when consuming.
	 */
	String getToken()
	{
		return _token;
	}

	public String getOriginalJson()
	{
		return _originalJson;
	}

	public String getSignature()
	{
		return _signature;
	}

	public String toString()
	{
		return _originalJson;
	}
}
