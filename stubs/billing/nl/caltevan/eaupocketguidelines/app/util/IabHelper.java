/*
 * STAND-IN for the app store's in-app billing service, which is not rebuilt here. It answers
 * unpaid: setup succeeds, the inventory owns nothing, and every purchase flow fails with nothing
 * bought. Only a test's own call to setOwnedForTest can make a SKU owned.
 */
package nl.caltevan.eaupocketguidelines.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	private static final Set<String> sOwnedSkus = new HashSet<String>();

	// the service's answers arrive on the main thread
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDisposed;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: the stand-in's inventory owns this SKU from now on, or no longer. */
	public static void setOwnedForTest(String sku, boolean owned) {
		if (owned) {
			sOwnedSkus.add(sku);
		} else {
			sOwnedSkus.remove(sku);
		}
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		answer(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory(new HashSet<String>(sOwnedSkus));
		answer(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		answer(new Runnable() {
			public void run() {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
						"Billing is not available in this stand-in: nothing was bought."), null);
			}
		});
	}

	public void dispose() {
		mDisposed = true;
	}

	private void answer(final Runnable callback) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed) {
					callback.run();
				}
			}
		});
	}
}
