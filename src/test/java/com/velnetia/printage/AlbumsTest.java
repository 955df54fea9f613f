/*
 * Drives the album-choosing page in Robolectric the way a user would. Each test puts photos into a
 * temporary media store, starts Main, ends the storage-permission request, taps a product row and
 * waits for ChooseAlbum's list. Checks walk the view tree by id, text or tag, tap rows and read
 * the latest dialog through ShadowDialog. AppInfo's album arrays and the static model state
 * outlive a test, so setUp saves and clears them and tearDown restores and clears them again. No
 * Google server is reachable here, so the Google tests see its failure path.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.karumi.dexter.DexterActivity;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/** ChooseAlbum from Main: the source tabs, the album list and its alerts. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	static final int CANVAS = 50;	// a product of the server's list (its productId)
	/**
	 * The token type the test stores its Google token under; AccountManagerShadow passes the app's
	 * requested type to getAuthToken, so the GoogleAuthToken check passes only if the app asks for
	 * this same type.
	 */
	static final String SCOPE = "oauth2:https://www.googleapis.com/auth/photoslibrary.readonly";

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so photos added under it
	 * never carry over.
	 */
	@Rule public TemporaryFolder dir = new TemporaryFolder();
	String[][] tabs;

	@Before
	public void setUp() {
		// Keeps the array references before cloudTabs runs; cloudTabs assigns new arrays instead
		// of writing into these, so putting the references back in tearDown is enough.
		tabs = new String[][] {AppInfo.albumType, AppInfo.albumName, AppInfo.albumIcon};
		newDevice();
	}

	@After
	public void tearDown() {
		AppInfo.albumType = tabs[0];
		AppInfo.albumName = tabs[1];
		AppInfo.albumIcon = tabs[2];
		// Runs after the arrays are back, clearing the tokens and album state a test set.
		resetAlbums();
	}

	/** A new user's device (storage granted, the media store in place) and app state. */
	static void newDevice() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		endPermissionRequest();	// one an earlier start left open (Dexter takes one at a time)
		DeviceMedia.install();
		resetAlbums();
	}

	/** No album source loaded or signed in, nothing chosen or being replaced. */
	static void resetAlbums() {
		AlbumModel.resetAlbum();
		AlbumModel.resetAlbumPicasa();
		AlbumModel.resetAlbumFB();
		AlbumModel.resetAlbumIG();
		AlbumModel.resetAlbumPublic();
		// Chained assignment: both the current and the focused source become "Camera", the tab
		// every test starts on.
		AlbumModel.curAlbumType = AlbumModel.focusAlbumType = "Camera";
		ImageModels.resetInstance();
		ImageModels.setReplaceIdSet(null);
		// Chained assignment clears all five Google and Instagram strings to empty in one
		// statement.
		AppInfo.GoogleAuthToken = AppInfo.GoogleAutoBackCover = AppInfo.GoogleNextPagination = AppInfo.InstagramAuthToken = AppInfo.InstagramNextURL = "";
		AppInfo.getAuthTokenInProcess = AppInfo.refreshAuthToken = false;
	}

	/** The system's part: the permission screen Dexter asked for opens and finds storage granted. */
	static void endPermissionRequest() {
		Robolectric.buildActivity(DexterActivity.class).setup();
		TestApp.settle(300);
	}

	/** The tabs the server's album_list would give. */
	static void cloudTabs() {
		AppInfo.albumType = new String[] {"Camera", "Google", "Facebook", "Instagram", "Public"};
		AppInfo.albumName = AppInfo.albumType.clone();
		AppInfo.albumIcon = new String[] {"", "", "", "", ""};
	}

	/** Starts the app, ends its storage request as the system would, taps the product row. */
	static ActivityController<Main> openAlbums(int productId) throws Exception {
		ActivityController<Main> c = TestApp.start();
		// Main raises its storage request through Dexter when it starts, so the request is ended
		// right after start and before the product row is tapped.
		endPermissionRequest();
		Integer row = ProductInfo.getId(productId);
		// The row's tag is compared with Integer.equals against the value ProductInfo.getId gives
		// for the productId; get(0) throws, failing the test, if no row on screen matches.
		find(c, v -> v.getId() == R.id.choose_product_item_click && row.equals(v.getTag())).get(0).performClick();
		// Waits up to 5000 for both the page name and the album list view, because the page switch
		// happens after the tap returns.
		assertTrue(TestApp.settleUntil(() -> "ChooseAlbum".equals(Main.curPage) && c.get().findViewById(R.id.choose_album_list) != null, 5000));
		TestApp.settle(300);
		return c;
	}

	static List<View> find(ActivityController<Main> c, Predicate<View> p) {
		List<View> out = new ArrayList<>();
		find(c.get().findViewById(R.id.main_page), p, out);
		return out;
	}

	/**
	 * Depth-first, adding a view before its children, so the lists come back in view-tree order,
	 * the order the assertions compare.
	 */
	static void find(View v, Predicate<View> p, List<View> out) {
		if (p.test(v)) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), p, out);
	}

	static List<String> texts(ActivityController<Main> c, int id) {
		List<String> out = new ArrayList<>();
		for (View v : find(c, v -> v.getId() == id)) out.add(((TextView) v).getText().toString());
		return out;
	}

	/** Taps the row (album or tab) that shows this name. */
	static void tap(ActivityController<Main> c, int nameId, String name) {
		View v = find(c, t -> t.getId() == nameId && ((TextView) t).getText().toString().equals(name)).get(0);
		while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
		v.performClick();
		TestApp.settle(400);
	}

	/** The alert on screen, waited for. */
	static Alert alert() {
		// Only the most recent dialog is checked, so an older alert still on screen is not
		// returned once a newer one exists.
		assertTrue(TestApp.settleUntil(() -> ShadowDialog.getLatestDialog() instanceof Alert && ShadowDialog.getLatestDialog().isShowing(), 5000));
		return (Alert) ShadowDialog.getLatestDialog();
	}

	/** Clicks an alert's button: 0 left, 2 right. */
	static void click(Dialog d, int button) {
		List<View> out = new ArrayList<>();
		// Buttons are told apart by their Integer tag; views with no tag or another tag never
		// equal it.
		find(d.getWindow().getDecorView(), v -> Integer.valueOf(button).equals(v.getTag()), out);
		out.get(0).performClick();
		TestApp.settle(400);
	}

	@Test
	public void cameraTabListsTheDeviceAlbumsAndARowOpensItsPhotos() throws Exception {
		String a = DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1).getPath();
		String b = DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "b.jpg", 1200, 1800, 0x00ff00, 2).getPath();
		DeviceMedia.addPhoto(dir.getRoot(), "Family", "c.jpg", 1800, 1200, 0x0000ff, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			assertEquals(Arrays.asList("Family", "Holiday"), texts(c, R.id.choose_album_name));
			// Each row's second figure matches its album's photo count: Family holds one photo and
			// Holiday two.
			assertEquals(Arrays.asList("0/1", "0/2"), texts(c, R.id.choose_album_num));
			tap(c, R.id.choose_album_name, "Holiday");
			assertEquals("ChoosePhoto", Main.curPage);
			// newest first, each row's photos fetched from the store
			assertTrue(TestApp.settleUntil(() -> PhotosTest.sources(c).equals(Arrays.asList(b, a)), 5000));
		}
	}

	@Test
	public void publicTabListsTheServersAlbumsAndARowOpensItsPhotos() throws Exception {
		// One device photo gives the Camera tab an album, so no "No albums" alert opens before the
		// tab switch.
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			tap(c, R.id.album_type_name, "Public");
			assertTrue(TestApp.settleUntil(() -> texts(c, R.id.choose_album_name).equals(Arrays.asList("City Lights", "Seaside")), 5000));
			// Seaside shows three here, the same count checked again once its photos open.
			assertEquals(Arrays.asList("0/2", "0/3"), texts(c, R.id.choose_album_num));
			tap(c, R.id.choose_album_name, "Seaside");
			assertTrue(TestApp.settleUntil(() -> "ChoosePhoto".equals(Main.curPage), 5000));
			assertTrue(TestApp.settleUntil(() -> PhotosTest.sources(c).size() == 3, 5000));
			assertTrue(PhotosTest.sources(c).get(0).endsWith("/thumb/Seaside/01_sky.jpg"));
		}
	}

	@Test
	public void googleTabTakesTheTokenFromTheAccountsThenCancelAndRetry() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
		cloudTabs();
		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		// AccountManagerShadow takes the first account of this type, so this single account
		// supplies the token.
		Account ann = new Account("ann@mail.example", "com.google");
		shadowOf(am).addAccount(ann);
		am.setAuthToken(ann, SCOPE, "token-1");
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			tap(c, R.id.album_type_name, "Google");
			// no Google server here: the Photos API call fails after the token was taken
			Alert failed = alert();
			assertEquals("token-1", AppInfo.GoogleAuthToken);
			// The album footer's second child shows the account whose token was taken.
			assertEquals("ann@mail.example", ((TextView) ((ViewGroup) c.get().findViewById(R.id.choose_album_footer)).getChildAt(1)).getText().toString());
			assertEquals(Arrays.asList("Cancel", "Retry"), Arrays.asList(failed.mButtonLeft, failed.mButtonRight));
			// Button 0 is the left one, Cancel, after which focus returns to the Camera tab and
			// its device album.
			click(failed, 0);
			assertEquals("Camera", AlbumModel.focusAlbumType);
			assertEquals(Arrays.asList("Holiday"), texts(c, R.id.choose_album_name));

			tap(c, R.id.album_type_name, "Google");
			Alert again = alert();
			// Each tap on the tab raises a new Alert rather than showing the first one again.
			assertNotSame(failed, again);
			// Button 2 is the right one, Retry.
			click(again, 2);
			// Retry drops the token from the accounts and asks for a new one, which none gives
			assertNull(am.peekAuthToken(ann, SCOPE));
			assertEquals("Fail to get authentication to access Google.", alert().mMsg);
		}
	}

	@Test
	public void facebookSignInReportsCancelled() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
		cloudTabs();
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			tap(c, R.id.album_type_name, "Facebook");
			assertEquals("Fail to get authentication to access Facebook.", alert().mMsg);
			assertEquals("Camera", AlbumModel.focusAlbumType);
			assertEquals(Arrays.asList("Holiday"), texts(c, R.id.choose_album_name));
		}
	}

	@Test
	public void instagramTabStartsItsSignIn() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
		cloudTabs();
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			tap(c, R.id.album_type_name, "Instagram");
			// The sign-in never finishes, so there is no condition to wait for; a fixed 2500 wait
			// comes before checking that it is still pending.
			TestApp.settle(2500);
			// its sign-in page (a WebView) never loads here: the tab keeps waiting for it
			assertTrue(AppInfo.getAuthTokenInProcess);
			assertFalse(AppInfo.InstagramLoad);
			assertTrue(Main.mSpinner.shown);
			assertEquals("Instagram", AlbumModel.focusAlbumType);
		}
	}

	@Test
	public void pullToRefreshRescansTheDevice() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			DeviceMedia.addPhoto(dir.getRoot(), "Trip", "t.jpg", 1800, 1200, 0xff0000, 1);
			SwipeRefreshLayout swipe = c.get().findViewById(R.id.choose_album_list_refresh);
			Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");	// what the pull gesture calls
			// The field is private, so setAccessible is needed before it can be read.
			listener.setAccessible(true);
			// Turning the indicator on first mirrors a real pull, so the final check shows that
			// the app turned it off after the rescan.
			swipe.setRefreshing(true);
			((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
			// Trip was added after the list opened, so it appears only if onRefresh scanned the
			// store again.
			assertTrue(TestApp.settleUntil(() -> texts(c, R.id.choose_album_name).equals(Arrays.asList("Holiday", "Trip")), 5000));
			assertFalse(swipe.isRefreshing());
		}
	}

	@Test
	public void lastRowLoadsTheNextPage() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
		cloudTabs();
		// a first page of Google albums already loaded, with a page to come
		AlbumModel.Album first = new AlbumModel.Album();
		first.albumName = first.albumNameUnique = first.bucketID = "Walks";
		first.albumThumbnail = first.albumThumbnailMini = "";
		first.albumSize = 4;
		AlbumModel.picasaArray.add(first);
		AppInfo.GoogleAuthToken = "token-1";
		AppInfo.GoogleAutoBackCover = "Empty";
		// A next-page marker on top of the loaded first page; Walks is then both the only row and
		// the last row of the Google tab.
		AppInfo.GoogleNextPagination = "page-2";
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			tap(c, R.id.album_type_name, "Google");
			assertEquals(Arrays.asList("Walks"), texts(c, R.id.choose_album_name));
			SwipeRefreshLayout swipe = c.get().findViewById(R.id.choose_album_list_refresh);
			// the next page's request fails here (no Google server): a retry is offered, and the
			// indicator is off again, so the rows take taps
			assertEquals(Arrays.asList("Cancel", "Retry"), Arrays.asList(alert().mButtonLeft, alert().mButtonRight));
			assertFalse(swipe.isRefreshing());
		}
	}

	@Test
	public void noAlbumAlertRetriesTheScan() throws Exception {
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			Alert none = alert();
			// With no photos on the device the scan finds no albums, and startsWith allows more
			// text after this first sentence.
			assertTrue(none.mMsg.startsWith("No albums are found on the device."));
			DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
			// The photo is added before the left button is clicked, so the rescan it starts finds
			// Holiday.
			click(none, 0);
			assertTrue(TestApp.settleUntil(() -> texts(c, R.id.choose_album_name).equals(Arrays.asList("Holiday")), 5000));
		}
	}

	@Test
	public void backReturnsToTheProducts() throws Exception {
		DeviceMedia.addPhoto(dir.getRoot(), "Holiday", "a.jpg", 1800, 1200, 0xff0000, 1);
		try (ActivityController<Main> c = openAlbums(CANVAS)) {
			c.get().onBackPressed();
			assertTrue(TestApp.settleUntil(() -> "ChooseProduct".equals(Main.curPage), 3000));
		}
	}
}
