/* Billing stand-in: no store is reachable here. A purchase of one item. */
package com.mibedor.iab.util;

public class Purchase
{
	private final String mSku;
	private final String mDeveloperPayload;

	/**
	 * The real Purchase parses its SKU and payload from JSON; here they are given directly.
	 */
	public Purchase(String sku, String developerPayload)
	{
		mSku = sku;
		mDeveloperPayload = developerPayload;
	}

	public String getSku()
	{
		return mSku;
	}

	public String getDeveloperPayload()
	{
		return mDeveloperPayload;
	}
}
