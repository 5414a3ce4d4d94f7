/*
 * Buys one in-app item per request through IabHelper and records ownership of each SKU as a
 * boolean in a private SharedPreferences file. startItemPurchaseAsync stores the caller's
 * listener, then initialize builds a fresh helper, runs setup and an inventory query; when the
 * init listener reports success, the purchase flow is launched. The flow's result only arrives if
 * the hosting activity forwards it to handleActivityResult, and it ends in
 * mPurchaseFinishedListener, which updates the stored flag and notifies the caller.
 * isItemPurchased reads only the stored flags, and destroy releases the helper.
 */
package com.mibedor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.mibedor.iab.util.IabHelper;
import com.mibedor.iab.util.IabResult;
import com.mibedor.iab.util.Inventory;
import com.mibedor.iab.util.Purchase;

public class GoogleInAppBillingWrapper 
{	
	/**
	 * Used for the helper, the preferences file, launching the purchase flow and building dialogs.
	 */
	Activity mActivity;
	// Debug tag, for logging
	private static final String TAG = "IAB";
	// Provides purchase notification while this app is running
	IabHelper mHelper;
	// (arbitrary) request code for the purchase flow
	final static int RC_REQUEST = 10001;
	/**
	 * Listener for the current initialize call; it is replaced on every call, and its onSuccess is
	 * what starts the purchase.
	 */
	private ListenerUserTransactions mInitLUT;
	/**
	 * Caller's listener from startItemPurchaseAsync; every final purchase outcome, success or
	 * failure, is reported to it.
	 */
	ListenerUserTransactions mLut;
	/**
	 * Keys in this preferences file are SKUs and values are ownership flags.
	 */
	private static final String PREFERENCES_FILE_ID = "googleplay_billing";
	/**
	 * SKU of the flow in progress; the purchase listener compares the returned purchase against
	 * it.
	 */
	private String mSelectedItemSKU;
	
	public GoogleInAppBillingWrapper(Activity act)
	{
		mActivity = act;
	}
	
	/**
	 * Disposes the helper if the wrapper is collected without destroy having been called; nothing
	 * happens when mHelper is already null.
	 */
	@Override
	protected void finalize( ) throws Throwable
	{
		this.destroy();
		
		super.finalize( );
	}

	/**
	 * Every successful inventory query overwrites the stored flag of each entry here with the
	 * inventory result.
	 */
	String[] mSkuList = { "" };
	
	public void
	startItemPurchaseAsync(
		final String selected_item_sku,
		ListenerUserTransactions lut
	)
	{
		// Assigned before initialize so that a setup failure, forwarded through the init listener,
		// reaches this caller.
		mLut = lut;
		
		// Create and initialize the helper
		initialize(
			mActivity,
			new ListenerUserTransactions( ) {
				@Override
				public void 
				onSuccess(String msg) 
				{
					startItemPurchaseWithBillingOk( selected_item_sku );
				}
				@Override
				public void onFailure(String msg) 
				{
					mLut.onFailure( msg );
				}
			}
		);
	}
	
	public boolean
	isItemPurchased(String item_sku)
	{
		SharedPreferences	preferences;
		boolean				is_purchased;
		
		// Mode 0 is Context.MODE_PRIVATE; an SKU never stored reads as false.
		preferences =
			mActivity.getSharedPreferences(
				PREFERENCES_FILE_ID,
				0
			);
		
		is_purchased =
			preferences.getBoolean(
				item_sku,
				false
			);
		
		return is_purchased;
	}
	
	/**
	 * Google Billing result
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return true if handled by Google Billing
	 */
	public boolean 
	handleActivityResult(
		int requestCode, 
		int resultCode, 
		Intent data
	)
	{
		boolean handled;
		
		// mHelper is null before the first purchase request and after destroy, so the result is
		// reported as unhandled and the activity handles it itself.
		if (mHelper == null)
		{
			handled = false;
			Log.e(TAG, "IAP Helper is null!");
		}
		else
		{
			handled =
				mHelper.handleActivityResult(
					requestCode,
					resultCode,
					data
				);
		}
		
		return handled;
	}
	
	private void 
	initialize(
		Activity activity, 
		ListenerUserTransactions init_lut
	)
	{
		mInitLUT = init_lut;
		
		// The previous helper is released before a new one replaces the reference, so each
		// purchase request works with a freshly set up helper.
		disposeIabHelperIfNeeded();
		
		// The helper is created with the app-specific public key from the Google Play console
		Log.d(TAG, "Creating a new IAB helper.");
		mHelper = 
			new IabHelper(
				activity, 
				Constants.GOOGLE_PLAY_INAPP_BILLING_APPLICATION_PUBLIC_KEY
			);
		
		Log.d(TAG, "Starting IAB helper setup.");
		mHelper.startSetup(
			new IabHelper.OnIabSetupFinishedListener( ) 
			{
				public void onIabSetupFinished(IabResult result) 
				{
					Log.d(TAG, "Setup finished.");
					
					// A setup failure goes to the init listener's onFailure, which forwards it to
					// mLut, so no purchase is attempted.
					if ( result.isSuccess() == false ) 
					{
						// Oh noes, there was a problem.
						String msg;
						
						msg = "Problem setting up in-app billing: " + result;
						
						complain( msg );
						
						mInitLUT.onFailure( msg );						
					}
					else
					{
						// IAB is fully set up. Now, let's get an inventory of stuff we own.
						Log.d(TAG, "Setup successful. Querying inventory.");
						
						try
						{
							// The query's outcome is delivered to mGotInventoryListener, which
							// completes initialization.
							mHelper.queryInventoryAsync( mGotInventoryListener );
						}
						catch ( IabHelper.IabAsyncInProgressException e ) 
						{
							String msg;
							
							msg = "Inventory query is already in progress." + result;
							
							complain( msg );
							
							mInitLUT.onFailure( msg );
						}
					}
				}
			}
		);
		
		// Clears any earlier selection; startItemPurchaseWithBillingOk sets the real SKU just
		// before launching the flow.
		mSelectedItemSKU = "";
		
		mHelper.enableDebugLogging( false );
	}
		
	
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
		new IabHelper.QueryInventoryFinishedListener() 
		{
			public void onQueryInventoryFinished(
				IabResult result, 
				Inventory inventory
			) 
			{
				Log.d(TAG, "Query inventory finished.");
				
				/* Is it a failure? */
				if ( result.isFailure() )
				{
					String msg;
					
					msg = "Failed to query inventory: " + result;
					
					complain( msg );
					
					mInitLUT.onSuccess( msg );					
				}
				else
				{
					Log.d(TAG, "Query inventory was successful.");
					
					/* Check if we own all produces */
					for ( String sku : mSkuList )
					{
						Purchase p;
						boolean is_purchased;
						
						p = inventory.getPurchase( sku );

						// getPurchase gives null for an SKU the inventory does not own, which
						// counts as not purchased.
						is_purchased = (p != null && verifyDeveloperPayload(p));
						
						Log.d(
							TAG, 
							" Item '" 
							+ sku
							+ "' purchased = "
							+ ((is_purchased)? "YES" : "NO")
						);
						
						setItemPurchased( sku, is_purchased );
					}
					
					Log.d(TAG, "Initial inventory query finished");
					
					/* Notify base class that we're done initializing */
					mInitLUT.onSuccess( "Initial inventory query finished" );
				}
			}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener =
		new IabHelper.OnIabPurchaseFinishedListener( ) 
		{
			public void 
			onIabPurchaseFinished(
				IabResult result, 
				Purchase purchase
			) 
			{
				// For the test SKU the flag is set and success reported without looking at result
				// or purchase.
				if ( mSelectedItemSKU.equals( Constants.testSkuPurchaseSuccessful ) )
				{
					Log.d(TAG, "Test item successfully purchased!");
					
					setItemPurchased( mSelectedItemSKU, true );
					
					mLut.onSuccess( "" );
				}
				else
				{
					Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	
					if ( result.isFailure() )
					{
						String msg = "Error purchasing: " + result;
						
						complain( msg );
						
						mLut.onFailure( msg );
					}
					else
					{
						if ( verifyDeveloperPayload( purchase ) == false )
						{
							String msg = "Error purchasing. Authenticity verification failed.";
							
							complain( msg );
							
							mLut.onFailure( msg );
						}
						else
						{
							Log.d(TAG, "Purchase successful.");
	
							// A successful purchase of some other SKU is reported as a failure and
							// no flag is written.
							if ( purchase.getSku().equals( mSelectedItemSKU ) )
							{
								Log.d(TAG, "Item successfully purchased!");
								
								String msg = "Item purchased!";
								
								setItemPurchased( mSelectedItemSKU, true );
								
								// Inform the caller that we're done purchesing!
								mLut.onSuccess( msg );
							}
							else
							{
								// Error!
								mLut.onFailure( "Item not purchased." );
							}
						}
					}
				}
			}
	};
	
	/* Verifies the developer payload of a purchase.
	 * @param purchy Purchase
	 * @return always true
	 */
	boolean verifyDeveloperPayload(Purchase purchy)
	{
		purchy.getDeveloperPayload();
		// TODO: verify that the developer payload of the purchase is correct. It will be
		// the same one that you sent when initiating the purchase.
		// WARNING: Locally generating a random string when starting a purchase and 
		// verifying it here might seem like a good approach, but this will fail in the 
		// case where the user purchases an item on one device and then uses your app on 
		// a different device, because on the other device you will not have access to the 
		// random string you originally generated.
		// So a good developer payload has these characteristics:
		// 1. If two different users purchase an item, the payload is different between them, so that one user's purchase can't be replayed to another user.
		// 2. The payload must be such that you can verify it even when the app wasn't the one who initiated the purchase flow (so that items purchased by the user on one device work on other devices owned by the user). 
		// Using your own server to store and verify developer payloads across app installations is recommended.
		
		return true;
	}
	
	/**
	 * Only logs; nothing is shown to the user.
	 */
	void complain(String message) 
	{
		Log.e(TAG, "**** Google IAP Error: " + message);
	}
	
	/**
	 * Shows a dialog whose single OK button has no listener, so pressing it just closes the
	 * dialog; it must run on the UI thread.
	 */
	void alert(String message) 
	{
		AlertDialog.Builder bld;

		bld = new AlertDialog.Builder( mActivity );
		bld.setMessage( message );
		bld.setNeutralButton( "OK", null );
		Log.d( TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	public void
	destroy()
	{
		Log.d(TAG, "Destroying IAP helper.");
		disposeIabHelperIfNeeded();
	}
	
	private void disposeIabHelperIfNeeded()
	{
		if (mHelper != null) 
		{
			try
			{
				mHelper.dispose();
				mHelper = null;
			}
			catch ( IabHelper.IabAsyncInProgressException e )
			{
				// If an async operation is running, dispose throws, so disposal is deferred until
				// that operation ends; mHelper stays set in that case.
				mHelper.disposeWhenFinished();
			}
		}
	}
	
	private void
	setItemPurchased(
		String item_sku,
		boolean is_purchased
	)
	{
		SharedPreferences.Editor	editor;
		SharedPreferences	preferences;
		
		preferences =
			mActivity.getSharedPreferences(
				PREFERENCES_FILE_ID,
				0
			);
		
		editor = preferences.edit( );
		
		editor.putBoolean(
			item_sku,
			is_purchased
		);
		
		// commit writes synchronously, so the flag is stored before the caller's listener is
		// notified.
		editor.commit( );
	}
	
	private void 
	startItemPurchaseWithBillingOk(String item_sku) 
	{
		// Uses the stored flags, which the inventory query has just refreshed for the SKUs in
		// mSkuList.
		if ( isItemPurchased( item_sku ) )
		{
			if (mLut != null)
				mLut.onFailure( "Item already purchased" );
		}
		else
		{
			String            payload;
			
			// No developer payload is sent with the purchase
			payload = "";
			
			mSelectedItemSKU = item_sku;
			
			try
			{
				// RC_REQUEST tags the flow so that handleActivityResult can recognise its result;
				// the outcome arrives in mPurchaseFinishedListener.
				mHelper.launchPurchaseFlow(
					mActivity, 
					mSelectedItemSKU, 
					RC_REQUEST,
					mPurchaseFinishedListener, 
					payload
				);
			} 
			catch( 
				IabHelper.IabAsyncInProgressException e 
			)
			{
				if ( mLut != null)
					mLut.onFailure("Purchase is already in progress.");
			}
		}
	}	
}
