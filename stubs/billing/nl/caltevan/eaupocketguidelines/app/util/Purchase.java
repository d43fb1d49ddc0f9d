/*
 * STAND-IN for the app store's in-app billing service (see IabHelper): a purchase of one SKU.
 * The stand-in never completes one.
 */
package nl.caltevan.eaupocketguidelines.app.util;

public class Purchase {

	private final String mSku;

	Purchase(String sku) {
		mSku = sku;
	}

	public String getSku() {
		return mSku;
	}
}
