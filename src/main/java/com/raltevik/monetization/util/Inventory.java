/*
 * Holds one query's results keyed by SKU. The add methods are package-private, so only the billing
 * helper fills it, and a later entry for the same SKU replaces the earlier one.
 */
package com.raltevik.monetization.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases and the product details of one inventory query.
 */
public class Inventory
{
	private final Map<String, SkuDetails> _details = new HashMap<String, SkuDetails>();
	/**
	 * Insertion order is kept, so getAllPurchases lists purchases in the order the query added
	 * them. It returns a new list that callers may change freely.
	 */
	private final Map<String, Purchase> _purchases = new LinkedHashMap<String, Purchase>();

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(_purchases.values());
	}

	public boolean hasDetails(String sku)
	{
		return _details.containsKey(sku);
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return _details.get(sku);
	}

	void addPurchase(Purchase purchase)
	{
		_purchases.put(purchase.getSku(), purchase);
	}

	void addSkuDetails(SkuDetails details)
	{
		_details.put(details.getSku(), details);
	}
}
