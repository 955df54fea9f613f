// Stand-in for com.stripe.android.view.CardMultilineWidget (Stripe Android SDK 9.x, not available here).
// A plain form: card number on one line, expiry (MM/YY) and CVC below. validateAllFields checks the
// number's length for its brand and its Luhn sum, that the expiry is a month not yet past, and the
// CVC length; fields that fail are shown in red. getCard returns null unless all pass.
package com.stripe.android.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

import java.util.Calendar;

public class CardMultilineWidget extends LinearLayout {
    private final EditText numberField;
    private final EditText expiryField;
    private final EditText cvcField;
    private final ColorStateList normalColors;

    /**
     * The fields are plain EditTexts that do no formatting while the user types, unlike Stripe's
     * widget, which spaces the card number and inserts the expiry slash itself.
     */
    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        numberField = field(context, "Card number", InputType.TYPE_CLASS_NUMBER);
        expiryField = field(context, "MM/YY", InputType.TYPE_CLASS_DATETIME);
        cvcField = field(context, "CVC", InputType.TYPE_CLASS_NUMBER);
        normalColors = numberField.getTextColors();
        addView(numberField, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.addView(expiryField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(cvcField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static EditText field(Context context, String hint, int inputType) {
        EditText e = new EditText(context);
        e.setHint(hint);
        e.setInputType(inputType);
        e.setSingleLine(true);
        return e;
    }

    public boolean validateAllFields() {
        String number = numberField.getText().toString().replace(" ", "");
        String expiry = expiryField.getText().toString().replace("/", "");
        String cvc = cvcField.getText().toString();
        String brand = new Card(number, null, null).getBrand();
        int length = brand.equals("American Express") ? 15 : brand.equals("Diners Club") ? 14 : 16;
        boolean numberOk = number.matches("\\d{" + length + "}") && luhn(number);
        boolean expiryOk = false;
        if (expiry.matches("\\d{4}")) {
            int month = Integer.parseInt(expiry.substring(0, 2));
            int year = 2000 + Integer.parseInt(expiry.substring(2));
            Calendar now = Calendar.getInstance();
            int nowYear = now.get(Calendar.YEAR), nowMonth = now.get(Calendar.MONTH) + 1;
            expiryOk = month >= 1 && month <= 12 && (year > nowYear || (year == nowYear && month >= nowMonth));
        }
        boolean cvcOk = cvc.matches(brand.equals("American Express") ? "\\d{4}" : "\\d{3}");
        showState(numberField, numberOk);
        showState(expiryField, expiryOk);
        showState(cvcField, cvcOk);
        return numberOk && expiryOk && cvcOk;
    }

    /**
     * The Card built here carries no CVC, whereas Stripe's getCard includes the CVC that was
     * entered.
     */
    public Card getCard() {
        if (!validateAllFields()) return null;
        String expiry = expiryField.getText().toString().replace("/", "");
        return new Card(numberField.getText().toString().replace(" ", ""),
                Integer.parseInt(expiry.substring(0, 2)), 2000 + Integer.parseInt(expiry.substring(2)));
    }

    private void showState(EditText e, boolean ok) {
        if (ok) e.setTextColor(normalColors);
        else e.setTextColor(Color.RED);
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
