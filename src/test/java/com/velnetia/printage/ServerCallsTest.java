/*
 * Runs the app against TestApp's shared replacement server and checks three groups of calls. The
 * first group is the start-up fetches followed by the referral reward count. The others are a
 * coupon check, and a file upload followed by order info. AppInfo fields are static and outlive a
 * test, so the first test sets them before Main starts and restores what it changed in finally.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;

import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ServerURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** The server's endpoint groups as the app calls them: its own callers and Util.ajax. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

	/** Sends through Util.ajax and returns what its callback got. */
	static String ajax(String url, Map<String, String> file, String... kv) {
		Map<String, String> params = new HashMap<>();
		// kv is read as name, value pairs; an odd count would index past its end.
		for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
		// A one-element array, because the anonymous callback can only capture effectively final
		// locals but may change their contents.
		String[] got = {null};
		// The last argument is 1 when a file map is given and 0 otherwise, as the other Util.ajax
		// calls in these tests pass it.
		Util.ajax(new Util.ajaxArgs(url, params, file, file == null ? 0 : 1), new Util.ajaxCallback() {
			@Override public void onProgress(int progress) {}
			@Override public void success(String response) { got[0] = response; }
			// Timeout and error become text with their codes, so a caller that parses the result
			// as JSON fails showing the code.
			@Override public void timeout(int code) { got[0] = "timeout " + code; }
			@Override public void error(int code) { got[0] = "error " + code; }
			@Override public void complete() {}
		});
		// Callbacks only arrive while the main looper runs; if none fires within 5 seconds the
		// assert fails instead of returning null.
		assertTrue(TestApp.settleUntil(() -> got[0] != null, 5000));
		return got[0];
	}

	@Test
	public void productListCallsAreAnsweredAndParsed() throws Exception {
		// a new process, with no bundled country table to fall back on
		AppInfo.renewAppCaps = true;
		AppInfo.supportCountryInfo = null;
		AppInfo.rewardNum = 0;
		AppInfo.BranchParams.userId = "";
		// Kept so finally can restore the bundled table; emptied, it leaves the server's answer as
		// the only source of supportCountryInfo.
		String bundledCountries = AppInfo.countryConfig;
		AppInfo.countryConfig = "";
		try (ActivityController<Main> c = TestApp.start()) {
			assertTrue(TestApp.settleUntil(() -> AppInfo.supportCountryInfo != null, 5000));
			assertNull(ShadowToast.getLatestToast());	// no network error: app caps and frame config were answered
			assertFalse(AppInfo.renewAppCaps);
			assertEquals(AppInfo.appCaps.getString("app_ver"), new JSONObject(Main.localStorage.getString("AppConfig", "")).getString("app_ver"));
			assertTrue(AppInfo.borderInfo.getJSONObject("product_frame").has("50"));
			assertEquals("US", AppInfo.supportCountryInfo.country.get(Util.findCountryIndex("US")).abbr);

			// a referred install (Main doesn't report it yet), then the product list's reward count
			AppInfo.BranchParams.campaign = "Referral";
			// The sharer id is made to begin with this device id's first character.
			AppInfo.BranchParams.sharerId = AppInfo.uniqueId.charAt(0) + "sharer";
			Util.setInstallReward(0);
			assertTrue(TestApp.settleUntil(() -> AppInfo.uniqueId.equals(AppInfo.BranchParams.userId), 5000));
			Main.navigate("ChooseProduct", 1);
			// Opening the product list fetches the reward count, which the referral above brings
			// to 1.
			assertTrue(TestApp.settleUntil(() -> AppInfo.rewardNum == 1, 5000));
		} finally {
			AppInfo.countryConfig = bundledCountries;
			AppInfo.BranchParams.campaign = AppInfo.BranchParams.sharerId = "";
		}
	}

	@Test
	public void couponCheckAsImagePreviewSendsIt() throws Exception {
		try (ActivityController<Main> c = TestApp.start()) {
			JSONObject r = new JSONObject(ajax(ServerURL.GET_COUPON_STATUS, null, "cpid", "CANVAS5", "ver_no", "DROID_#_" + AppInfo.appVersion,
					"product", "50:3", "amount", "46.0", "platform", "1", "rec_country", "US"));
			assertEquals(0, r.getInt("flag"));
			assertEquals(5, r.getDouble("coupon_num"), 0);
		}
	}

	@Test
	public void orderUploadWithFileThenOrderInfo() throws Exception {
		try (ActivityController<Main> c = TestApp.start()) {
			// nanoTime keeps the upload folder and order id apart from other tests', so their
			// files cannot satisfy the checks below.
			String path = "ANDRtest" + System.nanoTime(), id = String.valueOf(System.nanoTime());
			File photo = File.createTempFile("upload", ".jpg");
			photo.deleteOnExit();
			byte[] bytes = new byte[25000];
			// Byte i holds i mod 256, so bytes[300] is 44; a truncated, padded or reordered upload
			// shows up in the comparison below.
			for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
			Files.write(photo.toPath(), bytes);
			Map<String, String> file = new HashMap<>();
			file.put("uri", photo.getPath());
			file.put("field", "file");
			file.put("name", "000.jpg");
			String up = ajax(ServerURL.UPLOAD_IMAGE_SERVER, file, "app_index", AppInfo.appIndex, "destDir", "ToPrint\\" + path,
					"login", "YOUR_UPLOAD_LOGIN", "pwd", "YOUR_UPLOAD_PASSWORD", "fsize", String.valueOf(bytes.length));
			assertEquals(0, new JSONArray(up).getJSONObject(0).getInt("flag"));
			// The backslash destDir ToPrint\path is expected on disk as the folder ToPrint/path
			// under the server's uploads.
			assertArrayEquals(bytes, Files.readAllBytes(new File("target/test-server/uploads/ToPrint/" + path + "/000.jpg").toPath()));

			String order = ajax(ServerURL.SET_ORDER_INFO_SERVER, null, "order_id", id, "product", "50", "image_path", path,
					"image_filename", "000.jpg", "duplicate_num", "1", "tx_status", "0", "amount", "46.0", "currency", "USD");
			assertEquals(0, new JSONArray(order).getJSONObject(0).getInt("flag"));
			assertTrue(new File("target/test-server/orders/" + id + ".json").isFile());
		}
	}
}
