/*
 * Shows token packages in a grid and runs a Google Play in-app billing purchase for the tapped one
 * through the application's IabHelper. Guests must enter a valid email, which is saved as the last
 * email before the purchase flow starts. The billing result comes back through onActivityResult to
 * the helper and then to mPurchaseFinishedListener. That listener checks the result and the
 * developer payload, matches the SKU, and sends analytics. sendPurchaseServerAndConsume then
 * reports the purchase to the server on a background thread, stores the returned login in prefs,
 * and only after that consumes the purchase.
 */
package com.TeldeRia.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.SolsaLia.R;
import com.TeldeRia.Activities.Utils.LoginHelper;
import com.TeldeRia.Activities.Utils.Utils;
import com.TeldeRia.Activities.Utils.Validator;
import com.TeldeRia.Activities.Widgets.ButtonToken;
import com.TeldeRia.PrankdialApplication;
import com.TeldeRia.Preferences.PDPrefsManager;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.InAppProduct;
import com.TeldeRia.WebAPIs.JSONWrappers.API_V2.LoginObject;
import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Vector;

public class InAppPurchaseActivity extends BaseActivityWithSidePanel {

	/**
	 * SKU accepted even when it is absent from the product list.
	 */
	private static final String SKU_TOKENS = "android.test.purchased";
	/**
	 * Passed to launchPurchaseFlow; the result that returns with it is handed to the helper in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_TOKENS = 1;
	EditText etEmail;
	TextView tvChoosePackage, tvEnterEmail;
	GridView packages;
	String email = "";
	/**
	 * Cached copy of the login state, updated by loginStateChanged; it decides whether the email
	 * must be validated before buying.
	 */
	boolean isLoggedIn;
	Vector<InAppProduct> products;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_activity);
		tvChoosePackage = (TextView) findViewById(R.id.tv_choose_package);
		tvEnterEmail = (TextView) findViewById(R.id.tv_enter_email);
		etEmail = (EditText) findViewById(R.id.et_email);
		packages = (GridView) findViewById(R.id.gv_token_packages);
		isLoggedIn = prefs.user.isLoggedIn();
		if (isLoggedIn) {
			tvEnterEmail.setVisibility(View.GONE);
			etEmail.setVisibility(View.GONE);
		}
		// Prefilled even when the field is hidden for logged-in users.
		etEmail.setText(Utils.getUsersEmailAddress(this));
		// The grid adapter reads this vector directly, so a grid position equals an index into
		// products.
		products = prefs.payments.getProducts();
		packages.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {

				return products.size();
			}
			@Override
			public InAppProduct getItem(int position) {

				return products.get(position);
			}
			@Override
			public long getItemId(int position) {

				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and each one is re-bound below with the package count
				// and price.
				if (convertView == null) {
					convertView = new ButtonToken(context);
				}
				((ButtonToken) convertView).setPackage(getItem(position).getCount(), getItem(position).getPrice());
				return convertView;
			}
		});
		
		packages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					PrankdialApplication.getInstance().getTracker().send(	new HitBuilders.EventBuilder()
																				.setCategory("Payment")
																				.setAction("InAppPurchase")
																				.setLabel("Item Clicked - "+products.get(position).getSku())
																				.build());
				// Read even when logged in, and saved below in either case; sendPurchase receives
				// it only when the user is not logged in.
				email = etEmail.getText().toString();
				if (!isLoggedIn && !Validator.checkEmailWithToast(InAppPurchaseActivity.this, email)) {
						PrankdialApplication.getInstance().getTracker().send(	new HitBuilders.EventBuilder()
																					.setCategory("Payment")
																					.setAction("InAppPurchase")
																					.setLabel("Invalid email abortion")
																					.build());
					return;
				}
				prefs.payments.setLastEmail(email);
				// Clears the helper's in-progress flag so launchPurchaseFlow does not refuse
				// because an earlier async operation is still marked as running.
				PrankdialApplication.getInstance().getIabHelper().flagEndAsync();
				PrankdialApplication.getInstance().getIabHelper().launchPurchaseFlow(InAppPurchaseActivity.this, products.get(position).getSku(), REQUEST_CODE_TOKENS, mPurchaseFinishedListener);
			}
		});
		PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder().setCategory("Payment").setAction("InAppPurchase").setLabel("Page started").build());
	}

	/**
	 * Strips every non-digit and parses what is left; for example "tokens_100" gives 100 and
	 * "a5b2" gives 52. A SKU with no digits throws NumberFormatException.
	 */
	public static int getTokenAmount(String sku) {

		return Integer.valueOf(sku.replaceAll("\\D+", ""));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult("+requestCode+","+resultCode+","+data);

		// Pass on the activity result to the helper for handling
		if (PrankdialApplication.getInstance().getIabHelper() != null) {
			if (!PrankdialApplication.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...

				super.onActivityResult(requestCode, resultCode, data);
			} else {
				log("onActivityResult handled by IABUtil.");
			}
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			log("Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (PrankdialApplication.getInstance().getIabHelper() == null) return;

			// Failed or cancelled purchases end here without any message to the user.
			if (result.isFailure()) {
				return;
			}
			// A purchase whose payload fails verification is dropped silently: it is neither sent
			// to the server nor consumed.
			if (!PrankdialApplication.getInstance().verifyDeveloperPayload(purchase)) {
				return;
			}

			log("Purchase successful.");

			InAppProduct productPurchased = null;
			boolean validSKU = false;

			// Finds the product matching the purchased SKU; productPurchased stays null when the
			// SKU is not in the list.
			for (InAppProduct product : products) {
				if (product.getSku().equals(purchase.getSku())) {
					validSKU = true;
					productPurchased = product;
					break;
				}
			}

			if (purchase.getSku().equals(SKU_TOKENS) || validSKU) {
				log("Purchase is tokens. Starting tokens consumption.");
				try {
					// Analytics run only when details exist for this SKU. Any exception here,
					// including one from a null productPurchased, is printed and does not stop the
					// server report below.
					SkuDetails purchaseDetails = PrankdialApplication.getInstance().getInAppItemsDetails().get(purchase.getSku());
					if (purchaseDetails!=null){
						Double aDouble = Double.valueOf(new Float(productPurchased.getPrice()).doubleValue());
						int aInt = productPurchased.getCount();
						PrankdialApplication.getInstance().getTracker().send(new HitBuilders.EventBuilder()
							.setCategory("Payment")
							.setAction("InAppPurchase")
							.setLabel("Purchase completed In Activity - "+purchase.getSku())
							.build());

						// Revenue is the product price stored in prefs; currency is fixed to USD,
						// with zero tax and shipping.
						PrankdialApplication.getInstance().getTracker().send(new HitBuilders.TransactionBuilder()
																			.setTransactionId(purchase.getOrderId())
																			.setAffiliation("Prankdial Android IAP")
																			.setRevenue(new PDPrefsManager(getApplicationContext()).payments.getProduct(purchase.getSku()).getPrice())
																			.setTax(0.0)
																			.setShipping(0.0)
																			.setCurrencyCode("USD")
																			.build());
						PrankdialApplication.getInstance().getTracker().send(new HitBuilders.ItemBuilder()
																			.setTransactionId(purchase.getOrderId())
																			.setName(purchase.getSku())
																			.setSku(purchase.getSku())
																			.setCategory("Tokens")
																			.setPrice(new PDPrefsManager(getApplicationContext()).payments.getProduct(purchase.getSku()).getPrice())
																			.setQuantity(new PDPrefsManager(getApplicationContext()).payments.getProduct(purchase.getSku()).getCount())
																			.setCurrencyCode("USD")
																			.build());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				//show progress dialog and send the purchase to the server, then consume
				progress.show();
				// The progress dialog shown just before is dismissed by the worker thread's
				// finally block on every path.
				sendPurchaseServerAndConsume(purchase);

			}
		}
	};

	/**
	 * Runs on its own thread because it makes a network call. It sends the SKU, Play token and
	 * order id, plus either the API key (logged in) or the last email (guest), and the device id.
	 */
	private void sendPurchaseServerAndConsume(final Purchase purchase) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String sku = purchase.getSku();
					String google_token = purchase.getToken();
					String order_id = purchase.getOrderId();
					String api_key = null;
					String email = null;
					if (prefs.user.isLoggedIn()) api_key = prefs.user.getApiKey();
					else email = prefs.payments.getLastEmail();
					LoginObject response = mPrankdialAPI.sendPurchase(sku, google_token, order_id, api_key, email, BaseActivity.device_id);
					// On a null or error response, the user sees a toast and the purchase is left
					// unconsumed.
					if (response == null || response.getError() != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(InAppPurchaseActivity.this, R.string.error_in_app_purchase,
										Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					PrankdialApplication.getInstance().getTracker().send( new HitBuilders.EventBuilder().setCategory("Payment")
							.setAction("InAppPurchase")
							.setLabel("Purchase consumed In Activity - "+purchase.getSku())
							.build());
					// The server's login object is saved before the UI update, so
					// loginStateChanged(true) sees the new account.
					LoginHelper.saveLoginObjectIntoPrefs(response, prefs);
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							loginStateChanged(true);
							Toast.makeText(InAppPurchaseActivity.this, R.string.toast_successfully_bought, Toast.LENGTH_SHORT)
									.show();
							// Consumption starts only after the server has accepted the purchase.
							PrankdialApplication.getInstance().getIabHelper().consumeAsync(purchase, mConsumeFinishedListener);
						}
					});
				} finally {
					progress.dismiss();
				}
			}
		}).start();
	}

	@Override
	public void loginStateChanged(boolean isLoggedIn) {
		// Calls the base class first, then refreshes the cached flag and shows or hides the email
		// input to match.
		super.loginStateChanged(isLoggedIn);
		this.isLoggedIn = isLoggedIn;
		if (isLoggedIn) {
			tvEnterEmail.setVisibility(View.GONE);
			etEmail.setVisibility(View.GONE);
		} else {
			tvEnterEmail.setVisibility(View.VISIBLE);
			etEmail.setVisibility(View.VISIBLE);
		}
	}

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only logs the outcome; the account is already updated from the server response.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			log("Consumption finished. Purchase: " + purchase + ", result: " + result);

			// if we were disposed of in the meantime, quit.
			if (PrankdialApplication.getInstance().getIabHelper() == null) return;

			if (result.isSuccess()) {
				log("Consumption successful. Provisioning.");
			}
		}
	};
}
