package com.velnetia.printage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The cart pages (AppInfo.forceNoCanvasPreview): the web cart and its script bridge, and OrderFill.
 * Robolectric runs no web page, so the test plays the page: it posts what the app's web view
 * posts, reads the page the server answers and sends the bridge the messages its script sends.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	@After
	public void normalMode() {
		AppInfo.forceNoCanvasPreview = false;
	}

	static WordingModels.WordingModel w() {
		return WordingModels.wordingCurrent;
	}

	/** A cart order the member placed earlier (on the web or another device). */
	static String memberCartOrder() throws Exception {
		String id = "C" + System.nanoTime();
		Shop.post(ServerURL.SET_ORDER_INFO_SERVER, "order_id=" + id + "&product=50&umail=member@mail.example&tx_status=13&duplicate_num=1,1,1"
				+ "&image_path=cart" + id + "&amount_msg=*MeshTiles Qty 3");
		return id;
	}

	/** Taps a tab of the navigation bar. */
	static void tab(String label) {
		((View) Shop.find(Main.mNaviBar, label).getParent()).performClick();
		TestApp.settle(600);
	}

	/** Opens the cart from the navigation bar; the page the server answers to what the web view posts. */
	static String openCart() throws Exception {
		tab(w().navibar_shopcart);
		Shop.waitFor("ShopCart");
		return Shop.post(ServerURL.SHOP_CART, ReflectionHelpers.getField(Main.mNavigator.findFragmentByTag("ShopCart"), "body"));
	}

	/** What the page's script sends through window.JSInterface.postMessage. */
	static void bridge(String message) throws Exception {
		Object js = shadowOf((WebView) Shop.page().findViewById(R.id.cart_content)).getJavascriptInterface("JSInterface");
		Method post = js.getClass().getDeclaredMethod("postMessage", String.class);
		post.setAccessible(true);
		post.invoke(js, message);
		TestApp.settle(1000);
	}

	static String span(String html, String id) {
		Matcher m = Pattern.compile("id=\"" + id + "\">([^<]*)<").matcher(html);
		assertTrue(id, m.find());
		return m.group(1);
	}

	@Test
	public void memberLogsInAndTheCartShowsTheirOrders() throws Exception {
		Shop.start();
		AppInfo.forceNoCanvasPreview = true;
		String earlier = memberCartOrder();
		Main.localStorageW.putString("userEmail", "ann@mail.example").apply();	// the payer form's e-mail
		String page = openCart();
		assertTrue(page.contains("id=\"cart_empty\""));	// not logged in: no orders of the member

		page = Shop.post(ServerURL.SHOP_CART, "umail=member@mail.example&passwd=secret1&country_code=US");	// the page's login form
		assertEquals("1", span(page, "nuphoto_login_success"));
		bridge("login," + span(page, "nuphoto_login_account") + "," + span(page, "nuphoto_login_passwd"));
		assertTrue(Main.localStorage.getBoolean("userLogin", false));
		assertEquals("member@mail.example", Main.localStorage.getString("userEmail", ""));	// the account the cart logged in with
		assertEquals("secret1", Main.localStorage.getString("userPassword", ""));
		assertTrue(AppInfo.badgeNum > 0);	// the member's open cart orders (GET_BADGE)

		tab(w().navibar_choose_product);
		page = openCart();
		assertTrue(page.contains("value=\"" + earlier + "\""));	// the member's order, ready to check out
		page = Shop.post(ServerURL.SHOP_CART + "?app_mergeorder_done=1", "merge_id=" + earlier + "&country_code=US");
		bridge("merge," + span(page, "order_id"));	// QUERY_ORDER_V2, then the address
		Shop.waitFor("Shipping");
		OrderModel order = OrderModel.getInstance();
		assertEquals(earlier, order.merge_order_id);
		assertEquals(46f, order.cost, 0);
		assertEquals("50:3", AppInfo.productOrder);
	}

	/** A logged-in member's cart order merged and taken to OrderFill; gives the order's id. */
	static String orderFill() throws Exception {
		Shop.start();
		AppInfo.forceNoCanvasPreview = true;
		ProductInfo.setCurProduct(ProductInfo.getId(50));	// the canvas chosen earlier (OrderFill prices by it)
		String earlier = memberCartOrder();
		// logged in on the cart page, payer and address entered before
		Main.localStorageW.putBoolean("userLogin", true).putString("userEmail", "member@mail.example").putString("userPassword", "secret1")
				.putString("userFirstName", "Ann").putString("userLastName", "Lee").putString("receiverFirstName", "Ann").putString("receiverLastName", "Lee")
				.putString("receiverCountry", "US").putString("receiverAddress1", "1 Main St").putString("receiverCity", "Springfield")
				.putInt("receiverStateSelect", 13).putString("receiverZIPCode", "62701").putString("receiverPhone", "2175550100").apply();
		openCart();
		String page = Shop.post(ServerURL.SHOP_CART + "?app_mergeorder_done=1", "merge_id=" + earlier);
		bridge("merge," + span(page, "order_id"));
		Shop.waitFor("Shipping");
		Shop.header(R.id.shipping_header, true);
		Shop.waitFor("OrderFill");
		TestApp.settleUntil(() -> Shop.text("totalCost").length() > 0 && !Shop.text("shippingCost").equals("$0.00"), 5000);
		return earlier;
	}

	/** Taps next on OrderFill; gives the server's order once it has field. */
	static JsonObject postedOrder(String field) throws Exception {
		Shop.header(R.id.order_fill_header, true);
		TestApp.settleUntil(() -> {
			try {
				return Shop.serverOrder(OrderModel.getInstance().order_id) != null && Shop.serverOrder(OrderModel.getInstance().order_id).has(field);
			} catch (java.io.IOException e) {
				throw new RuntimeException(e);
			}
		}, 10000);
		return Shop.serverOrder(OrderModel.getInstance().order_id);
	}

	@Test
	public void orderFillTakesPointsAndCouponAndPostsTheOrder() throws Exception {
		String earlier = orderFill();
		assertEquals("$46.00", Shop.text("itemCost"));
		assertEquals("$14.99", Shop.text("shippingCost"));	// expedited, offered for up to 8 items
		assertEquals("TextNode Points ($25.50)", Shop.text("coinTextContent"));	// GET_MEMBER_STATUS
		assertEquals("$35.49", Shop.text("totalCost"));
		Shop.page().findViewWithTag("standard").performClick();	// standard: free from $46
		TestApp.settle(1000);
		assertEquals("$0.00", Shop.text("shippingCost"));
		assertEquals("$20.50", Shop.text("totalCost"));

		((EditText) Shop.first(Shop.page(), EditText.class)).setText("WELCOME10");
		Shop.tap(w().order_fill_checkCoupon);
		Shop.answer("Coupon WELCOME10: -10.00", 0);
		assertEquals("-$10.00", Shop.text("couponCost"));
		assertEquals("$10.50", Shop.text("totalCost"));

		JsonObject order = postedOrder("coupon_used");
		assertEquals(earlier, order.get("merge_order_id").getAsString());
		assertEquals("10.5", order.get("amount").getAsString());
		assertEquals("25.5", order.get("coin_used").getAsString());
		assertEquals("0", order.get("ship_way").getAsString());
		assertEquals("+12175550100", order.get("rec_phone").getAsString());
		assertEquals("WELCOME10", order.get("coupon_used").getAsString());
		assertEquals("OrderFill", Main.curPage);	// card payment would follow on the missing PayPayPal page
	}

	@Test
	public void aCheckedCouponClearedBeforeNextTakesNothingOff() throws Exception {
		orderFill();
		((EditText) Shop.first(Shop.page(), EditText.class)).setText("CANVAS5");
		Shop.tap(w().order_fill_checkCoupon);
		Shop.answer("Coupon CANVAS5: -5.00", 0);
		((EditText) Shop.first(Shop.page(), EditText.class)).setText("");
		JsonObject order = postedOrder("amount");
		assertEquals("35.49", order.get("amount").getAsString());
		assertFalse(order.has("coupon_used"));
	}
}
