/*
 * Activity that, before the base class's onCreate runs, copies the Kits and Presets asset folders
 * into the app's private files directory and creates the billing wrapper. The wrapper is kept in a
 * static field so that the static isItemPurchased and startItemPurchaseAsync, which need no
 * instance, can reach it. Purchase outcomes are passed to the native onPurchaseSuccess and
 * onPurchaseFailure. Every activity result is offered to the wrapper first, so the billing flow
 * can finish.
 */
package com.mibedor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

public class MainActivity  extends DensityDrums
{
	static final String TAG = "MainActivity";
	/**
	 * Null until the first onCreate and replaced on each onCreate; static calls made before the
	 * first onCreate would fail.
	 */
	private static GoogleInAppBillingWrapper mBillingInterface; 
	
	@Override
	protected void 
    onActivityResult(
    	int requestCode, 
    	int resultCode, 
    	Intent data
    ) 
    {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		
		/* In this case first let Google Billing take of the event */
		if (mBillingInterface.handleActivityResult(requestCode, resultCode, data))
		{
			Log.d(TAG, "onActivityResult handled by GoogleInAppBillingWrapper.");
		}
		/* Otherwise let the base activity take care of it */
		else 
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
    }
	
	private void
	extractAssetsFolder(
		String asset_folder_path,
		String target_path,
		boolean overwrite_files_if_existing
	)
	{
		Log.d(
			TAG, 
			"Extracting assets folder '" 
			+ asset_folder_path		
			+ "' to target path '"
			+ target_path
			+ "'"
		);
		
		AssetsExtractor.copyFileOrDirRecursivelyFromApkAssets(
			this.getAssets(),
			asset_folder_path,
			target_path,
			overwrite_files_if_existing
		);		
	}
	
    @Override public void onCreate(Bundle savedInstanceState)
    {
    	Log.d(TAG, "I'm ALIVE!");
    			
    	// The target assets path is the application's private files directory
    	String target_path = getFilesDir().getAbsolutePath(); 
    	Log.d(TAG, "Target assets path is: '" + target_path + "'" );
    	
    	// With overwrite true, the files on disk are replaced by the APK copies on every launch;
    	// the copying runs before super.onCreate, so the files are in place when the base class
    	// starts.
    	this.extractAssetsFolder(
    		"Kits",
    		target_path,
    		true
    	);

    	this.extractAssetsFolder(
    		"Presets",
    		target_path,
    		true
    	);
    	
       	mBillingInterface = new GoogleInAppBillingWrapper( this );

       	super.onCreate(savedInstanceState);
    }
    
    @Override public void onDestroy() 
    {
       super.onDestroy();
       // Disposes the billing helper held by the shared wrapper.
       mBillingInterface.destroy( );
    }
   
    @Override public void onPause()
    {
       super.onPause();
    }

    @Override public void onResume() 
    {
       super.onResume();
    }

    @Override public void onConfigurationChanged(Configuration cfg) 
    {
       super.onConfigurationChanged(cfg);
    }	
	
    // Determines whether an item has been purchased or not!
    public static boolean
    isItemPurchased(String item_sku)
    {
		// The assert only runs when assertions are enabled; otherwise a null wrapper throws
		// NullPointerException on the next line.
		assert mBillingInterface != null : "BillingInterface is null.";
    	
		return mBillingInterface.isItemPurchased( item_sku );
    }
    
    public static void 
    startItemPurchaseAsync(String item_sku)
    {
    	// Each call re-runs billing setup and the inventory query before the purchase; the result
    	// is delivered to native code through the listener below.
    	mBillingInterface.startItemPurchaseAsync( 
    		item_sku,
    		new ListenerUserTransactions( )
    		{    			
				@Override
				public void onSuccess(String msg) 
				{
					onPurchaseSuccess(msg);	
				}
				
				@Override
				public void onFailure(String msg) 
				{
					onPurchaseFailure(msg);	
				}
    		}
    	);
    }
    
	private static native void onPurchaseSuccess(String msg);	// Implemented in native code, notified when a purchase succeeds
	private static native void onPurchaseFailure(String msg);	// Implemented in native code, notified when a purchase fails
}
