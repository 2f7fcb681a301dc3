/*
 * Stand-in for OneStore's IAP plugin (com.skplanet.dodo), in memory: one plugin per process
 * until exit(). Product info lists the catalogue that a test's addProduct() fills. A payment
 * answers the failure code "9999" unless a test's pay() set the next one to pay; a paid one gets a
 * txid and a receipt and joins the purchase history. Replies come on the main thread.
 */
package com.skplanet.dodo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IapPlugin {
	public static final String CODE_SUCCESS = "0000";
	public static final String CODE_NOT_PAID = "9999";

	private static IapPlugin _plugin;

	private final Handler _mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Response.Product> _catalogue = new LinkedHashMap<String, Response.Product>();
	private final List<Response.Product> _history = new ArrayList<Response.Product>();
	private boolean _pay;
	private int _payments;

	public abstract static class AbsRequestCallback {
		public abstract void onError(String requestId, String errorCode, String errorMessage);

		protected abstract void onResponse(Response response);
	}

	public static synchronized IapPlugin getPlugin(Context context, String mode) {
		if (_plugin == null) {
			_plugin = new IapPlugin();
		}
		return _plugin;
	}

	public void exit() {
		synchronized (IapPlugin.class) {
			if (_plugin == this) {
				_plugin = null;
			}
		}
	}

	/** A test's call: puts a product into the catalogue. */
	public void addProduct(String id, String name, double price) {
		_catalogue.put(id, new Response.Product(id, name, price));
	}

	/** A test's call: the next payment is paid. */
	public void pay() {
		_pay = true;
	}

	public void sendCommandProductInfo(AbsRequestCallback callback, ProcessType type, String appId) {
		Response response = _response(CODE_SUCCESS);
		response.result.product.addAll(_catalogue.values());
		_reply(callback, response);
	}

	public void sendCommandPurchaseHistory(AbsRequestCallback callback, ProcessType type, String appId) {
		Response response = _response(CODE_SUCCESS);
		response.result.product.addAll(_history);
		_reply(callback, response);
	}

	public void sendPaymentRequest(AbsRequestCallback callback, PaymentParams params) {
		Response.Product product = _catalogue.get(params.productId);
		if (!_pay || product == null) {
			_reply(callback, _response(CODE_NOT_PAID));
			return;
		}
		_pay = false;
		Response response = _response(CODE_SUCCESS);
		response.result.txid = String.format("TX%08d", ++_payments);
		String signed = params.appId + ":" + params.productId + ":" + response.result.txid;
		response.result.receipt = Base64.encodeToString(signed.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
		response.result.product.add(product);
		_history.add(product);
		_reply(callback, response);
	}

	private static Response _response(String code) {
		Response response = new Response();
		response.result.code = code;
		return response;
	}

	private void _reply(final AbsRequestCallback callback, final Response response) {
		_mainHandler.post(() -> callback.onResponse(response));
	}
}
