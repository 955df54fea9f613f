package com.velnetia.printage.views.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.karumi.dexter.DexterActivity;
import com.velnetia.printage.DeviceMedia;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.TestApp;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * The editor (ImagePreview) and Rearrange as a user meets them: photos picked as ChoosePhoto's
 * Next leaves them, then the editor from Main, its controls clicked and its canvas looked at.
 * The shop sells canvas (the default mode, whose order page prices canvas only); prints and books
 * run in the cart mode (AppInfo.forceNoCanvasPreview), where the editor leaves the order to the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	static final int RED = 0xd02020, BLUE = 0x2020d0, GREEN = 0x20b020, YELLOW = 0xe0e020, BROWN = 0xa06040;
	static final int CANVAS = 50, PRINT = 0, BOOK = 3;

	ActivityController<Main> app;
	ImagePreview p;

	@After
	public void quit() {
		AppInfo.forceNoCanvasPreview = false;
		if (app != null) app.close();
	}

	/** A w x h photo, its left half one colour and its right half another. */
	static int[] photo(int w, int h, int left, int right) {
		return new int[]{w, h, left, right};
	}

	/**
	 * Starts Main, chooses the product and leaves the photos as ChoosePhoto's Next does (each
	 * resized on disk beside its "-ori" copy and "-Thumb" thumbnail, the image list filled and
	 * stored, the page count set), then opens the editor and waits for its first drawing.
	 */
	void open(int productId, int[]... photos) throws Exception {
		app = TestApp.start();
		ImageModels.newInstance();
		FrameModels.newInstance();
		OrderModel.newInstance();
		ImageModels.setReplaceIdSet(null);
		ProductInfo.setCurProduct(ProductInfo.getId(productId));
		String product = ProductInfo.curProduct.productName;
		ImageModels list = ImageModels.getInstance();
		for (int i = 0; i < photos.length; i++) list.add(picture(i, photos[i]));
		Main.localStorageW.putString(product + "ImageList", new Gson().toJson(list)).apply();
		ProductInfo.curProduct.pageNum = ProductInfo.curProduct.group.equals("GROUP_BOOK") ? ProductInfo.curProduct.limit.min : ProductInfo.curProduct.limit.max;
		Main.navigate("ImagePreview", 1);
		TestApp.settle(300);
		if (Main.curPage.equals("ImagePreview")) editor();	// books go to Rearrange first
	}

	static ImageModels.ImageModel picture(int id, int[] spec) throws Exception {
		int w = spec[0], h = spec[1];
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, x < w / 2 ? spec[2] : spec[3]);
		File dir = new File(AppInfo.appPath, ProductInfo.curProduct.productName + "-imageDB");
		dir.mkdirs();
		File file = new File(dir, "photo" + id + "-" + spec[2] + ".jpg");
		ImageIO.write(img, "jpg", file);
		ImageIO.write(img, "jpg", new File(file + "-ori"));
		BufferedImage thumb = new BufferedImage(w / 4, h / 4, BufferedImage.TYPE_INT_RGB);
		thumb.getGraphics().drawImage(img, 0, 0, w / 4, h / 4, null);
		ImageIO.write(thumb, "jpg", new File(file + "-" + AppInfo.filterType[0]));
		ImageModels.ImageModel m = new ImageModels.ImageModel();
		m.id = id;
		m.name = file.getName();
		m.fullPath = m.thumbPath = m.URL = file.getPath();
		m.width = m.original_width = w;
		m.height = m.original_height = h;
		m.orientation = Math.round(0.8f * w) > h ? "L" : Math.round(0.8f * h) > w ? "P" : "S";
		return m;
	}

	/** The editor page once it has drawn. */
	void editor() {
		TestApp.settle(300);
		p = (ImagePreview) Main.mNavigator.findFragmentByTag("ImagePreview");
		drawn();
	}

	void drawn() {
		TestApp.settle(200);
		assertTrue(TestApp.settleUntil(() -> !p.drawing, 20000));
		TestApp.settle(200);
	}

	void click(View v) {
		v.performClick();
		drawn();
	}

	/** A footer tab (components.Button: the click goes to its inner view). */
	void tab(String tag) {
		click(((ViewGroup) p.mView.findViewWithTag(tag)).getChildAt(0));
	}

	View item(RecyclerView list, int position) {
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Presses the right-hand (OK) button of the alert on screen. */
	void ok() {
		Alert alert = (Alert) ShadowDialog.getLatestDialog();
		ViewGroup buttons = alert.findViewById(R.id.alert_button_wrapper);
		buttons.getChildAt(buttons.getChildCount() - 1).performClick();
		TestApp.settle(300);
	}

	/** Taps a card of the order page: the editor opens on that page. */
	void edit(int card) {
		TestApp.settleUntil(() -> p.mRecyclerViewP.findViewHolderForAdapterPosition(card) != null, 40000);	// laid out
		click(item(p.mRecyclerViewP, card).findViewById(R.id.canvas_preview_icon));
	}

	/** The colour the page shows at (fx, fy) of the canvas view. */
	int at(float fx, float fy) {
		Bitmap b = Bitmap.createBitmap(p.mCanvas.getWidth(), p.mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
		p.mCanvas.draw(new Canvas(b));
		return b.getPixel(Math.round(fx * (b.getWidth() - 1)), Math.round(fy * (b.getHeight() - 1)));
	}

	static boolean near(int c, int rgb) {
		return Math.abs(Color.red(c) - Color.red(rgb)) < 30 && Math.abs(Color.green(c) - Color.green(rgb)) < 30 && Math.abs(Color.blue(c) - Color.blue(rgb)) < 30;
	}

	static boolean grey(int c) {
		return Math.abs(Color.red(c) - Color.green(c)) < 6 && Math.abs(Color.green(c) - Color.blue(c)) < 6;
	}

	static int luma(int c) {
		return (Color.red(c) * 77 + Color.green(c) * 150 + Color.blue(c) * 29) >> 8;
	}

	/** The TextView under v that shows exactly this text, or null. */
	static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static boolean shows(View v, String text) {
		return withText(v, text) != null;
	}

	String title() {
		return String.format(WordingModels.wordingCurrent.image_preview_photoPage, p.pageNameList[p.curCanvas], p.canvasNum);
	}

	/** Runs the screen's frames (and so its view animations) for ms. */
	void frames(int ms) {
		View root = app.get().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		for (int t = 0; t < ms; t += 50) {
			root.draw(new Canvas(b));
			TestApp.settle(50);
		}
	}

	static void touch(View v, long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static void pinch(View v, long down, int action, float cx, float cy, float half) {
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		for (int i = 0; i < 2; i++) {
			props[i].id = i;
			coords[i].x = cx + (i == 0 ? -half : half);
			coords[i].y = cy;
			coords[i].pressure = coords[i].size = 1;
		}
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	void doubleTap(View v) {
		for (int i = 0; i < 2; i++) {
			long down = SystemClock.uptimeMillis();
			touch(v, down, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f);
			touch(v, down, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f);
			TestApp.settle(50);
		}
		frames(600);
	}

	int borderBarMargin() {
		return ((FrameLayout.LayoutParams) p.mBorderBar.getLayoutParams()).leftMargin;
	}

	// ---- the jobs, canvas (the shop's products) -------------------------------------------------

	@Test
	public void photosFillTheCanvasFramesAndEachPageShowsItsPhoto() throws Exception {
		open(CANVAS, photo(1200, 1200, RED, RED), photo(1600, 1200, GREEN, GREEN), photo(1200, 1600, BLUE, BLUE));

		// one frame per photo, from the frame config's canvas frame; a thumbnail for each card
		assertEquals(3, p.frameList.size());
		for (int i = 0; i < 3; i++) {
			FrameModels.FrameModel f = p.frameList.get(i);
			assertEquals(Arrays.asList(i), f.contentImg);
			assertEquals("canvas20x20-icon-1", f.layout.borderName);
			assertEquals("canvas-square.png", f.layout.image);
			assertTrue(new File(f.thumbURL).exists());
		}
		// the order page lists the three cards and an "add more" card, and prices three tiles
		assertTrue(p.canvasPreviewVisible);
		assertEquals(4, p.mAdapterP.getItemCount());
		assertTrue(shows(p.mView, String.format(WordingModels.wordingCurrent.canvas_preview_item_info, 3, "")));

		edit(1);
		assertFalse(p.canvasPreviewVisible);
		assertTrue(shows(p.mView, title()));
		assertEquals("2", p.pageNameList[p.curCanvas]);
		assertTrue(near(at(0.5f, 0.5f), GREEN));
	}

	@Test
	public void filtersAndBasicAdjustmentsChangeThePicture() throws Exception {
		open(CANVAS, photo(1200, 1200, BROWN, BROWN));
		edit(0);
		assertTrue(p.filterBarVisible);
		assertEquals(AppInfo.filterType.length, p.mAdapterF.getItemCount());
		int before = at(0.5f, 0.5f);
		assertTrue(near(before, BROWN));

		// Mono turns the photo grey; tapped again it shows its strength slider, which at 0 takes it back
		View mono = item(p.mRecyclerViewF, Arrays.asList(AppInfo.filterType).indexOf("Mono"));
		click(mono);
		assertEquals("Mono", p.frameItem.filterImg.get(0).type);
		assertTrue(grey(at(0.5f, 0.5f)));
		click(mono);
		assertEquals(View.VISIBLE, p.filterWrapper.getVisibility());
		p.filterStrengthBar.setProgress(0);
		drawn();
		assertTrue(near(at(0.5f, 0.5f), before));

		// the basic category: brightness up makes it lighter
		click(item(p.mRecyclerViewC, 1));
		assertEquals(AppInfo.basicType.length, p.mAdapterF.getItemCount());
		click(item(p.mRecyclerViewF, Arrays.asList(AppInfo.basicType).indexOf("Brightness")));
		p.filterStrengthBar.setProgress(230);
		drawn();
		assertEquals(230, p.frameItem.filterImg.get(0).brightness);
		assertTrue(luma(at(0.5f, 0.5f)) > luma(before) + 25);
	}

	@Test
	public void rotateButtonTurnsThePhoto() throws Exception {
		open(CANVAS, photo(1200, 1200, RED, BLUE));
		edit(0);
		assertTrue(near(at(0.3f, 0.5f), RED) && near(at(0.7f, 0.5f), BLUE));

		click(p.mView.findViewById(R.id.image_preview_rotate_button));
		assertEquals(Arrays.asList(1), p.frameItem.rotateImg);
		assertTrue(near(at(0.5f, 0.3f), RED) && near(at(0.5f, 0.7f), BLUE));
	}

	@Test
	public void dragAndPinchInTheImageAreaPanAndZoom() throws Exception {
		open(CANVAS, photo(1600, 1200, RED, BLUE));
		edit(0);
		View content = p.mView.findViewById(R.id.image_preview_content);
		int x0 = p.frameItem.transformImg.get(0).x;
		assertTrue(near(at(0.55f, 0.5f), BLUE));

		// the finger drags the photo to the right: more of its left (red) half comes in
		long down = SystemClock.uptimeMillis();
		float cx = content.getWidth() / 2f, cy = content.getHeight() / 2f;
		touch(content, down, MotionEvent.ACTION_DOWN, cx, cy);
		for (int i = 1; i <= 5; i++) touch(content, down, MotionEvent.ACTION_MOVE, cx + 60 * i, cy);
		touch(content, down, MotionEvent.ACTION_UP, cx + 300, cy);
		drawn();
		FrameModels.FrameModel.TransformImg t = p.frameItem.transformImg.get(0);
		assertTrue(t.x < x0);
		assertTrue(near(at(0.55f, 0.5f), RED));

		// two fingers spread apart zoom in
		down = SystemClock.uptimeMillis();
		touch(content, down, MotionEvent.ACTION_DOWN, cx - 50, cy);
		pinch(content, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 50);
		for (int i = 1; i <= 10; i++) pinch(content, down, MotionEvent.ACTION_MOVE, cx, cy, 50 + 30 * i);
		pinch(content, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 350);
		touch(content, down, MotionEvent.ACTION_UP, cx - 350, cy);
		drawn();
		assertTrue(t.r > 1.5f);
		assertEquals(Math.round(t.wf / t.r), t.w);
	}

	@Test
	public void pageArrowsAndThumbnailGalleryMoveBetweenPages() throws Exception {
		open(CANVAS, photo(1200, 1200, RED, RED), photo(1200, 1200, GREEN, GREEN), photo(1200, 1200, BLUE, BLUE));
		edit(0);

		click(p.mView.findViewById(R.id.image_preview_naviNext));
		assertEquals(1, p.curFrameOrder);
		assertTrue(shows(p.mView, title()) && near(at(0.5f, 0.5f), GREEN));
		click(p.mView.findViewById(R.id.image_preview_naviPre));
		click(p.mView.findViewById(R.id.image_preview_naviPre));
		assertEquals(2, p.curFrameOrder);
		assertTrue(near(at(0.5f, 0.5f), BLUE));

		click(p.mView.findViewById(R.id.image_preview_gallery_button));
		assertTrue(p.thumbGalleryVisible);
		assertEquals(3, p.mAdapterG.getItemCount());
		click(item(p.mRecyclerViewG, 0));
		assertEquals(0, p.curFrameOrder);
		assertTrue(near(at(0.5f, 0.5f), RED));
	}

	@Test
	public void replaceAndAddMorePhotosGoBackToTheAlbums() throws Exception {
		open(CANVAS, photo(1200, 1200, RED, RED), photo(1200, 1200, GREEN, GREEN));
		edit(1);

		// replace: the album comes back with this photo marked, and its new photo takes its place
		click(p.mView.findViewById(R.id.image_preview_switch_button));
		ok();
		assertEquals("ChooseAlbum", Main.curPage);
		assertArrayEquals(new int[]{1}, ImageModels.getReplaceIdSet());
		ImageModels.getInstance().replace(picture(1, photo(1200, 1200, BLUE, BLUE)));
		Main.navigate("ImagePreview", 1);
		editor();
		edit(1);
		assertEquals(Arrays.asList(1), p.frameItem.contentImg);
		assertTrue(near(at(0.5f, 0.5f), BLUE));

		// add: the gallery's "add more photos" goes to the albums with nothing to replace
		click(p.mView.findViewById(R.id.image_preview_gallery_button));
		click(p.mView.findViewById(R.id.image_preview_gallery_footer));
		assertEquals("ChooseAlbum", Main.curPage);
		assertNull(ImageModels.getReplaceIdSet());
	}

	@Test
	public void deleteRemovesThePageAndDeletingTheLastClearsTheWork() throws Exception {
		open(CANVAS, photo(1200, 1200, RED, RED), photo(1200, 1200, GREEN, GREEN));
		edit(0);

		click(p.mView.findViewById(R.id.image_preview_delete_button));
		ok();
		drawn();	// the next page is drawn in its place
		assertEquals(1, p.frameList.size());
		assertEquals(1, ImageModels.getInstance().size());
		assertTrue(near(at(0.5f, 0.5f), GREEN));

		click(p.mView.findViewById(R.id.image_preview_delete_button));
		ok();
		assertEquals("ChooseAlbum", Main.curPage);
		assertEquals(0, FrameModels.getInstance().size());
		assertEquals(0, ImageModels.getInstance().size());
	}

	@Test
	public void plusAndMinusSetTheCopiesOfACard() throws Exception {
		open(CANVAS, photo(1200, 1200, RED, RED), photo(1200, 1200, GREEN, GREEN));
		View card = p.mRecyclerViewP.findViewHolderForAdapterPosition(0).itemView;

		click(card.findViewById(R.id.canvas_preview_plus));
		assertEquals(2, p.frameList.get(0).count);
		assertEquals("2", ((TextView) card.findViewById(R.id.canvas_preview_qty)).getText().toString());
		assertTrue(shows(p.mView, String.format(WordingModels.wordingCurrent.canvas_preview_item_info, 3, "")));

		click(card.findViewById(R.id.canvas_preview_minus));
		assertEquals(1, p.frameList.get(0).count);
		// below one it asks, then deletes the card
		click(card.findViewById(R.id.canvas_preview_minus));
		ok();
		assertEquals(1, p.frameList.size());
		assertEquals(Arrays.asList(1), p.frameList.get(0).contentImg);
	}

	@Test
	public void trimLinesSwitchOffAndASmallPhotoIsWarnedAbout() throws Exception {
		open(CANVAS, photo(1200, 1200, GREEN, GREEN), photo(300, 300, BLUE, BLUE));

		// the small photo's card carries the warning, and tapping it explains
		assertFalse(p.frameList.get(0).lowRes);
		assertTrue(p.frameList.get(1).lowRes);
		View warn = p.mRecyclerViewP.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.canvas_preview_warn);
		assertEquals(View.VISIBLE, warn.getVisibility());
		click(warn);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_msg)).getText().toString().startsWith(WordingModels.wordingCurrent.tx_reso_low));
		ShadowDialog.getLatestDialog().dismiss();

		// canvas shows its trim lines (pink) until the trim button turns them off
		edit(0);
		assertTrue(p.drawTrimLine);
		int pink = Color.rgb(250, 73, 160);
		assertTrue(count(pink) > 100);
		click(p.mView.findViewById(R.id.image_preview_trim_button));
		assertFalse(p.drawTrimLine);
		assertEquals(0, count(pink));
	}

	int count(int rgb) {
		Bitmap b = Bitmap.createBitmap(p.mCanvas.getWidth(), p.mCanvas.getHeight(), Bitmap.Config.ARGB_8888);
		p.mCanvas.draw(new Canvas(b));
		int n = 0;
		for (int y = 0; y < b.getHeight(); y += 2) for (int x = 0; x < b.getWidth(); x++) if (near(b.getPixel(x, y), rgb)) n++;
		return n;
	}

	@Test
	public void workIsSavedAndComesBackWhenTheProductIsOpenedAgain() throws Exception {
		open(CANVAS, photo(1200, 1200, RED, BLUE), photo(1200, 1200, GREEN, GREEN));
		click(p.mRecyclerViewP.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.canvas_preview_plus));
		edit(0);
		click(p.mView.findViewById(R.id.image_preview_rotate_button));
		// back twice: to the order page, then to the albums, which saves the work
		app.get().onBackPressed();
		drawn();
		app.get().onBackPressed();
		TestApp.settle(300);
		assertEquals("ChooseAlbum", Main.curPage);

		// the app is opened again later, on a device with an album, and the same product tapped
		app.close();
		ImageModels.newInstance();
		FrameModels.newInstance();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		DeviceMedia.install();
		DeviceMedia.addPhoto(new File(AppInfo.appPath, "DCIM"), "Camera", "a.jpg", 1200, 1200, RED, 1);
		app = TestApp.start();
		Robolectric.buildActivity(DexterActivity.class).setup();	// the system's storage request, granted
		TestApp.settle(300);
		productRow(app.get().findViewById(R.id.main_page), ProductInfo.getId(CANVAS)).performClick();
		assertTrue(TestApp.settleUntil(() -> "ChooseAlbum".equals(Main.curPage), 5000));
		TestApp.settle(300);
		assertEquals(2, FrameModels.getInstance().size());
		Main.navigate("ImagePreview", 1);
		editor();
		assertEquals(2, p.frameList.get(1).count);
		edit(0);
		assertEquals(Arrays.asList(1), p.frameItem.rotateImg);
		assertTrue(near(at(0.5f, 0.3f), RED) && near(at(0.5f, 0.7f), BLUE));
	}

	static View productRow(View v, Integer row) {
		if (v.getId() == R.id.choose_product_item_click && row.equals(v.getTag())) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = productRow(((ViewGroup) v).getChildAt(i), row);
			if (found != null) return found;
		}
		return null;
	}

	// ---- prints and books (cart mode) ------------------------------------------------------------

	@Test
	public void borderBarOpensClosesAndSwitchesBorderAndLayout() throws Exception {
		AppInfo.forceNoCanvasPreview = true;
		open(PRINT, photo(1200, 1800, RED, RED));
		assertEquals(2, p.curBorderInfo.size());
		assertTrue(p.borderBarVisible);
		assertEquals(0, borderBarMargin());
		assertEquals("photo4x6-white-P.png", p.frameItem.layout.image);
		assertEquals(Color.WHITE, at(0.35f, 0.045f));

		// a double tap on the photo slides the bar away and back
		View content = p.mView.findViewById(R.id.image_preview_content);
		doubleTap(content);
		assertFalse(p.borderBarVisible);
		assertEquals(-p.borderBarWidth, borderBarMargin());
		doubleTap(content);
		assertTrue(p.borderBarVisible);
		assertEquals(0, borderBarMargin());

		// the second border (no white edge), then tapping it again turns the layout
		click(item(p.mRecyclerView, 1));
		assertEquals(1, p.frameItem.borderId);
		assertEquals("photo4x6-none-P.png", p.frameItem.layout.image);
		assertTrue(near(at(0.35f, 0.045f), RED));
		click(item(p.mRecyclerView, 1));
		assertEquals("photo4x6-none-L.png", p.frameItem.layout.image);
	}

	/** A book of five photos: Rearrange comes first, its Next opens the editor on the cover. */
	void openBook() throws Exception {
		AppInfo.forceNoCanvasPreview = true;
		open(BOOK, photo(1200, 1200, RED, RED), photo(1200, 1200, GREEN, GREEN), photo(1200, 1200, BLUE, BLUE),
				photo(1200, 1200, YELLOW, YELLOW), photo(1200, 1200, BROWN, BROWN));
	}

	Rearrange rearrange() {
		assertEquals("Rearrange", Main.curPage);
		return (Rearrange) Main.mNavigator.findFragmentByTag("Rearrange");
	}

	@Test
	public void textTypedOnTheCoverShowsAndTheStylePanelSetsItForAll() throws Exception {
		openBook();
		withText(rearrange().mView, WordingModels.wordingCurrent.rearrange_headerNext).performClick();
		editor();
		assertEquals(3, p.frameItem.layout.textPos.size());
		int inkBefore = count(Color.BLACK);

		tab("tabText");
		assertTrue(p.textInputVisible);
		((EditText) p.mView.findViewById(R.id.image_preview_text_input).findViewWithTag(0)).setText("My Year");
		click(p.mView.findViewById(R.id.close));
		assertFalse(p.textInputVisible);
		assertEquals("My Year", p.frameItem.contentTxt.get(0).text);
		assertEquals("My Year", p.frameItem.contentTxt.get(2).text);	// the spine follows the title
		assertTrue(count(Color.BLACK) > inkBefore + 50);

		// style panel: colour, size, font, alignment of the title, then apply to all
		tab("tabText");
		click(p.mView.findViewById(R.id.gear));
		assertTrue(p.textSettingVisible);
		pick(p.mColorPicker, 2);
		pick(p.mSizePicker, 0);
		pick(p.mFontPicker, 1);
		pick(p.mAlignPicker, 2);
		FrameModels.FrameModel.ContentTxt title = p.frameItem.contentTxt.get(0);
		assertEquals(AppInfo.fontColor[2], title.color);
		assertEquals(p.frameItem.layout.textPos.get(0).size[0], title.size);
		assertEquals(AppInfo.fontFile[1], title.font);
		assertEquals("2", title.align);
		assertTrue(count(Color.RED) > 50);
		ViewGroup applyAll = (ViewGroup) ((ViewGroup) p.mView.findViewById(R.id.image_preview_text_setting_buttonC)).getChildAt(0);
		click(applyAll.getChildAt(0));
		ok();
		for (FrameModels.FrameModel.ContentTxt t : p.frameList.get(0).contentTxt) {
			assertEquals(AppInfo.fontColor[2], t.color);
			assertEquals(AppInfo.fontFile[1], t.font);
			assertEquals("2", t.align);
		}
	}

	void pick(com.velnetia.printage.components.Picker picker, int position) {
		picker.mPicker.setSelection(position);
		drawn();
	}

	@Test
	public void bookPageCountPickerAddsAndRemovesPages() throws Exception {
		openBook();
		withText(rearrange().mView, WordingModels.wordingCurrent.rearrange_headerNext).performClick();
		editor();
		int pages = ProductInfo.curProduct.limit.min;
		assertEquals(pages, p.frameList.size());

		pick(p.mPageNumPicker, 1);	// two pages more
		assertEquals(pages + 2, p.frameList.size());
		assertEquals(pages + 2, ProductInfo.curProduct.pageNum);
		assertEquals(5, ImageModels.getInstance().size());
		pick(p.mPageNumPicker, 0);
		assertEquals(pages, p.frameList.size());
		assertEquals(pages, ProductInfo.curProduct.pageNum);
	}

	@Test
	public void pagesAreAlsoAddedToABookWhoseStoredLayoutIsNotPhoto() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("localStorage", 0).edit().putString("book3BookLayout", "memo").apply();
		openBook();
		withText(rearrange().mView, WordingModels.wordingCurrent.rearrange_headerNext).performClick();
		editor();
		pick(p.mPageNumPicker, 1);	// two pages more
		assertEquals(ProductInfo.curProduct.limit.min + 2, p.frameList.size());
	}

	@Test
	public void rearrangeDragMovesAPageAndTheEditorKeepsTheNewOrder() throws Exception {
		openBook();
		Rearrange r = rearrange();
		// the grid: every page of the book with its name
		assertEquals(ProductInfo.curProduct.limit.min, r.mRecyclerView.getAdapter().getItemCount());
		assertTrue(shows(r.mRecyclerView, WordingModels.wordingCurrent.image_preview_cover));

		// a long press on page 1 drags it onto page 2
		RecyclerView grid = r.mRecyclerView;
		View a = grid.getChildAt(1), b = grid.getChildAt(2);
		float y = a.getTop() + a.getHeight() / 2f, ax = a.getLeft() + a.getWidth() / 2f, bx = b.getLeft() + b.getWidth() / 2f;
		ShadowChoreographer.setPaused(true);	// the drag animates every frame: frames come only as time passes
		long down = SystemClock.uptimeMillis();
		touch(grid, down, MotionEvent.ACTION_DOWN, ax, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		for (int i = 1; i <= 10; i++) {
			touch(grid, down, MotionEvent.ACTION_MOVE, ax + (bx - ax) * i / 10, y);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		touch(grid, down, MotionEvent.ACTION_UP, bx, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ShadowChoreographer.setPaused(false);
		assertEquals(2, r.simpleFrames.get(1).id);
		assertEquals(1, r.simpleFrames.get(2).id);

		// Next: the editor has the new order, opens on the cover, and page 1 shows the blue photo
		withText(r.mView, WordingModels.wordingCurrent.rearrange_headerNext).performClick();
		editor();
		assertEquals(Arrays.asList(2), p.frameList.get(1).contentImg);
		assertEquals(Arrays.asList(1), p.frameList.get(2).contentImg);
		assertEquals(0, p.curFrameOrder);
		click(p.mView.findViewById(R.id.image_preview_naviNext));
		assertTrue(near(at(0.5f, 0.5f), BLUE));
	}

	// ---- the rules the jobs rest on --------------------------------------------------------------

	@Test
	public void eachPhotoGetsTheLayoutOfItsOrientationAndABookIsPaddedToItsPageCount() throws Exception {
		AppInfo.forceNoCanvasPreview = true;
		open(PRINT, photo(1200, 1600, RED, RED), photo(1600, 1200, GREEN, GREEN));
		assertEquals("photo4x6-white-P.png", p.frameList.get(0).layout.image);
		assertEquals("photo4x6-white-L.png", p.frameList.get(1).layout.image);
		app.close();

		openBook();
		FrameModels frames = FrameModels.getInstance();
		assertEquals(ProductInfo.curProduct.limit.min, frames.size());
		assertEquals("book-cover.png", frames.get(0).layout.image);
		for (int i = 0; i < 5; i++) assertEquals(Arrays.asList(i), frames.get(i).contentImg);
		for (int i = 5; i < frames.size(); i++) assertEquals(-1, (int) frames.get(i).contentImg.get(0));
	}

	@Test
	public void nativeFiltersOnKnownPixels() throws Exception {
		app = TestApp.start();
		ImagePreview editor = new ImagePreview();
		int[] colours = {0xffc06040, 0xff4060c0, 0xff808080, 0xff20a040};

		// basic adjustments at 128 leave every pixel as it was; saturation 0 makes grey
		Bitmap b = bitmap(colours);
		editor.basicFilter(b, 128, 128, 128, 128, Main.mContext);
		assertArrayEquals(colours, pixels(b));
		editor.basicFilter(b, 128, 128, 0, 128, Main.mContext);
		for (int c : pixels(b)) assertTrue(grey(c));
		b = bitmap(colours);
		editor.basicFilter(b, 200, 128, 128, 128, Main.mContext);
		for (int i = 0; i < colours.length; i++) assertTrue(luma(pixels(b)[i]) > luma(colours[i]));

		// Mono makes grey; strength 0 and the "Thumb" (no filter) entry change nothing
		b = bitmap(colours);
		editor.specialFilter(b, "Mono", 256, 0, 0, 2, 2, new byte[0], Main.mContext);
		for (int c : pixels(b)) assertTrue(grey(c));
		b = bitmap(colours);
		editor.specialFilter(b, "Mono", 0, 0, 0, 2, 2, new byte[0], Main.mContext);
		assertArrayEquals(colours, pixels(b));
		b = bitmap(colours);
		editor.specialFilter(b, AppInfo.filterType[0], 256, 0, 0, 2, 2, new byte[0], Main.mContext);
		assertArrayEquals(colours, pixels(b));
	}

	static Bitmap bitmap(int[] colours) {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.setPixels(colours, 0, 2, 0, 0, 2, 2);
		return b;
	}

	static int[] pixels(Bitmap b) {
		int[] px = new int[4];
		b.getPixels(px, 0, 2, 0, 0, 2, 2);
		return px;
	}
}
