/*
 * Holds postal codes, each paired with a list of format strings; the constructor keeps the given
 * list object itself, so later changes to that list show through.
 */
package com.velnetia.printage.models;

import java.util.ArrayList;

public class PostCodeInfo {

    public ArrayList<PostCodeItem> postCode = new ArrayList<>();

    public static class PostCodeItem {
        public String code = "";
        public ArrayList<String> format = new ArrayList<>();
        public PostCodeItem(String code, ArrayList<String> format) {
            this.code = code;
            this.format = format;
        }
    }
}
