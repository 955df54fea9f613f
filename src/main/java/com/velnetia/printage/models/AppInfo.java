/*
 * Holds the app's settings and run-time state as public static fields that other classes read and
 * assign directly. There are no methods, so nothing orders the writes, and every reader sees
 * whatever was stored last. The two config texts are joined when the class first loads, and the
 * other fields keep the values written here until start-up code overwrites them. Many fields are
 * parallel arrays read by one shared index, such as filterType with filterName, fontName with
 * fontFile, and the three album arrays. BranchParams groups static deep-link fields, while
 * CalendarInfo is an ordinary object reached through the single calendarInfo field.
 */
package com.velnetia.printage.models;

import android.widget.Toast;

import org.json.JSONObject;

/**
 * App-wide settings and state. Members filled by ChooseProduct.updateAppInfo start with the value
 * that the bundled AppConfig gives them (referral and reward banners gated by referralEnable, as
 * updateAppInfo does), or a plain default where AppConfig has no key. appPath, hostId, uniqueId,
 * newUser, frameConfig and appCaps are set by Main at start-up.
 */
public class AppInfo {

    // Bundled configuration text and the parsed server data
    public static String appConfig = String.join("", AppConfig.fString);
    /**
     * String.join with an empty delimiter glues the CountryConfig.fString pieces end to end when
     * the class loads, just as appConfig is built from AppConfig.fString, so neither text gains
     * anything between its pieces.
     */
    public static String countryConfig = String.join("", CountryConfig.fString);
    public static String frameConfig = "";
    /**
     * A static reference field, so it stays null until Main assigns it, and code reading it
     * earlier meets null; borderInfo and the two support tables below also start null.
     */
    public static JSONObject appCaps;
    public static JSONObject borderInfo;
    public static boolean renewAppCaps = true;
    public static CountryInfo supportCountryInfo;
    public static PostCodeInfo supportPostCodeInfo;

    // App identity and start-up values
    public static String appVersion = "1.0.154";
    public static String appIndex = "1";
    public static String appPath = "";
    public static String hostId = "";
    public static String uniqueId = "";
    public static boolean newUser = false;
    public static int style_ver = 1;
    public static boolean forceNoCanvasPreview = false;
    public static boolean useAppsFlyer = false;

    // Network
    public static int normalTimeout = 30000;
    /**
     * Four times normalTimeout (120000 / 30000 = 4), in the same units.
     */
    public static int uploadTimeout = 120000;
    public static boolean logServerResponse = false;
    public static boolean sendNewLog = false;
    public static String logInfo = "";

    // Image processing
    public static int sizeMax = 2400;
    public static int sizeMaxThumb = 300;
    public static int sizeMin = 300;
    public static int sizeMinCloud = 300;
    public static int thumbIQ = 80;
    public static int jpegIQ = 95;
    public static int retryNum = 3;
    public static int subsampleSDK = 21;
    public static boolean subsampleMore = false;
    public static boolean noMetaReader = false;
    public static boolean antialias = true;
    public static boolean filter = true;
    public static boolean dither = true;
    public static boolean decodeHQ = true;
    public static float ratioLimit = 2f;
    public static float ratioLimitMargin = 1f;
    public static float resizeMax = 4f;
    public static float moveThreshold = 1f;
    public static float trimLineRatio = 0.02f;
    public static float trimLineRatioCanvas = 0.05f;
    public static long spinnerThreshold = 500;
    public static int fileSizeLimit = 60000;
    public static Toast downloadToast;

    // Filters and basic adjustments (filterType[0] is the no-filter entry)
    public static String[] filterTypeDefault = {"Thumb", "HDR", "Mono", "LomoY", "Burn", "Sepia", "Sketch", "Pink", "Rise", "Metal", "Sepia2", "Dark", "LomoC", "SketchBW", "SepiaC", "Reyes", "Metro"};
    /**
     * Index i names the filter whose key is filterTypeDefault[i]; both arrays hold 17 entries, so
     * index 0 pairs "Thumb" with "Original", the no-filter entry.
     */
    public static String[] filterNameDefault = {"Original", "Enhance", "Vodka", "Eclipse", "Jazz", "Vintage", "Paris", "Trance", "Dawn", "Riesling", "Jerez", "1920", "Galaxy", "Carbon", "Lunar", "Sorbet", "Metro"};
    /**
     * Holds the same 17 keys in the same order as filterTypeDefault, so switching to the JP pair
     * changes only the shown names, which filterNameJP gives by the same index.
     */
    public static String[] filterTypeJP = {"Thumb", "HDR", "Mono", "LomoY", "Burn", "Sepia", "Sketch", "Pink", "Rise", "Metal", "Sepia2", "Dark", "LomoC", "SketchBW", "SepiaC", "Reyes", "Metro"};
    public static String[] filterNameJP = {"\u30aa\u30ea\u30b8\u30ca\u30eb", "\u30ad\u30e5\u30e9\u30bd\u30fc", "\u30a6\u30aa\u30c4\u30ab", "\u30a8\u30af\u30ea\u30d7\u30b9", "\u30b8\u30e3\u30ba", "\u30d3\u30f3\u30c6\u30fc\u30b8", "\u30d1\u30ea", "\u30c8\u30e9\u30f3\u30b9", "\u30c9\u30fc\u30f3", "\u30ea\u30fc\u30b9\u30ea\u30f3\u30b0", "\u30d8\u30ec\u30b9", "1920", "\u30ae\u30e3\u30e9\u30af\u30b7\u30fc", "\u30ab\u30fc\u30dc\u30f3", "\u30eb\u30ca", "\u30bd\u30eb\u30d9", "\u30e1\u30c8\u30ed"};
    /**
     * Assignment shares the array rather than copying it, so filterType and filterTypeDefault are
     * one object until filterType is reassigned, and writing filterType[i] also changes
     * filterTypeDefault[i]. filterName shares filterNameDefault in the same way.
     */
    public static String[] filterType = filterTypeDefault;
    public static String[] filterName = filterNameDefault;
    /**
     * filterCat and filterCatOn pair up by index, two asset paths each, the "-on" path of an index
     * being the counterpart of the plain one.
     */
    public static String[] filterCat = {"/android_asset/imagePreview/filter-cat-effect.png", "/android_asset/imagePreview/filter-cat-basic.png"};
    public static String[] filterCatOn = {"/android_asset/imagePreview/filter-cat-effect-on.png", "/android_asset/imagePreview/filter-cat-basic-on.png"};
    // Same order as the basicName slots WordingModels fills: None, Brightness, Warmth, Saturation, Contrast
    public static String[] basicType = {"Thumb", "Brightness", "Color", "Saturation", "Contrast"};
    /**
     * Five slots, matching basicType and basicTypeIcon one for one; they stay null until filled,
     * so reading a name before that yields null.
     */
    public static String[] basicName = new String[5];
    public static String[] basicTypeIcon = {"/android_asset/imagePreview/basic-none.png", "/android_asset/imagePreview/basic-brightness.png", "/android_asset/imagePreview/basic-warmth.png", "/android_asset/imagePreview/basic-saturation.png", "/android_asset/imagePreview/basic-contrast.png"};
    public static boolean filterEnableAll = true;
    public static boolean filterEnable = false;

    // Text settings; fontFile is "" (default face), "bold" or a fonts/<name>.ttf asset name
    public static String[] fontName = {"Default", "Bold"};
    /**
     * Parallel to fontName: index 0 maps "Default" to the empty file name and index 1 maps "Bold"
     * to "bold", so a new font goes into both arrays at the same index.
     */
    public static String[] fontFile = {"", "bold"};
    // [0] is the default for horizontal text, [8] for vertical text
    public static String[] fontColor = {"#000000", "#ffffff", "#ff0000", "#ff8000", "#ffcc00", "#00a000", "#0060ff", "#8000c0", "#404040"};
    // Index order matches the align values "0", "1", "2"
    public static String[] alignName = {"Left", "Center", "Right"};

    // Products and ordering
    public static int[] productListOrder = {53, 50, 51};
    public static boolean singleProduct = false;
    public static String productModel = "";
    public static String productOrder = "";
    public static int[] canvasSize = {8, 10};
    public static int canvas_padd_num = 2;
    // Share of the photo on the canvas front in wrap mode (ImagePreview.rotateImage); below 1
    public static float canvas2_ratio_S = 0.9f;
    /**
     * The other canvas size's share; both start at 0.9, so by default the photo takes nine tenths
     * of the front in either size.
     */
    public static float canvas2_ratio_L = 0.9f;
    public static boolean showCanvasTrim = true;
    public static boolean largeBookEnable = false;
    public static boolean changeLayout = false;
    public static boolean bypassUnchecked = false;
    public static boolean disable_upload_dialog = false;
    public static boolean showSameIdWarn = false;
    public static boolean orderFinish = false;
    public static boolean showOrders = true;
    public static boolean scrollToOrderHistory = false;
    public static boolean addToWishlist = false;
    public static boolean infoShown = false;
    /**
     * Four ints, all zero until assigned, since Java fills a new int array with zeros.
     */
    public static int[] magnetStock = new int[4];
    public static String init_calendar1_stmonth = "";
    public static String init_book5_stmonth = "";
    /**
     * One shared instance: CalendarInfo's fields are instance fields, so code reaches them through
     * this reference, and assigning a new CalendarInfo here replaces every calendar value at once.
     */
    public static CalendarInfo calendarInfo = new CalendarInfo();

    // Prices, shipping and checkout
    public static int comp_resp = 1;
    public static float tax_ratio = 0f;
    public static float currency_ratio = 32f;
    public static float toUSDRatio = 1f;
    public static String support_card = "";
    public static boolean showCoupon = true;
    public static boolean couponEnable = false;
    public static boolean usePayPalSDK = true;
    public static int usShipNum = 8;
    public static boolean showShippingChoice = false;
    public static float shippingFastPrice = 9.99f;
    /**
     * Each label takes two %d arguments, so String.format(shippingOption[0], 3, 5) gives "Standard
     * (3-5 days)"; a call with fewer arguments throws MissingFormatArgumentException.
     */
    public static String[] shippingOption = {"Standard (%d-%d days)", "Expedited (%d-%d days)"};
    public static String[] printOption = {"Glossy", "Matte"};
    public static int twoday_day1 = 1;
    public static int twoday_day2 = 2;
    public static int setTxStatusMax = 3;
    public static int setTxCountMax = 3;
    public static int deliver_fee_tw = 0;
    public static int foreign_deliver_fee = 0;
    public static int no_deliver_fee_off = 0;
    public static int no_deliver_fee_price = 699;
    public static int no_famiport_pay_fee_off = 0;
    public static int no_famiport_pay_fee_price = 0;
    public static int prime_member_fee = 0;
    public static String prime_member_off = "";
    public static int prime_member_free_num = 0;

    // Address and payment forms
    public static int editIndex = -1;
    public static String userName = "";
    /**
     * Lists ASCII letters, digits, punctuation and the space; in the source "\\]" is one backslash
     * followed by "]", and the apostrophe appears both inside the punctuation run and at the end.
     */
    public static String pattern = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!#$%&'()*+,-./:;<=>?@[\\]^_`{|}~ '";
    /**
     * One %s slot: String.format(patternWarn, "é") gives "Unsupported character: é".
     */
    public static String patternWarn = "Unsupported character: %s";
    /**
     * All entries are upper case; "BOX 0" to "BOX 9" pair the word with each single digit, beside
     * dotted and undotted spellings of PO box and the APO and FPO forms.
     */
    public static String[] poboxList = {"PO BOX", "P.O. BOX", "P.O BOX", "POBOX", "BOX 0", "BOX 1", "BOX 2", "BOX 3", "BOX 4", "BOX 5", "BOX 6", "BOX 7", "BOX 8", "BOX 9", "APO", "FPO", "A.P.O.", "P.O.", "F.P.O."};
    /**
     * An empty array rather than null, so a loop over it runs zero times and its length is 0.
     */
    public static String[] noPhoneCodeCountry = {};

    // Referral, reward and sharing
    public static boolean referralEnable = false;
    public static boolean referralHeader = false;
    public static boolean referralFooter = false;
    public static boolean rewardHeader = false;
    public static boolean rewardFooter = false;
    public static String referralTitle = "Sharing is caring!";
    public static String referralContent = "Refer this link to friends and they get a free tile on their first order and then you get a free tile.";
    public static String referralButton = "SEND LINK";
    /**
     * Takes one %d: String.format(rewardTitle, 3) gives "You have 3 free tiles!"; rewardUnit and
     * rewardPlural below hold the singular and plural word.
     */
    public static String rewardTitle = "You have %d free tiles!";
    public static String rewardContent = "To redeem your free tile, simply check out with 4 tiles or more. No code is needed.";
    public static String rewardPlural = "tiles";
    public static String rewardUnit = "tile";
    public static float referralTitleSize = 1f;
    public static float referralContentSize = 1f;
    public static float referralButtonSize = 1f;
    public static float rewardTitleSize = 1f;
    public static float rewardContentSize = 1f;
    public static int rewardNum = 0;
    public static int badgeNum = 0;
    public static String branchShareLink = "";
    public static String[] shareList = {"facebook", "twitter", "line", "pinterest", "instagram", "gm", "whatsapp", "tumblr"};
    /**
     * Fourteen entries, as in canvasLink, which pairs with this array by index and holds empty
     * strings at indices 10, 11 and 13.
     */
    public static String[] canvasGallery = {"https://media.example/gallery/customer1.jpg", "https://shop.example/AndroidWording/customerGallery/redreview.jpg", "https://shop.example/AndroidWording/customerGallery/igreview.jpg", "https://shop.example/AndroidWording/customerGallery/ig2.jpg", "https://shop.example/AndroidWording/customerGallery/ig3.jpg", "https://shop.example/AndroidWording/customerGallery/ig4.jpg", "https://shop.example/AndroidWording/customerGallery/ig5.jpg", "https://shop.example/AndroidWording/customerGallery/ig6.jpg", "https://shop.example/AndroidWording/customerGallery/ig7.jpg", "https://shop.example/AndroidWording/customerGallery/ig8.jpg", "https://shop.example/AndroidWording/customerGallery/us_satisfy.jpg", "https://shop.example/AndroidWording/customerGallery/us_freeshipping.jpg", "https://shop.example/AndroidWording/customerGallery/us_nbc.jpg", "https://shop.example/AndroidWording/customerGallery/us_exclusive.jpg"};
    public static String[] canvasLink = {"https://social.example/p/post1/", "https://video.example/review1", "https://social.example/p/post2/", "https://social.example/p/post3/", "https://social.example/p/post4/", "https://social.example/p/post5/", "https://social.example/p/post6/", "https://social.example/p/post7/", "https://social.example/p/post8/", "https://social.example/p/post9/", "", "", "https://www.today.com/home/new-tech-gadgets-waffle-maker-photo-printing-luggage-t115939", ""};

    // Album sources (albumName[0] is replaced by the wording)
    public static boolean cloudAlbumEnable = true;
    public static boolean cloudAlbumLog = false;
    public static boolean albumFilter = false;
    /**
     * albumType, albumName and albumIcon are read by one shared index and keep the same length;
     * AlbumsTest swaps in five-entry versions of all three together.
     */
    public static String[] albumType = {"Camera", "Public"};
    public static String[] albumName = {"Photos", "Public"};
    public static String[] albumIcon = {"/android_asset/misc/album-camera.png", "/android_asset/misc/album-public.png"};
    public static String publicThumbName = "";
    /**
     * Stays true while a sign-in is pending; AlbumsTest finds it still set when the Instagram
     * sign-in page never loads.
     */
    public static boolean getAuthTokenInProcess = false;
    public static boolean refreshAuthToken = false;
    public static boolean tokenExpirationShown = false;

    // Google Photos
    public static boolean useGooglePhotoApi = true;
    public static boolean useGoogleSignIn = false;
    public static boolean showGoogleAutoBackup = false;
    /**
     * Empty means no Google token is held; AlbumsTest sets or clears it directly to open the
     * Google tab with or without a token.
     */
    public static String GoogleAuthToken = "";
    public static String GoogleNextPagination = "";
    public static String GoogleAutoBackCover = "";
    public static String GooglePhotoDomain = "googleusercontent.com";
    public static String[] GooglePhotoExpiredCode = {"401", "403"};
    public static String GooglePhotoTagS = "{GPS}";
    public static String GooglePhotoTagE = "{GPE}";
    public static String GoogleThumbnailSize = "=w256-h256-c";
    public static int googlePhotoPreLoadStep = 5;

    // Facebook
    public static int FacebookAlbumLimit = 25;
    public static int FacebookAlbumNextPosition = 0;

    // Instagram (client id, secret and redirect addresses are placeholders)
    public static boolean InstagramNewApi = true;
    public static String InstagramClientID = "YOUR_INSTAGRAM_CLIENT_ID";
    public static String InstagramClientIDNew = "YOUR_INSTAGRAM_CLIENT_ID";
    public static String InstagramSecretNew = "YOUR_INSTAGRAM_SECRET";
    public static String InstagramRedirectURL = "https://localhost/instagram_redirect";
    public static String InstagramRedirectURLNew = "https://localhost/instagram_redirect";
    public static String InstagramAuthToken = "";
    public static String InstagramNextURL = "";
    public static String InstagramHeader = "cdninstagram.com";
    public static String InstagramStandardHeader = "";
    public static String InstagramFullHeader = "";
    public static String InstagramStandardHeaderPfx = "";
    public static String InstagramFullHeaderPfx = "";
    public static int InstagramSize = 1080;
    public static boolean InstagramError = false;
    public static boolean InstagramLoad = false;
    public static boolean InstagramGetCode = false;

    /**
     * Deep-link parameters. userId is set once the install reward is registered.
     */
    public static class BranchParams {
        public static String userId = "";
        public static String sharerId = "";
        public static String campaign = "";
        public static String locale = "";
    }

    /**
     * Calendar geometry; no product in the catalogue uses it. The last month must be reachable
     * from the first by stepping month by month.
     */
    public static class CalendarInfo {
        /**
         * With these defaults, the months from firstMonth of firstYear to lastMonth of lastYear
         * number (lastYear - firstYear) * 12 + lastMonth - firstMonth + 1 = 0 + 12 - 1 + 1 = 12,
         * equal to period; the book5 fields give the same count.
         */
        public int period = 12;
        public int firstYear = 2025;
        public int firstMonth = 1;
        public int lastYear = 2025;
        public int lastMonth = 12;
        public int book5Period = 12;
        public int book5FirstYear = 2025;
        public int book5FirstMonth = 1;
        public int book5LastYear = 2025;
        public int book5LastMonth = 12;
        public int startYear = 2025;
        public int startMonth = 1;
        public boolean useLunar = false;
        /**
         * prefix, typeName, typeNameOld, xPos and yPos each hold four entries read by the same
         * index; typeNameOld[i] is typeName[i] with "00" in front.
         */
        public String[] prefix = {"", "", "", ""};
        public String[] typeName = {"00", "01", "02", "03"};
        public String[] typeNameOld = {"0000", "0001", "0002", "0003"};
        public float[] xPos = {0f, 0f, 0f, 0f};
        public float[] yPos = {0f, 0f, 0f, 0f};
    }
}
