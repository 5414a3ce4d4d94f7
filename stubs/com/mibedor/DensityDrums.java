/* Stand-in for the native engine's activity, which can't be had here: a plain Activity that loads
 * the engine stand-in library (stubs/native/densitydrums.c), which takes MainActivity's native callbacks. */
package com.mibedor;

import android.app.Activity;

public class DensityDrums extends Activity
{
	static
	{
		System.loadLibrary("densitydrums");
	}
}
