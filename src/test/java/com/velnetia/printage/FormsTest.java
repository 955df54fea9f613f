/*
 * Drives the payer and address forms through the app's own pages under Robolectric. Each test
 * starts the shop, opens the editor and taps a row of the order summary to reach PaymentForm or
 * Shipping, fills fields with payer or address, and presses save through save, which checks the
 * alert that try must raise. The validation order is pinned down by fixing one field at a time, so
 * each save brings up the next error. After a save goes through, the test waits for ImagePreview,
 * then checks the summary line and the lists that Util.loadAddressList and Util.loadPaymentList
 * read back.
 */
package com.velnetia.printage;

import static org.junit.Assert.*;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velnetia.printage.components.Picker;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.WordingModels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The payer and address pages, opened from the order summary, and their lists. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

	/**
	 * Expected messages come from the current wording set, so they match the wording the app
	 * loaded at start.
	 */
	static WordingModels.WordingModel w() {
		return WordingModels.wordingCurrent;
	}

	/** Taps the form's save button; the alert then shown must say msg (null: none). */
	static void save(int button, String msg) {
		// The click runs the form's own checks, and TestApp.settle(600) gives them time before the
		// alert is read.
		Shop.page().findViewById(button).performClick();
		TestApp.settle(600);
		assertEquals(msg, Shop.alertMsg());
		// Button 0 closes the alert and leaves the form open for the next input; with msg null no
		// alert may be showing, so nothing is answered.
		if (msg != null) Shop.answer(0);
	}

	static void payer(String first, String last, String email) {
		// Typing "" leaves a field empty, which is how the refusal tests raise each "missing"
		// error.
		Shop.type("firstNameTextInput", first);
		Shop.type("lastNameTextInput", last);
		Shop.type("emailTextInput", email);
	}

	static void address(String first, String last, String address1, String city, String state, String zip, String phone) {
		Shop.type("firstNameTextInput", first);
		Shop.type("lastNameTextInput", last);
		Shop.type("address1TextInput", address1);
		Shop.type("cityTextInput", city);
		// The state list is the first Picker inside the view tagged stateSelect.
		Picker states = Shop.first(Shop.page().findViewWithTag("stateSelect"), Picker.class);
		// Every entry that starts with state is selected in turn, so the last match stays
		// selected. An empty state skips the loop, since every entry would start with "".
		if (!state.isEmpty()) for (int i = 0; i < states.getPickerCount(); i++)
			if (states.getPickerContent(i).startsWith(state)) states.mPicker.setSelection(i);
		Shop.type("zipCodeTextInput", zip);
		Shop.type("phoneTextInput", phone);
		TestApp.settle(300);
	}

	@Test
	public void newUserEntersPayerAndAddressFromTheSummary() throws Exception {
		Shop.start();
		Shop.openEditor(3);
		Shop.tap(w().canvas_preview_payment);
		Shop.waitFor("PaymentForm");
		payer("Ann", "Lee", "ann@mail");
		// "ann@mail" has no dot after the @ and gets the format error.
		save(R.id.payment_form_button, w().login_form_errorEmailFormat);
		Shop.type("emailTextInput", "ann@mail.example");
		save(R.id.payment_form_button, null);
		Shop.waitFor("ImagePreview");
		// The summary's payer row reads "first last, email".
		assertTrue(Shop.shows("Ann Lee, ann@mail.example"));

		Shop.tap(w().canvas_preview_shipping);
		Shop.waitFor("Shipping");
		assertEquals(View.GONE, Shop.page().findViewWithTag("stateInput").getVisibility());	// the US form: a state list
		// The zip "6270" has only four digits, so the save below is refused with
		// shipping_wrongZip.
		address("Ann", "Lee", "1 Main St", "Springfield", "Illinois", "6270", "2175550100");
		save(R.id.shipping_button, w().shipping_wrongZip);
		Shop.type("zipCodeTextInput", "62701");
		save(R.id.shipping_button, null);
		Shop.waitFor("ImagePreview");
		// The address row shows the name, the city and the two-letter code of the state picked
		// from the list.
		assertTrue(Shop.shows("Ann Lee, Springfield, IL"));
		AddressModels.AddressModel saved = Util.loadAddressList().get(0);
		// The saved phone keeps its digits apart from the country code, which is 1 for the US
		// form.
		assertEquals("62701 +1 2175550100", saved.zipCode + " +" + saved.phoneCode + " " + saved.phone);
		assertEquals("ann@mail.example", Util.loadPaymentList().get(0).email);
	}

	@Test
	public void payerFormRefusesEachWrongFieldInTurn() throws Exception {
		Shop.start();
		Shop.openEditor(3);
		Shop.tap(w().canvas_preview_payment);
		Shop.waitFor("PaymentForm");
		payer("", "", "");
		save(R.id.payment_form_button, w().payment_form_noUserFirstName);
		Shop.type("firstNameTextInput", "Añn");
		// The warning names the character it refused, here "ñ", through AppInfo.patternWarn.
		save(R.id.payment_form_button, String.format(Locale.US, AppInfo.patternWarn, "ñ"));
		Shop.type("firstNameTextInput", "Ann");
		save(R.id.payment_form_button, w().payment_form_noUserLastName);
		Shop.type("lastNameTextInput", "L€e");
		save(R.id.payment_form_button, String.format(Locale.US, AppInfo.patternWarn, "€"));
		Shop.type("lastNameTextInput", "Lee");
		save(R.id.payment_form_button, w().login_form_errorEmailFormat);
		Shop.type("emailTextInput", "ann@mail.con");
		save(R.id.payment_form_button, w().login_form_suspiciousEmail);	// Cancel: stay and fix it
		// While the suspicious-email alert is cancelled, the form stays open and nothing is
		// stored.
		assertEquals("PaymentForm", Main.curPage);
		assertEquals(0, Util.loadPaymentList().size());
		// A second save raises the same alert again; this time it is accepted.
		Shop.page().findViewById(R.id.payment_form_button).performClick();
		Shop.answer(w().login_form_suspiciousEmail, 2);	// OK: it is right
		Shop.waitFor("ImagePreview");
		assertEquals("ann@mail.con", Util.loadPaymentList().get(0).email);
	}

	@Test
	public void addressFormRefusesEachWrongFieldInTurn() throws Exception {
		Shop.start();
		Shop.openEditor(3);
		Shop.tap(w().canvas_preview_shipping);
		Shop.waitFor("Shipping");
		address("", "", "", "", "", "", "");
		// The fields are checked in this order: first name, its characters, last name, street, PO
		// box, city, state, phone length, phone characters, zip.
		save(R.id.shipping_button, w().shipping_noRecFirstName);
		Shop.type("firstNameTextInput", "Añn");
		save(R.id.shipping_button, String.format(Locale.US, AppInfo.patternWarn, "ñ"));
		Shop.type("firstNameTextInput", "Ann");
		save(R.id.shipping_button, w().shipping_noRecLastName);
		Shop.type("lastNameTextInput", "Lee");
		save(R.id.shipping_button, w().shipping_noAddress);
		Shop.type("address1TextInput", "PO Box 12");
		save(R.id.shipping_button, w().shipping_noSupportPO);
		Shop.type("address1TextInput", "1 Main St");
		// Missing city and state messages are formats filled with the field's label, here "City"
		// and "State".
		save(R.id.shipping_button, String.format(Locale.US, w().shipping_noCity, "City"));
		Shop.type("cityTextInput", "Springfield");
		save(R.id.shipping_button, String.format(Locale.US, w().shipping_noStateSelect, "State"));
		// The zip is left empty and the phone has nine digits. The phone error comes first, so the
		// zip is checked only after the phone passes.
		address("Ann", "Lee", "1 Main St", "Springfield", "Illinois", "", "217555010");
		save(R.id.shipping_button, w().shipping_noPhone);	// US numbers have 10 digits
		Shop.type("phoneTextInput", "217-555-01");
		// Ten characters with dashes pass the length check but fail the digits-only check.
		save(R.id.shipping_button, w().shipping_numberOnly);
		Shop.type("phoneTextInput", "2175550100");
		save(R.id.shipping_button, w().shipping_wrongZip);
		Shop.type("zipCodeTextInput", "62701");
		save(R.id.shipping_button, null);
		Shop.waitFor("ImagePreview");
		// The state is stored as its code, IL for the "Illinois" entry.
		assertEquals("IL", Util.loadAddressList().get(0).stateSelectCode);
	}

	@Test
	public void addressFormIsBuiltForTheCountryFromTheBundledList() throws Exception {
		Shop.start();
		Shop.openEditor(3);
		// With geoCountry set to GB and supportCountryInfo cleared, the Shipping page must load
		// the country's info again. With the server stopped, that info comes from the bundled
		// config.
		Main.localStorageW.putString("geoCountry", "GB").apply();
		AppInfo.supportCountryInfo = null;
		TestApp.server.stop();	// no GET_COUNTRY: the bundled CountryConfig
		TestApp.server = null;
		Shop.tap(w().canvas_preview_shipping);
		Shop.waitFor("Shipping");
		TestApp.server(false);
		assertNotNull(AppInfo.supportCountryInfo);
		// For GB the form hides the state list, shows a free-text county field, and relabels city
		// and zip from the country's info.
		assertEquals(View.GONE, Shop.page().findViewWithTag("stateSelect").getVisibility());
		assertEquals(View.VISIBLE, Shop.page().findViewWithTag("stateInput").getVisibility());
		assertEquals("County", Shop.text("stateInputText"));
		assertEquals("Town/City", Shop.text("cityText"));
		assertEquals(w().shipping_postcode, Shop.text("zipCodeText"));
		// state is "" here, so the hidden picker is left alone.
		address("Ann", "Lee", "1 High St", "Leeds", "", "LS1 4DY", "1132000000");
		Shop.type("stateInputTextInput", "");
		// A missing county gives shipping_noState, filled with the label "County".
		save(R.id.shipping_button, String.format(Locale.US, w().shipping_noState, "County"));
		Shop.type("stateInputTextInput", "West Yorkshire");
		save(R.id.shipping_button, null);	// a post code of one of the country's formats
		Shop.waitFor("ImagePreview");
		assertEquals("LS1 4DY", Util.loadAddressList().get(0).zipCode);
	}

	@Test
	public void addressBookAndPayerList() throws Exception {
		Shop.start();
		Shop.savePayerAndAddress();
		AddressModels addresses = AddressModels.getInstance();
		AddressModels.AddressModel second = new AddressModels.AddressModel();
		// The second entries get id 1, the id that activeId takes below once Bo's address is
		// chosen.
		second.id = 1;
		second.firstName = "Bo";
		second.lastName = "Park";
		second.countryCode = "US";
		second.address1 = "2 Oak Ave";
		second.city = "Salem";
		addresses.add(second);
		Util.saveAddressList(addresses);
		PaymentModels payers = PaymentModels.getInstance();
		PaymentModels.PaymentModel other = new PaymentModels.PaymentModel();
		other.id = 1;
		other.firstName = "Bo";
		other.lastName = "Park";
		other.email = "bo@mail.example";
		payers.add(other);
		Util.savePaymentList(payers);
		Shop.openEditor(3);

		Shop.tap("Ann Lee, Springfield, IL");	// the address row opens the address book
		Shop.waitFor("EditAddress");
		RecyclerView list = Shop.page().findViewById(R.id.edit_address_list);
		// The book lists both saved addresses, one row each.
		assertEquals(2, list.getChildCount());
		list.getChildAt(0).findViewById(R.id.edit_address_del).performClick();
		Shop.answer(w().edit_address_delete, 0);	// Cancel keeps it
		assertEquals(2, list.getAdapter().getItemCount());
		// Edit on Bo's row opens Shipping as the edit form (shipping_title3), filled with his
		// address.
		list.getChildAt(1).findViewById(R.id.edit_address_edit).performClick();
		Shop.waitFor("Shipping");
		assertEquals(w().shipping_title3, Shop.text(((android.view.ViewGroup) Shop.page().findViewById(R.id.shipping_header)).getChildAt(1)));
		assertTrue(Shop.shows("2 Oak Ave"));
		Shop.header(R.id.shipping_header, false);
		Shop.answer(w().shipping_goBack2, 0);	// quit the form: back to the book
		Shop.waitFor("EditAddress");
		// The list is looked up again after coming back, because the page now shown may hold a new
		// RecyclerView.
		list = Shop.page().findViewById(R.id.edit_address_list);
		list.getChildAt(0).findViewById(R.id.edit_address_del).performClick();
		// Button 2 confirms the delete, so Ann's address goes and one row is left.
		Shop.answer(w().edit_address_delete, 2);
		assertEquals(1, list.getAdapter().getItemCount());
		list.getChildAt(0).performClick();	// the one left becomes the address in use
		Shop.waitFor("ImagePreview");
		assertTrue(Shop.shows("Bo Park, Salem"));
		assertEquals(1, Util.loadAddressList().activeId);

		Shop.tap("Ann Lee, member@mail.example");
		Shop.waitFor("EditPayment");
		RecyclerView payerList = Shop.page().findViewById(R.id.edit_payment_list);
		// Row 1 of the payer list is Bo, the payer added second.
		payerList.getChildAt(1).performClick();
		Shop.waitFor("ImagePreview");
		assertTrue(Shop.shows("Bo Park, bo@mail.example"));
	}
}
