/*
 * Checks what Main sets up when the activity starts, and how navigate and key events reach pages.
 * Main builds pages from classes registered in Main.pages, so the test adds ProbePage under
 * "Probe" and removes it again afterwards. ProbePage counts, in static fields, the calls Main
 * forwards to it.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/** A page that records what Main hands it. */
	public static class ProbePage extends nuPhotoPage {
		/**
		 * The counters are static because Main creates the page itself from its class, so the test
		 * never holds the instance.
		 */
		static int backs, volumeUps;
		public ProbePage() {
			// The page uses the main activity layout and asks for the navigation bar, which the
			// test then expects to be visible.
			mPageLayoutId = R.layout.activity_main;
			mContentLayoutId = R.id.main_page;
			showNaviBar = true;
		}
		@Override public void onBackPressed() { backs++; }
		@Override public void onVolumeAdjust(boolean isUp) { if (isUp) volumeUps++; }
	}

	@Test
	public void startSetsUpModelsAndNavigates() throws Exception {
		TestApp.server(false);	// the app's calls go to the shared server: ServerURL reads its address once
		Main.pages.put("Probe", ProbePage.class);
		try (ActivityController<Main> c = Robolectric.buildActivity(Main.class).setup()) {
			Main main = c.get();
			assertTrue(AppInfo.appCaps.length() > 100);
			assertNotNull(WordingModels.wordingCurrent);
			assertTrue(AppInfo.hostId.length() > 0);
			assertNotNull(Main.mSpinner.getView());

			Main.navigate("Probe", 1);
			// Idling the main looper runs the posted fragment change before curPage is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Probe", Main.curPage);
			assertEquals(View.VISIBLE, main.findViewById(R.id.main_navibar).getVisibility());

			// a page that this app doesn't have leaves the current one
			Main.navigate("OrderList", 1);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("Probe", Main.curPage);
			assertTrue(Main.mNavigator.findFragmentByTag("Probe") instanceof ProbePage);

			// The counters are reset here, so only the back press and the volume key below are
			// counted.
			ProbePage.backs = ProbePage.volumeUps = 0;
			main.onBackPressed();
			main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
			assertEquals(1, ProbePage.backs);
			assertEquals(1, ProbePage.volumeUps);
		} finally {
			// The probe page is removed so Main.pages is left as the app has it for other tests.
			Main.pages.remove("Probe");
		}
	}
}
