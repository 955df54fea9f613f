/*
 * Holds a fixed, hard-coded catalogue of printable products in a static list and tracks which one
 * is currently selected. initProducts appends sixteen Product entries, built field by field. Each
 * entry gets its own Price, Limit, InputSize and ImageInfo objects and an array of IntroElement
 * entries, and some subtitles are formatted from WordingModels.wordingCurrent. getId maps a
 * productId to its position in the list. setCurProduct takes such a position, copies that entry's
 * references and a locale-chosen short name into the single static ProductSimple, and recomputes
 * the AppInfo filter and coupon flags, so initProducts must have run before either lookup.
 */
package com.velnetia.printage.models;

import com.velnetia.printage.Main;

import java.util.ArrayList;
import java.util.Locale;

/**
 * All state here is static and shared across the app. The nested types are plain public field
 * holders with no constructors of their own, apart from IntroElement, and none of them validate
 * their values.
 */
public class ProductInfo {
    /**
     * Pricing record for one product. In this file only addPrice, basePrice and baseNum are read,
     * as arguments to the formatted subtitles. initProducts sets every field except suggestNum,
     * discountShow and discountInfo, which keep the defaults declared below.
     */
    public static class Price {
        public int baseNum;
        public float basePrice;
        public int addNum;
        public float addPrice;
        /**
         * discountMode and discount are 0 for every catalogue entry. The entries differ only in
         * discountBase, which is 200 for the four print entries and 1 for all the others.
         */
        public int discountMode;
        public float discount;
        public int discountBase;
        public int suggestNum = 0;
        public int discountShow = 0;
        public String discountInfo = "";
    }

    /**
     * Quantity bounds for one product. The values used are 1 to 999 for the four prints, 22 to 162
     * for the two books and 3 to 100 for the rest. Nothing here checks that min does not exceed
     * max.
     */
    public static class Limit {
        public int min;
        public int max;
    }

    /**
     * Long-edge and short-edge sizes, handed to curProduct.sizeLimit by setCurProduct. The
     * catalogue uses 1200/700 for prints, 1600/960 for books and 1200/800 for everything else, so
     * longSize is always the larger of the pair.
     */
    public static class InputSize {
        public int longSize;
        public int shortSize;
    }

    /**
     * One entry of a product's introduction list. In the catalogue, type 0 carries an asset image
     * path and type 1 carries text with inline size or font tags and '\n' line breaks. Type 2
     * carries a short comma-separated string. paddingH holds two values and marginV one.
     */
    public static class IntroElement {
        public String content = "";
        public int type = 0;
        /**
         * This default array is replaced in both constructors, which store the caller's array
         * reference itself rather than a copy. Every call in initProducts passes its own new
         * array, so no two elements share one.
         */
        public float[] paddingH = {0, 0};
        public float marginV = 0;
        public float kern = 0;

        /**
         * Leaves kern at its default of 0. Every element built in initProducts goes through this
         * four-argument form, so kern is 0 throughout the catalogue.
         */
        public IntroElement(String _con, int _type, float[] _paddingH, float _marginV) {
            content = _con;
            type = _type;
            paddingH = _paddingH;
            marginV = _marginV;
        }

        /**
         * Same as the four-argument form, but also sets kern.
         */
        public IntroElement(String _con, int _type, float[] _paddingH, float _marginV, float _kern) {
            content = _con;
            type = _type;
            paddingH = _paddingH;
            marginV = _marginV;
            kern = _kern;
        }
    }

    /**
     * Parallel arrays: image[i] pairs with width[i] and height[i], and the J-suffixed trio is a
     * second set of the same shape. initProducts fills only the first trio. It uses zero-length
     * arrays for prints and books and one 640 by 1200 entry for every other product, and leaves
     * the J-suffixed arrays null.
     */
    public static class ImageInfo {
        public String[] image;
        public int[] width;
        public int[] height;
        public String[] imageJ;
        public int[] widthJ;
        public int[] heightJ;
    }

    /**
     * Full catalogue entry. Strings with an initial "" stay "" whenever initProducts skips them.
     * description, detail, info and deliver are never set there and stay null, and infoType stays
     * 0.
     */
    public static class Product {
        public int id;
        public int productId;
        public String image;
        public String nameShort;
        public String nameS;
        public String nameL;
        /**
         * Read by setCurProduct, which uses it in place of nameShort only when it is non-empty.
         * Only productId 52 sets it.
         */
        public String nameShortJ = "";
        /**
         * Stays "" except for productIds 53, 531 and 532. It is not read anywhere in this file.
         */
        public String imageJ = "";
        public String productText = "";
        public String productPickerText = "";
        public String productTextN = "";
        public String productSubText = "";
        public String productSubTextN = "";
        /**
         * Like productTextN and productSubTextN, this is a literal for the canvas-group entries
         * and is never derived from the Price fields.
         */
        public String priceText = "";
        public String link = "";
        public Price price;
        public Limit limit;
        public String description;
        public IntroElement[] productIntroduction;
        public ImageInfo manual;
        public String group;
        public InputSize inputSize;
        public String detail;
        public int infoType;
        public String info;
        public String deliver;
        /**
         * Set false for every catalogue entry. Because false AND anything is false, setCurProduct
         * always leaves AppInfo.filterEnable false for these products, whatever
         * AppInfo.filterEnableAll holds.
         */
        public boolean filterEnable;
        /**
         * Defaults to true and is never changed in initProducts. For every catalogued product, the
         * coupon flag computed by setCurProduct therefore equals AppInfo.showCoupon.
         */
        public boolean couponEnable = true;
    }

    /**
     * Reduced view of the selected Product, written only by setCurProduct. id is the list position
     * passed in, productName and productNameS come from nameL and nameS, and sizeLimit is the
     * entry's inputSize object.
     */
    public static class ProductSimple {
        public int id;
        public int productId;
        public String nameShort;
        public String group;
        public String productName;
        public String productNameS;
        public Price price;
        public Limit limit;
        public IntroElement[] productIntroduction;
        public ImageInfo manual;
        public InputSize sizeLimit;
        /**
         * Reset to 0 on every setCurProduct call. Nothing else in this file writes it.
         */
        public int pageNum;
    }

    /**
     * Single shared instance that setCurProduct overwrites in place instead of replacing, so code
     * holding this reference sees each new selection. Until the first call, its object fields are
     * null and its ints are 0.
     */
    public static ProductSimple curProduct = new ProductSimple();
    /**
     * Filled by initProducts in insertion order. getId returns positions in this list, and those
     * positions stop matching Product.id from the seventh entry on: Product.id 11 sits at position
     * 6, and Product.id 20 at position 15.
     */
    public static ArrayList<Product> products = new ArrayList<Product>();

    static String photoManualImage = "/android_asset/manual/image_preview_manual_nuphoto.png";
    static String calendarManualImage = "/android_asset/manual/calendar_preview_manual_nuphoto.png";
    static String bookManualImage = "/android_asset/manual/image_preview_book_manual_nuphoto.png";

    /**
     * Linear scan that returns the list position of the first entry whose productId matches, or -1
     * when none does or the list is empty. After one initProducts call, getId(3) returns 4 and
     * getId(50) returns 6. If initProducts ran twice, the duplicates sit after the first set, so
     * the earlier copy is still the one returned.
     */
    public static int getId(int productId) {
        int id = -1;
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i).productId == productId) {
                id = i;
                break;
            }
        }
        // A result of -1 must be checked before it reaches setCurProduct, because products.get(-1)
        // throws.
        return id;
    }


    /**
     * Takes a list position, such as getId returns, not a Product.id or productId. products.get
     * throws IndexOutOfBoundsException for -1 or any position past the end. Since id is assigned
     * before that call, curProduct.id is already overwritten when the exception fires, while the
     * other fields keep the previous selection.
     */
    public static void setCurProduct(int id) {
        curProduct.id = id;
        Product tmpProduct = products.get(id);
        curProduct.productId = tmpProduct.productId;
        // Price, Limit, the introduction array, ImageInfo and InputSize are shared by reference,
        // not copied. Changing a field through curProduct.price or curProduct.limit therefore
        // changes the catalogue entry as well, and every later selection of that product.
        curProduct.price = tmpProduct.price;
        curProduct.limit = tmpProduct.limit;
        curProduct.productIntroduction = tmpProduct.productIntroduction;
        curProduct.manual = tmpProduct.manual;
        curProduct.group = tmpProduct.group;
        // nameL feeds productName and nameS feeds productNameS. Several entries share nameS, for
        // example all four prints use the same value, so productNameS alone does not tell entries
        // apart.
        curProduct.productName = tmpProduct.nameL;
        curProduct.productNameS = tmpProduct.nameS;
        // Picks nameShortJ only when it is non-empty and the stored localeCountry equals JP. With
        // productId 52 selected, that gives the J name under JP and nameShort otherwise, and every
        // other entry always gets nameShort. The length test is evaluated first, so the storage
        // lookup is skipped whenever nameShortJ is empty.
        curProduct.nameShort = tmpProduct.nameShortJ.length() > 0 && Main.localStorage.getString("localeCountry", "").equals("JP") ? tmpProduct.nameShortJ : tmpProduct.nameShort;
        // curProduct.sizeLimit is the same InputSize object as the entry's inputSize, renamed but
        // not copied.
        curProduct.sizeLimit = tmpProduct.inputSize;
        curProduct.pageNum = 0;
        // Both flags are recomputed on each selection as a global switch ANDed with the product's
        // own flag. A product can only switch a feature off; it can never turn one on while the
        // global switch is off.
        AppInfo.filterEnable = AppInfo.filterEnableAll && tmpProduct.filterEnable;
        AppInfo.couponEnable = AppInfo.showCoupon && tmpProduct.couponEnable;
    }

    /**
     * Appends without clearing the list, so a second call doubles it, and getId keeps returning
     * the earlier copies. Subtitle formatting for the first six entries reads
     * WordingModels.wordingCurrent, so that must be set beforehand. It uses Locale.US, so any
     * decimal in the result uses a point regardless of device locale.
     */
    public static void initProducts() {
        // Each block creates fresh Price, Limit, InputSize and ImageInfo objects. This matters
        // because setCurProduct hands these out by reference. Reusing one object across entries
        // would make an edit through one product show up in another.
        Product tmpProduct = new Product();
        Price tmpPrice = new Price();
        // Product.id is a separate number from the list position. For the first six entries the
        // two happen to match.
        tmpProduct.id = 0;
        tmpProduct.productId = 0;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        // The (float) cast narrows the double literal. The float is then boxed to Float when
        // passed to String.format for the subtitle.
        tmpPrice.addPrice = (float) 0.11;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 200;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_PHOTO";
        tmpProduct.nameShort = "4x6 Prints";
        tmpProduct.nameS = "photo";
        tmpProduct.nameL = "photo4x6";
        tmpProduct.image = "/android_asset/product/product_photo4x6_512x268.jpg";
        tmpProduct.productText = "4x6 Prints";
        // The subtitle is computed once, from the current wording template with addPrice as its
        // only argument. Changing wordingCurrent or addPrice after initProducts has run does not
        // update it. The template must accept a single floating-point argument, or String.format
        // throws.
        tmpProduct.productSubText = String.format(Locale.US, WordingModels.wordingCurrent.choose_product_other_price, tmpPrice.addPrice);
        // Store link literal; it is not read anywhere in this file.
        tmpProduct.link = "https://shop.example/#prints";



        Limit tmpLimit = new Limit();
        InputSize tmpInputSize = new InputSize();
        ImageInfo tmpManual = new ImageInfo();
        // Zero-length arrays rather than null, so code that iterates them finds no introduction
        // elements and no manual images for this entry.
        tmpProduct.productIntroduction = new IntroElement[0];
        tmpManual.image = new String[0];
        tmpManual.width = new int[0];
        tmpManual.height = new int[0];
        tmpProduct.manual = tmpManual;
        // The 1 to 999 range is repeated unchanged for all four print entries.
        tmpLimit.min = 1;
        tmpLimit.max = 999;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 700;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        // Position 0 in the list.
        products.add(tmpProduct);

        // Position 1, productId 35. It matches the first entry in every price and limit field,
        // including addPrice 0.11, and differs only in ids, names, image and link.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 1;
        tmpProduct.productId = 35;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 0.11;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 200;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_PHOTO";
        tmpProduct.nameShort = "4x4 Prints";
        tmpProduct.nameS = "photo";
        tmpProduct.nameL = "photo4x4";
        tmpProduct.image = "/android_asset/product/product_photo4x4_512x268.jpg";
        tmpProduct.productText = "4x4 Prints";
        tmpProduct.productSubText = String.format(Locale.US, WordingModels.wordingCurrent.choose_product_other_price, tmpPrice.addPrice);
        tmpProduct.link = "https://shop.example/#prints";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[0];
        tmpManual.image = new String[0];
        tmpManual.width = new int[0];
        tmpManual.height = new int[0];
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 1;
        tmpLimit.max = 999;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 700;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 2, productId 36. It has addPrice 0.7, so its formatted subtitle differs from
        // the first two entries.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 2;
        tmpProduct.productId = 36;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 0.7;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 200;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_PHOTO";
        tmpProduct.nameShort = "5x5 Prints";
        tmpProduct.nameS = "photo";
        tmpProduct.nameL = "photo5x5";
        tmpProduct.image = "/android_asset/product/product_photo5x5_512x268.jpg";
        tmpProduct.productText = "5x5 Prints";
        tmpProduct.productSubText = String.format(Locale.US, WordingModels.wordingCurrent.choose_product_other_price, tmpPrice.addPrice);
        tmpProduct.link = "https://shop.example/#prints";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[0];
        tmpManual.image = new String[0];
        tmpManual.width = new int[0];
        tmpManual.height = new int[0];
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 1;
        tmpLimit.max = 999;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 700;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 3, productId 37, with addPrice 0.8. This is the last print entry; the books
        // follow.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 3;
        tmpProduct.productId = 37;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 0.8;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 200;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_PHOTO";
        tmpProduct.nameShort = "5x7 Prints";
        tmpProduct.nameS = "photo";
        tmpProduct.nameL = "photo5x7";
        tmpProduct.image = "/android_asset/product/product_photo5x7_512x268.jpg";
        tmpProduct.productText = "5x7 Prints";
        tmpProduct.productSubText = String.format(Locale.US, WordingModels.wordingCurrent.choose_product_other_price, tmpPrice.addPrice);
        tmpProduct.link = "https://shop.example/#prints";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[0];
        tmpManual.image = new String[0];
        tmpManual.width = new int[0];
        tmpManual.height = new int[0];
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 1;
        tmpLimit.max = 999;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 700;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 4, productId 3, the first book entry. baseNum 22 equals limit.min, addNum is 2
        // instead of 1, and both basePrice and baseNum are nonzero, unlike the prints.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 4;
        tmpProduct.productId = 3;
        tmpPrice.baseNum = 22;
        tmpPrice.basePrice = (float) 14.99;
        tmpPrice.addNum = 2;
        tmpPrice.addPrice = (float) 0.8;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        // discountBase is 1 here and in every entry after this, compared with 200 for the prints.
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_BOOK";
        tmpProduct.nameShort = "8x8 Hardcover";
        tmpProduct.nameS = "book";
        tmpProduct.nameL = "book3";
        tmpProduct.image = "/android_asset/product/product_book3_512x268.jpg";
        tmpProduct.productText = "8x8 Hardcover";
        // This uses a different template from the prints, with basePrice followed by baseNum as
        // arguments. The template's placeholders must take a floating-point value and then an
        // integer, in that order, or String.format throws IllegalFormatConversionException.
        tmpProduct.productSubText = String.format(Locale.US, WordingModels.wordingCurrent.choose_product_book_price, tmpPrice.basePrice, tmpPrice.baseNum);
        tmpProduct.link = "https://shop.example/#book3";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[0];
        tmpManual.image = new String[0];
        tmpManual.width = new int[0];
        tmpManual.height = new int[0];
        tmpProduct.manual = tmpManual;
        // The minimum of 22 equals this entry's baseNum of 22.
        tmpLimit.min = 22;
        tmpLimit.max = 162;
        tmpProduct.limit = tmpLimit;

        // Books use 1600 by 960, the only entries larger than 1200 on the long edge.
        tmpInputSize.longSize = 1600;
        tmpInputSize.shortSize = 960;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 5, productId 6. It is the same as the previous book except for basePrice 9.99,
        // names, image and link.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 5;
        tmpProduct.productId = 6;
        tmpPrice.baseNum = 22;
        tmpPrice.basePrice = (float) 9.99;
        tmpPrice.addNum = 2;
        tmpPrice.addPrice = (float) 0.8;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_BOOK";
        tmpProduct.nameShort = "8x8 Softcover";
        tmpProduct.nameS = "book";
        tmpProduct.nameL = "book6";
        tmpProduct.image = "/android_asset/product/product_book6_512x268.jpg";
        tmpProduct.productText = "8x8 Softcover";
        tmpProduct.productSubText = String.format(Locale.US, WordingModels.wordingCurrent.choose_product_book_price, tmpPrice.basePrice, tmpPrice.baseNum);
        tmpProduct.link = "https://shop.example/#book6";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[0];
        tmpManual.image = new String[0];
        tmpManual.width = new int[0];
        tmpManual.height = new int[0];
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 22;
        tmpLimit.max = 162;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1600;
        tmpInputSize.shortSize = 960;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        //canvas
        tmpProduct = new Product();
        // From here on, Product.id starts at 11 while the list position is 6, so Product.id cannot
        // stand in for the position in setCurProduct. These entries keep baseNum and basePrice at
        // 0, build their texts from literals rather than WordingModels, and state prices in text
        // that is not computed from Price.
        tmpPrice = new Price();
        tmpProduct.id = 11;
        tmpProduct.productId = 50;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        // (float) 10 converts an int literal. addPrice is the only nonzero price field in these
        // entries.
        tmpPrice.addPrice = (float) 10;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshTile";
        tmpProduct.nameS = "canvas";
        tmpProduct.nameL = "canvas";
        tmpProduct.image = "/android_asset/product/product_canvas_512x300S.jpg";
        tmpProduct.productText = "MeshTile - Photo Tiles";
        // Two text sets are stored: productText/productSubText, and the N-suffixed pair, which
        // splits title and sizes across lines with '\n'. priceText is a third literal; none of
        // these is read in this file.
        tmpProduct.productSubText = "8\"x8\"/8\"x12\", 3 for $46, each extra is $10. Free shipping.";
        tmpProduct.productTextN = "MeshTile";
        tmpProduct.productSubTextN = "Photo Tiles\nSizes: 8\"x8\", 8\"x12\", 8\"x24\", 8\"x36\", & 12\"x24\".";
        tmpProduct.priceText = "$46 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/mesh/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        // Seven image-only elements (type 0) with zero padding and margin. The size suffix in each
        // file name is only part of the asset path and is not copied into any field.
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro1_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro2_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro3_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro4_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro5_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro6_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro7_640x647.jpg", 0, new float[]{0, 0}, 0)
        };

        // One manual image, with one-element width and height arrays kept the same length as the
        // image array. Every entry from here to the end uses this same asset and size.
        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        // Every entry from here to the end of the list uses a minimum quantity of 3 and a maximum
        // of 100.
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        // Every entry from here to the end uses 1200 by 800.
        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        // Position 6.
        products.add(tmpProduct);

        // Position 7, productId 51. It has addPrice 14 and its own introduction images, while
        // sharing the manual image with the other entries in this group.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 12;
        tmpProduct.productId = 51;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 14;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshCanvas";
        tmpProduct.nameS = "canvas2";
        tmpProduct.nameL = "canvas2";
        tmpProduct.image = "/android_asset/product/product_canvas2_512x300S.jpg";
        tmpProduct.productText = "MeshCanvas - Truly Canvas";
        tmpProduct.productSubText = "8\"x8\"/8\"x12\", 3 for $60, each extra is $14. Free shipping.";
        tmpProduct.productTextN = "MeshCanvas";
        tmpProduct.productSubTextN = "Canvas Prints\nSizes: 8\"x8\", 8\"x12\", 8\"x24\", 8\"x36\", & 12\"x24\".";
        tmpProduct.priceText = "$60 for 3, extra is $14";
        tmpProduct.link = "https://shop.example/canvas2/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        // A seven-element type-0 list like productId 50's, built from a different folder of
        // images.
        tmpProduct.productIntroduction = new IntroElement[]{
                new IntroElement("/android_asset/productIntroduction/canvas/canvas2_intro1_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/canvas/canvas2_intro2_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/canvas/canvas2_intro3_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/canvas/canvas2_intro4_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/canvas/canvas2_intro5_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/canvas/canvas2_intro6_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/canvas/canvas2_intro7_640x245.jpg", 0, new float[]{0, 0}, 0)
        };
        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 8, productId 52. It is the only entry that sets nameShortJ, so it is the only
        // one whose short name changes under the JP locale in setCurProduct.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 13;
        tmpProduct.productId = 52;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 10;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshFrame";
        tmpProduct.nameShortJ = "MeshWood";
        tmpProduct.nameS = "canvas3";
        tmpProduct.nameL = "canvas3";
        tmpProduct.image = "/android_asset/product/product_canvas3_512x300S.jpg";
        tmpProduct.productText = "MeshFrame";
        tmpProduct.productSubText = "8\"x8\", 3 for $46, each extra is $10. Free shipping.";
        tmpProduct.productTextN = "MeshFrame";
        tmpProduct.productSubTextN = "Photo Frames\nSize: 8\"x8\" frame with 6.5\"x6.5\" photo.";
        tmpProduct.priceText = "$46 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/canvas3/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        // Four introduction images instead of seven, all type 0 with zero padding and margin.
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/frame/canvas3_intro1_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/frame/canvas3_intro2_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/frame/canvas3_intro3_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/frame/canvas3_intro4_640x292.jpg", 0, new float[]{0, 0}, 0)
        };
        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);
        //us
        tmpProduct = new Product();
        // Position 9, productId 501. It has the same price, limits and introduction image paths as
        // productId 50, but different nameS/nameL and a shorter size list in its texts.
        tmpPrice = new Price();
        tmpProduct.id = 14;
        tmpProduct.productId = 501;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 10;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshTile";
        tmpProduct.nameS = "canvas_US";
        tmpProduct.nameL = "canvas_US";
        tmpProduct.image = "/android_asset/product/product_canvas_512x300S.jpg";
        tmpProduct.productText = "MeshTile - Photo Tiles";
        tmpProduct.productSubText = "8\"x12\", 3 for $46, each extra is $10. Free shipping.";
        tmpProduct.productTextN = "MeshTile";
        tmpProduct.productSubTextN = "Photo Tiles\nSizes: 8\"x12\", 8\"x36\", & 12\"x24\".";
        tmpProduct.priceText = "$46 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/mesh/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        // A new array of new IntroElement objects, even though the paths repeat productId 50's
        // list, so the two entries share no element objects or padding arrays.
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro1_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro2_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro3_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro4_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro5_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro6_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro7_640x647.jpg", 0, new float[]{0, 0}, 0)
        };

        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 10, productId 502. It reuses productId 50's pricing and introduction paths with
        // its own image and names. It is the only entry that sets a non-empty productPickerText.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 15;
        tmpProduct.productId = 502;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 10;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshTile";
        tmpProduct.nameS = "canvas_USsp";
        tmpProduct.nameL = "canvas_USsp";
        tmpProduct.image = "/android_asset/product/product_canvas_sp_512x300S.jpg";
        tmpProduct.productText = "MeshTile - Photo Tiles";
        tmpProduct.productPickerText =  "Limited-Time Offer";
        tmpProduct.productSubText = "8\"x12\", 3 for $46, each extra is $10. Free shipping.";
        tmpProduct.productTextN = "Limited-Time";
        tmpProduct.productSubTextN = "8\"x8\" MeshTile ONLY!.";
        tmpProduct.priceText = "$30 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/mesh/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro1_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro2_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro3_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro4_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro5_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro6_640x1000.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/tile/canvas_intro7_640x647.jpg", 0, new float[]{0, 0}, 0)
        };

        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 11, productId 53, with addPrice 14. It is the first entry to set imageJ, a
        // second image path that setCurProduct does not copy.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 16;
        tmpProduct.productId = 53;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 14;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshPanel";
        tmpProduct.nameS = "canvas4";
        tmpProduct.nameL = "canvas4";
        tmpProduct.image = "/android_asset/product/product_canvas4_512x300S.jpg";
        tmpProduct.imageJ = "/android_asset/product/jp-product_canvas4_512x300S.jpg";
        tmpProduct.productText = "MeshPanel";
        tmpProduct.productSubText = "8\"x8\"/8\"x12\", 3 for $46, each extra is $10. Free shipping.";
        tmpProduct.productTextN = "MeshPanel";
        tmpProduct.productSubTextN = "Smooth Photo Panels\nSizes: 8\"x8\", 8\"x12\", 8\"x24\", 8\"x36\", & 12\"x24\".";
        tmpProduct.priceText = "$46 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/canvas4/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        // Seven type-0 images from their own folder. productIds 531 and 532 repeat this list
        // unchanged, each in new objects.
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro1_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro2_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro3_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro4_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro5_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro6_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro7_640x1066.jpg", 0, new float[]{0, 0}, 0)
        };

        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);
        //us
        tmpProduct = new Product();
        // Position 12, productId 531. It is identical to productId 53 in price, limits, texts and
        // introduction, and differs only in names, image and imageJ.
        tmpPrice = new Price();
        tmpProduct.id = 17;
        tmpProduct.productId = 531;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 14;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshPanel";
        tmpProduct.nameS = "canvas4_US";
        tmpProduct.nameL = "canvas4_US";
        tmpProduct.image = "/android_asset/product/product_canvas4_US_512x300S.jpg";
        tmpProduct.imageJ = "/android_asset/product/jp-product_canvas4_US_512x300S.jpg";
        tmpProduct.productText = "MeshPanel";
        tmpProduct.productSubText = "8\"x8\"/8\"x12\", 3 for $46, each extra is $10. Free shipping.";
        tmpProduct.productTextN = "MeshPanel";
        tmpProduct.productSubTextN = "Smooth Photo Panels\nSizes: 8\"x8\", 8\"x12\", 8\"x24\", 8\"x36\", & 12\"x24\".";
        tmpProduct.priceText = "$46 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/canvas4/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro1_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro2_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro3_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro4_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro5_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro6_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro7_640x1066.jpg", 0, new float[]{0, 0}, 0)
        };

        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 13, productId 532. It again matches productId 53 apart from names, image and
        // imageJ.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 18;
        tmpProduct.productId = 532;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 14;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshPanel";
        tmpProduct.nameS = "canvas4_USsp";
        tmpProduct.nameL = "canvas4_USsp";
        tmpProduct.image = "/android_asset/product/product_canvas4_USsp_512x300S.jpg";
        tmpProduct.imageJ = "/android_asset/product/jp-product_canvas4_USsp_512x300S.jpg";
        tmpProduct.productText = "MeshPanel";
        tmpProduct.productSubText = "8\"x8\"/8\"x12\", 3 for $46, each extra is $10. Free shipping.";;
        tmpProduct.productTextN = "MeshPanel";
        tmpProduct.productSubTextN = "Smooth Photo Panels\nSizes: 8\"x8\", 8\"x12\", 8\"x24\", 8\"x36\", & 12\"x24\".";
        tmpProduct.priceText = "$46 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/canvas4/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro1_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro2_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro3_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro4_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro5_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro6_640x1067.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("/android_asset/productIntroduction/matte/canvas4_intro7_640x1066.jpg", 0, new float[]{0, 0}, 0)
        };

        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 14, productId 55. Its addPrice of 9 is the lowest in this group, and it is the
        // first entry whose introduction mixes all three element types.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 19;
        tmpProduct.productId = 55;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 9;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshBlock";
        tmpProduct.nameS = "canvas5";
        tmpProduct.nameL = "canvas5";
        tmpProduct.image = "/android_asset/product/product_canvas5S.jpg";
        tmpProduct.productText = "MeshBlock";
        tmpProduct.productSubText = "8\"x8\"/8\"x12\", 3 for $46 USD, each surplus is $9 USD. Free international shipping.";
        tmpProduct.productTextN = "MeshBlock";
        tmpProduct.productSubTextN = "HD Unibody Block Prints\nSize: 8\"x8\"\nColors: Black & White";
        tmpProduct.priceText = "$46 for 3, extra is $9";
        tmpProduct.link = "https://shop.example/canvas5/";
        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        // Types alternate within one array: a header image, a type-1 title scaled by a size tag,
        // bullet text lines, more images, a type-1 spec block broken with '\n', and two type-2
        // separators with paddingH 45/45 and marginV 5. A bullet sentence spans two or three
        // type-1 elements. The follow-on lines start with a white-coloured symbol, use right
        // padding 0 and have marginV 0.
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/block/block0_640x412.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("<size ratio='#1.18'>MeshBlock</size>", 1, new float[]{5.625f, 5.625f}, 1.5f),
                new IntroElement("<font color='#f62653'> ✓ </font>Done in 10 sec: Peel. Stick. Done!", 1, new float[]{5.625f, 0}, 1.5f),
                new IntroElement("<font color='#f62653'> ✓ </font>Damage Free: Keep Your Wall Hole-less,", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#ffffff'> ✓ </font>No More Nails or Hooks", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#f62653'> ✓ </font>Restickable: Easily Rearrange Your", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#ffffff'> ✓ </font>Layout", 1, new float[]{5.625f, 5.625f}, 0),
                new IntroElement("/android_asset/productIntroduction/block/block1_640x419.jpg", 0, new float[]{5.625f, 5.625f}, 2.5f),
                new IntroElement("/android_asset/productIntroduction/block/block2_640x419.jpg", 0, new float[]{5.625f, 5.625f}, 2),
                new IntroElement("<size ratio='#0.95'>Size: 8\"x8\"\nThickness: 0.75\"\nColor: Black or White\nSemi-Glossy HD Photo Paper\nAnti-Reflective Coating\nVibrant Colors with Giclee Printing\nRobust Unicase that's Ultralight\nMeshBlock is patent pending</size>", 1, new float[]{5.625f, 5.625f}, 1.5f),
                new IntroElement("f62653,2", 2, new float[]{45, 45}, 5),
                new IntroElement("/android_asset/productIntroduction/block/block3_640x467.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Anti-Reflective Coating Provides Vivid", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Images that are Finger Print Resistant.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/block/block4_640x466.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Black and White Blocks to Create", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Perfect Layouts.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/block/block5_640x466.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Split One Image into Three Blocks,", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Nothing Gets Left Out.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/block/block6_640x467.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Perfect Square Blocks to Turn Your", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Walls Into Real Life Instagram.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/block/block7_640x419.jpg", 0, new float[]{0, 0}, 5),
                new IntroElement("<font color='#000000'> *Note: </font>Restickable up to 10 times, however,", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> *Note: </font>depending on the environment and", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#ffffff'> *Note: </font>condition, actual results may vary.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("f62653,2", 2, new float[]{45, 45}, 5),
                new IntroElement("/android_asset/productIntroduction/block/block8_640x480.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("/android_asset/productIntroduction/block/block9_640x481.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/block/block10_640x569.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/block/block11_640x555.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/block/block12_640x604.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/block/block13_640x732.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f)
        };

        // Same single manual image and size as the other entries in this group.
        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        products.add(tmpProduct);

        // Position 15, the last entry, with productId 54 and Product.id 20. Its introduction
        // follows the same element pattern as productId 55, with its own images and wording. Here
        // productSubText and productSubTextN hold identical strings.
        tmpProduct = new Product();
        tmpPrice = new Price();
        tmpProduct.id = 20;
        tmpProduct.productId = 54;
        tmpPrice.baseNum = 0;
        tmpPrice.basePrice = 0;
        tmpPrice.addNum = 1;
        tmpPrice.addPrice = (float) 10;
        tmpPrice.discountMode = 0;
        tmpPrice.discount = 0;
        tmpPrice.discountBase = 1;
        tmpProduct.price = tmpPrice;
        tmpProduct.group = "GROUP_CANVAS";
        tmpProduct.nameShort = "MeshFrame";
        tmpProduct.nameS = "canvas6";
        tmpProduct.nameL = "canvas6";
        tmpProduct.image = "/android_asset/product/product_canvas6S.jpg";
        tmpProduct.productText = "MeshFrame";
        tmpProduct.productSubText = "Photo Frames that Stick\nFrame Size: 8\"x8\"x0.75\"\nColor: Black & White";
        tmpProduct.productTextN = "MeshFrame";
        tmpProduct.productSubTextN = "Photo Frames that Stick\nFrame Size: 8\"x8\"x0.75\"\nColor: Black & White";
        tmpProduct.priceText = "$49 for 3, extra is $10";
        tmpProduct.link = "https://shop.example/canvas6/";

        tmpLimit = new Limit();
        tmpInputSize = new InputSize();
        tmpManual = new ImageInfo();
        // The array literal ends with a trailing comma, which Java accepts without adding an extra
        // element.
        tmpProduct.productIntroduction = new IntroElement[] {
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_1_640x410.jpg", 0, new float[]{0, 0}, 0),
                new IntroElement("<size ratio='#1.18'>MeshFrame</size>", 1, new float[]{5.625f, 5.625f}, 1.5f),
                new IntroElement("<font color='#f62653'> ✓ </font>Done in 10 sec: Peel. Stick. Done!", 1, new float[]{5.625f, 0}, 1.5f),
                new IntroElement("<font color='#f62653'> ✓ </font>Damage Free: Keep Your Wall Hole-less,", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#ffffff'> ✓ </font>No More Nails or Hooks", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#f62653'> ✓ </font>Restickable: Easily Rearrange Your", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#ffffff'> ✓ </font>Layout", 1, new float[]{5.625f, 5.625f}, 0),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_2_640x419.jpg", 0, new float[]{5.625f, 5.625f}, 2.5f),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_3_640x419.jpg", 0, new float[]{5.625f, 5.625f}, 2),
                new IntroElement("<size ratio='#0.95'>Frame Size: 8\"x8\"\nThickness: 0.75\"\nChoose Black or White Frames\nSemi-Glossy HD Photo Paper\nAnti-Reflective Coating\nVibrant Colors with Giclee Printing\nUpgrade Your Space's Vibe with MeshFrame\nMeshFrame is patent pending</size>", 1, new float[]{5.625f, 5.625f}, 1.5f),
                new IntroElement("f62653,2", 2, new float[]{45, 45}, 5),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_4_640x469.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Anti-Reflective Coating Provides Vivid", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Images that are Finger Print Resistant.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_5_640x469.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Black or White Frames to Create", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Perfect Contrast and Layouts.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_6_640x469.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Designed from Scratch.", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Modern and Contemporary.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_7_640x469.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("<font color='#000000'> ▪ </font>Perfect Square Frames to Turn Your", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> ▪ </font>Walls Into a Museum Gallery.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_8_640x426.jpg", 0, new float[]{0, 0}, 5),
                new IntroElement("<font color='#000000'> *Note: </font>Restickable up to 10 times, however,", 1, new float[]{5.625f, 0}, 5),
                new IntroElement("<font color='#ffffff'> *Note: </font>depending on the environment and", 1, new float[]{5.625f, 0}, 0),
                new IntroElement("<font color='#ffffff'> *Note: </font>condition, actual results may vary.", 1, new float[]{5.625f, 0}, 0),

                new IntroElement("f62653,2", 2, new float[]{45, 45}, 5),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_9_640x506.jpg", 0, new float[]{5.625f, 5.625f}, 5),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_10_640x420.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_11_640x485.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_12_640x426.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_13_640x426.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_14_640x711.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_15_640x426.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
                new IntroElement("/android_asset/productIntroduction/newframe/canvas6_16_640x834.jpg", 0, new float[]{5.625f, 5.625f}, 1.5625f),
        };
        tmpManual.image = new String[]{"/android_asset/manual/canvas_manual.jpg"};
        tmpManual.width = new int[]{640};
        tmpManual.height = new int[]{1200};
        tmpProduct.manual = tmpManual;
        tmpLimit.min = 3;
        tmpLimit.max = 100;
        tmpProduct.limit = tmpLimit;

        tmpInputSize.longSize = 1200;
        tmpInputSize.shortSize = 800;
        tmpProduct.inputSize = tmpInputSize;

        tmpProduct.filterEnable = false;

        // Last append. After one call the list holds sixteen entries at positions 0 to 15, and
        // getId finds each productId exactly once.
        products.add(tmpProduct);
    }
}
