/* Billing stand-in: no store is reachable here, so the inventory holds no purchases. */
package com.mibedor.iab.util;

public class Inventory
{
	public Purchase getPurchase(String sku)
	{
		// Always null here; the real inventory returns the owned purchase.
		return null;
	}
}
