/*
 * Holds a list of payment records plus one shared static list that the app reaches through the
 * static methods, which either reuse, empty, create or swap that shared list.
 */
package com.velnetia.printage.models;

import java.util.ArrayList;

public class PaymentModels extends ArrayList<PaymentModels.PaymentModel> {
    // class PaymentModel initialize
    public static class PaymentModel {
        public int id = 0;
        public String firstName = "";
        public String lastName = "";
        public String email = "";
    }

    public int activeId = 0;
    /**
     * Linear scan that returns the first record whose id matches, or null when none does; a
     * duplicate id after the first is never returned.
     */
    public PaymentModel getById(int id) {
        PaymentModel res = null;
        for(int i = 0; i<size(); i++) {
            if(get(i).id == id) {
                res = get(i);
                break;
            }
        }
        return res;
    }

    public static PaymentModels curPaymentModels;
    /**
     * Creates the shared list lazily on the first call and returns that same object on later
     * calls.
     */
    public static PaymentModels getInstance() {
        if (curPaymentModels == null) {
            curPaymentModels = new PaymentModels();
        }
        return curPaymentModels;
    }
    //get instance for update
    public static PaymentModels resetInstance() {
        // Clearing in place means every holder of the old reference sees the emptied list, unlike
        // newInstance, which swaps in a fresh list and leaves earlier holders with their old
        // contents.
        if (curPaymentModels != null) {
            curPaymentModels.clear();
        } else {
            curPaymentModels = new PaymentModels();
        }
        return curPaymentModels;
    }
    public static PaymentModels newInstance() {
        curPaymentModels = new PaymentModels();
        return curPaymentModels;
    }
    public static void updateInstance(PaymentModels n) {
        curPaymentModels = n;
    }

}
