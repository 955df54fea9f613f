/*
 * Builds and runs the checkout page for the current product. It lays out a price summary, shipping
 * and print-finish choices and a coupon field, prices the order from app capability data, and
 * fetches the member's point balance and the delivery fee. It then uploads the order and either
 * opens the PayPayPal page or, when points cover the whole bill, finishes the order on the device.
 * onCreateView must run renderOptions before any other step, because every later update finds its
 * rows in rootLayout by tag. Network steps chain through callbacks: getCoin leads to getShipping,
 * goNext to checkCoupon or uploadOrder, and uploadOrder to updateCoupon, payByCoin or the
 * PayPayPal page; only updateOrderSummary writes total and zeroPay.
 */
package com.velnetia.printage.views.photo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.appevents.AppEventsLogger;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Button;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.OptionText;
import com.velnetia.printage.components.TextInput;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.CountryInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFill extends nuPhotoPage
{
	//member variables
	LayoutInflater inflater;

	/**
	 * Root view returned by the base class; renderHeader and renderOptions look up children in it.
	 */
	View mView;
	/**
	 * Container for every summary and option row; all later updates find rows here through their
	 * view tags, so it must be set by renderOptions before any of them run.
	 */
	LinearLayout rootLayout;
	/**
	 * Shared order singleton; this page fills its receiver, payment and shipping fields and then
	 * sends them in uploadOrder.
	 */
	OrderModel order;

	/**
	 * Selected shipping option: 0 for the standard row and 1 for the express row, as set by their
	 * click handlers; starts from the saved "shippingOption" value, default 1.
	 */
	int deliverType;
	/**
	 * Selected print finish, 0 or 1, matching the printOption rows; saved under "printOption".
	 */
	int printType;
	/**
	 * Delivery fee from the server's "deliver_fee" field, added to the total before discounts.
	 */
	float deliverFee;
	/**
	 * Coupon discount in display currency; above zero only after a successful coupon check.
	 */
	float coupon;
	/**
	 * Amount due after discounts and tax, recomputed from scratch on every updateOrderSummary
	 * call.
	 */
	float total;
	/**
	 * Member point balance from the server, floored to whole cents; zero hides the points row.
	 */
	float coinLeft;
	float coinUsed;
	/**
	 * True when the formatted total is 0.00, meaning points and coupon cover everything and no
	 * payment page is needed.
	 */
	boolean zeroPay;
	boolean loadPref;
	/**
	 * Mirrors the coupon input text on every change, so goNext and checkCoupon read the latest
	 * entry.
	 */
	String couponString;
	/**
	 * Currency code taken from the price table and sent with the order; USD until updateCurrency
	 * finds a match.
	 */
	String currencyCode;
	/**
	 * Format patterns for costs, discounts and the points label; updateCurrency rebuilds all three
	 * with the matched currency sign.
	 */
	String costFormat;
	String discountFormat;
	String coinFormat;
	/**
	 * When true, the matched currency is shown in whole units, so coupon, points, tax and total
	 * are floored.
	 */
	boolean currencyTruncate;

	/**
	 * Sets page layout ids and starting values; saved shipping and print choices are read here so
	 * the rows show them on first render.
	 */
	public OrderFill() {
		try {
			mPageLayoutId = R.layout.order_fill;
			mContentLayoutId = R.id.order_fill_content;
			withHeader = true;
			withFooter = false;
			showNaviBar = false;
			order = OrderModel.getInstance();
			deliverType = Main.localStorage.getInt("shippingOption", 1);
			printType = Main.localStorage.getInt("printOption", 0);
			deliverFee = 0;
			coupon = 0;
			total = 0;
			coinLeft = 0;
			coinUsed = 0;
			zeroPay = false;
			loadPref = false;
			couponString = "";
			currencyCode = "USD";
			costFormat = "$%.2f";
			discountFormat = "-$%.2f";
			coinFormat = "TextNode Points ($%.2f)";
			currencyTruncate = false;
		}
		catch (Exception e) {
			FragmentActivity act = getActivity();
			if (act != null) {
				Util.restartApp(act);
			}
			initFailed = true;
		}
	}

	/**
	 * Saves the current choices before going back to the Shipping page, so returning to this page
	 * restores them.
	 */
	void goPrev() {
		//hide keyboard
		Util.dismissKeyboard();

		//back process
		savePrefs();
		Main.navigate("Shipping", -1);
	}

	/**
	 * Proceeds with the order. A non-blank coupon is validated first, and checkCoupon(false)
	 * continues to uploadOrder once the result arrives.
	 */
	void goNext() {
		//hide keyboard
		Util.dismissKeyboard();

		//next process
		savePrefs();

		if (couponString.trim().length() != 0) {
			checkCoupon(false);
		}
		else {
			// With the coupon field blank, any discount from an earlier check is cleared and the
			// total recomputed before the upload, so the order is not sent with a stale coupon.
			coupon = 0;
			updateOrderSummary();
			uploadOrder();
		}
	}

	/**
	 * Persists both choices; apply writes asynchronously.
	 */
	void savePrefs() {
		Main.localStorageW.putInt("shippingOption", deliverType);
		Main.localStorageW.putInt("printOption", printType);
		Main.localStorageW.apply();
	}

	/**
	 * Picks prices and currency for the receiver's country from the product's price table, then
	 * computes the item cost into order.cost. Must run before getShipping and checkCoupon, which
	 * both send order.cost.
	 */
	void updateCurrency() {
		//variables
		String country = Main.localStorage.getString("receiverCountry", "US");
		String sign = "$";
		// Fallback set price and per-item surplus, used if the price table cannot be read.
		float set = 46;
		float surplus = 10;

		//get set price
		try {
			JSONArray priceInfo = null;
			// Only the "canvas" and "canvas2" products have a price table key here.
			switch (ProductInfo.curProduct.productName) {
				case "canvas":
					priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info"));
					break;

				case "canvas2":
					priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info2"));
					break;
			}
			// A "US" entry loads its values but the loop keeps going; the receiver's own country
			// loads and stops. With entries [US, FR] and country FR, FR's values win; with country
			// DE and no DE entry, US values remain. AppInfo.toUSDRatio is set from the same entry,
			// and clearDB later uses it to convert the amount.
			for (int i = 0; i < priceInfo.length(); i++) {
				JSONObject cur = priceInfo.getJSONObject(i);
				String code = cur.getString("code");
				if (code.equals(country) || code.equals("US")) {
					sign = cur.getString("sign");
					set = (float)cur.getDouble("set");
					surplus = (float)cur.getDouble("surplus");
					currencyCode = cur.getString("currency");
					AppInfo.toUSDRatio = (float)cur.getDouble("value");
					if (code.equals(country)) {
						break;
					}
				}
			}
			// Second table says whether the matched currency must be truncated to whole units.
			priceInfo = new JSONArray(AppInfo.appCaps.getString("currency_limit"));
			for (int i = 0; i < priceInfo.length(); i++) {
				JSONObject cur = priceInfo.getJSONObject(i);
				String currency = cur.getString("currency");
				if (currency.equals(currencyCode)) {
					currencyTruncate = cur.getBoolean("truncate");
					break;
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		//set format
		costFormat = sign + "%.2f";
		discountFormat = "-" + sign + "%.2f";
		coinFormat = "TextNode Points (" + sign + "%.2f)";

		//calculate item cost
		int itemNum = Integer.parseInt(order.showStr.split(" ")[2]);
		float cost = set;
		if (itemNum > 3) {
			cost += (itemNum - 3) * surplus;
		}
		order.cost = cost;
	}

	/**
	 * Requests the delivery fee and delivery-time data for the chosen option and item cost, then
	 * updates the shipping rows and the print section and recomputes the total.
	 */
	void getShipping() {
		Util.updateLog("Get shipping");

		//set up spinner
		Main.mSpinner.start(WordingModels.wordingCurrent.spinner_checkDelivery);

		//set up ajax arguments
		Map<String, String> params = new HashMap<String, String>(5);
		params.put("app_index", AppInfo.appIndex);
		params.put("ver_no", "DROID_#_" + AppInfo.appVersion);
		params.put("product_order", AppInfo.productOrder);
		params.put("deliver_select", Integer.toString(deliverType));
		// The server is sent the item cost as a float string, so updateCurrency must have set
		// order.cost first.
		params.put("items", Float.toString(order.cost));

		//request data
		Util.ajax(new Util.ajaxArgs(ServerURL.CHECK_DELIVER_FEE_V2, params, null, 0), new Util.ajaxCallback() {
			@Override
			public void timeout(int errorCode) {
				Util.updateLog("Get shipping with internet timeout");
				getShippingFail();
			}

			@Override
			public void error(int statusCode) {
				Util.updateLog("Get shipping with internet error");
				getShippingFail();
			}

			@Override
			public void success(String result) {
				//stop spinner
				Main.mSpinner.stop();

				//parse JSON result from server
				try {
					JSONObject jsonObj = new JSONObject(result);

					//get delivery fee from jsonObj
					deliverFee = Util.getJSONFloat(jsonObj, "deliver_fee", 0.0f);
					// The express row's text template comes from the server and is stored for the
					// format call below.
					AppInfo.shippingOption[1] = jsonObj.getString("tx_twoday_ship_txt");

					//update shipping option
					((OptionText)rootLayout.findViewWithTag("shipText0")).setText(String.format(AppInfo.shippingOption[0],
							jsonObj.getInt("standard_day1") + jsonObj.getInt("production_day1"),
							jsonObj.getInt("standard_day2") + jsonObj.getInt("production_day2")
					));
					// With two shipping ways, the saved choice is restored. updateDeliverCheck
					// saves the clicked choice before this response arrives, so a user's click is
					// kept.
					if (jsonObj.getInt("ship_way_num") == 2) {
						((OptionText)rootLayout.findViewWithTag("shipText1")).setText(String.format(AppInfo.shippingOption[1],
								AppInfo.twoday_day1 + jsonObj.getInt("production_day1"),
								AppInfo.twoday_day2 + jsonObj.getInt("production_day2")
						));

						deliverType = Main.localStorage.getInt("shippingOption", 1);
						updateDeliverCheck();
					}
					else {
						// With one shipping way, the express row is hidden and standard is forced,
						// along with its saved value.
						rootLayout.findViewWithTag("standard").setBackgroundDrawable(null);
						rootLayout.findViewWithTag("exp").setVisibility(View.GONE);

						deliverType = 0;
						updateDeliverCheck();
					}

					// A value of 1 hides the print-finish title and both print rows; otherwise
					// they are shown, with an optional server title.
					if (jsonObj.getInt("print_select_off") == 1) {
						rootLayout.findViewWithTag("printTitle").setVisibility(View.GONE);
						rootLayout.findViewWithTag("printOption0").setVisibility(View.GONE);
						rootLayout.findViewWithTag("printOption1").setVisibility(View.GONE);
					}
					else {
						if (jsonObj.has("tx_print_finish_title")) {
							((Info)rootLayout.findViewWithTag("printTitle")).setInfoText(jsonObj.getString("tx_print_finish_title"));
						}
						rootLayout.findViewWithTag("printTitle").setVisibility(View.VISIBLE);
						rootLayout.findViewWithTag("printOption0").setVisibility(View.VISIBLE);
						rootLayout.findViewWithTag("printOption1").setVisibility(View.VISIBLE);
					}

					Util.updateLog("Update shipping fee: " + deliverFee);

					//update order summary (total)
					updateOrderSummary();
				}
				catch (JSONException e) {
					e.printStackTrace();

					//update order summary (total)
					updateOrderSummary();
				}
			}

			@Override
			public void complete() {}

			@Override
			public void onProgress(int progress) {}
		});
	}

	/**
	 * Shipping failure stops the spinner, resets the order id and offers a retry that calls
	 * getShipping again.
	 */
	void getShippingFail() {
		//stop spinner
		Main.mSpinner.stop();

		//reset order ID
		order.initOrderId();

		//show alert
		Alert myAlert = new Alert("alert");
		myAlert.setMsg(WordingModels.wordingCurrent.order_fill_getDeliverFeeFailed)
				.setLeftButton(WordingModels.wordingCurrent.alert_retry, new Alert.AlertJListener() {
					@Override
					public void onClick() {
						getShipping();
					}
				})
				.show();
	}

	/**
	 * Loads the member's remaining points using the stored login, then starts the shipping request
	 * from complete, so both the balance and the fee reach the summary.
	 */
	void getCoin() {
		//open spinner
		Main.mSpinner.start();

		//get server response
		Map<String, String> params = new HashMap<String, String>(3);
		params.put("umail", Main.localStorage.getString("userEmail", ""));
		params.put("upwd", Main.localStorage.getString("userPassword", ""));
		params.put("ver_no", "DROID_#_" + AppInfo.appVersion);

		Util.ajax(new Util.ajaxArgs(ServerURL.GET_MEMBER_STATUS, params, null, 0), new Util.ajaxCallback() {
			@Override
			public void timeout(int errorCode) {
				//show error alert
				showNetworkError(WordingModels.wordingCurrent.login_form_loginNetworkErrorTitle, WordingModels.wordingCurrent.login_form_loginNetworkTimeoutMsg);
			}

			@Override
			public void error(int statusCode) {
				//show error alert
				showNetworkError(WordingModels.wordingCurrent.login_form_loginNetworkErrorTitle, WordingModels.wordingCurrent.login_form_loginNetworkErrorMsg);
			}

			@Override
			public void success(String result) {
				try {
					//parse json
					JSONObject jsonResponse = new JSONObject(result);
					int flag = jsonResponse.getInt("flag");

					//set info
					if (flag == 0 && jsonResponse.has("coin_left")) {
						coinLeft = (float)jsonResponse.getDouble("coin_left");
						// Floors the balance to whole cents, so a balance of 12.349 becomes 12.34
						// and the points applied never exceed what the server reported.
						coinLeft = (float)(Math.floor(coinLeft * 100) / 100.00);
					}

					//update order summary (total)
					updateOrderSummary();
				}
				catch (JSONException e) {
					new Alert("alert")
							.setMsg(WordingModels.wordingCurrent.login_form_loginFail)
							.show();
				}
			}

			// Shipping is fetched from complete rather than success, after the spinner is stopped.
			@Override
			public void complete() {
				//close spinner
				Main.mSpinner.stop();

				//get shipping cost
				getShipping();
			}

			@Override
			public void onProgress(int progress) {}
		});
	}

	/**
	 * Shows a one-off alert with the given title and message.
	 */
	void showNetworkError(String errorTitle, String errorMsg) {
		//show error alert
		Alert errorAlert = new Alert("alert");
		errorAlert.setTitleText(errorTitle)
				.setMsg(errorMsg)
				.show();
	}

	/**
	 * Recomputes total in the fixed order item cost, shipping, coupon, points, then tax, and
	 * writes each amount into its tagged row. After each step, total is rounded to cents with
	 * Math.round on value * 100. Example: cost 66, fee 7.5, coupon 10, balance 20.3 and tax ratio
	 * 0.1 give 73.5, then 63.5, then 43.2, tax 4.32 and total 47.52.
	 */
	void updateOrderSummary() {
		//reset total
		total = 0;

		//item cost (order.cost)
		((OptionText)rootLayout.findViewWithTag("itemCost")).setText(String.format(costFormat, order.cost));
		// The compound assignment narrows the double result back to float, so the cast line that
		// follows rounds again to settle float noise.
		total += Math.floor(Math.round(order.cost * 100)) / 100;
		total = (float)(Math.floor(Math.round(total * 100)) / 100);

		//shipping cost (deliverFee)
		((OptionText)rootLayout.findViewWithTag("shippingCost")).setText(String.format(costFormat, deliverFee));
		total += Math.floor(Math.round(deliverFee * 100)) / 100;
		total = (float)(Math.floor(Math.round(total * 100)) / 100);

		//coupon discount
		if (coupon > 0) {					//only show when valid coupon
			//floor special currency
			if (currencyTruncate) {
				coupon = (float)Math.floor(coupon);
			}

			//set show and info
			rootLayout.findViewWithTag("couponText").setVisibility(View.VISIBLE);
			((OptionText)rootLayout.findViewWithTag("couponCost")).setText(String.format(discountFormat, coupon));

			//subtract from total
			total -= Math.floor(Math.round(coupon * 100)) / 100;
			total = (float)(Math.floor(Math.round(total * 100)) / 100);
		}
		else {								//hide when no valid coupon
			rootLayout.findViewWithTag("couponText").setVisibility(View.GONE);
		}

		//TextNode Points discount
		if (coinLeft > 0) {				//only show if has TextNode points
			//floor special currency
			if (this.currencyTruncate) {
				coinLeft = (float)Math.floor(coinLeft);
			}

			//set show and info
			rootLayout.findViewWithTag("coinText").setVisibility(View.VISIBLE);
			((TextView)rootLayout.findViewWithTag("coinTextContent")).setText(String.format(coinFormat, coinLeft));

			//use left TextNode points if not enough for order
			if (coinLeft < total) {
				coinUsed = coinLeft;
			}
			else {
				coinUsed = total;
			}
			((OptionText)rootLayout.findViewWithTag("coinCost")).setText(String.format(discountFormat, coinUsed));

			//subtract from total
			total -= Math.floor(Math.round(coinUsed * 100)) / 100;
			total = (float)(Math.floor(Math.round(total * 100)) / 100);
		}
		else {									//hide when no TextNode points
			rootLayout.findViewWithTag("coinText").setVisibility(View.GONE);
		}

		//get tax
		float tax = total * AppInfo.tax_ratio;
		if (currencyTruncate) {
			tax = (float)Math.floor(tax);
		}
		tax = (float)(Math.floor(Math.round(tax * 100)) / 100);
		((OptionText)rootLayout.findViewWithTag("taxCost")).setText(String.format(costFormat, tax));

		total += tax;
		total = (float)(Math.floor(Math.round(total * 100)) / 100);

		//floor special currency
		if (this.currencyTruncate) {
			total = (float)Math.floor(total);
		}

		//update total order summary
		((OptionText)rootLayout.findViewWithTag("totalCost")).setText(String.format(costFormat, total));

		Util.updateLog("Update total: " + total);

		//check use coin pay
		if (String.format(Locale.US, "%.2f", total).equals("0.00")) {
			zeroPay = true;
		}
		else {
			zeroPay = false;
		}
	}

	/**
	 * Fills the order singleton with user, receiver, shipping and payment data from local storage
	 * and page state, then posts every order field to the server. A successful reply continues to
	 * coupon marking, points payment or the PayPayPal page.
	 */
	void uploadOrder() {
		//get receiver info
		String recCountryCode = Main.localStorage.getString("receiverCountry", "");
		int countryIndex = Util.findCountryIndex(recCountryCode);
		// The receiver country's record supplies the phone area code and whether states are picked
		// from a list.
		CountryInfo.countryItem ci = AppInfo.supportCountryInfo.country.get(countryIndex);
		String receiverAreaCode = ci.code;

		boolean stateSelect = ci.select;
		String receiverCounty;
		String receiverCompany;

		// For list-picked states, the US sends the abbreviation as both county and company. Other
		// countries send the English name as county and the abbreviation as company, or the name
		// again when the abbreviation is empty. Free-text states fill both fields with the typed
		// value.
		if (stateSelect) {
			int districtIndex = Util.findDistrictIndex(recCountryCode);
			ArrayList<CountryInfo.districtItem> districtList = AppInfo.supportCountryInfo.district.get(districtIndex).districts;
			if (recCountryCode.equals("US")) {
				receiverCounty = districtList.get(Main.localStorage.getInt("receiverStateSelect", 0)).abbr;
				receiverCompany = receiverCounty;
			}
			else {
				receiverCounty = districtList.get(Main.localStorage.getInt("receiverStateSelect", 0)).ename;
				receiverCompany = districtList.get(Main.localStorage.getInt("receiverStateSelect", 0)).abbr;
				if (receiverCompany.length() == 0) {
					receiverCompany = receiverCounty;
				}
			}
		}
		else {
			receiverCounty = Main.localStorage.getString("receiverStateInput", "");
			receiverCompany = receiverCounty;
		}
		// Null guards keep the map from carrying null county or company values.
		receiverCounty = receiverCounty == null? "": receiverCounty;
		receiverCompany = receiverCompany == null? "": receiverCompany;

		//set order info
		order.uname = Main.localStorage.getString("userFirstName", "");
		order.uname_l = Main.localStorage.getString("userLastName", "");
		order.utel = Main.localStorage.getString("receiverPhone", "");
		order.umail = Main.localStorage.getString("userEmail", "");

		order.rec_name = Main.localStorage.getString("receiverFirstName", "");
		order.rec_name_l = Main.localStorage.getString("receiverLastName", "");
		order.rec_address = Main.localStorage.getString("receiverAddress1", "");
		order.rec_address2 = Main.localStorage.getString("receiverAddress2", "");
		order.rec_city = Main.localStorage.getString("receiverCity", "");
		// Phone is sent with the country's area code prefixed, for example "+1" followed by the
		// stored number.
		order.rec_phone = "+" + receiverAreaCode + Main.localStorage.getString("receiverPhone", "");
		order.rec_country = recCountryCode;
		order.rec_company = receiverCompany;
		order.rec_county = receiverCounty;
		order.rec_zip = Main.localStorage.getString("receiverZIPCode", "");

		order.ship_way = deliverType;
		order.tel_country = "";
		// Transaction status is chosen by zeroPay, so a points-covered order is sent with a
		// different status from one that still needs payment.
		order.tx_status = zeroPay? 8: 0;
		order.tx_type = 4;
		// Sends the total last computed by updateOrderSummary, so that method must have run after
		// any coupon or points change.
		order.amount = total;
		order.bank_id = "";
		order.item_number = "";
		order.deliver_fee = Float.toString(deliverFee);
		order.amount_msg = "";
		order.receipt_no = "";
		order.cpid = couponString;
		// Coins used and delivery fee are sent as float strings taken from this page's state.
		order.coin_used = Float.toString(coinUsed);
		order.coin_add = "";
		order.prime_join = 0;
		order.prime_cnt = 0;
		order.prime_cnt_add = "+0";

		//set spinner
		Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploadOrder);

		Util.updateLog("Upload order");
		Map<String, String> orderParams = new HashMap<String, String>(58);
		orderParams.put("app", order.app);
		orderParams.put("order_id", order.order_id);
		orderParams.put("app_index", order.app_index);
		orderParams.put("product", Integer.toString(order.product));
		orderParams.put("product_num", Integer.toString(order.product_num));
		orderParams.put("uname", order.uname);
		orderParams.put("uname_l", order.uname_l);
		orderParams.put("utel", order.utel);
		orderParams.put("umail", order.umail);
		orderParams.put("rec_name", order.rec_name);
		orderParams.put("rec_name_l", order.rec_name_l);
		orderParams.put("rec_address", order.rec_address);
		orderParams.put("rec_address2", order.rec_address2);
		orderParams.put("rec_city", order.rec_city);
		orderParams.put("rec_phone", order.rec_phone);
		orderParams.put("rec_country", order.rec_country);
		orderParams.put("rec_company", order.rec_company);
		orderParams.put("rec_county", order.rec_county);
		orderParams.put("rec_zip", order.rec_zip);
		orderParams.put("ship_way", Integer.toString(order.ship_way));
		orderParams.put("tel_country", order.tel_country);
		orderParams.put("image_number", Integer.toString(order.image_number));
		orderParams.put("image_filename", order.image_filename);
		orderParams.put("image_path", order.image_path);
		orderParams.put("duplicate_num", order.duplicate_num);
		orderParams.put("image_ISO", order.image_ISO);
		orderParams.put("model_name", order.model_name);
		orderParams.put("original_width", order.original_width);
		orderParams.put("original_height", order.original_height);
		orderParams.put("date_time", order.date_time);
		orderParams.put("style_id", order.style_id);
		orderParams.put("caption", order.caption);
		orderParams.put("tx_status", Integer.toString(order.tx_status));
		orderParams.put("tx_type", Integer.toString(order.tx_type));
		orderParams.put("print_datetime", Integer.toString(order.print_datetime));
		orderParams.put("amount", Float.toString(order.amount));
		orderParams.put("ver_no", order.ver_no);
		orderParams.put("device", order.device);
		orderParams.put("os_ver", order.os_ver);
		orderParams.put("bank_id", order.bank_id);
		orderParams.put("item_number", order.item_number);
		orderParams.put("onemore", order.onemore);
		orderParams.put("style_ver", Integer.toString(order.style_ver));
		orderParams.put("merge_order_id", order.merge_order_id);
		orderParams.put("deliver_fee", order.deliver_fee);
		orderParams.put("amount_msg", order.amount_msg.replace("\n", " "));
		orderParams.put("mode", Integer.toString(order.mode));
		orderParams.put("receipt_no", order.receipt_no);
		orderParams.put("cpid", order.cpid);
		orderParams.put("coin_used", order.coin_used);
		orderParams.put("coin_add", order.coin_add);
		orderParams.put("prime_join", Integer.toString(order.prime_join));
		orderParams.put("prime_cnt", Integer.toString(order.prime_cnt));
		orderParams.put("prime_cnt_add", order.prime_cnt_add);
		orderParams.put("calendar1_stmonth", order.calendar1_stmonth);
		orderParams.put("product_model", order.product_model);
		orderParams.put("resp", Integer.toString(AppInfo.comp_resp));
		// The currency code chosen by updateCurrency goes with the order.
		orderParams.put("currency", currencyCode);

		Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploadOrder);

		Util.updateLog("Upload order");
		Util.ajax(new Util.ajaxArgs(ServerURL.SET_ORDER_INFO_SERVER, orderParams, null, 1), new Util.ajaxCallback() {
			@Override
			public void timeout(int errorCode) {
				Util.updateLog("Upload order with internet timeout");
				uploadOrderError();
			}

			@Override
			public void error(int statusCode) {
				Util.updateLog("Upload order with internet error");
				uploadOrderError();
			}

			@Override
			public void success(String result) {
				boolean errorFlag = false;
				try {
					JSONArray jsonArr = new JSONArray(result);
					// The reply is a JSON array whose first object's flag must be 0; any other
					// flag or a parse error falls to the shared error path below.
					int flag = ((JSONObject)jsonArr.get(0)).getInt("flag");
					if (flag != 0) {
						errorFlag = true;
					}
					else {
						Main.mSpinner.stop();
						//check uploading coupon
						if (couponString.trim().length() > 0) {
							//coupon valid, update usage
							updateCoupon();
						}
						else {					//no coupon
							if (zeroPay) {			//full TextNode pay
								//pay with points
								payByCoin();
							}
							else {							//pay by PayPal
								Main.navigate("PayPayPal", 1);
							}
						}
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					errorFlag = true;
				}

				// Server-side rejection stops the spinner, resets the order id through initOrderId
				// and shows the upload error message.
				if (errorFlag) {
					Main.mSpinner.stop();

					Util.updateLog("Upload order error");

					//reset order ID
					order.initOrderId();

					//show alert
					new Alert("alert")
							.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderErrorMsg)
							.show();
				}
			}

			@Override
			public void complete() {}

			@Override
			public void onProgress(int progress) {}
		});
	}

	/**
	 * Network failure during upload resets the order id and shows the network error message; there
	 * is no retry button, so the user taps Next again.
	 */
	void uploadOrderError() {
		//stop spinner
		Main.mSpinner.stop();

		//reset order ID
		order.initOrderId();

		//show alert
		final Alert myAlert = new Alert("alert");
		myAlert.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderNetworkErrorMsg)
				.show();
	}

	/**
	 * Tells the server this order used the coupon, then continues to payment. Any successful reply
	 * is treated as done, without reading its body.
	 */
	void updateCoupon() {
		//start spinner
		Main.mSpinner.start();

		Util.updateLog("Set coupon used");
		Map<String, String> couponParams = new HashMap<String, String>(2);
		couponParams.put("order_id", order.order_id);
		couponParams.put("cpid", couponString);

		Util.ajax(new Util.ajaxArgs(ServerURL.SET_COUNPON_USED, couponParams, null, 0), new Util.ajaxCallback() {
			@Override
			public void timeout(int errorCode) {
				Util.updateLog("Set coupon used with internet timeout");
				setCouponFail();
			}

			@Override
			public void error(int statusCode) {
				Util.updateLog("Set coupon used with internet error");
				setCouponFail();
			}

			@Override
			public void success(String result) {
				//stop spinner
				Main.mSpinner.stop();

				//check zero pay
				if (zeroPay) {			//full TextNode pay
					//pay with points
					payByCoin();
				}
				else {
					//navigate to PayPal
					Main.navigate("PayPayPal", 1);
				}
			}

			@Override
			public void complete() {}

			@Override
			public void onProgress(int progress) {}
		});
	}

	/**
	 * Failing to mark the coupon stops the flow with an alert after resetting the order id, so
	 * payment is not started.
	 */
	void setCouponFail() {
		//stop spinner
		Main.mSpinner.stop();

		//reset order ID
		order.initOrderId();

		//show alert
		final Alert myAlert = new Alert("alert");
		myAlert.setMsg(WordingModels.wordingCurrent.order_fill_updateCouponFailed)
				.show();
	}

	/**
	 * Finishes an order fully paid by points. The confirmation email request is fired without
	 * waiting, then the order is marked finished and local data is cleared in clearDB.
	 */
	void payByCoin() {
		//send email to customer by server, wait for response later (no action)
		sendEmail();

		//order finished
		AppInfo.orderFinish = true;

		//delete order images and save order info
		clearDB();
	}

	/**
	 * Asks the server to email the order confirmation; every outcome is only logged.
	 */
	void sendEmail() {
		Util.updateLog("Send email");
		Map<String, String> emailParams = new HashMap<String, String>(3);
		emailParams.put("app_index", AppInfo.appIndex);
		emailParams.put("order_id", order.order_id);
		emailParams.put("app", "1");

		Util.ajax(new Util.ajaxArgs(ServerURL.SEND_ORDER_MAIL, emailParams, null, 0), new Util.ajaxCallback() {
			@Override
			public void timeout(int errorCode) {
				Util.updateLog("Send email with internet timeout");
			}

			@Override
			public void error(int statusCode) {
				Util.updateLog("Send email with internet error");
			}

			@Override
			public void complete() {}

			@Override
			public void onProgress(int progress) {}

			@Override
			public void success(String result) {}
		});
	}

	/**
	 * Finalises a completed order. It deletes the product's images and saved lists, appends the
	 * order id to the saved order list, logs the purchase, uploads the user log, may ask for a
	 * review, and then navigates away. Spinner calls go through runOnUiThread, so this is written
	 * to run on any thread.
	 */
	void clearDB() {
		Main.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//start activity indicator
				Main.mSpinner.start();
			}
		});

		//clear data in database
		String productName = ProductInfo.curProduct.productName;
		// Image list and frame list keys are prefixed with the product name, so only the current
		// product's draft is cleared.
		Util.deleteImage(productName);
		Main.localStorageW.remove(productName + "ImageList");
		Main.localStorageW.remove(productName + "FrameList");
		Main.localStorageW.apply();

		//get order list from local storage
		String orderList = Main.localStorage.getString("orderList", "");
		// orderList is a comma-separated list of ids: an existing "A1" becomes "A1,B2" after order
		// B2, while an empty list becomes just "B2".
		if (orderList.length() > 0) {
			orderList += ",";
		}

		//save current order id to local storage
		orderList += order.order_id;
		Main.localStorageW.putString("orderList", orderList);
		Main.localStorageW.apply();

		//log purchase
		if (getContext() != null) {
			AppEventsLogger facebookLogger = AppEventsLogger.newLogger(getContext());

			double usdAmount = order.amount / AppInfo.toUSDRatio;
			facebookLogger.logPurchase(new BigDecimal(usdAmount), Currency.getInstance("USD"));
		}

		Main.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Main.mSpinner.stop();
			}
		});

		//upload log
		uploadLog();

		//review request
		int useCount = Main.localStorage.getInt("useCount", 0);
		useCount++;
		Main.localStorageW.putInt("useCount", useCount).apply();

		if (Main.localStorage.getBoolean("reviewRequest", true)) {
			if (useCount % 2 == 0) {
				new Alert("triple")
						.setTitleText(WordingModels.wordingCurrent.image_preview_reviewRequestTitle)
						.setMsg(WordingModels.wordingCurrent.image_preview_reviewRequestMsg)
						.setLeftButton(WordingModels.wordingCurrent.image_preview_reviewRequestOk, new Alert.AlertJListener() {
							@Override
							public void onClick() {
								final String appPackageName = Main.mContext.getPackageName();
								Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
								intentMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								Main.mContext.startActivity(intentMarket);

								// Accepting or declining stops future prompts; the middle button
								// leaves the flag set, so the prompt returns two orders later.
								Main.localStorageW.putBoolean("reviewRequest", false).apply();
							}
						})
						.setMiddleButton(WordingModels.wordingCurrent.image_preview_reviewRequestNextTime, new Alert.AlertJListener() {
							@Override
							public void onClick() {}
						})
						.setRightButton(WordingModels.wordingCurrent.image_preview_reviewRequestNo, new Alert.AlertJListener() {
							@Override
							public void onClick() {
								Main.localStorageW.putBoolean("reviewRequest", false).apply();
							}
						})
						.show();
			}
		}

		//navigate to order list
		setNavigator();
	}

	/**
	 * Writes the collected log to a file and uploads it to a folder under ToPrint named by the
	 * order's image path. Once the request completes, the log file and the in-memory log are
	 * cleared.
	 */
	void uploadLog() {
		Main.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//start activity indicator
				Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploadLog);
			}
		});

		Util.updateLog("Upload log");
		//file info
		String filePath = Util.writeLog("userLog2.txt") + "/userLog2.txt";

		//server info
		Map<String, String> serverInfo = new HashMap<String, String>(4);
		serverInfo.put("app_index", AppInfo.appIndex);
		serverInfo.put("destDir", "ToPrint\\" + order.image_path);
		serverInfo.put("login", "UPLOAD_LOGIN_PLACEHOLDER");
		serverInfo.put("pwd", "UPLOAD_PASSWORD_PLACEHOLDER");

		//file info
		Map<String, String> fileInfo = new HashMap<String, String>(3);
		fileInfo.put("uri", filePath);
		fileInfo.put("type", "image/jpeg");
		fileInfo.put("field", "file");

		//upload log file
		Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, serverInfo, fileInfo, 1), new Util.ajaxCallback() {
			@Override
			public void timeout(int errorCode) {
				Util.updateLog("Upload log with internet timeout");
			}

			@Override
			public void error(int statusCode) {
				Util.updateLog("Upload log with internet error");
			}

			@Override
			public void success(String result) {
				//no post process
			}

			@Override
			public void complete() {
				Util.deleteLog();
				AppInfo.logInfo = "";

				//stop indicator
				Main.mSpinner.stop();
			}

			@Override
			public void onProgress(int progress) {}
		});
	}

	/**
	 * Leaves the page on the UI thread, setting renewAppCaps first so capability data is refreshed
	 * on the next page. Goes to OrderList when online, otherwise to ChooseProduct.
	 */
	void setNavigator() {
		//navigate
		Main.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				//start spinner
				Main.mSpinner.start();

				//check AppCap will be renew server data on next page
				AppInfo.renewAppCaps = true;
				if (checkOnLine()) {
					//navigate to order list
					Main.navigate("OrderList", 1);
				}
				else {
					//navigate to product list
					Main.navigate("ChooseProduct", 1);
				}
			}
		});
	}

	/**
	 * Returns whether the device is online. When offline, it stops the spinner and shows the
	 * network error alert before returning false.
	 */
	boolean checkOnLine() {
		//hide keyboard
		Util.dismissKeyboard();

		//check Internet
		if (Util.isOnline()) {
			return true;
		}

		//stop spinner
		Main.mSpinner.stop();

		//show alert
		final Alert myAlert = new Alert("alert");
		myAlert.setMsg(WordingModels.wordingCurrent.alert_networkErrorMsg)
				.show();

		return false;
	}

	/**
	 * Asks the server for the discount the typed coupon gives on the item cost. With showMsg true
	 * (the Check button) the server's message is shown; with false (from goNext) the order upload
	 * continues after the total is updated.
	 */
	void checkCoupon(final boolean showMsg) {
		//start spinner
		Main.mSpinner.start(WordingModels.wordingCurrent.spinner_checkCoupon);

		Util.updateLog("Check coupon");
		Map<String, String> couponParams = new HashMap<String, String>(4);
		couponParams.put("cpid", couponString);
		couponParams.put("ver_no", "DROID_#_" + AppInfo.appVersion);
		couponParams.put("product", "0");
		couponParams.put("amount", Float.toString(order.cost));

		Util.ajax(new Util.ajaxArgs(ServerURL.GET_COUPON_STATUS, couponParams, null, 0), new Util.ajaxCallback() {
			@Override
			public void timeout(int errorCode) {
				Util.updateLog("Check coupon with internet timeout");
				checkCouponFail(showMsg);
			}

			@Override
			public void error(int statusCode) {
				Util.updateLog("Check coupon with internet error");
				checkCouponFail(showMsg);
			}

			@Override
			public void success(String result) {
				JSONObject couponObj = null;
				boolean getInfo = false;

				//stop spinner
				Main.mSpinner.stop();

				//check coupon is valid to apply
				try {
					couponObj = new JSONObject(result);
					// getInfo turns true once the reply parses as JSON, so the server's "msg" is
					// shown instead of the generic failure text.
					getInfo = true;
					if (couponObj.getInt("flag") == 0) {	//valid coupon
						coupon = Util.getJSONFloat(couponObj, "coupon_num", 0.0f);
						// Rounds the discount to cents: 12.345 becomes 1234.5 times 100, rounds to
						// 1235 and ends as 12.35.
						coupon = (float)(Math.floor(Math.round(coupon * 100)) / 100);
					}
					else {												//invalid coupon
						coupon = 0;
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}

				//update coupon to order summary (total)
				updateOrderSummary();

				if (showMsg) {
					//show return info
					new Alert("alert")
							.setMsg(getInfo? Util.getJSONString(couponObj, "msg", ""): WordingModels.wordingCurrent.order_fill_getCouponFailed)
							.show();
				}
				else {
					//processing order
					uploadOrder();
				}
			}

			@Override
			public void complete() {}

			@Override
			public void onProgress(int progress) {}
		});
	}

	/**
	 * On a failed coupon check the discount is dropped and the total recomputed. When reached from
	 * goNext, the order still uploads without a coupon discount.
	 */
	void checkCouponFail(boolean showMsg) {
		//set coupon 0
		coupon = 0;

		//update coupon to order summary (total)
		updateOrderSummary();

		//stop spinner
		Main.mSpinner.stop();

		if (showMsg) {
			//show alert
			new Alert("alert")
					.setMsg(WordingModels.wordingCurrent.order_fill_getCouponFailed)
					.show();
		}
		else {
			//processing order
			uploadOrder();
		}
	}

	/**
	 * Builds the page in order: header, rows, currency and item cost, then the points request that
	 * leads on to shipping.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
		mView = super.onCreateView(inflater, parent, savedInstance);

		//render header
		try {
			// A failed constructor is routed to the same app restart as any build error.
			if (initFailed) throw new IllegalStateException();
			renderHeader();

			//render content
			renderOptions();

			//update currency and get points
			updateCurrency();
			getCoin();
		}
		catch (Exception e) {
			FragmentActivity act = getActivity();
			if (act != null) {
				Util.restartApp(act);
			}
		}

		return mView;
	}

	/**
	 * Header back and next buttons drive goPrev and goNext.
	 */
	void renderHeader() {
		((Header)mView.findViewById(R.id.order_fill_header))
				.setPrevButton(R.string.order_fill_headerPrev, new Header.HeaderListener() {
					@Override
					public void onClick() {
						goPrev();
					}
				})
				.setTitle(WordingModels.wordingCurrent.order_fill_headerTitle)
				.setNextButton(WordingModels.wordingCurrent.order_fill_headerNext, new Header.HeaderListener() {
					@Override
					public void onClick() {
						goNext();
					}
				});
	}

	/**
	 * Creates every row and tags the views that later code finds by tag: summary amounts, the
	 * hideable coupon and points rows, shipping and print check marks, and the coupon input.
	 */
	void renderOptions() {
		//set global data
		rootLayout = (LinearLayout)mView.findViewById(R.id.order_fill_content_item);
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//set info
		Info infoComp = new Info(getContext(), WordingModels.wordingCurrent.login_form_loginInfo);
		infoComp.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_t));
		rootLayout.addView(infoComp);

		//item cost (order.cost)
		View option = inflater.inflate(R.layout.option_item, null);
		FrameLayout optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent.setBackgroundDrawable(null);
		optionContent.addView(new OptionText(getContext(), WordingModels.wordingCurrent.order_fill_itemCost));
		OptionText optionTxt = new OptionText(getContext(), "", Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("itemCost");
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		//shipping cost (deliverFee)
		option = inflater.inflate(R.layout.option_item, null);
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent.setBackgroundDrawable(null);
		optionContent.addView(new OptionText(getContext(), WordingModels.wordingCurrent.order_fill_shippingCost));
		optionTxt = new OptionText(getContext(), "", Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("shippingCost");
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		//coupon discount (coupon)
		option = inflater.inflate(R.layout.option_item, null);
		// The tag is on the whole row, so updateOrderSummary hides both the label and the amount
		// together.
		option.setTag("couponText");
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent.setBackgroundDrawable(null);
		optionContent.addView(new OptionText(getContext(), WordingModels.wordingCurrent.order_fill_couponDiscount));
		optionTxt = new OptionText(getContext(), "", Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("couponCost");
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		//TextNode Points (coinLeft)
		option = inflater.inflate(R.layout.option_item, null);
		// The points label is an OptionText rather than fixed wording, because updateOrderSummary
		// writes the balance into it through coinFormat.
		option.setTag("coinText");
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent.setBackgroundDrawable(null);
		optionTxt = new OptionText(getContext(), "");
		optionTxt.setTag("coinTextContent");
		optionContent.addView(optionTxt);
		optionTxt = new OptionText(getContext(), "", Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("coinCost");
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		//tax
		option = inflater.inflate(R.layout.option_item, null);
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent.addView(new OptionText(getContext(), WordingModels.wordingCurrent.order_fill_taxCost));
		optionTxt = new OptionText(getContext(), "", Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("taxCost");
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		//total
		option = inflater.inflate(R.layout.option_item, null);
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent.setBackgroundDrawable(null);
		optionContent.addView(new OptionText(getContext(), WordingModels.wordingCurrent.order_fill_totalCost));
		optionTxt = new OptionText(getContext(), "", Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("totalCost");
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		//shipping method
		Info shipTitleInfo = new Info(getContext(), WordingModels.wordingCurrent.order_fill_shipping);
		rootLayout.addView(shipTitleInfo);

		option = inflater.inflate(R.layout.option_item, null);
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		// Tagged so getShipping can remove this row's background when the express row is hidden.
		optionContent.setTag("standard");
		optionContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Changing shipping choice fetches the fee again for that option and moves the
				// check mark at once.
				deliverType = 0;
				getShipping();
				updateDeliverCheck();
			}
		});
		optionTxt = new OptionText(getContext(), AppInfo.shippingOption[0]);
		optionTxt.setTag("shipText0");
		optionContent.addView(optionTxt);
		optionTxt = new OptionText(getContext(), R.string.check, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("ship0");
		optionTxt.setTextColor(getContext().getResources().getColor(R.color.colorMain));
		FontManager.markAsIconContainer(optionTxt);
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		option = inflater.inflate(R.layout.option_item, null);
		option.setTag("exp");
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent.setBackgroundDrawable(null);
		optionContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deliverType = 1;
				getShipping();
				updateDeliverCheck();
			}
		});
		optionTxt = new OptionText(getContext(), AppInfo.shippingOption[1]);
		optionTxt.setTag("shipText1");
		optionContent.addView(optionTxt);
		optionTxt = new OptionText(getContext(), R.string.check, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("ship1");
		optionTxt.setTextColor(getContext().getResources().getColor(R.color.colorMain));
		FontManager.markAsIconContainer(optionTxt);
		optionContent.addView(optionTxt);

		rootLayout.addView(option);

		// Shows the check mark for the saved shipping choice before any server reply arrives.
		updateDeliverCheck();

		//print option
		Info printTitleInfo = new Info(getContext(), WordingModels.wordingCurrent.order_fill_printSurface);
		printTitleInfo.setTag("printTitle");
		rootLayout.addView(printTitleInfo);

		option = inflater.inflate(R.layout.option_item, null);
		option.setTag("printOption0");
		FrameLayout optionContent2 = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				printType = 0;
				updatePrintCheck();
			}
		});
		optionContent2.addView(new OptionText(getContext(), AppInfo.printOption[0]));
		optionTxt = new OptionText(getContext(), R.string.check, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("print0");
		optionTxt.setTextColor(getContext().getResources().getColor(R.color.colorMain));
		FontManager.markAsIconContainer(optionTxt);
		optionContent2.addView(optionTxt);

		rootLayout.addView(option);

		option = inflater.inflate(R.layout.option_item, null);
		option.setTag("printOption1");
		optionContent2 = (FrameLayout)option.findViewById(R.id.option_content);
		optionContent2.setBackgroundDrawable(null);
		optionContent2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				printType = 1;
				updatePrintCheck();
			}
		});
		optionContent2.addView(new OptionText(getContext(), AppInfo.printOption[1]));
		optionTxt = new OptionText(getContext(), R.string.check, Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		optionTxt.setTag("print1");
		optionTxt.setTextColor(getContext().getResources().getColor(R.color.colorMain));
		FontManager.markAsIconContainer(optionTxt);
		optionContent2.addView(optionTxt);

		rootLayout.addView(option);

		updatePrintCheck();

		//coupon
		Info couponTitleInfo = new Info(getContext(), WordingModels.wordingCurrent.order_fill_coupon);
		rootLayout.addView(couponTitleInfo);

		option = inflater.inflate(R.layout.option_item, null);
		optionContent = (FrameLayout)option.findViewById(R.id.option_content);

		// The input starts with the current couponString, and its change listener keeps that field
		// in step.
		TextInput couponInput = new TextInput(getContext(), WordingModels.wordingCurrent.order_fill_coupon_input, Gravity.LEFT | Gravity.CENTER_VERTICAL, couponString);
		// Input width is 60% of the page width; the Check button text is set to 90% of the footer
		// font size.
		couponInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
		couponInput.setListener(new TextInput.textChangeListener() {
			@Override
			public void onTextChanged(String inputText) {
				couponString = inputText;
			}
		});

		optionContent.addView(couponInput);

		Button checkButton = new Button(getContext(), WordingModels.wordingCurrent.order_fill_checkCoupon, Gravity.RIGHT);
		checkButton.setButtonTextStyle(Math.round(DimensionInfo.font.footerFont * 0.9f), R.color.colorMain);
		checkButton.setListener(new Button.onClickListener() {
			@Override
			public void onClick() {
				//hide keyboard
				Util.dismissKeyboard();

				//check coupon
				checkCoupon(true);
			}
		});

		optionContent.addView(checkButton);

		rootLayout.addView(option);
	}

	/**
	 * Saves the choice at once and shows only the matching check mark; INVISIBLE keeps the row
	 * layout steady.
	 */
	void updateDeliverCheck() {
		Main.localStorageW.putInt("shippingOption", deliverType).apply();
		if (deliverType == 0) {
			rootLayout.findViewWithTag("ship0").setVisibility(View.VISIBLE);
			rootLayout.findViewWithTag("ship1").setVisibility(View.INVISIBLE);
		}
		else {
			rootLayout.findViewWithTag("ship0").setVisibility(View.INVISIBLE);
			rootLayout.findViewWithTag("ship1").setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Print choice is only shown here; it is saved later by savePrefs.
	 */
	void updatePrintCheck() {
		if (printType == 0) {
			rootLayout.findViewWithTag("print0").setVisibility(View.VISIBLE);
			rootLayout.findViewWithTag("print1").setVisibility(View.INVISIBLE);
		}
		else {
			rootLayout.findViewWithTag("print0").setVisibility(View.INVISIBLE);
			rootLayout.findViewWithTag("print1").setVisibility(View.VISIBLE);
		}
	}

	/**
	 * System back takes the same path as the header's back button, so the choices are saved.
	 */
	@Override
	public void onBackPressed() {
		//goBack
		goPrev();
	}
}
