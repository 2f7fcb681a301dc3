/*
 * Wraps an IapPlugin to look up product prices, restore purchase history and make payments, and
 * reports every outcome through static native callbacks. The constructor must run first, since
 * each request method passes the stored plugin and app id along with an anonymous callback.
 * Results arrive asynchronously in onResponse or onError. Each path shown ends in one finishing
 * native call for its request.
 */
package com.raltevik.onestore;

import android.app.Activity;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.ProcessType;
import com.skplanet.dodo.helper.PaymentParams;
import com.skplanet.dodo.pdu.Response;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

public class OneStoreManager
{
	private IapPlugin _plugin;
	private String _appId;
	
	public OneStoreManager(Activity activity, String appId, boolean debug)
	{
		_appId = appId;
		// The debug flag only picks the plugin mode string: "development" when true, "release"
		// otherwise.
		_plugin = IapPlugin.getPlugin(activity, debug ? "development" : "release");
	}
	
	public void shutdown()
	{
		// Ends the plugin session; this object makes no guard against requests sent after this.
		_plugin.exit();
	}
	
	
	public static native void onGetProductsInfoFinished();
	
	public static native void onProductInfoValid(String productId, String productName, String productDescription, String price, 
			float priceNumber, String currencyCode);
	
	public static native void onProductInfoInvalid(String productId);
	
	public void getProductsInfo(String[] productIds) 
	{
		// The set holds requested ids not yet answered, so duplicate ids in the array collapse to
		// one entry and get one callback.
		final HashSet<String> productIdsSet = new HashSet<String>(productIds.length);
		Collections.addAll(productIdsSet, productIds);
		
		_plugin.sendCommandProductInfo(new IapPlugin.AbsRequestCallback() 
		{
			@Override
			public void onError(String arg1, String arg2, String arg3) 
			{
				// On error every requested id is reported invalid before the finish call.
				for (String productId : productIdsSet)
				{
					onProductInfoInvalid(productId);
				}
				onGetProductsInfoFinished();
			}

			@Override
			protected void onResponse(Response response) 
			{
				// Returned products are read only when the result code is "0000"; otherwise every
				// requested id falls through to the invalid loop below.
				if (response != null && response.result.code.equals("0000")) 
				{
					for (Response.Product product : response.result.product) 
					{
						// remove is false for ids never requested or already reported, so those
						// products are skipped; whatever stays in the set is reported invalid
						// afterwards.
						if (productIdsSet.remove(product.id))
						{
							String productName = product.name;
							String productDescription = "";
							
							float priceNumber = product.price.floatValue();
							String priceString;
							// Whole prices print without decimals: 1200.0 gives "₩1200", while
							// 1200.5 goes through %s and gives "₩1200.5".
							if (priceNumber == (int)priceNumber)
							{
								priceString = String.format(Locale.KOREA, "\u20A9%d", (int)priceNumber);
							}
							else
							{
								priceString = String.format(Locale.KOREA, "\u20A9%s", priceNumber);
							}
							String currencyCode = "KRW";
							
							onProductInfoValid(product.id, productName, productDescription, priceString, priceNumber, currencyCode);
						}
						
					} 
				}
				for (String productId : productIdsSet)
				{
					onProductInfoInvalid(productId);
				}
				onGetProductsInfoFinished();
			}
		}, ProcessType.BACKGROUND_ONLY, _appId);
	}

	public static native void onRestoreFinished(boolean success);
	
	public void getPurchasedProducts()
	{
		_plugin.sendCommandPurchaseHistory(new IapPlugin.AbsRequestCallback() 
		{
			@Override
			public void onError(String arg1, String arg2, String arg3) 
			{
				onRestoreFinished(false);
			}

			@Override
			protected void onResponse(Response response) 
			{
				if (response != null && response.result.code.equals("0000")) 
				{
					for (Response.Product product : response.result.product) 
					{
						if(product.status != null && product.status.code.equals("PH00")) 
						{
						}
					}
					// Restore counts as successful whenever the result code is "0000", whatever
					// the product statuses are.
					onRestoreFinished(true);
				}
				else
				{
					onRestoreFinished(false);
				}
			}
		}, ProcessType.FOREGROUND_IF_NEEDED, _appId);
	}

	
	public static native void onPurchaseFinished(String productId, boolean success, String receipt);
	
	public void purchaseProduct(final String productId) 
	{
		PaymentParams paymentParams = new PaymentParams.Builder(_appId, productId).build();
		
		_plugin.sendPaymentRequest(new IapPlugin.AbsRequestCallback() 
		{
			@Override
			public void onError(String arg1, String arg2, String arg3) 
			{
				onPurchaseFinished(productId, false, null);
			}

			@Override
			protected void onResponse(Response response) 
			{
				if (response != null && response.result.code.equals("0000"))
				{
					//txid, appid, signdata
					String receipt = String.format("{\"txid\":\"%s\",\"appid\":\"%s\",\"signdata\":\"%s\"}", response.result.txid, _appId, response.result.receipt);
					// On success the native side gets the productId captured from the call plus
					// the JSON receipt; any other code or onError passes null instead.
					onPurchaseFinished(productId, true, receipt);
				}
				else
				{
					onPurchaseFinished(productId, false, null);
				}
			}
		}, paymentParams);
	}
}
