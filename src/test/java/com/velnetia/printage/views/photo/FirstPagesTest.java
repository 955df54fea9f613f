/*
 * Robolectric tests that start the app against a replacement server and drive its first pages,
 * with a fresh, server-fed setup for each test. setUp takes the server's live caps object by
 * reflection and keeps a deep copy; tests add keys with cap before calling start, so the server
 * answers with the edited document. tearDown closes the activity, refills the same caps object
 * from the copy and resets the AppInfo statics and product list that tests change. A test
 * typically calls cap, start, grantStorage and then clicks, waiting with TestApp.settle after each
 * step. The view helpers read Main.mActivity, so they work only after start.
 */
package com.velnetia.printage.views.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.DexterActivity;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.TestApp;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.NDPicker;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.QnAInfo;
import com.velnetia.printage.models.WordingModels;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;

import server.ReplacementServer;

/**
 * The first pages as the app starts against the replacement server: ChooseProduct's jobs, then
 * ProductIntroduction and QnA as the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstPagesTest {

	/**
	 * Null until start runs; tearDown closes it only when a test got that far.
	 */
	ActivityController<Main> app;
	/**
	 * caps is the server's own object, so edits through cap reach the server's answers; savedCaps
	 * is the untouched snapshot used to restore it.
	 */
	JsonObject caps, savedCaps;

	@Before
	public void setUp() throws Exception {
		Field f = ReplacementServer.class.getDeclaredField("caps");	// the app caps document the server answers with
		// setAccessible lets the field be read whatever its declared access.
		f.setAccessible(true);
		caps = (JsonObject) f.get(TestApp.server(false));
		// A deep copy, so the in-place edits tests make to caps never reach the snapshot.
		savedCaps = caps.deepCopy();
		grantStorage();	// ends a permission request an earlier start left open (Dexter allows one at a time)
		// Denied after the grant above, so every test starts with storage refused and the app's
		// start has to ask for it.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() {
		if (app != null) app.close();
		// The keys are copied into a list first because removing entries while walking the live
		// key set would change the set under the loop; the object is emptied and refilled rather
		// than replaced so the server keeps the same reference.
		for (String k : new ArrayList<>(caps.keySet())) caps.remove(k);
		savedCaps.entrySet().forEach(e -> caps.add(e.getKey(), e.getValue()));
		// Statics that tests set or the app derives from caps are put back to their defaults so
		// nothing leaks into the next test.
		AppInfo.referralEnable = AppInfo.largeBookEnable = false;
		AppInfo.rewardNum = 0;
		AppInfo.BranchParams.userId = AppInfo.BranchParams.campaign = AppInfo.BranchParams.sharerId = AppInfo.branchShareLink = "";
		ProductInfo.initProducts();
	}

	void start() throws Exception {
		app = TestApp.start();
	}

	/**
	 * The value is parsed as JSON, so a string needs its own quotes: "\"51,999,50\"" adds the
	 * string 51,999,50, while "800" adds the number 800.
	 */
	void cap(String key, String json) {
		caps.add(key, JsonParser.parseString(json));
	}

	/**
	 * Looks up in the current Main activity, so it returns views of whichever page is showing.
	 */
	static View view(int id) {
		return Main.mActivity.findViewById(id);
	}

	/**
	 * Throws ClassCastException if the view is not a TextView.
	 */
	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The product rows in list order (the picker follows them). */
	static View row(int i) {
		// Children of the list container in order; with the order 51,999,50 the rows are product
		// 51 at index 0, product 50 at index 1, and the NDPicker at index 2.
		return ((ViewGroup) view(R.id.choose_product_content_item)).getChildAt(i);
	}

	/** The system's part: the storage permission is granted in the permission screen Dexter asked for. */
	static void grantStorage() {
		// The grant has to come before the Dexter screen is built and set up, so the pending
		// request completes as granted; the settle lets the app act on the result.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Robolectric.buildActivity(DexterActivity.class).setup();
		TestApp.settle(300);
	}

	static Intent nextStarted() {
		// Each call takes the next queued start off the application's queue, so two calls return
		// two different intents.
		return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static void tapAlertButton(int i) {
		// Uses the most recent dialog, which must be an Alert or the cast fails.
		Alert a = (Alert) ShadowDialog.getLatestDialog();
		((ViewGroup) a.findViewById(R.id.alert_button_wrapper)).getChildAt(i).performClick();
		// i indexes the buttons in the alert's button row; these tests use 1 for the action
		// button, which opens settings or the message's link.
		TestApp.settle(300);
	}

	static void tapHeader(int id, int button) {
		((ViewGroup) view(id)).getChildAt(button).performClick();
		TestApp.settle(500);
	}

	// ---- ChooseProduct ----

	@Test
	public void startShowsProductListFromServerCaps() throws Exception {
		cap("product_list_order", "\"51,999,50\"");	// an unknown code is skipped
		start();
		assertEquals("ChooseProduct", Main.curPage);
		assertEquals(View.VISIBLE, view(R.id.choose_product_content).getVisibility());
		assertEquals("MeshCanvas", text(row(0).findViewById(R.id.choose_product_item_text)));
		assertEquals("$60 for 3, extra is $14", text(row(0).findViewById(R.id.choose_product_item_price)));
		assertEquals("MeshTile", text(row(1).findViewById(R.id.choose_product_item_text)));
		assertTrue(row(2) instanceof NDPicker);
		// The spinner being hidden shows loading finished.
		assertFalse(Main.mSpinner.shown);
		assertFalse(AppInfo.renewAppCaps);	// the server's caps were taken
		// the start asks for the storage permission (Dexter's screen)
		assertEquals(DexterActivity.class.getName(), shadowOf(Main.mActivity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void silentServerFallsBackToBundledConfig() throws Exception {
		// Stopping the server makes the caps request fail, which the app reports with the network
		// error toast.
		TestApp.server(false).stop();
		// Cleared so the asserts below prove these values were filled from the bundled config, not
		// left over from an earlier test.
		AppInfo.supportCountryInfo = null;
		AppInfo.borderInfo = null;
		try {
			start();
			assertEquals(WordingModels.wordingCurrent.network_error_msg, ShadowToast.getTextOfLatestToast());
			assertTrue(AppInfo.renewAppCaps);
			// The bundled order is 53,50,51, so row 0 is product 53, named MeshPanel.
			assertEquals("53,50,51", AppInfo.appCaps.getString("product_list_order"));
			assertEquals(new JSONObject(AppInfo.frameConfig).toString(), AppInfo.borderInfo.toString());
			assertEquals("US", AppInfo.supportCountryInfo.country.get(Util.findCountryIndex("US")).abbr);
			assertEquals("MeshPanel", text(row(0).findViewById(R.id.choose_product_item_text)));
			assertFalse(Main.mSpinner.shown);
		} finally {
			TestApp.server(true);
			TestApp.server(false);
		}
	}

	@Test
	public void productRowOpensAlbumOnceStorageIsGranted() throws Exception {
		start();
		row(0).findViewById(R.id.choose_product_item_click).performClick();
		TestApp.settle(500);
		// The page stays put because setUp denied storage; the click waits for the permission.
		assertEquals("ChooseProduct", Main.curPage);	// the permission screen is open
		grantStorage();
		assertEquals("ChooseAlbum", Main.curPage);
		assertEquals(53, ProductInfo.curProduct.productId);
	}

	@Test
	public void refusedStorageOffersSettingsAndResumesTheChoiceOnReturn() throws Exception {
		start();
		DexterActivity screen = Robolectric.buildActivity(DexterActivity.class).setup().get();
		// A grant result of -1 is PackageManager.PERMISSION_DENIED, standing for the user refusing
		// on the permission screen.
		screen.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
		TestApp.settle(300);
		assertEquals(WordingModels.wordingCurrent.choose_product_request_album, text(ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)));
		row(1).findViewById(R.id.choose_product_item_click).performClick();	// remembered until the permission comes
		TestApp.settle(500);
		// Button 1 of the refusal alert leads to the app's system settings page.
		tapAlertButton(1);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(Main.mActivity).getNextStartedActivity().getAction());
		// Pausing and stopping, then granting, then restarting acts out leaving for the settings
		// screen and coming back.
		app.pause().stop();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);	// in the settings
		app.restart().start().resume();
		grantStorage();	// Dexter's check on the way back
		assertEquals("ChooseAlbum", Main.curPage);
		// Product 50 belongs to row 1, so the page resumed the row clicked while refused, not a
		// default choice.
		assertEquals(50, ProductInfo.curProduct.productId);
	}

	@Test
	public void footerPickerChoosesProduct() throws Exception {
		cap("product_list_order", "\"51,999,50\"");	// the picker lists known products only
		start();
		grantStorage();
		view(R.id.choose_product_footer).performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Two items, not three: product 999 is left out, and item 1 is MeshTile, product 50.
		assertEquals(2, shadowOf(picker).getItems().length);
		assertEquals("MeshTile - Photoboard", shadowOf(picker).getItems()[1].toString());
		shadowOf(picker).clickOnItem(1);
		TestApp.settle(500);
		assertEquals("ChooseAlbum", Main.curPage);
		assertEquals(50, ProductInfo.curProduct.productId);
	}

	@Test
	public void referralBannerSharesLinkAndRewardBannerShowsCount() throws Exception {
		cap("referral_enable", "true");
		start();
		// the install turns out referred (Branch's part); the page, opened again, asks for the reward
		AppInfo.BranchParams.campaign = "Referral";
		AppInfo.BranchParams.sharerId = AppInfo.uniqueId.charAt(0) + "friend";
		// Asks for the install reward with a count of 0; the reward shown after navigating reads 1
		// free tile.
		Util.setInstallReward(0);
		TestApp.settle(500);
		// Opening the page again makes it ask for the reward, which the settleUntil below waits up
		// to 5000 ms to see.
		Main.navigate("ChooseProduct", 1);
		assertTrue(TestApp.settleUntil(() -> view(R.id.choose_product_reward_wrapper_top).getVisibility() == View.VISIBLE, 5000));
		assertEquals("You have 1 free tile!", text(((ViewGroup) ((ViewGroup) view(R.id.choose_product_reward_wrapper_top)).getChildAt(1)).getChildAt(1)));

		view(R.id.choose_product_referral_wrapper_bottom).performClick();
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(share).clickOnItem(0);	// "Copy", the one choice where no share app is installed
		String copied = ((ClipboardManager) Main.mContext.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
		// The copied text is a newline, the caps' referral_text, a newline, then the share link
		// carrying campaign=Referral.
		assertEquals("\n" + AppInfo.appCaps.getString("referral_text") + "\nhttps://shop.example?campaign=Referral", copied);
	}

	@Test
	public void customerGalleryOpensPostOrLargeImage() throws Exception {
		cap("wording_default", "{\"choose_product_customer_gallery_title\": \"Our customers\"}");
		start();
		ChooseProduct page = (ChooseProduct) Main.mNavigator.findFragmentByTag("ChooseProduct");
		assertEquals(View.VISIBLE, view(R.id.choose_product_item_gallery_wrapper).getVisibility());
		// The pager's current item is its starting page; the image ten pages later is one without
		// a post link.
		int first = page.mViewPager.getCurrentItem();
		page.vAdapter.registeredFragments.get(first).getView().findViewById(R.id.gallery_image).performClick();
		assertEquals("https://social.example/p/post1/", nextStarted().getDataString());
		// an image without a post opens large in the overlay
		page.mViewPager.setCurrentItem(first + 10, false);
		TestApp.settle(300);
		page.vAdapter.registeredFragments.get(first + 10).getView().findViewById(R.id.gallery_image).performClick();
		// A clickable overlay is the sign that the large image is showing.
		assertTrue(view(R.id.choose_product_overlay).isClickable());
		assertEquals("https://shop.example/AndroidWording/customerGallery/us_satisfyL.jpg",
				((PicassoView) view(R.id.choose_product_overlay_img)).getSource());
	}

	@Test
	public void videoBlockPlaysAndSetsVolume() throws Exception {
		start();
		view(R.id.choose_product_item_videoPreview).performClick();
		TestApp.settle(300);
		// Tapping the preview starts the video and brings its overlay fully opaque.
		assertEquals(ShadowVideoView.START, ((ShadowVideoView) shadowOf(view(R.id.choose_product_item_video))).getCurrentVideoState());
		assertEquals(1f, view(R.id.choose_product_video_overlay).getAlpha(), 0);
		View volume = view(R.id.choose_product_item_videoPreview_volume);
		volume.performClick();
		assertEquals(Main.mContext.getString(R.string.volume_half), text(volume));
		// Six volume-up presses take the label from half to full volume.
		for (int i = 0; i < 6; i++) Main.mActivity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null);
		assertEquals(Main.mContext.getString(R.string.volume_full), text(volume));
	}

	@Test
	public void serverMessageShowsAndOpensItsLink() throws Exception {
		cap("app_msg", "\"Closed on Sunday\"");
		cap("app_msg_btn", "\"Read more\"");
		cap("app_msg_url", "\"https://shop.example/news\"");
		start();
		Alert msg = (Alert) ShadowDialog.getLatestDialog();
		assertEquals("Closed on Sunday", text(msg.findViewById(R.id.alert_msg)));
		// Button 1 opens app_msg_url and dismisses the message.
		tapAlertButton(1);
		assertEquals("https://shop.example/news", nextStarted().getDataString());
		assertFalse(msg.isShowing());
	}

	@Test
	public void configuredMinimumPrintSizesApply() throws Exception {
		// Product 0 comes first, so row 0 opens it; the two size caps are then read into its
		// sizeLimit.
		cap("product_list_order", "\"0,53\"");
		cap("warn_shortsize", "800");
		cap("warn_longsize", "1300");
		start();
		grantStorage();
		row(0).findViewById(R.id.choose_product_item_click).performClick();
		TestApp.settle(500);
		assertEquals(0, ProductInfo.curProduct.productId);
		assertEquals(800, ProductInfo.curProduct.sizeLimit.shortSize);
		assertEquals(1300, ProductInfo.curProduct.sizeLimit.longSize);
	}

	// ---- ProductIntroduction ----

	@Test
	public void introductionShowsItsElementsAndMakeOpensAlbum() throws Exception {
		// Two extra elements: id 7, type 2, is a bar of colour FF0000 and height 4; id 8, type 1,
		// is HTML text with a green "Hi" and a struck "old".
		cap("canvas_intro", "[{\"id\": 7, \"type\": 2, \"content\": \"FF0000,4\", \"paddingH\": [0, 0], \"marginV\": 0},"
				+ "{\"id\": 8, \"type\": 1, \"content\": \"<font color=\\\"#00ff00\\\">Hi</font> <strike>old</strike>\", \"paddingH\": [5, 5], \"marginV\": 2}]");
		start();
		grantStorage();
		row(1).findViewById(R.id.choose_product_item_link).performClick();
		TestApp.settle(500);
		assertEquals("ProductIntroduction", Main.curPage);
		ViewGroup content = (ViewGroup) view(R.id.product_introduction_image_content);
		// Nine children, with the two elements from the caps last, at indexes 7 and 8.
		assertEquals(9, content.getChildCount());
		int width = DimensionInfo.layout.pageWidth;
		ViewGroup.LayoutParams image = content.getChildAt(0).findViewById(R.id.product_introduction_image).getLayoutParams();
		// The image keeps its 640x1000 ratio at page width; for a width of 1080, 1080 / 640 * 1000
		// = 1687.5, which rounds to 1688.
		assertEquals(Math.round(width / 640f * 1000), image.height);	// canvas_intro1_640x1000.jpg
		View bar = ((ViewGroup) content.getChildAt(7)).getChildAt(0);
		assertEquals(4, bar.getLayoutParams().height);
		// The six-digit colour becomes fully opaque, so FF0000 reads back as 0xFFFF0000.
		assertEquals(0xFFFF0000, ((ColorDrawable) bar.getBackground()).getColor());
		Spanned text = (Spanned) ((TextView) content.getChildAt(8)).getText();
		assertEquals("Hi old", text.toString());
		// In "Hi old", offsets 0 to 2 are "Hi" and 3 to 6 are "old".
		assertEquals(0xFF00FF00, text.getSpans(0, 2, ForegroundColorSpan.class)[0].getForegroundColor());
		assertEquals(1, text.getSpans(3, 6, StrikethroughSpan.class).length);

		((ViewGroup) ((ViewGroup) view(R.id.product_introduction_button_wrapper)).getChildAt(0)).getChildAt(0).performClick();
		TestApp.settle(500);
		assertEquals("ChooseAlbum", Main.curPage);
	}

	@Test
	public void largeBookMakeAsksForTheSize() throws Exception {
		cap("product_list_order", "\"3,53\"");
		// These caps set up product 3 with two sizes, the second priced 39, and a one-element
		// introduction.
		cap("book_support_21x21_off", "\"0\"");
		cap("book_size_num", "2");
		cap("product3_select_name0", "\"8x8\"");
		cap("product3_select_name1", "\"12x12\"");
		cap("book3_price1", "39");
		cap("book3_intro", "[{\"id\": 0, \"type\": 1, \"content\": \"Hardcover\", \"paddingH\": [0, 0], \"marginV\": 0}]");
		start();
		grantStorage();
		row(0).findViewById(R.id.choose_product_item_link).performClick();
		TestApp.settle(500);
		String name = ProductInfo.curProduct.productNameS;
		tapHeader(R.id.product_introduction_header, 2);	// Make
		AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("12x12", shadowOf(sizes).getItems()[1].toString());
		shadowOf(sizes).clickOnItem(1);
		TestApp.settle(500);
		assertEquals("ChooseAlbum", Main.curPage);
		// Choosing a size prefixes the product's short name with the book wording.
		assertEquals(WordingModels.wordingCurrent.product_intro_bookPrefix + name, ProductInfo.curProduct.productNameS);
		// The chosen item index, 1, becomes the product model "1", and its price 39 from
		// book3_price1 becomes the base price.
		assertEquals("1", AppInfo.productModel);
		assertEquals(39f, ProductInfo.curProduct.price.basePrice, 0);
	}

	// ---- QnA ----

	@Test
	public void qnaFromAlbumHeaderListsAnswersAndVersion() throws Exception {
		start();
		grantStorage();
		row(0).findViewById(R.id.choose_product_item_click).performClick();
		TestApp.settle(500);
		tapHeader(R.id.choose_album_header, 2);
		assertEquals("QnA", Main.curPage);
		RecyclerView list = (RecyclerView) view(R.id.qna_list);
		int n = QnAInfo.qaArrayCurrent.length;
		// One row more than the questions: the last row shows the app version.
		assertEquals(n + 1, list.getAdapter().getItemCount());
		assertEquals(QnAInfo.qaArrayCurrent[0].question, text(list.getChildAt(0).findViewById(R.id.qna_item_question)));
		// Scrolled first because findViewHolderForAdapterPosition returns null for a row that has
		// not been laid out.
		list.scrollToPosition(n);
		TestApp.settle(300);
		assertEquals("v." + AppInfo.appVersion, text(list.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.qna_item_answer)));
		// Header button 0 goes back to the page QnA was opened from.
		tapHeader(R.id.qna_header, 0);
		assertEquals("ChooseAlbum", Main.curPage);
	}

	@Test
	public void qnaChatAndMailRowsOpenTheirLinks() throws Exception {
		start();
		view(R.id.choose_product_item_video_qna).performClick();	// the video block's "?"
		TestApp.settle(500);
		assertEquals("QnA", Main.curPage);
		view(R.id.qna_talk_wrapper).performClick();
		assertEquals(WordingModels.wordingCurrent.fb_msg, nextStarted().getDataString());
		view(R.id.qna_mail_wrapper).performClick();
		// The mail link is the wording's address followed by a subject query.
		assertTrue(nextStarted().getDataString().startsWith(WordingModels.wordingCurrent.mail_addr + "?subject="));
	}
}
