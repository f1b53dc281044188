/*
 * Wraps version 3 of the Play Store's in-app billing service for "inapp" items. startSetup binds
 * the service and keeps it only when in-app billing is supported. Query, purchase and consume all
 * go through startAsync, which allows one operation at a time and throws when nothing is bound.
 * endAsync clears it, on the main thread for the background calls. A purchase stays open from
 * launchPurchaseFlow until handleActivityResult sees the matching request code. Results reach
 * listeners as BillingResult codes, listed in the constants below.
 */
package com.beltaren.gp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.beltaren.gp.utils.LogUtil;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * 谷歌应用内结算: binds the Play Store's billing service (API version 3, type "inapp"), queries
 * the owned items, starts the purchase screen and consumes. Listeners are called on the main
 * thread. The payload and the signature are not checked here: the managers and the server do.
 */
public class BillingHelper {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ERROR = 6;

	static final int API_VERSION = 3;
	static final String ITEM_TYPE = "inapp";
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String VENDING_PACKAGE = "com.android.vending";

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private IInAppBillingService service;
	private ServiceConnection connection;
	private String asyncOperation;
	private int requestCode;
	private PurchaseFinishedListener purchaseListener;

	public interface SetupListener {
		void onSetupFinished(BillingResult result);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(BillingResult result, Inventory inventory);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(BillingResult result, Purchase purchase);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, BillingResult result);
	}

	/** Another asynchronous operation is in progress, or the service is not bound. */
	public static class BillingException extends Exception {
		public BillingException(String message) {
			super(message);
		}
	}

	/**
	 * @param base64Key the app's Play public key; signatures are checked by the server, not here
	 */
	public BillingHelper(Context context, String base64Key) {
		// The application context is kept when there is one, and the given context is kept when
		// getApplicationContext returns null.
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
	}

	public IInAppBillingService getService() {
		return service;
	}

	/** Binds the billing service and checks that it supports in-app items. */
	public void startSetup(final SetupListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				IInAppBillingService bound = IInAppBillingService.Stub.asInterface(binder);
				int response = RESULT_BILLING_UNAVAILABLE;
				try {
					if (bound != null) {
						// A null binder or an unsupported answer leaves RESULT_BILLING_UNAVAILABLE
						// (3). A remote failure gives RESULT_ERROR (6).
						response = bound.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE);
					}
				} catch (RemoteException e) {
					response = RESULT_ERROR;
				}
				if (response == RESULT_OK) {
					// The service is kept only on RESULT_OK, so after a failed setup every later
					// operation throws BillingException from startAsync.
					service = bound;
				}
				LogUtil.d("billing setup response " + response);
				listener.onSetupFinished(new BillingResult(response, response == RESULT_OK ? "Setup successful" : "Billing unavailable"));
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		Intent intent = new Intent(BIND_ACTION);
		// The intent is limited to the Play Store package, so the bind goes to no other app's
		// service.
		intent.setPackage(VENDING_PACKAGE);
		// When bindService returns false no connection callback will come, so the listener is
		// answered here instead.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			listener.onSetupFinished(new BillingResult(RESULT_BILLING_UNAVAILABLE, "Billing service not found"));
		}
	}

	/** Lists the owned items in the background; the listener hears on the main thread. */
	public void queryInventoryAsync(final QueryInventoryListener listener) throws BillingException {
		// The check and the claim happen on the calling thread, so a BillingException is thrown to
		// the caller rather than lost on the worker thread.
		final IInAppBillingService bound = startAsync("queryInventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				BillingResult result;
				try {
					Bundle owned = bound.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE, null);
					int response = owned.getInt("RESPONSE_CODE");
					result = new BillingResult(response, "Inventory query");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Purchases are added only when the response is RESULT_OK and a data list came
					// back. Each data entry is paired with the signature at the same index.
					for (int i = 0; response == RESULT_OK && data != null && i < data.size(); i++) {
						inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
					}
				} catch (RemoteException e) {
					result = new BillingResult(RESULT_ERROR, "Remote exception: " + e);
				} catch (JSONException e) {
					result = new BillingResult(RESULT_ERROR, "Bad purchase data: " + e);
				}
				final BillingResult finalResult = result;
				// Results are posted to the main thread, where the operation is released before
				// the listener runs, so the listener may start the next operation.
				handler.post(new Runnable() {
					public void run() {
						endAsync();
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Starts the Play Store's purchase screen for a result; handleActivityResult with the same
	 * request code ends it.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			PurchaseFinishedListener listener, String developerPayload) throws BillingException {
		IInAppBillingService bound = startAsync("launchPurchaseFlow");
		try {
			Bundle buy = bound.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE, developerPayload);
			int response = buy.getInt("RESPONSE_CODE");
			if (response != RESULT_OK) {
				// On every early failure the operation is released before the listener is called,
				// so the listener can try again at once.
				endAsync();
				listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			// The request code and listener are stored only once the buy intent exists. Until
			// handleActivityResult matches them, the operation stays open and other calls throw.
			this.requestCode = requestCode;
			this.purchaseListener = listener;
			activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			endAsync();
			listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Failed to start the purchase: " + e), null);
		}
	}

	/** @return true when the result belongs to the purchase flow started here */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or arriving when no purchase is waiting, are left for
		// the caller to handle.
		if (requestCode != this.requestCode || purchaseListener == null) {
			return false;
		}
		PurchaseFinishedListener listener = purchaseListener;
		// The listener is cleared before it is called, so a repeated result with the same code
		// returns false.
		purchaseListener = null;
		endAsync();
		// Missing result data counts as RESULT_ERROR. When data is present but lacks
		// RESPONSE_CODE, the response is taken as RESULT_OK.
		int response = data == null ? RESULT_ERROR : data.getIntExtra("RESPONSE_CODE", RESULT_OK);
		if (resultCode == Activity.RESULT_OK && response == RESULT_OK) {
			try {
				Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				listener.onPurchaseFinished(new BillingResult(RESULT_OK, "Success"), purchase);
			} catch (JSONException | NullPointerException e) {
				listener.onPurchaseFinished(new BillingResult(RESULT_ERROR, "Bad purchase data: " + e), null);
			}
		} else {
			// A cancelled screen with no error code is reported as RESULT_USER_CANCELED (1); a
			// service error code is passed on as it came.
			if (resultCode == Activity.RESULT_CANCELED && response == RESULT_OK) {
				response = RESULT_USER_CANCELED;
			}
			listener.onPurchaseFinished(new BillingResult(response, "Purchase not completed"), null);
		}
		return true;
	}

	/** Consumes an owned purchase in the background; the listener hears on the main thread. */
	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) throws BillingException {
		final IInAppBillingService bound = startAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				int response;
				try {
					response = bound.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
				} catch (RemoteException e) {
					response = RESULT_ERROR;
				}
				// The result names the item being consumed; the listener gets the same Purchase
				// object back.
				final BillingResult result = new BillingResult(response, "Consume " + purchase.getSku());
				handler.post(new Runnable() {
					public void run() {
						endAsync();
						listener.onConsumeFinished(purchase, result);
					}
				});
			}
		}).start();
	}

	/**
	 * Synchronized, like endAsync, so a check and claim from one thread cannot interleave with a
	 * release from another.
	 */
	private synchronized IInAppBillingService startAsync(String operation) throws BillingException {
		if (service == null) {
			throw new BillingException("Billing service not set up, cannot " + operation);
		}
		if (asyncOperation != null) {
			throw new BillingException("Cannot " + operation + " while " + asyncOperation + " is in progress");
		}
		asyncOperation = operation;
		return service;
	}

	private synchronized void endAsync() {
		asyncOperation = null;
	}
}
