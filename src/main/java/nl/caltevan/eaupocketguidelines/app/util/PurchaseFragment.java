package nl.caltevan.eaupocketguidelines.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import nl.caltevan.eaupocketguidelines.app.R;

public class PurchaseFragment extends DialogFragment {

	private static final String TAG = "EAU Purchaser";
	public IabHelper mHelper = null;
	private OnDidPurchaseListener mListener;
	private Button mPurchaseButton;
	private static final String SKU_UNLOCK = "nl.caltevan.eaupocketguidelines.unlock";
	/**
	 * Request code for the purchase flow; it must differ from other request codes the activity
	 * uses.
	 */
	public static final int REQUEST_CODE_PURCHASE = 2020;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// Pass null as the parent view because its going in the dialog layout
		LinearLayout view = (LinearLayout) inflater.inflate(
				R.layout.fragment_purchase_dialog, null);
		setupOnClickListeners(view);
		// Setup helper
		setupHelper();
		// Set the layout for the dialog
		builder.setView(view);
		return builder.create();
	}

	private void setupOnClickListeners(LinearLayout view) {
		// The purchase button is kept in mPurchaseButton so the inventory callback can enable it
		// later.
		mPurchaseButton = (Button) view
				.findViewById(R.id.dialog_purchase_purchase);
		// Stays disabled until the inventory query shows the unlock is not owned yet, so a
		// purchase never starts before setup and the query finish.
		mPurchaseButton.setEnabled(false);
		mPurchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startPurchaseFlow();
			}
		});
		Button cancelButton = (Button) view
				.findViewById(R.id.dialog_purchase_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/** Purchasing and unlocking steps **/
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Disposes the helper on every dismissal, including the one in onPurchased; done() nulls
		// mHelper, so running it twice does nothing more.
		done();
		super.onDismiss(dialog);
	}

	private void startPurchaseFlow() {
		purchase();
	}

	/**
	 * Makes sure the calling activity implements OnDidPurchaseListener.
	 **/
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onAttach runs before onCreateDialog, so mListener is set before any billing callback
			// can fire.
			mListener = (OnDidPurchaseListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnDidPurchaseListener");
		}
	}

	/** Purchase and IAB things **/

	IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
		@Override
		public void onIabSetupFinished(IabResult result) {
			if (!result.isSuccess()) {
				// Oh noes, there was a problem.
				Log.d(TAG, "Problem setting up In-app Billing: " + result);
				// The activity hears of the failure, but the dialog stays open with the purchase
				// button disabled.
				mListener.onDidFailPurchase();
			} else {
				getInventory();
			}
		}
	};

	private void setupHelper() {
		// Prepare the public key
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);
		mHelper.startSetup(onIabSetupFinishedListener);
	}

	private void getInventory() {
		// Get app's inventory to determine if user already owns the app
		List<String> additionalSkuList = new ArrayList<String>();
		additionalSkuList.add(SKU_UNLOCK);
		// Passing true also fetches SKU details for the unlock SKU along with owned purchases.
		mHelper.queryInventoryAsync(true, additionalSkuList,
				mQueryFinishedListener);
	}

	IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isFailure()) {
				Log.d(TAG, "Error inventory: " + result);
				mListener.onDidFailPurchase();
			} else {
				boolean unlocked = inventory.hasPurchase(SKU_UNLOCK);
				if (unlocked) {
					onPurchased();
				} else {
					mPurchaseButton.setEnabled(true);
				}
			}
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
				mListener.onDidFailPurchase();
			} else if (purchase.getSku().equals(SKU_UNLOCK)) {
				onPurchased();
			} else {
				mListener.onDidFailPurchase();
			}
		}
	};

	private void purchase() {
		// Launch the purchase flow
		mHelper.launchPurchaseFlow(getActivity(), SKU_UNLOCK,
				REQUEST_CODE_PURCHASE, mPurchaseFinishedListener,
				"YOUR_DEVELOPER_PAYLOAD");
	}

	/** Done purchasing and unlocking steps **/

	/** Called when the task is completed purchasing and it is unlocked **/
	private void onPurchased() {
		// Dismissing first disposes the helper through onDismiss, then the activity is told the
		// unlock succeeded.
		dismiss();
		mListener.onDidPurchase();
	}

	/** Interface for purchase completion **/
	public interface OnDidPurchaseListener {

		public void onDidPurchase();

		public void onDidFailPurchase();

	}

	private void done() {
		if (mHelper != null)
			mHelper.dispose();
		mHelper = null;
	}

}
