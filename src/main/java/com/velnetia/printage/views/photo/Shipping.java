/*
 * Builds and runs a shipping-address form. The constructor seeds the receiver fields from stored
 * preferences, and onCreateView loads the country configuration, either from a server request or
 * from what AppInfo already holds, then renders tagged rows into rootLayout and shows or hides the
 * city, state and postcode rows per country. Text-change listeners copy each input into the rec*
 * fields, which saveInfo, checkInfo, checkPostCode and updateAddressList all read. A submit runs
 * saveInfo, then checkInfo, then the postcode check, and ends either in OrderFill or by storing
 * the address in the shared AddressModels list and returning to ImagePreview. Most methods find
 * rows by view tag and visibility, so renderOptions and updateAddressFormat must have run before
 * anything saves or validates.
 */
package com.velnetia.printage.views.photo;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Button;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.OptionText;
import com.velnetia.printage.components.Picker;
import com.velnetia.printage.components.TextInput;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.CountryInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.PostCodeInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form page whose rec* fields hold the live form state between rendering, validation and saving;
 * the views only push edits into those fields through their listeners and are never read back
 * directly.
 */
public class Shipping extends nuPhotoPage {
    // constructor
    public Shipping() {
        // Any failure here only sets initFailed. onCreateView then throws on purpose so its own
        // catch restarts the app once the fragment has an activity.
        try {
            this.mPageLayoutId = R.layout.shipping;
            this.mContentLayoutId = R.id.shipping_content;
            this.withHeader = true;
            this.withFooter = false;
            this.showNaviBar = false;

            // Both are shared singletons, so changes made by this page are visible to the other
            // pages that call getInstance.
            order = OrderModel.getInstance();
            addressList = AddressModels.getInstance();

            // calculate button size
            buttonWidth = Math.round(DimensionInfo.layout.pageWidth * 0.65f);
            // Button height is twice the footer font size and the vertical margin equals it; with
            // footerFont 20 the button is 40 pixels tall with 20 pixels above and below.
            buttonHeight = DimensionInfo.font.footerFont * 2;
            buttonMargin = DimensionInfo.font.footerFont;

            // get prefs
            recFirstName = Main.localStorage.getString("receiverFirstName", "");
            // When no receiver first name was ever saved, the user's own first name is used
            // instead; the last name below falls back the same way.
            recFirstName = recFirstName.length() == 0 ? Main.localStorage.getString("userFirstName", "") : recFirstName;
            recLastName = Main.localStorage.getString("receiverLastName", "");
            recLastName = recLastName.length() == 0 ? Main.localStorage.getString("userLastName", "") : recLastName;
            recAddress1 = Main.localStorage.getString("receiverAddress1", "");
            recAddress2 = Main.localStorage.getString("receiverAddress2", "");
            recCity = Main.localStorage.getString("receiverCity", "");
            // Placeholder only: loadPrefs sets recState again from storage once the country's
            // districts are known.
            recState = 0;
            recStateInput = Main.localStorage.getString("receiverStateInput", "");
            // Filled by updateAddressFormat with the zip-code or postcode label, depending on
            // whether the country is the US.
            zipCodeName = "";
            recZip = Main.localStorage.getString("receiverZIPCode", "");
            recPhone = Main.localStorage.getString("receiverPhone", "");

            // The pickers exist only after renderOptions; loadCountry and getGeoCountry test
            // countryPicker for null because of this.
            countryPicker = null;
            statePicker = null;
            // When the stored locale country is JP, checkValidity accepts every character, so the
            // allowed-character pattern is not enforced for those users.
            bypassCheck = Main.localStorage.getString("localeCountry", "").equals("JP");
        } catch (Exception e) {
            // getActivity can return null while the fragment is still being constructed, so the
            // restart is attempted only when an activity exists; initFailed covers the other case.
            FragmentActivity parentActivity = this.getActivity();
            if (parentActivity != null) Util.restartApp(parentActivity);
            initFailed = true;
        }

    }

    // page vars
    OrderModel order;
    /**
     * Saved addresses; updateAddressList adds to it or replaces an entry, and its size decides
     * where goPrev navigates.
     */
    AddressModels addressList;
    /**
     * Root view returned by the superclass's onCreateView; the header, button and form containers
     * are looked up inside it.
     */
    View mView;

    /**
     * Scroll container that refreshView hides during a rebuild and shows again after the delay.
     */
    LinearLayout scrollLayout;
    /**
     * Container for all form rows; every findViewWithTag lookup in this class searches it.
     */
    LinearLayout rootLayout;
    LayoutInflater inflater;

    /**
     * Districts of the current country, set by updateAddressFormat only for countries whose state
     * is chosen from a list; updateAddressList and loadPrefs index into it.
     */
    ArrayList<CountryInfo.districtItem> districts;

    int buttonWidth, buttonHeight, buttonMargin;

    String recFirstName;
    String recLastName;
    String recAddress1;
    String recAddress2;
    String recCity;
    /**
     * Index into districts, or -1 while nothing valid is selected; checkInfo rejects -1 when the
     * state-select row is visible.
     */
    int recState;
    String recStateInput;
    String zipCodeName;
    String recZip;
    String recPhone;
    /**
     * Index into AppInfo.supportCountryInfo.country, not a country code; every per-country lookup
     * goes through this index.
     */
    int recCountry;

    /**
     * countryPicker lists country names in the same order as supportCountryInfo.country, so its
     * positions can be used directly as recCountry.
     */
    Picker countryPicker, statePicker;

    boolean bypassCheck;

    /**
     * Handles both the header back button and the system back button. The current input is saved
     * before the dialog appears, so edits survive whichever button the user picks.
     */
    void goPrev() {
        Util.dismissKeyboard();
        this.saveInfo();
        (new Alert("confirm"))
                .setMsg(AppInfo.forceNoCanvasPreview ? WordingModels.wordingCurrent.shipping_goBack : WordingModels.wordingCurrent.shipping_goBack2)
                .setLeftButton(AppInfo.forceNoCanvasPreview ? WordingModels.wordingCurrent.alert_cancel : WordingModels.wordingCurrent.shipping_goBackQuit, new Alert.AlertJListener() {
                    @Override
                    public void onClick () {
                        // In forceNoCanvasPreview mode the left button is a plain cancel and does
                        // nothing more.
                        if (!AppInfo.forceNoCanvasPreview) {
                            Util.NewLog("Shipping", "Quit Form");
                            // The chosen country is kept as geoCountry, so getGeoCountry starts
                            // from it the next time the form opens without a stored receiver
                            // country.
                            Main.localStorageW.putString("geoCountry", AppInfo.supportCountryInfo.country.get(recCountry).abbr).apply();
                            // With no saved addresses the user returns to the image preview;
                            // otherwise to the address list editor.
                            if (addressList.size() == 0) Main.navigate("ImagePreview", -1);
                            else Main.navigate("EditAddress", -1);
                        }
                    }
                })
                .setRightButton(AppInfo.forceNoCanvasPreview ? WordingModels.wordingCurrent.alert_ok : WordingModels.wordingCurrent.shipping_goBackAdd, new Alert.AlertJListener() {
                    @Override
                    public void onClick () {
                        // In forceNoCanvasPreview mode confirming leaving resets the order and
                        // opens the cart; otherwise the right button submits the form like the
                        // next button.
                        if (AppInfo.forceNoCanvasPreview) {
                            order = OrderModel.resetInstance();
                            Main.navigate("ShopCart", -1);
                        } else goNext();
                    }
                })
                .show();
    }

    /**
     * Input is saved before validation, so even invalid values are kept in storage; checkPostCode
     * runs only after every other field passes, and it is the step that navigates away.
     */
    void goNext() {
        Util.dismissKeyboard();
        this.saveInfo();
        if (this.checkInfo()) this.checkPostCode();
    }

    /**
     * Copies the form fields into the storage editor and applies them together at the end. Rows
     * that are hidden for the current country are skipped, so their last stored values remain. The
     * tagged rows must already exist in rootLayout.
     */
    void saveInfo() {
        Main.localStorageW.putString("receiverFirstName", recFirstName);
        Main.localStorageW.putString("receiverLastName", recLastName);
        Main.localStorageW.putString("receiverCountry", AppInfo.supportCountryInfo.country.get(recCountry).abbr);
        Main.localStorageW.putString("receiverAddress1", recAddress1);
        Main.localStorageW.putString("receiverAddress2", recAddress2);
        if (rootLayout.findViewWithTag("city").getVisibility() == View.VISIBLE) Main.localStorageW.putString("receiverCity", recCity);
        // updateAddressList reads this stored index back instead of using recState, so saveInfo
        // must run before it.
        if (rootLayout.findViewWithTag("stateSelect").getVisibility() == View.VISIBLE) Main.localStorageW.putInt("receiverStateSelect", recState);
        if (rootLayout.findViewWithTag("stateInput").getVisibility() == View.VISIBLE) Main.localStorageW.putString("receiverStateInput", recStateInput);
        if (rootLayout.findViewWithTag("zipCode").getVisibility() == View.VISIBLE) Main.localStorageW.putString("receiverZIPCode", recZip);
        Main.localStorageW.putString("receiverPhone", recPhone);
        Main.localStorageW.apply();
    }

    /**
     * Checks fields in form order and stops at the first problem: it focuses that input, shows an
     * alert and returns false. It returns true only when every check passes. City and state checks
     * apply only when their rows are visible.
     */
    boolean checkInfo() {
        // check first name
        if (recFirstName.trim().length() == 0) {
            ((TextInput) rootLayout.findViewWithTag("firstNameTextInput")).setFocus();
            (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_noRecFirstName).show();
            return false;
        }
        // check valid first name
        else if (checkValidity(recFirstName).length() > 0) {
            ((TextInput) rootLayout.findViewWithTag("firstNameTextInput")).setFocus();
            (new Alert("alert")).setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(recFirstName)))
                    .show();
            return false;
        }

        // check last name
        if (recLastName.trim().length() == 0) {
            ((TextInput) rootLayout.findViewWithTag("lastNameTextInput")).setFocus();
            (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_noRecLastName).show();
            return false;
        }
        // check valid last name
        else if (checkValidity(recLastName).length() > 0) {
            ((TextInput) rootLayout.findViewWithTag("lastNameTextInput")).setFocus();
            (new Alert("alert")).setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(recLastName))).show();
            return false;
        }

        // check address
        if (recAddress1.trim().length() == 0) {
            ((TextInput) rootLayout.findViewWithTag("address1TextInput")).setFocus();
            (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_noAddress).show();
            return false;
        } else if (checkValidity(recAddress1).length() > 0) {
            ((TextInput) rootLayout.findViewWithTag("address1TextInput")).setFocus();
            (new Alert("alert")).setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(recAddress1))).show();
            return false;
        } else if (recAddress2.length() > 0 && checkValidity(recAddress2).length() > 0) {
            ((TextInput) rootLayout.findViewWithTag("address2TextInput")).setFocus();
            (new Alert("alert")).setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(recAddress2))).show();
            return false;
        }

        // check po box
        String _uAddress1 = recAddress1.toUpperCase();
        for (int i = 0; i < AppInfo.poboxList.length; i++)
            if (_uAddress1.contains(AppInfo.poboxList[i])) {
                ((TextInput) rootLayout.findViewWithTag("address1TextInput")).setFocus();
                (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_noSupportPO).show();
                return false;
            }
        String _uAddress2 = recAddress2.toUpperCase();
        for (int i = 0; i < AppInfo.poboxList.length; i++)
            if (_uAddress2.contains(AppInfo.poboxList[i])) {
                ((TextInput) rootLayout.findViewWithTag("address2TextInput")).setFocus();
                (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_noSupportPO).show();
                return false;
            }

        // check city
        if (recCity.trim().length() == 0 && rootLayout.findViewWithTag("city").getVisibility() == View.VISIBLE) {
            ((TextInput) rootLayout.findViewWithTag("cityTextInput")).setFocus();
            (new Alert("alert"))
                    .setMsg(String.format(Locale.US, WordingModels.wordingCurrent.shipping_noCity, ((OptionText) rootLayout.findViewWithTag("cityText")).getText()))
                    .show();
            return false;
        } else if (checkValidity(recCity).length() > 0 && rootLayout.findViewWithTag("city").getVisibility() == View.VISIBLE) {
            ((TextInput) rootLayout.findViewWithTag("cityTextInput")).setFocus();
            (new Alert("alert")).setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(recCity))).show();
            return false;
        }

        // check input state info
        if (recStateInput.trim().length() == 0 && rootLayout.findViewWithTag("stateInput").getVisibility() == View.VISIBLE) {
            ((TextInput) rootLayout.findViewWithTag("stateInputTextInput")).setFocus();
            (new Alert("alert"))
                    .setMsg(String.format(Locale.US, WordingModels.wordingCurrent.shipping_noState, ((OptionText) rootLayout.findViewWithTag("stateInputText")).getText()))
                    .show();
            return false;
        } else if (checkValidity(recStateInput).length() > 0 && rootLayout.findViewWithTag("stateInput").getVisibility() == View.VISIBLE) {
            ((TextInput) rootLayout.findViewWithTag("stateInputTextInput")).setFocus();
            (new Alert("alert")).setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(recStateInput))).show();
            return false;
        }

        // check state select
        if (recState == -1 && rootLayout.findViewWithTag("stateSelect").getVisibility() == View.VISIBLE) {
            (new Alert("alert"))
                    .setMsg(String.format(Locale.US, WordingModels.wordingCurrent.shipping_noStateSelect, ((OptionText) rootLayout.findViewWithTag("stateSelectText")).getText()))
                    .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                        @Override
                        public void onClick () {
                            statePicker.mPicker.performClick();
                        }
                    })
                    .show();
            return false;
        }

        // check phone number
        int phoneMaskLen = AppInfo.supportCountryInfo.country.get(recCountry).telLen;
        // telLen sets the phone rule: a positive value demands exactly that many characters, a
        // negative value demands at least its absolute value, and zero only demands a non-empty
        // number. With telLen 10, "12345" fails; with telLen -7, a six-character number fails.
        if ((phoneMaskLen > 0 && recPhone.trim().length() != phoneMaskLen) || recPhone.trim().length() == 0 || (phoneMaskLen < 0 && recPhone.trim().length() < -phoneMaskLen)) {
            ((TextInput) rootLayout.findViewWithTag("phoneTextInput")).setFocus();
            (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_noPhone).show();
            return false;
        } else if (phoneMaskLen > 0 && !this.checkValidityNum(recPhone)) {
            ((TextInput) rootLayout.findViewWithTag("phoneTextInput")).setFocus();
            (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_numberOnly).show();
            return false;
        }

        return true;
    }

    /**
     * Last step of a submit. It validates the postcode only when its row is visible, then either
     * moves on to OrderFill or saves the address through updateAddressList.
     */
    void checkPostCode() {
        if (rootLayout.findViewWithTag("zipCode").getVisibility() == View.VISIBLE) {
            // Whenever the post-code row is shown, the code must match one of the country's
            // loaded formats; without formats it must be exactly five ASCII digits.
            if (matchesPostCode(recZip.trim())) {
                // This is also reached when the postcode row is shown but the stored postcode
                // value is empty and matches nothing, so an empty code always shows the wrong-zip
                // alert.
                if (AppInfo.forceNoCanvasPreview) Main.navigate("OrderFill", 1);
                else this.updateAddressList();
            } else {
                ((TextInput) rootLayout.findViewWithTag("zipCodeTextInput")).setFocus();
                (new Alert("alert")).setMsg(WordingModels.wordingCurrent.shipping_wrongZip).show();
            }
        } else {
            // With the postcode row hidden the code is not checked at all.
            if (AppInfo.forceNoCanvasPreview) Main.navigate("OrderFill", 1);
            else {
                Util.NewLog("Shipping", "Save Form");
                this.updateAddressList();
            }
        }
    }

    /**
     * Builds an AddressModel from the rec* fields and hidden-row defaults, inserts it or replaces
     * the edited entry, marks it active, saves the list and returns to the image preview.
     */
    public void updateAddressList() {
        AddressModels.AddressModel addrInfo = new AddressModels.AddressModel();
        int nAddrId = 0;
        // editIndex -1 means a new address: its id is one more than the last entry's id, so ids
        // [0, 1, 4] give 5 and an empty list gives 0. An edit keeps the existing id so activeId
        // stays the same.
        if (AppInfo.editIndex == -1) {
            nAddrId = addressList.size() > 0 ? addressList.get(addressList.size() - 1).id + 1 : 0;
            addrInfo.id = nAddrId;
        } else addrInfo.id = nAddrId = addressList.get(AppInfo.editIndex).id;

        addrInfo.firstName = recFirstName;
        addrInfo.lastName = recLastName;
        addrInfo.country = AppInfo.supportCountryInfo.country.get(recCountry).name;
        addrInfo.countryCode = AppInfo.supportCountryInfo.country.get(recCountry).abbr;
        addrInfo.address1 = recAddress1;
        addrInfo.address2 = recAddress2;
        // Each field of a hidden row is stored as an empty string rather than any value left over
        // from another country.
        if (rootLayout.findViewWithTag("city").getVisibility() == View.VISIBLE) addrInfo.city = recCity;
        else addrInfo.city = "";
        if (rootLayout.findViewWithTag("stateSelect").getVisibility() == View.VISIBLE) {
            // The index comes from storage, written by saveInfo, and is applied to districts,
            // which updateAddressFormat loaded for the current country.
            int recStateIndex = Main.localStorage.getInt("receiverStateSelect", 0);
            addrInfo.stateSelectFull = districts.get(recStateIndex).name;
            // US addresses store the abbreviation in all three state fields; other countries store
            // the local name, the English name, and as code the abbreviation, or the English name
            // when the abbreviation is empty.
            if (addrInfo.countryCode.equals("US")) {
                addrInfo.stateSelect = districts.get(recStateIndex).abbr;
                addrInfo.stateSelectE = addrInfo.stateSelect;
                addrInfo.stateSelectCode = addrInfo.stateSelect;
            } else {
                addrInfo.stateSelect = districts.get(recStateIndex).name;
                addrInfo.stateSelectE = districts.get(recStateIndex).ename;
                addrInfo.stateSelectCode = districts.get(recStateIndex).abbr.length() == 0 ? addrInfo.stateSelectE : districts.get(recStateIndex).abbr;
            }
        } else {
            addrInfo.stateSelectFull = "";
            addrInfo.stateSelect = "";
            addrInfo.stateSelectE = "";
            addrInfo.stateSelectCode = "";
        }
        if (rootLayout.findViewWithTag("stateInput").getVisibility() == View.VISIBLE) addrInfo.stateInput = recStateInput;
        else addrInfo.stateInput = "";
        if (rootLayout.findViewWithTag("zipCode").getVisibility() == View.VISIBLE) addrInfo.zipCode = recZip;
        else addrInfo.zipCode = "";
        addrInfo.phone = recPhone;
        addrInfo.phoneCode = AppInfo.supportCountryInfo.country.get(recCountry).code;

        if (AppInfo.editIndex == -1) {
            // Analytics events are sent only when the first address is saved and the fragment
            // still has a context.
            if (addressList.size() == 0 && getContext() != null) {
                AppEventsLogger.newLogger(getContext()).logEvent(AppEventsConstants.EVENT_NAME_ADDED_PAYMENT_INFO);
                if(AppInfo.useAppsFlyer)
                    AppsFlyerLib.getInstance().trackEvent(getContext(), AFInAppEventType.ADD_PAYMENT_INFO, null);
                Main.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, null);
            }
            addressList.add(addrInfo);
        } else addressList.set(AppInfo.editIndex, addrInfo);
        // The new or edited address becomes the active one.
        addressList.activeId = nAddrId;

        Util.saveAddressList(addressList);
        Main.navigate("ImagePreview", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the page from mPageLayoutId; everything below fills that view.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Thrown on purpose so the catch below restarts the app when the constructor failed.
            if (initFailed) throw new IllegalStateException();
            // decode postcode info
            if (AppInfo.supportPostCodeInfo == null && AppInfo.appCaps != null && AppInfo.appCaps.has("global_postcode_info"))
                this.decodePostCodeInfo();

            // get country info
            if (AppInfo.supportCountryInfo == null) {
                // The spinner started here is stopped by loadPrefs once the country list has
                // arrived and the form has been built.
                Main.mSpinner.start();
                this.getSupportCountry();
            } else {
                // Rendering starts with the US, then loadCountry switches to the stored or
                // geographic country and rebuilds the form.
                recCountry = Util.findCountryIndex("US");
                this.renderOptions();
                this.loadCountry();
            }

            // render header
            this.renderHeader();

            // render next button
            this.renderNextButton();
        } catch (Exception e) {
            FragmentActivity parentActivity = this.getActivity();
            if (parentActivity != null) Util.restartApp(parentActivity);
        }
        // mView is returned even after a failure, so the fragment still has a view while the
        // restart takes place.
        return mView;
    }

    // refresh country info
    void getSupportCountry() {
        // Requests the supported-country list with the app version, prefixed "DROID_#_", and the
        // app index.
        HashMap<String, String> ajaxData = new HashMap<>(2);
        ajaxData.put("ver_no", "DROID_#_" + AppInfo.appVersion);
        ajaxData.put("app_index", AppInfo.appIndex);
        Util.ajax(new Util.ajaxArgs(ServerURL.GET_COUNTRY, ajaxData, null, 0), new Util.ajaxCallback() {
            @Override
            public void onProgress (int num) {
            }

            @Override
            public void success(String result) {decodeCountryInfo(result);}

            @Override
            public void timeout(int statusCode) {decodeCountryInfo(AppInfo.countryConfig);}

            @Override
            public void error(int statusCode) {decodeCountryInfo(AppInfo.countryConfig);}

            // The form is rendered only here, which relies on one of the decode callbacks having
            // already filled AppInfo.supportCountryInfo.
            @Override
            public void complete() {
                recCountry = Util.findCountryIndex("US");
                renderOptions();
                loadCountry();
            }
        });
    }

    // decode country info
    void decodeCountryInfo(String result) {
        // Replaces AppInfo.supportCountryInfo with a new object filled from the JSON. Country
        // items refer to city and state labels by integer index, which is why the label arrays are
        // filled first. A JSONException is only printed and leaves the partly filled object in
        // AppInfo.
        try {
            JSONObject cInfo = new JSONObject(result);
            AppInfo.supportCountryInfo = new CountryInfo();

            // parse city type first
            JSONArray cityType = cInfo.getJSONArray("cityType");
            for (int i = 0; i < cityType.length(); i++) AppInfo.supportCountryInfo.cityType.add(cityType.getString(i));

            // parse state type second
            JSONArray stateType = cInfo.getJSONArray("stateType");
            for (int i = 0; i < stateType.length(); i++)
                AppInfo.supportCountryInfo.stateType.add(stateType.getString(i));

            // parse countries third
            JSONArray countries = cInfo.getJSONArray("country");
            for (int i = 0; i < countries.length(); i++) {
                JSONObject countrt = (JSONObject) countries.get(i);
                AppInfo.supportCountryInfo.country
                        .add(new CountryInfo.countryItem(countrt.getString("name"), countrt.getString("abbr"),
                                countrt.getBoolean("postCode"), countrt.getInt("cityType"),
                                countrt.getInt("stateType"), countrt.getBoolean("select"), countrt.getString("code"),
                                countrt.getInt("telLen")));
            }

            // parse districts lastly
            JSONObject districts = cInfo.getJSONObject("district");
            // Each key of the district object is stored with its list, so Util.findDistrictIndex
            // can later locate a country's districts by key.
            Iterator<?> key = districts.keys();
            while (key.hasNext()) {
                String k = (String) key.next();
                JSONArray district = districts.getJSONArray(k);
                ArrayList<CountryInfo.districtItem> subDistrict = new ArrayList<>();
                for (int i = 0; i < district.length(); i++) {
                    JSONObject district_item = district.getJSONObject(i);
                    // Districts without an English name use the local name for both.
                    if (district_item.has("ename"))
                        subDistrict.add(new CountryInfo.districtItem(district_item.getString("name"), district_item.getString("ename"), district_item.getString("abbr")));
                    else
                        subDistrict.add(new CountryInfo.districtItem(district_item.getString("name"), district_item.getString("name"), district_item.getString("abbr")));
                }
                AppInfo.supportCountryInfo.district.add(new CountryInfo.districtSet(k, subDistrict));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // decode post code info
    void decodePostCodeInfo() {
        // parse
        try {
            // The capability value is itself a JSON array string; each entry pairs a country code
            // with its list of format strings.
            JSONArray pInfo = new JSONArray(AppInfo.appCaps.getString("global_postcode_info"));
            AppInfo.supportPostCodeInfo = new PostCodeInfo();
            for (int i = 0; i < pInfo.length(); i++) {
                JSONObject countryItem = (JSONObject) pInfo.get(i);
                JSONArray fmtArr = countryItem.getJSONArray("format");
                ArrayList<String> fmtList = new ArrayList<>();
                for (int j = 0; j < fmtArr.length(); j++) fmtList.add(fmtArr.getString(j));
                AppInfo.supportPostCodeInfo.postCode.add(new PostCodeInfo.PostCodeItem(countryItem.getString("code"), fmtList));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // render header
    void renderHeader() {
        // Both variants have a back button that calls goPrev. Only forceNoCanvasPreview mode adds
        // a header next button; otherwise the footer button submits and the title shows whether an
        // address is being added or edited.
        Header headerView = mView.findViewById(R.id.shipping_header);
        if (AppInfo.forceNoCanvasPreview) headerView
                .setPrevButton(R.string.shipping_headerPrev, new Header.HeaderListener() {
                    @Override
                    public void onClick () {
                        goPrev();
                    }
                })
                .setTitle(WordingModels.wordingCurrent.shipping_title)
                .setNextButton(WordingModels.wordingCurrent.shipping_headerNext, new Header.HeaderListener() {
                    @Override
                    public void onClick () {
                        goNext();
                    }
                });
        else headerView.setPrevButton(R.string.shipping_headerPrev, new Header.HeaderListener() {
            @Override
            public void onClick() {
                goPrev();
            }
        }).setTitle(AppInfo.editIndex == -1 ? WordingModels.wordingCurrent.shipping_title2 : WordingModels.wordingCurrent.shipping_title3);
    }

    /**
     * Builds every form row into rootLayout for the current recCountry, then applies the country's
     * format. Nothing is built without a context. refreshView empties rootLayout before calling
     * this again.
     */
    void renderOptions() {
        if (getContext() != null) {
            scrollLayout = mView.findViewById(R.id.shipping_content_layout);
            rootLayout = mView.findViewById(R.id.shipping_content_item);
            inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // render info panel
            Info infoPanel = new Info(getContext(), WordingModels.wordingCurrent.login_form_loginInfo);
            infoPanel.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_t));
            rootLayout.addView(infoPanel);

            // For a Japanese recipient with a JP locale the rows follow Japanese address order:
            // family name first, then postcode, state and city before the street address.
            if (recCountry == Util.findCountryIndex("JP") && Main.localStorage.getString("localeCountry", "").equals("JP")) {
                this.renderLastName();
                this.renderFirstName();
                this.renderCountry();
                this.renderZipCode();
                this.renderState();
                this.renderCity();
                this.renderAddr();
            } else {
                this.renderFirstName();
                this.renderLastName();
                this.renderCountry();
                this.renderAddr();
                this.renderCity();
                this.renderState();
                this.renderZipCode();
            }

            // The phone row is always added last, whatever the order of the rows above.
            View phoneItem = inflater.inflate(R.layout.option_item, null);
            FrameLayout phoneLayout = phoneItem.findViewById(R.id.option_content);
            OptionText phoneText = new OptionText(getContext(), WordingModels.wordingCurrent.shipping_phone);
            phoneText.setTag("phoneText");
            phoneLayout.addView(phoneText);
            TextInput phoneTextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputPhone, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recPhone);
            phoneTextInput.setTag("phoneTextInput");
            phoneTextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
            phoneTextInput.setTextInputType(InputType.TYPE_CLASS_PHONE);
            phoneTextInput.setListener(new TextInput.textChangeListener() {
                @Override
                public void onTextChanged(String value) { recPhone = value; }
            });
            phoneLayout.addView(phoneTextInput);
            // The question button shows the phone help text as a long toast with white text on a
            // custom background.
            Button phoneQ = new Button(getContext(), "/android_asset/misc/question_circle_white2.png", true, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            phoneQ.setListener(new Button.onClickListener() {
                @Override
                public void onClick() {
                    Toast dialog = Toast.makeText(Main.mContext, WordingModels.wordingCurrent.shipping_phoneInfoMsg, Toast.LENGTH_LONG);
                    dialog.getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_background));
                    TextView tv = dialog.getView().findViewById(android.R.id.message);
                    tv.setTextColor(Color.WHITE);
                    dialog.show();
                }
            });
            phoneLayout.addView(phoneQ);
            rootLayout.addView(phoneItem);

            // Visibility and labels depend on the country, so the rows are adjusted right after
            // they are created.
            this.updateAddressFormat();
        }
    }

    void renderFirstName() {
        // option_item is inflated without a parent; the row is attached to rootLayout at the end.
        View firstNameItem = inflater.inflate(R.layout.option_item, null);
        FrameLayout firstNameLayout = firstNameItem.findViewById(R.id.option_content);
        firstNameLayout
                .addView(new OptionText(getContext(), WordingModels.wordingCurrent.shipping_firstName));
        TextInput firstNameTextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputFirstName, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recFirstName);
        firstNameTextInput.setTag("firstNameTextInput");
        firstNameTextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        firstNameTextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
        firstNameTextInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String value) {recFirstName = value;}
        });
        firstNameLayout.addView(firstNameTextInput);
        rootLayout.addView(firstNameItem);
    }

    void renderLastName() {
        View lastNameItem = inflater.inflate(R.layout.option_item, null);
        FrameLayout lastNameLayout = lastNameItem.findViewById(R.id.option_content);
        lastNameLayout.addView(new OptionText(getContext(), WordingModels.wordingCurrent.shipping_lastName));
        TextInput lastNameTextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputLastName, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recLastName);
        lastNameTextInput.setTag("lastNameTextInput");
        lastNameTextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        lastNameTextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
        lastNameTextInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String value) {recLastName = value;}
        });
        lastNameLayout.addView(lastNameTextInput);
        rootLayout.addView(lastNameItem);
    }

    /**
     * Lists the supported countries by name in the same order as supportCountryInfo.country, so a
     * picker position equals a country index.
     */
    void renderCountry() {
        ArrayList<String> country_items = new ArrayList<>();
        for (int i = 0; i < AppInfo.supportCountryInfo.country.size(); i++)
            country_items.add(AppInfo.supportCountryInfo.country.get(i).name);

        View countryItem = inflater.inflate(R.layout.option_item, null);
        FrameLayout countryLayout = countryItem.findViewById(R.id.option_content);
        countryLayout.addView(new OptionText(getContext(), WordingModels.wordingCurrent.shipping_country));
        countryPicker = new Picker(getContext(), country_items, WordingModels.wordingCurrent.shipping_selectCountry, recCountry,
                Math.round(DimensionInfo.layout.pageWidth * 0.4f), Math.round(DimensionInfo.layout.optionHeight * 0.4f));
        countryPicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int selectedPosition) {
                // switching to or from Japan under a JP locale changes the field order, so rebuild the form
                if ((recCountry == Util.findCountryIndex("JP") && Main.localStorage.getString("localeCountry", "").equals("JP"))
                        || (selectedPosition == Util.findCountryIndex("JP") && Main.localStorage.getString("localeCountry", "").equals("JP"))) {
                    // recCountry is set before refreshView because renderOptions reads it to
                    // choose the row order.
                    recCountry = selectedPosition;
                    refreshView();
                } else {
                    recCountry = selectedPosition;
                    // Other changes keep the rows and only update labels, visibility and input
                    // rules.
                    updateAddressFormat();
                }
            }
        });
        countryLayout.addView(countryPicker);
        rootLayout.addView(countryItem);
        // The country row is built and then hidden, so the country comes from stored preferences
        // through loadCountry rather than from this picker.
        countryItem.setVisibility(View.GONE);
    }

    void renderAddr() {
        View addressItem = inflater.inflate(R.layout.option_item, null);
        FrameLayout addressLayout = addressItem.findViewById(R.id.option_content);
        addressLayout.addView(new OptionText(getContext(), WordingModels.wordingCurrent.shipping_address1));
        TextInput addressTextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputAddress1, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recAddress1);
        addressTextInput.setTag("address1TextInput");
        addressTextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        addressTextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
        addressTextInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String value) { recAddress1 = value; }
        });
        addressLayout.addView(addressTextInput);
        rootLayout.addView(addressItem);

        View addressItem2 = inflater.inflate(R.layout.option_item, null);
        FrameLayout address2Layout = addressItem2.findViewById(R.id.option_content);
        address2Layout.addView(new OptionText(getContext(), WordingModels.wordingCurrent.shipping_address2));
        TextInput address2TextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputAddress2, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recAddress2);
        address2TextInput.setTag("address2TextInput");
        address2TextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        address2TextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
        address2TextInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String value) { recAddress2 = value; }
        });
        address2Layout.addView(address2TextInput);

        rootLayout.addView(addressItem2);
    }

    void renderCity() {
        View cityItem = inflater.inflate(R.layout.option_item, null);
        cityItem.setTag("city");
        FrameLayout cityLayout = cityItem.findViewById(R.id.option_content);
        OptionText cityText = new OptionText(getContext(), WordingModels.wordingCurrent.shipping_city);
        cityText.setTag("cityText");
        cityLayout.addView(cityText);
        TextInput cityTextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputCity, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recCity);
        cityTextInput.setTag("cityTextInput");
        cityTextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        cityTextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
        cityTextInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String value) { recCity = value; }
        });
        cityLayout.addView(cityTextInput);
        rootLayout.addView(cityItem);
    }

    /**
     * Adds two state rows: a picker row tagged stateSelect and a text row tagged stateInput.
     * updateAddressFormat shows at most one of them and fills the picker's list, which starts
     * empty.
     */
    void renderState() {
        ArrayList<String> stateList = new ArrayList<>();
        View stateItem = inflater.inflate(R.layout.option_item, null);
        stateItem.setTag("stateSelect");
        FrameLayout stateLayout = stateItem.findViewById(R.id.option_content);
        OptionText stateText = new OptionText(getContext(), WordingModels.wordingCurrent.shipping_state);
        stateText.setTag("stateSelectText");
        stateLayout.addView(stateText);
        statePicker = new Picker(getContext(), stateList, WordingModels.wordingCurrent.shipping_selectState, 0,
                Math.round(DimensionInfo.layout.pageWidth * 0.55f), Math.round(DimensionInfo.layout.optionHeight * 0.4f),
                true);
        statePicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int selectedPosition) {
                // updateAddressFormat appends a prompt entry after the districts, so picking the
                // last position clears the choice. With 50 districts there are 51 entries and
                // position 50 sets recState to -1.
                if (selectedPosition < statePicker.getPickerCount() - 1) {
                    Util.updateLog("User select state: " + statePicker.getPickerContent(selectedPosition));
                    recState = selectedPosition;
                } else recState = -1;
            }
        });
        stateLayout.addView(statePicker);
        rootLayout.addView(stateItem);

        View stateItemI = inflater.inflate(R.layout.option_item, null);
        stateItemI.setTag("stateInput");
        FrameLayout stateLayoutI = stateItemI.findViewById(R.id.option_content);
        OptionText stateTextI = new OptionText(getContext(), WordingModels.wordingCurrent.shipping_state);
        stateTextI.setTag("stateInputText");
        stateLayoutI.addView(stateTextI);
        TextInput stateTextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputState, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recStateInput);
        stateTextInput.setTag("stateInputTextInput");
        stateTextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        stateTextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
        stateTextInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String value) {recStateInput = value;}
        });
        stateLayoutI.addView(stateTextInput);
        rootLayout.addView(stateItemI);
    }

    /**
     * The input starts with capital letters; updateAddressFormat switches it to a phone keyboard
     * for countries whose postcodes contain no letters.
     */
    void renderZipCode() {
        View zipCodeItem = inflater.inflate(R.layout.option_item, null);
        zipCodeItem.setTag("zipCode");
        FrameLayout zipCodeLayout = zipCodeItem.findViewById(R.id.option_content);
        OptionText zipCodeText = new OptionText(getContext(), WordingModels.wordingCurrent.shipping_zipcode);
        zipCodeText.setTag("zipCodeText");
        zipCodeLayout.addView(zipCodeText);
        TextInput zipCodeTextInput = new TextInput(getContext(), WordingModels.wordingCurrent.shipping_inputZipcode, Gravity.RIGHT | Gravity.CENTER_VERTICAL, recZip);
        zipCodeTextInput.setTag("zipCodeTextInput");
        zipCodeTextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        zipCodeTextInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6f));
        zipCodeTextInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String value) {recZip = value;}
        });
        zipCodeLayout.addView(zipCodeTextInput);
        rootLayout.addView(zipCodeItem);
    }

    /**
     * Applies the current country's settings to the existing rows: city label and visibility,
     * state picker or text field, postcode row and its keyboard, and the phone length limit. It
     * must run after the rows exist and whenever recCountry changes.
     */
    void updateAddressFormat() {
        CountryInfo.countryItem currentCountry = AppInfo.supportCountryInfo.country.get(recCountry);
        // city format
        if (currentCountry.cityType >= 0) {
            String cityType = AppInfo.supportCountryInfo.cityType.get(currentCountry.cityType);
            rootLayout.findViewWithTag("city").setVisibility(View.VISIBLE);
            ((OptionText) rootLayout.findViewWithTag("cityText")).setText(cityType);
            ((TextInput) rootLayout.findViewWithTag("cityTextInput")).setHint(String.format(Locale.US, WordingModels.wordingCurrent.shipping_inputCity, cityType));
        } else rootLayout.findViewWithTag("city").setVisibility(View.GONE);

        // state format
        if (currentCountry.stateType >= 0) {
            String stateType = AppInfo.supportCountryInfo.stateType.get(currentCountry.stateType);
            if (currentCountry.select) {
                rootLayout.findViewWithTag("stateSelect").setVisibility(View.VISIBLE);
                rootLayout.findViewWithTag("stateInput").setVisibility(View.GONE);
                ((OptionText) rootLayout.findViewWithTag("stateSelectText")).setText(stateType);
                ArrayList<String> districtsList = new ArrayList<>();
                int districtIndex = Util.findDistrictIndex(currentCountry.abbr);
                // districts is replaced only for countries whose state is chosen from a list;
                // other countries leave it as it was.
                districts = AppInfo.supportCountryInfo.district.get(districtIndex).districts;
                for (int i = 0; i < districts.size(); i++) districtsList.add(districts.get(i).name);
                districtsList.add(String.format(Locale.US, WordingModels.wordingCurrent.shipping_selectState, stateType));
                statePicker.updatePicker(districtsList);
                statePicker.setPickerTitle(String.format(Locale.US, WordingModels.wordingCurrent.shipping_selectState, stateType));
                // Changing the country clears any state selection, so the user must choose again;
                // loadPrefs may restore a stored choice afterwards.
                statePicker.setPickerPosition(-1);
                recState = -1;
            } else {
                rootLayout.findViewWithTag("stateSelect").setVisibility(View.GONE);
                rootLayout.findViewWithTag("stateInput").setVisibility(View.VISIBLE);
                ((OptionText) rootLayout.findViewWithTag("stateInputText")).setText(stateType);
                ((TextInput) rootLayout.findViewWithTag("stateInputTextInput")).setHint(String.format(Locale.US, WordingModels.wordingCurrent.shipping_inputState, stateType));
            }
        } else {
            rootLayout.findViewWithTag("stateSelect").setVisibility(View.GONE);
            rootLayout.findViewWithTag("stateInput").setVisibility(View.GONE);
        }

        // postcode format
        if (currentCountry.postCode) {
            rootLayout.findViewWithTag("zipCode").setVisibility(View.VISIBLE);
            if (currentCountry.abbr.equals("US"))
                zipCodeName = WordingModels.wordingCurrent.shipping_zipcode;
            else zipCodeName = WordingModels.wordingCurrent.shipping_postcode;
            ((OptionText) rootLayout.findViewWithTag("zipCodeText")).setText(zipCodeName);
            String hint = String.format(Locale.US, WordingModels.wordingCurrent.shipping_inputZipcode, zipCodeName);
            boolean numberOnly = false;
            if (AppInfo.supportPostCodeInfo != null) {
                int zipIndex = Util.findPostCodeIndex(currentCountry.abbr);
                if (zipIndex != -1) {
                    ArrayList<String> codeFormat = AppInfo.supportPostCodeInfo.postCode.get(zipIndex).format;
                    // The first format is shown as the example in the hint. The keyboard is
                    // numeric only when no format contains "A", which matchesPostCode reads as a
                    // letter.
                    String codeSample = codeFormat.get(0);
                    boolean hasAlpha = false;
                    for (int i = 0; i < codeFormat.size(); i++)
                        if (codeFormat.get(i).contains("A")) hasAlpha = true;
                    numberOnly = !hasAlpha;
                    hint = String.format(Locale.US, WordingModels.wordingCurrent.shipping_inputZipcodeEx, codeSample);
                }
            }
            TextInput zipCodeTextInput = (TextInput) rootLayout.findViewWithTag("zipCodeTextInput");
            if (!numberOnly) zipCodeTextInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            else zipCodeTextInput.setTextInputType(InputType.TYPE_CLASS_PHONE);
            zipCodeTextInput.setHint(hint);
        } else rootLayout.findViewWithTag("zipCode").setVisibility(View.GONE);

        // phone number
        ((OptionText) rootLayout.findViewWithTag("phoneText")).setText(WordingModels.wordingCurrent.shipping_phone_s);
        InputFilter[] filterArray = new InputFilter[1];
        // Fixed-length countries are limited to exactly telLen characters; all others are capped
        // at 15, with any minimum enforced by checkInfo.
        filterArray[0] = new InputFilter.LengthFilter(currentCountry.telLen > 0 ? currentCountry.telLen : 15); // length filter
        TextInput phoneTextInput = (TextInput) rootLayout.findViewWithTag("phoneTextInput");
        phoneTextInput.setFilters(filterArray);
        // The hint receives "Max." and 15 for countries without a fixed length, and an empty
        // prefix with the exact length otherwise.
        phoneTextInput.setHint(String.format(Locale.US, WordingModels.wordingCurrent.shipping_inputPhone, currentCountry.telLen > 0 ? "" : "Max.", currentCountry.telLen > 0 ? currentCountry.telLen : 15));
    }

    /**
     * Sizes the footer button from the values computed in the constructor and makes it submit
     * through goNext.
     */
    void renderNextButton() {
        TextView goButton = mView.findViewById(R.id.shipping_button);
        goButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        goButton.setWidth(buttonWidth);
        goButton.setHeight(buttonHeight);
        goButton.setText(AppInfo.forceNoCanvasPreview ? WordingModels.wordingCurrent.shipping_button : WordingModels.wordingCurrent.shipping_button2);
        LinearLayout.LayoutParams goButtonLayout = (LinearLayout.LayoutParams) goButton.getLayoutParams();
        goButtonLayout.setMargins(0, buttonMargin, 0, buttonMargin);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationModel.ButtonClick());
                Util.dismissKeyboard();
                goNext();
            }
        });
    }

    // load default country
    void loadCountry() {
        // A stored receiver country takes priority; without one, getGeoCountry uses the stored
        // geographic country, defaulting to the US.
        String receiVerCountry = Main.localStorage.getString("receiverCountry", "");
        if (receiVerCountry.length() > 0) {
            recCountry = Util.findCountryIndex(receiVerCountry);
            if (countryPicker != null) countryPicker.setPickerPosition(recCountry);
            // refreshView rebuilds the rows for the new country and loads its districts; loadPrefs
            // depends on that.
            this.refreshView();
            this.loadPrefs();
        } else this.getGeoCountry();
    }

    // load from stored geo country
    void getGeoCountry() {
        // Util.findCountryIndex maps the stored abbreviation to a position in the country list.
        recCountry = Util.findCountryIndex(Main.localStorage.getString("geoCountry", "US"));
        if (countryPicker != null) countryPicker.setPickerPosition(recCountry);
        this.refreshView();
        this.loadPrefs();
    }

    // load country-based prefs
    void loadPrefs() {
        // A stored full state name is looked up by name in the current districts and falls back to
        // index 0 when absent; otherwise the stored index is used, defaulting to -1 for no
        // selection.
        String recStateSelectFull = Main.localStorage.getString("receiverStateSelectFull", "");
        if (recStateSelectFull.length() != 0) {
            recState = 0;
            for (int i = 0; i < districts.size(); i++)
                if (districts.get(i).name.equals(recStateSelectFull)) {
                    recState = i;
                    break;
                }
        } else recState = Main.localStorage.getInt("receiverStateSelect", -1);
        statePicker.setPickerPosition(recState);
        // Stops the spinner started in onCreateView.
        Main.mSpinner.stop();
    }

    // update options when country select
    void refreshView() {
        scrollLayout.setVisibility(View.INVISIBLE);
        // All rows are removed, so every tag lookup afterwards finds the new rows, which start
        // from the rec* field values.
        rootLayout.removeAllViews();
        this.renderOptions();
        this.updateAddressFormat();
        Main.mSpinner.start();
        Util.setTimeout(new Util.timeoutCallback() {
            @Override
            public void runCallback() {
                Main.mSpinner.stop();
                scrollLayout.setVisibility(View.VISIBLE);
            }
        }, 250);
    }

    // check input validity
    String checkValidity(String s) {
        if (AppInfo.pattern.length() > 0 && !bypassCheck)
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (AppInfo.pattern.indexOf(c) == -1) {
                    String h = String.valueOf(c);
                    Util.NewLog("ImagePreview", "x: " + s);
                    return h;
                }
            }
        return "";
    }

    // check post code against the country's formats: "A" is a letter, "N" or a digit is a digit
    private boolean matchesPostCode(String s) {
        int zipIndex = AppInfo.supportPostCodeInfo == null ? -1 : Util.findPostCodeIndex(AppInfo.supportCountryInfo.country.get(recCountry).abbr);
        // Countries without loaded formats accept exactly five ASCII digits.
        if (zipIndex == -1) return s.length() == 5 && checkValidityNum(s);
        for (String fmt : AppInfo.supportPostCodeInfo.postCode.get(zipIndex).format) {
            if (fmt.length() != s.length()) continue;
            boolean ok = true;
            for (int i = 0; i < fmt.length() && ok; i++) {
                char f = fmt.charAt(i), c = s.charAt(i);
                if (f == 'A') ok = Character.isLetter(c);
                else if (f == 'N' || Character.isDigit(f)) ok = c >= '0' && c <= '9';
                else ok = Character.toUpperCase(c) == Character.toUpperCase(f);
            }
            if (ok) return true;
        }
        return false;
    }

    // check input is digits only
    boolean checkValidityNum(String s) {
        // An empty string returns true, so callers must check the length separately; checkInfo
        // rejects empty phone numbers before this runs.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ("0123456789".indexOf(c) == -1) return false;
        }
        return true;
    }

    // override back button
    @Override
    public void onBackPressed() {
        // The system back button gets the same confirm dialog as the header back button.
        this.goPrev();
    }

}
