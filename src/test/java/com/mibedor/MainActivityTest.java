package com.mibedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mibedor.iab.util.IabResult;
import com.mibedor.iab.util.Purchase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String read(File file) throws Exception
	{
		// Decodes as UTF-8 so the text can be compared with the expected asset contents.
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static int logCount(String tag)
	{
		return ShadowLog.getLogsForTag(tag).size();
	}

	/** Starts a purchase and answers the purchase screen as the store would; returns whether the screen was shown. */
	private static boolean buy(Activity activity, String sku)
	{
		MainActivity.startItemPurchaseAsync(sku);
		idle();
		// Null means no screen was started, as happens when the item is already owned and the
		// purchase stops before launching.
		ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
		if (screen == null)
			return false;
		// The screen must carry the wrapper's request code, or the answer would not be routed back
		// to the billing helper.
		assertEquals(GoogleInAppBillingWrapper.RC_REQUEST, screen.requestCode);
		shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, new Intent());
		idle();
		return true;
	}

	@Test
	public void launchExtractsKitsAndPresetsOverwritingOldFiles() throws Exception
	{
		// Seeds stale content, so the test proves that launch overwrites files that already exist.
		File kit = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Kits/placeholder.txt");
		kit.getParentFile().mkdirs();
		Files.write(kit.toPath(), "stale".getBytes("UTF-8"));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Placeholder drum kit.\n", read(kit));
		assertEquals("Placeholder preset.\n", read(new File(activity.getFilesDir(), "Presets/placeholder.txt")));
	}

	@Test
	public void extractorKeepsExistingFilesWithoutOverwrite() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		File kit = new File(activity.getFilesDir(), "Kits/placeholder.txt");
		Files.write(kit.toPath(), "edited".getBytes("UTF-8"));

		// The last argument turns overwriting off, so the edited file must survive a second
		// extraction.
		AssetsExtractor.copyFileOrDirRecursivelyFromApkAssets(activity.getAssets(), "Kits", activity.getFilesDir().getAbsolutePath(), false);

		assertEquals("edited", read(kit));
	}

	@Test
	public void buyingAnItemEndsUnpaidWithoutAStore()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(buy(activity, "drum_kit_rock"));

		assertEquals(1, logCount("onPurchaseFailure"));
		assertEquals(0, logCount("onPurchaseSuccess"));
		assertFalse(MainActivity.isItemPurchased("drum_kit_rock"));
	}

	@Test
	public void testItemIsBoughtOnceAndThenReportedAsAlreadyPurchased()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(MainActivity.isItemPurchased(Constants.testSkuPurchaseSuccessful));

		assertTrue(buy(activity, Constants.testSkuPurchaseSuccessful));
		assertEquals(1, logCount("onPurchaseSuccess"));
		assertTrue(MainActivity.isItemPurchased(Constants.testSkuPurchaseSuccessful));

		// The second attempt must stop before a purchase screen opens.
		assertFalse(buy(activity, Constants.testSkuPurchaseSuccessful));
		// The first failure logged carries the reason for the refused second purchase.
		assertEquals("Item already purchased", ShadowLog.getLogsForTag("onPurchaseFailure").get(0).msg);
	}

	@Test
	public void resultForAnotherRequestCodeIsLeftToTheBaseActivity()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity.startItemPurchaseAsync("drum_kit_rock");
		idle();

		// Code 42 is not the billing request, so the helper ignores it and nothing is logged.
		activity.onActivityResult(42, Activity.RESULT_OK, null);
		assertEquals(0, logCount("onPurchaseFailure"));

		activity.onActivityResult(GoogleInAppBillingWrapper.RC_REQUEST, Activity.RESULT_OK, null);
		assertEquals(1, logCount("onPurchaseFailure"));
	}

	@Test
	public void closingDisposesTheBillingHelper()
	{
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		MainActivity.startItemPurchaseAsync("drum_kit_rock");
		idle();

		controller.pause().stop().destroy();
		activity.onActivityResult(GoogleInAppBillingWrapper.RC_REQUEST, Activity.RESULT_OK, null);

		assertEquals(0, logCount("onPurchaseFailure"));
	}

	@Test
	public void paidPurchaseCountsOnlyForTheSelectedItem()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final List<String> outcomes = new ArrayList<String>();
		// A separate wrapper with its own listener, so outcomes are collected directly rather than
		// read from logs.
		GoogleInAppBillingWrapper wrapper = new GoogleInAppBillingWrapper(activity);
		ListenerUserTransactions lut = new ListenerUserTransactions()
		{
			public void onSuccess(String msg)
			{
				outcomes.add("success: " + msg);
			}

			public void onFailure(String msg)
			{
				outcomes.add("failure: " + msg);
			}
		};
		IabResult paid = new IabResult(IabResult.RESPONSE_OK, "paid by the test");

		wrapper.startItemPurchaseAsync("drum_kit_jazz", lut);
		idle();
		// A paid result for a SKU other than the one started must not count, and must report "Item
		// not purchased.".
		wrapper.mPurchaseFinishedListener.onIabPurchaseFinished(paid, new Purchase("drum_kit_rock", ""));
		assertFalse(wrapper.isItemPurchased("drum_kit_jazz"));

		wrapper.startItemPurchaseAsync("drum_kit_jazz", lut);
		idle();
		// The same paid result for the selected SKU marks it purchased and reports success.
		wrapper.mPurchaseFinishedListener.onIabPurchaseFinished(paid, new Purchase("drum_kit_jazz", ""));
		assertTrue(wrapper.isItemPurchased("drum_kit_jazz"));

		// Outcomes are recorded in call order: first the mismatch, then the match.
		assertEquals("[failure: Item not purchased., success: Item purchased!]", outcomes.toString());
	}
}
