package com.velnetia.printage.models;

import java.util.ArrayList;

/**
 * Default border choices per product, indexed by the product's position in ProductInfo's
 * catalogue (ProductInfo.curProduct.id). The chosen row is stored as <productName>DefaultBorder.
 * With a single row the picker page is skipped. set and pageSet name border groups of the frame
 * config (an icon_url without ".png"); for canvas2 and canvas4* row 1 is the wrap-around crop,
 * for canvas5 and canvas6 the row is the side colour (1 = white).
 */
public class BorderColorInfo {

    public static class BorderColor {
        public String[] set;
        public int setNum;
        public String[] pageSet;
        public int pageSetNum;
        public int[] layoutSetOdd = {};
        public int[] layoutSetEven = {};
        public String image;
        public String text;

        BorderColor(String[] set, String[] pageSet, String image, String text) {
            this.set = set;
            this.setNum = -1;
            this.pageSet = pageSet;
            this.pageSetNum = -1;
            this.image = image;
            this.text = text;
        }
    }

    public static ArrayList<ArrayList<BorderColor>> border = new ArrayList<>();

    static {
        String[] photos = {"photo4x6", "photo4x4", "photo5x5", "photo5x7"};
        for (String name : photos) {
            add(new BorderColor(new String[]{name + "-icon-white"}, new String[]{}, "photo-white.png", "White border"),
                    new BorderColor(new String[]{name + "-icon-none"}, new String[]{}, "photo-none.png", "No border"));
        }
        add(new BorderColor(new String[]{"book3-icon-cover"}, new String[]{"book3-icon-page"}, "book.png", "Standard"));
        add(new BorderColor(new String[]{"book6-icon-cover"}, new String[]{"book6-icon-page"}, "book.png", "Standard"));
        // canvas, canvas2, canvas3, canvas_US, canvas_USsp, canvas4, canvas4_US, canvas4_USsp, canvas5, canvas6
        add(new BorderColor(new String[]{"canvas20x20-icon-1"}, new String[]{}, "canvas.png", "Standard"));
        addWrap();
        add(new BorderColor(new String[]{"canvas20x20-icon-y"}, new String[]{}, "canvas.png", "Standard"));
        add(new BorderColor(new String[]{"canvas20x20-icon-1"}, new String[]{}, "canvas.png", "Standard"));
        add(new BorderColor(new String[]{"canvas20x20-icon-1"}, new String[]{}, "canvas.png", "Standard"));
        addWrap();
        addWrap();
        addWrap();
        addSides("canvas20x20-icon-1");
        addSides("canvas6_noframe");
    }

    static void add(BorderColor... rows) {
        ArrayList<BorderColor> list = new ArrayList<>();
        for (BorderColor row : rows) list.add(row);
        border.add(list);
    }

    static void addWrap() {
        add(new BorderColor(new String[]{"canvas20x20-icon-1"}, new String[]{}, "canvas-fit.png", "Solid edges"),
                new BorderColor(new String[]{"canvas20x20-icon-1"}, new String[]{}, "canvas-wrap.png", "Image wraps around the edges"));
    }

    static void addSides(String group) {
        add(new BorderColor(new String[]{group}, new String[]{}, "side-black.png", "Black"),
                new BorderColor(new String[]{group}, new String[]{}, "side-white.png", "White"));
    }
}
