/*
 * Checks Util on its own, with Main started before each test minus ChooseProduct, so that page's
 * server calls don't run alongside. The ajax tests point Util.ajax at a local HttpServer that
 * records the request and answers with a chosen status and body. They read the callback sequence
 * through Calls. Other tests save and reload the address and payment books, look up countries,
 * districts and post codes in tables built from the bundled config, and check md5 output.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.CountryInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.PostCodeInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	ActivityController<Main> main;

	@Before
	public void startMain() {
		main = TestApp.startWithoutFirstPage();
	}

	@After
	public void stopMain() {
		main.close();
	}

	/** What Util.ajax hands its callback, in order. */
	static class Calls implements Util.ajaxCallback {
		final List<String> seen = new ArrayList<>();
		/**
		 * -1 until onProgress is called; afterwards the last value reported.
		 */
		int lastProgress = -1;
		public void onProgress(int progress) { lastProgress = progress; }
		public void success(String response) { seen.add("success " + response); }
		public void timeout(int code) { seen.add("timeout " + code); }
		public void error(int code) { seen.add("error " + code); }
		public void complete() { seen.add("complete"); }

		List<String> await() {
			// Returns seen even if complete never came within 10 seconds, so the caller's assert
			// shows the partial sequence.
			TestApp.settleUntil(() -> seen.contains("complete"), 10000);
			return seen;
		}
	}

	HttpServer server(int status, String reply, Map<String, String> got) throws Exception {
		HostHttp.install();	// the device's http behaviour in the host
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler fills got before sending its reply, so the entries are in place by the time
		// the client's complete callback fires.
		s.createContext("/api/upload_image", ex -> {
			got.put("method", ex.getRequestMethod());
			got.put("type", ex.getRequestHeaders().getFirst("Content-Type"));
			got.put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			byte[] out = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		s.start();
		return s;
	}

	@Test
	public void ajaxPostsMultipartWithFileAndLocaleAndGivesTheBody() throws Exception {
		// Stored before the call because the body check below expects it as the locale field.
		Main.localStorageW.putString("localeCountry", "JP").commit();
		File photo = File.createTempFile("o001", ".jpg");
		Files.write(photo.toPath(), "JPEGDATA".getBytes(StandardCharsets.US_ASCII));
		Map<String, String> got = new HashMap<>();
		HttpServer s = server(200, "[{\"flag\":0}]", got);
		try {
			Map<String, String> params = new HashMap<>();
			params.put("order_id", "A1");
			Map<String, String> file = new HashMap<>();
			file.put("uri", photo.getPath());
			file.put("field", "file");
			file.put("name", "o001.jpg");
			Calls cb = new Calls();
			Util.ajax(new Util.ajaxArgs("http://127.0.0.1:" + s.getAddress().getPort() + "/api/upload_image", params, file, 1), cb);

			assertEquals(List.of("success [{\"flag\":0}]", "complete"), cb.await());
			assertEquals(100, cb.lastProgress);
			assertEquals("POST", got.get("method"));
			// The boundary is taken from the Content-Type header so the body checks below use the
			// one Util.ajax chose.
			String boundary = got.get("type").replace("multipart/form-data; boundary=", "");
			String body = got.get("body");
			// The file part comes first with its field, file name and image/jpeg type. Plain
			// fields follow as text/plain parts, and the body ends with the closing boundary and
			// two dashes.
			assertTrue(body.startsWith("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"o001.jpg\"\r\n"
					+ "Content-Type: image/jpeg\r\n"));
			assertTrue(body.contains("\r\n\r\nJPEGDATA\r\n--" + boundary + "\r\n"));
			assertTrue(body.contains("name=\"order_id\"\r\nContent-Type: text/plain\r\n\r\nA1\r\n"));
			assertTrue(body.contains("name=\"locale\"\r\nContent-Type: text/plain\r\n\r\nJP\r\n"));
			assertTrue(body.endsWith("--" + boundary + "--\r\n"));
		} finally {
			s.stop(0);
			photo.delete();
		}
	}

	@Test
	public void ajaxReadsANon200ReplyAsTimeoutAndNoServerAsError() throws Exception {
		HttpServer s = server(500, "busy", new HashMap<>());
		String url = "http://127.0.0.1:" + s.getAddress().getPort() + "/api/upload_image";
		try {
			Calls cb = new Calls();
			Util.ajax(new Util.ajaxArgs(url, new HashMap<>(), null, 0), cb);
			// A 500 reply reaches the callback as timeout with the status code, not as error.
			assertEquals(List.of("timeout 500", "complete"), cb.await());
		} finally {
			s.stop(0);
		}

		// With the server stopped the same URL is refused, which Util.ajax reports as error -1.
		Calls cb = new Calls();
		Util.ajax(new Util.ajaxArgs(url, new HashMap<>(), null, 0), cb);
		assertEquals(List.of("error -1", "complete"), cb.await());
	}

	@Test
	public void addressBookIsSavedAndLoadedWithItsActiveEntry() {
		// Nothing has been saved in this test's storage yet, so the load gives an empty book.
		assertTrue(Util.loadAddressList().isEmpty());

		AddressModels book = AddressModels.newInstance();
		for (int id : new int[]{3, 12}) {
			AddressModels.AddressModel a = new AddressModels.AddressModel();
			a.id = id;
			a.address1 = "1-2-" + id + " [Annex]";
			book.add(a);
		}
		book.activeId = 12;
		Util.saveAddressList(book);

		// A new empty singleton, so what loadAddressList returns can only come from storage.
		AddressModels.newInstance();
		AddressModels loaded = Util.loadAddressList();
		assertSame(loaded, AddressModels.getInstance());
		assertEquals(2, loaded.size());
		assertEquals(12, loaded.activeId);
		assertEquals("1-2-12 [Annex]", loaded.getById(12).address1);
	}

	@Test
	public void paymentBookIsSavedAndLoadedWithItsActiveEntry() {
		assertTrue(Util.loadPaymentList().isEmpty());

		PaymentModels book = PaymentModels.newInstance();
		PaymentModels.PaymentModel p = new PaymentModels.PaymentModel();
		p.id = 7;
		p.email = "a@b.example";
		book.add(p);
		book.activeId = 7;
		Util.savePaymentList(book);

		PaymentModels.newInstance();
		PaymentModels loaded = Util.loadPaymentList();
		assertSame(loaded, PaymentModels.getInstance());
		assertEquals(7, loaded.activeId);
		assertEquals("a@b.example", loaded.getById(7).email);
	}

	@Test
	public void countryDistrictAndPostCodeLookUpsOnTheBundledTables() throws Exception {
		// the tables as the app fills them from the bundled texts when the server has none
		JSONObject json = new JSONObject(AppInfo.countryConfig);
		CountryInfo info = new CountryInfo();
		JSONArray countries = json.getJSONArray("country");
		for (int i = 0; i < countries.length(); i++) {
			JSONObject c = countries.getJSONObject(i);
			info.country.add(new CountryInfo.countryItem(c.getString("name"), c.getString("abbr"), c.getBoolean("postCode"),
					c.getInt("cityType"), c.getInt("stateType"), c.getBoolean("select"), c.getString("code"), c.getInt("telLen")));
		}
		for (Iterator<String> keys = json.getJSONObject("district").keys(); keys.hasNext(); )
			info.district.add(new CountryInfo.districtSet(keys.next(), new ArrayList<>()));
		AppInfo.supportCountryInfo = info;
		PostCodeInfo postCodes = new PostCodeInfo();
		JSONArray codes = new JSONArray(AppInfo.appCaps.getString("global_postcode_info"));
		for (int i = 0; i < codes.length(); i++)
			postCodes.postCode.add(new PostCodeInfo.PostCodeItem(codes.getJSONObject(i).getString("code"), new ArrayList<>()));
		AppInfo.supportPostCodeInfo = postCodes;

		assertEquals("JP", info.country.get(Util.findCountryIndex("JP")).abbr);
		// An unknown country code falls back to the US entry.
		assertEquals("US", info.country.get(Util.findCountryIndex("XX")).abbr);
		// every country picked from a list has its own district list
		for (CountryInfo.countryItem c : info.country)
			if (c.select) assertEquals(c.abbr, info.district.get(Util.findDistrictIndex(c.abbr)).name);
		// A missing district gives index 0 while a missing post code gives -1, so misses look
		// different in the two lookups.
		assertEquals(0, Util.findDistrictIndex("XX"));
		assertEquals("US", postCodes.postCode.get(Util.findPostCodeIndex("US")).code);
		assertEquals(-1, Util.findPostCodeIndex("XX"));
	}

	@Test
	public void md5GivesAll32HexDigitsOfTheUtf8Bytes() {
		// The first expected digest starts with zeros, so leading zero digits must be kept to make
		// 32. The second uses non-ASCII text, so the digest depends on encoding it as UTF-8.
		assertEquals("0000000018e6137ac2caab16074784a6", Util.md5("jk8ssl"));
		assertEquals("e03d1553355b2a87f4ffa583ceb52f7d", Util.md5("Zürich 東京"));
	}
}
