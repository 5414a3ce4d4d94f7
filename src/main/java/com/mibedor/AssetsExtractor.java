/*
 * Copies a file or directory tree out of the APK assets onto disk, placing each asset at the same
 * relative path under a target base directory. The public method lists the asset path. A path with
 * no children is treated as a file and passed to copyFile; otherwise the matching directory is
 * created and each child is handled by a recursive call. I/O errors are logged rather than thrown,
 * so one failing entry does not stop its siblings.
 */
package com.mibedor;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class AssetsExtractor 
{
	static final String TAG ="AssetsExtractor";
	public static void copyFileOrDirRecursivelyFromApkAssets(AssetManager asset_manager, String asset_path, String target_base_path, boolean overwrite_existing_files)
	{ 
	    try 
	    { 
	        String[] assets=asset_manager.list(asset_path);
	        if (assets.length==0) 
	        {
	            copyFile(asset_manager, asset_path, target_base_path, overwrite_existing_files);
	        } 
	        else 
	        { 
	            // Example: base "/files" and asset "Kits/A" give "/files/Kits/A"; mkdir creates
	            // only this last level and relies on the enclosing call having created its parent.
	            String fullPath=target_base_path+"/"+asset_path; 
	            File dir=new File(fullPath); 
	            if (!dir.exists()) 
	                dir.mkdir();
	            for (int i=0;i<assets.length;++i) 
	            {            	
	                copyFileOrDirRecursivelyFromApkAssets(asset_manager, asset_path+"/"+assets[i], target_base_path, overwrite_existing_files); 
	            } 
	        } 
	    } 
	    catch (IOException ex) 
	    { 
	        Log.e(TAG, "I/O Exception", ex); 
	    } 
	} 

	private static void copyFile(AssetManager asset_manager, String filename, String target_base_path, boolean overwrite_if_existing) 
	{
	    InputStream in=null;
	    OutputStream out=null;
	    try 
	    { 
	    	in=asset_manager.open(filename); 
	    	String target_file_full_path = target_base_path + "/" + filename;
	    	File target_file_handle = new File(target_file_full_path); 
	    	
	    	if ( ( target_file_handle.exists() == false ) || overwrite_if_existing )
	    	{
		        out=new FileOutputStream(target_file_full_path); 
		    	byte[] buffer=new byte[10*1024];
		    	int read;
		    	// Only the count actually read is written, because the last chunk of the
		    	// 10240-byte buffer is usually partial.
		    	while((read=in.read(buffer))!=-1) 
		    	{ 
		            out.write(buffer, 0, read); 
		    	}
		        in.close();
		        out.flush(); 
		        out.close(); 
	    	}
	    	else
	    	{
	    		Log.d(TAG, "Not overwriting already existing file '" + target_file_full_path + "'");
	    	}
	    } 
	    catch(Exception e) 
	    { 
	    	Log.e("tag", e.getMessage()); 
	    } 
	    finally
	    {
	    	try
	    	{
	    		if (in!=null) in.close();
	    		if (out!=null) out.close();
	    	}
	    	catch (IOException e)
	    	{
	    	}
	    }
	}
}
