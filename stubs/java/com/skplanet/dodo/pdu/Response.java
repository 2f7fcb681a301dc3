/*
 * Stand-in for OneStore's IAP plugin (com.skplanet.dodo): a reply to a request, with its result
 * code ("0000" is success), the payment's txid and receipt, and the products concerned.
 */
package com.skplanet.dodo.pdu;

import java.util.ArrayList;
import java.util.List;

public class Response {
	public final Result result = new Result();

	public static class Result {
		public String code;
		public String txid;
		public String receipt;
		public List<Product> product = new ArrayList<Product>();
	}

	public static class Product {
		public String id;
		public String name;
		public Double price;
		public Status status;

		public Product(String id, String name, double price) {
			this.id = id;
			this.name = name;
			this.price = price;
		}
	}

	public static class Status {
		public String code;
	}
}
