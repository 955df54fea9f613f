package server;

import static org.junit.Assert.*;

import com.velnetia.printage.TestApp;
import com.velnetia.printage.models.ServerURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The server's own rules over HTTP. Run in Robolectric's sandbox only to share TestApp's one
 * server with the app's tests.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {

	@Before
	public void unpaidServer() throws IOException {
		TestApp.server(false);
	}

	/** POSTs the fields form-encoded; answers "<status> <body>". */
	static String post(String url, String... kv) throws IOException {
		StringBuilder body = new StringBuilder("locale=US");
		for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) { out.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
		int code = c.getResponseCode();
		try (InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream()) {
			return code + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static JSONObject json(String reply) throws Exception {
		assertTrue(reply, reply.startsWith("200 "));
		String s = reply.substring(4);
		return s.startsWith("[") ? new JSONArray(s).getJSONObject(0) : new JSONObject(s);
	}

	/** Places an unpaid order of 3 canvases for 46 USD with no files. */
	static String newOrder(String id) throws Exception {
		assertEquals(0, json(post(ServerURL.SET_ORDER_INFO_SERVER, "order_id", id, "product", "50", "duplicate_num", "1,1,1",
				"tx_status", "0", "amount", "46.0", "currency", "USD")).getInt("flag"));
		return id;
	}

	static boolean paid(String id) throws Exception {
		return new JSONObject(Files.readString(Path.of("target/test-server/orders", id + ".json"))).getBoolean("paid");
	}

	@Test
	public void postcodesFollowTheCountryFormats() throws Exception {
		JSONObject us = json(post(ServerURL.CHECK_POSTCODE, "country_code", "US", "post_code", " 123456789"));
		assertEquals("12345-6789", us.getString("result"));
		assertEquals(0, us.getInt("flag"));
		assertEquals("SW1A 1AA", json(post(ServerURL.CHECK_POSTCODE, "country_code", "GB", "post_code", "sw1a1aa")).getString("result"));
		assertEquals(1, json(post(ServerURL.CHECK_POSTCODE, "country_code", "US", "post_code", "1234")).getInt("flag"));
		assertEquals(1, json(post(ServerURL.CHECK_POSTCODE, "country_code", "CA", "post_code", "12345")).getInt("flag"));
		assertEquals(0, json(post(ServerURL.CHECK_POSTCODE, "country_code", "HK", "post_code", "")).getInt("flag"));	// no formats listed
	}

	@Test
	public void couponRules() throws Exception {
		assertEquals(1, json(post(ServerURL.GET_COUPON_STATUS, "cpid", "NOPE", "product", "50:3", "amount", "46")).getInt("flag"));
		assertEquals(1, json(post(ServerURL.GET_COUPON_STATUS, "cpid", "WELCOME10", "product", "3:5", "amount", "46")).getInt("flag"));
		assertEquals(1, json(post(ServerURL.GET_COUPON_STATUS, "cpid", "WELCOME10", "product", "50:3", "amount", "39.9")).getInt("flag"));
		assertEquals(10, json(post(ServerURL.GET_COUPON_STATUS, "cpid", "WELCOME10", "product", "0", "amount", "40")).getDouble("coupon_num"), 0);
		assertEquals(2, json(post(ServerURL.GET_COUPON_STATUS, "cpid", "ANY3", "product", "3:5", "amount", "2")).getDouble("coupon_num"), 0);

		// one use, on an order the server has
		assertTrue(post(ServerURL.SET_COUNPON_USED, "order_id", "no-such-order", "cpid", "WELCOME10").startsWith("409 "));
		String id = newOrder(String.valueOf(System.nanoTime()));
		assertEquals(0, json(post(ServerURL.SET_COUNPON_USED, "order_id", id, "cpid", "welcome10")).getInt("flag"));
		assertTrue(post(ServerURL.SET_COUNPON_USED, "order_id", id, "cpid", "WELCOME10").startsWith("409 "));
		assertEquals(1, json(post(ServerURL.GET_COUPON_STATUS, "cpid", "WELCOME10", "product", "50:3", "amount", "46")).getInt("flag"));
	}

	@Test
	public void checkoutIsUnpaidUnlessTheServerWasStartedToPay() throws Exception {
		String id = newOrder(String.valueOf(System.nanoTime()));
		assertNotEquals(0, json(post(ServerURL.CREATE_STRIPE_CUSTOMER, "token", "tok_1", "email", "a@mail.example")).getInt("flag"));
		assertNotEquals(0, json(post(ServerURL.STRIPE_CHECKOUT, "token", "cus_1", "amount", "4600", "currency", "USD", "order_id", id, "update_key", id)).getInt("flag"));
		assertFalse(paid(id));

		try {
			TestApp.server(true);
			String customer = json(post(ServerURL.CREATE_STRIPE_CUSTOMER, "token", "tok_1", "email", "a@mail.example")).getString("msg");
			assertNotEquals(0, json(post(ServerURL.STRIPE_CHECKOUT, "token", "cus_unknown", "amount", "4600", "currency", "USD", "order_id", id, "update_key", id)).getInt("flag"));
			assertNotEquals(0, json(post(ServerURL.STRIPE_CHECKOUT, "token", customer, "amount", "4500", "currency", "USD", "order_id", id, "update_key", id)).getInt("flag"));
			assertFalse(paid(id));
			assertEquals(0, json(post(ServerURL.STRIPE_CHECKOUT, "token", customer, "amount", "4600", "currency", "USD", "order_id", id, "update_key", id)).getInt("flag"));
			assertTrue(paid(id));
			assertEquals(0, json(post(ServerURL.STRIPE_CHECKOUT, "token", customer, "amount", "4600", "currency", "USD", "order_id", id, "update_key", id)).getInt("flag"));
			assertNotEquals(0, json(post(ServerURL.STRIPE_CHECKOUT, "token", customer, "amount", "4600", "currency", "USD", "order_id", id, "update_key", "other")).getInt("flag"));
		} finally {
			TestApp.server(false);
		}
	}

	@Test
	public void orderInfoRefusesFilesNotUploaded() throws Exception {
		String id = String.valueOf(System.nanoTime());
		String[] order = {"order_id", id, "product", "50", "image_path", "ANDRnone" + id, "image_filename", "000.jpg,001.jpg"};
		assertEquals(2, json(post(ServerURL.SET_ORDER_INFO_SERVER, order)).getInt("flag"));
		assertEquals(2, json(post(ServerURL.SET_ORDER_INFO_SERVER, "order_id", id, "image_path", "../..", "image_filename", "coupons.json")).getInt("flag"));
		newOrder(id);	// the refused id was not taken
		assertEquals(1, json(post(ServerURL.SET_ORDER_INFO_SERVER, "order_id", id)).getInt("flag"));
	}

	@Test
	public void publicPhotosComeInPages() throws Exception {
		JSONObject albums = json(post(ServerURL.GET_PUBLIC_ALBUM + "?locale=US"));
		assertEquals(3, albums.getJSONArray("albumList").getJSONObject(1).getInt("count"));

		String page = ServerURL.GET_PUBLIC_PHOTO + "?auth=0&albumId=Seaside&pageNum=2&locale=US&pageSt=";
		JSONObject first = new JSONObject(get(page + "0"));
		assertEquals(2, first.getJSONArray("mediaItems").length());
		assertEquals("2", first.getString("nextPageToken"));
		JSONObject last = new JSONObject(get(page + first.getString("nextPageToken")));
		JSONObject wave = last.getJSONArray("mediaItems").getJSONObject(0);
		assertEquals(1, last.getJSONArray("mediaItems").length());
		assertFalse(last.has("nextPageToken"));
		assertEquals("03_wave", wave.getString("title"));
		assertTrue(wave.getInt("width") > 0);
		assertTrue(get(wave.getString("thumbUrl")).length() > 0);
		assertEquals(404, ((HttpURLConnection) new URL(page.replace("Seaside", "..%2Fcoupons.json") + "0").openConnection()).getResponseCode());
	}

	static String get(String url) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1); }
	}
}
