/*
 * Tests the ChoosePhoto page, reached from Main through AlbumsTest.openAlbums. Each test writes
 * real images into a temporary folder with DeviceMedia.addPhoto; their date-taken values set the
 * grid order, newest first. The helpers read the grid's bound cells to tap photos, read check
 * marks and read the header title, and AlbumsTest's alert and click answer the alerts that come
 * up. setUp and tearDown reset the device and album state around each test.
 */
package com.velnetia.printage;

import static com.velnetia.printage.AlbumsTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** ChoosePhoto from Main: an album's photos, the choice and its checks, Next and the replace mode. */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	/**
	 * The placeholder thumbnail; openAlbum waits until no cell still shows it.
	 */
	static final String EMPTY = "/android_asset/misc/emptyphoto.png";

	/**
	 * Photos are written under this folder, which JUnit removes after each test.
	 */
	@Rule public TemporaryFolder dir = new TemporaryFolder();

	@Before
	public void setUp() {
		newDevice();
	}

	@After
	public void tearDown() {
		resetAlbums();	// the next start finds the app as a new process would
	}

	/** The grid cells' thumbnails by position ("" for a cell not bound). */
	static List<String> sources(ActivityController<Main> c) {
		RecyclerView g = c.get().findViewById(R.id.choose_photo_content);
		List<String> out = new ArrayList<>();
		// A missing grid or adapter gives an empty list rather than an error.
		for (int i = 0; g != null && g.getAdapter() != null && i < g.getAdapter().getItemCount(); i++) {
			RecyclerView.ViewHolder h = g.findViewHolderForAdapterPosition(i);
			// A position with no bound holder (off screen or not yet laid out) is recorded as "".
			out.add(h == null ? "" : ((PicassoView) h.itemView.findViewById(R.id.choose_photo_img)).getSource());
		}
		return out;
	}

	static View cell(ActivityController<Main> c, int pos, int id) {
		RecyclerView g = c.get().findViewById(R.id.choose_photo_content);
		// pos must be a bound cell; findViewHolderForAdapterPosition gives null otherwise, and
		// this call then fails.
		return g.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
	}

	static void tapPhoto(ActivityController<Main> c, int pos) {
		cell(c, pos, R.id.choose_photo_img).performClick();
		TestApp.settle(300);
	}

	static boolean checked(ActivityController<Main> c, int pos) {
		// A photo counts as chosen when its check mark is visible.
		return cell(c, pos, R.id.choose_photo_check).getVisibility() == View.VISIBLE;
	}

	static String title(ActivityController<Main> c) {
		// The title is the header's second child, e.g. "Selected 1 Photos".
		return ((TextView) ((ViewGroup) c.get().findViewById(R.id.choose_photo_header)).getChildAt(1)).getText().toString();
	}

	/** Taps the header's button: 0 back, 2 next. */
	static void header(ActivityController<Main> c, int button) {
		((ViewGroup) c.get().findViewById(R.id.choose_photo_header)).getChildAt(button).performClick();
		TestApp.settle(300);
	}

	/** Taps the album row and waits for its photos. */
	static void openAlbum(ActivityController<Main> c, String album, int photos) {
		tap(c, R.id.choose_album_name, album);
		// Waits up to 5 seconds for exactly the expected number of cells, each bound and showing
		// its real thumbnail.
		assertTrue(TestApp.settleUntil(() -> sources(c).size() == photos && !sources(c).contains(EMPTY) && !sources(c).contains(""), 5000));
	}

	static BufferedImage read(String path) throws Exception {
		return ImageIO.read(new File(path));
	}

	@Test
	public void aTapSelectsAndAgainUnselects() throws Exception {
		// Taken at 2, a is newer than b, so a is cell 0 and b is cell 1.
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 2);
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "b.jpg", 1800, 1200, 0x00ff00, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			openAlbum(c, "Holiday", 2);
			tapPhoto(c, 1);
			assertTrue(checked(c, 1));
			assertFalse(checked(c, 0));
			assertEquals("Selected 1 Photos", title(c));
			tapPhoto(c, 1);
			assertFalse(checked(c, 1));
			assertEquals("Selected 0 Photos", title(c));
			// Next checks the choice
			header(c, 2);
			// Next with nothing chosen is refused, and the page stays ChoosePhoto.
			assertEquals("No photo selected", alert().mMsg);
			assertEquals("ChoosePhoto", Main.curPage);
		}
	}

	@Test
	public void selectingPastTheProductsLimitIsRefused() throws Exception {
		for (int i = 0; i < 3; i++) DeviceMedia.addPhoto(dir.getRoot(), "Holiday", i + ".jpg", 1800, 1200, 0xff0000, i);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			ProductInfo.curProduct.limit.max = 2;	// a product that takes two photos
			openAlbum(c, "Holiday", 3);
			tapPhoto(c, 0);
			tapPhoto(c, 1);
			tapPhoto(c, 2);
			// The third tap goes past max 2 and is refused. Once the alert is closed, cell 2 stays
			// unchecked and two images are held.
			Alert refused = alert();
			assertEquals("Reached the maximum number of photos allowed for " + ProductInfo.curProduct.nameShort, refused.mMsg);
			click(refused, 0);
			assertFalse(checked(c, 2));
			assertEquals(2, ImageModels.getInstance().size());
		}
	}

	@Test
	public void resolutionAndFormatAreChecked() throws Exception {
		// Ordered by date taken, tiny is cell 0, low cell 1 and scan.bmp cell 2.
		DeviceMedia.addPhoto(dir.getRoot(), "Mixed", "tiny.jpg", 280, 200, 0xff0000, 3);
		DeviceMedia.addPhoto(dir.getRoot(), "Mixed", "low.jpg", 1000, 700, 0xff0000, 2);
		DeviceMedia.addPhoto(dir.getRoot(), "Mixed", "scan.bmp", 1800, 1200, 0xff0000, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			openAlbum(c, "Mixed", 3);
			// The warning mark flags the two low-resolution photos; the full-size BMP gets none,
			// since its format is only checked on a tap.
			assertEquals(View.VISIBLE, cell(c, 0, R.id.choose_photo_warn).getVisibility());
			assertEquals(View.VISIBLE, cell(c, 1, R.id.choose_photo_warn).getVisibility());
			assertEquals(View.INVISIBLE, cell(c, 2, R.id.choose_photo_warn).getVisibility());
			// Each of the three taps meets a different check: too small is refused outright, BMP
			// is refused for its format, and low resolution asks first.
			tapPhoto(c, 0);
			assertEquals("Image resolution is too low to print (width: 280, height: 200).", alert().mMsg);
			click(alert(), 0);
			tapPhoto(c, 2);
			assertEquals("Only jpg and png file format is supported.", alert().mMsg);
			click(alert(), 0);
			tapPhoto(c, 1);
			Alert low = alert();
			assertTrue(low.mMsg.startsWith("Image resolution is low."));
			click(low, 2);	// "I like it. Just print it."
			// Only the low-resolution photo, accepted through its alert, ends up checked.
			assertEquals(Arrays.asList(false, true, false), Arrays.asList(checked(c, 0), checked(c, 1), checked(c, 2)));
		}
	}

	@Test
	public void magnifierShowsThePhotoFullScreenWithItsOwnCheck() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 2);
		String b = DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "b.jpg", 1800, 1200, 0x00ff00, 1).getPath();
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			openAlbum(c, "Holiday", 2);
			FrameLayout gallery = c.get().findViewById(R.id.choose_photo_gallery);
			cell(c, 1, R.id.choose_photo_mag).performClick();
			TestApp.settle(800);
			// While open, the gallery sits just below the header; after back its top margin is the
			// page height, below the page.
			assertEquals(DimensionInfo.layout.headerHeight, ((FrameLayout.LayoutParams) gallery.getLayoutParams()).topMargin);
			List<View> pages = new ArrayList<>();
			// Exactly one gallery page shows b, the photo whose magnifier was tapped.
			AlbumsTest.find(gallery, v -> v.getId() == R.id.gallery_image && b.equals(((PicassoView) v).getSource()), pages);
			assertEquals(1, pages.size());
			List<View> checks = new ArrayList<>();
			AlbumsTest.find(gallery, v -> v.getId() == R.id.gallery_check, checks);
			// The gallery's own check selects the photo, so b becomes the first image model, and
			// its grid cell is checked after back.
			checks.get(0).performClick();
			TestApp.settle(300);
			assertEquals(b, ImageModels.getInstance().get(0).fullPath);
			c.get().onBackPressed();
			TestApp.settle(800);
			assertEquals(DimensionInfo.layout.pageHeight, ((FrameLayout.LayoutParams) gallery.getLayoutParams()).topMargin);
			assertEquals("ChoosePhoto", Main.curPage);
			assertTrue(checked(c, 1));
		}
	}

	@Test
	public void backKeepsTheChoiceAndTheSelectedRowTogglesIt() throws Exception {
		String a = DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 2).getPath();
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "b.jpg", 1800, 1200, 0x00ff00, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			openAlbum(c, "Holiday", 2);
			tapPhoto(c, 0);
			tapPhoto(c, 1);
			header(c, 0);
			// Back returns to the album list, which now starts with a "Selected" row counting the
			// two chosen photos; the album shows "2/2" chosen.
			assertTrue(TestApp.settleUntil(() -> "ChooseAlbum".equals(Main.curPage) && texts(c, R.id.choose_album_name).size() == 2, 5000));
			assertEquals(Arrays.asList("Selected", "Holiday"), texts(c, R.id.choose_album_name));
			assertEquals(Arrays.asList("2", "2/2"), texts(c, R.id.choose_album_num));
			tap(c, R.id.choose_album_name, "Selected");
			assertTrue(TestApp.settleUntil(() -> sources(c).size() == 2, 3000));
			assertTrue(checked(c, 0) && checked(c, 1));
			// Unticking b in the Selected view leaves a as the only choice, which Next then takes
			// on.
			tapPhoto(c, 1);
			assertFalse(checked(c, 1));
			assertEquals("Selected 1 Photos", title(c));
			header(c, 2);
			assertTrue(TestApp.settleUntil(() -> "Manual".equals(Main.curPage), 8000));
			assertEquals(1, ImageModels.getInstance().size());
			assertEquals(a, ImageModels.getInstance().get(0).fullPath);
		}
	}

	@Test
	public void nextWritesThePrintSizeJpegsAndGoesOn() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "wide.jpg", 3000, 2000, 0xff0000, 2);
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "tall.jpg", 1200, 1800, 0x0000ff, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			openAlbum(c, "Holiday", 2);
			tapPhoto(c, 0);
			tapPhoto(c, 1);
			header(c, 2);
			// "canvas" has one border, so its manual comes next, before the editor
			assertTrue(TestApp.settleUntil(() -> "Manual".equals(Main.curPage), 10000));
			ImageModels images = ImageModels.getInstance();
			// Each row holds print width and height, original width and height, then thumbnail
			// width and height. The 3000x2000 photo prints at 2400x1600 (0.8 of its size), while
			// 1200x1800 is kept as it is. Both thumbnails are 450 on their long side.
			int[][] sizes = {{2400, 1600, 3000, 2000, 450, 300}, {1200, 1800, 1200, 1800, 300, 450}};
			for (int i = 0; i < 2; i++) {
				ImageModels.ImageModel m = images.get(i);
				// Each choice is saved as three files: the print file at m.URL, a thumbnail with
				// the first filter type's suffix, and an "-ori" copy at the original size.
				BufferedImage print = read(m.URL), thumb = read(m.URL + "-" + AppInfo.filterType[0]), ori = read(m.URL + "-ori");
				assertEquals(Arrays.asList(sizes[i][0], sizes[i][1]), Arrays.asList(m.width, m.height));
				assertEquals(Arrays.asList(sizes[i][0], sizes[i][1]), Arrays.asList(print.getWidth(), print.getHeight()));
				assertEquals(Arrays.asList(sizes[i][2], sizes[i][3]), Arrays.asList(m.original_width, m.original_height));
				assertEquals(Arrays.asList(sizes[i][2], sizes[i][3]), Arrays.asList(ori.getWidth(), ori.getHeight()));
				assertEquals(Arrays.asList(sizes[i][4], sizes[i][5]), Arrays.asList(thumb.getWidth(), thumb.getHeight()));
			}
			// Orientation is "L" for the wider photo and "P" for the taller one.
			assertEquals(Arrays.asList("L", "P"), Arrays.asList(images.get(0).orientation, images.get(1).orientation));
		}
	}

	@Test
	public void replaceModeSwapsThePhotoAndReturnsToTheEditor() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 3);
		String b = DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "b.jpg", 1800, 1200, 0x00ff00, 2).getPath();
		File gone = DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "gone.jpg", 1800, 1200, 0x0000ff, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			openAlbum(c, "Holiday", 3);
			tapPhoto(c, 0);
			header(c, 0);
			assertTrue(TestApp.settleUntil(() -> "ChooseAlbum".equals(Main.curPage), 5000));
			// The id of the chosen photo is the one the replace mode must fill again.
			int id = ImageModels.getInstance().get(0).id;
			// the editor asks to replace that photo, as ImagePreview does
			ImageModels.setReplaceIdSet(new int[] {id});
			Main.navigate("ChooseAlbum", -1);
			TestApp.settle(500);
			openAlbum(c, "Holiday", 3);
			// With a replace id set, the title reads "Replace Photo" instead of the selection
			// count.
			assertEquals("Replace Photo", title(c));
			// a photo deleted since it was listed cannot be read
			assertTrue(gone.delete());
			// Cell 2 is gone.jpg, the oldest; its file is deleted, so decoding it fails.
			tapPhoto(c, 2);
			Alert failed = alert();
			assertEquals("Error encounted while decoding selected photo. Please re-select photos.", failed.mMsg);
			click(failed, 0);
			tapPhoto(c, 1);
			// In replace mode, one tap on b swaps it in and returns straight to the editor,
			// without Next or the manual.
			assertTrue(TestApp.settleUntil(() -> "ImagePreview".equals(Main.curPage), 8000));
			// The image model keeps its id and now points at b, and b's print file keeps its
			// 1800-pixel width.
			ImageModels.ImageModel m = ImageModels.getInstance().getById(id);
			assertEquals(b, m.fullPath);
			assertEquals(1800, read(m.URL).getWidth());
		}
	}
}
