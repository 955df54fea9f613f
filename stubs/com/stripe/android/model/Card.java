// Stand-in for com.stripe.android.model.Card (Stripe Android SDK 9.x, not available here).
// The brand is read from the number's leading digits, with the names the SDK uses.
package com.stripe.android.model;

public class Card {
    private final String number;
    private final Integer expMonth;
    private final Integer expYear;

    public Card(String number, Integer expMonth, Integer expYear) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
    }

    public String getLast4() {
        return number.substring(number.length() - 4);
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getBrand() {
        if (number.matches("3[47].*")) return "American Express";
        if (number.matches("(6011|65|64[4-9]).*")) return "Discover";
        if (number.matches("35.*")) return "JCB";
        if (number.matches("(30[0-5]|309|36|38|39).*")) return "Diners Club";
        if (number.matches("4.*")) return "Visa";
        if (number.matches("(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720).*")) return "MasterCard";
        return "Unknown";
    }
}
