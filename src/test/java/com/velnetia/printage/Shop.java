package com.velnetia.printage;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.TextInput;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The shop as the checkout tests drive it: the canvas product's editor opened on photos put in
 * place as ChoosePhoto leaves them, and the views and alerts a user taps.
 */
class Shop {

	/** The replacement server's data folder (TestApp's). */
	static final File SERVER_DATA = new File("target/test-server");

	/** Starts Main on the replacement server with no models left from an earlier test. */
	static ActivityController<Main> start() throws IOException {
		ImageModels.newInstance();
		ImageModels.setReplaceIdSet(null);
		FrameModels.newInstance();
		OrderModel.newInstance();
		AddressModels.newInstance();
		PaymentModels.newInstance();
		AppInfo.forceNoCanvasPreview = false;
		AppInfo.rewardNum = 0;
		AppInfo.editIndex = -1;
		return TestApp.start();
	}

	/**
	 * Starts Main as a new user who installed from a referral link: Branch would hand the link's
	 * sharer and campaign to the app; the sharer id begins as this device's id does, as the
	 * install reward asks.
	 */
	static ActivityController<Main> startReferred() throws IOException {
		String id = "r" + System.nanoTime();
		Util.setPersistentKey(id);
		AppInfo.BranchParams.sharerId = "r-sharer";
		AppInfo.BranchParams.campaign = "Referral";
		AppInfo.BranchParams.locale = "US";
		try {
			return start();
		} finally {
			AppInfo.BranchParams.sharerId = AppInfo.BranchParams.campaign = AppInfo.BranchParams.locale = "";
		}
	}

	/** The canvas product's editor with n photos. */
	static void openEditor(int n) throws IOException {
		openEditor(50, n);
	}

	/**
	 * Picks the product and leaves n resized photos (file, filter thumb, original) and the
	 * image list as ChoosePhoto does, then opens the editor and waits for its canvas preview.
	 */
	static void openEditor(int productId, int n) throws IOException {
		ProductInfo.setCurProduct(ProductInfo.getId(productId));
		String product = ProductInfo.curProduct.productName;
		File dir = new File(AppInfo.appPath, product + "-imageDB");
		dir.mkdirs();
		ImageModels list = ImageModels.getInstance();
		for (int i = 0; i < n; i++) {
			int w = i % 2 == 0 ? 1200 : 900, h = i % 2 == 0 ? 900 : 1200;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, (x * 255 / w) << 16 | (y * 255 / h) << 8 | 40 * i);
			File f = new File(dir, "photo" + i + ".jpg");
			ImageIO.write(img, "jpg", f);
			ImageIO.write(img, "jpg", new File(f.getPath() + "-ori"));
			ImageIO.write(img, "jpg", new File(f.getPath() + "-" + AppInfo.filterType[0]));
			ImageModels.ImageModel m = new ImageModels.ImageModel();
			m.id = i;
			m.name = f.getName();
			m.fullPath = m.thumbPath = m.URL = f.getPath();
			// resized to a quarter of a 4800 x 3600 original
			m.width = w;
			m.height = h;
			m.original_width = 4 * w;
			m.original_height = 4 * h;
			m.ratio = 0.25f;
			m.orientation = w > h ? "L" : "P";
			list.add(m);
		}
		Main.localStorageW.putString(product + "ImageList", new Gson().toJson(list)).apply();
		ProductInfo.curProduct.pageNum = n;
		Main.navigate("ImagePreview", 1);
		assertTrue("canvas preview ready", TestApp.settleUntil(() -> text(page().findViewWithTag("footerButton")).length() > 0, 20000));
	}

	/** A payer and an address saved as PaymentForm and Shipping save them. */
	static void savePayerAndAddress() {
		PaymentModels payers = PaymentModels.getInstance();
		PaymentModels.PaymentModel p = new PaymentModels.PaymentModel();
		p.firstName = "Ann";
		p.lastName = "Lee";
		p.email = "member@mail.example";
		payers.add(p);
		Util.savePaymentList(payers);
		AddressModels addresses = AddressModels.getInstance();
		AddressModels.AddressModel a = new AddressModels.AddressModel();
		a.firstName = "Ann";
		a.lastName = "Lee";
		a.country = "United States";
		a.countryCode = "US";
		a.address1 = "1 Main St";
		a.city = "Springfield";
		a.stateSelectFull = "Illinois  (IL)";
		a.stateSelect = a.stateSelectE = a.stateSelectCode = "IL";
		a.zipCode = "62701";
		a.phone = "2175550100";
		a.phoneCode = "1";
		addresses.add(a);
		Util.saveAddressList(addresses);
	}

	static View page() {
		return Main.mActivity.findViewById(R.id.main_page);
	}

	static String text(View v) {
		return v == null ? "" : ((TextView) v).getText().toString();
	}

	static String text(String tag) {
		return text(page().findViewWithTag(tag));
	}

	/** The first view under root showing this text (or text ending with it). */
	static View find(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().endsWith(text)) return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		return null;
	}

	/** Whether some text on the current page contains part. */
	static boolean shows(String part) {
		return shows(page(), part);
	}

	static boolean shows(View root, String part) {
		if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(part)) return true;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				if (shows(((ViewGroup) root).getChildAt(i), part)) return true;
		return false;
	}

	/** The first view of this class under root. */
	static <T extends View> T first(View root, Class<T> c) {
		if (c.isInstance(root)) return c.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T v = first(((ViewGroup) root).getChildAt(i), c);
				if (v != null) return v;
			}
		return null;
	}

	/** Taps the view showing this text on the current page (its clickable parent if it has none). */
	static void tap(String text) {
		View v = find(page(), text);
		if (v == null) throw new AssertionError("no view shows " + text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		TestApp.settle(600);
	}

	/** Taps the header's next (or prev) button of the page whose header has this id. */
	static void header(int headerId, boolean next) {
		Header h = page().findViewById(headerId);
		h.getChildAt(next ? 2 : 0).performClick();
		TestApp.settle(600);
	}

	/** Types into the TextInput with this tag. */
	static void type(String tag, String value) {
		TextInput t = page().findViewWithTag(tag);
		((EditText) t.findViewById(R.id.textInput)).setText(value);
	}

	/** The alert on screen, or null. */
	static Alert alert() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof Alert && d.isShowing() ? (Alert) d : null;
	}

	static String alertMsg() {
		Alert a = alert();
		return a == null ? null : a.mMsg;
	}

	/** Taps the alert's left (0), middle (1) or right (2) button and lets it close. */
	static void answer(int button) {
		Alert a = alert();
		if (a == null) throw new AssertionError("no alert");
		a.getWindow().getDecorView().findViewWithTag(button).performClick();
		TestApp.settle(600);
	}

	/**
	 * Taps the order page's confirm button as a user does: again while the page is still busy
	 * drawing (it takes no tap then), until an alert answers.
	 */
	static void confirm() {
		assertTrue("confirm answered", TestApp.settleUntil(() -> {
			if (alert() != null) return true;
			page().findViewWithTag("footerButton").performClick();
			return alert() != null;
		}, 20000));
	}

	/** Waits for an alert with this message, then taps the button. */
	static void answer(String msg, int button) {
		assertTrue("alert " + msg + " (shown: " + alertMsg() + ")", TestApp.settleUntil(() -> msg.equals(alertMsg()), 15000));
		answer(button);
	}

	/**
	 * Confirms the order from the canvas preview as a user does: the first tap lists the pages not
	 * yet reviewed, OK opens the editor on them, each is looked at, back to the preview, confirm
	 * again and OK to upload. Then the upload runs (each page kept when its size looks odd) until
	 * done holds.
	 */
	static void confirmAndUpload(int pages, BooleanSupplier done) {
		confirm();
		StringBuilder all = new StringBuilder("1");
		for (int i = 2; i <= pages; i++) all.append('\u3001').append(i);
		answer(String.format(Locale.US, WordingModels.wordingCurrent.image_preview_uncheckImageFound, all), 0);
		for (int i = 1; i < pages; i++) {
			TestApp.settle(1500);
			page().findViewById(R.id.image_preview_naviNext).performClick();
		}
		TestApp.settle(1500);
		header(R.id.image_preview_header, false);
		TestApp.settle(1000);
		confirm();
		answer(WordingModels.wordingCurrent.image_preview_confirmUpload, 2);
		uploadUntil(done);
	}

	/** Lets the upload run, keeping pages whose size looks odd, until done holds. */
	static void uploadUntil(BooleanSupplier done) {
		assertTrue("upload finished (alert: " + alertMsg() + ")", TestApp.settleUntil(() -> {
			if (WordingModels.wordingCurrent.image_preview_sizeErrorFound.equals(alertMsg())) answer(0);
			return done.getAsBoolean();
		}, 60000));
	}

	/** Adds a coupon to the ones the server knows (its coupons.json, read at each check). */
	static void serverCoupon(String code, float amount) throws IOException {
		File f = new File(SERVER_DATA, "coupons.json");
		JsonArray all = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
		JsonObject c = new JsonObject();
		c.addProperty("code", code);
		c.addProperty("amount", amount);
		c.addProperty("min_amount", 0);
		c.addProperty("uses", 1000);
		all.add(c);
		Files.write(f.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Posts a form body (as a web page or an earlier session would) to the server; the answer. */
	static String post(String url, String body) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The order the app last sent, as the server keeps it. */
	static JsonObject serverOrder() throws IOException {
		String[] ids = Main.localStorage.getString("orderList", "").split(",");
		return serverOrder(ids[ids.length - 1]);
	}

	static JsonObject serverOrder(String id) throws IOException {
		File f = new File(SERVER_DATA, "orders/" + id + ".json");
		return f.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject() : null;
	}

	static void waitFor(String page) {
		assertTrue("page " + page + " (now " + Main.curPage + ")", TestApp.settleUntil(() -> page.equals(Main.curPage) && Main.mNavigator.findFragmentByTag(page) != null
				&& Main.mNavigator.findFragmentByTag(page).getView() != null, 10000));
		TestApp.settle(500);
	}
}
