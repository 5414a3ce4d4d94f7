/* Billing stand-in: no store is reachable here. Setup and the inventory query answer success on the
 * main thread, as the store does; the inventory holds no purchases, and the purchase screen, whatever
 * it returns, ends unpaid. */
package com.mibedor.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper
{
	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public static class IabAsyncInProgressException extends Exception
	{
	}

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * Both arguments are ignored here; the real helper keeps the context and key for binding and
	 * signature checks.
	 */
	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		// The stand-in writes no debug log.
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onIabSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException
	{
		mMainHandler.post(new Runnable()
		{
			public void run()
			{
				listener.onQueryInventoryFinished(new IabResult(IabResult.RESPONSE_OK, "Inventory refresh successful."), new Inventory());
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException
	{
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult(new Intent("com.mibedor.iab.PURCHASE").putExtra("sku", sku), requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// Answers an error whatever resultCode and data hold, while the real helper reads the
		// purchase from the returned intent.
		listener.onIabPurchaseFinished(new IabResult(IabResult.RESPONSE_ERROR, "No store is reachable; the item is not paid."), null);
		return true;
	}

	public void dispose() throws IabAsyncInProgressException
	{
		mPurchaseListener = null;
	}

	public void disposeWhenFinished()
	{
		mPurchaseListener = null;
	}
}
