/*
 * Tests the Alert dialog and the Picker on a Main activity started without its first page. Each
 * listener appends a name to ran, so assertions show which listeners fired and in what order. idle
 * advances the main looper by 200 ms after each show, click or back press, letting posted work run
 * before the checks.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Picker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

	/**
	 * Started before each test and closed after it.
	 */
	ActivityController<Main> main;
	/**
	 * Collects listener names; each test method gets a fresh instance, so the list starts empty.
	 */
	final List<String> ran = new ArrayList<>();

	@Before
	public void startMain() {
		main = TestApp.startWithoutFirstPage();
	}

	@After
	public void stopMain() {
		main.close();
	}

	Alert.AlertJListener note(String name) {
		return () -> ran.add(name);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void pressedButtonRunsItsListenerAndClosesTheAlert() {
		Alert alert = new Alert("triple").setMsg("Keep the order?")
				.setLeftButton("Keep", note("left")).setMiddleButton("Edit", note("middle")).setRightButton("Drop", note("right"));
		alert.show();
		idle();
		ViewGroup buttons = alert.findViewById(R.id.alert_button_wrapper);
		assertEquals(3, buttons.getChildCount());

		// Child 1 is the middle button.
		buttons.getChildAt(1).performClick();
		idle();
		assertEquals(Arrays.asList("middle"), ran);
		assertFalse(alert.isShowing());
	}

	/**
	 * A single-button alert closes on back. A plain two-button confirm stays open on back and runs
	 * nothing. With setDismissible(2), back runs the right-hand listener, so ran ends as "ok" then
	 * "yes".
	 */
	@Test
	public void backRunsTheDefaultButtonOnlyWhereTheAlertAllowsIt() {
		Alert single = new Alert("alert").setMsg("Saved").setLeftButton("OK", note("ok"));
		single.show();
		idle();
		single.onBackPressed();
		idle();
		assertFalse(single.isShowing());

		Alert confirm = new Alert("confirm").setMsg("Leave?").setLeftButton("No", note("no")).setRightButton("Yes", note("yes"));
		confirm.show();
		idle();
		confirm.onBackPressed();
		idle();
		assertTrue(confirm.isShowing());
		confirm.dismiss();

		Alert dismissible = new Alert("confirm").setMsg("Leave?").setLeftButton("No", note("no")).setRightButton("Yes", note("yes"))
				.setDismissible(2);
		dismissible.show();
		idle();
		dismissible.onBackPressed();
		idle();
		assertFalse(dismissible.isShowing());
		assertEquals(Arrays.asList("ok", "yes"), ran);
	}

	@Test
	public void pickerReportsTheChosenItemButNotItsInitialSelection() {
		Picker picker = new Picker(main.get(), new ArrayList<>(Arrays.asList("US", "JP", "TW")), "Country", 0);
		picker.setListener(pos -> ran.add("picked " + pos));
		main.get().addContentView(picker, new LinearLayout.LayoutParams(300, 100));
		idle();
		// The picker does not report the initial selection at position 0.
		assertEquals(List.of(), ran);

		// The dropdown picks with setSelection(2), which Robolectric's spinner shadow also reports
		// by itself; the two-argument form leaves the report to the platform, as on a device.
		picker.mPicker.setSelection(2, false);
		idle();
		assertEquals(List.of("picked 2"), ran);
	}
}
