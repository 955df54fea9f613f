/*
 * Holds app-wide pixel sizes for the page, its bars and its fonts, all as static mutable fields
 * with no instance state. Callers write layout.pageWidth and layout.pageHeight, then call
 * updateDimensionInfo, which fills in default sizes when either is zero and derives a base
 * fontSize from the width. Each bar height is then a fixed fraction of pageHeight, and each font
 * or padding value is fontSize times a fixed factor, rounded to an int. Until the method runs
 * every derived field reads 0, and calling it again after the page size changes recomputes every
 * derived value.
 */
package com.velnetia.printage.models;

import com.velnetia.printage.libs.Util;

public class DimensionInfo {
    /**
     * pageWidth and pageHeight are inputs that callers write, while the other four fields are
     * outputs that updateDimensionInfo overwrites from pageHeight on every call.
     */
    public static class layout {
        public static int pageWidth;
        public static int pageHeight;
        public static int headerHeight;
        public static int footerHeight;
        public static int naviBarHeight;
        public static int optionHeight;
    }

    /**
     * Every field here is an output of updateDimensionInfo, computed from fontSize and never read
     * back by that method, so editing one by hand lasts only until the next call.
     */
    public static class font {
        public static int headerFont;
        public static int headerPadding;
        public static int footerFont;
        public static int footerPadding;
        public static int pickerFont;
        public static int pickerPadding;
        public static int naviBarFont;
        public static int albumTypeFont;
        public static int photoTitleFont;
        public static int photoSubTitleFont;
        public static int rearrangeFont;
        public static int rearrangePadding;
        public static int buttonPadding;

        public static int unitFont;
        public static int unitPadding;
        public static int arrowFont;
        public static int naviFont;
        public static int smallIcon;

        public static int hintFont;

        public static int firstFooterFont;
        public static int textTitleFont;
        public static int textTitlePadding;

        public static int titleFont;
        public static int titlePadding;

        public static int iconLFont;
        public static int spinnerFont;
        public static int alertTitleFont;
        public static int alertMsgFont;
        public static int alertButtonFont;

        public static int chooseProductTitleFont;
        public static int chooseProductTextFont;
        public static int chooseProductPlayFont;
        public static int chooseProductItemTitleFont;
        public static int chooseProductItemTextFont;
        public static int chooseProductItemPriceFont;
        public static int introFont;
        public static int reviewTitleFont;
        public static int reviewFont;

        public static int productIntroFont;
    }

    /**
     * Base unit for all font values, computed as pageWidth / 24.5; with the default width of 720
     * it is about 29.388.
     */
    public static float fontSize;

    /**
     * Safe to call repeatedly, because each derived field depends only on pageWidth and
     * pageHeight. Only a value of exactly zero is replaced by a default, and a negative size
     * passes through unchanged.
     */
    public static void updateDimensionInfo() {
        {
            // Logging happens before the defaults are applied, so an unset size is logged as 0x0
            // even though 720x1184 is then used.
            Util.updateLog("Device size: " + layout.pageWidth + "x" + layout.pageHeight);

            // Fall back to a default page size when the real one is not known yet
            if (layout.pageWidth == 0) {
                layout.pageWidth = 720;
            }
            if (layout.pageHeight == 0) {
                layout.pageHeight = 1184;
            }
            // The 24.5f literal makes this float division: a width of 720 gives 29.388, not the 29
            // that integer division would give.
            fontSize = layout.pageWidth / 24.5f;

            // Bar heights follow pageHeight, not fontSize. With the default height of 1184, header
            // and footer are 91.64, rounded to 92, the navi bar is 102.06, rounded to 102, and the
            // option row is 94.72, rounded to 95.
            layout.headerHeight = Math.round(layout.pageHeight * 0.0774f);
            layout.footerHeight = Math.round(layout.pageHeight * 0.0774f);
            layout.naviBarHeight = Math.round(layout.pageHeight * 0.0862f);
            layout.optionHeight = Math.round(layout.pageHeight * 0.08f);

            // Math.round on a float returns an int, rounding half up. With fontSize 29.388,
            // headerFont is 35.27, rounded to 35, and headerPadding is 19.10, rounded to 19.
            font.headerFont = Math.round( fontSize * 1.2f );
            font.headerPadding = Math.round( fontSize * 0.65f );
            font.footerFont = Math.round( fontSize * 1.2f );
            font.footerPadding = Math.round( fontSize * 0.6f );
            font.pickerFont = Math.round( fontSize * 1.0f );
            font.pickerPadding = Math.round( fontSize * 0.5f );
            font.naviBarFont = Math.round( fontSize * 0.75f );
            font.albumTypeFont = Math.round( fontSize * 0.65f );
            font.photoTitleFont = Math.round( fontSize * 1.2f );
            font.photoSubTitleFont = Math.round( fontSize * 0.75f );
            font.rearrangeFont = Math.round( fontSize * 0.8f );
            font.rearrangePadding = Math.round( fontSize * 0.2f );
            font.buttonPadding = Math.round( fontSize * 0.8f );

            font.unitFont = Math.round( fontSize );
            font.unitPadding = Math.round( fontSize * 0.5f );
            font.arrowFont = Math.round( fontSize * 2.5f );
            font.naviFont = Math.round( fontSize * 3.0f );
            font.smallIcon = Math.round( fontSize * 2.0f );

            // At the default width this gives 29.388 × 1.4875 = 43.71, rounded to 44.
            font.hintFont = Math.round( fontSize * 1.4875f);

            font.firstFooterFont = Math.round( fontSize * 1.4f);
            font.textTitleFont = Math.round( fontSize * 1.3f);
            font.textTitlePadding = Math.round( fontSize * 0.65f);

            font.titleFont = Math.round( fontSize * 1.5f);
            font.titlePadding = Math.round( fontSize * 0.75f);

            // This is the largest factor, giving 146.94, rounded to 147, at the default width.
            // chooseProductPlayFont's factor of 4.0 gives 117.55, rounded to 118.
            font.iconLFont = Math.round( fontSize * 5.0f);
            font.spinnerFont = Math.round( fontSize * 1.3f);
            font.alertTitleFont = Math.round( fontSize * 1.5f);
            font.alertMsgFont = Math.round( fontSize * 1.2f);
            font.alertButtonFont = Math.round( fontSize * 1.2f);

            font.chooseProductTitleFont = Math.round( fontSize * 2.0f);
            font.chooseProductTextFont = Math.round( fontSize * 1.25f);
            font.chooseProductPlayFont = Math.round( fontSize * 4.0f);
            font.chooseProductItemTitleFont = Math.round( fontSize * 1.57f);
            font.chooseProductItemTextFont = Math.round( fontSize * 1.0f);
            font.chooseProductItemPriceFont = Math.round( fontSize * 1.14f);
            font.introFont = Math.round( fontSize * 0.9f);
            font.reviewTitleFont = Math.round( fontSize * 1.5f);
            font.reviewFont = Math.round( fontSize * 1.0f);

            font.productIntroFont = Math.round( fontSize * 1.15f);
        }
    }
}
