/*
 * Stand-in for OneStore's IAP plugin (com.skplanet.dodo): the parameters of a payment request.
 */
package com.skplanet.dodo.helper;

public class PaymentParams {
	public final String appId;
	public final String productId;

	private PaymentParams(String appId, String productId) {
		this.appId = appId;
		this.productId = productId;
	}

	public static class Builder {
		private final String _appId;
		private final String _productId;

		public Builder(String appId, String productId) {
			_appId = appId;
			_productId = productId;
		}

		public PaymentParams build() {
			return new PaymentParams(_appId, _productId);
		}
	}
}
