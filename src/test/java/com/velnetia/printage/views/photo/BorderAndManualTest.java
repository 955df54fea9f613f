/*
 * Drives Main through the border page, the canvas manual and the editor. It also checks the
 * bundled frame config for every product. Main is started before each test and closed after it.
 * openPhotos sets the product, empties the image and frame lists, and writes, resizes and lists
 * one blue photo before going to ChoosePhoto. header presses a header button by its child index.
 * row and checked find option rows through the tag on their check mark. Chosen options are read
 * back from localStorage and from the editor's fields.
 */
package com.velnetia.printage.views.photo;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.TestApp;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.BorderColorInfo;
import com.velnetia.printage.models.ClipInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The border page and the manual between the photo list and the editor, and the border data they
 * rest on. Each flow starts where ChoosePhoto is entered from the album page: the product chosen
 * and one resized photo in the image list.
 */
@RunWith(RobolectricTestRunner.class)
public class BorderAndManualTest {

	ActivityController<Main> app;
	Main main;

	@Before
	public void start() throws IOException {
		app = TestApp.start();
		main = app.get();
	}

	@After
	public void stop() {
		app.close();
	}

	/** ChoosePhoto for the product with productId, holding one photo, as the album page opens it. */
	void openPhotos(int productId) throws IOException {
		ProductInfo.setCurProduct(ProductInfo.getId(productId));
		// Clearing both lists matters when a test calls openPhotos more than once: photos and
		// frames from the earlier visit would otherwise stay.
		ImageModels.resetInstance();
		FrameModels.resetInstance();
		File photo = new File(AppInfo.appPath, "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The flag is true only for GROUP_CANVAS products; resizeImage writes the "-ori" copy only
		// when it is set.
		Util.resizeOutParams resized = Util.resizeImage(photo.getPath(), 1, ProductInfo.curProduct.group.equals("GROUP_CANVAS"));
		ImageModels.ImageModel image = new ImageModels.ImageModel();
		// fullPath and thumbPath keep the unresized file, while URL and the size come from the
		// resized one.
		image.fullPath = image.thumbPath = photo.getPath();
		image.URL = resized.URL;
		image.width = resized.width;
		image.height = resized.height;
		ImageModels.getInstance().add(image);
		AlbumModel.curAlbum = null;
		Main.navigate("ChoosePhoto", 1);
		TestApp.settle(300);
	}

	/**
	 * The tests press child 2 to go on, and child 0 for back or the manual's "No Show". The 1000
	 * ms settle lets the page change finish.
	 */
	void header(int headerId, int button) {
		((ViewGroup) main.findViewById(headerId)).getChildAt(button).performClick();
		TestApp.settle(1000);
	}

	/**
	 * Tags such as "layout1" or "font1" sit on the check mark, so the clickable row is its parent.
	 */
	View row(String checkTag) {
		return (View) main.findViewById(R.id.main_page).findViewWithTag(checkTag).getParent();
	}

	/**
	 * Searches depth first and returns the view itself when it already matches. Returns null when
	 * no view under it has the type.
	 */
	static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * An option counts as chosen when its check mark is visible.
	 */
	boolean checked(String checkTag) {
		return main.findViewById(R.id.main_page).findViewWithTag(checkTag).getVisibility() == View.VISIBLE;
	}

	@Test
	public void borderDateAndFontChosenForPrintsAreKept() throws IOException {
		openPhotos(0);	// 4x6 prints: white border or none
		header(R.id.choose_photo_header, 2);
		assertEquals("ChooseBorderColor", Main.curPage);
		assertTrue(checked("layout0"));

		row("layout1").performClick();
		// The first Switch inside the border content item is the date stamp switch.
		first(main.findViewById(R.id.choose_border_color_content_item), Switch.class).performClick();	// date stamp
		row("font1").performClick();
		assertTrue(checked("layout1") && !checked("layout0") && checked("font1") && !checked("font0"));

		header(R.id.choose_border_color_header, 0);
		assertEquals("ChoosePhoto", Main.curPage);
		// Leaving the page stores each choice under a key that starts with the product's prefix,
		// here photo4x6.
		assertEquals(1, Main.localStorage.getInt("photo4x6DefaultBorder", 0));
		assertTrue(Main.localStorage.getBoolean("photo4x6UseDate", false));
		assertEquals(1, Main.localStorage.getInt("photo4x6DefaultFont", 0));

		header(R.id.choose_photo_header, 2);
		assertEquals("ChooseBorderColor", Main.curPage);
		// On a second visit the page reads the stored choices back, not the defaults.
		assertTrue(checked("layout1") && !checked("layout0") && checked("font1"));
	}

	@Test
	public void wrapChosenForACanvasReachesTheEditor() throws IOException {
		openPhotos(51);	// canvas2: solid edges or the photo wrapped round them
		header(R.id.choose_photo_header, 2);
		assertEquals("ChooseBorderColor", Main.curPage);
		row("layout1").performClick();
		header(R.id.choose_border_color_header, 2);
		// The editor needs longer to load and draw than a plain page change.
		TestApp.settle(2000);

		assertEquals("ImagePreview", Main.curPage);
		ImagePreview editor = (ImagePreview) Main.mNavigator.findFragmentByTag("ImagePreview");
		// The layout row clicked on the border page arrives in the editor as defaultBorder 1.
		assertEquals(1, editor.defaultBorder);
		assertTrue(editor.canvasCrop);
		FrameModels frames = FrameModels.getInstance();
		assertEquals(1, frames.size());
		assertEquals("canvas20x20-icon-1", frames.get(0).layout.borderName);
		// wrap mode keeps a margin of the photo for the sides, inside the photo
		assertTrue(editor.canvasExtend[0] > 0 && editor.canvasExtend[1] > 0);
		FrameModels.FrameModel.TransformImg crop = frames.get(0).transformImg.get(0);
		// Only the x axis is checked: the crop must keep canvasExtend[0] clear on both sides, so x
		// >= extend and x + w <= wo - extend.
		assertTrue(crop.x >= editor.canvasExtend[0] && crop.x + crop.w <= crop.wo - editor.canvasExtend[0]);
	}

	@Test
	public void canvasManualShowsUntilTheUserStopsIt() throws IOException {
		openPhotos(50);	// the canvas has one border, so no border page
		header(R.id.choose_photo_header, 2);
		assertEquals("Manual", Main.curPage);
		// The manual shows a single image for this product.
		assertEquals(1, ((LinearLayout) main.findViewById(R.id.manual_image_content)).getChildCount());
		header(R.id.manual_header, 2);
		assertEquals("ImagePreview", Main.curPage);

		openPhotos(50);
		header(R.id.choose_photo_header, 2);
		assertEquals("Manual", Main.curPage);
		header(R.id.manual_header, 0);	// "No Show"
		assertEquals("ImagePreview", Main.curPage);
		// "No Show" still goes on to the editor, and it stores the flag that later visits read.
		assertTrue(Main.localStorage.getBoolean("canvasStopShowManual", false));

		openPhotos(50);
		header(R.id.choose_photo_header, 2);
		// With the flag set, ChoosePhoto's next skips the manual and opens the editor.
		assertEquals("ImagePreview", Main.curPage);
	}

	boolean asset(String path) {
		try {
			// Strips the "/android_asset/" prefix, since AssetManager paths are relative to the
			// assets folder. Returns false when the file cannot be opened.
			main.getAssets().open(path.replace("/android_asset/", "")).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Collects each border's imagePure, which is what a border row's group names are matched
	 * against.
	 */
	ArrayList<String> names(ArrayList<ImagePreview.BorderInfo> borders) {
		ArrayList<String> names = new ArrayList<>();
		for (ImagePreview.BorderInfo b : borders) names.add(b.imagePure);
		return names;
	}

	@Test
	public void bundledFrameConfigGivesEveryProductItsBordersAndArt() throws Exception {
		// Parses the bundled frameConfig text into the JSON the editor reads.
		AppInfo.borderInfo = new JSONObject(AppInfo.frameConfig);
		// The border table needs one row list per product, in product order.
		assertEquals(ProductInfo.products.size(), BorderColorInfo.border.size());
		for (int id = 0; id < ProductInfo.products.size(); id++) {
			ProductInfo.setCurProduct(id);
			String product = ProductInfo.curProduct.productName;
			ImagePreview editor = new ImagePreview();
			// Fills the cover, page and back border lists for the current product.
			editor.prepareBorderInfo();
			assertFalse(product, editor.curBorderInfoCover.isEmpty());

			// every border row names groups the config has, so no choice falls back to border 0
			for (BorderColorInfo.BorderColor row : BorderColorInfo.border.get(id)) {
				assertTrue(product + " " + row.image, asset("borderColor/" + row.image));
				for (String group : row.set) assertTrue(product + " " + group, names(editor.curBorderInfoCover).contains(group));
				for (String group : row.pageSet) assertTrue(product + " " + group, names(editor.curBorderInfoPage).contains(group));
			}

			ArrayList<ImagePreview.BorderInfo> all = new ArrayList<>(editor.curBorderInfoCover);
			all.addAll(editor.curBorderInfoPage);
			all.addAll(editor.curBorderInfoBack);
			for (ImagePreview.BorderInfo border : all) {
				assertTrue(border.image, asset(border.image));
				for (FrameModels.Layout layout : border.layouts) {
					assertTrue(layout.image, asset("border/" + layout.image));
					assertFalse(product, layout.imgPos.isEmpty());
					for (String outline : new String[]{layout.outlineName, layout.outlineNameL, layout.outlineNameR})
						assertTrue(outline, outline.isEmpty() || asset("outline/" + outline));
					// book pages: the clip the editor takes off each side of the spread is the layout's own
					for (int k = 0; layout.clipL[0] >= 0 && k < 4; k++) {
						assertEquals(product, ClipInfo.book3.left[k], layout.clipL[k], 0);
						assertEquals(product, ClipInfo.book3.right[k], layout.clipR[k], 0);
					}
				}
			}
			if (ProductInfo.curProduct.group.equals("GROUP_BOOK")) {
				// Books keep separate list objects for the cover, page and back borders.
				assertNotSame(product, editor.curBorderInfoCover, editor.curBorderInfoPage);
				assertNotSame(product, editor.curBorderInfoPage, editor.curBorderInfoBack);
				// The back cover's first layout clips by the same book3 left values as the pages.
				for (int k = 0; k < 4; k++) assertEquals(product, ClipInfo.book3.left[k], editor.curBorderInfoBack.get(0).layouts.get(0).clip[k], 0);
			}
		}
	}
}
