/*
 * Stand-in for IGAWorks' Adbrix event tracking (com.igaworks.adbrix, not served by any registry):
 * keeps the events and purchases it is told in memory, each as the text of its call.
 */
package com.igaworks.adbrix;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class IgawAdbrix {
	/** A purchase's currency, by its ISO 4217 code. */
	public static class Currency {
		private final String _code;

		private Currency(String code) {
			_code = code;
		}

		/** The currency of a known ISO 4217 code, otherwise null. */
		public static Currency getCurrencyByCurrencyCode(String code) {
			try {
				return new Currency(java.util.Currency.getInstance(code).getCurrencyCode());
			} catch (RuntimeException e) {
				return null;
			}
		}

		@Override
		public String toString() {
			return _code;
		}
	}

	private static final List<String> _events = new ArrayList<String>();
	private static final List<String> _purchases = new ArrayList<String>();

	public static void firstTimeExperience(String group, String name) {
		_events.add("firstTimeExperience(" + group + ", " + name + ")");
	}

	public static void retention(String group, String name) {
		_events.add("retention(" + group + ", " + name + ")");
	}

	public static void purchase(Context context, String orderId, String productId, String productName, double price,
			int quantity, Currency currency, String category) {
		_purchases.add("purchase(" + orderId + ", " + productId + ", " + productName + ", " + price + ", " + quantity + ", "
				+ currency + ", " + category + ")");
	}

	public static List<String> getEvents() {
		return _events;
	}

	public static List<String> getPurchases() {
		return _purchases;
	}
}
