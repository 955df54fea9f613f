/*
 * Keeps one static layout table per product type: initOutline builds every Outline from fixed
 * numbers, and get maps a cover-type string to one of them. Until initOutline has run, all twelve
 * static fields are null, so get returns null for every key. Each Outline has a two-value size
 * plus several six-value arrays. Photo types fill only the L and P arrays, book types only the
 * cover, page and back arrays, and canvas types only the size, so any array left unset reads as
 * zeros.
 */
package com.velnetia.printage.models;

public class OutlineInfo {
    public static class Outline {
        /**
         * Each array starts filled with zeros rather than null, so a variant that initOutline
         * never sets still reads as zeros instead of failing on a null array.
         */
        public int[] outlineSize = {0,0};
        public int[] outlineImgL = {0, 0, 0, 0, 0, 0};
        public int[] outlineImgP = {0, 0, 0, 0, 0, 0};
        public int[] outlineImg = {0, 0, 0, 0, 0, 0};
        public int[] outlineImgCover = {0, 0, 0, 0, 0, 0};
        public int[] outlineImgPageR = {0, 0, 0, 0, 0, 0};
        public int[] outlineImgPageL = {0, 0, 0, 0, 0, 0};
        public int[] outlineImgBack = {0, 0, 0, 0, 0, 0};
    }


    public static Outline photo4x6;
    public static Outline photo4x4;
    public static Outline photo5x5;
    public static Outline photo5x7;
    public static Outline book3;
    public static Outline book6;
    public static Outline canvas;
    public static Outline canvas2;
    public static Outline canvas3;
    public static Outline canvas4;
    public static Outline canvas5;
    public static Outline canvas6;

    /**
     * Matching is exact and case-sensitive, and several keys share one object: "canvas_US" and
     * "canvas_USsp" both return canvas. Any unknown key falls back to photo4x6, and a null
     * coverType throws NullPointerException from the string switch.
     */
    public static Outline get(String coverType) {
        switch (coverType) {
            case "photo4x6":
                return photo4x6;
            case "photo4x4":
                return photo4x4;
            case "photo5x5":
                return photo5x5;
            case "photo5x7":
                return photo5x7;
            case "book3":
                return book3;
            case "book6":
                return book6;
            case "canvas":
                return canvas;
            case "canvas_US":
                return canvas;
            case "canvas_USsp":
                return canvas;
            case "canvas2":
                return canvas2;
            case "canvas3":
                return canvas3;
            case "canvas4":
                return canvas4;
            case "canvas4_US":
                return canvas4;
            case "canvas4_USsp":
                return canvas4;
            case "canvas5":
                return canvas5;
            case "canvas6":
                return canvas6;
            default:
                return photo4x6;
        }

    }

    /**
     * Every call replaces all twelve objects, so an Outline fetched earlier through get keeps its
     * old arrays and does not see the new ones. In each six-value array filled here, the last two
     * entries repeat outlineSize, 640 by 640.
     */
    public static void initOutline() {
        photo4x6 = new Outline();
        photo4x6.outlineSize = new int[]{640, 640};
        photo4x6.outlineImgL = new int[]{20, 119, 600, 400, 640, 640};
        // The middle pair trades places between the two variants: L holds 600, 400 and P holds
        // 400, 600, with the leading pair also changed from 20, 119 to 120, 19.
        photo4x6.outlineImgP = new int[]{120, 19, 400, 600, 640, 640};

        photo4x4 = new Outline();
        photo4x4.outlineSize = new int[]{640, 640};
        photo4x4.outlineImgL = new int[]{85, 85, 470, 470, 640, 640};
        // photo4x4 and photo5x5 hold identical numbers but stay separate objects, so changing the
        // arrays of one leaves the other untouched.
        photo4x4.outlineImgP = new int[]{85, 85, 470, 470, 640, 640};

        photo5x5 = new Outline();
        photo5x5.outlineSize = new int[]{640, 640};
        photo5x5.outlineImgL = new int[]{85, 85, 470, 470, 640, 640};
        photo5x5.outlineImgP = new int[]{85, 85, 470, 470, 640, 640};

        photo5x7 = new Outline();
        photo5x7.outlineSize = new int[]{640, 640};
        photo5x7.outlineImgL = new int[]{32, 113, 576, 411, 640, 640};
        photo5x7.outlineImgP = new int[]{115, 31, 411, 576, 640, 640};

        book3 = new Outline();
        book3.outlineSize = new int[]{640, 640};
        // Only the cover differs from the pages here, with 51 and 504 instead of 85 and 470 in its
        // first and third entries; book6 below repeats book3 exactly.
        book3.outlineImgCover = new int[]{51, 85, 504, 470, 640, 640};
        book3.outlineImgPageR = new int[]{85, 85, 470, 470, 640, 640};
        book3.outlineImgPageL = new int[]{85, 85, 470, 470, 640, 640};
        book3.outlineImgBack = new int[]{85, 85, 470, 470, 640, 640};

        book6 = new Outline();
        book6.outlineSize = new int[]{640, 640};
        book6.outlineImgCover = new int[]{51, 85, 504, 470, 640, 640};
        book6.outlineImgPageR = new int[]{85, 85, 470, 470, 640, 640};
        book6.outlineImgPageL = new int[]{85, 85, 470, 470, 640, 640};
        book6.outlineImgBack = new int[]{85, 85, 470, 470, 640, 640};

        // Canvas outlines set only outlineSize, so every one of their six-value arrays stays at
        // zero.
        canvas = new Outline();
        canvas.outlineSize = new int[]{640, 640};
        canvas2 = new Outline();
        canvas2.outlineSize = new int[]{640, 640};
        canvas3 = new Outline();
        canvas3.outlineSize = new int[]{640, 640};
        canvas4 = new Outline();
        canvas4.outlineSize = new int[]{640, 640};
        canvas5 = new Outline();
        canvas5.outlineSize = new int[]{640, 640};
        canvas6 = new Outline();
        canvas6.outlineSize = new int[]{640, 640};
    }
}
