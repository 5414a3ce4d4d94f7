/*
 * Holds the billing key for IabHelper and the SKU that counts as an automatic purchase success.
 */
package com.mibedor;

public class Constants 
{
	public static final String GOOGLE_PLAY_INAPP_BILLING_APPLICATION_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public static String testSkuPurchaseSuccessful = "android.test.purchased";
}
