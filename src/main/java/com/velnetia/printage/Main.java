/*
 * Starts the app. onCreate fills the static models and shared handles in a fixed order, because
 * the navigation bar and the pages read screen sizes and wording as they are built; it then opens
 * ChooseProduct. navigate looks a page name up in pages, builds that fragment and swaps it into
 * R.id.main_page with the name as its tag, updating curPage and prevPage. currentPage finds the
 * fragment again by that tag, so back presses and volume keys reach the page on screen. A fragment
 * lifecycle callback shows or hides the navigation bar for each new page and refreshes its badge.
 */
package com.velnetia.printage;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnetia.printage.components.NaviBar;
import com.velnetia.printage.components.Spinner;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DeviceInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OutlineInfo;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.views.photo.ChooseAlbum;
import com.velnetia.printage.views.photo.ChooseBorderColor;
import com.velnetia.printage.views.photo.ChoosePhoto;
import com.velnetia.printage.views.photo.ChooseProduct;
import com.velnetia.printage.views.photo.EditAddress;
import com.velnetia.printage.views.photo.EditPayment;
import com.velnetia.printage.views.photo.ImagePreview;
import com.velnetia.printage.views.photo.Manual;
import com.velnetia.printage.views.photo.OrderFill;
import com.velnetia.printage.views.photo.PaymentForm;
import com.velnetia.printage.views.photo.ProductIntroduction;
import com.velnetia.printage.views.photo.QnA;
import com.velnetia.printage.views.photo.Rearrange;
import com.velnetia.printage.views.photo.Shipping;
import com.velnetia.printage.views.shopcart.CartWeb;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The start activity: sets up the models every page reads, then shows the pages one at a time in
 * its page container. Pages reach the shared state through its static members.
 */
public class Main extends FragmentActivity {

	/**
	 * These are static, so each value outlives the activity instance; onCreate sets them all again
	 * whenever the activity is created.
	 */
	public static Context mContext;
	public static Activity mActivity;
	public static SharedPreferences localStorage;
	public static SharedPreferences.Editor localStorageW;
	public static Spinner mSpinner;
	public static NaviBar mNaviBar;
	public static FragmentManager mNavigator;
	/**
	 * curPage is the name last passed to navigate, which is also that page's fragment tag;
	 * prevPage is the name before it.
	 */
	public static String curPage, prevPage;
	public static FirebaseAnalytics mFirebaseAnalytics;
	public static CallbackManager mCallbackManager;

	/** Page names as the code navigates to them; a name not here leaves the current page as it is. */
	static final Map<String, Class<? extends nuPhotoPage>> pages = new HashMap<>();
	static {
		pages.put("ChooseProduct", ChooseProduct.class);
		pages.put("ProductIntroduction", ProductIntroduction.class);
		pages.put("QnA", QnA.class);
		pages.put("ChooseAlbum", ChooseAlbum.class);
		pages.put("ChoosePhoto", ChoosePhoto.class);
		pages.put("ChooseBorderColor", ChooseBorderColor.class);
		pages.put("Manual", Manual.class);
		pages.put("ImagePreview", ImagePreview.class);
		pages.put("Rearrange", Rearrange.class);
		pages.put("Shipping", Shipping.class);
		pages.put("EditAddress", EditAddress.class);
		pages.put("PaymentForm", PaymentForm.class);
		pages.put("EditPayment", EditPayment.class);
		pages.put("OrderFill", OrderFill.class);
		// The name ShopCart opens CartWeb, and NaviBar's cart tab navigates by this name.
		pages.put("ShopCart", CartWeb.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passing null instead of savedInstanceState stops the fragment manager from restoring an
		// earlier instance's pages. The container therefore starts empty, and the navigate call at
		// the end builds the first page.
		super.onCreate(null);

		// The application context lives as long as the process, so googleSignOut can use it after
		// this activity is gone.
		mContext = getApplicationContext();
		mActivity = this;
		localStorage = getSharedPreferences("localStorage", Context.MODE_PRIVATE);
		// One editor is shared by every caller; a put reaches storage only after apply or commit,
		// as initIds does.
		localStorageW = localStorage.edit();
		mNavigator = getSupportFragmentManager();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		mCallbackManager = CallbackManager.Factory.create();
		// The statics still hold names from an earlier instance, so they are reset here; with both
		// null, the first navigate leaves prevPage null.
		curPage = prevPage = null;

		setContentView(R.layout.activity_main);

		// screen size -> every size the pages use
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// This must run before the NaviBar and the pages are built, since they size themselves
		// from DimensionInfo when created.
		DimensionInfo.layout.pageWidth = metrics.widthPixels;
		DimensionInfo.layout.pageHeight = metrics.heightPixels;
		DimensionInfo.updateDimensionInfo();

		DeviceInfo.init(metrics);
		initIds();
		Util.setInstallReward(0);	// the server counts this install's rewards from it (ChooseProduct's GET_REWARD waits for it)
		Util.genReferralLink();	// this user's referral link, which the referral banner shares

		// app caps: the copy cached from the server, else the bundled one
		try {
			// getString falls back to the bundled AppInfo.appConfig when no copy is stored. If the
			// text does not parse, the bundled one is tried, and if that also fails the caps
			// become an empty object, so appCaps is never null after this block.
			AppInfo.appCaps = new JSONObject(localStorage.getString("AppConfig", AppInfo.appConfig));
		} catch (JSONException e) {
			try {
				AppInfo.appCaps = new JSONObject(AppInfo.appConfig);
			} catch (JSONException ignored) {
				AppInfo.appCaps = new JSONObject();
			}
		}
		AppInfo.frameConfig = readAsset("frame_config.json");

		// Wording must be set before the NaviBar is built below, because its tab labels come from
		// WordingModels.wordingCurrent; an empty country is passed when none is stored.
		WordingModels.initWording(localStorage.getString("localeCountry", ""));
		ProductInfo.products.clear();	// initProducts appends the catalogue
		ProductInfo.initProducts();
		OutlineInfo.initOutline();

		// spinner over every page
		mSpinner = new Spinner();
		// commitNow adds the spinner synchronously, so it is attached to the manager before any
		// page is navigated to.
		mNavigator.beginTransaction().add(R.id.main_spinner, mSpinner, "Spinner").commitNow();

		// navigation bar, shown under the pages that ask for it
		mNaviBar = new NaviBar(this);
		((ViewGroup) findViewById(R.id.main_navibar)).addView(mNaviBar);
		// The false flag limits the callback to this manager's own fragments, not their children.
		// Each time a page's view is created, the bar's visibility follows that page's showNaviBar
		// and the badge is refreshed from AppInfo.badgeNum.
		mNavigator.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
			@Override
			public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, Bundle savedInstanceState) {
				if (f == mSpinner) mSpinner.initSpinner();
				if (f instanceof nuPhotoPage) {
					findViewById(R.id.main_navibar).setVisibility(((nuPhotoPage) f).showNaviBar ? View.VISIBLE : View.GONE);
					mNaviBar.updateBadge();
				}
			}
		}, false);

		// Direction 1 selects the fade transition.
		navigate("ChooseProduct", 1);
	}

	/**
	 * Copies the asset in 8 KB chunks until read stops returning bytes, then decodes it as UTF-8;
	 * a read error yields an empty string rather than an exception.
	 */
	String readAsset(String name) {
		try (InputStream in = getAssets().open(name)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	/** The ids that stay with this install: the host id, and the device key that outlives it. */
	void initIds() {
		AppInfo.appPath = getFilesDir().getAbsolutePath();
		// newUser is true only before hostId has been stored. apply updates the in-memory
		// preferences at once, so the getString below already sees the new id. Example: a UUID
		// minus its four dashes is 32 hex digits, and its first 12 become the host id.
		AppInfo.newUser = !localStorage.contains("hostId");
		if (AppInfo.newUser)
			localStorageW.putString("hostId", UUID.randomUUID().toString().replace("-", "").substring(0, 12)).apply();
		AppInfo.hostId = localStorage.getString("hostId", "");

		AppInfo.uniqueId = Util.getPersistentKey();
		// A null or empty key gets a fresh random UUID, which is stored back so later runs read
		// the same one.
		if (AppInfo.uniqueId == null || AppInfo.uniqueId.length() == 0) {
			AppInfo.uniqueId = UUID.randomUUID().toString();
			Util.setPersistentKey(AppInfo.uniqueId);
		}
	}

	/**
	 * Shows the page of that name, moving forward (1) or back (-1).
	 */
	public static void navigate(String page, int direction) {
		// An unknown name, or a call before onCreate or after the manager is destroyed, returns
		// with curPage and prevPage untouched. Example: navigate("QnA", 1) from ChooseProduct sets
		// prevPage to ChooseProduct and curPage to QnA; navigate("Foo", 1) does nothing.
		Class<? extends nuPhotoPage> pageClass = pages.get(page);
		if (pageClass == null || mNavigator == null || mNavigator.isDestroyed())
			return;

		// set before the page is built: its constructor reads prevPage (ImagePreview)
		prevPage = curPage;
		curPage = page;
		nuPhotoPage next;
		try {
			// newInstance needs a public no-argument constructor on each class in pages; a failure
			// to build one is rethrown unchecked.
			next = pageClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		// Only a negative direction slides in from the left; 1 or any other value fades.
		// commitAllowingStateLoss lets this run after the activity state is saved instead of
		// throwing, and the transaction runs later rather than at once.
		mNavigator.beginTransaction()
				.setCustomAnimations(direction < 0 ? android.R.anim.slide_in_left : android.R.anim.fade_in,
						direction < 0 ? android.R.anim.slide_out_right : android.R.anim.fade_out)
				.replace(R.id.main_page, next, page)
				.commitAllowingStateLoss();
	}

	static nuPhotoPage currentPage() {
		// This returns null before the first navigate, and also while the transaction for curPage
		// has not yet run and no fragment carries that tag.
		return curPage == null ? null : (nuPhotoPage) mNavigator.findFragmentByTag(curPage);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the back key never finishes the activity by itself; the page on
		// screen decides, and with no page nothing happens.
		nuPhotoPage page = currentPage();
		if (page != null) page.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		nuPhotoPage page = currentPage();
		// Volume keys go to the page as a boolean, true for up, and are consumed, so the system
		// volume stays unchanged while a page is shown.
		if (page != null && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			page.onVolumeAdjust(keyCode == KeyEvent.KEYCODE_VOLUME_UP);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands activity results to the Facebook SDK's callback manager, which delivers its login
		// results this way.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/** Takes the Google token through the device's accounts. */
	public static void googleSignIn() {
		Util.accessPicasaCore();
	}

	public static void googleSignOut() {
		// Only a non-empty token is invalidated with the account manager; either way the stored
		// token ends up empty.
		if (AppInfo.GoogleAuthToken.length() > 0)
			AccountManager.get(mContext).invalidateAuthToken("com.google", AppInfo.GoogleAuthToken);
		AppInfo.GoogleAuthToken = "";
	}
}
