/*
 * Drives the image preview's checkout in Robolectric, from the order summary through coupon, card,
 * upload and the order record on the test server. Each test starts the shop, optionally saves a
 * payer and address, opens the editor with a tile count, then confirms and uploads until the card
 * form or an alert appears. It then checks the page text, local storage and the server's order
 * fields. Several tests change static switches such as AppInfo.showShippingChoice,
 * AppInfo.tax_ratio, the Stripe test flag and the server's billing mode; the @After method puts
 * these back to their defaults.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.google.gson.JsonObject;
import com.stripe.android.Stripe;
import com.stripe.android.view.CardMultilineWidget;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.WordingModels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** ImagePreview's checkout: the order summary, the coupon, the card, the upload and the order. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * Resets the static switches the tests flip, so a test that enabled paying, shipping choice or
	 * tax does not carry that into the next test.
	 */
	@After
	public void unpaid() throws Exception {
		Stripe.setTestPays(false);
		TestApp.server(false);
		AppInfo.showShippingChoice = false;
		AppInfo.tax_ratio = 0;
	}

	static WordingModels.WordingModel w() {
		return WordingModels.wordingCurrent;
	}

	/** Types a code into the coupon box and taps its check button. */
	static void checkCoupon(String code) {
		// The check button's label sits two levels below the row that also holds the coupon's text
		// input, so the row is reached through two getParent calls.
		View row = (View) Shop.find(Shop.page(), w().canvas_preview_checkCoupon).getParent().getParent();
		((EditText) row.findViewById(R.id.textInput)).setText(code);
		Shop.tap(w().canvas_preview_checkCoupon);
	}

	/**
	 * The card form counts as shown only when its wrapper's top margin is exactly 0; any other
	 * margin counts as hidden.
	 */
	static boolean cardShown() {
		return ((FrameLayout.LayoutParams) Shop.page().findViewById(R.id.image_preview_stripe_wrapper).getLayoutParams()).topMargin == 0;
	}

	/** Types a card into the card form and taps Done. */
	static void payByCard() {
		// The number field is the widget's first EditText. The expiry and CVC fields are children
		// 0 and 1 of the widget's second child group.
		CardMultilineWidget card = Shop.page().findViewById(R.id.stripe_payment_input_widget);
		EditText number = Shop.first(card, EditText.class);
		number.setText("4242424242424242");
		((EditText) ((android.view.ViewGroup) card.getChildAt(1)).getChildAt(0)).setText("12/40");
		((EditText) ((android.view.ViewGroup) card.getChildAt(1)).getChildAt(1)).setText("123");
		Shop.header(R.id.stripe_wrapper_header, true);
	}

	/**
	 * Four tiles cost 56.00, and 8% tax on that is 4.48, giving 60.48. Turning the switch on adds
	 * 9.99 for expedited shipping, giving 65.99, and 65.99 × 1.08 = 71.27 after rounding.
	 */
	@Test
	public void summaryAddsExpeditedShippingAndTax() throws Exception {
		Shop.start();
		AppInfo.showShippingChoice = true;	// as app caps with show_shipping_choice and a tax ratio
		AppInfo.tax_ratio = 0.08f;
		Shop.openEditor(4);
		assertEquals("4 tiles", Shop.text("itemNum"));
		assertEquals("$56.00", Shop.text("itemCost"));	// 46 for three, 10 for each more
		assertEquals("$4.48", Shop.text("taxCost"));
		assertEquals(w().canvas_preview_confirm_order + " ($60.48)", Shop.text("footerButton"));
		// No referral reward applies here, so the reward row stays hidden.
		assertEquals(View.GONE, Shop.page().findViewWithTag("rewardText").getVisibility());

		// The first Switch inside switchWrapper selects expedited shipping and stores
		// shippingOption 1.
		Shop.first(Shop.page().findViewWithTag("switchWrapper"), Switch.class).performClick();
		TestApp.settle(300);
		assertEquals(1, Main.localStorage.getInt("shippingOption", 0));
		assertEquals("$65.99", Shop.text("itemCost"));
		assertEquals(w().canvas_preview_confirm_order + " ($71.27)", Shop.text("footerButton"));
	}

	/**
	 * A known coupon takes 5.00 off four tiles: 56.00 − 5.00 = 51.00. An unknown code hides the
	 * coupon row and restores 56.00, yet the typed code is still kept in local storage.
	 */
	@Test
	public void couponTheServerKnowsLowersTheTotal() throws Exception {
		Shop.start();
		Shop.openEditor(4);
		checkCoupon("CANVAS5");
		Shop.answer("Coupon CANVAS5: -5.00", 0);
		assertEquals(View.VISIBLE, Shop.page().findViewWithTag("couponText").getVisibility());
		assertEquals("-$5.00", Shop.text("couponCost"));
		assertEquals(w().canvas_preview_confirm_order + " ($51.00)", Shop.text("footerButton"));

		checkCoupon("NOSUCHCODE");
		Shop.answer("This coupon code does not exist.", 0);
		assertEquals(View.GONE, Shop.page().findViewWithTag("couponText").getVisibility());
		assertEquals(w().canvas_preview_confirm_order + " ($56.00)", Shop.text("footerButton"));
		assertEquals("NOSUCHCODE", Main.localStorage.getString("couponCode", ""));
	}

	/**
	 * Confirming with no payer opens PaymentForm, and going back from it returns to the summary.
	 * The second half checks that an invalid address is edited by its list position, not its id:
	 * the address with id 7 sits at position 0, and editIndex must be 0.
	 */
	@Test
	public void confirmWithoutPayerOrWithABadAddressOpensTheirForm() throws Exception {
		Shop.start();
		Shop.openEditor(3);
		Shop.confirm();
		Shop.answer(w().canvas_preview_noPayment, 0);
		Shop.waitFor("PaymentForm");
		Main.mActivity.onBackPressed();
		Shop.answer(w().payment_form_goBack, 0);	// quit: back to the summary
		Shop.waitFor("ImagePreview");

		Shop.savePayerAndAddress();	// a German address as Shipping takes it: any phone of the right length
		AddressModels addresses = Util.loadAddressList();
		addresses.get(0).countryCode = "DE";
		addresses.get(0).phone = "+49 30 1234567";
		// Setting both the entry id and activeId to 7 while the entry stays first makes id and
		// position differ.
		addresses.get(0).id = addresses.activeId = 7;	// ids and positions differ once entries were deleted
		Util.saveAddressList(addresses);
		Main.navigate("ImagePreview", 1);	// the summary again (as after the forms)
		Shop.waitFor("ImagePreview");
		TestApp.settleUntil(() -> Shop.text("footerButton").length() > 0, 20000);
		Shop.confirm();
		Shop.answer(w().canvas_preview_noAddress_incorrectPhone, 0);	// digits only
		Shop.waitFor("Shipping");
		assertEquals(0, AppInfo.editIndex);	// the address in use is edited, by its position
	}

	/**
	 * Three tiles are ordered at 46.00. The first card attempt fails because Stripe test payments
	 * are off. The second gets a token, but the server's billing is not enabled, so nothing is
	 * charged. The order stays unpaid, no Stripe customer id is stored, and canvasImageList
	 * remains in local storage.
	 */
	@Test
	public void cardPaymentIsRefusedWhenUnpaid() throws Exception {
		Shop.start();
		Shop.savePayerAndAddress();
		Shop.openEditor(3);
		Shop.confirmAndUpload(3, CheckoutTest::cardShown);
		JsonObject order = Shop.serverOrder();
		assertEquals("46.0", order.get("amount").getAsString());
		assertEquals("$46.00", Shop.text(Shop.page().findViewById(R.id.stripe_payment_cost)));

		payByCard();	// no card service: the token is refused
		Shop.answer("Payment is not available", 2);
		Stripe.setTestPays(true);	// a token, but the shop's billing takes no payment
		payByCard();
		Shop.answer("Payments are not taken by this test server; nothing was charged.", 0);
		assertFalse(Shop.serverOrder().get("paid").getAsBoolean());
		assertEquals("", Main.localStorage.getString("userStripeId", ""));
		assertTrue(Main.localStorage.contains("canvasImageList"));
	}

	/**
	 * The stored coupon ANY3 brings three tiles from 46.00 to 43.00. The server records the charge
	 * in cents, so the charged field begins with "4300 USD". After success the order is marked
	 * paid with one transaction, a mail file is written for it, and the image list and coupon code
	 * are removed from local storage. A customer id starting with cus_ is saved.
	 */
	@Test
	public void paidOrderIsMarkedMailedAndCleared() throws Exception {
		Shop.start();
		TestApp.server(true);	// the shop's billing takes the payment
		Stripe.setTestPays(true);
		Shop.savePayerAndAddress();
		Main.localStorageW.putString("couponCode", "ANY3").apply();	// typed in the coupon box earlier
		Shop.openEditor(3);
		Shop.confirmAndUpload(3, CheckoutTest::cardShown);
		assertEquals("$43.00", Shop.text(Shop.page().findViewById(R.id.stripe_payment_cost)));
		payByCard();
		Shop.answer(w().pay_pay_pal_paymentSuccess, 0);
		Shop.answer(w().image_preview_reviewRequestMsg, 2);
		Shop.waitFor("ChooseProduct");

		JsonObject order = Shop.serverOrder();
		assertTrue(order.get("paid").getAsBoolean());
		assertEquals("4300 USD", order.get("charged").getAsString().substring(0, 8));
		assertTrue(order.has("tx_status_set"));
		assertEquals(1, order.get("tx_count").getAsInt());
		assertEquals("ANY3", order.get("coupon_used").getAsString());
		assertTrue(new File(Shop.SERVER_DATA, "mail/" + order.get("order_id").getAsString() + ".txt").isFile());
		assertFalse(Main.localStorage.contains("canvasImageList"));
		assertFalse(Main.localStorage.contains("couponCode"));
		assertTrue(Main.localStorage.getString("userStripeId", "").startsWith("cus_"));
	}

	/**
	 * Four tiles cost 56.00. The referral's free tile takes 10.00 off, leaving 46.00, and the
	 * 46-value coupon GIFT46 brings the total to 0.00. With nothing to pay, confirmAndUpload waits
	 * for the payment-success alert instead of the card form, and the card form is never shown.
	 */
	@Test
	public void orderWithNothingToPayReachesTheServerWithItsPages() throws Exception {
		Shop.startReferred();	// one free tile
		Shop.serverCoupon("GIFT46", 46);
		Shop.savePayerAndAddress();
		Shop.openEditor(4);
		checkCoupon("GIFT46");	// the rest after the free tile
		Shop.answer(0);
		assertEquals(w().canvas_preview_confirm_order + " ($0.00)", Shop.text("footerButton"));
		Shop.confirmAndUpload(4, () -> w().pay_pay_pal_paymentSuccess.equals(Shop.alertMsg()));
		assertFalse(cardShown());
		Shop.answer(0);
		Shop.answer(w().image_preview_reviewRequestMsg, 2);
		Shop.waitFor("ChooseProduct");

		JsonObject order = Shop.serverOrder();
		assertEquals("0.0", order.get("amount").getAsString());
		assertEquals("1", order.get("tile_used").getAsString());
		assertEquals("GIFT46", order.get("cpid").getAsString());
		assertTrue(order.has("tx_status_set"));
		// The upload folder holds the four page images plus o000.jpg, o003.jpg and userLog.txt.
		// The order's image_filename lists only the four page images.
		File pages = new File(Shop.SERVER_DATA, "uploads/ToPrint/" + order.get("image_path").getAsString());
		for (String name : new String[] {"000.jpg", "001.jpg", "002.jpg", "003.jpg", "o000.jpg", "o003.jpg", "userLog.txt"})
			assertTrue(name, new File(pages, name).isFile());
		assertEquals("000.jpg,001.jpg,002.jpg,003.jpg", order.get("image_filename").getAsString());
	}

	/**
	 * A default border of 1 stored for this product before product 532 is opened reaches the
	 * server as calendar1_stmonth "1".
	 */
	@Test
	public void aCanvasSetOrderSendsTheChosenEdges() throws Exception {
		Shop.start();
		Shop.savePayerAndAddress();
		Main.localStorageW.putInt("canvas4_USspDefaultBorder", 1).apply();	// the image wraps around the edges
		Shop.openEditor(532, 3);
		Shop.confirmAndUpload(3, CheckoutTest::cardShown);
		assertEquals("1", Shop.serverOrder().get("calendar1_stmonth").getAsString());
	}

	@Test
	public void uploadCanBeCancelledAndResumesAfterANetworkError() throws Exception {
		Shop.start();
		Shop.savePayerAndAddress();
		Shop.openEditor(3);
		// Stopping the server and clearing the reference makes the upload fail with the
		// upload-error alert. TestApp.server(false) then brings the server back for the retry.
		TestApp.server.stop();	// the network goes
		TestApp.server = null;
		Shop.confirmAndUpload(3, () -> w().image_preview_uploadErrorMsg.equals(Shop.alertMsg()));
		Shop.answer(0);
		TestApp.server(false);	// and comes back

		// The first confirm is cancelled at the upload prompt, and orderList stays empty. The
		// second confirm goes ahead, and the upload runs until the card form shows, recording
		// three page images.
		Shop.confirm();
		Shop.answer(w().image_preview_confirmUpload, 0);	// cancel
		TestApp.settle(2000);
		assertEquals("", Main.localStorage.getString("orderList", ""));
		Shop.confirm();
		Shop.answer(w().image_preview_confirmUpload, 2);
		Shop.uploadUntil(CheckoutTest::cardShown);
		assertEquals("000.jpg,001.jpg,002.jpg", Shop.serverOrder().get("image_filename").getAsString());
	}

	@Test
	public void referredUserGetsAFreeTileAndSharesTheLink() throws Exception {
		// Referral is switched on only for startReferred and switched off right after, because the
		// @After method does not reset this flag.
		AppInfo.referralEnable = true;	// as app caps with referral_enable
		Shop.startReferred();
		AppInfo.referralEnable = false;
		Shop.page().findViewById(R.id.choose_product_referral_wrapper_bottom).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// With no share app installed, the chooser offers only Copy, which puts the text ending in
		// the referral link on the clipboard.
		assertEquals(1, chooser.getListView().getAdapter().getCount());	// no share app here: only Copy
		shadowOf(chooser).clickOnItem(0);
		TestApp.settle(300);
		ClipboardManager clipboard = (ClipboardManager) Main.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("\nhttps://shop.example?campaign=Referral"));

		// The free tile shows as a 10.00 reward, so four tiles cost 56.00 − 10.00 = 46.00.
		Shop.openEditor(4);	// the install from the link earned one free tile (GET_REWARD)
		assertEquals(View.VISIBLE, Shop.page().findViewWithTag("rewardText").getVisibility());
		assertEquals("1 free tile", Shop.text("rewardTextContent"));
		assertEquals("-$10.00", Shop.text("rewardCost"));
		assertEquals(w().canvas_preview_confirm_order + " ($46.00)", Shop.text("footerButton"));
	}
}
