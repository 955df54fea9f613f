/*
 * Holds a list of address records plus one shared current list in a static field. getInstance
 * creates that list on first use. resetInstance empties the same object, so references held
 * elsewhere see the change, while newInstance swaps in a fresh list and leaves old holders with
 * the old one.
 */
package com.velnetia.printage.models;

import java.util.ArrayList;

public class AddressModels extends ArrayList<AddressModels.AddressModel>{
    public int activeId = 0;

    //make class singleton
    public static AddressModels curAddressModels;
    public static void updateInstance(AddressModels addressModels){
        curAddressModels = addressModels;
    }
    public static AddressModels getInstance(){
        if (null == curAddressModels){
            curAddressModels = new AddressModels();
        }
        return curAddressModels;
    }
    public static AddressModels resetInstance(){
        if (null != curAddressModels) {
            curAddressModels.clear();
        }else{
            curAddressModels = new AddressModels();
        }
        return curAddressModels;
    }
    public static AddressModels newInstance(){
        curAddressModels = new AddressModels();
        return curAddressModels;
    }

    /**
     * A linear search that returns the first record whose id matches, or null when none does,
     * including on an empty list.
     */
    public AddressModel getById(int id){
        for (int i = 0; i < this.size(); i++) {
            if(get(i).id == id){
                return get(i);
            }
        }
        return null;
    }
    public static class AddressModel{
        /**
         * Defaults to 0, so getById(0) matches any record whose id was never set.
         */
        public int id = 0;
        public String firstName = "";
        public String lastName = "";
        public String country = "";
        public String countryCode = "";
        public String address1 = "";
        public String address2 = "";
        public String city = "";
        public String stateSelectFull = "";
        public String stateSelect = "";
        public String stateSelectE = "";
        public String stateSelectCode = "";
        public String stateInput = "";
        public String zipCode = "";
        public String phone = "";
        public String phoneCode = "";
    }
}
