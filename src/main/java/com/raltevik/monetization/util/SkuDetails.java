/*
 * Wraps one product's JSON object from Google Play and reads a field on each call. Every getter
 * uses optString, so a missing key yields an empty string rather than an exception.
 */
package com.raltevik.monetization.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of the store's catalogue, from the JSON Google Play sends.
 */
public class SkuDetails
{
	private final JSONObject _json;

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	SkuDetails(String json) throws JSONException
	{
		_json = new JSONObject(json);
	}

	String getSku()
	{
		return _json.optString("productId");
	}

	public String getPrice()
	{
		return _json.optString("price");
	}

	public String getTitle()
	{
		return _json.optString("title");
	}

	public String getDescription()
	{
		return _json.optString("description");
	}

	public String getPriceAmountMicros()
	{
		return _json.optString("price_amount_micros");
	}

	public String getCurrencyCode()
	{
		return _json.optString("price_currency_code");
	}
}
