package com.velnetia.printage.models;

import java.util.ArrayList;

/**
 * The country table in memory, filled from the GET_COUNTRY reply or the bundled CountryConfig
 * text. cityType and stateType of a country index the label lists here; -1 means none.
 */
public class CountryInfo {

    public ArrayList<String> cityType = new ArrayList<>();
    public ArrayList<String> stateType = new ArrayList<>();
    public ArrayList<countryItem> country = new ArrayList<>();
    public ArrayList<districtSet> district = new ArrayList<>();

    public static class countryItem {
        public String name;
        public String abbr;
        public boolean postCode;
        public int cityType;
        public int stateType;
        public boolean select;
        public String code;
        public int telLen;

        public countryItem(String name, String abbr, boolean postCode, int cityType, int stateType, boolean select, String code, int telLen) {
            this.name = name;
            this.abbr = abbr;
            this.postCode = postCode;
            this.cityType = cityType;
            this.stateType = stateType;
            this.select = select;
            this.code = code;
            this.telLen = telLen;
        }
    }

    public static class districtItem {
        public String name;
        public String ename;
        public String abbr;

        public districtItem(String name, String ename, String abbr) {
            this.name = name;
            this.ename = ename;
            this.abbr = abbr;
        }
    }

    /**
     * name is the country abbr the districts belong to, e.g. "US".
     */
    public static class districtSet {
        public String name;
        public ArrayList<districtItem> districts;

        public districtSet(String name, ArrayList<districtItem> districts) {
            this.name = name;
            this.districts = districts;
        }
    }
}
