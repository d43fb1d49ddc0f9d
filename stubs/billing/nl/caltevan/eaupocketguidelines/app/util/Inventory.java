/*
 * STAND-IN for the app store's in-app billing service (see IabHelper): the SKUs that the user owns.
 */
package nl.caltevan.eaupocketguidelines.app.util;

import java.util.Set;

public class Inventory {

	private final Set<String> mOwnedSkus;

	Inventory(Set<String> ownedSkus) {
		mOwnedSkus = ownedSkus;
	}

	public boolean hasPurchase(String sku) {
		return mOwnedSkus.contains(sku);
	}
}
