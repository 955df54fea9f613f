/*
 * Collects the user's first name, last name and email for a payment entry, pre-filled from local
 * storage, and writes the result into the shared PaymentModels list. The constructor reads the
 * stored values, and onCreateView builds the header, the input rows and the Next button. Each
 * input's change listener copies typed text into the matching field, which saveInfo persists and
 * checkInfo validates. goNext runs save, validation, an optional ".con" confirmation and then
 * updatePaymentList, which adds or replaces an entry by AppInfo.editIndex, stores the list and
 * navigates to ImagePreview. goPrev, reached from the header's back button and the back key, saves
 * the draft and asks whether to quit or submit.
 */
package com.velnetia.printage.views.photo;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.OptionText;
import com.velnetia.printage.components.TextInput;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.util.Locale;

public class PaymentForm extends nuPhotoPage {

    LayoutInflater inflater;
    View mView;
    LinearLayout rootLayout;
    /**
     * Shared payment list; updatePaymentList appends to it or replaces an entry, and reads its
     * last element to number new entries.
     */
    PaymentModels paymentList;

    /**
     * Next button size in pixels, set once in the constructor: width is 65% of the page width,
     * height twice the footer font size, and the vertical margin one footer font size. For
     * example, a page width of 1080 gives a width of 702.
     */
    int buttonWidth;
    int buttonHeight;
    int buttonMargin;

    /**
     * Current form values, kept in step by the text change listeners. The email is trimmed on
     * every change, but names keep any surrounding spaces, and checkInfo trims them only for its
     * emptiness test.
     */
    String userFirstName;
    String userLastName;
    String userEmail;

    // Skips the name character check when the locale country is JP
    boolean bypassCheck;

    public PaymentForm() {
        try {
            mPageLayoutId = R.layout.payment_form;
            mContentLayoutId = R.id.payment_form_content;
            withHeader = true;
            withFooter = false;
            showNaviBar = false;
            paymentList = PaymentModels.getInstance();
            buttonWidth = Math.round(DimensionInfo.layout.pageWidth * 0.65f);
            buttonHeight = 2*DimensionInfo.font.footerFont;
            buttonMargin = DimensionInfo.font.footerFont;
            userFirstName = Main.localStorage.getString("userFirstName","");
            // With no saved user name, the stored receiver name is offered as the default.
            userFirstName = userFirstName.length()==0?Main.localStorage.getString("receiverFirstName",""):userFirstName;
            userLastName = Main.localStorage.getString("userLastName","");
            userLastName = userLastName.length()==0?Main.localStorage.getString("receiverLastName",""):userLastName;
            userEmail = Main.localStorage.getString("userEmail","").trim();
            bypassCheck = Main.localStorage.getString("localeCountry","").equals("JP");
        } catch (Exception e) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Util.restartApp(activity);
            }
            initFailed = true;
        }
    }

    void goPrev() {
        Util.dismissKeyboard();
        // Saving before the dialog opens keeps the typed draft even if the user quits.
        saveInfo();
        Alert alert = new Alert("confirm");
        alert.setMsg(WordingModels.wordingCurrent.payment_form_goBack)
                .setLeftButton(WordingModels.wordingCurrent.payment_form_goBackQuit, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        Util.NewLog("PaymentForm", "Quit Form");
                        // When forceNoCanvasPreview is set, Quit only closes the dialog and the
                        // page stays open. Otherwise it goes to ImagePreview while no entries
                        // exist yet, else to EditPayment.
                        if(!AppInfo.forceNoCanvasPreview) {
                            if(paymentList.size() == 0) {
                                Main.navigate("ImagePreview", -1);
                            } else {
                                Main.navigate("EditPayment", -1);
                            }
                        }
                    }
                }).setRightButton(WordingModels.wordingCurrent.payment_form_goBackAdd, new Alert.AlertJListener() {
            @Override
            public void onClick() {
                // The Add button submits the form exactly like Next, so full validation still
                // runs.
                goNext();
            }
        }).show();
    }

    void goNext() {
        Util.dismissKeyboard();
        saveInfo();
        if(checkInfo()) {
            //Handle suspicious domain .con, e.g. someone@sometthing.con
            String domain = userEmail.substring(userEmail.length() - 4);
            if(domain.equals(".con")){
                Alert alert = new Alert("confirm");
                alert.setMsg(WordingModels.wordingCurrent.login_form_suspiciousEmail)
                        .setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                ((TextInput)rootLayout.findViewWithTag("emailTextInput")).setFocus();
                            }
                        })
                        .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                updatePaymentList();
                            }
                        })
                        .show();
            }else {
                // Only this branch logs "Save Form"; a confirmed ".con" address saves without the
                // log.
                Util.NewLog("PaymentForm", "Save Form");
                updatePaymentList();
            }
        }
    }

    /**
     * Writes the current values under the user keys, so the next constructor finds them before
     * falling back to the receiver keys.
     */
    void saveInfo() {
        Main.localStorageW.putString("userFirstName",userFirstName);
        Main.localStorageW.putString("userLastName",userLastName);
        Main.localStorageW.putString("userEmail",userEmail);
        Main.localStorageW.apply();
    }

    /**
     * Checks run in a fixed order: first name, last name, then email. Each stops at the first
     * failure, focusing that input by its tag and showing one alert, so the user sees a single
     * problem per tap. Names must be non-blank and pass checkValidity. The trimmed email must be
     * non-empty and match Patterns.EMAIL_ADDRESS.
     */
    boolean checkInfo() {
        if(userFirstName.trim().length() == 0) {
            ((TextInput)rootLayout.findViewWithTag("firstNameTextInput")).setFocus();
            Alert alert = new Alert("alert");
            alert.setMsg(WordingModels.wordingCurrent.payment_form_noUserFirstName).show();
            return false;
        }
        if(checkValidity(userFirstName).length()>0) {
            ((TextInput)rootLayout.findViewWithTag("firstNameTextInput")).setFocus();
            Alert alert = new Alert("alert");
            // patternWarn is filled with the first disallowed character. If "é" is outside
            // AppInfo.pattern, "José" produces a message containing "é".
            alert.setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(userFirstName))).show();
            return false;
        }
        if(userLastName.trim().length() == 0) {
            ((TextInput)rootLayout.findViewWithTag("lastNameTextInput")).setFocus();
            Alert alert = new Alert("alert");
            alert.setMsg(WordingModels.wordingCurrent.payment_form_noUserLastName).show();
            return false;
        }
        if(checkValidity(userLastName).length()>0) {
            ((TextInput)rootLayout.findViewWithTag("lastNameTextInput")).setFocus();
            Alert alert = new Alert("alert");
            alert.setMsg(String.format(Locale.US, AppInfo.patternWarn, checkValidity(userLastName))).show();
            return false;
        }
        if(userEmail.trim().length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(userEmail.trim()).matches()) {
            ((TextInput)rootLayout.findViewWithTag("emailTextInput")).setFocus();
            Util.NewLog("ImagePreview", "xe: " + userEmail);
            Alert alert = new Alert("alert");
            alert.setMsg(WordingModels.wordingCurrent.login_form_errorEmailFormat).show();
            return false;
        }
        return true;
    }

    /**
     * editIndex -1 means a new entry; any other value is the list position being edited, and that
     * entry keeps its id. A new id is the last element's id plus one, or 0 for an empty list. For
     * ids 0, 1, 4 the new id is 5, because the last element is read, not the largest id.
     */
    public void updatePaymentList() {
        PaymentModels.PaymentModel payment = new PaymentModels.PaymentModel();
        int id;
        if (AppInfo.editIndex == -1) {
            id = paymentList.size() > 0 ? (paymentList.get(paymentList.size() - 1).id + 1) : 0;
            payment.id = id;
        } else {
            payment.id = paymentList.get(AppInfo.editIndex).id;
            id = payment.id;
        }
        payment.firstName = userFirstName;
        payment.lastName = userLastName;
        payment.email = userEmail;

        // Registration tracking fires only when the very first entry is added, never on edits or
        // later additions.
        if (AppInfo.editIndex == -1) {
            // First Payment Form
            if (paymentList.size() == 0) {
                //region Facebook Firebase First Login Tracking
                if(getContext() != null) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                    Bundle params = new Bundle();
                    params.putString("fb_currency", "USD");
                    logger.logEvent("fb_mobile_complete_registration", 0, params);
                    // The AppsFlyer event is sent only when useAppsFlyer is enabled; the Facebook
                    // and Firebase events are always sent once a context exists.
                    if (AppInfo.useAppsFlyer) {
                        AppsFlyerLib.getInstance().trackEvent(getContext(), "af_complete_registration", null);
                    }
                    Main.mFirebaseAnalytics.logEvent("add_shipping_info", null);
                }
                //endregion
            }
            paymentList.add(payment);
        } else {
            paymentList.set(AppInfo.editIndex, payment);
        }
        // The saved entry becomes the active one, whether new or edited, before the list is
        // persisted.
        paymentList.activeId = id;
        Util.savePaymentList(paymentList);
        // The stored display name joins first and last name with a single space.
        AppInfo.userName = userFirstName + " " + userLastName;
        Main.navigate("ImagePreview", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base page inflates the layout chosen in the constructor. A failed constructor is
        // routed through the same restart handler by the throw. renderOptions must run, because it
        // sets rootLayout, which checkInfo later searches by tag.
        mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            if (initFailed) throw new IllegalStateException();
            renderHeader();
            renderOptions();
            renderNextButton();
        } catch (Exception e) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Util.restartApp(activity);
            }
        }
        return mView;
    }

    void renderHeader() {
        Header header = (Header)mView.findViewById(R.id.payment_form_header);
        header.setPrevButton(R.string.payment_form_headerPrev, new Header.HeaderListener() {
            @Override
            public void onClick() {
                goPrev();
            }
        }).setTitle(AppInfo.editIndex == -1 ? WordingModels.wordingCurrent.payment_form_title : WordingModels.wordingCurrent.payment_form_title2);
    }

    void renderOptions() {
        rootLayout = (LinearLayout) mView.findViewById(R.id.payment_form_content_item);
        // The inflater field is set here, and renderFirstName and renderLastName use it, so they
        // must run after this line. Rows appear on screen in the order they are added to
        // rootLayout.
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //region renderInstructions
        Info info = new Info(getContext(), WordingModels.wordingCurrent.login_form_loginInfo);
        View infoLayer = info.getChildAt(0);
        infoLayer.setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_t));
        rootLayout.addView(info);

        // Japanese name order: last name first
        String receiverCountry = Main.localStorage.getString("receiverCountry", "JP");
        if(receiverCountry.equals("JP") && Main.localStorage.getString("localeCountry","").equals("JP")) {
            renderLastName();
            renderFirstName();
        } else{
            renderFirstName();
            renderLastName();
        }
        //endregion

        //region Email
        View emailView = inflater.inflate(R.layout.option_item, null);
        FrameLayout emailOptionTextLayer = (FrameLayout)emailView.findViewById(R.id.option_content);
        OptionText emailHeader = new OptionText(getContext(), WordingModels.wordingCurrent.payment_form_userEmail);
        emailOptionTextLayer.addView(emailHeader);
        TextInput emailInput = new TextInput(getContext(), WordingModels.wordingCurrent.payment_form_userEmailExample, Gravity.RIGHT | Gravity.CENTER_VERTICAL, userEmail);
        emailInput.setTag("emailTextInput");
        emailInput.setTextInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        int textInputWidth = Math.round(DimensionInfo.layout.pageWidth * 0.6f);
        emailInput.setTextInputWidth(textInputWidth);

        //Set email text change listener
        emailInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String s) {
                // Trimming here keeps spaces typed around the address from failing the email
                // pattern check.
                userEmail = s.trim();
            }
        });

        emailOptionTextLayer.addView(emailInput);
        rootLayout.addView(emailView);
        //endregion
    }

    /**
     * The first-name row uses word capitalisation. Its listener stores the raw text untrimmed, so
     * " Ann" is saved with its leading space.
     */
    void renderFirstName() {
        //region first name
        View firstNameView = inflater.inflate(R.layout.option_item, null);
        FrameLayout firstNameOptionTextLayer = (FrameLayout)firstNameView.findViewById(R.id.option_content);
        OptionText firstNameHeader = new OptionText(getContext(), WordingModels.wordingCurrent.payment_form_firstName);
        firstNameOptionTextLayer.addView(firstNameHeader);
        TextInput firstNameInput = new TextInput(getContext(), WordingModels.wordingCurrent.payment_form_inputFirstName, Gravity.RIGHT | Gravity.CENTER_VERTICAL, userFirstName);

        firstNameInput.setTag("firstNameTextInput");
        firstNameInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        int textInputWidth = Math.round(DimensionInfo.layout.pageWidth * 0.6f);
        firstNameInput.setTextInputWidth(textInputWidth);
        firstNameInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String s) {
                userFirstName = s;
            }
        });
        firstNameOptionTextLayer.addView(firstNameInput);
        rootLayout.addView(firstNameView);
        //endregion
    }

    /**
     * Mirrors renderFirstName for the last name, including its tag, which checkInfo uses to focus
     * this field.
     */
    void renderLastName() {
        //region last name
        View lastNameView = inflater.inflate(R.layout.option_item, null);
        FrameLayout lastNameOptionTextLayer = (FrameLayout)lastNameView.findViewById(R.id.option_content);
        OptionText lastNameHeader = new OptionText(getContext(), WordingModels.wordingCurrent.payment_form_lastName);
        lastNameOptionTextLayer.addView(lastNameHeader);
        TextInput lastNameInput = new TextInput(getContext(), WordingModels.wordingCurrent.payment_form_inputLastName, Gravity.RIGHT | Gravity.CENTER_VERTICAL, userLastName);
        lastNameInput.setTag("lastNameTextInput");
        lastNameInput.setTextInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        int textInputWidth = Math.round(DimensionInfo.layout.pageWidth * 0.6f);
        lastNameInput.setTextInputWidth(textInputWidth);
        lastNameInput.setListener(new TextInput.textChangeListener() {
            @Override
            public void onTextChanged(String s) {
                userLastName = s;
            }
        });
        lastNameOptionTextLayer.addView(lastNameInput);
        rootLayout.addView(lastNameView);
        //endregion
    }

    void renderNextButton() {
        TextView button = (TextView)mView.findViewById(R.id.payment_form_button);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        button.setWidth(buttonWidth);
        button.setHeight(buttonHeight);
        button.setText(WordingModels.wordingCurrent.payment_form_button);
        // The existing layout params are cast to LinearLayout's type and changed in place to add
        // the vertical margins.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)button.getLayoutParams();
        params.setMargins(0, buttonMargin, 0, buttonMargin);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click animation starts before goNext runs its checks and any alert.
                view.startAnimation(AnimationModel.ButtonClick());
                Util.dismissKeyboard();
                goNext();
            }
        });
    }

    /**
     * Returns the first character of t that is missing from AppInfo.pattern, as a one-character
     * string, or "" when every character is allowed. The check is skipped, returning "", when the
     * pattern is empty or bypassCheck is set. For example, with pattern "abcd" and t "cab d", the
     * space comes back. checkInfo calls this again to build the warning, which yields the same
     * character.
     */
    String checkValidity(String t) {
        if(AppInfo.pattern.length() > 0 && !bypassCheck) {
            for (int i = 0; i < t.length(); i++) {
                char c = t.charAt(i);
                if (AppInfo.pattern.indexOf(c) == -1) {
                    String reg = String.valueOf(c);
                    Util.NewLog("ImagePreview", "x: " + t);
                    return reg;
                }
            }
            return "";
        } else {
            return "";
        }
    }

    @Override
    public void onBackPressed(){
        goPrev();
    }
}
