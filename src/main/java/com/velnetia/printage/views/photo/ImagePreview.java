package com.velnetia.printage.views.photo;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Picker;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.OutlineInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.nuPhotoPage;
import com.stripe.android.view.CardMultilineWidget;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.models.WordingModels;
import android.util.TypedValue;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.models.AnimationModel;
import java.util.Locale;
import com.velnetia.printage.components.Button;
import java.util.Collections;
import android.content.Context;
import android.view.Gravity;
import androidx.recyclerview.widget.GridLayoutManager;
import com.velnetia.printage.components.CustomSwitch;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.Option;
import com.velnetia.printage.components.OptionText;
import com.velnetia.printage.components.TextInput;
import com.velnetia.printage.models.ServerURL;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import java.util.HashMap;
import java.util.Map;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.velnetia.printage.models.BorderColorInfo;
import com.squareup.picasso.PicassoTool;
import java.util.Arrays;
import com.velnetia.printage.models.ClipInfo;
import java.util.Calendar;
import java.util.Date;
import com.velnetia.printage.models.DeviceInfo;
import java.io.File;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.graphics.Color;
import android.widget.Toast;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;
import android.graphics.Bitmap;
import java.math.BigDecimal;
import java.util.Currency;
import android.graphics.Canvas;
import android.view.ScaleGestureDetector;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import com.velnetia.printage.libs.LibJPEG;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import android.content.res.AssetManager;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import java.io.InputStream;

/**
 * Builds the preview screen from canvasParam. Without it, only an alert leading back to
 * ChooseAlbum is shown.
 */
/**
 * Preview page with three panels that slide up from below the page: filter controls, a thumbnail
 * gallery and text input. Each panel rests with its top margin at pageHeight, just off the bottom
 * edge, until its show animation runs.
 */
/**
 * Photo preview page: shows the product canvas and a bottom panel for styling the text slots of
 * the current frame.
 */
/**
 * Editing page for the current product's frames: fills frames with images, swaps replaced images
 * in place, queues frames whose thumbnails must be regenerated, and shows or hides the canvas
 * preview.
 */
/**
 * Upload flow for a finished order. Each frame goes through uploadImage, then uploadOriginalFile
 * for canvas products, then checkFileSize and proceedUpload. After the last frame, checkLog runs,
 * then uploadLog, then the coupon or order step.
 */
/**
 * Photo editing page. It tracks the current canvas, the draw and upload states, and the checks
 * that run before an order is uploaded.
 */
/**
 * Photo preview page: draws the frame's image areas and the border, filter, filter-category and
 * gallery bars. Bars that a product does not use are never created, so their RecyclerView and
 * adapter fields stay null.
 */
/**
 * Preview page for one frame, with page navigation, editing of text fields and styles, control of
 * the page count and a check for low resolution.
 */
/**
 * Photo preview page: a gallery bar of frames, a bar of filter categories, and one BoxView per
 * image box for panning and pinch-zooming that image inside its frame.
 */
/**
 * Photo page with three bars. Borders use mRecyclerView, sub-borders use mRecyclerViewS, and
 * filters or basic adjustments use mRecyclerViewF. Each adapter looks up its holders in its own
 * RecyclerView by adapter position.
 */
/**
 * Preview page listing each photo as a card with quantity controls, edit and filter taps, delete,
 * and a trailing footer for adding photos.
 */
public class ImagePreview extends nuPhotoPage {
    /**
     * Canvas size for the preview. maxWidthPreview and maxHeightPreview are the product outline
     * scaled by outlineRatio to fit within width and height.
     */
    class CanvasParam {
        public int width;
        public int height;
        public int widthRot;
        public int heightRot;
        public float outlineRatio;
        public int maxWidthPreview;
        public int maxHeightPreview;
        public int widthJS;
        public int heightJS;
        public float borderRatio;
    }

    /**
     * One selectable border group. image is the icon path, imagePure is the icon file name without
     * its last four characters, net picks where the icon is loaded from, and layouts holds one
     * entry per frame id of the group.
     */
    class BorderInfo {
        String image;
        String imagePure;
        int net;
        int useCalendar;
        ArrayList<String> subBorder;
        ArrayList<FrameModels.Layout> layouts;
    }

    /**
     * set holds border indices. Only the first setNum of them are cycled.
     */
    /**
     * The no-argument constructor leaves set null and setNum 0.
     */
    class BorderSet {
        ArrayList<Integer> set;
        int setNum;

        BorderSet() {
        }

        BorderSet(ArrayList<Integer> set, int setNum) {
            this.set = set;
            this.setNum = setNum;
        }
    }

    class FontInfo{
        String font;
        String color;
        String align;
        int size;
    }

    /** mView is a pointer to this fragment's view. */
    /**
     * Static, so every instance shares the view that was stored last. The init methods look up
     * their children in that view.
     */
    static View mView;
    ImageModels imageList;
    ImageModels.ImageModel imageItem; // Item being edited
    AddressModels addressList;
    FrameModels frameList;
    FrameModels.FrameModel frameItem;
    int deliverType;
    OrderModel order;
    final int MIN_KEYBOARD_HEIGHT_PX = 150;
    CanvasParam canvasParam;
    Gson gson = new Gson();
    PaymentModels paymentList;

    int[] curOutlineInfo;
    float canvasMargin; // Max margin in canvas page for image
    int canvasWidthMax;

    Animation hideGalleryBar;
    Animation showGalleryBar;
    Animation fixFlicker;

    /**
     * Inside CanvasView the name mCanvas means its own Canvas field, not this CanvasView field.
     */
    CanvasView mCanvas;
    BoxView mBox;
    FrameLayout mCanvasPreview;
    RecyclerView mRecyclerView;
    BorderBarAdapter mAdapter; // Border bar adapter
    FilterBarAdapter mAdapterF; // Filter bar adapter
    LinearLayout mBorderBar;
    LinearLayout mSubBorderBar;
    LinearLayout mFilterBar;
    TextView mFilterIcon;
    LinearLayout mTextSetting;
    LinearLayout mGalleryBar;
    SubBorderBarAdapter mAdapterS;
    RecyclerView mRecyclerViewS;
    RecyclerView mRecyclerViewF; // Filter bar recycler view
    FilterCatAdapter mAdapterC;
    RecyclerView mRecyclerViewC;
    GalleryAdapter mAdapterG;
    RecyclerView mRecyclerViewG;
    PreviewAdapter mAdapterP;
    RecyclerView mRecyclerViewP;
    TextView mInfoText;
    FrameLayout mTextWrapper;
    FrameLayout mStripeWrapper;
    CardMultilineWidget paymentCardTextField;
    SeekBar filterStrengthBar;
    TextView filterText;
    FrameLayout filterWrapper;
    GestureDetector gestureDetector;
    GestureDetector gestureDetectorP;
    String[] pageNameList;
    boolean footerInit;

    Picker mFontPicker;
    Picker mSizePicker;
    Picker mAlignPicker;
    Picker mColorPicker;
    Picker mCountPicker;
    Picker mPageNumPicker;
    Picker mPagePicker;

    boolean useDate;
    String defaultFont;
    String bookLayout;

    ArrayList<String> mFontPickerItem;
    ArrayList<String> mColorPickerItem;
    ArrayList<String> mAlignPickerItem;
    ArrayList<String> mSizePickerItem;
    ArrayList<String> mPageNumPickerItem;
    ArrayList<String> mPagePickerItem;

    // for Credit card payment
    String currencyCode = "USD"; // Currency code
    String dollarSign = "$";
    // amount is sent without converting to cents
    boolean currencyTruncate;
    float setPrice = 46.0f; // Initial product price
    float surplusPrice = 10.0f; // Incremental price for surplus order

    String userStripeId;
    String userCardInfo;

    String productGroup; // Product group
    String productName; // Product name
    int rewardLeft = 0; // Number of reward left
    int rewardUsed = 0; // Number of reward used
    String sharerId = ""; // Sharer ID
    float coupon = 0; // Coupon amount
    /**
     * Field initializers run before the constructor's try block, so a failure here is not covered
     * by the restart below.
     */
    String couponString = Main.localStorage.getString("couponCode", ""); // Coupon string

    int borderBarWidth; // Border bar width
    int borderBarSubWidth;
    int filterBarHeight; // Filter bar height
    int borderIconSize;
    int borderIconSubSize;
    int filterIconSize;
    int buttonBarHeight; // Button bar height
    int canvasWrapperHeight;
    int canvasHeightMax;
    int canvasTopMargin;
    int countElementSize;  // Size of elements in count picker


    int textInputHeight;  // Height of text input in the text setting page
    int textInputUnitHeight;  // Height of text input and margin in the text setting page
    int textContentUnitHeight;  // Height of text content height and margin in the text setting page
    int canvasPreviewHeight;
    int canvasPreviewSize;  // Size of canvas preview icon
    int defaultBorder;

    LinearLayout rootLayout;
    LinearLayout buttonBarWrapper;
    View decorView;

    ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    ImageModels.ImageModel emptyImage;

    int lastTap;
    int doubleTapThreshold;  // Double tap threshold in milliseconds

    byte[] cMap = new byte[0];

    boolean borderBarVisible;
    boolean borderBarSubVisible;
    boolean filterBarVisible;
    boolean canvasPreviewVisible;
    boolean thumbGalleryVisible;

    Animation showBorderBar;
    Animation hideBorderBar;
    Animation showFilterBar;
    Animation hideFilterBar;
    AnimationSet showFilterIcon;
    AnimationSet hideFilterIcon;
    Animation showSubBorderBar;
    Animation hideSubBorderBar;
    Animation showTextInput;
    Animation hideTextInput;
    Animation showTextSetting;
    Animation hideTextSetting;
    Animation showCanvasPreview;
    Animation hideCanvasPreivew;
    Animation showStripeWrapper;
    Animation hideStripeWrapper;

    int[] textScroll;

    ArrayList<Integer> genFrameList;
    Integer[] frameSet;

    boolean isKeyboardShow;
    int mKeyboardHeight;

    int previousBorderId;
    long outputSize;

    boolean drawTrimLineInit;
    boolean forceKeepBorderUI;
    boolean drawTrimLine;  // Draw trim line to album cover

    ArrayList<FrameModels.FrameModel> emptyFrame;  // Empty frames
    ArrayList<FrameModels.FrameModel> updateFrame;  // Frames to be updated

    long switchStart;
    long switchDiff;
    boolean goRearrangeFirst;
    boolean switchToCover;

    boolean goCanvasPreview;

    boolean quickView = true;
    int curFrameOrder;
    int preFrameOrder;
    int imgId;
    int txtId;
    int lastIdInFrame;
    int curCtxIndex;
    boolean firstFrame = true;
    boolean thumbReady;
    boolean thumbUpdate;
    String dataName;
    boolean userLogin;
    int imageNum;
    boolean changePage;
    boolean upload; // Whether currently uploading images
    String uploadPath;
    /**
     * Same as couponString: this runs outside the constructor's try block.
     */
    int filterCat = Main.localStorage.getInt("favoriteFilterCat", 0);

    String borderPath;
    String outlineImg;
    boolean drawing;
    boolean drawingUI;

    // set by the long press gesture
    boolean longPress;
    int pageNumMin;
    int pageNumMax;
    int canvasNum;
    ArrayList<Integer[]> frameInCanvas;
    int curCanvas;
    int frameSetIndex;
    boolean updateAllFrames;
    /**
     * One retry counter is shared by every upload stage. Each stage resets it to 0 on success, so
     * a new stage starts with a full retry budget.
     */
    int retryNum; // Number of retries for uploading
    int retryNumMax; // Maximum number of retries for uploading
    int uploadFrameOrder;
    ArrayList<ArrayList<Integer>> matchInfo;
    int[] clipInfo;
    int pageDelta;
    int insertDelta;
    int focusFrame; // Select which frame
    int focusImage; // Select which image
    String localeCountry;  // Locale country. Used to differentiate Japan
    boolean updateBorder; // May need to update the border after crop also
    float[] addOnInfo; // Border add on info
    boolean showOrigin; // Show the original image for user edit
    /**
     * Holds the style last applied to all frames by textSettingApplyAll.
     */
    FontInfo applyFont;
    int countNum;
    boolean textInputVisible;
    boolean textSettingVisible;
    boolean textSettingAlreadyHidden;
    int getTxStatusCount;
    // count for how many times to set transaction status
    int setTxStatusNum;
    // count for how many times to set transaction count
    int setTxCountNum;
    boolean getTxStatusStop;
    String amountMsg;
    int sendMailCount;
    int sendMailMax;
    boolean canvasCrop; // Do we use automatic crop
    float[] canvasExtendRatio; // Extend each canvas by a ratio
    int[] canvasExtend;
    boolean userEditMode; // Are we doing a slow user edit

    boolean showFilterAfterDraw;
    boolean bypassCheck; // Bypass check for JP locale

    int meshNum;

    boolean uploadLogDone;
    boolean stripeInit;
    String stripeIdempotencyKey;  // Idempotency key to avoid duplicate charge
    Float costPure;

    ArrayList<BorderInfo> curBorderInfo;
    ArrayList<BorderInfo> curBorderInfoCover;
    ArrayList<BorderInfo> curBorderInfoBack;
    ArrayList<BorderInfo> curBorderInfoPage;
    BorderSet curBorderSet;
    int[] curLayoutSetEven;
    int[] curLayoutSetOdd;

    boolean showTapHint;
    boolean showFilterTapHint;

    /**
     * Holds the raw response of the last proceedUpload call, for the error mails. The callbacks in
     * uploadOriginalFile and uploadLog have a parameter of the same name, so they do not update
     * this field.
     */
    String parseError;

    int[] replaceIdSet;

    int[] imageSet; // Image id
    int[] outlineInfo; // Outline information

    public ImagePreview() {
        // Any exception in this constructor restarts the app, but only when an activity is
        // available; otherwise the fields keep whatever values were set before the failure.
        try {
            mPageLayoutId = R.layout.image_preview;
            mContentLayoutId = R.id.image_preview_content;
            withHeader = true;
            withFooter = true;
            showNaviBar = false; // Don't show the bottom navigation bar

            this.productGroup = ProductInfo.curProduct.group;
            productName = ProductInfo.curProduct.productName;
            // canvas6 uses a narrower main border bar plus a sub border bar; other products get
            // 0.2 of the width and no sub bar. With pageWidth 1000 that is 120 and 94, against 200
            // and 0.
            borderBarWidth = Math.round((productName.equals("canvas6")? 0.12f : 0.2f) * DimensionInfo.layout.pageWidth);
            borderBarSubWidth = productName.equals("canvas6") ? Math.round(0.094f * DimensionInfo.layout.pageWidth) : 0;

            filterBarHeight = Math.round(0.3f * DimensionInfo.layout.pageWidth);

            // pageWidth / 6 is integer division, so a width of 1000 gives 166 before rounding.
            // canvas6 uses 0.16 of the width instead.
            borderIconSize = productName.equals("canvas6") ? Math.round(0.16f * DimensionInfo.layout.pageWidth) : Math.round((DimensionInfo.layout.pageWidth) / 6);
            borderIconSubSize = productName.equals("canvas6") ? Math.round(0.10f * DimensionInfo.layout.pageWidth) : 0;
            filterIconSize = Math.round(0.75f * filterBarHeight);
            buttonBarHeight = Math.round(0.145f * DimensionInfo.layout.pageWidth);

            canvasWrapperHeight = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - DimensionInfo.layout.footerHeight;
            // The canvas gets what is left after the border bar, sub border bar, filter bar and
            // button bar. With pageWidth 1000 on canvas6 that is 120 + 94 + 300 + 145 = 659 pixels
            // taken from canvasWrapperHeight.
            canvasHeightMax = canvasWrapperHeight - borderBarWidth - borderBarSubWidth - filterBarHeight - buttonBarHeight;
            canvasTopMargin = Math.round(0.015f * DimensionInfo.layout.pageWidth);
            // Computed in float and then rounded. A page height of 1800 gives 75.
            countElementSize = Math.round(0.5f * DimensionInfo.layout.pageHeight / 6);

            doubleTapThreshold = 300;

            textInputHeight = DimensionInfo.font.footerFont * 5;
            textInputUnitHeight = textInputHeight + DimensionInfo.font.titlePadding * 7;
            textContentUnitHeight = textInputHeight + DimensionInfo.font.titlePadding * 4;
            // The multiplication comes before the integer division, so a width of 1000 gives 666.
            canvasPreviewHeight = 2 * DimensionInfo.layout.pageWidth / 3;
            canvasPreviewSize = Math.round(0.85f * canvasPreviewHeight);

            // Keys are prefixed with the product name, so each product keeps its own defaults.
            defaultBorder = Main.localStorage.getInt(productName + "DefaultBorder", 0);
            useDate = Main.localStorage.getBoolean(productName + "UseDate", false);
            // The stored index selects from AppInfo.fontFile, so it must be within that array. An
            // out-of-range value throws and ends up in the restart handler.
            defaultFont = AppInfo.fontFile[Main.localStorage.getInt(productName + "DefaultFont", 0)];
            bookLayout = Main.localStorage.getString(productName + "BookLayout", "photo");
            userLogin = Main.localStorage.getBoolean("userLogin", false);

            outputSize = 0;
            previousBorderId = 0;
            emptyImage = ImageModels.getEmptyImage();
            lastTap = 0;

            borderBarVisible = true;
            borderBarSubVisible = false;
            filterBarVisible = false;
            canvasPreviewVisible = false;
            thumbGalleryVisible = false;
            textScroll = new int[] {0, 0};
            isKeyboardShow = false;

            // drawTrimLine starts from this product default. The separate Init field keeps that
            // default whatever later happens to drawTrimLine.
            drawTrimLineInit = (this.productGroup.equals("GROUP_BOOK") && !productName.equals("book5"))
                    || this.productGroup.equals("GROUP_PHOTOSTICKER")
                    || (this.productGroup.equals("GROUP_CANVAS") && AppInfo.showCanvasTrim);
            drawTrimLine = drawTrimLineInit;

            emptyFrame = new ArrayList<>();
            updateFrame = new ArrayList<>();

            switchStart = 0;
            switchDiff = 0;
            goRearrangeFirst = false;
            switchToCover = false;

            goCanvasPreview = !AppInfo.forceNoCanvasPreview;
            curFrameOrder = -1;
            preFrameOrder = -1;
            imgId = 0;
            txtId = 0;
            lastIdInFrame = 0;
            curCtxIndex = -1;
            dataName = null;
            imageNum = 0;

            changePage = false;
            upload = false;
            uploadPath = null;
            borderPath = "";
            outlineImg = "";
            drawing = false;
            drawingUI = false;

            pageNumMax = 0;
            pageNumMin = 0;
            canvasNum = 0;

            frameInCanvas = new ArrayList<>();

            curCanvas = 0;
            frameSetIndex = 0;
            updateAllFrames = false;

            retryNum = 0;
            retryNumMax = 5;
            uploadFrameOrder = 0;

            matchInfo = new ArrayList<>();
            clipInfo = new int[] {0, 0, 0, 0};
            pageDelta = 0;
            insertDelta = 0;
            focusFrame = -1;
            focusImage = 0;
            updateBorder = false;
            addOnInfo = new float[] {0f, 0f, 0f};
            applyFont = null;

            forceKeepBorderUI = false;
            countNum = 1;
            textInputVisible = false;
            textSettingVisible = false;
            textSettingAlreadyHidden = false;
            getTxStatusCount = 0;
            setTxStatusNum = 0;
            setTxCountNum = 0;
            getTxStatusStop = false;
            amountMsg = "";
            sendMailCount = 0;
            sendMailMax = 5;
            showOrigin = false;

            // Automatic crop applies only to these canvas products, and only when the stored
            // default border is 1.
            canvasCrop = (productName.equals("canvas2") || productName.equals("canvas4") || productName.equals("canvas4_US") || productName.equals("canvas4_USsp")) && (defaultBorder == 1);
            canvasExtendRatio = new float[] {1f, 1f, 1f};
            canvasExtend = new int[] {0, 0};

            showFilterAfterDraw = false;
            localeCountry = Main.localStorage.getString("localeCountry", "");
            // Only the JP locale sets bypassCheck.
            bypassCheck = localeCountry.equals("JP");

            rewardLeft = 0; // Number of reward left
            rewardUsed = 0; // Number of reward used
            sharerId = ""; // Sharer ID

            switch (this.productGroup) {
                case "GROUP_CALENDAR":
                    canvasMargin = 0.75f;
                    break;
                case "GROUP_KEYCHAIN":
                case "GROUP_MAGNET":
                    canvasMargin = 0.850f;
                    break;
                default:
                    canvasMargin = 0.8625f;
            }

            // With pageWidth 1000 and the default margin of 0.8625 this rounds to 863.
            canvasWidthMax = Math.round(canvasMargin * DimensionInfo.layout.pageWidth);

            showTapHint = true; // Show tap hint on screen
            showFilterTapHint = true;

            replaceIdSet = ImageModels.getReplaceIdSet();

            imageList = ImageModels.getInstance(); // Get the image list
            frameList = FrameModels.getInstance(); // Get the frame list
            addressList = Util.loadAddressList(); // Get the address list
            paymentList = Util.loadPaymentList(); // Get the payment list

            AppInfo.editIndex = -1;
            deliverType = Main.localStorage.getInt("shippingOption", 0);

            if (Main.prevPage.equals("Rearrange")) {
                // Coming back from Rearrange opens on the cover.
                switchToCover = true;
            } else {
                switchToCover = false;
            }
            // Go to the rearrange page first unless returning from one of these pages
            if (!Main.prevPage.equals("Rearrange") && !Main.prevPage.equals("ChooseAlbum") && !Main.prevPage.equals("LoginFormP") && !Main.prevPage.equals("OrderFill")
                    && (productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK")) && (replaceIdSet == null)) {
                goRearrangeFirst = true;
            }

            updateFrameList();
            order = OrderModel.getInstance(); // Get the order

            // Without border info, canvasParam stays null and the page limits keep their initial
            // value of 0.
            if (AppInfo.borderInfo != null) {
                // Must run before the book matching below, which reads curBorderInfoBack.
                prepareBorderInfo();

                // outlineSize holds the width at index 0 and the height at index 1.
                this.curOutlineInfo = OutlineInfo.get(productName).outlineSize;
                int outlineW = this.curOutlineInfo[0];
                int outlineH = this.curOutlineInfo[1];

                float outlineRatio;
                float outlineWRatio = (float)canvasWidthMax / (float)outlineW;
                float outlineHRatio = (float)canvasHeightMax / (float)outlineH;

                canvasParam = new CanvasParam();
                canvasParam.width = canvasWidthMax;
                canvasParam.height = canvasHeightMax;
                canvasParam.widthRot = 0;
                canvasParam.heightRot = 0;
                // Take the smaller ratio so the outline fits both the width and the height. With
                // canvasWidthMax 863, canvasHeightMax 1200 and an outline of 1000 x 1000, the
                // ratios are 0.863 and 1.2, so the preview becomes 863 x 863.
                outlineRatio = (outlineWRatio < outlineHRatio) ? outlineWRatio : outlineHRatio;
                canvasParam.outlineRatio = outlineRatio;
                canvasParam.maxWidthPreview = Math.round(outlineRatio * (float)outlineW);
                canvasParam.maxHeightPreview = Math.round(outlineRatio * (float)outlineH);

                pageNumMax = ProductInfo.curProduct.limit.max;
                pageNumMin = ProductInfo.curProduct.limit.min;
                switch (this.productGroup) {
                    case "GROUP_PHOTO":
                    case "GROUP_CANVAS":
                    case "GROUP_MAGNET":
                    case "GROUP_KEYCHAIN":
                    case "GROUP_PHOTOSTICKER":
                        // Groups not listed here keep the pageDelta of 0 set earlier.
                        pageDelta = 1;
                        break;
                    case "GROUP_CALENDAR":
                        pageDelta = 0;
                        break;
                    case "GROUP_BOOK":
                        // Books use a fixed page count, so the minimum and maximum are both the
                        // product's pageNum.
                        pageNumMax = ProductInfo.curProduct.pageNum;
                        pageNumMin = ProductInfo.curProduct.pageNum;
                        pageDelta = 0;
                        // book5 skips cover and back matching and keeps the empty matchInfo
                        // created earlier.
                        if (!productName.equals("book5")) {
                            matchInfo = new ArrayList<>();
                            try {
                                // Each entry of this list is an array of border image names.
                                // matchInfo gets one list per entry, holding the indices in
                                // curBorderInfoBack whose imagePure equals one of those names. A
                                // name with no match adds nothing, so a group can end up empty,
                                // and a name matched by several borders adds every matching index.
                                JSONArray coverBackList = (JSONArray) AppInfo.borderInfo.get("book3_cover_back_groups");
                                for (int i = 0; i < coverBackList.length(); i++) {
                                    JSONArray coverBackMatch = (JSONArray) coverBackList.get(i);
                                    ArrayList<Integer> curMatch = new ArrayList<>();
                                    for (int j = 0; j < coverBackMatch.length(); j++) {
                                        String borderImg = coverBackMatch.getString(j);
                                        for (int k = 0; k < curBorderInfoBack.size(); k++) {
                                            if (curBorderInfoBack.get(k).imagePure.equals(borderImg))
                                                curMatch.add(k);
                                        }
                                    }
                                    matchInfo.add(curMatch);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        } catch (Exception e) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                Util.restartApp(activity);
            }
            initFailed = true;
        }
    }


    /**
     * Refreshes the frame list: resets the slots whose image is no longer in the image list,
     * drops frames left without images for certain product groups, and marks frames that need an update.
     */
    void updateFrameList() {
        // Ids of frames that got at least one slot reset. Each frame is added at most once per
        // call, so this holds no duplicates.
        ArrayList<Integer> emptyId = new ArrayList<>();
        Integer zero = 0;
        boolean emptyPhoto;

        for (int i = 0; i < frameList.size(); i++) {
            // This is the same list as model.contentImg below, so resetting a slot edits the list
            // being scanned. Its size never changes here, because j is always below it.
            ArrayList<Integer> contentImg = frameList.get(i).contentImg;
            emptyPhoto = false;

            for (int j = 0; j < contentImg.size(); j++) {
                // The loop counter changes each pass, so the anonymous callback needs this final
                // copy.
                final int index = j;
                if (imageList.findIndex(new ImageModels.modelCallback() {
                    @Override
                    public boolean callback(ImageModels.ImageModel model1) {
                        return model1.id == contentImg.get(index);
                    }
                }) == -1 && contentImg.get(j) != -999) { // no photo drop !!!
                    emptyPhoto = true;
                    FrameModels.FrameModel model = frameList.get(i);

                    // The metadata lists run parallel to contentImg. When one is too short it gets
                    // a value appended instead of set, and the reset values are -1, 0, null, ""
                    // and 100.
                    if (model.contentImg.size() - 1 < j) {
                        model.contentImg.add(-1);
                    } else {
                        model.contentImg.set(j, -1);
                    }

                    if (model.rotateImg.size() - 1 < j) {
                        model.rotateImg.add(zero);
                    } else {
                        model.rotateImg.set(j, zero);
                    }

                    if (model.transformImg.size() - 1 < j) {
                        model.transformImg.add(null);
                    } else {
                        model.transformImg.set(j, null);
                    }

                    if (model.image_ISO.size() - 1 < j) {
                        model.image_ISO.add(zero);
                    } else {
                        model.image_ISO.set(j, zero);
                    }

                    if (model.model_name.size() - 1 < j) {
                        model.model_name.add("");
                    } else {
                        model.model_name.set(j, "");
                    }

                    if (model.original_width.size() - 1 < j) {
                        model.original_width.add(100);
                    } else {
                        model.original_width.set(j, 100);
                    }

                    if (model.original_height.size() - 1 < j) {
                        model.original_height.add(100);
                    } else {
                        model.original_height.set(j, 100);
                    }

                    if (model.date_time.size() - 1 < j) {
                        model.date_time.add("");
                    } else {
                        model.date_time.set(j, "");
                    }
                }
            }

            // A frame is recorded once, however many of its slots were reset.
            if (emptyPhoto) { // no photo drop !!!
                emptyId.add(frameList.get(i).id);
                emptyFrame.add(frameList.get(i));
            }
        }

        // 아래 그룹에서만 이미지가 없는 페이지 삭제, 이외 그룹은 유지
        if ((
                this.productGroup.equals("GROUP_PHOTO") ||
                        this.productGroup.equals("GROUP_MAGNET") ||
                        this.productGroup.equals("GROUP_PHOTOSTICKER") ||
                        this.productGroup.equals("GROUP_KEYCHAIN") ||
                        this.productGroup.equals("GROUP_CANVAS")
        ) && replaceIdSet == null) {
            // Removal runs only when replaceIdSet is null. emptyFrame is cleared afterwards even
            // if nothing was removed.
            int size = this.frameList.size();
            this.frameList.remove(new FrameModels.modelCallbackBoolean() {
                @Override
                public boolean callback(FrameModels.FrameModel model) {
                    return emptyId.indexOf(model.id) != -1;
                }
            });
            // Only when something was removed do all remaining frames get marked for re-upload and
            // a thumbnail refresh.
            if (size != this.frameList.size())
                this.frameList.forEach(new FrameModels.modelCallback() {
                    @Override
                    public void callback(FrameModels.FrameModel model) {
                        model.uploaded = false;
                        model.thumbNeedUpdate = true;
                    }
                });
            this.emptyFrame.clear();
        }

        // updateFrame is replaced on every call, not added to.
        updateFrame = frameList.filter(new FrameModels.modelCallbackBoolean() {
            @Override
            public boolean callback(FrameModels.FrameModel model) {
                return model.needUpdate;
            }
        });
        // A single frame needing an update marks every frame for re-upload and clears emptyFrame.
        if (updateFrame.size() > 0) {
            frameList.forEach(new FrameModels.modelCallback() {
                @Override
                public void callback(FrameModels.FrameModel model) {
                    model.uploaded = false;
                    model.thumbNeedUpdate = true;
                }
            });
            emptyFrame.clear();
        }
    }

    // Reads the border configuration from AppInfo.borderInfo and builds the cover, page and back border lists.
    void
    prepareBorderInfo() {
        // This needs ProductInfo.curProduct to be set before the call. Every call replaces all
        // four lists, discarding earlier results.
        int prodID = ProductInfo.curProduct.productId;
        this.curBorderInfo = new ArrayList<BorderInfo>();
        this.curBorderInfoCover = new ArrayList<BorderInfo>();
        this.curBorderInfoPage = new ArrayList<BorderInfo>();
        this.curBorderInfoBack = new ArrayList<BorderInfo>();
        // The index k ties each postfix to a list: 0 is cover, 1 is page and 2 is back. Reordering
        // this array sends groups into the wrong lists and changes which fallbacks apply at the
        // end.
        String[] postFixArray = {"", "_page", "_back"};
        for (int k = 0; k < postFixArray.length; k++) {
            String postFix = postFixArray[k];
            // Only JSONException is handled. A JSON value of the wrong type at one of the casts
            // throws ClassCastException, and that leaves the method entirely. A group that fails
            // partway is never added, but groups added before it stay.
            try {
                JSONObject json = (JSONObject)(AppInfo.borderInfo.get("product_frame"));
                // The product key is the id with the postfix appended, so id 3 reads "3", "3_page"
                // and "3_back". A missing key throws, and that postfix then yields no groups.
                JSONObject pInfo = (JSONObject)json.get(prodID + postFix);
                JSONObject frameIDs = (JSONObject)AppInfo.borderInfo.get("frame_ids");
                JSONObject rectIDs = (JSONObject)AppInfo.borderInfo.get("rect_ids");
                JSONObject txRectIDs = (JSONObject)AppInfo.borderInfo.get("tx_rect_ids");
                // The site is read again on every postfix pass, so borderPath keeps the last value
                // that was read.
                borderPath = AppInfo.borderInfo.getString("site");
                JSONArray paperSize = (JSONArray)pInfo.get("size");
                JSONArray groupIDs = (JSONArray)pInfo.get("group_ids");
                for (int i = 0; i < groupIDs.length(); i++) {
                    BorderInfo bInfo = new BorderInfo();
                    JSONObject gInfo = (JSONObject)groupIDs.get(i);
                    bInfo.useCalendar = 0;
                    if (gInfo.has("useCalendar"))
                        bInfo.useCalendar = gInfo.getInt("useCalendar");
                    bInfo.image = gInfo.getString("icon_url");
                    // The cut happens before the renames below, so imagePure comes from the
                    // original name. For example, "frame.png" gives "frame". An icon_url shorter
                    // than four characters throws StringIndexOutOfBoundsException, which this
                    // method does not catch.
                    bInfo.imagePure = bInfo.image.substring(0, bInfo.image.length() - 4);
                    bInfo.net = 0;
                    if (gInfo.has("net")) bInfo.net = gInfo.getInt("net");
                    // When net is 0, the icon comes from bundled assets and two non-ASCII names
                    // are mapped to ASCII asset names. Otherwise the icon is resolved against the
                    // site read into borderPath. Sub icons always come from assets, whatever net
                    // is.
                    if (bInfo.net == 0) {
                        if (bInfo.image.equals("週曆.png")) bInfo.image = "weekcal.png";
                        if (bInfo.image.equals("年曆.png")) bInfo.image = "yearcal.png";
                        bInfo.image = "/android_asset/icon/" + bInfo.image;
                        if (bInfo.imagePure.equals("週曆")) bInfo.imagePure = "weekcal";
                        if (bInfo.imagePure.equals("年曆")) bInfo.imagePure = "yearcal";
                    } else {
                        bInfo.image = borderPath + "/" + bInfo.image;
                    }
                    bInfo.subBorder = new ArrayList<String>();
                    if (gInfo.has("sub_icons")) {
                        JSONArray subArray = gInfo.getJSONArray("sub_icons");
                        for (int sId = 0; sId < subArray.length(); sId++) {
                            bInfo.subBorder.add("/android_asset/icon/" + subArray.getString(sId));
                        }
                    }
                    bInfo.layouts = new ArrayList<FrameModels.Layout>();
                    JSONArray frameIDArray = (JSONArray) gInfo.get("frame_ids");
                    for (int j = 0; j < frameIDArray.length(); j++) {
                        FrameModels.Layout layout = new FrameModels.Layout();
                        // Frame, rect and text-rect tables are keyed by the decimal string of the
                        // numeric id.
                        JSONObject iInfo = (JSONObject) frameIDs.get(Integer.toString(frameIDArray.getInt(j)));
                        // A missing orient is treated like orient 0, keeping the paper size as
                        // given. Any other value swaps the two sides. For example, size [1800,
                        // 1200] with orient 1 gives 1200 wide by 1800 high.
                        if (!iInfo.has("orient")) {
                            layout.size.width = paperSize.getInt(0);
                            layout.size.height = paperSize.getInt(1);
                        } else if (iInfo.getInt("orient") == 0) {
                            layout.size.width = paperSize.getInt(0);
                            layout.size.height = paperSize.getInt(1);
                        } else {
                            layout.size.width = paperSize.getInt(1);
                            layout.size.height = paperSize.getInt(0);
                        }
                        // special case, overwrite some frame size
                        if (prodID == 32) {
                            switch (frameIDArray.getInt(j)) {
                                case 8000:
                                    layout.size.width = 348;
                                    layout.size.height = 548;
                                    break;
                                case 8001:
                                    layout.size.width = 450;
                                    layout.size.height = 450;
                                    break;
                                case 8003:
                                    layout.size.width = 482;
                                    layout.size.height = 470;
                                    break;
                                case 8004:
                                    layout.size.width = 420;
                                    layout.size.height = 338;
                                    break;
                            }
                        }
                        // The left and right clips start with -1 as their first element. Only the
                        // page branches of products 2, 3, 4 and 6 replace them.
                        layout.clipL = new float[]{-1, 0, 0, 0};
                        layout.clipR = new float[]{-1, 0, 0, 0};
                        if (iInfo.has("clip")) {
                            JSONArray clip = (JSONArray) iInfo.get("clip");
                            for (int c = 0; c < clip.length(); c++) {
                                // This writes into the clip array already held by the layout
                                // rather than allocating a new one. Positions past the JSON length
                                // keep their earlier values.
                                layout.clip[c] = (float)clip.getDouble(c);
                            }
                        } else if (prodID == 5) {
                            layout.clip = new float[]{23.6f, 23.6f, 23.6f, 23.6f};
                        } else if (prodID == 0 || prodID == 35 || prodID == 36 || prodID == 37) {
                            layout.clip = new float[]{0, 0, 0, 0};
                        } else if (prodID == 19 || prodID == 20) {
                            layout.clip = new float[]{23.6f, 23.6f, 23.6f, 23.6f};
                        } else if (prodID == 3 || prodID == 6) {
                            if (postFix.length() == 0) {
                                layout.clip = new float[]{0, 35.4f, 25, 25};
                            } else if (postFix.equals("_page")) {
                                // On page spreads, frame 2000 becomes a square of 1800 by 1800
                                // with its own clips. Products 2 and 4 use mirrored clips, with a
                                // left value of 0 on one side and 50 on the other.
                                if (frameIDArray.getInt(j) == 2000) {
                                    layout.clipL = new float[]{25, 25, 25, 25};
                                    layout.clipR = new float[]{25, 25, 25, 25};
                                    layout.size.width = 1800;
                                    layout.size.height = 1800;
                                } else {
                                    layout.clipL = new float[]{50, 50, 25, 25};
                                    layout.clipR = new float[]{50, 50, 25, 25};
                                }
                            } else {
                                layout.clip = new float[]{50, 50, 25, 25};
                            }
                        } else if (prodID == 2 || prodID == 4) {
                            if (postFix.length() == 0) {
                                layout.clip = new float[]{0, 35.4f, 25, 25};
                            } else if (postFix.equals("_page")) {
                                if (frameIDArray.getInt(j) == 2000) {
                                    layout.clipL = new float[]{50, 0, 25, 25};
                                    layout.clipR = new float[]{0, 50, 25, 25};
                                    layout.size.width = 1800;
                                    layout.size.height = 1800;
                                } else {
                                    layout.clipL = new float[]{50, 50, 25, 25};
                                    layout.clipR = new float[]{50, 50, 25, 25};
                                }
                            } else {
                                layout.clip = new float[]{50, 50, 25, 25};
                            }
                        }

                        // This comes after the clip step and overrides the size derived from
                        // orient for the listed frames. Ids that fall to default keep their
                        // earlier size.
                        if (prodID == 50 ||
                                prodID == 51 ||
                                prodID == 52 ||
                                prodID == 501 ||
                                prodID == 502 ||
                                prodID == 53 ||
                                prodID == 531 ||
                                prodID == 532 ||
                                prodID == 54 ||
                                prodID == 55) {
                            // special case, overwrite additional size
                            switch (frameIDArray.getInt(j)) {
                                case 8040:
                                case 8045:
                                case 8051:
                                    layout.size.width = 1600;
                                    layout.size.height = 2400;
                                    break;
                                case 8041:
                                case 8046:
                                case 8052:
                                    layout.size.width = 2400;
                                    layout.size.height = 1600;
                                    break;
                                case 8042:
                                case 8048:
                                case 8054:
                                    layout.size.width = 2400;
                                    layout.size.height = 1200;
                                    break;
                                case 8043:
                                case 8049:
                                case 8055:
                                    layout.size.width = 4050;
                                    layout.size.height = 900;
                                    break;
                                case 8021:
                                case 8047:
                                case 8053:
                                case 8057:
                                    layout.size.width = 3600;
                                    layout.size.height = 1200;
                                    break;
                                case 8020:
                                case 8900:
                                case 8901:
                                case 8902:
                                case 8044:
                                case 8050:
                                case 8056:
                                case 8058:
                                case 8059:
                                case 8060:
                                case 8061:
                                case 8062:
                                case 8063:
                                case 8064:
                                case 8065:
                                case 8066:
                                case 8067:
                                case 8068:
                                case 8069:
                                case 8070:
                                case 8071:
                                case 8072:
                                case 8073:
                                case 8074:
                                    layout.size.width = 2000;
                                    layout.size.height = 2000;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // The left and right outline names stay empty unless a page branch or
                        // product 5 sets them. The fallbacks below apply only when JSON gives no
                        // outlineName. Product 4 reuses the book3 cover and back names.
                        layout.outlineNameL = layout.outlineNameR = "";
                        if (iInfo.has("outlineName")) {
                            layout.outlineName = iInfo.getString("outlineName");
                        } else {
                            if (prodID == 2) {
                                if (postFix.length() == 0) {
                                    layout.outlineName = "book/web_book3_cover_spine.png";
                                } else if (postFix.equals("_page")) {
                                    layout.outlineNameL = "book/web_book2_page_left.png";
                                    layout.outlineNameR = "book/web_book2_page_right.png";
                                } else {
                                    layout.outlineName = "book/web_book3_back.png";
                                }
                            } else if (prodID == 3 || prodID == 6) {
                                if (postFix.length() == 0) {
                                    layout.outlineName = "book/app_book3_cover_spine.png";
                                } else if (postFix.equals("_page")) {
                                    layout.outlineNameL = "book/app_book3_page_left.png";
                                    layout.outlineNameR = "book/app_book3_page_right.png";
                                } else {
                                    layout.outlineName = "book/app_book3_back.png";
                                }
                            } else if (prodID == 4) {
                                if (postFix.length() == 0) {
                                    layout.outlineName = "book/app_book3_cover_spine.png";
                                } else if (postFix.equals("_page")) {
                                    layout.outlineNameL = "book/app_book4_page_left.png";
                                    layout.outlineNameR = "book/app_book4_page_right.png";
                                } else {
                                    layout.outlineName = "book/app_book3_back.png";
                                }
                            } else if (prodID == 5) {
                                layout.outlineNameL = "book/app_book5_background.png";
                                layout.outlineNameR = "book/app_book5_background.png";
                            } else if (prodID == 20) {
                                layout.outlineName = "calendar/calendar1_preview.png";
                            } else if (prodID == 19) {
                                layout.outlineName = "calendar/calendar2_preview.png";
                            } else if (prodID == 22) {
                                layout.outlineName = "photosticker/nuphoto_mask_7001.png";
                            } else if (prodID == 35 || prodID == 36) {
                                layout.outlineName = "photo4x4/photo4x4_background.png";
                            }
                        }
                        // For products 0 and 37, this fallback sets outlineName too. Because it
                        // runs after the outlineName step, a JSON outlineName is replaced whenever
                        // the frame has no outlineImg.
                        layout.outlineImgL = layout.outlineImgR = null;
                        if (iInfo.has("outlineImg")) {
                            JSONArray outlineImgJA = (JSONArray)iInfo.get("outlineImg");
                            layout.outlineImg = new int[outlineImgJA.length()];
                            for (int c = 0; c < outlineImgJA.length(); c++) {
                                layout.outlineImg[c] = outlineImgJA.getInt(c);
                            }
                        } else {
                            if (prodID == 0) {
                                if (!iInfo.has("orient")) {
                                    layout.outlineName = "photo4x6/IP5mask_port_0.png";
                                    layout.outlineImg = OutlineInfo.photo4x6.outlineImgP;
                                } else if (iInfo.getInt("orient") == 0) {
                                    layout.outlineName = "photo4x6/IP5mask_port_0.png";
                                    layout.outlineImg = OutlineInfo.photo4x6.outlineImgP;
                                } else {
                                    layout.outlineName = "photo4x6/IP5mask_land_0.png";
                                    layout.outlineImg = OutlineInfo.photo4x6.outlineImgL;
                                }
                            } else if (prodID == 3 || prodID == 6) {
                                if (postFix.length() == 0) {
                                    layout.outlineImg = OutlineInfo.book3.outlineImgCover;
                                } else if (postFix.equals("_page")) {
                                    layout.outlineImgL = OutlineInfo.book3.outlineImgPageL;
                                    layout.outlineImgR = OutlineInfo.book3.outlineImgPageR;
                                } else {
                                    layout.outlineImg = OutlineInfo.book3.outlineImgBack;
                                }
                            } else if (prodID == 37) {
                                if (iInfo.has("orient")) {
                                    if (iInfo.getInt("orient") == 0) {
                                        layout.outlineName = "photo5x7/photo5x7_port_background.png";
                                        layout.outlineImg = OutlineInfo.photo5x7.outlineImgP;
                                    } else {
                                        layout.outlineName = "photo5x7/photo5x7_land_background.png";
                                        layout.outlineImg = OutlineInfo.photo5x7.outlineImgL;
                                    }
                                } else {
                                    layout.outlineName = "photo5x7/photo5x7_port_background.png";
                                    layout.outlineImg = OutlineInfo.photo5x7.outlineImgP;
                                }

                            } else if (prodID == 35) {
                                if (iInfo.has("orient")) {
                                    if (iInfo.getInt("orient") == 0) {
                                        layout.outlineImg = OutlineInfo.photo4x4.outlineImgP;
                                    } else {
                                        layout.outlineImg = OutlineInfo.photo4x4.outlineImgL;
                                    }
                                } else {
                                    layout.outlineImg = OutlineInfo.photo4x4.outlineImgP;
                                }
                            } else if (prodID == 36) {
                                if (iInfo.has("orient")) {
                                    if (iInfo.getInt("orient") == 0) {
                                        layout.outlineImg = OutlineInfo.photo5x5.outlineImgP;
                                    } else {
                                        layout.outlineImg = OutlineInfo.photo5x5.outlineImgL;
                                    }
                                } else {
                                    layout.outlineImg = OutlineInfo.photo5x5.outlineImgP;
                                }
                            }
                        }
                        layout.image = iInfo.getString("url");
                        // type is the concatenation of each rect's type, in rect_ids order, with
                        // "S0" when a rect has none. For example, an untyped rect followed by one
                        // of type "S1" gives "S0S1".
                        layout.type = "";
                        layout.imgPos = new ArrayList<FrameModels.Layout.ImgPos>();
                        JSONArray imgIdArray = (JSONArray) iInfo.get("rect_ids");
                        for (int id = 0; id < imgIdArray.length(); id++) {
                            JSONObject irInfo = (JSONObject) rectIDs.get(Integer.toString(imgIdArray.getInt(id)));
                            if (!irInfo.has("type")) {
                                layout.type += "S0";
                            } else {
                                layout.type += irInfo.getString("type");
                            }
                            JSONArray rect = (JSONArray) irInfo.get("rect");
                            // Each rect is read as four integers in JSON order. A shorter array
                            // throws JSONException.
                            layout.imgPos.add(new FrameModels.Layout.ImgPos(rect.getInt(0), rect.getInt(1), rect.getInt(2), rect.getInt(3)));
                        }
                        layout.textPos = new ArrayList<FrameModels.Layout.TextPos>();
                        if (iInfo.has("tx_rect_ids")) {
                            JSONArray txIdArray = (JSONArray) iInfo.get("tx_rect_ids");
                            for (int id = 0; id < txIdArray.length(); id++) {
                                JSONObject itrInfo = (JSONObject) txRectIDs.get(Integer.toString(txIdArray.getInt(id)));
                                JSONArray rect = (JSONArray) itrInfo.get("rect");
                                JSONArray fontSize = (JSONArray) itrInfo.get("size");
                                FrameModels.Layout.TextPos txtPos = new FrameModels.Layout.TextPos();
                                txtPos.x = rect.getInt(0);
                                txtPos.y = rect.getInt(1);
                                txtPos.w = rect.getInt(2);
                                txtPos.h = rect.getInt(3);
                                // Font sizes are copied in full, so the array length follows the
                                // JSON.
                                txtPos.size = new int[fontSize.length()];
                                for (int size = 0; size < fontSize.length(); size++)
                                    txtPos.size[size] = fontSize.getInt(size);
                                if (itrInfo.has("orientation"))
                                    txtPos.orientation = itrInfo.getInt("orientation");
                                else
                                    txtPos.orientation = 0;
                                if (itrInfo.has("singleLine"))
                                    txtPos.singleLine = itrInfo.getInt("singleLine");
                                else
                                    txtPos.singleLine = 0;
                                // A negative h is how overlap is carried. Product 22 negates h a
                                // second time, so an overlapping rect there ends up positive
                                // again. For example, h 40 with overlap 1 becomes -40 and then 40.
                                if (itrInfo.has("overlap") && itrInfo.getInt("overlap") == 1)
                                    txtPos.h = -txtPos.h;
                                if (prodID == 22)
                                    txtPos.h = -txtPos.h;
                                layout.textPos.add(txtPos);
                            }
                        }
                        // Without an explicit sid, the first rect id is used. An empty rect_ids
                        // array makes getInt(0) throw, which drops this group and the rest of the
                        // postfix.
                        if (iInfo.has("sid"))
                            layout.sid = iInfo.getInt("sid");
                        else
                            layout.sid = imgIdArray.getInt(0);
                        bInfo.layouts.add(layout);
                    }
                    // Each group goes into the list chosen by k. curBorderInfo is reset above but
                    // never filled here.
                    if (k == 0) curBorderInfoCover.add(bInfo);
                    else if (k == 1) curBorderInfoPage.add(bInfo);
                    else if (k == 2) curBorderInfoBack.add(bInfo);
                }
            } catch (JSONException e) {
                // a malformed or missing entry skips the rest of this postfix
            }
        }
        // The order of these two fallbacks matters. An empty page list takes the cover list, and
        // then an empty back list takes whatever page now holds. With only a plain productId
        // entry, all three fields end up pointing at the same list object, not at copies.
        if (this.curBorderInfoPage.size() == 0) this.curBorderInfoPage = curBorderInfoCover;
        if (this.curBorderInfoBack.size() == 0) this.curBorderInfoBack = curBorderInfoPage;
    }


    // double tap toggles the border bar when there is more than one border to choose from
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (curBorderInfo.size() > 1 && !filterBarVisible) {
                toggleBorderBar();
            }
            return true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mView = super.onCreateView(inflater, container, savedInstanceState);

        // if no canvasParam was passed, go back to album selection
        try {
            if (initFailed) throw new IllegalStateException();
            if (canvasParam != null) {

                decorView = getActivity().getWindow().getDecorView();

                // These parts are set up only when goRearrangeFirst is false; everything after
                // this block runs in both cases.
                if (!goRearrangeFirst) {
                    setKeyboardListener();
                    initBorderBar();
                    if (productGroup.equals("GROUP_CANVAS")) {
                        initFilterBar();
                    }
                    initThumbGallery();
                    initTextInput();
                    initCanvas();
                }

                if (!AppInfo.forceNoCanvasPreview) {
                    canvasPreviewVisible = true;
                    initCanvasPreview();
                }
                else {
                    mView.findViewById(R.id.image_preview_canvas_preview).setVisibility(View.GONE);
                }

                initStripeWrapper();
                initHeader();
                initNaviBar();
                initFooter();

                // buttonBarWrapper must have been set by one of the init calls above; a null here
                // lands in the catch below and restarts the app.
                buttonBarWrapper.setVisibility(View.INVISIBLE);

                initFrame();
                initRecyclerView();

                if (productGroup.equals("GROUP_BOOK")) {
                    initPageIndicator();
                    // book5 is the only book product without a page number picker.
                    if (!productName.equals("book5")) {
                        initPageNumPicker();
                    }
                }

                FrameLayout content = (FrameLayout) mView.findViewById(R.id.image_preview_content);
                gestureDetector = new GestureDetector(getContext(), new GestureListener());
                content.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches are ignored while drawing or before mBox exists. With one image
                        // area the box gets every event; with several, the gesture detector only
                        // acts on a double tap.
                        if ((mBox != null) && !drawing) {
                            if (frameItem.imgAreas.size() == 1)
                                mBox.onTouchEvent(event);
                            else
                                gestureDetector.onTouchEvent(event);
                        }
                        // Consuming every event, including ACTION_DOWN, keeps the rest of the
                        // gesture coming to this listener, which double-tap detection needs.
                        return true;
                    }
                });

                getReward(0);
            } else {
                // show alert what's wrong and go back to album selection
                Main.mActivity.runOnUiThread(new Runnable() {
                    public void run() {

                        new Alert("alert")
                                .setMsg(WordingModels.wordingCurrent.image_preview_empty_canvasParam)
                                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    public void onClick() {
                                        Util.NewLog("ImagePreview","Empty canvasParam");
                                        Main.navigate("ChooseAlbum", -1);
                                    }
                                }).show();
                    }
                });
            }


        } catch (Exception e) {
            FragmentActivity parentActivity = getActivity();
            if (parentActivity != null)
                Util.restartApp(parentActivity);
        }

        return mView;
    }

    /**
     * Adapters are detached before super.onDestroyView and their fields cleared, so the sub bar
     * hide listener finds no adapter after teardown. Each adapter field is cleared only when its
     * RecyclerView was set.
     */
    @Override
    public void onDestroyView() {

        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
        }

        if (mRecyclerViewS != null) {
            mRecyclerViewS.setAdapter(null);
            mAdapterS = null;
        }

        if (mRecyclerViewF != null) {
            mRecyclerViewF.setAdapter(null);
            mAdapterF = null;
        }

        if (mRecyclerViewC != null) {
            mRecyclerViewC.setAdapter(null);
            mAdapterC = null;
        }

        if (mRecyclerViewG != null) {
            mRecyclerViewG.setAdapter(null);
            mAdapterG = null;
        }

        if (mRecyclerViewP != null) {
            mRecyclerViewP.setAdapter(null);
            mAdapterP = null;
        }

        if (mCanvas != null) {
            mCanvas.freeCanvas();
        }

        super.onDestroyView();
    }

    /******************************************************
     * Keyboard
     ******************************************************/

    void setKeyboardListener() {
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Starts at 0, so the first layout pass only records a baseline height and reports
            // nothing.
            private int lastVisibleDecorViewHeight;
            private final Rect windowVisibleDisplayFrame = new Rect();

            @Override
            public void onGlobalLayout() {

                // retrieve visible area of the window's decorView
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);

                // decide whether keyboard is visible from changing decor view height
                int visibleDecorViewHeight = windowVisibleDisplayFrame.height();

                if (lastVisibleDecorViewHeight != 0) {
                    // Height changes of 150 px or less are ignored, so small layout shifts are not
                    // taken as the keyboard. Example: a drop from 1800 to 1000 is 800, so the
                    // keyboard counts as shown; with pageHeight 1920 and frame bottom 1100,
                    // keyboardHeight is 820.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                        // Calculate the keyboard height
                        int keyboardHeight = DimensionInfo.layout.pageHeight - windowVisibleDisplayFrame.bottom;
                        onKeyboardShown(keyboardHeight);
                    }

                    else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < visibleDecorViewHeight) {
                        onKeyboardHidden();
                    }
                }

                // save current decor view height for the next call
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        };

        decorView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
    }

    void stopKeyboardListener() {
        // This must get the same listener instance that setKeyboardListener added, and decorView
        // is set only when canvasParam was non-null.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardListener);
    }

    /******************************************************
     * Border Bar
     ******************************************************/

    void initBorderBar() {
        mBorderBar = (LinearLayout) mView.findViewById(R.id.image_preview_border_bar_wrapper);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBorderBar.getLayoutParams();
        lp.width = DimensionInfo.layout.pageWidth;
        lp.height = borderBarWidth;
        lp.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
        mBorderBar.setLayoutParams(lp);

        showBorderBar = new TranslateAnimation(0, borderBarWidth, 0, 0);
        showBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        showBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        showBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // A zero-offset, zero-length animation replaces the finished one, so the bar is
                // not drawn for a frame at its pre-animation position before the new margin below
                // takes effect.
                mBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBorderBar.getLayoutParams();
                lp.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
                mBorderBar.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The hidden state is a left margin of -borderBarWidth. The show animation assumes that
        // position and shifts right by the same amount, back to margin 0. Both animations move by
        // borderBarWidth, not by the bar's own width.
        hideBorderBar = new TranslateAnimation(0, -borderBarWidth, 0, 0);
        hideBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        hideBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        hideBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBorderBar.getLayoutParams();
                lp.setMargins(-borderBarWidth, DimensionInfo.layout.headerHeight, 0, 0);
                mBorderBar.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // Creating this after the listeners above is fine, because they read fixFlicker only when
        // an animation ends.
        fixFlicker = new TranslateAnimation(0, 0, 0, 0);
        fixFlicker.setDuration(0);

        borderBarVisible = true;



        // border bar sub
        mSubBorderBar = (LinearLayout) mView.findViewById(R.id.image_preview_sub_border_bar_wrapper);

        FrameLayout.LayoutParams lpS = (FrameLayout.LayoutParams) mSubBorderBar.getLayoutParams();
        lpS.width = DimensionInfo.layout.pageWidth;
        lpS.height = borderBarSubWidth;
        lpS.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
        mSubBorderBar.setLayoutParams(lpS);

        // The sub bar slides vertically by borderBarWidth. When shown, its top margin is
        // headerHeight + borderBarWidth, just below the main bar; when hidden, it sits at
        // headerHeight.
        showSubBorderBar = new TranslateAnimation(0, 0, 0, borderBarWidth);
        showSubBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        showSubBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        showSubBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mSubBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSubBorderBar.getLayoutParams();
                lp.setMargins(0, DimensionInfo.layout.headerHeight + borderBarWidth, 0, 0);
                mSubBorderBar.setLayoutParams(lp);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        hideSubBorderBar = new TranslateAnimation(0, 0, 0, -borderBarWidth);
        hideSubBorderBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        hideSubBorderBar.setInterpolator(new AccelerateInterpolator(1.0f));
        hideSubBorderBar.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                mSubBorderBar.startAnimation(fixFlicker);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mSubBorderBar.getLayoutParams();
                lp.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
                mSubBorderBar.setLayoutParams(lp);
                // The sub bar list is refreshed only after the bar is out of sight; the adapter is
                // null once the view has been destroyed.
                if (mAdapterS != null)
                    mAdapterS.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        // The sub bar starts hidden, while the main bar starts visible with a left margin of 0.
        borderBarSubVisible = false;

    }

        /**
         * Sizes and positions the filter panel, builds its slide and icon animations, and wires
         * the strength seek bar. buttonBarHeight and filterBarHeight must be set before this runs.
         */
        void initFilterBar() {
                // Panel height, and also the distance it slides. The show and hide animations and
                // the resting margin all use this one value, so they stay consistent only while it
                // is computed once here.
                final int wrapperSize = filterBarHeight + DimensionInfo.layout.footerHeight + DimensionInfo.font.smallIcon;

                mFilterBar = (LinearLayout) mView.findViewById(R.id.image_preview_filter_bar_wrapper);
                FrameLayout.LayoutParams filterWrapperLayout = (FrameLayout.LayoutParams) mFilterBar.getLayoutParams();
                filterWrapperLayout.height = wrapperSize;
                filterWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mFilterBar.setLayoutParams(filterWrapperLayout);

                PicassoView filterClose = (PicassoView) mView.findViewById(R.id.image_preview_filter_close);
                filterClose.setSize(DimensionInfo.font.smallIcon, DimensionInfo.font.smallIcon);

                // Slides up by exactly the panel height, from top margin pageHeight to pageHeight
                // - wrapperSize.
                showFilterBar = new TranslateAnimation(0, 0, 0, -wrapperSize);
                showFilterBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                showFilterBar.setInterpolator(new AccelerateInterpolator(1));
                showFilterBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mFilterBar.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams filterWrapperLayout = (FrameLayout.LayoutParams) mFilterBar.getLayoutParams();
                                // A TranslateAnimation moves only the drawing, not the layout. The
                                // margin must be moved by the same wrapperSize, or the bar jumps
                                // back below the page and touches miss it.
                                filterWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight-wrapperSize, 0, 0);
                                mFilterBar.setLayoutParams(filterWrapperLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                hideFilterBar = new TranslateAnimation(0, 0, 0, wrapperSize);
                hideFilterBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                hideFilterBar.setInterpolator(new AccelerateInterpolator(1));
                hideFilterBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                                // The margin is moved back off screen after a delay equal to the
                                // animation length, started when the hide begins, not in
                                // onAnimationEnd. Both durations read animationShort and must stay
                                // equal.
                                Util.setTimeout(new Util.timeoutCallback() {

                                        @Override
                                        public void runCallback() {
                                                // fix flicker problem during animation
                                                mFilterBar.startAnimation(fixFlicker);

                                                FrameLayout.LayoutParams filterWrapperLayout = (FrameLayout.LayoutParams) mFilterBar.getLayoutParams();
                                                filterWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                                                mFilterBar.setLayoutParams(filterWrapperLayout);
                                        }
                                }, getContext().getResources().getInteger(R.integer.animationShort));
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });
                filterBarVisible = false;

                LinearLayout seekBarWrapper = (LinearLayout) mView.findViewById(R.id.image_preview_filter_seekbar_wrapper);
                FrameLayout.LayoutParams seekBarWrapperLayout = (FrameLayout.LayoutParams) seekBarWrapper.getLayoutParams();
                // The seek bar takes the left 60% of the page width. The label and the icon below
                // are placed at that same offset, so they sit directly to its right.
                seekBarWrapperLayout.width = Math.round(DimensionInfo.layout.pageWidth*0.6f);
                seekBarWrapperLayout.height = Math.round(DimensionInfo.layout.pageHeight*0.1f);
                seekBarWrapperLayout.setMargins(0, 0, 0, 0);
                seekBarWrapper.setLayoutParams(seekBarWrapperLayout);

                filterText = (TextView) mView.findViewById(R.id.image_preview_filter_text);
                filterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.rearrangeFont);
                FrameLayout.LayoutParams filterTextLayout = (FrameLayout.LayoutParams) filterText.getLayoutParams();
                filterTextLayout.width = Math.round(DimensionInfo.layout.pageWidth*0.1f);
                filterTextLayout.height = Math.round(DimensionInfo.layout.pageHeight*0.1f);
                filterTextLayout.setMargins(Math.round(DimensionInfo.layout.pageWidth*0.6f), 0, 0, 0);
                filterText.setLayoutParams(filterTextLayout);

                mFilterIcon = (TextView) mView.findViewById(R.id.image_preview_filter_icon);
                FontManager.markAsIconContainer(mFilterIcon);
                mFilterIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
                FrameLayout.LayoutParams filterIconLayout = (FrameLayout.LayoutParams) mFilterIcon.getLayoutParams();
                filterIconLayout.width = Math.round(DimensionInfo.layout.pageWidth*0.1f);
                filterIconLayout.height = Math.round(DimensionInfo.layout.pageHeight*0.1f);
                filterIconLayout.setMargins(Math.round(DimensionInfo.layout.pageWidth*0.6f), 0, 0, 0);
                mFilterIcon.setLayoutParams(filterIconLayout);
                mFilterIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                v.clearAnimation();
                                v.startAnimation(AnimationModel.ButtonPressed2());

                                hideFilterStrength(true);
                        }
                });
                // shareInterpolator is false, so the fade keeps the default interpolator while
                // only the slide accelerates.
                showFilterIcon = new AnimationSet(false);
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                // Slides 7.5% of the page width. With pageWidth 1080 that is 81 px, moving the
                // icon from margin 648 to 729.
                TranslateAnimation slideRight = new TranslateAnimation(0, Math.round(DimensionInfo.layout.pageWidth*0.075f), 0, 0);
                slideRight.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                slideRight.setInterpolator(new AccelerateInterpolator(1));
                showFilterIcon.addAnimation(fadeIn);
                showFilterIcon.addAnimation(slideRight);
                showFilterIcon.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mFilterIcon.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams filterIconLayout = (FrameLayout.LayoutParams) mFilterIcon.getLayoutParams();
                                // Each term is rounded separately to match the rounded start
                                // margin and translation, so the final margin equals where the
                                // animation stopped.
                                filterIconLayout.setMargins(
                                        Math.round(DimensionInfo.layout.pageWidth*0.6f) + Math.round(DimensionInfo.layout.pageWidth*0.075f),
                                        0, 0, 0);
                                mFilterIcon.setLayoutParams(filterIconLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                hideFilterIcon = new AnimationSet(false);
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                TranslateAnimation slideLeft = new TranslateAnimation(0, -Math.round(DimensionInfo.layout.pageWidth*0.075f), 0, 0);
                slideLeft.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                slideLeft.setInterpolator(new AccelerateInterpolator(1));
                hideFilterIcon.addAnimation(fadeOut);
                hideFilterIcon.addAnimation(slideLeft);
                hideFilterIcon.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                filterStrengthBar = (SeekBar) mView.findViewById(R.id.image_preview_filter_strength);
                filterStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // The filter entry is changed in place, so frameItem must be set
                                // and imgId must be a valid key or index of filterImg before the
                                // bar is dragged.
                                FrameModels.FrameModel.FilterParams selectedFilter = frameItem.filterImg.get(imgId);
                                int actualVal = 0;

                                // filterCat 0 stores raw strength and filterCat 1 stores one basic
                                // adjustment. filterCat 2, or any other value, stores nothing and
                                // leaves actualVal at 0, so the label reads "0".
                                switch (filterCat) {
                                case 0:
                                        selectedFilter.strength = progress;
                                        // Maps the 0..256 strength onto a percentage, so 128 gives
                                        // 50 and 256 gives 100.
                                        actualVal = progress * 100 / 256;

                                        break;
                                case 1:
                                        // basic filter
                                        switch (selectedFilter.basicType) {
                                        case "Brightness":
                                                selectedFilter.brightness = progress;
                                                break;
                                        case "Contrast":
                                                selectedFilter.contrast = progress;
                                                break;
                                        case "Saturation":
                                                selectedFilter.saturation = progress;
                                                break;
                                        case "Color":
                                                selectedFilter.temperature = progress;
                                                break;
                                        }
                                        // Basic adjustments are centred on 128, and integer
                                        // division truncates toward zero. For example, 0 gives
                                        // -100, 1 gives -99, 128 gives 0, 192 gives 50 and 256
                                        // gives 100.
                                        actualVal = (progress - 128) * 100 / 128;

                                        break;
                                case 2:
                                        break;
                                }
                                // Locale.US keeps the digits ASCII whatever the device locale is.
                                filterText.setText(String.format(Locale.US, "%d", actualVal));
                                // Runs on every progress change, including changes made in code.
                                // The forced update runs only once the finger is lifted.
                                updateFilter();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                                filterText.clearAnimation();
                                filterText.startAnimation(AnimationModel.TextShow());
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                                filterText.clearAnimation();
                                filterText.startAnimation(AnimationModel.TextHide());
                                updateFilterForce();
                        }
                });
                filterWrapper = (FrameLayout) mView.findViewById(R.id.image_preview_filter_wrapper);
                FrameLayout.LayoutParams filterStrenghthBarWrapperLayout = (FrameLayout.LayoutParams) filterWrapper.getLayoutParams();
                // Places the strength bar above the filter bar and footer. For example, pageHeight
                // 1920, footerHeight 120, filterBarHeight 200 and buttonBarHeight 160 give 1920 -
                // 120 - 200 - 80 - 96 = 1424.
                filterStrenghthBarWrapperLayout.setMargins(Math.round(DimensionInfo.layout.pageWidth*0.2f),
                                                           DimensionInfo.layout.pageHeight
                                                           - DimensionInfo.layout.footerHeight
                                                           - filterBarHeight
                                                           - buttonBarHeight/2
                                                           - DimensionInfo.layout.pageHeight/20,
                                                           0, 0);
                filterWrapper.setLayoutParams(filterStrenghthBarWrapperLayout);
                // INVISIBLE rather than GONE keeps the measured layout, so the margins set above
                // still apply when it is shown.
                filterWrapper.setVisibility(View.INVISIBLE);
        }
        /**
         * Same slide-up panel pattern as the filter bar. Here the hide margin is reset in
         * onAnimationEnd.
         */
        void initThumbGallery() {
                // Uses filterBarHeight, so the gallery panel always has the same height as the
                // filter panel.
                final int wrapperSize = filterBarHeight + DimensionInfo.layout.footerHeight + DimensionInfo.font.smallIcon;

                mGalleryBar = (LinearLayout) mView.findViewById(R.id.image_preview_gallery_bar_wrapper);
                FrameLayout.LayoutParams layoutGallery = (FrameLayout.LayoutParams) mGalleryBar.getLayoutParams();
                layoutGallery.height = wrapperSize;
                layoutGallery.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mGalleryBar.setLayoutParams(layoutGallery);

                PicassoView gallerySettingClose = (PicassoView) mView.findViewById(R.id.image_preview_gallery_close);
                gallerySettingClose.setSize(DimensionInfo.font.smallIcon, DimensionInfo.font.smallIcon);
                gallerySettingClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                v.clearAnimation();
                                v.startAnimation(AnimationModel.ButtonPressed2());

                                toggleThumbGallery();
                        }
                });

                // Slides up by exactly the panel height. The end handler then fixes the top margin
                // at pageHeight - wrapperSize.
                showGalleryBar = new TranslateAnimation(0, 0, 0, -wrapperSize);
                showGalleryBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                showGalleryBar.setInterpolator(new AccelerateInterpolator(1));
                showGalleryBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mGalleryBar.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams galleryLayout = (FrameLayout.LayoutParams) mGalleryBar.getLayoutParams();
                                galleryLayout.setMargins(0, DimensionInfo.layout.pageHeight - wrapperSize, 0, 0);
                                mGalleryBar.setLayoutParams(galleryLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                });
                hideGalleryBar = new TranslateAnimation(0, 0, 0, wrapperSize);
                hideGalleryBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                hideGalleryBar.setInterpolator(new AccelerateInterpolator(1));
                hideGalleryBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mGalleryBar.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams galleryLayout = (FrameLayout.LayoutParams) mGalleryBar.getLayoutParams();
                                galleryLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                                mGalleryBar.setLayoutParams(galleryLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                TextView galleryFooter = (TextView) mView.findViewById(R.id.image_preview_gallery_footer);
                galleryFooter.setHeight(DimensionInfo.layout.footerHeight);
                galleryFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
                galleryFooter.setText(WordingModels.wordingCurrent.canvas_preview_addMorePhotosSL);
                galleryFooter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                v.clearAnimation();
                                v.startAnimation(AnimationModel.filterClick());

                                // The footer leaves this page to add more photos instead of
                                // closing the panel.
                                goPrev(true);
                        }
                });

                // Each panel starts hidden. Toggling code relies on these flags matching the
                // off-screen margins set above.
                thumbGalleryVisible = false;
        }

        /**
         * The text panel covers the whole page. It slides a full pageHeight and rests at top
         * margin 0 while open.
         */
        void initTextInput() {
                mTextWrapper = (FrameLayout) mView.findViewById(R.id.image_preview_text_wrapper);
                FrameLayout.LayoutParams textWrapperLayout = (FrameLayout.LayoutParams) mTextWrapper.getLayoutParams();
                textWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mTextWrapper.setLayoutParams(textWrapperLayout);
                mTextWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // do not close text setting for canvas
                                if (productGroup.equals("GROUP_CANVAS"))
                                        return;
                                
                                closeTextInput();
                        }
                });
                // Starts from margin pageHeight, so a full pageHeight upward brings the panel to
                // the top of the page.
                showTextInput = new TranslateAnimation(0, 0, 0, -DimensionInfo.layout.pageHeight);
                showTextInput.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                showTextInput.setInterpolator(new AccelerateInterpolator(1));
                showTextInput.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mTextWrapper.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams textWrapperLayout = (FrameLayout.LayoutParams) mTextWrapper.getLayoutParams();
                                textWrapperLayout.setMargins(0, 0, 0, 0);
                                mTextWrapper.setLayoutParams(textWrapperLayout);
                                // Runs only after the margin is set to 0, so the panel is already
                                // in its open position when the text setting is toggled.
                                toggleTextSetting(false);

                                // findViewWithTag compares with equals, so this matches only a
                                // view tagged with Integer 0. If no such view exists, requestFocus
                                // throws.
                                EditText textInput = (EditText) mView.findViewWithTag(0);
                                textInput.requestFocus();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });
                // Reverse of showTextInput. The end handler puts the margin back to pageHeight.
                hideTextInput = new TranslateAnimation(0, 0, 0, DimensionInfo.layout.pageHeight);
                hideTextInput.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                hideTextInput.setInterpolator(new AccelerateInterpolator(1));
                hideTextInput.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mTextWrapper.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams textWrapperLayout = (FrameLayout.LayoutParams) mTextWrapper.getLayoutParams();
                                textWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                                mTextWrapper.setLayoutParams(textWrapperLayout);

                                // hide keyboard
                                Util.dismissKeyboard();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });
                textInputVisible = false;
        }

    /**
     * Builds the text-setting panel. mView, countElementSize and frameItem must be set first,
     * since sizes, animations and every listener read them.
     */
    void initTextSetting() {
        mTextSetting = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_wrapper);
        FrameLayout.LayoutParams txtSettingLayoutParams = (FrameLayout.LayoutParams) mTextSetting.getLayoutParams();
        // A top margin of pageHeight puts the panel just below the visible page, so it starts
        // hidden and is slid up on demand.
        txtSettingLayoutParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);

        LinearLayout.LayoutParams txtSettingButtonWrapperLayoutParams = (LinearLayout.LayoutParams)
                ((LinearLayout) mView.findViewById(R.id.image_preview_text_setting_button)).getLayoutParams();
        // A 5% left margin plus 90% width centres the row, e.g. pageWidth 1080 gives a 54 px
        // margin and 972 px width.
        txtSettingButtonWrapperLayoutParams.setMargins(Math.round(DimensionInfo.layout.pageWidth * 0.05F), 0, 0, 0);
        txtSettingButtonWrapperLayoutParams.width = Math.round(DimensionInfo.layout.pageWidth * 0.9F);
        txtSettingButtonWrapperLayoutParams.height = DimensionInfo.font.arrowFont;

        LinearLayout.LayoutParams txtSettingMenuLayoutParams = (LinearLayout.LayoutParams)
                ((LinearLayout) mView.findViewById(R.id.image_preview_text_setting_content)).getLayoutParams();
        // This height must equal the countElementSize * 4 used by both animations and by the
        // shown-state margin, or the panel would stop short or overshoot.
        txtSettingMenuLayoutParams.height = countElementSize * 4;

        TextView scrollUp = (TextView) mView.findViewById(R.id.scrollUp);
        FontManager.markAsIconContainer(scrollUp);
        scrollUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.arrowFont);
        scrollUp.setPadding(DimensionInfo.font.titlePadding, 0, 0, 0);
        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                // With one text position or fewer there is nothing to scroll to, so the tap only
                // plays the click animation.
                if (frameItem.layout.textPos.size() > 1)
                    scrollTextInput(-1);
            }
        });

        TextView scrollDown = (TextView) mView.findViewById(R.id.scrollDown);
        FontManager.markAsIconContainer(scrollDown);
        scrollDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.arrowFont);
        scrollDown.setPadding(DimensionInfo.font.titlePadding, 0, 0, 0);
        scrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                if (frameItem.layout.textPos.size() > 1)
                    scrollTextInput(1);
            }
        });

        PicassoView openTextSetting = (PicassoView) mView.findViewById(R.id.gear);
        openTextSetting.setSize(DimensionInfo.font.arrowFont, DimensionInfo.font.arrowFont);
        openTextSetting.setPadding(0, 0, 0, 0);
        openTextSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                renderTextSetting();
                // The pickers are refreshed on every tap so they show the current text slot, but
                // the slide-up runs only when the panel is hidden.
                if (!textSettingVisible)
                    toggleTextSetting(true);
            }
        });

        TextView closeTextSetting = (TextView) mView.findViewById(R.id.close);
        FontManager.markAsIconContainer(closeTextSetting);
        closeTextSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.arrowFont);
        closeTextSetting.setPadding(0, 0, DimensionInfo.font.titlePadding, 0);
        closeTextSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                closeTextInput();
            }
        });

        TextView txtSettingTitle = (TextView) mView.findViewById(R.id.image_preview_text_setting_title);
        txtSettingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);

        LinearLayout color = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_color);
        mColorPickerItem = new ArrayList<>();
        Collections.addAll(mColorPickerItem, AppInfo.fontColor);
        // Each picker is a quarter of the page width and 40% of one element's height.
        mColorPicker = new Picker(getContext(), mColorPickerItem, WordingModels.wordingCurrent.image_preview_textSettingColor, "color",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        color.addView(mColorPicker);
        mColorPicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // The picker items come from the same fontColor array, so the picked index maps
                // straight back to a colour.
                frameItem.contentTxt.get(txtId).color = AppInfo.fontColor[index];
                updateText();
            }
        });

        LinearLayout size = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_size);
        mSizePickerItem = new ArrayList<>();
        for (int i = 0; i < 1; i ++) {
            mSizePickerItem.add(Integer.toString(i));
        }
        mSizePicker = new Picker(getContext(), mSizePickerItem, WordingModels.wordingCurrent.image_preview_textSettingSize, "text",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        size.addView(mSizePicker);
        mSizePicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // The index selects from the current text position's own size list, so the picker
                // items must follow that list's order and length.
                frameItem.contentTxt.get(txtId).size = frameItem.layout.textPos.get(txtId).size[index];
                updateText();
            }
        });

        LinearLayout font = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_font);
        mFontPickerItem = new ArrayList<>();
        Collections.addAll(mFontPickerItem, AppInfo.fontName);
        mFontPicker = new Picker(getContext(), mFontPickerItem, WordingModels.wordingCurrent.image_preview_textSettingFont, "font",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        font.addView(mFontPicker);
        mFontPicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // The items are built from fontName but the stored value comes from fontFile, so
                // the two arrays must share order and length.
                frameItem.contentTxt.get(txtId).font = AppInfo.fontFile[index];
                updateText();
            }
        });

        LinearLayout align = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_align);
        mAlignPickerItem = new ArrayList<>();
        Collections.addAll(mAlignPickerItem, AppInfo.alignName);
        mAlignPicker = new Picker(getContext(), mAlignPickerItem, WordingModels.wordingCurrent.image_preview_textSettingAlign, "text",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        align.addView(mAlignPicker);
        mAlignPicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // Alignment is stored as the index in text form, following the order of alignName.
                frameItem.contentTxt.get(txtId).align = Integer.toString(index);
                updateText();
            }
        });

        LinearLayout buttonC = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_buttonC);
        Button applyAll = new Button(getContext(), WordingModels.wordingCurrent.image_preview_textSettingApplyAll);
        buttonC.addView(applyAll);
        applyAll.setButtonTextStyle(DimensionInfo.font.pickerFont, R.color.colorMain);
        // The horizontal padding is 1.5x and the vertical padding 0.5x the picker font, with
        // integer division, e.g. 41 gives 61 and 20.
        applyAll.setButtonPadding(DimensionInfo.font.pickerFont * 3/2, DimensionInfo.font.pickerFont/2, DimensionInfo.font.pickerFont * 3/2, DimensionInfo.font.pickerFont/2);
        applyAll.setListener(new Button.onClickListener() {
            @Override
            public void onClick() {
                // Applying to all runs only after OK is pressed. Cancel leaves every text
                // unchanged.
                new Alert("confirm").setMsg(WordingModels.wordingCurrent.image_preview_textSettingApplyAllMsg)
                        .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                        .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                textSettingApplyAll();
                            }
                        })
                        .show();
            }
        });

        // This matches the off-screen margin set above, so the first gear tap slides the panel up.
        textSettingVisible = false;

        // The translation only moves the drawing. When it ends, the real margin is set to
        // pageHeight - countElementSize * 4 so the panel stays where it was drawn.
        showTextSetting = new TranslateAnimation(0, 0, 0, countElementSize * -4);
        showTextSetting.setDuration(150);
        showTextSetting.setInterpolator(new AccelerateInterpolator(1.0f));
        showTextSetting.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTextSetting.startAnimation(fixFlicker);
                FrameLayout.LayoutParams tempLayoutParams = (FrameLayout.LayoutParams)
                        mTextSetting.getLayoutParams();
                tempLayoutParams.setMargins(0, DimensionInfo.layout.pageHeight - countElementSize * 4, 0, 0);
                mTextSetting.setLayoutParams(tempLayoutParams);
                // The keyboard is closed once the panel is up so that it does not cover the
                // pickers.
                Util.dismissKeyboard();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        hideTextSetting = new TranslateAnimation(0, 0, 0, countElementSize * 4);
        hideTextSetting.setDuration(150);
        hideTextSetting.setInterpolator(new AccelerateInterpolator(1.0f));
        hideTextSetting.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTextSetting.startAnimation(fixFlicker);
                FrameLayout.LayoutParams tempLayoutParams = (FrameLayout.LayoutParams)
                        mTextSetting.getLayoutParams();
                // This restores the hidden margin, the same off-screen position set in
                // initTextSetting.
                tempLayoutParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mTextSetting.setLayoutParams(tempLayoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });
    }

    /**
     * Sets up the intro link and the canvas. The canvasParam field must already hold the preview
     * size.
     */
    void initCanvas() {
        PicassoView intro = (PicassoView) mView.findViewById(R.id.image_preview_item_link);
        intro.setSize(DimensionInfo.font.unitFont + DimensionInfo.font.naviFont, DimensionInfo.font.unitFont + DimensionInfo.font.naviFont);
        intro.setSource("/android_asset/product/question_circle_white.png");
        intro.setPadding(0, 0, 0, 0);
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is saved and the listener and canvas are released before leaving, so
                // nothing from this page keeps running after navigate.
                saveList();
                stopKeyboardListener();
                mCanvas.freeCanvas();
                Main.localStorageW.remove(productName + "ImagePath").apply();
                Util.NewLog("ImagePreview", "View Intro");
                Main.navigate("ProductIntroduction", 1);
            }
        });
        // The link shows only in single-product mode and only when the product has intro content.
        if (ProductInfo.curProduct.productIntroduction.length == 0 || !AppInfo.singleProduct)
            intro.setVisibility(View.GONE);
        else
            intro.setVisibility(View.VISIBLE);

        LinearLayout canvasWrapper = (LinearLayout) mView.findViewById(R.id.image_preview_canvas);
        // This local name hides the field, so the field is reached through this.
        FrameLayout.LayoutParams canvasParam = (FrameLayout.LayoutParams) canvasWrapper.getLayoutParams();
        canvasParam.width = this.canvasParam.maxWidthPreview;
        canvasParam.height = this.canvasParam.maxHeightPreview;
        // The canvas is centred horizontally, e.g. pageWidth 1080 and preview width 900 give a
        // left margin of 90. It sits below both border bars plus the extra top margin.
        canvasParam.setMargins((DimensionInfo.layout.pageWidth - this.canvasParam.maxWidthPreview) / 2, borderBarWidth + borderBarSubWidth + canvasTopMargin, 0, 0);
        mCanvas = new CanvasView(getContext());
        canvasWrapper.addView(mCanvas);
    }

	void initCanvasPreview() {
		showTapHint = true;
		// The tap hint is shown again on every init. The filter hint is persisted and defaults to
		// shown.
		showFilterTapHint = Main.localStorage.getBoolean("tapHintFilter", true);

		Header header1 = (Header) mView.findViewById(R.id.canvas_preview_header);
		header1.setPrevButton(R.string.canvas_preview_headerPrev, new Header.HeaderListener() {
			@Override
			public void onClick() {
				goPrev(false);
			}
		}).setTitle(WordingModels.wordingCurrent.canvas_preview_headerTitle).setNextButton(R.string.canvas_preview_headerNext, new Header.HeaderListener() {
			@Override
			public void onClick() {
				// Cleanup runs before navigate, so the page is left with the list saved, the
				// canvas freed and this product's stored image path cleared.
				saveList();
				stopKeyboardListener();
				mCanvas.freeCanvas();
				Main.localStorageW.remove(productName + "ImagePath").apply();
				Util.NewLog("ImagePreview", "Go QnA");
				Main.navigate("QnA", 1);
			}
		});

		View v = mView.findViewById(R.id.canvas_preview_content);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		// The content area gets what is left of the page, for example 1920 - 150 - 400 - 150 =
		// 1220 px.
		layoutParams.height = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - canvasPreviewHeight - DimensionInfo.layout.footerHeight;
		v.setLayoutParams(layoutParams);
		v.setPadding(0, 0, 0, 0);

		gestureDetectorP = new GestureDetector(getContext(), new LongPressListener());
		mRecyclerViewP = (RecyclerView) mView.findViewById(R.id.canvas_preview_list);
		mRecyclerViewP.setHasFixedSize(false);
		// One span in a horizontal grid gives a single scrolling row.
		mRecyclerViewP.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
		mAdapterP = new PreviewAdapter();
		// Stable ids need the adapter's getItemId to return a distinct id for each item.
		mAdapterP.setHasStableIds(true);
		mRecyclerViewP.setAdapter(mAdapterP);

		mCanvasPreview = (FrameLayout) mView.findViewById(R.id.image_preview_canvas_preview);
		FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) mCanvasPreview.getLayoutParams();
		previewParams.width = DimensionInfo.layout.pageWidth;
		previewParams.height = DimensionInfo.layout.pageHeight;
		previewParams.setMargins(0, 0, 0, 0);
		mCanvasPreview.setLayoutParams(previewParams);

		// Type 0 is Animation.ABSOLUTE, so this moves the preview up by exactly pageHeight pixels.
		// The end handler then sets the top margin to 0, so the view stays where the animation
		// left it.
		showCanvasPreview = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, 0.0F, 0, -DimensionInfo.layout.pageHeight);
		showCanvasPreview.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
		showCanvasPreview.setInterpolator(new AccelerateInterpolator(1.0F));
		showCanvasPreview.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override//避免出现页面闪烁情况
			public void onAnimationEnd(Animation animation) {
				// Both end handlers start a zero-length animation before moving the margin, to
				// avoid the flicker where the view draws at its old place for one frame between
				// the animation ending and the new layout taking effect.
				mCanvasPreview.startAnimation(fixFlicker);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCanvasPreview.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				mCanvasPreview.setLayoutParams(layoutParams);
			}
		});

		hideCanvasPreivew = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, 0.0F, 0, DimensionInfo.layout.pageHeight);
		hideCanvasPreivew.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
		hideCanvasPreivew.setInterpolator(new AccelerateInterpolator(1.0F));
		hideCanvasPreivew.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override//避免出现页面闪烁情况
			public void onAnimationEnd(Animation animation) {
				mCanvasPreview.startAnimation(fixFlicker);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCanvasPreview.getLayoutParams();
				// The top margin of pageHeight parks the preview fully below the page, matching
				// where the hide animation ends.
				layoutParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
				mCanvasPreview.setLayoutParams(layoutParams);
			}
		});

		// Both listeners above read this field, so it must be assigned before either animation can
		// finish.
		fixFlicker = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, 0.0F, 0, 0.0F);
		fixFlicker.setDuration(0L);

		rootLayout = (LinearLayout) mView.findViewById(R.id.canvas_preview_content_item);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item;
		Info info;
		OptionText optionText;
		Option option;
		Button button;

		Info info1 = new Info(getContext(), "EMPTYINFO", true);
		info1.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv));
		rootLayout.addView(info1);

		// Payment item
		item = inflater.inflate(R.layout.option_item, null);
		FrameLayout content = (FrameLayout) item.findViewById(R.id.option_content);
		optionText = new OptionText(getContext(), R.string.user_info);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		content.addView(optionText);
		String paymentStr;
		if (paymentList.size() > 0) {
			PaymentModels.PaymentModel restoreModel = paymentList.getById(paymentList.activeId);
			// The family-name-first order without a prefix applies only when both the receiver
			// country and the locale country are JP. Any other combination uses the prefix with
			// the given name first.
			paymentStr = Main.localStorage.getString("receiverCountry", "JP").equals("JP") && Main.localStorage.getString("localeCountry", "").equals("JP") ?
					restoreModel.lastName + " " + restoreModel.firstName :
					WordingModels.wordingCurrent.canvas_preview_payment_prefix + restoreModel.firstName + " " + restoreModel.lastName;
			paymentStr += ", " + restoreModel.email.trim();
		} else {
			paymentStr = WordingModels.wordingCurrent.canvas_preview_payment;
		}
		optionText = new OptionText(getContext());
		Util.parseHTML(paymentStr, optionText);
		// The left padding of 0.75 optionHeight, for example 90 px for 120 px, keeps the text
		// clear of the icon added first in the same FrameLayout.
		optionText.setPadding(Math.round(DimensionInfo.layout.optionHeight * 0.75F), 0, 0, 0);
		content.addView(optionText);
		optionText = new OptionText(getContext(), R.string.chevronRight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextColor(getResources().getColor(R.color.darkGray));
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
		content.addView(optionText);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.NewLog("ImagePreview", "Edit Payment");
				AnimationModel.backgroundTransition((View) v.getParent());
				// With no saved entries, the user goes to the form to create one. Otherwise the
				// user goes to the editor.
				if (paymentList.size() == 0) {
					Main.navigate("PaymentForm", 1);
				} else {
					Main.navigate("EditPayment", 1);
				}
			}
		});
		rootLayout.addView(item);

		// Shipping item
		item = inflater.inflate(R.layout.option_item, null);
		content = (FrameLayout) item.findViewById(R.id.option_content);
		// This tag and the ones below are string keys. Renaming one breaks any lookup by that
		// string.
		content.setTag("Shipping2Text");
		optionText = new OptionText(getContext(), R.string.address_card);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		content.addView(optionText);
		String addressStr;
		if (addressList.size() > 0) {
			AddressModels.AddressModel restoreModel = addressList.getById(addressList.activeId);
			// The JP format lists the name, then prefecture fields, city and country. The other
			// format lists the city before the state fields and leaves out the country.
			if (Main.localStorage.getString("receiverCountry", "JP").equals("JP") && Main.localStorage.getString("localeCountry", "").equals("JP")) {
				addressStr = restoreModel.lastName + " " + restoreModel.firstName;
				if (restoreModel.stateSelect.length() > 0) {
					addressStr += ", " + restoreModel.stateSelect;
				}
				if (restoreModel.stateInput.length() > 0) {
					addressStr += ", " + restoreModel.stateInput;
				}
				if (restoreModel.city.length() > 0) {
					addressStr += ", " + restoreModel.city;
				}
				addressStr += ", " + restoreModel.country;
			} else {
				addressStr = WordingModels.wordingCurrent.canvas_preview_shipping_prefix + restoreModel.firstName + " " + restoreModel.lastName;
				if (restoreModel.city.length() > 0) {
					addressStr += ", " + restoreModel.city;
				}
				if (restoreModel.stateSelect.length() > 0) {
					addressStr += ", " + restoreModel.stateSelect;
				}
				if (restoreModel.stateInput.length() > 0) {
					addressStr += ", " + restoreModel.stateInput;
				}
			}
		} else {
			addressStr = WordingModels.wordingCurrent.canvas_preview_shipping;
		}
		optionText = new OptionText(getContext());
		Util.parseHTML(addressStr, optionText);
		optionText.setPadding(Math.round(DimensionInfo.layout.optionHeight * 0.75F), 0, 0, 0);
		content.addView(optionText);
		optionText = new OptionText(getContext(), R.string.chevronRight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextColor(getResources().getColor(R.color.darkGray));
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
		content.addView(optionText);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.NewLog("ImagePreview", "Edit Address");
				AnimationModel.backgroundTransition((View) v.getParent());
				if (addressList.size() == 0) {
					Main.navigate("Shipping", 1);
				} else {
					Main.navigate("EditAddress", 1);
				}
			}
		});
		rootLayout.addView(item);

		// Delivery switch
		item = inflater.inflate(R.layout.option_item, null);
		item.setTag("switchWrapper");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), R.string.shipping_fast);
		FontManager.markAsIconContainer5N(optionText);
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		content.addView(optionText);
		optionText = new OptionText(getContext());
		// Locale.US keeps the decimal separator as '.' whatever the device locale is.
		Util.parseHTML(String.format(Locale.US, WordingModels.wordingCurrent.canvas_preview_shipping_fast, AppInfo.shippingFastPrice), optionText);
		optionText.setPadding(Math.round(DimensionInfo.layout.optionHeight * 0.75F), 0, 0, 0);
		content.addView(optionText);
		CustomSwitch deliverSwitch = new CustomSwitch(getContext(), deliverType == 1, Gravity.RIGHT);
		deliverSwitch.setListener(new CustomSwitch.onCheckedChangedListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// The value 1 stores fast delivery. A change in shipping changes the totals, so a
				// non-empty coupon is checked again only when coupons are enabled.
				deliverType = isChecked ? 1 : 0;
				Main.localStorageW.putInt("shippingOption", deliverType).apply();
				updateOrderSummary();
				if (couponString.trim().length() > 0 && AppInfo.couponEnable) {
					checkCouponQuick();
				}
			}
		});
		content.addView(deliverSwitch);
		rootLayout.addView(item);

		String deliveryStr = getDeliveryInfo();
		Info info2 = new Info(getContext(), WordingModels.wordingCurrent.canvas_preview_price_info, deliveryStr, true);
		info2.setTag("deliverText");
		info2.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv2));
		rootLayout.addView(info2);

		// 注文概要
		// Item
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), "");
		optionText.setTag("itemNum");
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTag("itemCost");
		content.addView(optionText);
		rootLayout.addView(item);

		// Reward
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		item.setTag("rewardText");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), "");
		optionText.setTextColor(getResources().getColor(R.color.colorMain));
		optionText.setTag("rewardTextContent");
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTextColor(getResources().getColor(R.color.colorMain));
		optionText.setTag("rewardCost");
		content.addView(optionText);
		rootLayout.addView(item);

		// Discount
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		item.setTag("couponText");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), WordingModels.wordingCurrent.canvas_preview_couponDiscount);
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTag("couponCost");
		content.addView(optionText);
		rootLayout.addView(item);

		// Tax & shipping
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		item.setTag("taxText");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), WordingModels.wordingCurrent.canvas_preview_tax_info);
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTag("taxCost");
		content.addView(optionText);
		rootLayout.addView(item);

		TextView footerBtn = (TextView) mView.findViewById(R.id.canvas_preview_footer);
		footerBtn.startAnimation(AnimationModel.ButtonShineQ());
		footerBtn.setTag("footerButton");
		footerBtn.setHeight(DimensionInfo.layout.footerHeight);
		footerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);

		footerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				v.startAnimation(AnimationModel.filterClick());
				// With fewer than three meshNum, the footer sends the user back instead of
				// forward.
				if (meshNum < 3) {
					goPrev(false);
				} else {
					goNext();
				}
			}
		});

		// Coupon
		if (AppInfo.couponEnable) {
			info = new Info(getContext(), WordingModels.wordingCurrent.canvas_preview_coupon, true);
			info.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv2));
			rootLayout.addView(info);

			View v1 = inflater.inflate(R.layout.option_item, null);
			content = (FrameLayout) v1.findViewById(R.id.option_content);
			TextInput textInput = new TextInput(getContext(), WordingModels.wordingCurrent.canvas_preview_coupon_input, Gravity.LEFT | Gravity.CENTER_VERTICAL, couponString);
			textInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6F));
			textInput.setListener(new TextInput.textChangeListener() {
				@Override//监听到输入框文字改变 记录到couponString 和 localStorage.couponCode中
				public void onTextChanged(String text) {
					couponString = text;
					Main.localStorageW.putString("couponCode", couponString).apply();
				}
			});
			content.addView(textInput);
			button = new Button(getContext(), WordingModels.wordingCurrent.canvas_preview_checkCoupon, Gravity.RIGHT);
			button.setButtonTextStyle(Math.round(DimensionInfo.font.footerFont * 0.9F), R.color.colorMain);
			button.setListener(new Button.onClickListener() {
				@Override//点击 提交按钮
				public void onClick() {
					Util.dismissKeyboard();//关闭键盘
					checkCoupon(true);//验证优惠券
				}
			});
			content.addView(button);

			rootLayout.addView(v1);
		}

		String currentCountry;
		// The active address's country wins. Without one, the geo country is used, which is empty
		// if it was never stored.
		if (addressList.size() > 0 && addressList.getById(addressList.activeId) != null) {
			currentCountry = addressList.getById(addressList.activeId).countryCode;
		} else {
			currentCountry = Main.localStorage.getString("geoCountry", "");
		}

		// Without appCaps, the price fields and toUSDRatio keep whatever values they already had.
		if (AppInfo.appCaps != null)
			try {
				JSONArray ja = null;
				// productName must be one of these cases. Any other value leaves ja null, and only
				// JSONException is caught below.
				switch (productName) {
					case "canvas":
					case "canvas_US":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info"));
						break;
					case "canvas_USsp":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info_s"));
						break;
					case "canvas2":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info2"));
						break;
					case "canvas3":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info3"));
						break;
					case "canvas4":
					case "canvas4_US":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info4"));
						break;
					case "canvas4_USsp":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info4_s"));
						break;
					case "canvas5":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info5"));
						break;
					case "canvas6":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info6"));
						break;
				}

				JSONObject cj;
				String countryCode;
				// Prefer the entry of the current country, falling back to the US entry
				for (int i = 0; i < ja.length(); i++) {
					cj = ja.getJSONObject(i);
					countryCode = cj.getString("code");
					if (countryCode.equals(currentCountry) || countryCode.equals("US")) {
						dollarSign = cj.getString("sign");
						// Only the last character of the sign is kept, so "US$" becomes "$". The
						// sign must be non-empty, because substring(-1) throws.
						dollarSign = dollarSign.substring(dollarSign.length() - 1);
						setPrice = (float) cj.getDouble("set");
						surplusPrice = (float) cj.getDouble("surplus");
						currencyCode = cj.getString("currency");
						// This is a global. Changing country here changes the ratio for every
						// other reader of AppInfo.
						AppInfo.toUSDRatio = (float) cj.getDouble("value");
						if (countryCode.equals(currentCountry)) break;
					}
				}

				// If no currency_limit entry matches currencyCode, currencyTruncate keeps its
				// previous value.
				ja = new JSONArray(AppInfo.appCaps.getString("currency_limit"));
				String currency;
				for (int i = 0; i < ja.length(); i++) {
					cj = ja.getJSONObject(i);
					currency = cj.getString("currency");
					if (currency.equals(currencyCode)) {
						currencyTruncate = cj.getBoolean("truncate");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	//监听器
	class LongPressListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// This sets the page's longPress flag. Nothing here clears it.
			longPress = true;//告诉别人长按了
		}
	}

  /* === UI code === */
  String getDeliveryInfo() {
    // Up to AppInfo.usShipNum items, the text depends on whether a shipping choice is offered.
    // Fewer than 3 items, or deliverType 0, gets the normal-choice text. Above usShipNum the
    // us_fast text is used whatever deliverType is.
    return meshNum <= AppInfo.usShipNum
        ? (!AppInfo.showShippingChoice
            ? WordingModels.wordingCurrent.canvas_preview_shipping_info_us
            : ((deliverType == 0 || meshNum < 3)
                ? WordingModels.wordingCurrent.canvas_preview_shipping_info_normal_choice
                : WordingModels.wordingCurrent.canvas_preview_shipping_info_fast_choice))
        : WordingModels.wordingCurrent.canvas_preview_shipping_info_us_fast;
  }

  boolean hideShippingChoice() {
    // This must match getDeliveryInfo: the choice is shown only when AppInfo.showShippingChoice is
    // set and meshNum is between 3 and usShipNum inclusive.
    return !AppInfo.showShippingChoice || meshNum < 3 || meshNum > AppInfo.usShipNum;
  }

  /* === init or update functions && init events === */
  void initStripeWrapper() {
    // Runs its body only once, so the listeners and layout changes are not added again when this
    // is called repeatedly.
    if (!stripeInit) {
      stripeInit = true;

      Header header = mView.findViewById(R.id.stripe_wrapper_header);
      header.setPrevButton(
              R.string.stripe_wrapper_headerPrev,
              new Header.HeaderListener() {
                @Override
                public void onClick() {
                  Util.dismissKeyboard();
                  Util.updateLog("Stripe SDK Cancel");
                  mStripeWrapper.startAnimation(hideStripeWrapper);
                }
              })
          .setTitle(WordingModels.wordingCurrent.stripe_wrapper_header_title)
          .setNextButton(
              WordingModels.wordingCurrent.stripe_wrapper_header_next,
              new Header.HeaderListener() {
                @Override
                public void onClick() {
                  Util.dismissKeyboard();
                  // A stored customer id wins over whatever is typed in the card widget. A new
                  // card is only tokenized when every widget field passes validation.
                  if (Main.localStorage.getString("userStripeId", "").length() > 0) {
                    userStripeId = Main.localStorage.getString("userStripeId", "");
                    initStripe();
                  } else if (paymentCardTextField.validateAllFields()) createCard();
                }
              });

      View wrapperBody = mView.findViewById(R.id.stripe_wrapper_body);
      LinearLayout.LayoutParams bodyParams =
          (LinearLayout.LayoutParams) wrapperBody.getLayoutParams();
      // The body fills the page below the header.
      bodyParams.height = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight;
      wrapperBody.setLayoutParams(bodyParams);
      wrapperBody.setPadding(0, 0, 0, 0);

      mStripeWrapper = mView.findViewById(R.id.image_preview_stripe_wrapper);
      FrameLayout.LayoutParams mParams =
          (FrameLayout.LayoutParams) mStripeWrapper.getLayoutParams();
      mParams.width = DimensionInfo.layout.pageWidth;
      mParams.height = DimensionInfo.layout.pageHeight;
      // The top margin of one page height parks the wrapper just below the visible page until it
      // is shown.
      mParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
      mStripeWrapper.setLayoutParams(mParams);

      // A TranslateAnimation moves only the drawing, not the layout. That is why onAnimationEnd
      // sets the margin to the position the animation ended at.
      showStripeWrapper =
          new TranslateAnimation(0, 0, 0, -DimensionInfo.layout.pageHeight);
      showStripeWrapper.setDuration(
          getContext().getResources().getInteger(R.integer.animationShort));
      showStripeWrapper.setInterpolator(new AccelerateInterpolator(1.0f));
      showStripeWrapper.setAnimationListener(
          new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
              mStripeWrapper.startAnimation(fixFlicker);
              FrameLayout.LayoutParams mParams =
                  (FrameLayout.LayoutParams) mStripeWrapper.getLayoutParams();
              mParams.setMargins(0, 0, 0, 0);
              mStripeWrapper.setLayoutParams(mParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
          });

      // This mirrors the show animation. It slides down by one page height and puts the top margin
      // back to pageHeight afterwards.
      hideStripeWrapper =
          new TranslateAnimation(0, 0, 0, DimensionInfo.layout.pageHeight);
      hideStripeWrapper.setDuration(
          getContext().getResources().getInteger(R.integer.animationShort));
      hideStripeWrapper.setInterpolator(new AccelerateInterpolator(1.0f));
      hideStripeWrapper.setAnimationListener(
          new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
              mStripeWrapper.startAnimation(fixFlicker);
              FrameLayout.LayoutParams mParams =
                  (FrameLayout.LayoutParams) mStripeWrapper.getLayoutParams();
              mParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
              mStripeWrapper.setLayoutParams(mParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
          });

      FrameLayout stripePaymentWrapper =
          mStripeWrapper.findViewById(R.id.stripe_payment_wrapper);
      LinearLayout.LayoutParams spwLp =
          (LinearLayout.LayoutParams) stripePaymentWrapper.getLayoutParams();
      spwLp.height = DimensionInfo.layout.optionHeight;
      stripePaymentWrapper.setPadding(
          DimensionInfo.font.footerFont, 0, DimensionInfo.font.footerFont, 0);

      TextView stripePaymentTitle = mStripeWrapper.findViewById(R.id.stripe_payment_title);
      stripePaymentTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
      stripePaymentTitle.setText(WordingModels.wordingCurrent.stripe_payment_title);

      TextView stripePaymentCost = mStripeWrapper.findViewById(R.id.stripe_payment_cost);
      stripePaymentCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);

      FrameLayout stripePaymentInputWrapper =
          mStripeWrapper.findViewById(R.id.stripe_payment_input_wrapper);
      stripePaymentInputWrapper.setPadding(
          DimensionInfo.font.footerFont,
          0,
          DimensionInfo.font.footerFont,
          DimensionInfo.font.footerPadding);

      paymentCardTextField = mStripeWrapper.findViewById(R.id.stripe_payment_input_widget);

      FrameLayout stripePaymentInfoWrapper =
          mStripeWrapper.findViewById(R.id.stripe_payment_info_wrapper);
      LinearLayout.LayoutParams spiwLp =
          (LinearLayout.LayoutParams) stripePaymentInfoWrapper.getLayoutParams();
      spiwLp.height = DimensionInfo.layout.optionHeight;
      stripePaymentInfoWrapper.setPadding(
          DimensionInfo.font.footerFont, 0, DimensionInfo.font.footerFont, 0);

      TextView stripePaymentInfo = mStripeWrapper.findViewById(R.id.stripe_payment_info);
      stripePaymentInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);

      Button stripeDelete = new Button(getContext(), WordingModels.wordingCurrent.stripe_card_delete);
      // Integer arithmetic, so a footerFont of 45 gives 40, truncated rather than rounded.
      stripeDelete.setButtonTextStyle(DimensionInfo.font.footerFont * 9 / 10, R.color.colorMain);
      stripeDelete.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
      stripePaymentInfoWrapper.addView(stripeDelete);
      stripeDelete.setListener(
          new Button.onClickListener() {
            @Override
            public void onClick() {
              Util.dismissKeyboard();
              // Clears both the fields and local storage, so updateStripeWrapper reads an empty id
              // and switches back to the card input.
              userCardInfo = "";
              userStripeId = "";
              Main.localStorageW.putString("userCardInfo", userCardInfo);
              Main.localStorageW.putString("userStripeId", userStripeId);
              Main.localStorageW.apply();
              updateStripeWrapper();
            }
          });
    }
  }

  void updateStripeWrapper() {
    // Local storage, not the userStripeId field, decides which panel is visible.
    boolean hasStripeId = Main.localStorage.getString("userStripeId", "").length() > 0;
    TextView stripePaymentCost = mStripeWrapper.findViewById(R.id.stripe_payment_cost);
    // Locale.US keeps '.' as the decimal separator. With dollarSign "$" and a cost of 12.5, ".2f"
    // gives "$12.50" and ".0f" gives "$13", because Formatter rounds half up.
    String costFormat = currencyTruncate ? ".0f" : ".2f";
    stripePaymentCost.setText(
            String.format(Locale.US, "%s%" + costFormat, dollarSign, order.cost));
    mStripeWrapper
        .findViewById(R.id.stripe_payment_input_wrapper)
        .setVisibility(hasStripeId ? View.GONE : View.VISIBLE);
    mStripeWrapper
        .findViewById(R.id.stripe_payment_info_wrapper)
        .setVisibility(hasStripeId ? View.VISIBLE : View.GONE);
    if (hasStripeId) {
      TextView stripePaymentInfo = mStripeWrapper.findViewById(R.id.stripe_payment_info);
      stripePaymentInfo.setText(Main.localStorage.getString("userCardInfo", ""));
    }
  }

  void createCard() {
    // Stored card data is wiped before tokenizing, so a failure anywhere below leaves no earlier
    // card id behind.
    Main.localStorageW.putString("userCardInfo", "");
    Main.localStorageW.putString("userStripeId", "");
    Main.localStorageW.apply();
    Main.mSpinner.start();

    // The card details are read now because the callbacks run later and use them to build the
    // saved card text.
    Card card = paymentCardTextField.getCard();
    String lastCardCode = card.getLast4();
    int cardMonthF = card.getExpMonth();
    int cardYearF = card.getExpYear();
    String cardName;
    // This name is used only in the event logs. Brands not listed here log as "UNKNOWN". A null
    // brand would make this String switch throw NullPointerException.
    switch (card.getBrand()) {
      case "Visa":
        cardName = "visa";
        break;
      case "American Express":
        cardName = "amex";
        break;
      case "MasterCard":
        cardName = "mastercard";
        break;
      case "Discover":
        cardName = "discover";
        break;
      case "JCB":
        cardName = "jcb";
        break;
      case "Diners Club":
        cardName = "dinersclub";
        break;
      default:
        cardName = "UNKNOWN";
    }
    final String finalCardName = cardName;
    String userEmail = Main.localStorage.getString("userEmail", "").trim();

    Stripe stripe =
        new Stripe(getContext(), PaymentConfiguration.getInstance().getPublishableKey());
    stripe.createToken(
            card,
            new TokenCallback() {
              @Override
              public void onSuccess(Token token) {
                String tokenId = token.getId();
                String email = userEmail;
                // The customer description has the form "<hostId>, <first name> <last name>".
                // Missing names leave empty parts.
                String desc =
                    AppInfo.hostId
                        + ", "
                        + Main.localStorage.getString("userFirstName", "")
                        + " "
                        + Main.localStorage.getString("userLastName", "");

                Map<String, String> body = new HashMap<>(3);
                body.put("token", tokenId);
                body.put("email", email);
                body.put("desc", desc);
                // EventLog
                Util.stripeEventLog("token", email, "id=" + tokenId + ", " + finalCardName, "success");
                Util.ajax(
                        new Util.ajaxArgs(ServerURL.CREATE_STRIPE_CUSTOMER, body, null, 0),
                        new Util.ajaxCallback() {
                          @Override
                          public void complete() {}

                          @Override
                          public void error(int responseCode) {
                            showNetworkError(WordingModels.wordingCurrent.network_error_msg);
                          }

                          @Override
                          public void onProgress(int progress) {}

                          @Override
                          public void success(String response) {
                            Main.mSpinner.stop();
                            try {
                              JSONObject result = new JSONObject(response);
                              // flag 0 with msg means msg holds the customer id. flag 0 without
                              // msg is treated as a network error. Any other flag, or a missing
                              // flag, shows msg as an alert. If msg is missing too, getString
                              // throws and the catch shows a network error.
                              if (result.has("flag") && result.getInt("flag") == 0) {
                                if (result.has("msg")) {
                                  // success
                                  userCardInfo = String.format(Locale.US, WordingModels.wordingCurrent.stripe_cardEncryptInfo, lastCardCode, cardMonthF, cardYearF);
                                  userStripeId = result.getString("msg");
                                  Main.localStorageW.putString("userCardInfo", userCardInfo);
                                  Main.localStorageW.putString("userStripeId", userStripeId);
                                  Main.localStorageW.apply();
                                  // Continues the same way as the header's next button does once
                                  // an id is stored.
                                  initStripe();

                                } else showNetworkError(WordingModels.wordingCurrent.network_error_msg);
                              } else new Alert("alert").setMsg(result.getString("msg")).setLeftButton(WordingModels.wordingCurrent.alert_ok).show();
                            } catch (JSONException e) {
                              showNetworkError(WordingModels.wordingCurrent.network_error_msg);
                            }
                          }

                          @Override
                          public void timeout(int responseCode) {
                            showNetworkError(WordingModels.wordingCurrent.network_timeout_msg);
                          }
                        });
              }

              @Override
              public void onError(Exception exception) {
                String errorMsg = exception.getLocalizedMessage();
                // EventLog
                Util.stripeEventLog(
                    "token",
                    userEmail,
                    exception.toString() + ", " + finalCardName,
                    "fail");

                Main.mSpinner.stop();
                // Retry runs createCard again. It re-reads the widget and clears stored data
                // again.
                new Alert("confirm")
                    .setMsg(errorMsg)
                    .setLeftButton(
                        WordingModels.wordingCurrent.alert_retry,
                        new Alert.AlertJListener() {
                          @Override
                          public void onClick() {
                            createCard();
                          }
                        })
                    .setRightButton(WordingModels.wordingCurrent.alert_ok)
                    .show();
              }
            });
  }

  /**
   * Every server failure path ends here, and this is where the spinner is stopped for them. Retry
   * starts over from tokenizing, because the earlier token is not kept.
   */
  void showNetworkError(String msg) {
    Main.mSpinner.stop();
    new Alert("confirm")
        .setMsg(msg)
        .setLeftButton(
            WordingModels.wordingCurrent.alert_retry,
            new Alert.AlertJListener() {
              @Override
              public void onClick() {
                createCard();
              }
            })
        .setRightButton(WordingModels.wordingCurrent.alert_ok)
        .show();
  }

    /**
     * Rebuilds the order summary (tile count, price lines, tax, total and footer text) from
     * frameList and the price fields. Does nothing once the fragment is detached, since the view
     * lookups and getResources() need it attached.
     */
    void updateOrderSummary() {
        if (!this.isAdded()) {
            return;
        }

        // Android runs this block at once when called on the UI thread and otherwise queues it, so
        // order.cost, costPure and amountMsg are current only after it has run.
        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean tripleTile = false;
                Float price = 0.0f;
                meshNum = 0;
                // 3x1 tile layouts count as three tiles each
                for (int i = 0; i < frameList.size(); i++) {
                    tripleTile = frameList.get(i).layout.borderName.equals("canvas20x20-icon-3x1") ||
                            frameList.get(i).layout.borderName.equals("canvas20x30-icon-port3x1") ||
                            frameList.get(i).layout.borderName.equals("canvas20x30-icon-land3x1");

                    if (!tripleTile) {
                        meshNum += frameList.get(i).count;
                    } else {
                        meshNum += frameList.get(i).count * 3;
                    }
                }

                String shipTo = getDeliveryInfo();
                ((Info) mView.findViewWithTag("deliverText")).setInfoText2(shipTo);

                // --------- update price-----------------
                price = setPrice;
                if (meshNum > 3) {
                    price =  setPrice + (meshNum-3) * surplusPrice;
                }
                // Rounds half up to cents through Math.round; the floor of an already whole number
                // changes nothing, e.g. 12.345 becomes 1235 / 100 = 12.35.
                price = (float) (Math.floor(Math.round(price*100)) / 100);

                // Currencies without cents drop the fraction here and are printed with %.0f below.
                if (currencyTruncate) {
                    price = (float) Math.floor(price);
                }


                String price_format = "%.2f";
                if (currencyTruncate){
                    price_format = "%.0f";
                }

                // Set even when fewer than three tiles are chosen.
                order.count = meshNum;
                String productNamePrint = ProductInfo.curProduct.nameShort;
                if (ProductInfo.curProduct.productId == 502) {
                   productNamePrint = ProductInfo.curProduct.nameShort +  " Special Offer 8\"x8\"";
                }

                String contentText = "",notEnoughTextContent ="";
                String shippingInfo ="";
                Float shippingPrice = 0.0f;
                // A product name not listed leaves both texts empty.
                switch (productName) {
                    case "canvas":
                    case "canvas_US":
                    case "canvas_USsp":
                        contentText = WordingModels.wordingCurrent.canvas_preview_item_info;
                        notEnoughTextContent = WordingModels.wordingCurrent.canvas_preview_notEnoughCanvas;
                        break;
                    case "canvas2":
                        contentText = WordingModels.wordingCurrent.canvas_preview_item_info2;
                        notEnoughTextContent = WordingModels.wordingCurrent.canvas_preview_notEnoughCanvas2;
                        break;
                    case "canvas3":
                        contentText = WordingModels.wordingCurrent.canvas_preview_item_info3;
                        notEnoughTextContent = WordingModels.wordingCurrent.canvas_preview_notEnoughCanvas3;
                        break;
                    case "canvas4":
                    case "canvas4_US":
                    case "canvas4_USsp":
                        contentText = WordingModels.wordingCurrent.canvas_preview_item_info4;
                        notEnoughTextContent = WordingModels.wordingCurrent.canvas_preview_notEnoughCanvas4;
                        break;
                    case "canvas5":
                        contentText = WordingModels.wordingCurrent.canvas_preview_item_info5;
                        notEnoughTextContent = WordingModels.wordingCurrent.canvas_preview_notEnoughCanvas5;
                        break;
                    case "canvas6":
                        contentText = WordingModels.wordingCurrent.canvas_preview_item_info6;
                        notEnoughTextContent = WordingModels.wordingCurrent.canvas_preview_notEnoughCanvas6;
                        break;

                }

                if ((mView.findViewWithTag("Shipping2Text") != null) &&
                        (mView.findViewWithTag("switchWrapper") != null)) {
                    mView.findViewWithTag("Shipping2Text").setBackgroundDrawable(
                            hideShippingChoice() ? null : getResources().getDrawable(R.drawable.bottom_line));
                    mView.findViewWithTag("switchWrapper").setVisibility(
                            hideShippingChoice() ?  View.GONE : View.VISIBLE);
                }


                // Three tiles is the minimum order; fewer only shows the hint in the else branch.
                if (meshNum >= 3) {
                    // Fast shipping is charged only up to usShipNum tiles, with deliverType 1 and
                    // the choice shown; otherwise shipping adds 0.
                    if (meshNum <=  AppInfo.usShipNum &&
                            deliverType == 1 && AppInfo.showShippingChoice) {
                        shippingInfo = String.format(Locale.US, WordingModels.wordingCurrent.canvas_preview_shipping_price, AppInfo.shippingFastPrice);
                        shippingPrice= AppInfo.shippingFastPrice;
                    }
                    // Shipping goes into price before reward, coupon and tax, so it is also taxed
                    // and is part of costPure.
                    price += shippingPrice;

                    ((OptionText) mView.findViewWithTag("itemNum")).setText(String.format(Locale.US, contentText, meshNum, shippingInfo));
                    ((OptionText) mView.findViewWithTag("itemCost")).setText(String.format(Locale.US, "%s" + price_format, dollarSign, price));

                    costPure = price;

                    // amountMsg is a list of lines joined by ";". The item line leaves shipping
                    // out, e.g. 160 with fast shipping 10 shows 160 while price is 170.
                    amountMsg = "*" + productNamePrint +" Qty " + meshNum + " " + String.format(Locale.US,"%s" + price_format,dollarSign,price - shippingPrice) + shippingInfo +";";
                    amountMsg += "Handling&Shipping fee " + String.format(Locale.US,"%s" + price_format,dollarSign,(float)0) +";";
                    // free tile
                    int maxLimit = 2;
                    rewardUsed = 0;
                    // Free tiles apply only to "canvas" with more than three tiles. At most two
                    // are used, and one with exactly four tiles, so at least three paid tiles
                    // remain. Each free tile is worth surplusPrice.
                    if ( (AppInfo.rewardNum > 0) && (meshNum > 3) && productName.equals("canvas")){
                        if (meshNum == 4){
                            rewardUsed = 1 ;
                        } else {
                            if (AppInfo.rewardNum >=2){
                                rewardUsed = maxLimit;
                            } else {
                                rewardUsed = 1;
                            }
                        }
                        mView.findViewWithTag("rewardText").setVisibility(View.VISIBLE);

                        String rewardFormat = WordingModels.wordingCurrent.canvas_preview_reward_format;
                        // One free tile takes the singular unit wording in place of the plural.
                        if (rewardUsed == 1){
                            rewardFormat = WordingModels.wordingCurrent.canvas_preview_reward_format.replace(AppInfo.rewardPlural, AppInfo.rewardUnit);
                        }

                        ((OptionText) mView.findViewWithTag("rewardTextContent")).setText(String.format(Locale.US, rewardFormat, rewardUsed));
                        ((OptionText) mView.findViewWithTag("rewardCost")).setText(String.format(Locale.US, "-%s" + price_format, dollarSign, rewardUsed * surplusPrice));
                        amountMsg += "Free tiles " + String.format(Locale.US,"-%s" + price_format, dollarSign, rewardUsed * surplusPrice) + "(" + rewardUsed + " used, " + ( AppInfo.rewardNum - rewardUsed) + " left);";
                        // e.g. rewardUsed 2, surplusPrice 30: 170 - 60 = 110.
                        price = price -  (float) (Math.floor(Math.round(rewardUsed * surplusPrice*100)) / 100);
                        price = (float)(Math.floor(Math.round(price*100)) / 100);
                    } else {
                        mView.findViewWithTag("rewardText").setVisibility(View.GONE);
                    }

                    // coupon
                    if (coupon > 0) {
                        if (currencyTruncate) {
                            // This writes back to the coupon field, so the value sent and shown
                            // stays whole.
                            coupon = (float) Math.floor(coupon);
                        }

                        mView.findViewWithTag("couponText").setVisibility(View.VISIBLE);
                        ((OptionText) mView.findViewWithTag("couponCost")).setText(String.format(Locale.US, "-%s" + price_format, dollarSign, coupon));
                        amountMsg += "Coupon " + String.format(Locale.US,"-%s" + price_format, dollarSign, coupon) + ";";
                        price -= (float) (Math.floor(Math.round(coupon * 100)) / 100);
                        price = (float)(Math.floor(Math.round(price*100)) / 100);
                    } else {
                        mView.findViewWithTag("couponText").setVisibility(View.GONE);
                    }

                    // tax
                    Float tax = AppInfo.tax_ratio * price;
                    if (currencyTruncate) {
                        tax = (float) Math.floor(tax);
                    }
                    tax = (float) (Math.floor(Math.round(tax*100)) / 100);

                    // hide the tax line when it rounds to 0.00
                    String taxString = String.format(Locale.US, "%.2f", tax);
                    // The line is hidden when the tax rounds to zero, but amountMsg still lists
                    // it.
                    if (taxString.equals("0.00")) {

                        mView.findViewWithTag("taxText").setVisibility(View.GONE);
                    } else {
                        mView.findViewWithTag("taxText").setVisibility(View.VISIBLE);
                        ((OptionText) mView.findViewWithTag("taxCost")).setText(String.format(Locale.US, "%s" + price_format, dollarSign,tax));
                    }
                    amountMsg += "Tax " + String.format(Locale.US,"%s" + price_format, dollarSign,tax) + ";";

                    // total including tax
                    price += tax;
                    price = (float) (Math.floor(Math.round(price*100)) / 100);

                    if (currencyTruncate) {
                        price = (float) Math.floor(price);
                    }


                    String subtotal = "";

                    if (currencyCode.equals("JPY")) {
                        subtotal = String.format(Locale.US, "(%s" + price_format + ")", dollarSign, price);
                    } else {
                        subtotal = String.format(Locale.US, "(%s" + price_format + ")", dollarSign, price);
                    }

                    // The footer button shows the confirm wording with the total in brackets.
                    String priceText = WordingModels.wordingCurrent.canvas_preview_confirm_order + " " + subtotal ;

                    amountMsg += String.format(Locale.US,"%s" + price_format + " in total;",dollarSign,price);
                    order.cost = price;
                    // For Japan a card note is added on a second line, drawn at 75% size from the
                    // line break to the end.
                    if (localeCountry.equals("JP") && AppInfo.support_card.length()> 0){
                        priceText += "\n" +  AppInfo.support_card;
                        SpannableString span = new SpannableString(priceText);
                        span.setSpan(new RelativeSizeSpan(0.75f), priceText.indexOf("\n"), priceText.length(), 0);
                        ((TextView)mView.findViewWithTag("footerButton")).setText(span);
                    } else {
                        ((TextView)mView.findViewWithTag("footerButton")).setText(priceText);

                    }

                } else {
                    //not enough photo, show hint
                    ((OptionText) mView.findViewWithTag("itemNum")).setText("");
                    ((OptionText) mView.findViewWithTag("itemCost")).setText(notEnoughTextContent);

                    mView.findViewWithTag("rewardText").setVisibility(View.GONE);
                    mView.findViewWithTag("couponText").setVisibility(View.GONE);
                    mView.findViewWithTag("taxText").setVisibility(View.GONE);
                    ((TextView) mView.findViewWithTag("footerButton")).setText(WordingModels.wordingCurrent.canvas_preview_moreCanvas);
                }

            }

        });

    }

    /**
     * Asks the server about couponString for the current order, then refreshes the summary. With
     * showMsg it shows the server message; otherwise it goes on to uploadOrder.
     */
    void checkCoupon(final boolean showMsg) {

        // costPure stays null until a summary with at least three tiles has been built.
        if (meshNum >= 3 && costPure != null){
            Main.mSpinner.start(WordingModels.wordingCurrent.spinner_checkCoupon);


            Util.updateLog("Check coupon");

            Map<String,String> getParam = new HashMap<>(6);
            getParam.put("cpid", couponString);
            getParam.put("ver_no", "DROID_#_"+ AppInfo.appVersion);
            // Products 501 and 502 are sent to the coupon check as product 50.
            int productIdForCoupon = ProductInfo.curProduct.productId ==501 || ProductInfo.curProduct.productId ==502 ? 50: ProductInfo.curProduct.productId;
            getParam.put("product", productIdForCoupon + ":" + meshNum);
            // The amount checked is the total with shipping, minus free tiles, before coupon and
            // tax.
            getParam.put("amount", Float.toString(costPure - rewardUsed * surplusPrice));
            getParam.put("platform", "1");
            getParam.put("rec_country", "US");

            Util.ajax(new Util.ajaxArgs(ServerURL.GET_COUPON_STATUS,getParam,null,0), new Util.ajaxCallback() {
                @Override
                public void success(String i) {
                    Main.mSpinner.stop();
                    JSONObject first = null;
                    Boolean noerr = false;
                    int flag = -1;
                    try {
                        first = new JSONObject(i);
                        noerr = true;
                        flag = first.getInt("flag");
                        // Flag 0 means the coupon applies; any other flag clears it.
                        if (flag == 0) {
                            //coupon get right status
                            coupon = Util.getJSONFloat(first, "coupon_num", 0f);
                            coupon = (float) (Math.floor(Math.round(coupon*100)) / 100);

                        } else {
                            coupon = 0f;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateOrderSummary();

                    // The message is shown only when the reply parsed and showMsg is set; every
                    // other case goes on to uploadOrder.
                    if (noerr && showMsg) {
                        new Alert("alert").setMsg(Util.getJSONString(first, "msg", "")).show();
                    } else {
                        uploadOrder();
                    }

                }

                @Override
                public void timeout(int i) {
                    Util.updateLog("Check coupon with internet timeout");
                    checkCouponFail(showMsg);
                }

                @Override
                public void error(int i) {
                    Util.updateLog("Check coupon with internet error");
                    checkCouponFail(showMsg);
                }

                @Override
                public void complete() {

                }

                @Override
                public void onProgress(int i) {

                }
            });
        } else {
            //not enough photo, show hint
            new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_coupon_not_enough_canvas).show();
            // The summary is redrawn only when a coupon was applied and has to be removed.
            if (coupon > 0) {
                coupon = 0f;
                updateOrderSummary();
            }
        }


    }


    /**
     * Same server check as checkCoupon, but it starts no spinner, shows no message and never
     * uploads. On timeout or error the current coupon stays.
     */
    void checkCouponQuick() {
        if (meshNum >= 3 && costPure != null) {

            Util.updateLog("Check coupon");

            Map<String,String> getParam = new HashMap<>(6);
            getParam.put("cpid", couponString);
            getParam.put("ver_no", "DROID_#_"+ AppInfo.appVersion);
            int productIdForCoupon = ProductInfo.curProduct.productId ==501 || ProductInfo.curProduct.productId ==502? 50: ProductInfo.curProduct.productId;
            getParam.put("product", productIdForCoupon + ":" + meshNum);
            getParam.put("amount", Float.toString(costPure - rewardUsed * surplusPrice));
            getParam.put("platform", "1");
            getParam.put("rec_country", "US");

            Util.ajax(new Util.ajaxArgs(ServerURL.GET_COUPON_STATUS,getParam,null,0), new Util.ajaxCallback() {
                @Override
                public void success(String i) {
                    Main.mSpinner.stop();
                    JSONObject first;
                    int flag = -1;
                    try {
                        first = new JSONObject(i);
                        flag = first.getInt("flag");
                        if (flag == 0) {
                            //coupon get right status
                            coupon = Util.getJSONFloat(first, "coupon_num", 0f);
                            coupon = (float) (Math.floor(Math.round(coupon*100)) / 100);

                        } else {
                            coupon = 0f;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    updateOrderSummary();
                }

                @Override
                public void timeout(int i) {
                    Util.updateLog("Check coupon with internet timeout");
                }

                @Override
                public void error(int i) {
                    Util.updateLog("Check coupon with internet error");
                }

                @Override
                public void complete() {

                }

                @Override
                public void onProgress(int i) {

                }
            });
        } else {
            // Fewer than three tiles, or no summary yet, drops any applied coupon without a
            // message.
            if (coupon > 0) {
                coupon = 0f;
                updateOrderSummary();
            }
        }

    }

    /**
     * On a network failure the order goes on without a coupon: the summary is redrawn at full
     * price first, then the failure message or uploadOrder follows.
     */
    void checkCouponFail(boolean showMsg) {
        coupon = 0f;
        updateOrderSummary();
        Main.mSpinner.stop();
        if (showMsg) {
            new Alert("alert").setMsg(WordingModels.wordingCurrent.order_fill_getCouponFailed).show();
        } else {
            uploadOrder();
        }
    }

    /**
     * The order matters: border layouts are read first, then frames are padded and allocated, and
     * only then are lastId and genFrameList rebuilt from the final frame list.
     */
    void initFrame() {
        final ArrayList<BorderColorInfo.BorderColor> curBorder = BorderColorInfo.border.get(ProductInfo.curProduct.id);

        curLayoutSetOdd = curBorder.get(defaultBorder).layoutSetOdd;
        curLayoutSetEven = curBorder.get(defaultBorder).layoutSetEven;

        if (productGroup.equals("GROUP_BOOK")) {
            // Book pages are padded only when at least one frame exists and there are fewer than
            // pageNumMax.
            if (frameList.size() > 0 && frameList.size() < pageNumMax) {
                int offset;
                if (ProductInfo.curProduct.productId == 3 || ProductInfo.curProduct.productId == 6) {
                    offset = 3;
                } else {
                    offset = 2;
                }
                emptyFrame.clear();
                Util.updateLog("Add book page to " + pageNumMax + " due to selecting more images");
                allocateImage(frameList.lastId,  frameList.size(), false, false, null, -1, offset);
                ProductInfo.curProduct.pageNum = frameList.size();
                // A frame counts as empty when any of its first imgAreas.size() content slots
                // holds -1; contentImg must be at least that long or subList throws.
                emptyFrame = frameList.filter(model -> model.contentImg.subList(0, model.imgAreas.size()).indexOf(-1) != -1);
            }
        }


        // A null replace set means a normal allocation; otherwise only the listed images are
        // swapped into their existing frames.
        if (replaceIdSet == null) {
            if (productName.equals("canvas6")) {
                // New canvas6 frames reuse the first frame's border and layout so that all frames
                // match.
                if (frameList.size() == 0) {
                    allocateImage(frameList.lastId, frameList.size(), false, false, null,0, 0);
                } else {
                    FrameModels.FrameModel fItem = frameList.get(0);
                    if (fItem != null) {
                        int borderId = fItem.borderId;
                        int layoutId = fItem.layoutId;
                        allocateImage(frameList.lastId, frameList.size(), false, false, new BorderSet(new ArrayList<Integer>(Arrays.asList(borderId)), 1), layoutId, 0);
                    } else {
                        allocateImage(frameList.lastId, frameList.size(), false, false, null, 0, 0);
                    }
                }
            } else {
                allocateImage(frameList.lastId, frameList.size(), false, false, null,-1,0);
            }

            // Keychain frames come in pairs (i-1, i); the second frame of a pair is reallocated
            // with the first frame's border when the two differ. With an odd count, the last frame
            // has no partner and is left unchanged.
            if (productGroup.equals("GROUP_KEYCHAIN")) {
                for (int i = 1; i < frameList.size(); i = i + 2) {
                    if (frameList.get(i).borderId != frameList.get(i - 1).borderId) {
                        frameItem = frameList.get(i);

                        allocateImage(0, i, true, false, new BorderSet(new ArrayList<Integer>(Arrays.asList(frameList.get(i - 1).borderId)), 1), -1, 0);
                    }
                }
            }
        } else {
            emptyFrame.clear();
            updateImageInFrame();

        }

        // Frame ids continue after the newest image id, so a last image id of 41 gives 42.
        frameList.lastId =imageList.last().id + 1;
        // The replace request is cleared here, so the next call takes the allocation path.
        ImageModels.setReplaceIdSet(null);

        genFrameList = new ArrayList<>();
        // Every frame with no thumbnail is queued for regeneration, or all frames when the layout
        // changed. Queued frames are reset to not uploaded and not checked.
        for (int i = 0; i < frameList.size(); i++) {
            if (frameList.get(i).thumbURL == null || AppInfo.changeLayout) {
                genFrameList.add(i);
                frameList.get(i).uploaded = false;
                frameList.get(i).checked = false;
            }
        }

        // The same product name and id go to all analytics events, and only while the page has a
        // context.
        if (getContext() != null) {
            String productName = ProductInfo.curProduct.nameShort;
            String productId = String.valueOf(ProductInfo.curProduct.productId);

            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            Bundle operate = new Bundle();
            operate.putString("fb_content", productName);
            operate.putString("fb_content_id", productId);
            logger.logEvent("fb_mobile_add_to_cart", operate);

            if (AppInfo.useAppsFlyer) {
                Map<String, Object> eventValues = new HashMap<String, Object>();
                eventValues.put("af_content_type", productName);
                eventValues.put("af_content_id", productId);
                AppsFlyerLib.getInstance().trackEvent(getContext(), "af_add_to_cart", eventValues);
            }

            Bundle operate2 = new Bundle();
            operate2.putString("item_name", productName);
            operate2.putString("item_id", productId);
            Main.mFirebaseAnalytics.logEvent("add_to_cart", operate2);
        }

        // Rearranging takes priority over the canvas preview, and the canvas preview over the
        // normal editor.
        if (goRearrangeFirst) {
            goRearrange();
        } else if (goCanvasPreview) {
            // The preview opens directly only when no thumbnail is pending. Otherwise generation
            // starts at the first queued frame.
            if (genFrameList.size() == 0) {
                Util.NewLog("ImagePreview", "Preview Ready");
                updateOrderSummary();
                updateCanvasPreview();
                if (couponString.length() > 0 && AppInfo.couponEnable) {
                    checkCouponQuick();
                }
            } else {
                Main.mSpinner.start();
                curFrameOrder = genFrameList.get(0);
                switchFrame(true);
            }
        } else {
            if (switchToCover) {
                curFrameOrder = 0;
            }

            switchFrame(true);
        }

    }

    void updateImageInFrame() {
        for (int i = 0; i < replaceIdSet.length; i++) {
            int replaceId = replaceIdSet[i];

            // After the loop, curFrameOrder and frameItem point at the frame of the last replaced
            // id.
            curFrameOrder = frameList.findIndex(frame -> frame.contentImg.indexOf(replaceId) != -1);

            frameItem = frameList.get(curFrameOrder);

            // -999 stands for the most recently added image
            ImageModels.ImageModel replaceImage;
            if (replaceId == -999) {
                replaceImage = imageList.last();
            } else {
                replaceImage = imageList.getById(replaceId);
            }

            ArrayList<FrameModels.FrameModel.TransformImg> frameTransformImg = frameItem.transformImg;

            int imgOrder = frameItem.contentImg.indexOf(replaceId);

            frameItem.uploaded = false;
            frameItem.thumbNeedUpdate = true;
            frameItem.rotateImg.set(imgOrder, 0);
            frameItem.image_ISO.set(imgOrder, replaceImage.image_ISO);
            frameItem.model_name.set(imgOrder, replaceImage.model_name);
            frameItem.original_width.set(imgOrder, replaceImage.original_width);
            frameItem.original_height.set(imgOrder, replaceImage.original_height);
            frameItem.date_time.set(imgOrder, replaceImage.text);

            // pad the transform list so the slot at imgOrder exists
            for (int j = 0; j <= imgOrder; j++) {
                // For example, a list of size 1 with imgOrder 3 gains three nulls and ends at size
                // 4.
                if (frameTransformImg.size() <= imgOrder) {
                    frameTransformImg.add(null);
                }
            }
            // Cleared so the previous image's transform does not carry over to the new one.
            frameTransformImg.set(imgOrder, null);

            // The -999 placeholder is replaced with the real id, so later lookups by id find the
            // image.
            if (replaceId == -999) {
                frameItem.contentImg.set(imgOrder, replaceImage.id);
            }

            if (productName.equals("canvas6")) {
                allocateImage(0, curFrameOrder, true, true, new BorderSet(new ArrayList<Integer>(Arrays.asList(frameItem.borderId)), 1), frameItem.layoutId, 0);
            } else {
                allocateImage(0, curFrameOrder, true, true, new BorderSet(new ArrayList<Integer>(Arrays.asList(frameItem.borderId)), 1), -1, 0);
            }
        }
    }

    /**
     * Runs on the UI thread because it changes views and starts animations.
     */
    void toggleCanvasPreview() {
        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The filter bar and thumbnail gallery are closed in both directions of the
                // toggle.
                if (filterBarVisible) {
                    toggleFilterBar();
                    hideFilterStrength(false);
                }

                if (thumbGalleryVisible) {
                    toggleThumbGallery();
                }

                PicassoTool.clearCache(PicassoView.mPicasso);

                // A hint flag can only go from true to the stored value; once it is false it stays
                // false here.
                if (showTapHint) {showTapHint = Main.localStorage.getBoolean("tapHint", true); }
                if (showFilterTapHint) {showFilterTapHint = Main.localStorage.getBoolean("tapHintFilter", true); }

                if (canvasPreviewVisible) {
                    if (mAdapterP != null) {mAdapterP.clearAnimationAll();}
                    mCanvasPreview.startAnimation(hideCanvasPreivew);

                    if (productName.equals("canvas6")) {
                        toggleSubBorderBar(frameItem.borderId, 100);
                    }
                } else {
                    boolean needToUpdate = false;

                    // Only canvas6 regenerates thumbnails when the preview opens.
                    if (productName.equals("canvas6")) {
                        genFrameList = new ArrayList<>();
                        for (int i = 0; i < frameList.size(); i++) {
                            if (frameList.get(i).thumbURL == null || AppInfo.changeLayout) {
                                genFrameList.add(i);
                                frameList.get(i).uploaded = false;
                                frameList.get(i).checked = false;
                            }
                        }
                        needToUpdate = genFrameList.size() > 0;
                    }

                    if (needToUpdate) {
                        thumbReady = false;
                        goCanvasPreview = true;

                        Main.mSpinner.start();

                        curFrameOrder = genFrameList.get(0);
                        switchFrame(true);
                    } else {
                        // The adapter is refreshed only when thumbnails changed or the filter hint
                        // is still due.
                        if (thumbUpdate || showFilterTapHint) {
                            if (mAdapterP != null) {
                                mAdapterP.notifyDataSetChanged();
                            }
                        }
                    }

                    updateOrderSummary();

                    if (couponString.length() > 0 && AppInfo.couponEnable) {
                        checkCouponQuick();
                    }

                    // The preview animates in even while thumbnails are still being generated.
                    mCanvasPreview.startAnimation(showCanvasPreview);

                    mRecyclerViewP.scrollToPosition(curFrameOrder);
                }


                // The visibility flag flips after either branch runs. The button bar is hidden
                // while the preview is shown.
                thumbUpdate = false;
                if (!canvasPreviewVisible) {
                    canvasPreviewVisible = true;
                } else {
                    canvasPreviewVisible = false;
                }

                buttonBarWrapper.setVisibility(canvasPreviewVisible ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

	public interface listCallback {
		boolean callback(FrameModels.FrameModel frame);
	}

	/**
	 * An id of -1 means no layout was found.
	 */
	class FitResult {
		int fitId;
		int userFitId;
		int lastId;
		FitResult(int fitId, int userFitId, int lastId) {
			this.fitId = fitId;
			this.userFitId = userFitId;
			this.lastId = lastId;
		}
	}

	/**
	 * Places images whose id is at least curImageIndex into frames. It first fills partly empty
	 * frames, rebuilds queued updateFrame entries, or appends pages up to pageNumMax.
	 */
	void allocateImage(int curImageIndex, int curFrameOrder, boolean fillOnly, boolean resetLayoutOnly, BorderSet borderSetLock, int fillLayout, int startIndex) {
		// Negative orders are treated as the first page.
		int prevFrameOrder = this.curFrameOrder;
		if (prevFrameOrder < 0)
			prevFrameOrder = 0;
		this.curFrameOrder = curFrameOrder;
		int begin = imageList.findIndex(new ImageModels.modelCallback() {
			public boolean callback(ImageModels.ImageModel item) {
				return item.id >= curImageIndex;
			}
		});
		if (begin == -1) begin = imageList.size();
		int end = imageList.size();
		String layoutContent = null;
		// Calendars and books that are short of pageNumMax keep adding pages past the last image.
		// Those pages get -1 slots, and pageNumMax still bounds the loop.
		if ((productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK")) && frameList.size() < pageNumMax) {
			layoutContent = bookLayout;
			end = 99999;
		}
		// Nothing to place: selection returns to the first page when the method ends.
		if (begin == end) {
			curFrameOrder = 0;
		}
		int nextFrameId;
		if (fillOnly) {
			int frameOrder = curFrameOrder;
			nextFrameId = frameList.get(frameOrder).id;
		}
		else if (frameList.size() > 0) {
			// Continues after the highest id so new ids never collide.
			nextFrameId = frameList.maxBy(new FrameModels.modelCallbackInt() {
				public int callback(FrameModels.FrameModel element) {
					return element.id;
				}
			}) + 1;
		}
		else {
			nextFrameId = 0;
		}
		int step = 1;
		// only frames queued for update are processed when there are any
		boolean isAddingMore;
		BorderSet usedBorderSet = borderSetLock;
		if (updateFrame.size() > 0) {
			// Queued updates replace adding: only those frames are rebuilt.
			this.curFrameOrder = frameList.indexOf(updateFrame.get(0));
			isAddingMore = false;
		}
		else {
			if (emptyFrame.size() > 0) {
				this.curFrameOrder = frameList.indexOf(emptyFrame.get(0));
				// The empty frame's position becomes the selection the method returns to at the
				// end.
				curFrameOrder = this.curFrameOrder;
			}
			isAddingMore = true;
		}
		FrameModels.FrameModel frameCache;
		// && binds tighter than ||, so while updateFrame still has entries the loop runs
		// regardless of begin, pageNumMax or isAddingMore.
		while (begin < end && (frameList.size() < pageNumMax || emptyFrame.size() > 0 || fillOnly) && isAddingMore || updateFrame.size() > 0) {
			frameCache = null;
			if (emptyFrame.size() > 0) {
				frameCache = findFrame(emptyFrame, new listCallback() {
					public boolean callback(FrameModels.FrameModel item) {
						// A frame still has room if any of its first imgAreas.size() slots holds
						// -1.
						return item.contentImg.subList(0, item.imgAreas.size()).indexOf(-1) != -1;
					}
				});
				if (frameCache != null) {
					nextFrameId = frameCache.id;
					this.curFrameOrder = frameList.indexOf(frameCache);
				}
				else {
					emptyFrame.clear();
					// Once no partly empty frame is left, the queue is dropped and a new page is
					// appended, unless the book is full.
					if (frameList.size() >= pageNumMax) break;
					this.curFrameOrder = frameList.size();
					nextFrameId = frameList.maxBy(new FrameModels.modelCallbackInt() {
						public int callback(FrameModels.FrameModel element) {
							return element.id;
						}
					}) + 1;
				}
			}
			FrameModels.FrameModel updateFrameCache = null;
			if (updateFrame.size() > 0) {
				updateFrameCache = updateFrame.get(0);
				// Removing the head is what lets the loop end.
				updateFrame.remove(0);
				nextFrameId = updateFrameCache.id;
				this.curFrameOrder = frameList.indexOf(updateFrameCache);
				frameItem = updateFrameCache;
			}
			// 确定当前处理帧的位置，以及前景背景的样式
			int frameOrderTmp = this.curFrameOrder;
			if (startIndex != 0) {
				// With a nonzero startIndex the page is placed at size - startIndex + 1, e.g. 10
				// frames and startIndex 3 give position 8. The same position is used for insertion
				// further down.
				frameOrderTmp = frameList.size() - startIndex + 1;
			}
			updateBorderPreset(frameOrderTmp, false, false);
			int borderNum;
			// The first and last pages keep the regular border set.
			if (layoutContent != null && !layoutContent.equals("photo") && frameOrderTmp != 0 && frameOrderTmp != pageNumMax - 1) {
				String imgType = "yearcal";
				if (frameOrderTmp == 1) {
					imgType = "yearcal";
				}
				else if (frameOrderTmp >= 2 && frameOrderTmp <= 13) {
					int year = AppInfo.calendarInfo.startYear;
					// Month pages count from the calendar's start month and wrap into the next
					// year, e.g. startMonth 11 at frameOrderTmp 5 gives month 14, stored as month
					// 2 of the following year with imgType "YYYY02".
					int month = AppInfo.calendarInfo.startMonth + frameOrderTmp - 2;
					while (month > 12) {
						month -= 12;
						year++;
					}
					imgType = String.format("%04d", year) + String.format("%02d", month);
				}
				else if (frameOrderTmp >= 14 && frameOrderTmp <= 34) {
					imgType = "weekcal";
				}
				else if (frameOrderTmp == pageNumMax - 2) {
					imgType = "book5-icon-00";
				}
				else {
					imgType = "icon-book5-small";
				}
				// A caller that passes no set uses the current border set, as the other pages
				// below do.
				if (usedBorderSet == null) usedBorderSet = curBorderSet;
				for (int n = 0; n < curBorderInfo.size(); n++) {
					if (curBorderInfo.get(n).imagePure.equals(imgType)) {
						// This writes into the first entry of the set itself. If no
						// border's imagePure matches, that entry stays as it was, and setNum 1
						// makes every page use that entry.
						usedBorderSet.set.set(0, n);
						break;
					}
				}
				borderNum = usedBorderSet.setNum = 1;
			}
			else {
				// canvas6 keeps a caller-supplied set, and fillOnly always keeps borderSetLock.
				if (!fillOnly && !(productName.equals("canvas6") && usedBorderSet != null)) usedBorderSet = curBorderSet;
				borderNum = usedBorderSet.setNum;
			}
			// Clamps a stale border index into the current border list.
			if (frameItem != null && frameItem.borderId >= curBorderInfo.size()) {
				frameItem.borderId = curBorderInfo.size() - 1;
			}
			// A queued frame keeps its own border.
			if (updateFrameCache != null) {
				usedBorderSet = new BorderSet();
				usedBorderSet.set = new ArrayList<>();
				usedBorderSet.set.add(frameItem.borderId);
				borderNum = usedBorderSet.setNum = 1;
			}
			// Borders cycle through the first setNum entries by page order, e.g. setNum 3 and
			// frameOrderTmp 7 use entry 1. An entry of -1 falls back to entry 0.
			int border = usedBorderSet.set.get(frameOrderTmp % borderNum);
			if (border == -1) border = usedBorderSet.set.get(0);

			// 确定图片位置和裁切
			ArrayList<Integer> contentImg = new ArrayList<>();
			ArrayList<FrameModels.FrameModel.ContentTxt> contentTxt = new ArrayList<>();
			ArrayList<FrameModels.FrameModel.FilterParams> filterImg = new ArrayList<>();
			ArrayList<Integer> rotateImg = new ArrayList<>();
			ArrayList<FrameModels.FrameModel.TransformImg> transformImg = new ArrayList<>();
			ArrayList<Integer> image_ISO = new ArrayList<>();
			ArrayList<String> model_name = new ArrayList<>();
			ArrayList<Integer> original_width = new ArrayList<>();
			ArrayList<Integer> original_height = new ArrayList<>();
			ArrayList<String> date_time = new ArrayList<>();
			char[] imgOrientationChar;
			String imgOrientation = "";
			int pickCount = 1;
			if (fillOnly || updateFrameCache != null) {
				contentImg = frameItem.contentImg;
				contentTxt = frameItem.contentTxt;
				filterImg = frameItem.filterImg;
				rotateImg = frameItem.rotateImg;
				transformImg = frameItem.transformImg;
				pickCount = frameItem.count;
				image_ISO = frameItem.image_ISO;
				model_name = frameItem.model_name;
				original_width = frameItem.original_width;
				original_height = frameItem.original_height;
				date_time = frameItem.date_time;
				FrameModels.Layout targetLayout = null;
				if (fillLayout != -1) {
					int layoutNum = curBorderInfo.get(border).layouts.size();
					// fillLayout wraps around the border's layouts, e.g. 5 with 3 layouts selects
					// 2.
					if (fillLayout >= layoutNum) {
						fillLayout %= layoutNum;
					}
					targetLayout = curBorderInfo.get(border).layouts.get(fillLayout);
				}
				else {
					targetLayout = curBorderInfo.get(border).layouts.get(0);
				}
				int l1 = targetLayout.imgPos.size();
				// Per-slot lists grow to the layout's slot count with empty placeholders. They are
				// never shrunk.
				if (l1 != contentImg.size() && l1 > contentImg.size()) {
					for (int i = contentImg.size(); i < l1; i++) {
						contentImg.add(-1);
						filterImg.add(new FrameModels.FrameModel.FilterParams());
						rotateImg.add(0);
						transformImg.add(null);
						image_ISO.add(0);
						model_name.add("");
						original_width.add(100);
						original_height.add(100);
						date_time.add("");
					}
				}
				int l2 = frameItem.layout.imgPos.size();
				int maxNum = 0;
				int minNum = 0;
				if (l1 > l2) {
					maxNum = l1;
					minNum = l2;
				}
				else {
					maxNum = l2;
					minNum = l1;
				}
				for (int i = minNum; i < maxNum; i++) {
					if (contentImg.get(i) != -1) imageList.getById(contentImg.get(i));
				}
				// new added textPos need to add content data
				ArrayList<FrameModels.Layout.TextPos> textPos = targetLayout.textPos;
				int tl1 = textPos.size();
				if (tl1 > contentTxt.size()) {
					FontInfo defaultFontInfo = new FontInfo();
					for (int i = contentTxt.size(); i < tl1; i++) {
						int[] centerList = targetLayout.textPos.get(i).size;
						// The default size is the middle entry of the allowed sizes (index 2 of
						// 5). It is then snapped to the closest allowed size.
						int centerStart = (int) Math.floor(centerList.length / 2.0f);
						String align = targetLayout.textPos.get(i).orientation == 0?"0":"1";
						//allocate book text left/right align by frame order
						if (productName.equals("book5")) {
							if (frameOrderTmp == frameList.size() - 1) {
								align = "1";
							}
							else if (frameOrderTmp > 0 && frameOrderTmp < frameList.size() - 1)
								align = "2";
						}
						if (productName.equals("photosticker")) align = "2";
						// An applied font overrides every computed default, including the
						// alignment.
						if (applyFont != null) defaultFontInfo = applyFont;
						else {
							defaultFontInfo.size = centerList[centerStart];
							defaultFontInfo.font = defaultFont;
							defaultFontInfo.color = "";
							defaultFontInfo.align = align;
						}
						// Copied into an effectively final local so the anonymous callback can
						// read it.
						FontInfo finalDefaultFontInfo = defaultFontInfo;
						contentTxt.add(new FrameModels.FrameModel.ContentTxt("", defaultFontInfo.font, minBy(textPos.get(i).size, new listCallbackInt() {
							public int callback(int element) {
								return Math.abs(element - finalDefaultFontInfo.size);
							}
						}), defaultFontInfo.color, defaultFontInfo.align));
					}
				}
				for (int i = 0; i < l1; i++) {
					ImageModels.ImageModel target;
					int orientation;
					if (contentImg.get(i) != -1)
						target = imageList.getById(contentImg.get(i));
					else target = emptyImage;
					String val = target.orientation;
					orientation = rotateImg.get(i);
					// Builds one letter per slot for layout matching. A rotation of 1 or 3 swaps P
					// and L, while S is left unchanged.
					if (!val.equals("S") && (orientation == 1 || orientation == 3))
						val = (val.equals("P")) ? "L" : "P";
					imgOrientation += val;
				}
			}
			else {
				// Keeps begin + step from passing end.
				if (begin + step > end) {
					step = end - begin;
				}
				if (frameCache != null) {
					frameItem = frameCache;
					border = frameItem.borderId;
					// Setting setNum to the full set size makes the fallback search over remaining
					// borders do nothing for this frame.
					usedBorderSet.setNum = usedBorderSet.set.size();
					contentImg = frameItem.contentImg;
					contentTxt = frameItem.contentTxt;
					filterImg = frameItem.filterImg;
					rotateImg = frameItem.rotateImg;
					transformImg = frameItem.transformImg;
					pickCount = frameItem.count;
					image_ISO = frameItem.image_ISO;
					model_name = frameItem.model_name;
					original_width = frameItem.original_width;
					original_height = frameItem.original_height;
					date_time = frameItem.date_time;
					imgOrientation = "";
					for (int i = 0; i < frameItem.imgAreas.size(); i++) {
						ImageModels.ImageModel target;
						int iid = contentImg.get(i);
						if (iid != -1) {
							target = imageList.getById(iid);
						}
						else target = emptyImage;
						String val = target.orientation;
						int orientation = rotateImg.get(i);
						if (!val.equals("S") && (orientation == 1 || orientation == 3))
							val = (val.equals("P")) ? "L" : "P";
						imgOrientation += val;
					}
					imgOrientationChar = imgOrientation.toCharArray();
					for (int i = 0; i < step; i++) {
						// Each image goes into the first free slot of the partly empty frame.
						int noneIndex = contentImg.indexOf(-1);
						int filterIndex = begin + i;
						ImageModels.ImageModel target = (filterIndex < imageList.size()) ? imageList.get(filterIndex) : null;
						// Past the end of imageList the slot stays empty.
						if (target == null) {
							target = emptyImage;
							contentImg.set(noneIndex, -1);
						}
						else contentImg.set(noneIndex, target.id);
						imgOrientationChar[noneIndex] = target.orientation.charAt(0);
						image_ISO.set(noneIndex, target.image_ISO);
						model_name.set(noneIndex, target.model_name);
						original_width.set(noneIndex, target.original_width);
						original_height.set(noneIndex, target.original_height);
						date_time.set(noneIndex, target.text);
						// reset filter and rotation of the filled slot
						if (filterImg.size() <= noneIndex)
							for (int j = filterImg.size(); j <= noneIndex; j++) filterImg.add(new FrameModels.FrameModel.FilterParams());
						filterImg.set(noneIndex, new FrameModels.FrameModel.FilterParams());
						rotateImg.set(noneIndex, 0);
						for (int j = 0; j <= noneIndex; j++) {
							if (transformImg.size() - 1 < j) transformImg.add(null);
						}
					}
					imgOrientation = new String(imgOrientationChar);
				}
				else {
					frameItem = new FrameModels.FrameModel();
					imgOrientation = "";
					for (int i = 0; i < step; i++) {
						int newIndex = begin + i;
						ImageModels.ImageModel target = (newIndex < imageList.size()) ? imageList.get(newIndex) : null;
						// A positive startIndex produces pages with only empty slots.
						if (target != null && startIndex <= 0) {
							contentImg.add(target.id);
						}
						else {
							target = emptyImage;
							contentImg.add(-1);
						}
						imgOrientation += target.orientation;
						image_ISO.add(target.image_ISO);
						model_name.add(target.model_name);
						original_width.add(target.original_width);
						original_height.add(target.original_height);
						date_time.add(target.text);
						filterImg.add(new FrameModels.FrameModel.FilterParams());
						rotateImg.add(0);
					}
				}
			}
			BorderInfo borderTarget = curBorderInfo.get(border);
			FitResult fitResult = findFitLayout(borderTarget, imgOrientation, fillOnly, resetLayoutOnly, fillLayout, frameOrderTmp);
			int fitId = fitResult.fitId;
			int userFitId = fitResult.userFitId;
			int lastId = fitResult.lastId;
			if (fitId == -1) {
				// When no layout fits, the borders after the first setNum entries are tried in
				// turn. A miss falls back to lastId.
				if (!fillOnly && usedBorderSet.setNum < usedBorderSet.set.size()) {
					// try the remaining borders of the set, falling back to the last layout
					for (int setNum = usedBorderSet.setNum; setNum < usedBorderSet.set.size(); setNum++) {
						border = usedBorderSet.set.get(setNum);
						borderTarget = curBorderInfo.get(border);
						fitResult = findFitLayout(borderTarget, imgOrientation, fillOnly, resetLayoutOnly, fillLayout, frameOrderTmp);
						fitId = fitResult.fitId;
						userFitId = fitResult.userFitId;
						if (fitId != -1) break;
						fitId = lastId;
					}
				}
				else {
					fitId = lastId;
				}
			}
			// A user-chosen layout always wins. Otherwise transforms are dropped when the layout
			// type changes, because they no longer match the slot geometry.
			if (userFitId != -1) {
				fitId = userFitId;
			}
			else if (fitId == -1 || !frameItem.layout.type.equals(borderTarget.layouts.get(fitId).type)) {
				transformImg.clear();
			}
			FrameModels.Layout layout = borderTarget.layouts.get(fitId);
			layout.borderName = borderTarget.imagePure;
			borderToOutline(layout, frameOrderTmp);
			float outlineRatio = canvasParam.outlineRatio;
			float borderRatio = canvasParam.borderRatio;
			int width = layout.size.width;
			int height = layout.size.height;
			ArrayList<FrameModels.FrameModel.ImgArea> imgAreas = new ArrayList<>();
			for (int i = 0; i < layout.imgPos.size(); i++) {
				float offsetX = 0;
				float barWidth = 0;
				float offsetY = 0;
				float barHeight = 0;
				float strokeWidth = 0;
				float strokeHeight = 0;
				// clip holds left, right, top and bottom margins. The part of each image slot that
				// lies outside them is cut off before scaling, e.g. x=10, clip[0]=20, w=100 gives
				// barWidth 10 and an area 90*borderRatio wide.
				if (layout.imgPos.get(i).x > layout.clip[0]) {
					offsetX = layout.imgPos.get(i).x - layout.clip[0];
				}
				else barWidth = layout.clip[0] - layout.imgPos.get(i).x;
				if (layout.imgPos.get(i).y > layout.clip[2]) {
					offsetY = layout.imgPos.get(i).y - layout.clip[2];
				}
				else barHeight = layout.clip[2] - layout.imgPos.get(i).y;
				if (width - layout.clip[1] > layout.imgPos.get(i).w + layout.imgPos.get(i).x) {
				}
				else strokeWidth = (layout.imgPos.get(i).w + layout.imgPos.get(i).x - width) + layout.clip[1];
				if (height - layout.clip[3] > layout.imgPos.get(i).h + layout.imgPos.get(i).y) {
				}
				else strokeHeight = (layout.imgPos.get(i).h + layout.imgPos.get(i).y - height) + layout.clip[3];
				imgAreas.add(new FrameModels.FrameModel.ImgArea(offsetX * borderRatio + outlineRatio * outlineInfo[0],
									offsetY * borderRatio + outlineRatio * outlineInfo[1],
									(layout.imgPos.get(i).w - barWidth - strokeWidth) * borderRatio,
									(layout.imgPos.get(i).h - barHeight - strokeHeight) * borderRatio));
			}
			frameItem.id = nextFrameId;
			frameItem.width = width;
			frameItem.height = height;
			frameItem.borderImg = new FrameModels.FrameModel.BorderImg(false, "");
			frameItem.addOnImg = "";
			frameItem.thumbURL = null;
			frameItem.thumbNeedUpdate = true;
			frameItem.borderId = border;
			frameItem.layout = layout;
			frameItem.layoutId = fitId;
			frameItem.contentImg = contentImg;
			frameItem.filterImg = filterImg;
			frameItem.rotateImg = rotateImg;
			frameItem.transformImg = transformImg;
			frameItem.contentTxt = contentTxt;
			frameItem.imgAreas = imgAreas;
			frameItem.count = pickCount;
			frameItem.image_ISO = image_ISO;
			frameItem.model_name = model_name;
			frameItem.original_width = original_width;
			frameItem.original_height = original_height;
			frameItem.date_time = date_time;
			frameItem.checked = false;
			frameItem.uploaded = false;
			frameItem.lowRes = false;
			frameItem.needUpdate = false;
			//if fillOnly, no need to save array
			if (fillOnly) break;
			// Queued frames are already in frameList and are not added again.
			if (updateFrameCache == null) {
				if (startIndex == 0) frameList.add(frameItem);
				else frameList.add(frameList.size() - startIndex + 1, frameItem);
				// Cleared so the next pass builds a new frame.
				frameItem = null;
				begin += step;
				this.curFrameOrder++;
				nextFrameId++;
			}
		}
		insertDelta = 0;
		emptyFrame.clear();
		// If pages ran out while images remain, the previous selection is restored. Otherwise the
		// requested order is used, shifted by startIndex, and then clamped into the frame list.
		if (this.curFrameOrder == pageNumMax && begin < imageList.size()) this.curFrameOrder = prevFrameOrder;
		else if (startIndex == 0) this.curFrameOrder = curFrameOrder;
		else this.curFrameOrder = curFrameOrder - startIndex + 1;
		if (this.curFrameOrder < 0) this.curFrameOrder = 0;
		if (this.curFrameOrder >= frameList.size()) this.curFrameOrder = frameList.size() - 1;
		updateBorderPreset(this.curFrameOrder, false, false);
		frameItem = frameList.get(this.curFrameOrder);
		updateFrameInCanvas();
	}

    /**
     * Returns layout indexes into borderInfo.layouts; fitId and userFitId stay -1 when nothing
     * matches.
     */
    FitResult findFitLayout(ImagePreview.BorderInfo borderInfo, String type, boolean userDefined, boolean autoMode, int userLayoutId, int frameOrder) {
        int layoutNum = borderInfo.layouts.size();
        FrameModels.Layout curLayout = frameItem.layout;
        ArrayList<Integer> fitMatch = new ArrayList<>();
        ArrayList<Integer> sideMatch = new ArrayList<>();
        ArrayList<Integer> layoutSet = new ArrayList<>();
        int fitId = -1;
        int sideFit = -1;
        int lastId;

        // First collect available layout
        if (userLayoutId == -1) {
            if (productGroup.equals("GROUP_CALENDAR")) {
                // Single-image calendar borders take their candidates from the odd or even preset
                // by frame order; other borders use every layout.
                if (frameOrder != 0 && borderInfo.layouts.get(0).imgPos.size() <= 1) {
                    if (frameOrder % 2 == 1) {
                        layoutSet.clear();
                        for (int n = 0; n < curLayoutSetOdd.length; n++) {
                            layoutSet.add(curLayoutSetOdd[n]);
                        }
                    } else {
                        layoutSet.clear();
                        for (int n = 0; n < curLayoutSetEven.length; n++) {
                            layoutSet.add(curLayoutSetEven[n]);
                        }
                    }
                    layoutNum = layoutSet.size();
                } else {
                    layoutSet.clear();
                    for (int n = 0; n < layoutNum; n++) {
                        layoutSet.add(n);
                    }
                }
            } else {
                layoutSet.clear();
                for (int n = 0; n < layoutNum; n++) {
                    layoutSet.add(n);
                }
            }
        } else {
            if (userLayoutId >= layoutNum) {
                // Wraps an out-of-range user choice, e.g. userLayoutId 7 with 5 layouts selects layout
                // 2.
                userLayoutId = userLayoutId % layoutNum;
            }
            layoutSet.clear();
            layoutSet.add(userLayoutId);
            layoutNum = 1;
        }

        // For auto mode with a multi-image layout, only take the current layout
        if (autoMode && curLayout.imgPos.size() > 1) {
            layoutSet.clear();
            layoutSet.add(frameItem.layoutId);
            layoutNum = 1;
        }

        // Scan to find match
        int sw = 0;
        while (sw < layoutNum) {
            int layoutIdx = layoutSet.get(sw);
            String tmpType = "";
            // Only the characters at even positions are compared, so a layout type "P1L2S3" is
            // matched as "PLS".
            for (int s = 0; s < borderInfo.layouts.get(layoutIdx).type.length(); s += 2) {
                tmpType += borderInfo.layouts.get(layoutIdx).type.charAt(s);
            }
            if (type.equals(tmpType)) {
                fitMatch.add(layoutIdx);
            }
            if (tmpType.contains("S")) {
                sideMatch.add(layoutIdx);
            }
            // In manual mode with a user-defined layout, the scan stops at the first full type
            // match, so fitMatch and sideMatch hold only the layouts scanned up to it.
            if (!autoMode && userDefined) {
                if (curLayout.type.equals(borderInfo.layouts.get(layoutIdx).type)) {
                    sideFit = layoutIdx;
                    break;
                }
            }
            sw++;
        }

        if (fitMatch.size() > 0) {
            // Rotates among equal matches by frame order, e.g. 3 matches and frameOrder 4 pick the
            // second match.
            fitId = fitMatch.get(frameOrder % fitMatch.size());
        }
        if (sideMatch.size() > 0) {
            lastId = sideMatch.get(frameOrder % sideMatch.size());
        } else {
            // Without any side layout the last candidate is used.
            lastId = layoutSet.get(layoutNum - 1);
        }
        return new FitResult(fitId, sideFit, lastId);
    }

    void borderToOutline(FrameModels.Layout layout, int order) {
        // -1 means the current frame.
        if (order == -1) {
            order = curFrameOrder;
        }
        if (productGroup.equals("GROUP_BOOK")) {
            // Books with both side outlines mirror the sides by product: products 2 and 4 use the
            // left clip on odd orders, products 3 and 6 use the right. Other products keep the
            // previous clipInfo.
            if (layout.outlineNameL.length() > 0 && layout.outlineNameR.length() > 0) {
                if (ProductInfo.curProduct.productId != 3 && ProductInfo.curProduct.productId != 6) {
                    if (ProductInfo.curProduct.productId == 2 || ProductInfo.curProduct.productId == 4) {
                        if (order % 2 == 1) {
                            clipInfo = ClipInfo.book2.left;
                        } else {
                            clipInfo = ClipInfo.book2.right;
                        }
                    }
                } else if (order % 2 == 1) {
                    clipInfo = ClipInfo.book3.right;
                } else {
                    clipInfo = ClipInfo.book3.left;
                }
                // Border 0 and product 5 are never clipped.
                if (frameItem.borderId == 0 || ProductInfo.curProduct.productId == 5) {
                    clipInfo = new int[]{0, 0, 0, 0};
                }
            } else if (order == 0) {
                clipInfo = new int[]{0, 0, 0, 0};
            } else if (ProductInfo.curProduct.productId != 3 && ProductInfo.curProduct.productId != 6) {
                if (ProductInfo.curProduct.productId == 2 || ProductInfo.curProduct.productId == 4) {
                    clipInfo = ClipInfo.book2.left;
                }
            } else {
                clipInfo = ClipInfo.book3.left;
            }
        }
        // Pick the outline (and clip) of the matching page side
        int[] outlineImg;
        if (productGroup.equals("GROUP_BOOK") && layout.clipL[0] >= 0.0F && layout.clipR[0] >= 0.0F) {
            if (ProductInfo.curProduct.productId != 3 && ProductInfo.curProduct.productId != 6) {
                if (order % 2 == 1) {
                    // layout.clip is overwritten here, so later reads of the layout see the side
                    // chosen for this order.
                    layout.clip = layout.clipL;
                    outlineImg = layout.outlineImgL;
                } else {
                    layout.clip = layout.clipR;
                    outlineImg = layout.outlineImgR;
                }
            } else if (order % 2 == 1) {
                layout.clip = layout.clipR;
                outlineImg = layout.outlineImgR;
            } else {
                layout.clip = layout.clipL;
                outlineImg = layout.outlineImgL;
            }
        } else if (ProductInfo.curProduct.productName.equals("book5")) {
            if (order % 2 == 1) {
                outlineImg = layout.outlineImgL;
            } else {
                outlineImg = layout.outlineImgR;
            }
        } else {
            outlineImg = layout.outlineImg;
        }
        float outlineRatio = canvasParam.outlineRatio;
        float clippedWidth = layout.size.width - layout.clip[0] - layout.clip[1];
        float clippedHeight = layout.size.height - layout.clip[2] - layout.clip[3];
        float widthRatio = outlineImg[2] * outlineRatio / clippedWidth;
        float heightRatio = outlineImg[3] * outlineRatio / clippedHeight;
        // The smaller ratio makes the outline fit both sides of the clipped area, e.g. an outline
        // of 1000x800 at ratio 1 over a clipped 2000x1000 gives 0.5 and 0.8, so 0.5.
        canvasParam.borderRatio = widthRatio < heightRatio ? widthRatio : heightRatio;
        outlineInfo = outlineImg;
    }

    void updateFrameInCanvas() {
        // Each frame gets its own canvas; with an empty frame list canvasNum keeps its old value.
        frameInCanvas.clear();
        int size = frameList.size();
        if (size > 0) {
            canvasNum = size;
            for (int n = 0; n < canvasNum; n++) {
                frameInCanvas.add(new Integer[]{n});
            }
        }
        genPageNameList();
    }

    void updateBorderPreset(int order, boolean lastInSet, boolean redraw) {
        // Order 0 or below takes the cover borders, the last page the back borders, and any other
        // page the page borders; a list is only switched in when it is non-empty and differs from
        // the current one.
        if (order <= 0) {
            if (curBorderInfoCover.size() > 0 && !curBorderInfo.equals(curBorderInfoCover)) {
                curBorderInfo = curBorderInfoCover;
                updateBorder = true;
            }
        } else if (order + 1 == pageNumMax) {
            if (curBorderInfoBack.size() > 0 && !curBorderInfo.equals(curBorderInfoBack)) {
                curBorderInfo = curBorderInfoBack;
                updateBorder = true;
            }
        } else if (curBorderInfoPage.size() > 0 && !curBorderInfo.equals(curBorderInfoPage)) {
            curBorderInfo = curBorderInfoPage;
            updateBorder = true;
        }
        if (updateBorder) {
            updateBorderSet();
            if (mAdapter != null) {
                // The adapter refresh is posted to the UI thread because this method is not bound
                // to it.
                Main.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImagePreview.this.mAdapter.notifyDataSetChanged();
                    }
                });
            }
            // The only case without a redraw: uploading with forceKeepBorderUI set and the frame
            // not last in its set.
            if (upload && lastInSet && forceKeepBorderUI) {
                if (redraw) {
                    prepareFrameCallback();
                }
            } else if (redraw) {
                prepareFrameCallback();
            }
        } else if (redraw) {
            prepareFrameCallback();
        }
    }

    void updateBorderSet() {
        ArrayList<BorderColorInfo.BorderColor> list = BorderColorInfo.border.get(ProductInfo.curProduct.id);
        String[] set = list.get(defaultBorder).set;
        // A setNum of -1 means the whole set counts.
        int setNum = list.get(defaultBorder).setNum != -1 ? list.get(defaultBorder).setNum : set.length;
        if (curBorderInfo.equals(curBorderInfoPage) && list.get(defaultBorder).pageSet.length != 0) {
            set = list.get(defaultBorder).pageSet;
            setNum = list.get(defaultBorder).pageSetNum != -1 ? list.get(defaultBorder).pageSetNum : set.length;
        }
        curBorderSet = new BorderSet();
        ArrayList<Integer> borderIds = new ArrayList<>();
        for (int n = 0; n < set.length; n++) {
            for (int b = 0; b < curBorderInfo.size(); b++) {
                // Names are mapped to border indexes by imagePure, first match only; names with no
                // border are dropped.
                if (curBorderInfo.get(b).imagePure.equals(set[n])) {
                    borderIds.add(b);
                    break;
                }
            }
        }
        // The set is never empty: with no match it falls back to border 0.
        if (borderIds.size() == 0) {
            borderIds.clear();
            borderIds.add(0);
        }
        curBorderSet.set = borderIds;
        curBorderSet.setNum = setNum;
    }

    void switchFrame(boolean keepFocus) {
        // Ignored while a frame is being drawn; drawing is set true below.
        if (!drawing) {
            if (!upload && !goCanvasPreview) {
                // The spinner starts only on the first switch or when switchDiff has reached
                // AppInfo.spinnerThreshold.
                if (switchStart == 0L || switchDiff >= AppInfo.spinnerThreshold) {
                    Main.mSpinner.start();
                }
                switchStart = System.currentTimeMillis();
            }
            if (keepFocus) {
                focusFrame = curFrameOrder;
                // Finds the canvas holding the current frame; if none holds it, curCanvas is left
                // as it was.
                for (int n = 0; n < canvasNum; n++) {
                    if (Arrays.asList(frameInCanvas.get(n)).indexOf(curFrameOrder) != -1) {
                        curCanvas = n;
                        break;
                    }
                }
                frameSet = frameInCanvas.get(curCanvas);
            } else {
                frameSet = frameInCanvas.get(curCanvas);
                // Without keepFocus the focus goes to the last frame of the canvas.
                focusFrame = frameSet[frameSet.length - 1];
            }
            drawing = true;
            updateAllFrames = true;
            frameSetIndex = 0;
            curFrameOrder = frameSet[frameSetIndex];
            prepareFrame(false);
        }
    }

    void prepareFrame(boolean lastFrame) {
        if (frameSet != null && frameSet.length > 0) {
            // The border update is told the frame is last in its set at the final index or when
            // lastFrame is forced.
            if (frameSetIndex != frameSet.length - 1 && !lastFrame) {
                updateBorderPreset(curFrameOrder, false, true);
            } else {
                updateBorderPreset(curFrameOrder, true, true);
            }
        }
    }

    void prepareFrameCallback() {
        frameItem = frameList.get(curFrameOrder);
        drawFrame(false);
    }

    void drawFrame(boolean keepImageFocus) {
        txtId = 0;
        if (canvasCrop) {
            switch (frameItem.layout.sid) {
                case 8020:
                    canvasExtendRatio[0] = AppInfo.canvas2_ratio_S;
                    canvasExtendRatio[1] = 1.0F;
                    canvasExtendRatio[2] = 0.0F;
                    break;
                case 8021:
                    // Factor r * 3 / (2r + 1), e.g. r = 0.9 gives 2.7 / 2.8 = 0.964. Layout sids not
                    // listed leave the previous ratios.
                    canvasExtendRatio[0] = AppInfo.canvas2_ratio_S * 3.0F / (AppInfo.canvas2_ratio_S * 2.0F + 1.0F);
                    canvasExtendRatio[1] = 1.0F;
                    canvasExtendRatio[2] = 0.0F;
                    break;
                case 8040:
                    canvasExtendRatio[0] = AppInfo.canvas2_ratio_L;
                    canvasExtendRatio[1] = 0.9817F;
                    canvasExtendRatio[2] = 1.0F;
                    break;
                case 8041:
                    canvasExtendRatio[0] = AppInfo.canvas2_ratio_L;
                    canvasExtendRatio[1] = 0.9817F;
                    canvasExtendRatio[2] = 0.0F;
                    break;
                case 8042:
                    canvasExtendRatio[0] = AppInfo.canvas2_ratio_S * 3.0F / (AppInfo.canvas2_ratio_S * 2.0F + 1.0F);
                    canvasExtendRatio[1] = 1.0186F;
                    canvasExtendRatio[2] = 0.0F;
                    break;
                case 8043:
                    canvasExtendRatio[0] = AppInfo.canvas2_ratio_L * 3.0F / (AppInfo.canvas2_ratio_L * 2.0F + 1.0F);
                    canvasExtendRatio[1] = 0.9817F;
                    canvasExtendRatio[2] = 0.0F;
                    break;
                default:
                    break;
            }
        }
        if (keepImageFocus) {
            focusImage = imgId;
        } else {
            // By default the focus is on the last image box.
            focusImage = frameItem.imgAreas.size() - 1;
        }
        FrameModels.Layout layout = frameItem.layout;
        int calendarType = -1;
        borderToOutline(layout, -1);
        if (focusFrame == curFrameOrder) {
            prepareText();
            // Scroll range runs from 0 to one unit height per text item.
            textScroll = new int[]{0, textContentUnitHeight * frameItem.contentTxt.size()};
        }
        if (userEditMode) {
            frameItem.checked = true;
        }
        curCtxIndex = -1;

        // Find the border this layout belongs to
        int borderId = 0;
        boolean found = false;
        for (int b = 0; b < curBorderInfo.size(); b++) {
            ArrayList<FrameModels.Layout> layouts = curBorderInfo.get(b).layouts;
            // A layout without a border name is found by its image among the border layouts;
            // otherwise by the border's imagePure.
            if (layout.borderName.length() == 0) {
                for (int n = 0; n < layouts.size(); n++) {
                    if (layout.image.equals(layouts.get(n).image)) {
                        borderId = b;
                        found = true;
                        break;
                    }
                }
            } else if (layout.borderName.equals(curBorderInfo.get(b).imagePure)) {
                borderId = b;
                found = true;
                break;
            }
            if (found) {
                break;
            }
        }
        frameItem.borderId = borderId;
        boolean net;
        if (curBorderInfo.get(borderId).net == 1) {
            net = true;
        } else {
            net = false;
        }
        // An unmatched layout keeps border 0 but is always loaded from the border path.
        if (!found) {
            new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_net_border_not_found).show();
            net = true;
        }
        frameItem.borderImg = new FrameModels.FrameModel.BorderImg(net, getBorderName(net, layout.image));
        String imagePure = curBorderInfo.get(borderId).imagePure;
        // && binds tighter than ||, so the calendar-group test needs a frame order above 0, but a
        // useCalendar border or a "yearcal" name turns the add-on on in any group and on any
        // frame.
        boolean useAddOn = productGroup.equals("GROUP_CALENDAR") && curFrameOrder > 0 || curBorderInfo.get(borderId).useCalendar == 1
                || imagePure.contains("yearcal");
        String addOnName = "";
        if (useAddOn) {
            int year;
            int month;
            String calendarMode;
            String prefix;
            if (productGroup.equals("GROUP_CALENDAR")) {
                year = AppInfo.calendarInfo.startYear;
                // Two consecutive frame orders share one month: Math.round rounds half up, so with
                // startMonth 11, order 3 gives 11 + 2 - 1 = 12 and order 5 gives 11 + 3 - 1 = 13,
                // which the loop below wraps to month 1 of the next year.
                month = AppInfo.calendarInfo.startMonth + Math.round(curFrameOrder / 2.0F) - 1;
                int typeIndex;
                // Names starting with "nuphoto" take the type from characters 18 to 22, capped at
                // index 3; other names from characters 10 to 12.
                if (layout.image.substring(0, 7).equals("nuphoto")) {
                    typeIndex = Arrays.asList(AppInfo.calendarInfo.typeNameOld).indexOf(layout.image.substring(18, 22));
                    if (typeIndex > 3) {
                        typeIndex = 3;
                    }
                } else {
                    typeIndex = Arrays.asList(AppInfo.calendarInfo.typeName).indexOf(layout.image.substring(10, 12));
                }
                prefix = AppInfo.calendarInfo.prefix[typeIndex];
                addOnInfo = new float[]{AppInfo.calendarInfo.xPos[typeIndex], AppInfo.calendarInfo.yPos[typeIndex], 1.0F};
                calendarMode = AppInfo.calendarInfo.useLunar ? "C" : "D";
                while (month > 12) {
                    month -= 12;
                    year++;
                }
            } else if (curBorderInfo.get(borderId).useCalendar == 1) {
                // Border name starts with yyyyMM
                year = Integer.parseInt(imagePure.substring(0, 4));
                month = Integer.parseInt(imagePure.substring(4, 6));
                switch (layout.image.substring(4, 8)) {
                    case "9261":
                        calendarType = 0;
                        break;
                    case "9262":
                        calendarType = 1;
                        break;
                    case "9263":
                        calendarType = 2;
                        break;
                    case "9264":
                        calendarType = 3;
                        break;
                    case "9265":
                        calendarType = 4;
                        break;
                    default:
                        break;
                }
                // Types 0 to 2 share the "Back" add-on; any other type gets an empty prefix and
                // keeps the previous addOnInfo.
                if (calendarType != 0 && calendarType != 1 && calendarType != 2) {
                    if (calendarType != 3) {
                        if (calendarType != 4) {
                            prefix = "";
                        } else {
                            addOnInfo = new float[]{77.0F, 1270.0F, 0.84F};
                            prefix = "Landscape";
                        }
                    } else {
                        addOnInfo = new float[]{97.0F, 1902.0F, 0.84F};
                        prefix = "Square";
                    }
                } else {
                    addOnInfo = new float[]{0.0F, -12.0F, 0.84F};
                    prefix = "Back";
                }
                calendarMode = "C";
            } else {
                // Year-calendar borders outside both cases use a fixed name from the start year
                // and month, zero-padded to four and two digits.
                addOnName = "cal_" + String.format("%04d", AppInfo.calendarInfo.startYear)
                        + String.format("%02d", AppInfo.calendarInfo.startMonth) + ".png";
                addOnInfo = new float[]{31.0F, 66.0F, 1.0F};
                calendarMode = "";
                year = 0;
                month = 0;
                prefix = "";
            }
            if (addOnName.length() == 0) {
                String base = prefix + "_" + year;
                // "Back" names join year and month with no separator; the others add the month,
                // the mode and "_text", and "Square" always uses mode "D".
                if (prefix.equals("Back")) {
                    addOnName = base + String.format("%02d", month) + ".png";
                } else {
                    String mode = prefix.equals("Square") ? "D" : calendarMode;
                    addOnName = base + "_" + String.format("%02d", month) + "_" + mode + "_text.png";
                }
            }
            frameItem.addOnImg = "addOn/" + addOnName;
        } else {
            frameItem.addOnImg = "";
        }
        // The border is loaded off the calling thread; the thread reads frameItem when it runs,
        // not when it is created.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImagePreview.this.mCanvas.loadBorder(ImagePreview.this.frameItem.borderImg.net,
                        ImagePreview.this.frameItem.borderImg.name, ImagePreview.this.frameItem.addOnImg);
            }
        }).start();
    }

    void loadBorderDone() {
        imgId = 0;
        // One image id per image box, copied from contentImg; loading starts at box 0.
        imageSet = new int[frameItem.imgAreas.size()];
        for (int n = 0; n < imageSet.length; n++) {
            imageSet[n] = frameItem.contentImg.get(n).intValue();
        }
        lastIdInFrame = frameItem.imgAreas.size() - 1;
        loadImages();
    }

    String getBorderName(boolean net, String image) {
        if (net) {
            // Net borders come from borderPath; the others from the "border/" folder.
            return borderPath + "/" + image;
        }
        return "border/" + image;
    }

    void loadImages() {
        int imageId = imageSet[imgId];
        Util.updateLog("Load image #" + imageId + " on frame #" + curFrameOrder + " image box #" + imgId);
        // An id of -1 marks an empty box, drawn with emptyImage.
        if (imageId != -1) {
            imageItem = imageList.getById(imageSet[imgId]);
        } else {
            imageItem = emptyImage;
        }
        mCanvas.loadImage(imageItem.URL);
        prepareImage();
    }

    void prepareImage() {
        FrameModels.Layout layout = frameItem.layout;
        // The stored rotation is applied before the image is drawn.
        rotateImage(frameItem.rotateImg.get(imgId).intValue());
        drawImage(layout, 0, true);
    }

    /**
     * Key function for minBy. A lower return value means a better match.
     */
    public interface listCallbackInt {
        int callback(int index);
    }

    void rotateImage(int rotateMode) {
        // Modes 1 and 3 are quarter turns, so width and height swap.
        if (rotateMode == 1 || rotateMode == 3) {
            canvasParam.widthRot = imageItem.height;
            canvasParam.heightRot = imageItem.width;
        } else {
            canvasParam.widthRot = imageItem.width;
            canvasParam.heightRot = imageItem.height;
        }
        curCtxIndex = imgId;
        mCanvas.rotateImage(imageItem.exifOrientation, frameItem.rotateImg.get(imgId));
        if (canvasCrop) {
            FrameModels.Layout.ImgPos imgPos = frameItem.layout.imgPos.get(imgId);
            float canvasRatio = imgPos.w/ canvasParam.widthRot;
            float imgRatioTmp = imgPos.h/ canvasParam.heightRot;
            if (!(canvasRatio > imgRatioTmp)) {
                canvasRatio = imgRatioTmp;
            }
            float wiTmp = imgPos.w/ canvasRatio;
            float heTmp = imgPos.h/ canvasRatio;
            if (wiTmp > heTmp) heTmp = wiTmp;
            // The margin is half of the part of the longer side that canvasExtendRatio[0] leaves
            // out, and the other margin scales it by canvasExtendRatio[1]. For example, a side of
            // 1000 with ratios 0.9 and 0.5 gives margins of 50 and 25. canvasExtendRatio[2] picks
            // which axis gets which.
            wiTmp = heTmp * (1 - canvasExtendRatio[0]) * 0.5f;
            heTmp = wiTmp * canvasExtendRatio[1];
            if (canvasExtendRatio[2] == 0) {
                canvasExtend[0] = (int) Math.ceil(wiTmp);
                canvasExtend[1] = (int) Math.ceil(heTmp);
            } else {
                canvasExtend[0] = (int) Math.ceil(heTmp);
                canvasExtend[1] = (int) Math.ceil(wiTmp);
            }
        }
    }

    void drawImage(FrameModels.Layout curLayout, int imgMod, boolean autoNext) {
        // rotateImage records curCtxIndex, so the canvas is only re-rotated when it was last
        // prepared for a different image.
        if (curCtxIndex != imgId) rotateImage(frameItem.rotateImg.get(imgId));

        int canvasWidth = canvasParam.widthRot - canvasExtend[0] * 2;
        int canvasHeight = canvasParam.heightRot - canvasExtend[1] * 2;

        FrameModels.Layout.ImgPos imgPos = curLayout.imgPos.get(imgId);
        // canvasRatio > imgRatio means the slot's width is the limit, so the source rect spans the
        // full width and is centred vertically. For example, with a 1000x800 area and a 500x200
        // slot, the ratios are 0.5 and 0.25, the height used is 200/0.5 = 400, y = (800-400)/2 =
        // 200 and hf = 400.
        float canvasRatio = imgPos.w/ (float) canvasWidth, imgRatio = imgPos.h/ (float) canvasHeight;

        boolean customView = false;
        ArrayList<FrameModels.FrameModel.TransformImg> imgInit = frameItem.transformImg;

        // Pad with nulls so that get/set at imgId never go out of range. A null marks an image
        // with no stored transform yet.
        for (int i = 0; i <= imgId; i++) {
            if (i > (imgInit.size() - 1)) imgInit.add(null);
        }

        if ((productName.equals("canvas2") || productName.equals("canvas4") || productName.equals("canvas4_US") || productName.equals("canvas4_USsp")) &&
                imgInit.get(imgId) != null) {
            FrameModels.FrameModel.TransformImg initImg = imgInit.get(imgId);
            if (canvasRatio > imgRatio) {
                initImg.wf = canvasWidth;
                initImg.hf = canvasHeight - Math.round((canvasHeight - imgPos.h / canvasRatio) * 0.5f)  * 2;
            } else {
                initImg.wf = canvasWidth - Math.round((canvasWidth - imgPos.w / imgRatio) * 0.5f) * 2;
                initImg.hf = canvasHeight;
            }
            initImg.r = (float) initImg.wf / initImg.w;

            imgInit.set(imgId, initImg);
            frameItem.transformImg = imgInit;

            // If the stored crop reaches into the extend margin of the full rotated image, the
            // transform is rebuilt below and the thumbnail is flagged for redraw.
            if (initImg.x < canvasExtend[0] || initImg.x + initImg.w > initImg.wo - canvasExtend[0] ||
                    initImg.y < canvasExtend[1] || initImg.y + initImg.h > initImg.ho - canvasExtend[1]) {
                customView = true;
            }
            if (customView) frameItem.thumbNeedUpdate = true;
        }

        // imgMod 2 always resets the transform, and imgMod 0 resets it only when none is stored.
        // Any other value keeps the stored one unless customView is set.
        if (imgMod == 2 || (imgMod == 0 && imgInit.get(imgId) == null) || customView) {
            // init image
            FrameModels.FrameModel.TransformImg initImg = new FrameModels.FrameModel.TransformImg(0, 0, 0, 0, 0, 0, 0, 0, 1f);
            if (canvasRatio > imgRatio) {
                initImg.x = 0;
                initImg.y = Math.round((canvasHeight - imgPos.h/ canvasRatio) * 0.5f);
                initImg.wf = canvasWidth;
                initImg.hf = canvasHeight - initImg.y * 2;
            } else {
                initImg.x = Math.round((canvasWidth - imgPos.w/ imgRatio) * 0.5f);
                initImg.y = 0;
                initImg.wf = canvasWidth - initImg.x * 2;
                initImg.hf = canvasHeight;
            }
            initImg.wo = canvasParam.widthRot;
            initImg.ho = canvasParam.heightRot;
            initImg.w = initImg.wf;
            initImg.h = initImg.hf;
            initImg.r = 1f;
            // The fit was computed inside the area without margins, so shift it back into full
            // rotated-image coordinates.
            initImg.x += canvasExtend[0];
            initImg.y += canvasExtend[1];

            imgInit.set(imgId, initImg);
            frameItem.transformImg = imgInit;
        }

        FrameModels.FrameModel.TransformImg imgViewTrans = imgInit.get(imgId);
        FrameModels.Layout.ImgPos imgViewPos = curLayout.imgPos.get(imgId);
        // Rectangles are given as left, top, right, bottom.
        float[] srcCoord = {imgViewTrans.x, imgViewTrans.y, imgViewTrans.x + imgViewTrans.w, imgViewTrans.y + imgViewTrans.h};
        float[] dstCoord = {imgViewPos.x, imgViewPos.y, imgViewPos.x + imgViewPos.w, imgViewPos.y + imgViewPos.h};
        mCanvas.drawImage(srcCoord, dstCoord);

        // The chain draws each image slot in turn through loadImages. After lastIdInFrame it
        // returns imgId to focusImage and finishes through loadOutline, which always reaches
        // drawCanvas when a layout exists.
        if (autoNext) {
            if (imgId == lastIdInFrame) {
                imgId = focusImage;
                if (!upload && mAdapterF != null) {
                    // RecyclerView adapters must be notified on the main thread, and this method
                    // is not bound to it.
                    Main.mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mAdapterF.notifyDataSetChanged();
                        }
                    });
                }
                loadOutline();
            } else {
                imgId += 1;
                loadImages();
            }
        }
    }

    void prepareText() {
        FrameModels.Layout layout = frameItem.layout;
        ArrayList<FrameModels.Layout.TextPos> postText = layout.textPos;
        ArrayList<FrameModels.FrameModel.ContentTxt> contentText = frameItem.contentTxt;
        if (contentText.size() == 0 && layout.imgPos.size() == 1 && postText.size() == 1) {
            String textAlign = "0";
            if (postText.get(0).orientation != 0) textAlign = "1";
            // For book5, the last page uses align "1" and inner pages use "2". The first page
            // keeps the orientation-based value.
            if (productName.equals("book5")) {
                if (curFrameOrder == (frameList.size() - 1)) {
                    textAlign = "1";
                } else if (curFrameOrder > 0 && curFrameOrder < (frameList.size() - 1)) {
                    textAlign = "2";
                }
            }
            if (productName.equals("photosticker")) textAlign = "2";

            // Get default font-style
            final FontInfo defaultFontInfo = (applyFont == null) ? new FontInfo() : applyFont;
            if (applyFont == null) {
                // Get fontsize by font list
                int sizeTmp = (int) Math.floor(postText.get(0).size.length * 0.5f);
                int textSize = postText.get(0).size[sizeTmp];
                defaultFontInfo.size = textSize;
                defaultFontInfo.font = defaultFont;
                defaultFontInfo.color = "";
                defaultFontInfo.align = textAlign;
            }
            // If use DateText
            ImageModels.ImageModel textImage = (frameItem.contentImg.get(0) == -1) ? emptyImage : imageList.getById(frameItem.contentImg.get(0));
            String defaultText = "";
            if (useDate) defaultText = textImage.text + " ";
            contentText = new ArrayList<>();
            // minBy picks the listed size closest to the default size. With applyFont set, the
            // nearest allowed size to the applied font is used, and textAlign is ignored in favour
            // of applyFont.align.
            contentText.add(new FrameModels.FrameModel.ContentTxt(defaultText, defaultFontInfo.font, minBy(postText.get(0).size, new listCallbackInt() {
                @Override
                public int callback(int val) {
                    return Math.abs(val - defaultFontInfo.size);
                }
            }), defaultFontInfo.color, defaultFontInfo.align));

            frameItem.contentTxt = contentText;
        } else if(contentText.size() < postText.size()) {
            for (int i = contentText.size(); i < postText.size(); i++) {
                String textAlign = "1";
                if (postText.get(i).orientation == 0) textAlign = "0";
                if (productName.equals("book5")) {
                    if (curFrameOrder == (frameList.size() - 1)) {
                        textAlign = "1";
                    } else if (curFrameOrder > 0 && curFrameOrder < (frameList.size() - 1)) {
                        textAlign = "2";
                    }
                }
                if (productName.equals("photosticker")) textAlign = "2";

                // Get default font-style
                final FontInfo defaultFontInfo = (applyFont == null) ? new FontInfo() : applyFont;
                if (applyFont == null) {
                    // Get fontsize by font list
                    int sizeTmp = (int) Math.floor(postText.get(i).size.length * 0.5f);
                    int textSize = postText.get(i).size[sizeTmp];
                    defaultFontInfo.size = textSize;
                    defaultFontInfo.font = defaultFont;
                    defaultFontInfo.color = "";
                    defaultFontInfo.align = textAlign;
                }
                String defaultText = "";

                contentText.add(new FrameModels.FrameModel.ContentTxt(defaultText, defaultFontInfo.font, minBy(postText.get(i).size, new listCallbackInt() {
                    @Override
                    public int callback(int val) {
                        return Math.abs(val - defaultFontInfo.size);
                    }
                }), defaultFontInfo.color, defaultFontInfo.align));
            }
            contentText = frameItem.contentTxt;
        }
        // Date text is filled in later if the single text is still empty. The frame is then marked
        // for re-upload and thumbnail refresh.
        if (layout.imgPos.size() == 1 && postText.size() == 1 && useDate) {
            if (frameItem.contentTxt.size() > 0 && frameItem.contentTxt.get(0).text.length() == 0) {
                // If use DateText
                ImageModels.ImageModel textImage = (frameItem.contentImg.get(0) == -1) ? emptyImage : imageList.getById(frameItem.contentImg.get(0));
                frameItem.contentTxt.get(0).text = textImage.text + " ";
                frameItem.uploaded = false;
                frameItem.thumbNeedUpdate = true;
            }
        }

        // Both branches above leave contentText at least as long as postText, so get(i) stays in
        // range. A negative height marks vertical text.
        for (int i = 0; i < postText.size(); i++) {
            boolean textPosVer = (postText.get(i).h < 0);
            if (contentText.get(i).color.length() == 0) {
                if (textPosVer && !productGroup.equals("GROUP_PHOTOSTICKER")) {
                    contentText.get(i).color = AppInfo.fontColor[8];
                } else {
                    contentText.get(i).color = AppInfo.fontColor[0];
                }
            }
        }
    }

    void loadOutline() {
        FrameModels.Layout layout = frameItem.layout;
        if (layout != null) {
            if (productGroup.equals("GROUP_BOOK") && layout.outlineNameL.length() > 0 && layout.outlineNameR.length() > 0) {
                // For book products, the outline side follows page parity. Ids 3 and 6 put odd
                // pages on the right, ids 2, 4 and 5 put them on the left, and other ids keep
                // outlineName unchanged.
                if (ProductInfo.curProduct.productId == 3 || ProductInfo.curProduct.productId == 6) {
                    if (curFrameOrder % 2 == 1) {
                        layout.outlineName = layout.outlineNameR;
                    } else {
                        layout.outlineName = layout.outlineNameL;
                    }
                } else if (ProductInfo.curProduct.productId == 2 || ProductInfo.curProduct.productId == 4 || ProductInfo.curProduct.productId == 5) {
                    if (curFrameOrder % 2 == 1) {
                        layout.outlineName = layout.outlineNameL;
                    } else {
                        layout.outlineName = layout.outlineNameR;
                    }
                }
            }

            // Load outline PNG
            if (layout.outlineName.length() > 0) {
                if (outlineImg.length() != 0 && layout.outlineName.equals(outlineImg)) {
                    drawCanvas();
                } else {
                    outlineImg = "outline/" + layout.outlineName;
                    // canvas5 and canvas6 outlines have a colour prefix inserted before the
                    // product name, white when productModel is "1" and black otherwise.
                    if (productName.equals("canvas5") || productName.equals("canvas6")) {
                        String outlineColor = "black";
                        if (AppInfo.productModel.equals("1")) outlineColor = "white";
                        outlineImg = "outline/" + layout.outlineName.replace(productName, outlineColor + "_" + productName);
                    }
                    if (outlineImg != null) mCanvas.loadOutline(outlineImg);
                    drawCanvas();
                }
            } else {
                drawCanvas();
            }
        }
    }

    void drawCanvas() {
        updateView();
        // While updating all frames, only the last frame or an upload actually renders. Earlier
        // frames only report completion.
        if (updateAllFrames && frameSetIndex < (frameSet.length - 1) && !upload) {
            drawPreviewDone();
        } else {
            long canvasSize = mCanvas.drawCanvas();
            // outputSize is kept only for a frame being uploaded that is not yet marked uploaded.
            if (upload && !frameList.get(uploadFrameOrder).uploaded) {
                outputSize = canvasSize;
            }
            drawPreviewDone();
        }
    }

    void updateView() {
        // drawingUI stays true until the posted UI work has run.
        drawingUI = true;
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                // A detached fragment has no activity, so the views are not touched.
                if (getActivity() != null && !goCanvasPreview) {
                    countNum = frameItem.count;
                    renderBox();
                    renderHeader();
                    PicassoView canvasPageIndicatorIcon = mView.findViewById(R.id.pageIndicatorIcon);
                    // The first and last canvases have no page indicator.
                    if (curCanvas > 0 && curCanvas < (canvasNum - 1)) {
                        String indicatorPath = "/android_asset/misc/book_left.png";
                        if (productName.equals("book3") || productName.equals("book6")) {
                            if (curCanvas % 2 == 0) {
                                if (curCanvas == (canvasNum - 2)) indicatorPath = "/android_asset/misc/book_left0.png";
                            } else {
                                if (curCanvas == 1 ) {
                                    indicatorPath = "/android_asset/misc/book_right0.png";
                                } else {
                                    indicatorPath = "/android_asset/misc/book_right.png";
                                }
                            }
                        } else {
                            if (curCanvas % 2 == 0) indicatorPath = "/android_asset/misc/book_right.png";
                        }

                        canvasPageIndicatorIcon.setSource(indicatorPath);
                        canvasPageIndicatorIcon.setVisibility(View.VISIBLE);
                    } else {
                        canvasPageIndicatorIcon.setVisibility(View.INVISIBLE);
                    }
                    if (!productGroup.equals("GROUP_CALENDAR") && !productGroup.equals("GROUP_BOOK")) {
                        if (mCountPicker == null) initFooterPicker();
                    }
                    if (mCountPicker != null) {
                        // The picker is zero-based, while counts start at 1.
                        mCountPicker.setPickerPosition(frameItem.count - 1);
                        // Change text
                        TextView countText = mView.findViewById(R.id.image_preview_footerLeftText);
                        String wordingType = "", wordingUnit = "";
                        switch (productGroup) {
                            case "GROUP_PHOTO":
                                wordingType = WordingModels.wordingCurrent.image_preview_makeTypePhoto;
                                wordingUnit = WordingModels.wordingCurrent.image_preview_makeUnitPhoto;
                                break;
                            case "GROUP_PHOTOSTICKER":
                                wordingType = WordingModels.wordingCurrent.image_preview_makeTypeOther;
                                wordingUnit = WordingModels.wordingCurrent.image_preview_makeUnitSticker;
                                break;
                            default:
                                wordingType = WordingModels.wordingCurrent.image_preview_makeTypeOther;
                                wordingUnit = WordingModels.wordingCurrent.image_preview_makeUnitMagnet;
                        }
                        countText.setText(wordingType + " " + countNum + " " + wordingUnit);
                    }
                    // Update background color
                    if (mAdapter != null) mAdapter.updateIconBackgroundAll();
                    if (productName.equals("canvas6") && mAdapterS != null) mAdapterS.updateIconBackgroundAll();

                    // Scroll Page Pre
                    if (canvasPreviewVisible && mRecyclerViewP != null) mRecyclerViewP.smoothScrollToPosition(curFrameOrder);
                }

                // In canvas preview, only the box is redrawn, and only when imgId has a stored
                // transform.
                if (goCanvasPreview && (imgId < frameItem.transformImg.size()) && getContext() != null) {
                    renderBox();
                }

                drawingUI = false;
            }
        });
    }

    /**
     * Runs after a frame's preview has been drawn and decides what comes next: upload the frame,
     * draw the next frame in frameSet or genFrameList, or finish and restore the UI. Every path
     * ends by clearing drawing 10 ms later on the UI thread.
     */
    void drawPreviewDone() {
        Util.updateLog("Draw preview done on frame #" + curFrameOrder);
        // uploadFrameOrder marks the frame being uploaded. The low-resolution prompt lets the user
        // upload anyway or abort and go back to editing.
        if (upload && curFrameOrder == uploadFrameOrder) {//while uploading single page
            updateAllFrames = false;
            if (frameList.get(curFrameOrder).lowRes) {
                Main.mActivity.runOnUiThread(new Runnable() { //popup with warning and click yes to upload
                    @Override
                    public void run() {
                        new Alert("confirm")
                                .setMsg(WordingModels.wordingCurrent.tx_reso_low + " " + WordingModels.wordingCurrent.image_preview_lowResolution)
                                .setLeftButton(WordingModels.wordingCurrent.image_preview_adjust, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        abortUpload();
                                        if (canvasPreviewVisible) {
                                            showFilterAfterDraw = true;
                                        }
                                        switchFrame(true);
                                    }
                                })
                                .setRightButton(WordingModels.wordingCurrent.image_preview_ignore, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        Util.updateLog("User ignore low resolution warning on frame #" + curFrameOrder);
                                        uploadImage();
                                    }
                                })
                                .show();
                    }
                });
            } else {
                uploadImage();
            }

        } else if (updateAllFrames) {

            frameSetIndex++;
            if (frameSetIndex < frameSet.length) {
                curFrameOrder = frameSet[frameSetIndex];
                prepareFrame(false);
            } else {
                forceKeepBorderUI = false;
                updateAllFrames = false;
                // frameSetIndex has just run one past the end, so step it back to the last entry
                // before using it as an index.
                frameSetIndex--;
                if (curFrameOrder < 0) {
                    // Entries can be negative. This picks the last non-negative entry. If there is
                    // none, frameSetIndex stays on the last entry and curFrameOrder stays
                    // negative.
                    for (int i = 0; i < frameSet.length; i++) {
                        if (frameSet[i] >= 0) frameSetIndex = i;
                    }
                    curFrameOrder = frameSet[frameSetIndex];
                    focusFrame = curFrameOrder;
                    prepareFrame(true);
                } else if (focusFrame != curFrameOrder) { //goto preview if exists
                    // frameSet is an Integer[], so Arrays.asList gives a List<Integer> and indexOf
                    // finds the boxed value. It returns -1 if focusFrame is not in frameSet.
                    frameSetIndex = Arrays.asList(frameSet).indexOf(focusFrame);
                    curFrameOrder = focusFrame;
                    prepareFrame(true);
                } else {
                    if (updateBorder) {
                        // Toggle only when the bar's visibility does not match whether there is
                        // more than one border option.
                        if ((curBorderInfo.size() > 1) != borderBarVisible) {
                            toggleBorderBar();
                        }
                        updateBorder = false;
                    }
                    if (!goCanvasPreview) {
                        Main.mSpinner.stop();
                    }
                    switchDiff = System.currentTimeMillis() - switchStart;
                    //update new preview adapter
                    if (goCanvasPreview) {
                        // If curFrameOrder is not in genFrameList, indexOf gives -1 and the walk
                        // restarts at genFrameList.get(0). The preview is ready only once the last
                        // entry has been drawn.
                        int ind = genFrameList.indexOf(curFrameOrder);
                        if (ind < genFrameList.size() - 1) {
                            // drawing is cleared here before switching frames, not left to the
                            // delayed reset at the end of this method.
                            drawing = false;
                            curFrameOrder = genFrameList.get(ind + 1);
                            switchFrame(true);
                        } else {
                            Util.NewLog("ImagePreview","Preview Ready");
                            updateOrderSummary();
                            updateCanvasPreview();
                            // couponString must not be null here.
                            if (couponString.length() > 0 && AppInfo.couponEnable) {
                                checkCouponQuick();
                            }
                        }

                    }
                    if (showFilterAfterDraw) {
                        showFilterAfterDraw = false;
                        if (borderBarVisible) toggleBorderBar();
                        toggleFilterBar();
                        if (mAdapterF != null) {
                            Main.mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapterF.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                }
            }
        }
        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Util.setTimeout(new Util.timeoutCallback() {
                    @Override
                    public void runCallback() {
                        drawing = false;
                    }
                }, 10);
            }
        });
    }
    //saving image and frame list
    void saveList() {
        Util.updateLog("Save image/frame list");
        Main.localStorageW.putString(productName + "ImageList", gson.toJson(imageList));
        // lastId is appended directly after the JSON text with no separator, so whatever reads
        // this key has to split it off.
        Main.localStorageW.putString(productName + "FrameList", gson.toJson(frameList) + frameList.lastId);
        Main.localStorageW.apply();
        // Any saved frames mark the order as not finished.
        if (frameList.size() > 0) {
            AppInfo.orderFinish = false;
        }
    }


    /**
     * Resolves the upload path in order: the order's own path, then the one saved for this
     * product, then a newly generated one. It then runs the checks in a fixed order and shows only
     * the first one that fails: page count, empty slots, unchecked frames, book title, sticker
     * text. With no frames it does nothing.
     */
    void uploadPrecheck() {
        Util.NewLog("ImagePreview","Confirm Order");
        int random = (int) Math.floor(Math.random() * 100000);
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        String localUploadPath = Main.localStorage.getString(productName + "ImagePath", "");
        if (order.image_path.length() == 0) {
            if (localUploadPath.length() == 0) {
                // A newly generated path holds none of the pages yet, so every frame is marked not
                // uploaded.
                frameList.forEach(new FrameModels.modelCallback() {
                    @Override
                    public void callback(FrameModels.FrameModel frame) {
                        frame.uploaded = false;
                    }
                });
                uploadPath = order.initImagePath();
                Util.updateLog("Auto generate image path " + uploadPath);
                Main.localStorageW.putString(productName + "ImagePath", uploadPath).apply();
            } else {
                uploadPath = localUploadPath;
                order.image_path = localUploadPath;
                Util.updateLog("Use existed image path from local storage" + uploadPath);
            }

        } else {
            uploadPath = order.image_path;
            Util.updateLog("Use existed image path " + uploadPath);
        }
        if (frameList.size() > 0) {
            //update local order model
            updateOrder();
            if (order.count < pageNumMin) {
                Util.updateLog("Not enough images for " + uploadPath);
                if (productGroup.equals("GROUP_PHOTO") ||
                        productGroup.equals("GROUP_MAGNET") ||
                        productGroup.equals("GROUP_CANVAS")
                ) {
                    new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.image_preview_notEnoughPhoto, pageNumMin))
                            .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    abortUpload();
                                    if (!canvasPreviewVisible) {
                                        showFilterAfterDraw = true;
                                    }
                                    switchFrame(true);
                                }
                            })
                            .show();
                } else {
                    // Page products show the shortfall. For example, pageNumMin 20 and count 15
                    // shows 5. The photo groups above show the minimum itself.
                    new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.image_preview_notEnoughPage, pageNumMin - order.count))
                            .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    abortUpload();
                                    if (!canvasPreviewVisible) {
                                        showFilterAfterDraw = true;
                                    }
                                    switchFrame(true);
                                }
                            })
                            .show();
                }
            } else {
                // True if any sticker frame has no text entry or an empty first text.
                boolean noTextSticker = productGroup.equals("GROUP_PHOTOSTICKER") && frameList.findIndex(frame -> {
                    if (frame.contentTxt.size() == 0) {
                        return true;
                    } else return frame.contentTxt.get(0).text.length() == 0;
                }) != -1;
                boolean noFrontTitle = false;
                boolean noBackTitle = false;
                // For books other than book5, frame 0 is the cover: text 0 is the front title and
                // text 2 the back title. It needs at least three text entries. An empty back title
                // sets both flags, and the spine message is then chosen below.
                if (productGroup.equals("GROUP_BOOK") && !productName.equals("book5")) {
                    noFrontTitle = frameList.get(0).contentTxt.get(0).text.length() == 0;
                    if (frameList.get(0).contentTxt.get(2).text.length() == 0) {
                        noBackTitle = true;
                        noFrontTitle = true;
                    }
                }
                // Only the first imgAreas.size() slots count, and -1 marks an empty slot.
                // contentImg must be at least that long.
                ArrayList<FrameModels.FrameModel> emptyFrames = frameList.filter(frame -> frame.contentImg.subList(0, frame.imgAreas.size()).indexOf(-1) != -1);
                ArrayList<FrameModels.FrameModel> uncheckedFrames = frameList.filter(frame -> !frame.checked);
                if (emptyFrames.size() > 0) {
                    Util.updateLog("Empty frame found");
                    // Shown page number = list index + pageDelta. For example, with pageDelta 1,
                    // index 0 shows as 1. Numbers are joined with "、".
                    String emptyList = "" + (frameList.indexOf(emptyFrames.get(0)) + pageDelta);
                    for (int i = 1; i < emptyFrames.size(); i++) {
                        emptyList += "、" + (frameList.indexOf(emptyFrames.get(i)) + pageDelta);
                    }
                    new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.image_preview_emptyImageFound, emptyList)).show();
                    curFrameOrder = frameList.indexOf(emptyFrames.get(0));
                    abortUpload();
                    switchFrame(true);
                } else if (uncheckedFrames.size() > 0 && !AppInfo.bypassUnchecked) {
                    Util.updateLog("Unchecked frame found");
                    String uncheckedList = "" + (frameList.indexOf(uncheckedFrames.get(0)) + pageDelta);
                    // Photo orders with at least 50 frames may skip the check. The message gives
                    // only the first and last unchecked pages instead of the full list.
                    if (frameList.size() >= 50 && productGroup.equals("GROUP_PHOTO")) {//at least 50 pages
                        int lastPage = frameList.indexOf(uncheckedFrames.get(uncheckedFrames.size() - 1)) + pageDelta;
                        new Alert("confirm").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.image_preview_uncheckImageIgnore, uncheckedList, lastPage))
                                .setLeftButton(WordingModels.wordingCurrent.image_preview_ignore, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        Util.updateLog("User ignore preview check");
                                        prepareUpload();
                                    }
                                })
                                .setRightButton(WordingModels.wordingCurrent.image_preview_keepBrowse, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        curFrameOrder = frameList.indexOf(uncheckedFrames.get(0));
                                        abortUpload();
                                        switchFrame(true);
                                    }
                                })
                                .show();
                    } else {
                        for (int i = 1; i < uncheckedFrames.size(); i++) {
                            uncheckedList += "、" + (frameList.indexOf(uncheckedFrames.get(i)) + pageDelta);
                        }
                        // Opens the filter bar once the jump to the first unchecked frame has been
                        // drawn.
                        showFilterAfterDraw = true;
                        curFrameOrder = frameList.indexOf(uncheckedFrames.get(0));
                        abortUpload();
                        new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.image_preview_uncheckImageFound, uncheckedList))
                                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        if(canvasPreviewVisible){
                                            userEditMode = true;
                                            switchFrame(true);
                                            toggleCanvasPreview();
                                        }else {
                                            switchFrame(true);
                                        }
                                    }
                                })
                                .show();
                    }
                } else if (noFrontTitle) {
                    String missingTitle;
                    if (!noBackTitle) {
                        missingTitle = WordingModels.wordingCurrent.image_preview_noTitleCover;
                        Util.updateLog("No book cover title");
                    } else {
                        missingTitle = WordingModels.wordingCurrent.image_preview_noTitleSpine;
                        Util.updateLog("No book back title");
                    }
                    new Alert("confirm")
                            .setMsg(String.format(Locale.US,WordingModels.wordingCurrent.image_preview_noTitleWarnMsg,missingTitle))
                            .setLeftButton(WordingModels.wordingCurrent.image_preview_noTitleGo, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Util.updateLog("User ignore book back title");
                                    prepareUpload();
                                }
                            })
                            .setRightButton(WordingModels.wordingCurrent.image_preview_noTitleBack, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    curFrameOrder = 0;
                                    abortUpload();
                                    switchFrame(true);
                                }
                            })
                            .show();
                } else if (noTextSticker) {
                    Util.updateLog("No sticker text");
                    new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_noTextWarnMsg)
                            .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    // Same test as noTextSticker, so this lands on the first frame
                                    // that failed it.
                                    curFrameOrder = frameList.findIndex(frame -> frame.contentTxt.size() == 0 || frame.contentTxt.get(0).text.length() == 0);
                                    abortUpload();
                                    switchFrame(true);
                                    textSettingVisible = false;
                                    toggleTextInput(true);
                                }
                            })
                            .show();
                } else {
                    prepareUpload();

                }
            }
        }
    }
    /**
     * Any image slot whose id is not found in imageList is cleared through deleteCurrentImage and
     * its frame is listed. Upload only starts when no such slot is found.
     */
    void prepareUpload() {
        //precheck corrupt images
        ArrayList<Integer> suspiciousFrame = new ArrayList<>();
        for (int frameIndex = 0; frameIndex < frameList.size(); frameIndex++) {
            frameItem = frameList.get(frameIndex);
            ArrayList<Integer> contentImg = frameItem.contentImg;
            boolean suspicious = false;
            for (int slot = 0; slot < frameItem.imgAreas.size(); slot++) {
                imageItem = imageList.getById(contentImg.get(slot));
                if (imageItem == null) {
                    // deleteCurrentImage reads frameItem and imgId from fields, so both must be
                    // set before the call.
                    imgId = slot;
                    deleteCurrentImage();
                    suspicious = true;
                }
            }
            if (suspicious) {
                suspiciousFrame.add(frameIndex);
            }
        }
        if (suspiciousFrame.size() > 0) {
            Util.updateLog("Corrupt images found");
            String errorList = "" + (suspiciousFrame.get(0) + pageDelta);
            for (int i = 1; i < suspiciousFrame.size(); i++) {
                errorList += "、" + (suspiciousFrame.get(i) + pageDelta);
            }
            new Alert("alert").setMsg(String.format(Locale.US, WordingModels.wordingCurrent.image_preview_errorImageFound, errorList)).show();
            abortUpload();
        } else if (AppInfo.disable_upload_dialog) {
            Util.updateLog("Start uploading image");
            if (borderBarVisible) toggleBorderBar();
            Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploading);
            // Upload starts at frame 0. Drawing it leads to drawPreviewDone, which uploads while
            // curFrameOrder equals uploadFrameOrder.
            uploadFrameOrder = 0;
            curFrameOrder = 0;
            if(mRecyclerViewP!=null){
                // The holder is null when position 0 is not laid out, so it is checked before use.
                CanvasPreviewViewHolder holder = (CanvasPreviewViewHolder) mRecyclerViewP.findViewHolderForAdapterPosition(0);
                if(holder!=null){
                    holder.thumb.clearAnimation();
                    holder.qtyHid.setVisibility(View.INVISIBLE);
                }
            }
            switchFrame(true);

        } else {
            new Alert("confirm")
                    .setMsg(WordingModels.wordingCurrent.image_preview_confirmUpload)
                    .setLeftButton(WordingModels.wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            Util.updateLog("User cancels upload");
                            abortUpload();
                            if (!canvasPreviewVisible) {
                                showFilterAfterDraw = true;
                            }
                            switchFrame(true);
                        }
                    })
                    .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            Util.updateLog("Start uploading image");
                            if (borderBarVisible) toggleBorderBar();
                            Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploading);
                            uploadFrameOrder = 0;
                            curFrameOrder = 0;
                            if(mRecyclerViewP!=null){
                                CanvasPreviewViewHolder holder = (CanvasPreviewViewHolder) mRecyclerViewP.findViewHolderForAdapterPosition(0);
                                if(holder!=null){
                                    holder.thumb.clearAnimation();
                                    holder.qtyHid.setVisibility(View.INVISIBLE);
                                }
                            }
                            switchFrame(true);
                        }
                    })
                    .show();
        }
    }

    /**
     * Does nothing for an empty slot. In single-image product groups the whole frame is removed,
     * and removing the only frame resets everything and leaves the page. Other groups only empty
     * the slot.
     */
    void deleteCurrentImage() {
        ArrayList<Integer> contentImg = frameItem.contentImg;
        if (contentImg.get(imgId) == -1) return;
        if (productGroup.equals("GROUP_PHOTO") ||
                productGroup.equals("GROUP_MAGNET") ||
                productGroup.equals("GROUP_PHOTOSTICKER") ||
                productGroup.equals("GROUP_CANVAS")
        ) {
            if (frameList.size() == 1) {
                clearAll();
            } else {
                clearSingle(imgId);
            }
        } else {
            frameItem.transformImg.set(imgId, null);
            frameItem.rotateImg.set(imgId, 0);
            contentImg.set(imgId, -1);
            // imageSet mirrors the first imgAreas.size() slots after the clear.
            imageSet = new int[frameItem.imgAreas.size()];
            for (int i = 0; i < imageSet.length; i++) {
                imageSet[i] = contentImg.get(i);
            }
            curCtxIndex = -1;
            frameItem.contentImg = contentImg;
            updateFrameInCanvas();
            frameItem.uploaded = false;
            //update after removing image or frame
            frameItem.thumbNeedUpdate = true;
            focusImage = imgId;
        }

    }

    void clearAll() {
        frameList = FrameModels.resetInstance();
        imageList = ImageModels.resetInstance();
        goPrev(false);
    }

    /**
     * id must index into the current frame's contentImg, otherwise nothing happens. Removes that
     * slot's image and the whole frame.
     */
    void clearSingle(int id) {//frame clear
        if (frameItem != null && frameItem.contentImg != null && id < frameItem.contentImg.size()) {
            ImageModels.ImageModel tmpImage = imageList.getById(frameItem.contentImg.get(id));
            if (tmpImage != null) {
                imageList.remove(image -> image.id == tmpImage.id);
            }
            frameList.remove(frame -> frame.id == frameItem.id);
            frameItem = null;
            // Keeps curFrameOrder in range when it now points one past the end.
            if (curFrameOrder == frameList.size()) {
                curFrameOrder--;
            }
            updateFrameInCanvas();
            // Every remaining frame is marked for re-upload and thumbnail refresh, not only those
            // near the removed one.
            frameList.forEach(new FrameModels.modelCallback() {
                @Override
                public void callback(FrameModels.FrameModel frame) {
                    frame.uploaded = false;
                    frame.thumbNeedUpdate = true;
                }
            });
            // With the canvas preview open, its adapter is refreshed after 150 ms instead of
            // switching frames.
            if (canvasPreviewVisible) {
                Util.setTimeout(new Util.timeoutCallback() {
                    @Override
                    public void runCallback() {
                        if (mAdapterP != null) {
                            mAdapterP.clearAnimationAll();
                            mAdapterP.notifyDataSetChanged();
                        }
                    }
                }, 150);
            } else {
                switchFrame(true);
            }
            if (mAdapterG != null) mAdapterG.notifyDataSetChanged();
        }
    }

    //abort upload on error or cancel
    void abortUpload() {
        Util.updateLog("Abort upload");
        upload = false;
        changePage = false;
        ((TextView) mView.findViewWithTag("footerButton")).startAnimation(AnimationModel.ButtonShineQ());
    }
    /**
     * Uploads the frame at uploadFrameOrder. A frame already flagged uploaded is skipped, so an
     * interrupted order resumes at the first frame not yet sent.
     */
    void uploadImage() {
        if(frameList.get(uploadFrameOrder).uploaded) {
            // dataName is set even when the file is skipped, so the "bypassed" log line still
            // names the file and checkLog can find it.
            dataName = String.format("%03d.jpg", uploadFrameOrder);
            // When a frame is skipped it counts as fully done. For example, frame 2 of 4 gives
            // (2+1)*100/4 = 75.
            Main.mSpinner.update(Math.round((uploadFrameOrder+1)*100.0f/frameList.size()));
            Util.updateLog("Upload image " + dataName + " to " + uploadPath + " bypassed (already uploaded)");
            uploadFrameOrder++;
            curFrameOrder = uploadFrameOrder;
            if(curFrameOrder == frameList.size()) {
                // After the last frame, curFrameOrder is pulled back to the last valid index so it
                // never points past the list.
                curFrameOrder--;
                if(checkLog()) {
                    uploadLog();
                } else {
                    Main.mSpinner.stop();
                    abortUpload();
                    Alert alert = new Alert("alert");
                    alert.setMsg(WordingModels.wordingCurrent.image_preview_checkUplodErrorMsg)
                            .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            Util.updateLog("Upload file check error");
                            sendIntegrityErrorMail();
                            // Clearing the folder and every uploaded flag makes the next pass send
                            // the whole order again from frame 0.
                            order.image_path = "";
                            frameList.forEach(new FrameModels.modelCallback() {
                                @Override
                                public void callback(FrameModels.FrameModel m) {
                                    m.uploaded = false;
                                }
                            });
                            uploadFrameOrder = 0;
                            curFrameOrder = 0;
                            switchFrame(true);
                        }
                    })
                    .show();
                }
            } else {
                frameSetIndex++;
                // frameSetIndex is advanced first. The next frame is prepared directly only while
                // the set has entries left and still contains the next frame order.
                if(frameSetIndex<frameSet.length && Arrays.asList(frameSet).indexOf(uploadFrameOrder)!=-1) {
                    curFrameOrder = frameSet[frameSetIndex];
                    focusFrame = curFrameOrder;
                    prepareFrame(true);
                } else {
                    // Waits for any drawing in progress to end before switching frames.
                    switchFrameWhenReady();
                }
            }
        } else {
            // Canvas products send the original image first, then the rendered frame.
            if(productGroup.equals("GROUP_CANVAS")) {
                uploadOriginalFile();
            } else {
                checkFileSize();
            }
        }
    }
    /**
     * Sends the untouched source image, stored beside the working file with an "-ori" suffix.
     */
    void uploadOriginalFile() {
        // The folder is built the same way in proceedUpload and uploadLog, so all of an order's
        // files land in one folder.
        String destDir = "ToPrint\\"+uploadPath;
        Map<String, String> data = new HashMap<>(5);
        data.put("app_index", AppInfo.appIndex);
        data.put("destDir", destDir);
        data.put("login", "YOUR_UPLOAD_LOGIN");
        data.put("pwd", "YOUR_UPLOAD_PASSWORD");
        int picId = frameList.get(uploadFrameOrder).contentImg.get(0);
        Map<String, String> file = new HashMap<>(4);
        file.put("uri", imageList.getById(picId).URL+"-ori");
        file.put("type", "image/jpeg");
        file.put("field", "file");
        // File.length() returns 0 when the file does not exist, so the size is sent even then.
        data.put("fsize", String.valueOf(new File(imageList.getById(picId).URL+"-ori").length()));
        // The extension follows the source path, checked without regard to case. The "o" prefix
        // keeps this name, such as o003.png, apart from the rendered 003.jpg.
        if(imageList.getById(picId).fullPath.toLowerCase().contains(".png")) {
            dataName = String.format("o%03d.png", uploadFrameOrder);
        } else {
            dataName = String.format("o%03d.jpg", uploadFrameOrder);
        }
        file.put("name", dataName);
        Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, data, file, 1), new Util.ajaxCallback() {
            @Override
            public void success(String parseError) {
                try {
                    JSONArray response = new JSONArray(parseError);
                    // Success means the response is exactly one element that carries flag 0. Any
                    // other response counts as a failure and uses up a retry.
                    if(response.length()==1 && ((JSONObject)response.get(0)).has("flag") && ((JSONObject)response.get(0)).getInt("flag")==0) {
                        retryNum = 0;
                        Util.updateLog("Upload original image " + dataName + " to " + uploadPath + " done");
                        checkFileSize();
                    } else {
                        retryNum++;
                        // With retryNumMax = 3 there are 3 retries after the first try; the fourth
                        // failure reaches uploadError.
                        if(retryNum > retryNumMax) {
                            retryNum = 0;
                            uploadError();
                        } else {
                            Util.updateLog("Upload original image " + dataName + " error, retry #" + retryNum);
                            uploadOriginalFile();
                        }
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON fails at once, without a retry.
                    uploadError();
                }
            }

            @Override
            public void timeout(int percentageUploaded) {
                uploadTimeoutError();
            }

            @Override
            public void error(int percentageUploaded) {
                uploadNoNetworkError();
            }

            @Override
            public void onProgress(int p) {
                // For canvas products the original fills the first half of the frame's share of
                // the bar. For example, frame 1 of 4 at p=50 gives (1+0.25)/4*100 = 31.25, which
                // rounds to 31.
                Main.mSpinner.update(Math.round((uploadFrameOrder + p/100.0f/2)/frameList.size()*100));
            }

            @Override
            public void complete() {

            }
        });
    }
    // An output no larger than the limit is treated as abnormal; the user decides whether to go on
    void checkFileSize() {
        if(outputSize <= AppInfo.fileSizeLimit) {
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Alert("confirm")
                            .setMsg(WordingModels.wordingCurrent.image_preview_sizeErrorFound)
                            .setLeftButton(WordingModels.wordingCurrent.image_preview_keepUpload, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Util.updateLog("Abnormal file size, user decides to continue uploading");
                                    proceedUpload();
                                }
                            })
                            .setRightButton(WordingModels.wordingCurrent.image_preview_changeImage, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Util.updateLog("Abnormal file size, upload cancelled by user");
                                    abortUpload();
                                    // Points back at the frame that failed the size check, so the
                                    // user lands on it to change the image.
                                    curFrameOrder = uploadFrameOrder;
                                    switchFrame(true);
                                }
                            })
                            .show();
                }
            });
        } else {
            proceedUpload();
        }
    }
    /**
     * Checks again every 500 ms until drawing is false. The timer is scheduled on the UI thread.
     */
    void switchFrameWhenReady() {
        if(!drawing) {
            switchFrame(true);
        } else {
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util.setTimeout(new Util.timeoutCallback() {
                        @Override
                        public void runCallback() {
                            switchFrameWhenReady();
                        }
                    }, 500);
                }
            });
        }
    }
    void proceedUpload() {
        dataName = String.format("%03d.jpg", uploadFrameOrder);
        String destDir = "ToPrint\\"+uploadPath;
        Map<String, String> data = new HashMap<>(4);
        data.put("app_index", AppInfo.appIndex);
        data.put("destDir", destDir);
        data.put("login", "YOUR_UPLOAD_LOGIN");
        data.put("pwd", "YOUR_UPLOAD_PASSWORD");
        Map<String, String> file = new HashMap<>(3);
        file.put("uri", AppInfo.appPath+"/upload/"+dataName);
        file.put("type", "image/jpeg");
        file.put("field", "file");
        float fSubOfs = 0.0f;
        int  fSubDiv = 1;
        // For canvas products the rendered frame fills the second half of the frame's share, after
        // the original.
        if(productGroup.equals("GROUP_CANVAS")) {
            fSubOfs = 0.5f;
            fSubDiv = 2;
        }
        final float subOfs = fSubOfs;
        final int subDiv = fSubDiv;
        Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, data, file, 1), new Util.ajaxCallback() {
            @Override
            public void success(String param) {
                // Stored before parsing, so the error mail still carries a response that failed to
                // parse.
                parseError = param;
                try {
                    JSONArray response = new JSONArray(param);
                    if(response.length()==1 && ((JSONObject)response.get(0)).has("flag") && ((JSONObject)response.get(0)).getInt("flag")==0) {
                        retryNum = 0;
                        // The flag is saved with saveList, so a later run skips this frame at
                        // uploadImage.
                        frameList.get(uploadFrameOrder).uploaded = true;
                        saveList();
                        Util.updateLog("Upload image " + dataName + " to " + uploadPath + " done");
                        uploadFrameOrder++;
                        curFrameOrder = uploadFrameOrder;
                        if(curFrameOrder == frameList.size()) {
                            curFrameOrder--;
                            if(checkLog()) {
                                uploadLog();
                            } else {
                                Main.mSpinner.stop();
                                abortUpload();
                                Alert alert = new Alert("alert");
                                alert.setMsg(WordingModels.wordingCurrent.image_preview_checkUplodErrorMsg)
                                        .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        Util.updateLog("Upload file check error");
                                        sendIntegrityErrorMail();
                                        order.image_path = "";
                                        frameList.forEach(new FrameModels.modelCallback() {
                                            @Override
                                            public void callback(FrameModels.FrameModel m) {
                                                m.uploaded = false;
                                            }
                                        });
                                        uploadFrameOrder = 0;
                                        curFrameOrder = 0;
                                        switchFrame(true);
                                    }
                                })
                                .show();
                            }
                        } else {
                            frameSetIndex++;
                            if(frameSetIndex<frameSet.length && Arrays.asList(frameSet).indexOf(uploadFrameOrder)!=-1) {
                                curFrameOrder = frameSet[frameSetIndex];
                                focusFrame = curFrameOrder;
                                prepareFrame(true);
                            } else {
                                switchFrame(true);
                            }
                        }
                    } else {
                        retryNum++;
                        // A failed frame is reset to not uploaded and brought back into focus
                        // before prepareFrame runs again for the retry.
                        frameList.get(uploadFrameOrder).uploaded = false;
                        curFrameOrder = uploadFrameOrder;
                        focusFrame = curFrameOrder;
                        if(retryNum > retryNumMax) {
                            retryNum = 0;
                            uploadError();
                        } else {
                            Util.updateLog("Upload image " + dataName + " error, retry #" + retryNum);
                            prepareFrame(true);
                        }
                    }
                } catch (JSONException e) {
                    retryNum++;
                    frameList.get(uploadFrameOrder).uploaded = false;
                    curFrameOrder = uploadFrameOrder;
                    focusFrame = curFrameOrder;
                    if(retryNum > retryNumMax) {
                        retryNum = 0;
                        uploadError();
                    } else {
                        Util.updateLog("Upload image " + dataName + " error, retry #" + retryNum);
                        prepareFrame(true);
                    }
                }
            }

            @Override
            public void timeout(int percentageUploaded) {
                // The flag is cleared so that a later attempt uploads this frame again rather than
                // skipping it.
                frameList.get(uploadFrameOrder).uploaded = false;
                uploadTimeoutError();
            }

            @Override
            public void error(int percentageUploaded) {
                frameList.get(uploadFrameOrder).uploaded = false;
                uploadNoNetworkError();
            }

            @Override
            public void onProgress(int p) {
                // Example with 4 frames, at frame 1 and p=50: a canvas product gives
                // (1+0.5+0.25)/4*100 = 43.75, which rounds to 44. Any other product gives
                // (1+0+0.5)/4*100 = 37.5, which rounds to 38.
                Main.mSpinner.update(Math.round((uploadFrameOrder+subOfs+p/100.0f/subDiv)/frameList.size()*100));
            }

            @Override
            public void complete() {

            }
        });
    }
    void uploadTimeoutError() {
        Util.updateLog("Upload timeout error");
        Main.mSpinner.stop();
        abortUpload();
        Alert alert = new Alert("alert");
        alert.setMsg(WordingModels.wordingCurrent.image_preview_uploadTimeoutErrorMsg)
                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
            @Override
            public void onClick() {
                switchFrame(true);
            }
        })
        .show();
    }
    void uploadError() {
        Util.updateLog("Upload to server error");
        Main.mSpinner.stop();
        abortUpload();
        Alert alert = new Alert("alert");
        alert.setMsg(WordingModels.wordingCurrent.image_preview_uploadErrorMsg)
                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        sendErrorMail();
                        switchFrame(true);
                    }
                })
                .show();
    }
    void uploadNoNetworkError() {
        Util.updateLog("Upload error, no network");
        Main.mSpinner.stop();
        abortUpload();
        Alert alert = new Alert("alert");
        alert.setMsg(WordingModels.wordingCurrent.image_preview_uploadErrorMsg)
                .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        switchFrame(true);
                    }
                })
                .show();
    }
    /**
     * The report is sent and forgotten; every outcome of the request is ignored.
     */
    void sendErrorMail() {
        Map<String, String> mailData = new HashMap<>(3);
        mailData.put("mail", "ops.one@mail.example;ops.two@mail.example;ops.three@mail.example");
        // Values missing from local storage show up as empty strings.
        mailData.put("title", "UploadError, DROID_" + AppInfo.appVersion +" by "+Main.localStorage.getString("hostId", "")+" @ "+ DeviceInfo.model+", Ver-"+DeviceInfo.systemVersion);
        mailData.put("body", "User phone: "+Main.localStorage.getString("userPhone", "")+" UserName: "+Main.localStorage.getString("userName", "")+" Content: " + parseError);
        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG, mailData, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(String data) {
                //Ignore
            }

            @Override
            public void timeout(int percentageUploaded) {
                //ignore
            }

            @Override
            public void error(int percentageUploaded) {
                //ignore
            }

            @Override
            public void onProgress(int p) {
                //Nothing
            }

            @Override
            public void complete() {
                //Nothing
            }
        });
    }
    void sendIntegrityErrorMail() {
        Map<String, String> mailData = new HashMap<>(3);
        mailData.put("mail", "ops.one@mail.example;ops.two@mail.example;ops.three@mail.example");
        mailData.put("title", "UploadFileError, DROID_" + AppInfo.appVersion +" by "+Main.localStorage.getString("hostId", "")+" @ "+ DeviceInfo.model+", Ver-"+DeviceInfo.systemVersion);
        mailData.put("body", "User phone: "+Main.localStorage.getString("userPhone", "")+" UserName: "+Main.localStorage.getString("userName", "")+" Folder: " + order.image_path);
        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG, mailData, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(String data) {
                //Ignore
            }

            @Override
            public void timeout(int percentageUploaded) {
                //ignore
            }

            @Override
            public void error(int percentageUploaded) {
                //ignore
            }

            @Override
            public void onProgress(int p) {
                //Nothing
            }

            @Override
            public void complete() {
                //Nothing
            }
        });
    }
    void sendErrorOrderMail(int errorId) {
        // errorId 0 is reported as "Flag1" and any other value as "ParseError".
        String eType = errorId==0 ? "Flag1" : "ParseError";
        Map<String, String> mailData = new HashMap<>(3);
        mailData.put("mail", "ops.one@mail.example");
        mailData.put("title", "UploadOrderError, DROID_" + AppInfo.appVersion +" by "+Main.localStorage.getString("hostId", "")+" @ "+ DeviceInfo.model+", Ver-"+DeviceInfo.systemVersion);
        mailData.put("body", "User phone: "+Main.localStorage.getString("userPhone", "")+" UserName: "+Main.localStorage.getString("userName", "")+" Type: "+eType+" Order_id: " + order.order_id + " Content: " + parseError);
        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_LOG, mailData, null, 0), new Util.ajaxCallback() {
            @Override
            public void success(String data) {
                //Ignore
            }

            @Override
            public void timeout(int percentageUploaded) {
                //ignore
            }

            @Override
            public void error(int percentageUploaded) {
                //ignore
            }

            @Override
            public void onProgress(int p) {
                //Nothing
            }

            @Override
            public void complete() {
                //Nothing
            }
        });
    }
    // Every uploaded file name must appear in the log as uploaded to the order's folder
    boolean checkLog() {
        // Without this guard, an empty list would split into one empty name, and the check would
        // run on " to <folder>".
        if(order.image_filename.length() > 0) {
            String[] dataNames = order.image_filename.split(",");
            String expectLog;
            for (int i = 0; i < dataNames.length; i++) {
                // This matches the "Upload image <name> to <path>" log lines only when uploadPath
                // equals order.image_path.
                expectLog = dataNames[i] + " to " + order.image_path;
                if (!AppInfo.logInfo.contains(expectLog)) {
                    return false;
                }
            }
        }
        return true;
    }
    void uploadLog() {
        int cnt;
        cnt = 0;
        for(int k=0; k<imageList.size(); k++) {
            // Counts the images whose path is a remote http or https address.
            if(imageList.get(k).fullPath.contains("http://") || imageList.get(k).fullPath.contains("https://")) {
                cnt++;
            }
        }
        Util.NewLog("ImageCount", cnt + "/" + imageList.size());
        cnt = 0;
        FrameModels.FrameModel.FilterParams filter;
        for(int j=0; j<frameList.size(); j++) {
            filter = frameList.get(j).filterImg.get(0);
            // A frame counts as filtered when filters are enabled and its first filter is not
            // "Thumb" or has any value other than 128.
            if(AppInfo.filterEnable && (!filter.type.equals("Thumb") || filter.brightness != 128 || filter.contrast != 128 || filter.saturation != 128 || filter.temperature != 128)) {
                cnt++;
            }
        }
        Util.NewLog("FilterCount", cnt + "/" + frameList.size());
        String logPath = Util.writeLog("userLog.txt");
        String destDir = "ToPrint\\"+uploadPath;
        Map<String, String> data = new HashMap<>(4);
        data.put("app_index", AppInfo.appIndex);
        data.put("destDir", destDir);
        data.put("login", "YOUR_UPLOAD_LOGIN");
        data.put("pwd", "YOUR_UPLOAD_PASSWORD");
        Map<String, String> file = new HashMap<>(3);
        file.put("uri", logPath+"/userLog.txt");
        file.put("type", "image/jpeg");
        file.put("field", "file");
        Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, data, file, 1), new Util.ajaxCallback() {
            @Override
            public void success(String parseError) {
                try {
                    JSONArray response = new JSONArray(parseError);
                    if(response.length()==1 && ((JSONObject)response.get(0)).has("flag") && ((JSONObject)response.get(0)).getInt("flag")==0) {
                        // Runs only after the log is accepted. The stored image path for this
                        // product is removed, so the finished order is not resumed later.
                        mCanvas.freeCanvas();
                        retryNum = 0;
                        stopKeyboardListener();
                        Main.localStorageW.remove(productName+"ImagePath").apply();
                        if(!userLogin && AppInfo.forceNoCanvasPreview)
                            Main.navigate("LoginFormP", 1);
                        else {
                            // The coupon step runs only for a non-blank coupon code and only when
                            // coupons are enabled.
                            if(couponString.trim().length()>0&&AppInfo.couponEnable) {//Check Coupon
                                checkCoupon(false);
                            } else {
                                uploadOrder();
                            }
                        }
                    } else {
                        retryNum++;
                        if(retryNum > retryNumMax) {
                            uploadError();
                        } else {
                            Util.updateLog("Upload log error, retry #" + retryNum);
                            uploadLog();
                        }
                    }
                } catch (JSONException e) {
                    uploadNoNetworkError();
                }
            }

            @Override
            public void timeout(int percentageUploaded) {
                uploadTimeoutError();
            }

            @Override
            public void error(int percentageUploaded) {
                uploadNoNetworkError();
            }

            @Override
            public void onProgress(int p) {

            }

            @Override
            public void complete() {
                // Resets the page's upload state and deletes the local log when the request
                // completes.
                upload = false;
                changePage = false;
                Util.deleteLog();
            }
        });
    }

	void updateOrder() {
		int pCount = ProductInfo.curProduct.price.baseNum;
		float pPrice = ProductInfo.curProduct.price.basePrice;
		// Each slot is built as a comma-joined list with one entry per frame, in frame order, so
		// every list lines up by index.
		String orderStr[] = {"", "", "", "", "", "", "", "", "", ""};
		//orderStr order
		//filename array
		//duplicate number array
		//image ISO array
		//model name array
		//original width array
		//original height array
		//date time array
		//style id array
		//crop matrix array / text content
		//calendar start month / canvas default border
		int totalImg = 0;
		for (int i = 0 ; i < frameList.size() ; i ++)
		{
			totalImg += frameList.get(i).count;
			// Filenames are the frame index padded to three digits: 000.jpg, 001.jpg and so on.
			orderStr[0] += String.format("%03d.jpg", i);
			orderStr[1] += frameList.get(i).count;
			orderStr[2] += frameList.get(i).image_ISO.get(0);
			orderStr[3] += frameList.get(i).model_name.get(0);
			orderStr[4] += frameList.get(i).original_width.get(0);
			orderStr[5] += frameList.get(i).original_height.get(0);
			orderStr[6] += frameList.get(i).date_time.get(0);
			orderStr[7] += frameList.get(i).layout.sid;
			if (productGroup.equals("GROUP_CANVAS") && frameList.get(i).transformImg.size() > 0)
			{
				FrameModels.FrameModel.TransformImg imgTransform = frameList.get(i).transformImg.get(0);
				int imgOrientation = frameList.get(i).rotateImg.get(0);
				int img_id = frameList.get(i).contentImg.get(0);
				float ratio = imageList.getById(img_id).ratio;
				float xPos = imgTransform.x / ratio;
				float yPos = imgTransform.y / ratio;
				// Orientation 1 or 3 is a quarter turn, so the original width and height swap
				// before the crop is clipped.
				float imgOriW = imgOrientation == 1 || imgOrientation == 3 ? frameList.get(i).original_height.get(0) : frameList.get(i).original_width.get(0);
				float imgOriH = imgOrientation == 1 || imgOrientation == 3 ? frameList.get(i).original_width.get(0) : frameList.get(i).original_height.get(0);
				// The crop is scaled back to original pixels by dividing by ratio, then clipped so
				// it never runs past the image edge.
				float widthImg = xPos + imgTransform.w / ratio > imgOriW ? imgOriW - xPos : imgTransform.w / ratio;
				float heightImg = yPos + imgTransform.h / ratio > imgOriH ? imgOriH - yPos : imgTransform.h / ratio;
				if (AppInfo.filterEnable)
				{
					FrameModels.FrameModel.FilterParams filterImg;
					// filterImg is padded with default FilterParams up to index imgId, so the get
					// below cannot go out of range.
					if (frameList.get(i).filterImg.size() <= imgId)
					{
						for (int c = frameList.get(i).filterImg.size() ; c <= imgId ; c ++)
							frameList.get(i).filterImg.add(new FrameModels.FrameModel.FilterParams());
					}
					filterImg = frameList.get(i).filterImg.get(imgId);
					// Locale.US keeps a dot as the decimal mark on every device. The rotation is
					// sent in radians, so orientation 1 becomes 1.570796.
					orderStr[8] += String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f,%.6f,%d,%d,%d,%d,%s,%d", xPos, yPos, widthImg, heightImg, imgOrientation * Math.PI / 2, filterImg.brightness, filterImg.contrast, filterImg.saturation, filterImg.temperature,	filterImg.type, filterImg.strength);
				}
				else
					orderStr[8] += String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f,%.6f", xPos, yPos, widthImg, heightImg, imgOrientation * Math.PI / 2);
			}
			else if (frameList.get(i).contentTxt.size() > 0)
			{
				orderStr[8] += frameList.get(i).contentTxt.get(0).text;
			}
			if (i < frameList.size() - 1)
			{
				orderStr[0] += ",";
				orderStr[1] += ",";
				orderStr[2] += ",";
				orderStr[3] += ",";
				orderStr[4] += ",";
				orderStr[5] += ",";
				orderStr[6] += ",";
				orderStr[7] += ",";
				// Each canvas entry already holds commas, so canvas frames are joined with "@";
				// other groups use "<<;%;>>" between entries.
				if (productGroup.equals("GROUP_CANVAS"))
					orderStr[8] += "@";
				else
					orderStr[8] += "<<;%;>>";
			}
		}
		// addNum of 0 is treated as 1 because the loops below step by setNum, and a step of 0
		// would never end.
		int setNum = ProductInfo.curProduct.price.addNum == 0 ? 1 : ProductInfo.curProduct.price.addNum;
		if (productGroup.equals("GROUP_PHOTO") && totalImg >= ProductInfo.curProduct.price.discountBase && ProductInfo.curProduct.price.discountMode == 2)
		{
			// The first pCount frames are covered by basePrice; after that, one in every setNum
			// frames is charged, times its copy count. For example, with baseNum 1, addNum 2 and 5
			// frames, frames 1 and 3 are charged.
			for (int i = pCount; i < frameList.size() ; i += setNum)
			{
				pPrice += (ProductInfo.curProduct.price.addPrice - ProductInfo.curProduct.price.discount) * frameList.get(i).count;
			}
		}
		else if ((productGroup.equals("GROUP_PHOTOSTICKER") || productGroup.equals("GROUP_CANVAS")) && totalImg >= ProductInfo.curProduct.price.discountBase && ProductInfo.curProduct.price.discountMode == 1)
		{
			// This replaces pPrice outright, so basePrice is dropped. For example, addPrice 100,
			// discount 20, discountBase 3 and 5 images give 100 + 2 * 80 = 260.
			pPrice = ProductInfo.curProduct.price.addPrice + (totalImg - ProductInfo.curProduct.price.discountBase) * (ProductInfo.curProduct.price.addPrice - ProductInfo.curProduct.price.discount);
		}
		else if (productGroup.equals("GROUP_KEYCHAIN"))
		{
			// Keychains are priced per pair, and integer division drops an odd last image: 5
			// images make 2 pairs.
			int pairCount = totalImg / 2;
			if (pairCount >= ProductInfo.curProduct.price.discountBase && ProductInfo.curProduct.price.discountMode == 1)
				pPrice = ProductInfo.curProduct.price.addPrice + (pairCount - ProductInfo.curProduct.price.discountBase) * (ProductInfo.curProduct.price.addPrice - ProductInfo.curProduct.price.discount);
			else
				pPrice = ProductInfo.curProduct.price.addPrice * pairCount;
		}
		else
		{
			for (int i = pCount; i < frameList.size() ; i += setNum)
			{
				pPrice += ProductInfo.curProduct.price.addPrice * frameList.get(i).count;
			}
		}
		if (productGroup.equals("GROUP_CALENDAR"))
		{
			orderStr[9] += AppInfo.calendarInfo.startYear;
			// The calendar start is the year followed by the month padded to two digits, so month
			// 3 becomes "03".
			orderStr[9] += String.format("%02d", AppInfo.calendarInfo.startMonth);
		}
		else if (productName.equals("canvas2") || productName.equals("canvas4") || productName.equals("canvas4_US") || productName.equals("canvas4_USsp"))
			orderStr[9] = Integer.toString(Main.localStorage.getInt(productName + "DefaultBorder", 0));
		int uselunar = productGroup.equals("GROUP_CALENDAR") ? (AppInfo.calendarInfo.useLunar ? 1 : 0) : useDate ? 1 : 0;
		int productNo = ProductInfo.curProduct.productId == 33 ? 0 : ProductInfo.curProduct.productId == 501 || ProductInfo.curProduct.productId == 502 ? 50 : ProductInfo.curProduct.productId;
		order.product = productNo;
		order.product_num = 1;
		order.image_number = frameList.size();
		order.image_filename = orderStr[0];
		order.image_path = uploadPath;
		order.duplicate_num = orderStr[1];
		order.image_ISO = orderStr[2];
		order.model_name = orderStr[3];
		order.original_width = orderStr[4];
		order.original_height = orderStr[5];
		order.date_time = orderStr[6];
		order.style_id = orderStr[7];
		order.caption = orderStr[8];
		order.print_datetime = uselunar;
		order.calendar1_stmonth = orderStr[9];
		order.product_model = AppInfo.productModel;
		// cost and count are only set here in cart mode. Otherwise order.cost keeps the value it
		// already has, and uploadOrder uses that value as the amount.
		if (AppInfo.forceNoCanvasPreview) {
			order.cost = (int)Math.floor(pPrice);
			order.count = totalImg;
		}
		order.mode = 0;
		order.merge_order_id = "";
	}


	void uploadOrder() {
		// A fresh order id is made for every upload. Every failure path below makes another one,
		// so a retry never reuses an id the server has already seen.
		order.initOrderId();
		int dType = deliverType;
		// Shipping falls back to type 0 when the print count is above usShipNum or when no
		// shipping choice is shown.
		if (meshNum > AppInfo.usShipNum || !AppInfo.showShippingChoice)
			dType = 0;
		// In cart mode, contact details come from local storage, no payment is taken (amount 0),
		// and the receiver country falls back to the stored geoCountry, then to "US".
		if (AppInfo.forceNoCanvasPreview) {
			order.product_num = 1;
			order.uname = Main.localStorage.getString("userFirstName", "");
			order.uname_l = Main.localStorage.getString("userLastName", "");
			order.utel = "";
			order.umail = Main.localStorage.getString("userEmail", "").trim();
			order.rec_name = "";
			order.rec_name_l = "";
			order.rec_address = "";
			order.rec_phone = "";
			order.rec_country = Main.localStorage.getString("receiverCountry", "").length() > 0 ? Main.localStorage.getString("receiverCountry", "") : Main.localStorage.getString("geoCountry", "US");
			order.rec_company = "";
			order.rec_county = "";
			order.rec_zip = "";
			order.ship_way = dType;
			order.tel_country = "";
			order.tx_status = 13;
			order.tx_type = 20;
			order.amount = 0;
			order.bank_id = "";
			order.item_number = "";
			order.deliver_fee = "";
			order.amount_msg = amountMsg;
			order.receipt_no = "";
			order.cpid = "";
			order.coin_used = "";
			order.coin_add = "";
			order.prime_join = 0;
			order.prime_cnt = 0;
			order.prime_cnt_add = "";
		}
		else {
			PaymentModels.PaymentModel pItem = paymentList.getById(paymentList.activeId);
			AddressModels.AddressModel aItem = addressList.getById(addressList.activeId);
			order.uname = pItem.firstName;
			order.uname_l = pItem.lastName;
			order.utel = aItem.phone;
			order.umail = pItem.email.trim();
			order.rec_name = aItem.firstName;
			order.rec_name_l = aItem.lastName;
			order.rec_address = aItem.address1;
			order.rec_address2 = aItem.address2;
			order.rec_city = aItem.city;
			// A "+" and the country phone code are added only when the number has no "+" yet.
			order.rec_phone = aItem.phone.contains("+") ? aItem.phone : "+" + aItem.phoneCode + aItem.phone;
			order.rec_country = aItem.countryCode;
			order.rec_company = aItem.stateSelectCode;
			// The selected state is used when there is one; otherwise the free-typed state is
			// used.
			order.rec_county = aItem.stateSelectE.length() == 0 ? aItem.stateInput : aItem.stateSelectE;
			order.rec_zip = aItem.zipCode;
			order.ship_way = dType;
			order.tel_country = "";
			order.tx_status = 0;
			order.tx_type = 20;
			order.amount = order.cost;
			order.bank_id = "";
			order.item_number = "";
			order.deliver_fee = Float.toString(0);
			order.amount_msg = amountMsg;
			order.receipt_no = "";
			order.cpid = couponString;
			order.coin_used = Float.toString(0);
			order.coin_add = "";
			order.prime_join = 0;
			order.prime_cnt = 0;
			order.prime_cnt_add = "+0";
		}
		int pubCnt = 0;
		for (int i = 0; i < imageList.size(); ++i) {
			if (imageList.get(i).isPublic ) ++pubCnt;
		}
		Map<String, String> params = new HashMap<>(62);
		params.put("app", order.app);
		params.put("order_id", order.order_id);
		params.put("app_index", order.app_index);
		params.put("product", Integer.toString(order.product));
		params.put("product_num", Integer.toString(order.product_num));
		params.put("uname", order.uname);
		params.put("uname_l", order.uname_l);
		params.put("utel", order.utel);
		params.put("umail", order.umail);
		params.put("rec_name", order.rec_name);
		params.put("rec_name_l", order.rec_name_l);
		params.put("rec_address", order.rec_address);
		params.put("rec_address2", order.rec_address2);
		params.put("rec_city", order.rec_city);
		params.put("rec_phone", order.rec_phone);
		params.put("rec_country", order.rec_country);
		params.put("rec_company", order.rec_company);
		params.put("rec_county", order.rec_county);
		params.put("rec_zip", order.rec_zip);
		params.put("ship_way", Integer.toString(order.ship_way));
		params.put("tel_country", order.tel_country);
		params.put("image_number", Integer.toString(order.image_number));
		params.put("image_filename", order.image_filename);
		params.put("image_path", order.image_path);
		params.put("duplicate_num", order.duplicate_num);
		params.put("image_ISO", order.image_ISO);
		params.put("model_name", order.model_name);
		params.put("original_width", order.original_width);
		params.put("original_height", order.original_height);
		params.put("date_time", order.date_time);
		params.put("style_id", order.style_id);
		params.put("caption", order.caption);
		params.put("tx_status", Integer.toString(order.tx_status));
		params.put("tx_type", Integer.toString(order.tx_type));
		params.put("print_datetime", Integer.toString(order.print_datetime));
		params.put("amount", Float.toString(order.amount));
		params.put("ver_no", order.ver_no);
		params.put("device", order.device);
		params.put("os_ver", order.os_ver);
		params.put("bank_id", order.bank_id);
		params.put("item_number", order.item_number);
		params.put("onemore", order.onemore);
		params.put("style_ver", Integer.toString(order.style_ver));
		params.put("merge_order_id", order.merge_order_id);
		params.put("deliver_fee", order.deliver_fee);
		params.put("amount_msg", order.amount_msg);
		params.put("mode", Integer.toString(order.mode));
		params.put("receipt_no", order.receipt_no);
		params.put("cpid", order.cpid);
		params.put("coin_used", order.coin_used);
		params.put("coin_add", order.coin_add);
		params.put("prime_join", Integer.toString(order.prime_join));
		params.put("prime_cnt", Integer.toString(order.prime_cnt));
		params.put("prime_cnt_add", order.prime_cnt_add);
		params.put("calendar1_stmonth", order.calendar1_stmonth);
		params.put("product_model", order.product_model);
		params.put("resp", Integer.toString(AppInfo.comp_resp));
		params.put("currency", currencyCode);
		params.put("user_id", AppInfo.uniqueId);
		params.put("sharer_id", sharerId);
		params.put("tile_used", Integer.toString(rewardUsed));
		params.put("bank_name", Main.localStorage.getString("FBAdString", ""));
		// No public images are sent as an empty string, not "0".
		params.put("public_count", pubCnt > 0 ? Integer.toString(pubCnt) : "");
		// The Stripe idempotency key is tied to this order id, so a repeated charge for the same
		// order reuses the key.
		stripeIdempotencyKey = order.order_id;
		Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploadOrder);
		Util.updateLog("Upload order");
		Util.ajax(new Util.ajaxArgs(ServerURL.SET_ORDER_INFO_SERVER, params, null, 1), new Util.ajaxCallback() {
			@Override
			public void complete() {
			}

			@Override
			public void timeout(int status) {
				Main.mSpinner.stop();
				Util.updateLog("Upload order with internet timeout");
				order.initOrderId();
				abortUpload();
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderNetworkErrorMsg)
						.show();
			}

			@Override
			public void error(int status) {
				Main.mSpinner.stop();
				Util.updateLog("Upload order with internet error");
				order.initOrderId();
				abortUpload();
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderNetworkErrorMsg)
						.show();
			}

			@Override
			public void success(String result) {
				parseError = result;
				boolean hasError = false;
				try {
					Util.NewLog("ImagePreview", "Upload Order");
					JSONArray jsArray = new JSONArray(result);
					JSONObject jsObj = (JSONObject) jsArray.get(0);
					// The server answers with a JSON array. A nonzero flag in its first object
					// means the order was rejected.
					if (jsObj.getInt("flag") != 0) {
						sendErrorOrderMail(0);

						hasError = true;
						Util.NewLog("ImagePreview", "Upload Order Flag1");
					} else {
						Main.mSpinner.stop();
						String prevOrderString = Main.localStorage.getString("orderList", "");
						// orderList keeps every uploaded order id as one comma-separated string.
						prevOrderString += prevOrderString.length() > 0 ? ("," + order.order_id) : (order.order_id);
						Main.localStorageW.putString("orderList", prevOrderString);
						Main.localStorageW.apply();
						if (AppInfo.forceNoCanvasPreview) {
							new Alert("alert")
								.setMsg(WordingModels.wordingCurrent.image_preview_addToCartMsg)
								.setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
									@Override
									public void onClick() {
										AppInfo.orderFinish = true;
										clearDB();
									}
								}).show();
							sendEmail();
						}
						else {
							Util.NewLog("ImagePreview", "Go PayPal");
							uploadLogDone = false;
							if (getContext() != null) {
								// Analytics values are converted to USD by dividing by toUSDRatio.
								// The Firebase event then multiplies that by currency_ratio and
								// tags it TWD.
								double val = order.amount / AppInfo.toUSDRatio;
								AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
								Bundle params = new Bundle();
								params.putString("fb_currency", "USD");
								logger.logEvent("fb_mobile_initiated_checkout", val, params);
								if (AppInfo.useAppsFlyer) {
									Map<String, Object> afPara = new HashMap<String, Object>();
									afPara.put("af_price", val);
									afPara.put("af_currency", "USD");
									AppsFlyerLib.getInstance().trackEvent(getContext(), "af_initiated_checkout", afPara);
								}
								Bundle paramsF = new Bundle();
								paramsF.putString("currency", "TWD");
								paramsF.putDouble("value",val * AppInfo.currency_ratio);
								Main.mFirebaseAnalytics.logEvent("begin_checkout", paramsF);
							}

							// A zero amount skips the card form entirely and marks the transaction
							// paid right away.
							if (order.amount > 0) {
								updateStripeWrapper();
								mStripeWrapper.startAnimation(showStripeWrapper);
							} else {
								setTxStatus();
								Util.NewLog("PayPayPal", "Zero Pay");
								String transStr = WordingModels.wordingCurrent.pay_pay_pal_paymentSuccess;
								new Alert("alert")
									.setMsg(transStr)
									.setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
										@Override
										public void onClick() {
											showReviewRequest();
										}
									})
									.show();
							}
						}
					}
				} catch (JSONException e) {
					hasError = true;
					sendErrorOrderMail(1);
					Util.NewLog("ImagePreview", "Upload Order ParseError");
					e.printStackTrace();
				}
				// A nonzero flag and a parse failure both end up here, so the spinner, the new
				// order id and the error alert are handled in one place.
				if (hasError) {
					Main.mSpinner.stop();
					Util.updateLog("Upload order error");
					order.initOrderId();
					abortUpload();
					new Alert("alert")
							.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderErrorMsg)
							.show();
				}
			}

			@Override
			public void onProgress(int per) {

			}

		});
	}

    /**
     * Removes every stored item for the current product (images, image list, frame list, spine
     * flag) and then leaves for ShopCart.
     */
    void clearDB() {
        Main.mSpinner.start();

        String productName = ProductInfo.curProduct.productName;
        String totalPath = productName + "ImageList";

        Util.deleteImage(productName);
        Main.localStorageW.remove(totalPath);
        Main.localStorageW.remove(productName + "FrameList");
        if (Main.localStorage.contains(productName + "SpineEdited")) {
            Main.localStorageW.remove(productName + "SpineEdited");
        }
        Main.localStorageW.apply();

        Main.mSpinner.stop();

        // The counter only grows once it is above zero. A stored 0, or a missing key, is written
        // back as 0 and stays there.
        int useCount = Main.localStorage.getInt("useCount", 0);
        if (useCount > 0) {
            useCount += 1;
        }
        Main.localStorageW.putInt("useCount", useCount).apply();

        // The key defaults to true, so the prompt shows until the user picks "ok" or "no". "Next
        // time" leaves the flag set, and the prompt appears again on the next clearDB.
        if (Main.localStorage.getBoolean("reviewRequest", true)) {
            new Alert("triple")
                    .setTitleText(WordingModels.wordingCurrent.image_preview_reviewRequestTitle)
                    .setMsg(WordingModels.wordingCurrent.image_preview_reviewRequestMsg)
                    .setLeftButton(WordingModels.wordingCurrent.image_preview_reviewRequestOk,
                            new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    String url = "market://details?id=" + Main.mContext.getPackageName();
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    Main.mContext.startActivity(intent);

                                    Main.localStorageW.putBoolean("reviewRequest", false).apply();
                                }
                            })
                    .setMiddleButton(WordingModels.wordingCurrent.image_preview_reviewRequestNextTime,
                            new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                }
                            })
                    .setRightButton(WordingModels.wordingCurrent.image_preview_reviewRequestNo,
                            new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    Main.localStorageW.putBoolean("reviewRequest", false).apply();
                                }
                            }).show();
        }

        // The alert does not block. The spinner restarts and navigation to ShopCart goes ahead
        // while the prompt is still open.
        Main.mSpinner.start();
        AppInfo.renewAppCaps = true;

        Main.navigate("ShopCart", 1);
    }

    /**
     * Ignored while a draw or upload is in progress. The drawing flag is set before any work, so a
     * second call cannot start another redraw.
     */
    void updateText() {
        if (!drawing && !upload) {
            drawing = true;

            ArrayList<FrameModels.FrameModel.ContentTxt> textPos = frameItem.contentTxt;
            boolean needReload = false;

            // On a book cover, editing the title box copies its text, with newlines turned into
            // spaces, onto the spine box: box 1 for note1, box 2 for the other books, and none for
            // book5. This stops once SpineEdited is set.
            if (productGroup.equals("GROUP_BOOK") && curFrameOrder == 0) {
                if (txtId == 0 && !Main.localStorage.getBoolean(productName + "SpineEdited", false)) {
                    if (productName.equals("note1")) {
                        textPos.get(1).text = textPos.get(0).text.replace("\n", " ");
                    } else if (!productName.equals("book5")) {
                        textPos.get(2).text = textPos.get(0).text.replace("\n", " ");
                    }
                }

                // Editing the spine box itself sets SpineEdited, so later title edits no longer
                // overwrite a spine the user typed.
                if (productName.equals("note1")) {
                    if (txtId == 1) {
                        Main.localStorageW.putBoolean(productName + "SpineEdited", true).apply();
                    }
                } else if (!productName.equals("book5")) {
                    if (txtId == 2) {
                        Main.localStorageW.putBoolean(productName + "SpineEdited", true).apply();
                    }
                }
            }

            Util.updateLog("Update text on frame #" + curFrameOrder + " text box #" + txtId + " with font: " + textPos.get(txtId).font + ", size: " + textPos.get(txtId).size + "px");

            // These flags mark the frame for re-upload and thumbnail regeneration after the text
            // changes.
            frameItem.uploaded = false;
            frameItem.thumbNeedUpdate = true;

            // A text box with negative height needs the images reloaded first
            for (int i = 0; i < frameItem.layout.textPos.size(); i++) {
                if (frameItem.layout.textPos.get(i).h < 0) {
                    needReload = true;
                    break;
                }
            }

            if (needReload) {
                // Loading restarts from the first image, and the redraw follows the reload rather
                // than running now.
                imgId = 0;
                loadImages();
            } else {
                drawCanvas();
            }
        }
    }

    void genPageNameList() {
        // For book3 and book6 the parity flips, so odd canvases become right pages instead of left
        // ones.
        boolean isLeft = !productName.equals("book3") && !productName.equals("book6");

        pageNameList = new String[canvasNum];
        for (int i = 0; i < canvasNum; i++) {
            String pageName;
            if (productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK")) {
                if (i == 0) {
                    pageName = WordingModels.wordingCurrent.image_preview_cover;
                } else {
                    if (productGroup.equals("GROUP_CALENDAR")) {
                        int year = AppInfo.calendarInfo.startYear;
                        // Each month takes two canvases (odd is front, even is back), and the
                        // cover is canvas 0. For example, with start month 11, canvas 5 gives 11 +
                        // ceil(2.5) - 1 = 13, which wraps to month 1 of the next year.
                        int month = AppInfo.calendarInfo.startMonth + (int) Math.ceil(i / 2f) - 1;
                        while (month > 12) {
                            month -= 12;
                            year += 1;
                        }
                        pageName = i % 2 == 1
                                ? String.format(Locale.US, WordingModels.wordingCurrent.image_preview_frontPage, year, month)
                                : String.format(Locale.US, WordingModels.wordingCurrent.image_preview_backPage, year, month);
                    } else {
                        // The last canvas of a book is always the back cover, whatever its parity.
                        if (i == canvasNum - 1) {
                            pageName = WordingModels.wordingCurrent.image_preview_back;
                        } else {
                            pageName = i % 2 == (isLeft ? 1 : 0)
                                    ? String.format(Locale.US, WordingModels.wordingCurrent.image_preview_leftPage, i)
                                    : String.format(Locale.US, WordingModels.wordingCurrent.image_preview_rightPage, i);
                        }
                    }
                }
            } else if (productGroup.equals("GROUP_KEYCHAIN")) {
                // Keychain canvases come in front/back pairs. For example, canvas 3 gives pageNo 2
                // as a back page.
                int pageNo = (int) Math.floor(i / 2f) + 1;
                pageName = i % 2 == 0
                        ? String.format(Locale.US, WordingModels.wordingCurrent.image_preview_keychainFrontPage, pageNo)
                        : String.format(Locale.US, WordingModels.wordingCurrent.image_preview_keychainBackPage, pageNo);
            } else {
                // Other products are numbered from 1.
                pageName = Integer.toString(i + 1);
            }
            pageNameList[i] = pageName;
        }
    }

    void navigatePrev() {
        if (!drawing && !drawingUI) {
            if (!checkStickerText()) {
                return;
            }

            // The border is moved from the old thumbnail to the new one around the index change,
            // so only one thumbnail is highlighted.
            if (mAdapterG != null) {
                mAdapterG.removeBorder(curCanvas);
            }

            // Going back from canvas 0 wraps to the last canvas.
            curCanvas = curCanvas - 1;
            curCanvas = curCanvas < 0 ? canvasNum - 1 : curCanvas;

            if (mAdapterG != null) {
                mAdapterG.addBorder(curCanvas);
            }

            if (mRecyclerViewG != null && curCanvas < mAdapterG.getItemCount() && thumbGalleryVisible) {
                // The scroll is posted rather than run inline, so it goes through the view's
                // message queue.
                mRecyclerViewG.post(() -> mRecyclerViewG.getLayoutManager().scrollToPosition(curCanvas));
            }

            Util.updateLog("Switch to previous canvas (#" + curCanvas + ")");

            // The list is saved before the frame switch, so edits on the canvas being left are
            // kept.
            saveList();
            switchFrame(false);
        }
    }

    void navigateCur() {
        if (!drawing && !drawingUI) {
            if (!checkStickerText()) {
                return;
            }

            // Clamps an out-of-range index by wrapping: below 0 goes to the last canvas, and at or
            // past canvasNum goes to 0. Thumbnail borders are not touched here.
            curCanvas = curCanvas < 0 ? canvasNum - 1 : curCanvas;
            curCanvas = curCanvas >= canvasNum ? 0 : curCanvas;

            if (mRecyclerViewG != null && curCanvas < mAdapterG.getItemCount() && thumbGalleryVisible) {
                mRecyclerViewG.post(() -> mRecyclerViewG.getLayoutManager().scrollToPosition(curCanvas));
            }

            Util.updateLog("Switch to canvas (#" + curCanvas + ")");

            saveList();
            switchFrame(false);
        }
    }

    void navigateNext() {
        if (!drawing && !drawingUI) {
            if (!checkStickerText()) {
                return;
            }

            if (mAdapterG != null) {
                mAdapterG.removeBorder(curCanvas);
            }

            curCanvas = curCanvas + 1;
            // Going forward from the last canvas wraps to canvas 0.
            curCanvas = curCanvas >= canvasNum ? 0 : curCanvas;

            if (mAdapterG != null) {
                mAdapterG.addBorder(curCanvas);
            }

            if (mRecyclerViewG != null && curCanvas < mAdapterG.getItemCount() && thumbGalleryVisible) {
                mRecyclerViewG.post(() -> mRecyclerViewG.getLayoutManager().scrollToPosition(curCanvas));
            }

            Util.updateLog("Switch to next canvas (#" + curCanvas + ")");

            saveList();
            switchFrame(false);
        }
    }

    /**
     * Photo stickers need text in box 0. Returns false to block navigation, and the alert reopens
     * the text input.
     */
    boolean checkStickerText() {
        if (productGroup.equals("GROUP_PHOTOSTICKER") && frameItem.contentTxt.get(0).text.length() == 0) {
            Util.updateLog("No sticker text when navigating");

            new Alert("alert")
                    .setMsg(WordingModels.wordingCurrent.image_preview_noTextWarnMsg)
                    .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            textSettingVisible = false;
                            toggleTextInput(true);
                        }
                    }).show();

            return false;
        }

        return true;
    }

    void goAlbum() {
        // With the text input open, the back action commits and closes the text instead of leaving
        // the page.
        if (textInputVisible) {
            updateText();

            closeTextInput();
        } else {
            // Marking every frame as not uploaded makes them all upload again after returning from
            // the album.
            frameList.forEach(new FrameModels.modelCallback() {
                @Override
                public void callback(FrameModels.FrameModel item) {
                    item.uploaded = false;
                }
            });
            goPrev(false);
        }
    }

    void goPrev(boolean back) {
        // Back is two-step. If the canvas preview is not showing, it opens first, unless preview
        // is forced off, images are being replaced, there are no frames, or back is true. In those
        // cases the page saves and returns to ChooseAlbum.
        if ((AppInfo.forceNoCanvasPreview || canvasPreviewVisible) || ImageModels.getReplaceIdSet() != null || frameList.size() == 0 || back) {
            saveList();
            stopKeyboardListener();

            mCanvas.freeCanvas();

            Main.localStorageW.remove(productName + "ImagePath").apply();
            Util.NewLog("ImagePreview", "Go Back");

            Main.navigate("ChooseAlbum", -1);
        } else {
            toggleCanvasPreview();
        }
    }

    void goNext() {
        if (!upload && !drawing) {
            Util.updateLog("Upload precheck start");

            if (filterBarVisible) {
                toggleFilterBar();
                hideFilterStrength(true);
            }
            if (thumbGalleryVisible) {
                toggleThumbGallery();
            }

            // Setting upload here makes goNext, updateText and navigation ignore repeat taps. Each
            // failure path below calls abortUpload.
            changePage = true;
            upload = true;

            saveList();

            // With canvas preview forced off, the payment and address checks are skipped entirely.
            if (!AppInfo.forceNoCanvasPreview) {
                updateOrderSummary();

                int paymentStatus = checkPayment();
                int addressStatus = checkAddress();

                if (paymentStatus != 1) {
                    String errMsg = WordingModels.wordingCurrent.canvas_preview_noPayment;
                    switch (paymentStatus) {
                        case 0:
                        default:
                            errMsg = WordingModels.wordingCurrent.canvas_preview_noPayment;
                            break;
                        case -1:
                            errMsg = WordingModels.wordingCurrent.canvas_preview_noPayment_incorrectName;
                            break;
                        case -2:
                            errMsg = WordingModels.wordingCurrent.canvas_preview_noPayment_incorrectEmail;
                            break;
                    }

                    abortUpload();

                    new Alert("alert")
                            .setMsg(errMsg)
                            .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    // An editIndex of -1 opens a new entry. Otherwise the active
                                    // entry (editIndex is its position in the list) is opened for correction.
                                    AppInfo.editIndex = paymentStatus == 0 ? -1 : paymentList.indexOf(paymentList.getById(paymentList.activeId));
                                    Util.NewLog("ImagePreview", "Edit Payment");
                                    Main.navigate("PaymentForm", 1);
                                }
                            })
                            .show();

                    if (!canvasPreviewVisible) {
                        toggleCanvasPreview();
                    }
                } else if (addressStatus != 1) {
                    String errMsg = WordingModels.wordingCurrent.canvas_preview_noAddress;
                    switch (addressStatus) {
                        case 0:
                        default:
                            errMsg = WordingModels.wordingCurrent.canvas_preview_noAddress;
                            break;
                        case -1:
                            errMsg = WordingModels.wordingCurrent.canvas_preview_noAddress_incorrectName;
                            break;
                        case -2:
                            errMsg = WordingModels.wordingCurrent.canvas_preview_noAddress_incorrectAddress;
                            break;
                        case -3:
                            errMsg = WordingModels.wordingCurrent.canvas_preview_noAddress_incorrectPhone;
                            break;
                    }

                    new Alert("alert")
                            .setMsg(errMsg)
                            .setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    AppInfo.editIndex = addressStatus == 0 ? -1 : addressList.indexOf(addressList.getById(addressList.activeId));
                                    Util.NewLog("ImagePreview", "Edit Address");
                                    Main.navigate("Shipping", 1);
                                }
                            })
                            .show();

                    if (!canvasPreviewVisible) {
                        toggleCanvasPreview();
                    }

                    abortUpload();
                } else {
                    // App caps are required only when online. Offline, the upload precheck runs
                    // without them.
                    if (AppInfo.appCaps == null && Util.isOnline()) {
                        abortUpload();
                        new Alert("confirm")
                                .setMsg(WordingModels.wordingCurrent.image_preview_noAppCaps)
                                .setLeftButton(WordingModels.wordingCurrent.image_preview_noAppCaps_edit)
                                .setRightButton(WordingModels.wordingCurrent.image_preview_noAppCaps_restart, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        Util.NewLog("ImagePreview", "Restart");
                                        Intent mStartActivity = new Intent(Main.mContext, Main.class);
                                        int mPendingIntentId = 123456;
                                        // FLAG_CANCEL_CURRENT replaces any pending intent left
                                        // with the same request code. The alarm relaunches Main
                                        // 100 ms after the process exits.
                                        PendingIntent mPendingIntent = PendingIntent.getActivity(Main.mContext, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                                        AlarmManager mgr = (AlarmManager) Main.mContext.getSystemService(Context.ALARM_SERVICE);
                                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                                        System.exit(0); //完全的退出
                                    }
                                }).show();
                    } else {
                        uploadPrecheck();
                    }
                }
            } else {
                uploadPrecheck();
            }
        }
    }

    /**
     * Returns 1 when valid, 0 when there is no payment entry, -1 for a bad name and -2 for a bad
     * email. When the list is not empty, activeId must name an existing entry.
     */
    int checkPayment() {
        if (paymentList.size() == 0) {
            return 0;
        } else {
            PaymentModels.PaymentModel curPayment = paymentList.getById(paymentList.activeId);

            if (curPayment.firstName.trim().length() == 0 || curPayment.lastName.trim().length() == 0 || !checkValidity(curPayment.firstName) || !checkValidity(curPayment.lastName)) {
                return -1;
            } else if (curPayment.email.trim().length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(curPayment.email).matches()) {
                return -2;
            } else {
                return 1;
            }
        }
    }

    /**
     * Returns 1 when valid, 0 when there is no address, -1 for a bad name, -2 for a bad address
     * line, city or state, and -3 for a bad phone. City, state and address2 may be empty.
     */
    int checkAddress() {
        if (addressList.size() == 0) {
            return 0;
        } else {
            AddressModels.AddressModel curAddress = addressList.getById(addressList.activeId);
            // Upper-casing makes the PO box checks case-insensitive.
            String address1 = curAddress.address1.toUpperCase();
            String address2 = curAddress.address2.toUpperCase();

            if (curAddress.firstName.trim().length() == 0 || curAddress.lastName.trim().length() == 0 || !checkValidity(curAddress.firstName) || !checkValidity(curAddress.lastName)) {
                return -1;
            } else if (curAddress.address1.trim().length() == 0 || !checkValidity(curAddress.address1) || (curAddress.address2.length() > 0 && !checkValidity(curAddress.address2))
                    || address1.contains("PO BOX") || address1.contains("P.O. BOX") || address1.contains("P.O BOX")
                    || address2.contains("PO BOX") || address2.contains("P.O. BOX") || address2.contains("P.O BOX")) {
                return -2;
            } else if ((curAddress.city.trim().length() > 0 && !checkValidity(curAddress.city))
                    || (curAddress.stateInput.trim().length() > 0 && !checkValidity(curAddress.stateInput))) {
                return -2;
            } else if (!checkValidityNum(curAddress.phone)) {
                return -3;
            } else {
                return 1;
            }
        }
    }

    /**
     * AppInfo.pattern is a whitelist of allowed characters. When it is empty, every string passes,
     * and bypassCheck is only consulted when a pattern exists. An empty param always passes.
     */
    boolean checkValidity(String param) {
        if (AppInfo.pattern.length() > 0) {
            if (bypassCheck) {
                return true;
            }
            for (int c = 0; c < param.length(); c++) {
                int pos = AppInfo.pattern.indexOf(param.charAt(c));
                if (pos == -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only ASCII digits are accepted, so "+", spaces or dashes fail. An empty string passes.
     */
    boolean checkValidityNum(String param) {
        for (int c = 0; c < param.length(); c++) {
            int pos = "0123456789".indexOf(param.charAt(c));
            if (pos == -1) {
                return false;
            }
        }
        return true;
    }

    void goRearrange() {
        saveList();

        stopKeyboardListener();

        // The page names and the goRearrangeFirst flag reach the Rearrange page through frameList.
        frameList.pageNameList = pageNameList;
        frameList.next = goRearrangeFirst;

        if (mCanvas != null) {
            mCanvas.freeCanvas();
        }

        // The stored image path is kept only when rearranging comes first.
        if (!goRearrangeFirst) {
            Main.localStorageW.remove(productName + "ImagePath").apply();
        }

        Main.navigate("Rearrange", 1);
    }

    void updateCanvasPreview() {
        goCanvasPreview = false;
        thumbReady = true;
        Main.mSpinner.stop();
        Main.mActivity.runOnUiThread(() -> {
            // The Picasso cache is cleared so regenerated thumbnails load fresh instead of from
            // cache. View work runs on the UI thread.
            PicassoTool.clearCache(PicassoView.mPicasso);
            if (mAdapterP != null) {
                mAdapterP.notifyDataSetChanged();
            }
        });
    }

    void sendEmail() {
        Util.updateLog("Send email");

        Map<String, String> data = new HashMap<>(3);

        data.put("app_index", AppInfo.appIndex);
        data.put("order_id", order.order_id);
        data.put("app", "0");

        // This is fire-and-forget: failures and timeouts are only logged, and success is not
        // checked.
        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_ORDER_MAIL, data, null, 0), new Util.ajaxCallback() {
            @Override
            public void error(int code) {
                Util.updateLog("Send email with internet error");
            }

            @Override
            public void timeout(int code) {
                Util.updateLog("Send email with internet timeout");
            }

            @Override
            public void onProgress(int code) {

            }

            @Override
            public void complete() {

            }

            @Override
            public void success(String response) {

            }
        });
    }

    /**
     * Applies a border to the current frame, or to related frames when the product ties them
     * together. The drawing flag guards against re-entry: every path either starts a redraw with
     * it set or clears it.
     */
    void switchBorder(final int newBorderId) {
        if (frameList.size() <= 0 || drawing) return;
        if (curBorderInfo.get(newBorderId).net == 1 && !Util.isOnline()) {
            new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_net_border_no_network).show();
            return;
        }
        // Tapping the border already in use cycles its layout instead; switchOrientation(-1) moves
        // to the next layout id.
        if (newBorderId == frameItem.borderId) {
            switchOrientation(-1);
            return;
        }
        String canvas = productName;
        boolean proceed = true, forceUpdateCurFrame = false;
        if (canvas.equals("canvas6")) {
            Toast toast = Toast.makeText(Main.mContext, WordingModels.wordingCurrent.image_preview_canvas6_apply_all, Toast.LENGTH_SHORT);
            toast.getView().setBackgroundDrawable(getResources().getDrawable( R.drawable.toast_background));
            TextView toastMsg = toast.getView().findViewById(android.R.id.message);
            toastMsg.setTextColor(Color.WHITE);
            toast.show();
            // On canvas6 a border change applies to every frame, so the toast says so before the
            // redraw.
            toggleSubBorderBar(newBorderId, 10);
        }
        drawing = true;
        int prevBorderId = frameItem.borderId;
        Util.updateLog("Click on border icon #" + newBorderId);
        if (matchInfo.size() > 0) {
            String imgSet;
            // special rule for compatible setup
            if (curFrameOrder == frameList.size() - 1) {
                proceed = false;
                for (int l = 0; l < matchInfo.size(); l++) {
                    ArrayList<Integer> subSet = matchInfo.get(l);
                    if (subSet.indexOf(newBorderId) != -1 && subSet.indexOf(frameItem.borderId) != -1) {
                        proceed = true;
                    }
                }
            } else if (curFrameOrder == 0) {
                forceUpdateCurFrame = true;
                imgSet = curBorderInfoCover.get(newBorderId).image;
                int presumptiveBorderId = -1, pdtCount = curBorderInfoBack.size();
                for (int l = 0; l < pdtCount; l++) {
                    if (curBorderInfoBack.get(l).image.equals(imgSet)) {
                        presumptiveBorderId = l;
                        break;
                    }
                }
                if (presumptiveBorderId == -1) presumptiveBorderId = 0;
                for (int l = 0; l < matchInfo.size(); l++) {
                    ArrayList<Integer> subSet = matchInfo.get(l);
                    if (subSet.indexOf(presumptiveBorderId) != -1 && subSet.indexOf(frameList.get(frameList.size() - 1).borderId) != -1) {
                        forceUpdateCurFrame = false;
                    }
                }
                if (forceUpdateCurFrame) {
                    frameItem = frameList.get(frameList.size() - 1);
                    frameItem.uploaded = false;
                    frameItem.thumbNeedUpdate = true;
                    allocateImage(0, frameList.size() - 1, true, false, new BorderSet(new ArrayList<>(Arrays.asList( presumptiveBorderId)), 1),-1, 0);
                    // Return to the cover frame after re-allocating the last one;
                    // forceUpdateCurFrame stays true so switchFrame redraws.
                    curFrameOrder = 0;
                    frameItem = frameList.get(curFrameOrder);
                }
            }
        } else if (!productName.equals("book5")) {
            forceUpdateCurFrame = true;
            // Keychain frames come in pairs. Odd frames are locked and show
            // image_preview_borderFixMsg. An even frame also pushes the new border onto its odd
            // partner.
            if (productName.equals("keychain")) {
                if (curFrameOrder % 2 == 1) {
                    proceed = false;
                } else {
                    frameItem = frameList.get(curFrameOrder + 1);
                    frameItem.uploaded = false;
                    frameItem.thumbNeedUpdate = true;
                    allocateImage(0, curFrameOrder + 1, true, false, new BorderSet(new ArrayList<>(Arrays.asList(newBorderId)), 1),-1, 0);
                    // Steps back one frame so the even frame is current again. This lands
                    // correctly only if curFrameOrder points at the partner at this point.
                    curFrameOrder--;
                    frameItem = frameList.get(curFrameOrder);
                }
            } else if (productGroup.equals("GROUP_MAGNET")) {
                // A failed stock check on magnets ends quietly; the else branch below shows no
                // alert for GROUP_MAGNET.
                proceed = checkStockSingle(newBorderId);
            }
        }
        if (proceed) {
            Util.NewLog("ImagePreview", "Switch Border");
            if (mAdapter != null) {
                mAdapter.updateIconBackground(prevBorderId, newBorderId);
            }
            // canvas6 keeps the current layout id on every frame while changing the border. The
            // current frame index is saved and restored around the loop.
            if (productName.equals("canvas6")) {
                int prevFrameIndex = curFrameOrder;
                int prevLayoutId = frameItem.layoutId;
                for (int ii = 0; ii < frameList.size(); ii++) {
                    frameItem = frameList.get(ii);
                    frameItem.uploaded = false;
                    frameItem.thumbNeedUpdate = true;
                    allocateImage(0, ii, true, false, new BorderSet(new ArrayList<>(Arrays.asList( newBorderId)),1),prevLayoutId, 0);
                }
                curFrameOrder = prevFrameIndex;
                frameItem = frameList.get(curFrameOrder);
            } else {
                frameItem.uploaded = false;
                frameItem.thumbNeedUpdate = true;
                allocateImage(0, curFrameOrder, true, false, new BorderSet(new ArrayList<>(Arrays.asList( newBorderId)),1),-1, 0);
            }
            if (forceUpdateCurFrame) {
                FrameModels.Layout curLayout = frameItem.layout;
                String borderName = curLayout.borderName;
                // Only the three 3x1 canvas borders trigger a panorama warning. Products not
                // listed in the switch fall back to the generic message.
                boolean alert = productGroup.equals("GROUP_CANVAS") && (borderName.equals("canvas20x20-icon-3x1") || borderName.equals("canvas20x30-icon-port3x1") || borderName.equals("canvas20x30-icon-land3x1"));
                if (alert) {
                    int idx = -1;
                    switch (productName) {
                        case "canvas2":
                            idx = 0;
                            break;
                        case "canvas4_US":
                            idx = 2;
                            break;
                        case "canvas4_USsp":
                            idx = 3;
                            break;
                        case "canvas4":
                            idx = 1;
                            break;
                        case "canvas5":
                            idx = 4;
                            break;
                    }
                    String alertMsg;
                    switch (idx) {
                        case 0:
                            alertMsg = WordingModels.wordingCurrent.image_preview_panoramaWarning2;
                            break;
                        case 1:
                        case 2:
                        case 3:
                            alertMsg = WordingModels.wordingCurrent.image_preview_panoramaWarning4;
                            break;
                        case 4:
                            alertMsg = WordingModels.wordingCurrent.image_preview_panoramaWarning5;
                            break;
                        default:
                            alertMsg = WordingModels.wordingCurrent.image_preview_panoramaWarning;
                            break;
                    }
                    Toast toast = Toast.makeText(Main.mContext, alertMsg, Toast.LENGTH_SHORT);
                    toast.getView().setBackgroundDrawable(getResources().getDrawable( R.drawable.toast_background));
                    TextView toastMsg = toast.getView().findViewById(android.R.id.message);
                    toastMsg.setTextColor(Color.WHITE);
                    toast.show();
                }
                // drawing is cleared here, unlike the drawFrame branch, before handing over to
                // switchFrame.
                forceKeepBorderUI = true;
                drawing = false;
                switchFrame(true);
            } else {
                drawing = true;
                drawFrame(false);
            }
        } else {
            drawing = false;
            if (!productGroup.equals("GROUP_MAGNET")) {
                String msg;
                if (productName.equals("keychain")) {
                    msg = WordingModels.wordingCurrent.image_preview_borderFixMsg;
                } else {
                    msg = WordingModels.wordingCurrent.image_preview_borderMismatchMsg;
                }
                new Alert("alert").setMsg(msg).show();
            }
        }
    }

    /**
     * Changes the layout of the current frame, or of every frame on canvas6. A value of -1 means
     * "the layout id after the current one". A border with a single layout only shows an alert.
     */
    void switchOrientation(int newLayoutId) {
        if (drawing) return;
        if (curBorderInfo.get(frameItem.borderId).layouts.size() == 1) {
            new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_singleLayoutMsg).show();
        } else {
            Util.updateLog("Switch layout orientation on frame #" + curFrameOrder);
            String canvas = productName;
            if (canvas.equals("canvas6")) {
                Toast toast = Toast.makeText(Main.mContext, WordingModels.wordingCurrent.image_preview_canvas6_apply_all, Toast.LENGTH_SHORT);
                toast.getView().setBackgroundDrawable(getResources().getDrawable( R.drawable.toast_background));
                TextView toastMsg = toast.getView().findViewById(android.R.id.message);
                toastMsg.setTextColor(Color.WHITE);
                toast.show();
            }
            drawing = true;
            int prevLayoutId = frameItem.layoutId;
            if (newLayoutId == -1) {
                newLayoutId = frameItem.layoutId + 1;
            }
            frameItem.layoutId = newLayoutId;
            // canvas6 gives every frame the current border and the new layout, then restores the
            // previous current frame. The sub-border icon highlight is refreshed only here.
            if (productName.equals("canvas6")) {
                int prevFrameIndex = curFrameOrder, borderId = frameItem.borderId;
                newLayoutId = frameItem.layoutId;
                for (int ii = 0; ii < frameList.size(); ii++) {
                    frameItem = frameList.get(ii);
                    frameItem.uploaded = false;
                    frameItem.thumbNeedUpdate = true;
                    allocateImage(0, ii, true, false, new BorderSet(new ArrayList<>(Arrays.asList(borderId)), 1), newLayoutId, 0);
                }
                curFrameOrder = prevFrameIndex;
                frameItem = frameList.get(curFrameOrder);
                if (mAdapterS != null) {
                    mAdapterS.updateIconBackground(prevLayoutId, frameItem.layoutId);
                }
            } else {
                frameItem.uploaded = false;
                frameItem.thumbNeedUpdate = true;
                allocateImage(0, curFrameOrder, true, false, new BorderSet(new ArrayList<>(Arrays.asList(frameItem.borderId)), 1), newLayoutId, 0);
            }
            drawFrame(false);
        }
    }

    /**
     * Turns the selected image box a quarter turn. rotateImg holds 0 to 3 per box, for example 3 +
     * 1 = 4 and 4 % 4 = 0. This method does not check the drawing flag.
     */
    void switchRotation() {
        Util.NewLog("ImagePreview", "Switch Rotation");
        Util.updateLog("Switch image rotation on frame #" + curFrameOrder + " image box #" + imgId);
        ArrayList<Integer> recRotate = frameItem.rotateImg;
        FrameModels.Layout curLayout = frameItem.layout;
        recRotate.set(imgId, recRotate.get(imgId) + 1);
        recRotate.set(imgId, recRotate.get(imgId) % 4);
        // recRotate is the same list object read from frameItem.rotateImg, so this assignment
        // leaves the reference unchanged.
        frameItem.rotateImg = recRotate;
        frameItem.uploaded = false;
        frameItem.thumbNeedUpdate = true;
        // invalidate the cached context index
        curCtxIndex = -1;
        // clear the filter color map
        if (AppInfo.filterEnable) cMap = new byte[0];
        drawImage(curLayout, 2, false);
        updateView();
        drawCanvas();
    }

    /**
     * Redraws all frames with the new filter strength, starting from frameSet[0], or from frame 0
     * when frameSet is null or empty. A call made while drawing is dropped.
     */
    void updateFilter() {
        if (drawing) {
            return;
        }
        Util.updateLog("Update image filter strength on frame #" + curFrameOrder + " image box #" + imgId);
        FrameModels.Layout curLayout = frameItem.layout;
        frameItem.uploaded = false;
        frameItem.thumbNeedUpdate = true;
        quickView = true;
        updateAllFrames = true;
        frameSetIndex = 0;
        if (frameSet != null && frameSet.length > 0) {
            curFrameOrder = frameSet[frameSetIndex];
        } else {
            curFrameOrder = 0;
        }
        drawing = true;
        prepareFrame(false);
    }

    /**
     * Like updateFilter, but a call made while drawing retries every 50 ms until drawing is
     * cleared. frameSet must be non-null and non-empty here.
     */
    void updateFilterForce() {
        if (drawing) {
            Util.setTimeout(new Util.timeoutCallback() {
                @Override
                public void runCallback() {
                    updateFilterForce();
                }
            }, 50);
            return;
        }
        Util.updateLog("Update image filter strength on frame #" + curFrameOrder + " image box #" + imgId);
        FrameModels.Layout curLayout = frameItem.layout;
        frameItem.uploaded = false;
        updateAllFrames = true;
        frameSetIndex = 0;
        curFrameOrder = frameSet[frameSetIndex];
        drawing = true;
        prepareFrame(false);
    }

    void initHeader() {
        Header headObj = mView.findViewById(R.id.image_preview_header);
        String preText;
        switch (productGroup) {
            case "GROUP_PHOTO":
                preText = getString(R.string.image_preview_headerPrevA);
                break;
            case "GROUP_CALENDAR":
            case "GROUP_BOOK":
                preText = getString(R.string.image_preview_headerPrevB);
                break;
            case "GROUP_PHOTOSTICKER":
                preText = getString(R.string.image_preview_headerPrevD);
                break;
            case "GROUP_KEYCHAIN":
            case "GROUP_CANVAS":
            case "GROUP_MAGNET":
                preText = getString(R.string.image_preview_headerPrevC);
                break;
            default:
                preText = "";
                break;
        }
        // The prev-button text is formatted with 0 at first; renderHeader fills in the real
        // quantity.
        headObj.setPrevButton(String.format(preText, 0), new Header.HeaderListener() {
            @Override
            public void onClick() {
                frameList.forEach(new FrameModels.modelCallback() {
                    @Override
                    public void callback(FrameModels.FrameModel frame) {
                        frame.uploaded = false;
                    }
                });
                goPrev(false);
            }
        });
    }

    /**
     * Sets the header quantity and title. The quantity is the sum of frame counts, except for
     * books and calendars, which use the image count. Keychain frames are counted in pairs, so the
     * sum is halved: counts of 1, 1, 1, 1 give 2. The title stays empty when pageNameList is
     * empty.
     */
    void renderHeader() {
        Header headObj = mView.findViewById(R.id.image_preview_header);
        String preText, title = "";
        int qty = 0;
        for (int i = 0; i < frameList.size(); i++) {
            qty += frameList.get(i).count;
        }
        switch (productGroup) {
            case "GROUP_PHOTO":
                preText = getString(R.string.image_preview_headerPrevA);
                if (pageNameList.length > 0) {
                    title = String.format(Locale.US, WordingModels.wordingCurrent.image_preview_photoPage, pageNameList[curCanvas], canvasNum);
                }
                break;
            case "GROUP_BOOK":
            case "GROUP_CALENDAR":
                preText = getString(R.string.image_preview_headerPrevB);
                qty = imageList.size();
                if (pageNameList.length > 0) {
                    title = pageNameList[curCanvas];
                }
                break;
            case "GROUP_PHOTOSTICKER":
                preText = getString(R.string.image_preview_headerPrevD);
                if (pageNameList.length > 0) {
                    title = String.format(Locale.US, WordingModels.wordingCurrent.image_preview_photoPage, pageNameList[curCanvas], canvasNum);
                }
                break;
            case "GROUP_CANVAS":
            case "GROUP_MAGNET":
                preText = getString(R.string.image_preview_headerPrevC);
                if (pageNameList.length > 0) {
                    title = String.format(Locale.US, WordingModels.wordingCurrent.image_preview_photoPage, pageNameList[curCanvas], canvasNum);
                }
                break;
            case "GROUP_KEYCHAIN":
                preText = getString(R.string.image_preview_headerPrevC);
                qty /= 2;
                if (pageNameList.length > 0) {
                    title = pageNameList[curCanvas];
                }
                break;
            default:
                // An empty format string yields an empty prev-button text whatever qty is.
                preText = "";
                break;
        }
        headObj.setPrevButton(String.format(preText, qty)).setTitle(title);
    }

	void initFooter() {
		LinearLayout footerLayout = (LinearLayout)mView.findViewById(R.id.image_preview_footer);
		LinearLayout.LayoutParams currentLayoutParams;
		// The footer starts hidden, as does the button bar further down.
		footerLayout.setVisibility(View.INVISIBLE);

		currentLayoutParams = (LinearLayout.LayoutParams)footerLayout.getLayoutParams();
		currentLayoutParams.height = DimensionInfo.layout.footerHeight;

		TextView footerLeftText = (TextView)mView.findViewById(R.id.image_preview_footerLeftText);
		// Canvas keeps 25% of the page width for the left area, and every other group keeps 30%.
		int footerLeftWidth = Math.round(DimensionInfo.layout.pageWidth * (productGroup.equals("GROUP_CANVAS") ? 0.25f : 0.30f));

		LinearLayout footerLeftLayout = (LinearLayout)mView.findViewById(R.id.image_preview_footerLeft);
		currentLayoutParams = (LinearLayout.LayoutParams)footerLeftLayout.getLayoutParams();
		currentLayoutParams.width = footerLeftWidth;

		footerLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);

		// Calendar and book show no count. For them the left area opens the rearrange view
		// instead.
		if (productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK")) {
			PicassoView footerLeftIcon = (PicassoView)mView.findViewById(R.id.image_preview_footerLeftIcon);
			footerLeftIcon.setSize(DimensionInfo.layout.footerHeight, DimensionInfo.layout.footerHeight);
			footerLeftIcon.setPadding(DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding);

			footerLeftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.startAnimation(AnimationModel.ButtonClick());

					goRearrange();
				}
			});
		} else {
			// count label
			String countTitle = null, countUnit = null;
			switch (productGroup) {
				case "GROUP_PHOTOSTICKER":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitSticker;
					break;
				case "GROUP_PHOTO":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypePhoto;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitPhoto;
					break;
				default:
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitMagnet;
			}
			footerLeftText.setText(countTitle + " " + countNum + " " + countUnit);
		}

		// bottom menu; the border and rotate tabs are always shown
		int tabLength = 0;
		boolean tabFilterEnable   = false;
		boolean tabLayoutEnable   = false;
		boolean tabTextEnable     = false;
		switch (productGroup) {
			case "GROUP_PHOTOSTICKER":
			case "GROUP_CALENDAR":
			case "GROUP_BOOK":
			case "GROUP_PHOTO":
				tabLength       = 4;
				tabLayoutEnable = true;
				tabTextEnable   = true;
				break;
			case "GROUP_MAGNET":
				tabLength       = 3;
				tabLayoutEnable = true;
				break;
			case "GROUP_CANVAS":
				if (AppInfo.filterEnable) {
					tabLength        = 4;
					tabFilterEnable  = true;
				} else {
					tabLength        = 3;
				}
				tabTextEnable    = true;
				break;
			case "GROUP_KEYCHAIN":
				tabLength = 2;
				break;
			default:
				tabLength       = 0;
				tabLayoutEnable = true;
				tabTextEnable   = true;
		}

		// The width left after the left area is split evenly among the tabs. With pageWidth 1080
		// and a non-canvas group (30%), 756 pixels remain, so each of 4 tabs gets 189.
		int tabWidth = (DimensionInfo.layout.pageWidth - footerLeftWidth) / tabLength;

		Button tabFilter;
		if (tabFilterEnable) {
			tabFilter = new Button(getContext(), "/android_asset/imagePreview/filter-white.png", true);
			tabFilter.setListener(new Button.onClickListener() {
				@Override
				public void onClick() {
					// The filter tab stays animated until its first use. That use is stored under
					// "filterUsed", so the animation does not come back on later runs.
					if (!Main.localStorage.getBoolean("filterUsed", false)) {
						Main.localStorageW.putBoolean("filterUsed", true).apply();

						tabFilter.setButtonAnimated(false);
					}

					// An open border bar is closed before the filter bar is toggled.
					if(borderBarVisible) toggleBorderBar();
					toggleFilterBar();

					if(mAdapterF!=null) {
						// The adapter refresh is posted to the UI thread.
						Main.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdapterF.notifyDataSetChanged();
							}
						});
					}
				}
			});

			footerLayout.addView(tabFilter);
			tabFilter.setTag("tabFilter");
			tabFilter.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
			tabFilter.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);

			if (!Main.localStorage.getBoolean("filterUsed", false)) tabFilter.setButtonAnimated(true);
		}

		Button tabBorder = new Button(getContext(), "/android_asset/imagePreview/icon-frame.png", true);
		tabBorder.setListener(new Button.onClickListener() {
			@Override
			public void onClick() {
				// The border bar is only opened when there is more than one border to pick from.
				if (curBorderInfo.size() > 1) {
					toggleBorderBar();
				}
			}
		});

		footerLayout.addView(tabBorder);
		tabBorder.setTag("tabBorderBar");
		tabBorder.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
		tabBorder.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);

		Button tabLayout;
		if (tabLayoutEnable) {
			tabLayout = new Button(getContext(), "/android_asset/imagePreview/icon-layout.png", true);
			tabLayout.setListener(new Button.onClickListener() {
				@Override
				public void onClick() {
					// A layout switch needs at least two layouts for the current border. Otherwise
					// the user gets an alert.
					if (curBorderInfo.get(frameItem.borderId).layouts.size() > 1) {
						switchOrientation(-1);
					} else {
						new Alert("alert")
								.setMsg(WordingModels.wordingCurrent.image_preview_singleLayoutMsg)
								.show();
					}
				}
			});

			footerLayout.addView(tabLayout);
			tabLayout.setTag("tabLayout");
			tabLayout.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
			tabLayout.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);
		}

		Button tabRotate = new Button(getContext(), "/android_asset/imagePreview/icon-rotate.png", true);
		tabRotate.setListener(new Button.onClickListener() {
			@Override
			public void onClick() {
				switchRotation();
			}
		});

		footerLayout.addView(tabRotate);
		tabRotate.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
		tabRotate.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);

		Button tabText = null;
		if (tabTextEnable) {
			// On canvas this tab replaces the image instead of editing text. It marks the first
			// content image for replacement and goes back to the previous page.
			if (productGroup.equals("GROUP_CANVAS")) {
				tabText = new Button(getContext(), "/android_asset/imagePreview/icon-replace.png", true);
				tabText.setListener(new Button.onClickListener() {
					@Override
					public void onClick() {
						new Alert("confirm")
								.setMsg(WordingModels.wordingCurrent.image_preview_switchImage)
								.setLeftButton(WordingModels.wordingCurrent.alert_cancel)
								.setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
									@Override
									public void onClick() {
										Util.updateLog("User click switch image");

										drawing = true;
										ImageModels.setReplaceIdSet(new int[]{imageList.getById(frameItem.contentImg.get(0)).id});

										goPrev(false);
									}
								})
								.show();
					}
				});
			} else {
				tabText = new Button(getContext(), "/android_asset/imagePreview/icon-text.png", true);
				tabText.setListener(new Button.onClickListener() {
					@Override
					public void onClick() {
						// The text editor opens only when the layout has at least one text
						// position. Both text-setting flags are reset first.
						if (frameItem.layout.textPos.size() > 0) {
							textSettingVisible = false;
							textSettingAlreadyHidden = false;

							toggleTextInput(true);
						} else {
							new Alert("alert")
									.setMsg(WordingModels.wordingCurrent.image_preview_no_text_input)
									.show();
						}
					}
				});
			}

			footerLayout.addView(tabText);
			tabText.setTag("tabText");
			tabText.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
			tabText.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);
		}

		buttonBarWrapper = (LinearLayout)mView.findViewById(R.id.image_preview_button_bar_wrapper);
		FrameLayout.LayoutParams buttonBarWrapperParams = (FrameLayout.LayoutParams)buttonBarWrapper.getLayoutParams();
		// The bar holds five square buttons (rotate, switch, trim, gallery, delete), so it is five
		// button heights wide. The left margin centres it, and the top margin places it just above
		// the filter bar and the footer. With pageWidth 1080 and buttonBarHeight 120, it is 600
		// wide with a 240 left margin.
		buttonBarWrapperParams.width = 5 * buttonBarHeight;
		buttonBarWrapperParams.height = buttonBarHeight;
		buttonBarWrapperParams.setMargins((DimensionInfo.layout.pageWidth - 5 * buttonBarHeight) / 2, DimensionInfo.layout.pageHeight - DimensionInfo.layout.footerHeight - filterBarHeight - buttonBarHeight, 0, 0);
		buttonBarWrapper.setLayoutParams(buttonBarWrapperParams);

		PicassoView buttonBarButtonRotate = (PicassoView)mView.findViewById(R.id.image_preview_rotate_button);
		buttonBarButtonRotate.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				switchRotation();
			}
		});

		PicassoView buttonBarButtonSwitch = (PicassoView)mView.findViewById(R.id.image_preview_switch_button);
		buttonBarButtonSwitch.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				new Alert("confirm")
						.setMsg(WordingModels.wordingCurrent.image_preview_switchImage)
						.setLeftButton(WordingModels.wordingCurrent.alert_cancel)
						.setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
							@Override
							public void onClick() {
								Util.updateLog("User click switch image");

								drawing = true;
								ImageModels.setReplaceIdSet(new int[]{imageList.getById(frameItem.contentImg.get(0)).id});

								goPrev(false);
							}
						})
						.show();
			}
		});

		PicassoView buttonBarButtonTrim = (PicassoView)mView.findViewById(R.id.image_preview_trim_button);
		buttonBarButtonTrim.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonTrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				// The warning toast appears only when trim lines are being turned on. The frame is
				// then redrawn with the new state.
				if(!drawTrimLine) {
					Toast trimWarning = Toast.makeText(Main.mContext, WordingModels.wordingCurrent.image_preview_trimWarn, Toast.LENGTH_SHORT);
					trimWarning.getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_background));
					TextView text = (TextView) trimWarning.getView().findViewById(android.R.id.message);
					text.setTextColor(Color.WHITE);
					trimWarning.show();
				}

				if(!drawTrimLine) {
					drawTrimLine = true;
				} else {
					drawTrimLine = false;
				}

				switchFrame(false);
			}
		});

		PicassoView buttonBarButtonGallery = (PicassoView)mView.findViewById(R.id.image_preview_gallery_button);
		buttonBarButtonGallery.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				toggleThumbGallery();
			}
		});

		PicassoView buttonBarButtonDelete = (PicassoView)mView.findViewById(R.id.image_preview_delete_button);
		buttonBarButtonDelete.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				new Alert("confirm")
						.setMsg(WordingModels.wordingCurrent.image_preview_deleteImage)
						.setLeftButton(WordingModels.wordingCurrent.alert_cancel)
						.setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
							@Override
							public void onClick() {
								Util.updateLog("User click delete image");

								// Deleting the last remaining frame clears everything. Otherwise
								// only the frame at index 0 is removed.
								if (frameList.size() == 1) {
									clearAll();
								} else {
									clearSingle(0);
								}
							}
						})
						.show();
			}
		});

		buttonBarWrapper.setVisibility(View.INVISIBLE);

		// Set only after every tab and button has been built.
		footerInit = true;
	}
	void initFooterPicker() {
		// count dropdown list
		String countTitle = null, countUnit = null;
		LinearLayout footerLeftLayout = (LinearLayout)mView.findViewById(R.id.image_preview_footerLeft);

		TextView footerLeftText = (TextView)mView.findViewById(R.id.image_preview_footerLeftText);
		footerLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);

		if (!productGroup.equals("GROUP_CALENDAR") && !productGroup.equals("GROUP_BOOK")) {
			ArrayList<String> countPickerItem = new ArrayList<>();
			// The items run from "1" to pageNumMax - 1. Item n sits at index n - 1, which is why
			// the initial selection is frameItem.count - 1. With pageNumMax 5 the items are "1" to
			// "4".
			for(int i=1; i<pageNumMax; i++) {
				countPickerItem.add(Integer.toString(i));
			}
			mCountPicker = new Picker(getContext(), countPickerItem, WordingModels.wordingCurrent.image_preview_countPickerTitle, frameItem.count - 1);
			switch (productGroup) {
				case "GROUP_PHOTOSTICKER":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitSticker;
					break;
				case "GROUP_PHOTO":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypePhoto;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitPhoto;
					break;
				default:
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitMagnet;
			}
			footerLeftText.setText(countTitle + " " + countNum + " " + countUnit);

			final String         finalCountTitle        = countTitle;
			final String         finalCountUnit         = countUnit;
			final TextView       finalFooterLeftText    = footerLeftText;
			final ArrayList<String> finalCountPickerItem = countPickerItem;
			footerLeftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
 					view.startAnimation(AnimationModel.ButtonClick());

					mCountPicker.mPicker.performClick();
				}
			});

			mCountPicker.setListener(new Picker.onItemSelectdListener() {
				@Override
				public void onItemSelected(int pickerOrder) {
					// Selections are ignored while drawing is set. The switch-image action sets it
					// before leaving the page.
					if (!drawing) {
						countNum = Integer.parseInt(finalCountPickerItem.get(pickerOrder));

						// The new count is written to the frame before checkStock runs, so the
						// stock sum includes it. If the check fails, the count saved here is put
						// back, and the label and header are left unchanged.
						int stock = frameItem.count;
						frameItem.count = countNum;

						boolean stockCheck = true;
						if (productGroup.equals("GROUP_MAGNET")) {
							stockCheck = checkStock();
						}
						if (stockCheck) {
							if (productGroup.equals("GROUP_KEYCHAIN")) {
								// Keychain frames come in pairs by canvas index: an even index
								// pairs with the next one and an odd index with the previous one
								// (4 with 5, 5 with 4). The new count is copied to the partner so
								// both halves of a pair always keep the same quantity.
								if (curCanvas%2==0) {
									frameList.get(curCanvas+1).count = frameItem.count;
								} else {
									frameList.get(curCanvas-1).count = frameItem.count;
								}
							}

							finalFooterLeftText.setText(finalCountTitle + " " + countNum + " " + finalCountUnit);
							renderHeader();
						} else {
							frameItem.count = stock;
						}
					}
				}
			});

			footerLeftLayout.addView(mCountPicker);
			// The picker takes no space and is opened only through performClick when the left
			// footer area is tapped.
			mCountPicker.setPickerSize(0, 0);
		}
	}

	/**
	 * Adds up the counts of all frames by borderId into four magnet types and compares each sum
	 * with AppInfo.magnetStock. Every borderId must be 0 to 3. Returns false and shows one alert
	 * at the first type that exceeds its stock, and true otherwise.
	 */
	boolean checkStock() {
		int[] allMagnet = {0, 0, 0, 0};
		int count = 0, magnetType = 0;
		boolean allowQty = false;

		for (int i = 0; i < frameList.size(); i++) {
			FrameModels.FrameModel frameModel = frameList.get(i);
			count = frameModel.count;
			magnetType = frameModel.borderId;
			allMagnet[magnetType] += count;
		}

		for (int mi = 0; mi < 4; mi++) {
			if (allMagnet[mi] > AppInfo.magnetStock[mi]) {
				Util.updateLog("Magnet #" + mi + " number exceed available value");
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_magnet_stock_overflow)
						.show();
				return allowQty;
			}
		}

		return true;
	}

	/**
	 * Same check as checkStock, but the frame at curFrameOrder is counted under curMagnet instead
	 * of its own borderId, so a border change can be tested before it is applied. If type 2 has a
	 * stock of 10, other frames already use 8, and this frame of count 3 moves to type 2, the sum
	 * is 11 and the result is false.
	 */
	boolean checkStockSingle(int curMagnet) {
		int[] allMagnet = {0, 0, 0, 0};
		int count = 0, magnetType = 0;
		boolean allowQty = false;

		for (int i = 0; i < frameList.size(); i++) {
			FrameModels.FrameModel frameModel = frameList.get(i);
			count = frameModel.count;
			magnetType = frameModel.borderId;

			if (i==curFrameOrder) {
				allMagnet[curMagnet] += count;
			} else {
				allMagnet[magnetType] += count;
			}
		}

		for (int mi = 0; mi < 4; mi++) {
			if (allMagnet[mi] > AppInfo.magnetStock[mi]) {
				Util.updateLog("Magnet #" + mi + " number exceed available value");
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_magnet_stock_overflow)
						.show();
				return allowQty;
			}
		}

		return true;
	}

    /**
     * Fetches the reward count and sharer id, retrying on timeout, error, unparsable JSON or a
     * reply without "num". The attempt with tryNum 5 sends nothing, so at most five requests go
     * out and rewardNum keeps its earlier value. A reply without "num" still stores sharer_id and
     * refreshes the summary before the next attempt.
     */
    void getReward(final int tryNum){
        if(tryNum < 5) {
            Map<String, String> postParams = new HashMap<>(1);
            postParams.put("user_id", AppInfo.BranchParams.userId);
            Util.ajax(new Util.ajaxArgs(ServerURL.GET_REWARD, postParams, null, 0), new Util.ajaxCallback() {
                @Override
                public void success(String data) {
                    try{
                        JSONObject d = new JSONObject(data);
                        if(d.has("num")) {
                            AppInfo.rewardNum = d.getInt("num");
                            Main.localStorageW.putInt("rewardNum", AppInfo.rewardNum).apply();
                        } else {
                            getReward(tryNum+1);
                        }
                        if(d.has("sharer_id")) {
                            sharerId = d.getString("sharer_id");
                        }
                        // the summary is on the canvas preview, which cart mode does not build
                        if (!AppInfo.forceNoCanvasPreview) updateOrderSummary();
                    } catch (JSONException e) {
                        getReward(tryNum+1);
                    }
                }

                @Override
                public void timeout(int time) {
                    getReward(tryNum+1);
                }

                @Override
                public void error(int e) {
                    getReward(tryNum+1);
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void complete() {

                }
            });
        }
    }

    ///////// Recyclerview ////////////////////////////////////////
    void initRecyclerView(){
        mRecyclerView = mView.findViewById(R.id.image_preview_border_bar);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        mAdapter = new BorderBarAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, notifyDataSetChanged redraws the items without change animations.
        mRecyclerView.setItemAnimator(null);
        if(productName.equals("canvas6")){
            // Left padding centres the border icons. For example, pageWidth 1080 with 4 icons of
            // 200 gives (1080 - 800) / 2 = 140. When the icons are wider than the page, the
            // padding clamps to 0 and the bar scrolls from the left edge.
            int needMargin = (DimensionInfo.layout.pageWidth - curBorderInfo.size() * borderIconSize) / 2;
            if(needMargin < 0){
                needMargin = 0;
            }
            mRecyclerView.setPadding(needMargin, 0, 0, 0);

            // init sub border bar
            int maxBorderSubCount = 0;
            for(int j=0; j<curBorderInfo.size(); j++){
                if(curBorderInfo.get(j).subBorder.size() > maxBorderSubCount){
                    maxBorderSubCount = curBorderInfo.get(j).subBorder.size();
                }
            }
            // The sub bar is centred for the longest sub-border list, so every sub list starts at
            // the same left offset.
            needMargin = (DimensionInfo.layout.pageWidth - maxBorderSubCount * borderIconSubSize) / 2;
            if(needMargin < 0){
                needMargin = 0;
            }
            mRecyclerViewS = mView.findViewById(R.id.image_preview_sub_border_bar);
            mRecyclerViewS.setHasFixedSize(true);
            mRecyclerViewS.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
            mAdapterS = new SubBorderBarAdapter();
            mRecyclerViewS.setAdapter(mAdapterS);
            mRecyclerViewS.setItemAnimator(null);
            mRecyclerViewS.setPadding(needMargin, 0, 0, 0);
        }

        // Filter bars exist only for canvas products. Elsewhere mRecyclerViewF, mAdapterF and
        // mAdapterC stay null, which is why the filter methods null-check them.
        if(productGroup.equals("GROUP_CANVAS")) {
            // init filter bar
            mRecyclerViewF = mView.findViewById(R.id.image_preview_filter_bar);
            mRecyclerViewF.setHasFixedSize(true);
            mRecyclerViewF.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
            mAdapterF = new FilterBarAdapter();
            // Stable ids must be set before setAdapter. RecyclerView throws once the adapter has
            // observers.
            mAdapterF.setHasStableIds(true);
            mRecyclerViewF.setAdapter(mAdapterF);
            mRecyclerViewF.setItemAnimator(null);

            // init filter cat
            mRecyclerViewC = mView.findViewById(R.id.image_preview_filter_cat);
            mRecyclerViewC.setHasFixedSize(true);
            mRecyclerViewC.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
            mAdapterC = new FilterCatAdapter();
            mRecyclerViewC.setAdapter(mAdapterC);
            mRecyclerViewC.setItemAnimator(null);
        }

        // init gallery bar
        mRecyclerViewG = mView.findViewById(R.id.image_preview_gallery_bar);
        mRecyclerViewG.setHasFixedSize(true);
        mRecyclerViewG.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        mAdapterG = new GalleryAdapter();
        mRecyclerViewG.setAdapter(mAdapterG);
        mRecyclerViewG.setItemAnimator(null);
    }

    /**
     * Shows the sub bar when the chosen border has sub-borders and hides it otherwise. A repeated
     * state starts no animation.
     */
    void toggleSubBorderBar(final int index, final int delay){
        final boolean show = curBorderInfo.get(index).subBorder.size() > 0;
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (show && !borderBarSubVisible) {
                    if (mAdapterS != null) {
                        mAdapterS.notifyDataSetChanged();
                    }
                    Util.setTimeout(new Util.timeoutCallback() {
                        @Override
                        public void runCallback() {
                            mSubBorderBar.startAnimation(showSubBorderBar);
                        }
                    }, delay);
                } else if (!show && borderBarSubVisible) {
                    mSubBorderBar.startAnimation(hideSubBorderBar);
                }
                // The flag changes at once, before the delayed show animation runs, so a second
                // call within the delay will not start another show.
                borderBarSubVisible = show;
            }});
    }

    // use global filterBarVisible, should not call if set false & filterWrapper visible
    void toggleFilterBar(){
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (filterBarVisible) {
                    mFilterBar.startAnimation(hideFilterBar);
                    filterWrapper.setVisibility(View.INVISIBLE);
                    // clear Picasso cache here
                    PicassoTool.clearCache(PicassoView.mPicasso);
                } else {
                    mFilterBar.startAnimation(showFilterBar);
                    // The strength controls stay hidden when the bar opens. They appear only once
                    // a non-thumb filter is current.
                    filterWrapper.setVisibility(View.INVISIBLE);
                    // The category is read again from storage on every opening, so the bar
                    // reflects the last saved favourite.
                    filterCat = Main.localStorage.getInt("favoriteFilterCat", 0);
                    if(mAdapterC != null) {
                        mAdapterC.notifyDataSetChanged();
                    }
                    if(filterCat == 1){ // if favorite is basic filter, show basic filter details
                        updateBasicProgress(true, true);
                    }
                }
                // The flag flips after the animation starts, so each branch reads the state from
                // before the toggle.
                if(!filterBarVisible){
                    filterBarVisible = true;
                } else {
                    filterBarVisible = false;
                }
            }});
    }

    void toggleThumbGallery(){
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (thumbGalleryVisible) {
                    mGalleryBar.startAnimation(hideGalleryBar);
                } else {
                    if(mAdapterG != null) {
                        mAdapterG.notifyDataSetChanged();
                    }
                    if(mRecyclerViewG != null && curCanvas < mAdapterG.getItemCount()){
                        // Scrolling is posted so it runs after the layout pass triggered by
                        // notifyDataSetChanged.
                        mRecyclerViewG.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerViewG.getLayoutManager().scrollToPosition(curCanvas);
                            }
                        });
                    }
                    mGalleryBar.startAnimation(showGalleryBar);
                    filterWrapper.setVisibility(View.INVISIBLE);
                }
                // XOR with true flips the flag.
                thumbGalleryVisible ^= true;
            }});
    }

    /**
     * Syncs the filter bar position and strength slider with the current image's filter.
     * changeIndex controls scrolling, and show controls whether the strength controls and the
     * text-hide animation appear.
     */
    void updateFilterProgress(boolean changeIndex, boolean show){
        FrameModels.FrameModel.FilterParams curFilter = frameItem.filterImg.get(imgId);
        int filterIndex = Arrays.asList(AppInfo.filterType).indexOf(Main.localStorage.getString("favoriteFilterF", "Thumb"));
        // Index 0 of filterType is the thumb entry, which has no strength. For it the bar scrolls
        // to the saved favourite filter instead of the current one.
        if(curFilter.type.equals(AppInfo.filterType[0])){ // thumb cant be adjust
            hideFilterStrength(true);
        } else {
            if (show) { // if text not show, filter must hide
                showFilterStrength();
            } else {
                hideFilterStrength(true);
            }
            filterIndex = Arrays.asList(AppInfo.filterType).indexOf(curFilter.type);
        }
        if(mRecyclerViewF != null && mAdapterF != null && filterIndex < mAdapterF.getItemCount() && changeIndex) {
            final int finalFilterIndex = filterIndex;
            mRecyclerViewF.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewF.getLayoutManager().scrollToPosition(finalFilterIndex);
                }
            });
        }
        // The slider value is set even while it is hidden, so it is already correct when shown.
        filterStrengthBar.setProgress(curFilter.strength);
        if(show) {
            filterText.clearAnimation();
            filterText.startAnimation(AnimationModel.TextHide());
        }
    }

    void updateBasicProgress(boolean changeIndex, boolean show){
        FrameModels.FrameModel.FilterParams curBasicFilter = frameItem.filterImg.get(imgId);
        int basicIndex = Arrays.asList(AppInfo.basicType).indexOf(Main.localStorage.getString("favoriteFilterB", "Thumb"));
        if(curBasicFilter.basicType.equals(AppInfo.basicType[0])){ // thumb cant be adjust
            hideFilterStrength(true);
        } else {
            if (show) { // if text not show, filter must hide
                showFilterStrength();
            } else {
                hideFilterStrength(true);
            }
            basicIndex = Arrays.asList(AppInfo.basicType).indexOf(curBasicFilter.basicType);
        }
        if(mRecyclerViewF != null && mAdapterF != null && basicIndex < mAdapterF.getItemCount() && changeIndex) {
            final int finalfilterBasicIndex = basicIndex;
            mRecyclerViewF.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewF.getLayoutManager().scrollToPosition(finalfilterBasicIndex);
                }
            });
        }
        // Only these four types carry a strength. Any other basicType, including the thumb entry,
        // leaves the slider at its previous value.
        switch (curBasicFilter.basicType){
            case "Brightness" :
                filterStrengthBar.setProgress(curBasicFilter.brightness);
                break;
            case "Contrast" :
                filterStrengthBar.setProgress(curBasicFilter.contrast);
                break;
            case "Saturation" :
                filterStrengthBar.setProgress(curBasicFilter.saturation);
                break;
            case "Color" :
                filterStrengthBar.setProgress(curBasicFilter.temperature);
                break;
        }
        if(show) {
            filterText.clearAnimation();
            filterText.startAnimation(AnimationModel.TextHide());
        }
    }

    /////////////////////////////////////////////////
    void showFilterStrength(){
        // Swaps the button bar for the strength controls. If the button bar is already hidden, the
        // controls are assumed to be showing and nothing happens.
        if(buttonBarWrapper.getVisibility() == View.VISIBLE) {
            filterWrapper.setVisibility(View.VISIBLE);
            buttonBarWrapper.setVisibility(View.INVISIBLE);
            mFilterIcon.startAnimation(showFilterIcon);
        }
    }

    /**
     * changeVisibility false hides the strength controls without bringing the button bar back, for
     * callers that keep the bar hidden.
     */
    void hideFilterStrength(final boolean changeVisibility){
        if(buttonBarWrapper.getVisibility() != View.VISIBLE) {
            mFilterIcon.startAnimation(hideFilterIcon);
            // Cleanup waits one short animation so the hide animation finishes before the icon is
            // reset.
            Util.setTimeout(new Util.timeoutCallback() {
                @Override
                public void runCallback() {
                    // textview will end at 60% of screen once it start transforming, moved at 0 when clear animation
                    mFilterIcon.startAnimation(fixFlicker);
                    FrameLayout.LayoutParams newLayoutParams = (FrameLayout.LayoutParams) mFilterIcon.getLayoutParams();
                    // The new margin matches where the animation leaves the icon. For example,
                    // 1080 * 0.6 = 648.
                    newLayoutParams.setMargins(Math.round(DimensionInfo.layout.pageWidth * 0.6f), 0, 0, 0);
                    mFilterIcon.setLayoutParams(newLayoutParams);
                    // end
                    filterWrapper.setVisibility(View.INVISIBLE);
                    if (changeVisibility) {
                        buttonBarWrapper.setVisibility(View.VISIBLE);
                    }
                }
            }, getContext().getResources().getInteger(R.integer.animationShort));
        } else {
            filterWrapper.setVisibility(View.INVISIBLE);
            buttonBarWrapper.setVisibility(View.VISIBLE);
        }
    }

    /////////////////////////////////////////////////
    int renderBox(){
        // Set Wrapper & Box
        FrameLayout boxWrapper = mView.findViewById(R.id.image_preview_box_wrapper);
        FrameLayout.LayoutParams boxWrapperParam = (FrameLayout.LayoutParams) boxWrapper.getLayoutParams();
        boxWrapperParam.width = canvasParam.maxWidthPreview;
        boxWrapperParam.height = canvasParam.maxHeightPreview;
        // Centres the wrapper horizontally below the border bar, sub bar and canvas margin. For
        // example, pageWidth 1080 and maxWidthPreview 900 give a left margin of 90.
        boxWrapperParam.setMargins(
                (DimensionInfo.layout.pageWidth - canvasParam.maxWidthPreview) / 2,
                borderBarWidth + borderBarSubWidth + canvasTopMargin,
                0, 0);

        // Cleared first so a repeat render does not stack a second set of views.
        boxWrapper.removeAllViews();
        FrameModels.Layout layout = frameItem.layout;
        ArrayList<FrameModels.FrameModel.ImgArea> areas = frameItem.imgAreas;
        ArrayList<Integer> content = frameItem.contentImg;
        // 9999 is only a starting value for the minimum search. With no areas, 9999 is returned.
        float minTop = 9999;
        for(int i=0; i<areas.size(); i++){
            // smallest top of all areas
            if(minTop > areas.get(i).top){
                minTop = areas.get(i).top;
            }
            // render box view in order
            BoxView v = new BoxView(getContext(), i);
            // Each area adds its BoxView before its overlay. FrameLayout draws later children on
            // top, so icons sit above the image.
            boxWrapper.addView(v);
            if(i == 0){
                // mBox always refers to the first area's box.
                mBox = v;
            }
            // Parameters are changed in place after addView. The FrameLayout parent gives
            // FrameLayout.LayoutParams, which makes the cast hold.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            lp.width = Math.round(areas.get(i).width);
            lp.height = Math.round(areas.get(i).height);
            lp.setMargins(Math.round(areas.get(i).left), Math.round(areas.get(i).top), 0, 0);

            //render placeholder / replace icon
            final LinearLayout addWrapper = new LinearLayout(getContext());
            addWrapper.setOrientation(LinearLayout.VERTICAL);
            boxWrapper.addView(addWrapper);
            FrameLayout.LayoutParams addWrapperParam = (FrameLayout.LayoutParams) addWrapper.getLayoutParams();
            addWrapperParam.width = Math.round(areas.get(i).width);
            addWrapperParam.height = Math.round(areas.get(i).height);
            addWrapperParam.setMargins(Math.round(areas.get(i).left), Math.round(areas.get(i).top), 0, 0);

            // render only for calendar / book / keychain
            if(productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK") || productGroup.equals("GROUP_KEYCHAIN")) {
                if (content.get(i) == -1) { // for empty image
                    // The icon fits the shorter side. For example, a 300 x 200 area gives iconSize
                    // 200 and margin 33.
                    int iconSize = (int) (areas.get(i).width < areas.get(i).height ? areas.get(i).width : areas.get(i).height);
                    int padding = iconSize / 2;
                    int margin = iconSize / 6;

                    PicassoView add = new PicassoView(getContext());
                    addWrapper.addView(add);
                    add.setCache(true);
                    add.setSource("/android_asset/imagePreview/icon-photo-add.png");
                    add.setSize(iconSize, iconSize);
                    add.setPadding(margin, margin, margin, margin);
                    add.setGravity(Gravity.CENTER);

                    final int finali = i;
                    addWrapper.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            // Taps are ignored while the filter bar is open, here and on the
                            // replace icon.
                            if (!filterBarVisible) {
                                Util.updateLog("User click empty image");
                                drawing = true;
                                v.startAnimation(AnimationModel.ButtonClick());
                                // -999 marks the slot being filled. The same value goes into the
                                // replace set so the previous page can find the empty slot.
                                frameItem.contentImg.set(finali, -999);
                                int[] forOpen = {-999};
                                ImageModels.setReplaceIdSet(forOpen);
                                goPrev(false);
                            }
                        }
                    });
                } else { // replace icon
                    PicassoView replace = new PicassoView(getContext());
                    addWrapper.addView(replace);
                    replace.setCache(true);
                    replace.setSource("/android_asset/imagePreview/icon-photo-replace.png");
                    replace.setSize(DimensionInfo.font.smallIcon, DimensionInfo.font.smallIcon);
                    replace.setPadding(0, 0, 0, 0);
                    replace.setGravity(Gravity.RIGHT);

                    final int finali = i;
                    replace.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            if (!filterBarVisible) {
                                v.startAnimation(AnimationModel.ButtonClick());
                                new Alert("confirm")
                                        .setMsg(WordingModels.wordingCurrent.image_preview_switchImage)
                                        .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                                        .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                            @Override
                                            public void onClick() {
                                                Util.updateLog("User click switch image");
                                                drawing = true;
                                                // The replace set holds the id of the image
                                                // currently in this slot.
                                                int[] forOpen = {imageList.getById(frameItem.contentImg.get(finali)).id};
                                                ImageModels.setReplaceIdSet(forOpen);
                                                goPrev(false);
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                }
            }

            // The add and replace overlays are hidden during upload.
            if(upload){
                addWrapper.clearAnimation();
                addWrapper.setVisibility(View.INVISIBLE);
            } else {
                addWrapper.clearAnimation();
                addWrapper.setVisibility(View.VISIBLE);
            }

            // add warning icon
            final int warningIconSize = DimensionInfo.font.smallIcon;
            final TextView warn = new TextView(getContext());
            FontManager.markAsIconContainer(warn);
            // The tag is built from the area index, so each area's warning can be looked up by
            // position.
            warn.setTag("warn" + i);
            warn.setWidth(warningIconSize);
            warn.setText(R.string.warning);
            warn.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningIconSize);
            warn.setTextColor(getResources().getColor(R.color.orange));
            LinearLayout.LayoutParams warnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top and left margins place the icon in the area's bottom-right corner. For example,
            // a 300 x 200 area with a 48 px icon gives 252, 152.
            warnParam.setMargins(Math.round(areas.get(i).width) - warningIconSize, Math.round(areas.get(i).height) - warningIconSize, 0, 0);
            warn.setLayoutParams(warnParam);
            addWrapper.addView(warn);
            // Only show low resolution warning on canvas
            if (!productGroup.equals("GROUP_CANVAS")) {
                warn.setVisibility(View.INVISIBLE);
            }
            // check if need to show warning icon, after finishing select new images
            if (imgId < frameItem.transformImg.size()) {
                // Runs once per area, after that area's warning icon has been added.
                checkResize();
            }
            warn.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    v.startAnimation(AnimationModel.ButtonClick());
                    String msg =
                        WordingModels.wordingCurrent.tx_reso_low + " " +
                        WordingModels.wordingCurrent.image_preview_lowResolution;
                    new Alert("alert")
                        .setMsg(msg).show();
                }
            });
        }
        // The fractional part of the smallest top is dropped.
        return (int)minTop;
    }

	void initNaviBar() {
		// The navigation bar is centred on the preview height. For example, with a height of 800
		// and a bar of 100, the top margin is the border widths plus 350 plus canvasTopMargin.
		int wrapperHeight = canvasParam.maxHeightPreview;
		int naviHeight = Math.round(DimensionInfo.layout.pageWidth * 0.15f);

		FrameLayout naviBar = (FrameLayout) mView.findViewById(R.id.image_preview_navibar_wrapper);
		ViewGroup.LayoutParams params = naviBar.getLayoutParams();
		params.width = DimensionInfo.layout.pageWidth;
		params.height = naviHeight;
		((FrameLayout.LayoutParams)params).setMargins(0, borderBarWidth + borderBarSubWidth + (wrapperHeight / 2) - naviHeight / 2 + canvasTopMargin, 0, 0);

		TextView naviPre = (TextView) mView.findViewById(R.id.image_preview_naviPre);
		FontManager.markAsIconContainer(naviPre);

		int paddingSize = Math.round(DimensionInfo.layout.pageWidth * 0.068f);
		naviPre.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		naviPre.setWidth(DimensionInfo.font.footerFont + paddingSize);
		naviPre.setPadding(5, 0, 0, 0);
		naviPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation is ignored while the filter bar is open and visible.
				if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) {
					v.startAnimation(AnimationModel.ButtonClick());
					navigatePrev();
				}
			}
		});

		TextView naviNext = (TextView) mView.findViewById(R.id.image_preview_naviNext);
		FontManager.markAsIconContainer(naviNext);
		naviNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		naviNext.setWidth(DimensionInfo.font.footerFont + paddingSize);
		naviNext.setPadding(0, 0, 5, 0);
		naviNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) {
					v.startAnimation(AnimationModel.ButtonClick());
					navigateNext();
				}
			}
		});
	}

	void initPageIndicator() {
		LinearLayout pageIndicatorWrapper = (LinearLayout) mView.findViewById(R.id.pageIndicatorWrapper);
		ViewGroup.LayoutParams params = pageIndicatorWrapper.getLayoutParams();
		params.height = borderIconSize;
		float topMarginRatio = 0.1f;
		// book5 places the indicator higher on the page.
		if (productName.equals("book5"))
			topMarginRatio = 0.05f;
		((FrameLayout.LayoutParams)params).setMargins(0, Math.round(DimensionInfo.layout.pageHeight * topMarginRatio), 0, 0);

		PicassoView pageIndicator = (PicassoView) mView.findViewById(R.id.pageIndicatorIcon);
		pageIndicator.setSize(borderIconSize, borderIconSize);
		pageIndicator.setSource("/android_asset/misc/book_right.png");
		// The indicator starts hidden.
		pageIndicator.setVisibility(View.INVISIBLE);
	}

	void initPageNumPicker() {
		LinearLayout wrapper = (LinearLayout) mView.findViewById(R.id.pageNumPickerWrapper);
		ViewGroup.LayoutParams params = wrapper.getLayoutParams();
		params.height = Math.round(DimensionInfo.layout.pageHeight * 0.1f);

		mPageNumPickerItem = new ArrayList<>();
		int start = ProductInfo.curProduct.limit.min;
		int end = ProductInfo.curProduct.limit.max;
		int stepSize = ProductInfo.curProduct.price.addNum;
		int forCounter = 0, selectedIndex = 0;

		for (int i = start; i <= end; i += stepSize) {
			// The label shows the page limit minus 2, and the selection listener adds the 2 back.
			// For example, a limit of 22 is shown as "20" plus the unit wording.
			mPageNumPickerItem.add(Integer.toString(i - 2) + WordingModels.wordingCurrent.image_preview_pageUnit);
			// If pageNumMax is not on the min..max step grid, no item matches and the picker
			// starts at the first item.
			if (pageNumMax == i) selectedIndex = forCounter;
			forCounter++;
		}
		mPageNumPicker = new Picker(getContext(), mPageNumPickerItem,
				WordingModels.wordingCurrent.image_preview_pageNumPickerTitle, "text",
				Math.round(DimensionInfo.layout.pageWidth * 0.25f), Math.round(countElementSize * 0.45f));

		wrapper.addView(mPageNumPicker);
		mPageNumPicker.setPickerPosition(selectedIndex);
		mPageNumPicker.setListener(new Picker.onItemSelectdListener() {
			@Override
			public void onItemSelected(int position) {
				String pageNum = mPageNumPickerItem.get(position).substring(0, mPageNumPickerItem.get(position).indexOf(WordingModels.wordingCurrent.image_preview_pageUnit));
				// This reverses the offset in the label: the number before the unit wording, plus
				// 2, gives the page count that is stored in pageNumMax.
				int selectedPageNum = Integer.parseInt(pageNum) + 2;
				if (selectedPageNum != pageNumMax)
					changePageNum(selectedPageNum);
			}
		});
	}

	void renderTextInput() {
		LinearLayout mTextSettingFrame2 = (LinearLayout) mView.findViewById(R.id.image_preview_text_input_content);
		ViewGroup.LayoutParams params = mTextSettingFrame2.getLayoutParams();
		params.width = Math.round(DimensionInfo.layout.pageWidth * 0.9f);
		// Frames with more than one text field get a box 25% taller.
		params.height = frameItem.layout.textPos.size() > 1 ? Math.round(textInputUnitHeight * 1.25f) : textInputUnitHeight;
		((LinearLayout.LayoutParams)params).setMargins(Math.round(DimensionInfo.layout.pageWidth * 0.05f), Math.round(DimensionInfo.layout.pageHeight * 0.1f), 0, 0);
		mTextSettingFrame2.setPadding(DimensionInfo.font.titlePadding, DimensionInfo.font.titlePadding, DimensionInfo.font.titlePadding, DimensionInfo.font.titlePadding);

		LinearLayout mTextSettingFrame3 = (LinearLayout) mView.findViewById(R.id.image_preview_text_input);
		// The fields are rebuilt on every render, so old ones are cleared first to avoid
		// duplicates.
		mTextSettingFrame3.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int textSize = frameItem.layout.textPos.size();
		if (textSize > 0) {
			final int len = textSize;
			for (int i=0; i<len; i++) {
				// The item is inflated against the content frame for its layout params but
				// attached to the inner list.
				View v = inflater.inflate(R.layout.image_preview_text_input_item, mTextSettingFrame2, false);
				mTextSettingFrame3.addView(v);

				TextView title = (TextView) v.findViewById(R.id.textinput_title);
				ViewGroup.LayoutParams v_params = title.getLayoutParams();
				v_params.height = DimensionInfo.font.textTitlePadding * 5;
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.textTitleFont);
				title.setTextColor(getResources().getColor(R.color.black));
				title.setPadding(0, DimensionInfo.font.textTitlePadding, 0, DimensionInfo.font.textTitlePadding);

				// Only the first three fields of a multi-text frame get a title; any later field
				// gets none.
				if (textSize == 1) title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleSingle);
				else
					switch (i) {
						case 0:
							title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti1);
							break;
						case 1:
							title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti2);
							break;
						case 2:
							title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti3);
							break;
						default:
							break;
					}

				final EditText textInput = (EditText) v.findViewById(R.id.textinput_content);
				// The field index is used as the tag so that scrollTextInput can find the field
				// with findViewWithTag(txtId).
				textInput.setTag(i);
				textInput.setText(frameItem.contentTxt.get(i).text);
				textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
				textInput.setPadding(DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding,
						DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding);

				ViewGroup.LayoutParams inputParams = textInput.getLayoutParams();
				inputParams.width = Math.round(DimensionInfo.layout.pageWidth * 0.9f - DimensionInfo.font.titlePadding * 2);
				inputParams.height = textInputHeight;
				// The loop index is copied into a final so the listeners keep their own field's
				// index.
				final int finalI = i;
				textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							EditText inputEditText = (EditText)v;
							// The cursor is placed at the end of the existing text when the field
							// gains focus.
							inputEditText.setSelection(inputEditText.getText().length());
							// The focused field becomes the target for the text settings and for
							// scrolling.
							txtId = finalI;
							InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(v, 0);
						}
					}
				});
				textInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// contentTxt can be shorter than textPos, so a field without stored text
						// is not written.
						if (frameItem.contentTxt.size() > finalI) {
							frameItem.contentTxt.get(finalI).text = textInput.getText().toString();
							// The spine flag is keyed by product name and is only set from the
							// first frame of a book. It uses txtId, the index of the focused
							// field: 1 for note1 and 2 for other books, while book5 never sets it.
							if (productGroup.equals("GROUP_BOOK") && curFrameOrder == 0
									&& !Main.localStorage.getBoolean(productName + "SpineEdited", false)) {
								if (productName.equals("note1")) {
									if (txtId == 1) {
										Main.localStorageW.putBoolean(productName + "SpineEdited", true).apply();
									}
								} else if (!productName.equals("book5")) {
									if (txtId == 2) {
										Main.localStorageW.putBoolean(productName + "SpineEdited", true).apply();
									}
								}
							}
						}
					}
				});
			}
		}
	}

	void renderTextSettingButton() {
		/* Scroll buttons */
		TextView mScrollUp = (TextView) mView.findViewById(R.id.scrollUp);
		TextView mScrollDown = (TextView) mView.findViewById(R.id.scrollDown);
		mScrollUp.clearAnimation();
		mScrollDown.clearAnimation();

		if (frameItem.layout.textPos.size() > 1) {
			mScrollUp.setVisibility(View.VISIBLE);
			mScrollDown.setVisibility(View.VISIBLE);
		} else {
			mScrollUp.setVisibility(View.INVISIBLE);
			mScrollDown.setVisibility(View.INVISIBLE);
		}
	}

	void renderTextSetting() {
		mSizePickerItem = new ArrayList<>();
		// Each text position has its own allowed sizes, so the size picker is rebuilt for the
		// current field before its position is set.
		int[] sizes = frameItem.layout.textPos.get(txtId).size;
		for (int i = 0; i < sizes.length; i++)  mSizePickerItem.add(Integer.toString(sizes[i]));
		mSizePicker.updatePicker(mSizePickerItem);

		FrameModels.FrameModel.ContentTxt contentTxt = frameItem.contentTxt.get(txtId);
		// indexOf gives -1 when the stored value is not among the picker items, and that -1 is
		// passed on as it is.
		mColorPicker.setPickerPosition(mColorPickerItem.indexOf(contentTxt.color));
		mSizePicker.setPickerPosition(mSizePickerItem.indexOf(Integer.toString(contentTxt.size)));
		mFontPicker.setPickerPosition(Arrays.asList(AppInfo.fontFile).indexOf(contentTxt.font));
		// align is stored as a numeric string that indexes mAlignPickerItem. The name found there
		// is then located in AppInfo.alignName to give the picker position.
		mAlignPicker.setPickerPosition(Arrays.asList(AppInfo.alignName).indexOf(mAlignPickerItem.get(Integer.parseInt(contentTxt.align))));

		TextView textSettingTitle = (TextView) mView.findViewById(R.id.image_preview_text_setting_title);
		if (frameItem.layout.textPos.size() == 1) textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleSingle + WordingModels.wordingCurrent.image_preview_textSettingTitle);
		else switch (txtId) {
			case 0:
				textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti1 + WordingModels.wordingCurrent.image_preview_textSettingTitle);
				break;
			case 1:
				textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti2 + WordingModels.wordingCurrent.image_preview_textSettingTitle);
				break;
			case 2:
				textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti3 + WordingModels.wordingCurrent.image_preview_textSettingTitle);
				break;
			default:
				break;
		}
	}

	/**
	 * The text is saved first, then the settings panel and the input panel are hidden.
	 */
	void closeTextInput() {
		updateText();
		toggleTextSetting(false);
		toggleTextInput(false);
	}

	void toggleTextInput(boolean show) {
		textInputVisible = show;
		// The wrapper only takes touches while the input is shown, so a hidden panel does not
		// block clicks.
		mTextWrapper.setClickable(show);

		if (show) {
			// The text settings panel is created the first time the input opens.
			if (mTextSetting == null) initTextSetting();
			renderTextInput();
			renderTextSettingButton();
			mTextWrapper.startAnimation(showTextInput);
		}
		else mTextWrapper.startAnimation(hideTextInput);
	}

	void toggleTextSetting(boolean show) {
		textSettingVisible = show;
		// The settings panel may not exist yet, because it is created lazily.
		if (mTextSetting != null) {
			if (show) mTextSetting.startAnimation(showTextSetting);
			else mTextSetting.startAnimation(hideTextSetting);
		}
	}

	Animation initTextSettingAnimation(final int offset, final String type) {
		TranslateAnimation t = new TranslateAnimation(0, 0, 0, offset);
		// The slide lasts 50 ms.
		t.setDuration(50);

		t.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
				// fixFlicker starts before the margin changes, to cover the jump when the
				// translation ends.
				mTextSetting.startAnimation(fixFlicker);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextSetting.getLayoutParams();
				// The translation is folded into the top margin so the panel stays where the
				// animation left it. Repeated calls therefore add up.
				params.setMargins(0, params.topMargin + offset, 0, 0);
				mTextSetting.setLayoutParams(params);
				// Only these two animation types also close the soft keyboard.
				if (type.equals("SSKS") || type.equals("HSKH"))
					Util.dismissKeyboard();
			}

			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
		});
		return t;
	}

	void scrollTextInput(int step) {
		ScrollView scrollView = (ScrollView) mView.findViewById(R.id.image_preview_text_scroll);
		// Each step scrolls by one field's unit height.
		int newYPosition = scrollView.getScrollY() + step * textInputUnitHeight;
		scrollView.scrollTo(0, newYPosition);
		// txtId only moves while it stays within the text positions; the scroll itself is applied
		// regardless.
		if (txtId + step >= 0 && txtId + step < frameItem.layout.textPos.size()) txtId += step;
		((EditText) mView.findViewWithTag(txtId)).requestFocus();
	}


	void changePageNum(final int totalPage) {
		final boolean isAdd = pageNumMax < totalPage;
		// Each reduction step removes the frame that sits stepSize places from the end, so the
		// last stepSize - 1 frames always stay. For example, with 24 frames, stepSize 2 and a
		// target of 22, index 22 and then index 21 are removed, and the final frame is kept.
		final int stepSize = (ProductInfo.curProduct.productId == 3 || ProductInfo.curProduct.productId == 6) ? 3 : 2;
		frameList.forEach(new FrameModels.modelCallback() {
			@Override
			public void callback(FrameModels.FrameModel item) {
				// A different page count invalidates every frame, so all frames must be uploaded
				// again and their thumbnails rebuilt.
				item.uploaded = false;
				item.thumbNeedUpdate = true;
			}
		});
		pageNumMax = totalPage;

		if (isAdd) {
			Util.updateLog("Add book page to " + Integer.toString(totalPage));
			allocateImage(frameList.lastId, frameList.size(), false, false, null, -1, stepSize);
		} else {
			Util.updateLog("Reduce book page to " + Integer.toString(totalPage));
			while (frameList.size() > totalPage) {
				int removeFrameOrder = frameList.size() - stepSize;
				FrameModels.FrameModel rFrame = frameList.get(removeFrameOrder);
				for (int i=0; i<rFrame.imgAreas.size(); i++) {
					final int imageIndex = rFrame.contentImg.get(i);
					// -1 marks an empty image slot, which has no image to remove from imageList.
					if (imageIndex != -1)
						imageList.remove(new ImageModels.modelCallback() {
							@Override
							public boolean callback(ImageModels.ImageModel item) {
								return item.id == imageIndex;
							}
						});
				}
				frameList.remove(removeFrameOrder);
			}
			// The next id is derived from the id of the last remaining image, plus 1.
			frameList.lastId = imageList.last().id + 1;
			// The current frame may have been removed, so the view jumps back to the first frame
			// and redraws it.
			curFrameOrder = 0;

			frameItem = frameList.get(curFrameOrder);
			updateFrameInCanvas();
		}

		// This runs after either branch so that the product's page count always matches frameList.
		ProductInfo.curProduct.pageNum = frameList.size();
		switchFrame(true);
	}

	void textSettingApplyAll() {
		toggleTextInput(false);
		// The style is read before the loop, because the loop reassigns frameItem; afterwards
		// frameItem is left on the last frame.
		final int sizeAll = frameItem.contentTxt.get(txtId).size;
		final String font1 = frameItem.contentTxt.get(txtId).font;
		final String color = frameItem.contentTxt.get(txtId).color;
		final String align = frameItem.contentTxt.get(txtId).align;
		applyFont = new FontInfo();
		applyFont.size = sizeAll;
		applyFont.font = font1;
		applyFont.color = color;
		applyFont.align = align;

		for (int j=0; j<frameList.size(); j++) {
			frameItem = frameList.get(j);

			/* Apply the style to every text, using the allowed size nearest to the chosen one */
			ArrayList<FrameModels.Layout.TextPos> textPosArr = frameItem.layout.textPos;
			ArrayList<FrameModels.FrameModel.ContentTxt> contentArr = frameItem.contentTxt;
			for (int i=0; i<textPosArr.size(); i++) {
				// Positions with no matching content entry are skipped.
				if (i > contentArr.size()-1) break;
				// For example, with allowed sizes {12, 16, 20} and a chosen size of 17, a size of
				// 16 is stored.
				contentArr.get(i).size = minBy(textPosArr.get(i).size, new listCallbackInt() {
					public int callback(int item) {
						return Math.abs(item - sizeAll);
					}
				});
				contentArr.get(i).font = font1;
				contentArr.get(i).color = color;
				contentArr.get(i).align = align;
			}
			frameItem.contentTxt = contentArr;
		}
		frameList.forEach(new FrameModels.modelCallback() {
			@Override
			public void callback(FrameModels.FrameModel item) {
				item.uploaded = false;
				// checked is cleared as well, since every frame's text has changed.
				item.checked = false;
				item.thumbNeedUpdate = true;
			}
		});
		saveList();
		switchFrame(true);
	}

	void onKeyboardShown(int keyboardHeight) {
		isKeyboardShow = true;
		mKeyboardHeight = keyboardHeight;
		// The keyboard and the settings panel are not shown together.
		if (textSettingVisible) toggleTextSetting(false);
	}

	void onKeyboardHidden() {
		isKeyboardShow = false;
		// If the input was closed while the keyboard was up, the wrapper is hidden again once the
		// keyboard goes away.
		if (!textInputVisible) mTextWrapper.startAnimation(hideTextInput);
	}


	void checkResize() {
		// imgId may be beyond this frame's images, and in that case no check is made.
		if (imgId < frameItem.transformImg.size()) {
			FrameModels.FrameModel.TransformImg tImg = frameItem.transformImg.get(imgId);
			final View warnView = mView.findViewWithTag("warn" + imgId);
			// The low-resolution warning only applies to canvas products that show a warning view.
			if (productGroup.equals("GROUP_CANVAS") && warnView != null && tImg != null) {
				/* Print width of the canvas layout, used to flag images that are upscaled too much */
				int widthCanvas = 1;

				switch (frameItem.layout.sid) {
					case 8020:
						widthCanvas = 2400;
						break;
					case 8021:
						widthCanvas = 7200;
						break;

					case 8040:
						widthCanvas = 2400;
						break;
					case 8041:
						widthCanvas = 3600;
						break;
					case 8042:
						widthCanvas = 7200;
						break;
					case 8043:
						widthCanvas = 10800;
						break;

					case 8074:
						widthCanvas = 2400;
						break;

					case 8900:
						widthCanvas = 2400;
						break;
					case 8901:
						widthCanvas = 2400;
						break;
					case 8902:
						widthCanvas = 2400;
						break;

					case 8058:
					case 8060:
					case 8062:
					case 8064:
					case 8066:
					case 8068:
					case 8070:
					case 8072:
						widthCanvas = 1906;
						break;
					case 8059:
					case 8061:
					case 8063:
					case 8065:
					case 8067:
					case 8069:
					case 8071:
					case 8073:
						widthCanvas = 1690;
						break;
					default:
						break;
				}

				// The warning is shown when the print width divided by the image width scaled by
				// ratio, times the margin, exceeds AppInfo.ratioLimit. Layouts not listed keep a
				// width of 1.
				if (widthCanvas / (tImg.w / imageItem.ratio) * AppInfo.ratioLimitMargin > AppInfo.ratioLimit)
					Main.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							warnView.clearAnimation();
							warnView.setVisibility(View.VISIBLE);
							frameItem.lowRes = true;
						}
					});
				 else
					Main.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							warnView.clearAnimation();
							warnView.setVisibility(View.INVISIBLE);
							frameItem.lowRes = false;
						}
					});
			}
		}
	}

    // returns the first frame accepted by the callback, or null
    FrameModels.FrameModel findFrame(ArrayList<FrameModels.FrameModel> arr, listCallback fun) {
        for (int i = 0; i < arr.size(); i++) {
            if (fun.callback(arr.get(i))) {
                return arr.get(i);
            }
        }
        return null;
    }

    /**
     * arr must be non-empty, or arr[0] throws. Ties keep the earliest element, because only a
     * strictly smaller value replaces it. For example, {4, 2, 7} with |x - 3| gives 4 and 2 both
     * at distance 1, so 4 is returned.
     */
    int minBy(int[] arr, listCallbackInt fun) {
        int min = arr[0];
        int minV = fun.callback(arr[0]);
        for (int i = 1; i < arr.length; i++) {
            int val = fun.callback(arr[i]);
            if (val < minV) {
                min = arr[i];
                minV = val;
            }
        }
        return min;
    }

    // show the canvas preview first, otherwise go back to the album
    @Override
    public void onBackPressed() {
        // With forceNoCanvasPreview set, back always leaves for the album, and the preview toggle
        // is never reached.
        if (canvasPreviewVisible || AppInfo.forceNoCanvasPreview) {
            goAlbum();
        } else {
            toggleCanvasPreview();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Util.updateLog("ImagePreview onPause");

        // once the order is finished, do not save list
        if (!AppInfo.orderFinish) {
            saveList();
        }
    }

    // handle Stripe checkout with idempotency key
    void initStripe() {
        Util.updateLog("Stripe SDK init");

        Main.mSpinner.start();

        // value for checkout function
        String chargeTotal = String.valueOf(currencyTruncate ? ((int) order.amount) : Math.round(order.amount * 100.0F));

        // add parameters
        Map<String, String> params = new HashMap<>(6);
        // The amount goes out in minor units unless currencyTruncate is set. For example, an
        // amount of 12.34 gives "1234" via Math.round(12.34 * 100), but with truncation it gives
        // "12", because the cast drops the fraction.
        params.put("token", userStripeId);
        params.put("amount", chargeTotal);
        params.put("currency", currencyCode);
        params.put("order_id", order.order_id);
        params.put("app", "Printage App");
        params.put("use_customer", "true");
        params.put("update_key", stripeIdempotencyKey);

        // handle Stripe result
        Util.ajax(new Util.ajaxArgs(ServerURL.STRIPE_CHECKOUT, params, null, 0), new Util.ajaxCallback() {
            @Override
            public void onProgress(int bytesRead) {
            }

            @Override
            public void success(String data) {
                Main.mSpinner.stop();
                try {
                    JSONObject dataJs = new JSONObject(data);

                    // server give flag so compare flag to determine success/failure
                    if (!dataJs.has("flag") || dataJs.getInt("flag") != 0) {
                        // When "flag" is missing, "msg" may also be missing. getString then throws
                        // JSONException, which the catch below reports as code 1 instead of
                        // showing a server message.
                        String msg = dataJs.getString("msg");
                        Util.updateLog("Stripe SDK Fail: " + msg);
                        onStripeResult(3, msg);
                    } else {
                        Util.updateLog("Stripe SDK Success");
                        onStripeResult(0);
                    }
                } catch (JSONException e) {
                    Util.updateLog("Stripe SDK parse error: " + data);

                    onStripeResult(1);
                }
            }

            @Override
            public void timeout(int code) {
                Util.updateLog("Stripe SDK timeout");

                onStripeResult(2);
            }

            @Override
            public void error(int code) {
                Util.updateLog("Stripe SDK error");

                onStripeResult(1);
            }

            @Override
            public void complete() {
            }
        });
    }

    void onStripeResult(int code) {
        onStripeResult(code, "UNKNOWN ERROR OCCUR");
    }

    /**
     * Result codes: 0 means the charge succeeded, 1 means a network or parse error, 2 means a
     * timeout, and any other value (3 from the server flag) means the server declined, with its
     * message shown as is.
     */
    void onStripeResult(int code, String msg) {
        switch (code) {
            case 0:
                setTxStatus();

                new Alert("alert").setMsg(WordingModels.wordingCurrent.pay_pay_pal_paymentSuccess).setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                    @Override
                    public void onClick() {
                        showReviewRequest();
                    }
                }).show();
                break;
            case 1:
                // A failed attempt changes the idempotency key by appending a letter, so the next
                // checkout is not treated as a replay of the failed request. Only success (case 0)
                // keeps the key unchanged. A is for network or parse errors, B for timeouts and C
                // for server-declined charges.
                stripeIdempotencyKey = stripeIdempotencyKey + "A";
                new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_stripe_network_error).setLeftButton(WordingModels.wordingCurrent.alert_ok).show();
                break;
            case 2:
                stripeIdempotencyKey = stripeIdempotencyKey + "B";
                new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_stripe_network_timeout).setLeftButton(WordingModels.wordingCurrent.alert_ok).show();
                break;
            default:
                stripeIdempotencyKey = stripeIdempotencyKey + "C";
                new Alert("alert").setMsg(msg).setLeftButton(WordingModels.wordingCurrent.alert_ok).show();
                break;
        }
    }

    // handle transaction status
    void setTxStatus() {
        // After the counter exceeds setTxStatusMax, the flow moves on to setTxCount anyway, so the
        // payment flow completes even if the status was never recorded. With a max of 3, up to 4
        // requests are sent (counter 0 to 3).
        if (setTxStatusNum > AppInfo.setTxStatusMax) {
            setTxCount();
        } else {
            // The spinner start is posted to the UI thread because this method is re-entered from
            // network callbacks on retry.
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Main.mSpinner.start();
                }
            });

            Util.updateLog("Set Tx status");

            // add parameters
            Map<String, String> params = new HashMap<>(1);
            params.put("order_id", order.order_id);

            // handle transaction status result
            Util.ajax(new Util.ajaxArgs(ServerURL.SET_TX_STATUS, params, null, 0), new Util.ajaxCallback() {
                @Override
                public void onProgress(int bytesRead) {
                }

                @Override
                public void success(String data) {
                    // transaction status done
                    setTxCount();
                }

                // retry when there is time out
                @Override
                public void timeout(int code) {
                    // Retries run immediately with no delay. The counter bounds how many times
                    // this happens.
                    setTxStatusNum++;
                    Util.updateLog("Set Tx status with internet timeout, retry #" + setTxStatusNum);
                    setTxStatus();
                }

                @Override
                public void error(int code) {
                    setTxStatusNum++;
                    Util.updateLog("Set Tx status with internet error, retry #" + setTxStatusNum);
                    setTxStatus();
                }

                @Override
                public void complete() {
                }
            });
        }
    }

    // handle transaction count
    void setTxCount() {
        // This uses the same bound as setTxStatus. Once the counter passes setTxCountMax,
        // setTxCountDone runs without a confirmed count, so the email, coupon and cleanup steps
        // always happen.
        if (setTxCountNum > AppInfo.setTxCountMax) {
            setTxCountDone();
        } else {
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Main.mSpinner.start();
                }
            });

            Util.updateLog("Set Tx count");

            // add parameters
            Map<String, String> params = new HashMap<>(2);
            params.put("app_index", AppInfo.appIndex);
            params.put("order_id", order.order_id);

            // handle transaction count result
            Util.ajax(new Util.ajaxArgs(ServerURL.SET_TX_COUNT, params, null, 0), new Util.ajaxCallback() {
                @Override
                public void onProgress(int bytesRead) {
                }

                @Override
                public void success(String data) {
                    try {
                        JSONArray dataJs = new JSONArray(data);

                        // server give flag so compare flag to determine success/failure
                        int flag = ((JSONObject) dataJs.get(0)).getInt("flag");
                        // The flag is read from the first element of a JSON array. An empty array
                        // makes get(0) throw JSONException, which takes the parse-error retry
                        // path.
                        if (flag != 0) {
                            setTxCountNum++;
                            Util.updateLog("Set Tx count error, retry #" + setTxCountNum);
                            setTxCount();
                        } else {
                            setTxCountDone();
                        }
                    } catch (JSONException err) {
                        // retry when there is error with parse
                        setTxCountNum++;
                        Util.updateLog("Set Tx count with parse error, retry #" + setTxCountNum);
                        setTxCount();
                    }
                }

                // retry when there is time out
                @Override
                public void timeout(int code) {
                    setTxCountNum++;
                    Util.updateLog("Set Tx count with internet timeout, retry #" + setTxCountNum);
                    setTxCount();
                }

                @Override
                public void error(int code) {
                    setTxCountNum++;
                    Util.updateLog("Set Tx count with internet error, retry #" + setTxCountNum);
                    setTxCount();
                }

                @Override
                public void complete() {
                }
            });
        }
    }

    // after transaction count, send email, update coupon if exist and clear local data
    void setTxCountDone() {
        sendEmailAfterPayment();

        // couponString must be non-null here. A blank or whitespace-only code skips the coupon
        // update, and the stored couponCode is kept.
        if (couponString.trim().length() > 0) {
            updateCouponQuick();

            if (Main.localStorage.contains("couponCode")) {
                Main.localStorageW.remove("couponCode").apply();
            }
        }

        // This must be set before the stored lists are cleared. onPause only saves the list while
        // orderFinish is false, so leaving the page afterwards cannot write the finished order's
        // images back.
        AppInfo.orderFinish = true;

        clearDBAfterPayment();
    }

    // update coupon when used
    void updateCouponQuick() {
        Util.updateLog("Set coupon used");

        // add parameter
        Map<String, String> params = new HashMap<>(2);
        params.put("order_id", order.order_id);
        params.put("cpid", couponString);

        // result is ignored
        Util.ajax(new Util.ajaxArgs(ServerURL.SET_COUNPON_USED, params, null, 0), new Util.ajaxCallback() {
            @Override
            public void onProgress(int bytesRead) {
            }

            @Override
            public void success(String data) {
            }

            @Override
            public void timeout(int code) {
            }

            @Override
            public void error(int code) {
            }

            @Override
            public void complete() {
            }
        });
    }

    // send email after payment success
    void sendEmailAfterPayment() {
        Util.updateLog("Send email");

        Util.NewLog("PayPayPal", "Send Mail");

        Map<String, String> params = new HashMap<>(3);
        params.put("app_index", AppInfo.appIndex);
        params.put("order_id", order.order_id);
        params.put("app", "0");

        Util.ajax(new Util.ajaxArgs(ServerURL.SEND_ORDER_MAIL, params, null, 0), new Util.ajaxCallback() {
            @Override
            public void onProgress(int bytesRead) {
            }

            @Override
            public void success(String data) {
                Util.NewLog("PayPayPal", "Send Mail Done");
            }

            @Override
            public void timeout(int code) {
                Util.NewLog("PayPayPal", "Send Mail Timeout");

                // Retries stop once sendMailCount reaches sendMailMax. If sendMailMax is left at
                // zero, a failed send is never retried. A successful send gives no feedback beyond
                // the log.
                if (sendMailCount < sendMailMax) {
                    Util.NewLog("PayPayPal", "Send Mail Retry");
                    sendMailCount++;
                    sendEmailAfterPayment();
                }
            }

            @Override
            public void error(int code) {
                Util.NewLog("PayPayPal", "Send Mail Error");

                if (sendMailCount < sendMailMax) {
                    Util.NewLog("PayPayPal", "Send Mail Retry");
                    sendMailCount++;
                    sendEmailAfterPayment();
                }
            }

            @Override
            public void complete() {
            }
        });
    }

    // clear all data after payment success
    void clearDBAfterPayment() {
        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.mSpinner.start();
            }
        });

        String prodName = ProductInfo.curProduct.productName;

        // delete old images
        Util.deleteImage(prodName);

        // The removals only take effect at the single apply() below, so the image list, frame list
        // and spine flag are committed together.
        Main.localStorageW.remove(prodName + "ImageList");
        Main.localStorageW.remove(prodName + "FrameList");

        if (Main.localStorage.contains(prodName + "SpineEdited")) {
            Main.localStorageW.remove(prodName + "SpineEdited");
        }

        Main.localStorageW.apply();

        if (getContext() != null) {
            // Analytics failures are swallowed so that stopping the spinner and uploading the log
            // below still run. With no context, for example when detached, all purchase events are
            // skipped.
            try {
                // order.amount is in the local currency, and dividing by toUSDRatio gives the USD
                // amount. For example, 300 with a ratio of 30 gives 10. The Firebase event then
                // multiplies back by currency_ratio and reports the value as TWD.
                double origAmount = order.amount / AppInfo.toUSDRatio;

                AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                Bundle params = new Bundle();
                params.putString("fb_content", order.order_id);
                logger.logPurchase(new BigDecimal(origAmount), Currency.getInstance("USD"), params);

                if (AppInfo.useAppsFlyer) {
                    Map<String, Object> eventValue = new HashMap<>();
                    eventValue.put("af_revenue", origAmount);
                    eventValue.put("af_currency", "USD");
                    eventValue.put("af_order_id", order.order_id);
                    AppsFlyerLib.getInstance().trackEvent(getContext(), "af_purchase", eventValue);
                }

                Util.NewLogFull("PayPayPal", "Payment Amount", (float) origAmount);

                Bundle eventValue = new Bundle();
                eventValue.putString("currency", "TWD");
                eventValue.putDouble("value", origAmount * AppInfo.currency_ratio);
                eventValue.putString("transaction_id", order.order_id);
                Main.mFirebaseAnalytics.logEvent("purchase", eventValue);
            } catch (Exception ignored) {
            }
        }

        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.mSpinner.stop();
            }
        });

        // upload user log to server
        uploadLogAfterPayment();
    }

    // ask user to rate the app
    void showReviewRequest() {
        // useCount is raised on every successful payment, whether or not the review dialog is
        // shown.
        int useCount = Main.localStorage.getInt("useCount", 0) + 1;
        Main.localStorageW.putInt("useCount", useCount).apply();

        // reviewRequest defaults to true, so the dialog is shown until the user picks rate or
        // refuse. "Next time" leaves the flag set, so the dialog comes back after the next
        // payment.
        if (Main.localStorage.getBoolean("reviewRequest", true)) {
            new Alert("triple")
                    .setTitleText(WordingModels.wordingCurrent.image_preview_reviewRequestTitle)
                    .setMsg(WordingModels.wordingCurrent.image_preview_reviewRequestMsg)
                    .setLeftButton(WordingModels.wordingCurrent.image_preview_reviewRequestOk, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            Util.NewLog("PayPayPal", "Rate App");

                            String link = "market://details?id=" + Main.mContext.getPackageName();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(link));
                            // NEW_TASK is needed because the activity is started from
                            // Main.mContext and not from an activity context.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Main.mContext.startActivity(intent);

                            Main.localStorageW.putBoolean("reviewRequest", false).apply();
                        }
                    })
                    .setMiddleButton(WordingModels.wordingCurrent.image_preview_reviewRequestNextTime, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            Util.NewLog("PayPayPal", "Rate Later");
                        }
                    })
                    .setRightButton(WordingModels.wordingCurrent.image_preview_reviewRequestNo, new Alert.AlertJListener() {
                        @Override
                        public void onClick() {
                            Util.NewLog("PayPayPal", "Rate Refuse");

                            Main.localStorageW.putBoolean("reviewRequest", false).apply();
                        }
                    })
                    .show();
        }

        // Navigation starts polling right away, without waiting for the review dialog to be
        // answered.
        setNavigator();
    }

    // navigate to ChooseProduct page once the log upload is done
    void setNavigator() {
        // This polls every 100 ms with the spinner showing until the log upload completes, then
        // goes to ChooseProduct with the order history in view.
        if (uploadLogDone) {
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Main.mSpinner.start();
                    AppInfo.renewAppCaps = true;
                    AppInfo.scrollToOrderHistory = true;
                    Main.navigate("ChooseProduct", 1);
                }
            });
        } else {
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Main.mSpinner.start();
                }
            });
            Util.setTimeout(new Util.timeoutCallback() {
                @Override
                public void runCallback() {
                    setNavigator();
                }
            }, 100);
        }
    }

    // upload user log to server
    void uploadLogAfterPayment() {
        Main.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploadLog);
            }
        });

        Util.updateLog("Upload log");

        // write the log to disk
        String logPath = Util.writeLog("userLog2.txt") + "/userLog2.txt";

        Map<String, String> params = new HashMap<>(4);
        params.put("app_index", AppInfo.appIndex);
        params.put("destDir", "ToPrint\\" + order.image_path);
        params.put("login", "YOUR_LOGIN");
        params.put("pwd", "YOUR_PASSWORD");

        Map<String, String> files = new HashMap<>(3);
        files.put("uri", logPath);
        files.put("type", "image/jpeg");
        files.put("field", "file");

        Util.ajax(new Util.ajaxArgs(ServerURL.UPLOAD_IMAGE_SERVER, params, files, 1), new Util.ajaxCallback() {
            @Override
            public void onProgress(int bytesRead) {
            }

            @Override
            public void success(String data) {
            }

            @Override
            public void timeout(int code) {
                Util.updateLog("Upload log with internet timeout");
            }

            @Override
            public void error(int code) {
                Util.updateLog("Upload log with internet error");
            }

            @Override
            public void complete() {
                // complete() runs whatever the outcome, so the log is deleted and logInfo reset
                // even when the upload timed out or failed. Setting uploadLogDone here is what
                // releases setNavigator.
                Util.deleteLog();
                // init log variable
                AppInfo.logInfo = "";

                Main.mSpinner.stop();

                uploadLogDone = true;
            }
        });
    }

    void initDimensionInfo() {
    }

    void initNaviBarPicker() {
    }

    void initTrimSwitcher() {
    }

    void toggleBorderBar() {
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (borderBarVisible) {
                    mBorderBar.startAnimation(hideBorderBar);
                    if (borderBarSubVisible) {
                        mSubBorderBar.startAnimation(hideSubBorderBar);
                        borderBarSubVisible = false;
                    }
                } else {
                    mBorderBar.startAnimation(showBorderBar);
                }
                borderBarVisible = !borderBarVisible;
            }});
    }

    // src/main/jni/filters.c, built into libfilters.so
    static {
        System.loadLibrary("filters");
    }

    native void basicFilter(Bitmap _src, int bri, int con, int sat, int temp, Context activityContext);

    native byte[] specialFilter(Bitmap _src, String type, int strength, int left, int top, int width, int height, byte[] curveMap, Context activityContext);

    class FilterCatViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private PicassoView icon;
        private TextView name;

        private FilterCatViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            icon = itemView.findViewById(R.id.filter_bar_icon);
        }

        /**
         * The selected category shows its "on" icon, so filterCatOn must hold at least as many
         * entries as filterCat.
         */
        private void setData(int position) {
            if(position == filterCat){
                icon.setSource(AppInfo.filterCatOn[position]);
            } else {
                icon.setSource(AppInfo.filterCat[position]);
            }
        }
    }

    public class FilterCatAdapter extends RecyclerView.Adapter<FilterCatViewHolder> {
        @Override
        public FilterCatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_cat_item, parent, false);
            ViewGroup.LayoutParams params = root.getLayoutParams();

            // Each category item is half the page width and one footer high.
            params.width = Math.round(DimensionInfo.layout.pageWidth * 0.5f);
            params.height = DimensionInfo.layout.footerHeight;
            root.setLayoutParams(params);

            PicassoView filterCatIcon = root.findViewById(R.id.filter_bar_icon);
            filterCatIcon.setSize(DimensionInfo.layout.footerHeight, DimensionInfo.layout.footerHeight);
            filterCatIcon.setPadding(DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding);

            return new FilterCatViewHolder(root);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final FilterCatViewHolder holder, int position) {
            holder.setData(position);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterCatClick());

                    filterCat = position;
                    // Saved so the chosen category is kept after the page closes.
                    Main.localStorageW.putInt("favoriteFilterCat", position).apply();
                    if(mAdapterF != null) {
                        // Category 0 refreshes the filter progress and category 1 the basic
                        // progress; any other index only refreshes the filter adapter.
                        Main.mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdapterF.notifyDataSetChanged();
                                switch(filterCat){
                                    case 0:
                                        updateFilterProgress(true, false);
                                        break;
                                    case 1:
                                        updateBasicProgress(true, true);
                                        break;

                                }
                            }
                        });
                    }

                    // Icons of visible items are switched here without rebinding; items bound
                    // later get the right icon from setData.
                    for(int i = 0; i < AppInfo.filterCat.length; i++){
                        FilterCatViewHolder holder = (FilterCatViewHolder)mRecyclerViewC.findViewHolderForAdapterPosition(i);
                        if(holder != null) {
                            if (i == position) {
                                holder.icon.setSource(AppInfo.filterCatOn[i]);
                            } else {
                                holder.icon.setSource(AppInfo.filterCat[i]);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(FilterCatViewHolder holder) {
            // Clears the listener so a recycled view cannot fire with its old position.
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount() {
            return AppInfo.filterCat.length;
        }
    }

    /**
     * Touch target for one image box. boxId indexes frameItem.transformImg and
     * frameItem.layout.imgPos; mTransform stays null when transformImg has no entry at boxId.
     */
    public class BoxView extends View {
        private int boxId;
        private float touchX;
        private float touchY;
        private int touchNum;
        private boolean isDrawing = false;
        private int mBoxWidth;
        private int mBoxHeight;

        private GestureDetector mGestureDetector;
        private ScaleGestureDetector mScaleDetector;
        private FrameModels.FrameModel.TransformImg mTransform;

        public BoxView(Context context, int id) {
            super(context);

            mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            mGestureDetector = new GestureDetector(context, new GestureListener());

            touchNum = 0;
            boxId = id;
            if(frameItem.transformImg.size() > boxId) {
                mTransform = frameItem.transformImg.get(boxId);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Only records the size for the bounds test in ACTION_MOVE; both stay 0 until the
            // first draw.
            mBoxWidth = getWidth();
            mBoxHeight = getHeight();
        }

        /**
         * Recomputes the visible window from the full size divided by zoom r, then shifts x and y
         * by half the size change so the zoom stays centred. Example: wf 1000, r from 1 to 2: w
         * 1000 to 500, so x moves by +250.
         */
        void transformScale() {
            float offsetW = (mTransform.w);
            float offsetH = (mTransform.h);
            mTransform.w = Math.round(mTransform.wf / mTransform.r);
            mTransform.h = Math.round(mTransform.hf / mTransform.r);
            offsetW -= mTransform.w;
            offsetH -= mTransform.h;
            mTransform.x += Math.round(offsetW / 2f);
            mTransform.y += Math.round(offsetH / 2f);

            checkResize();
            transformUpdate();
        }

        void transformMove(float normalX, float normalY) {
            // Converts a screen drag into image units. Example: a box 200 wide showing a window
            // 500 wide with borderRatio 1 gives ratio 0.4, so a 10 px drag moves the window 25
            // units.
            float ratio = frameItem.layout.imgPos.get(boxId).w / mTransform.w * canvasParam.borderRatio;

            normalX /= ratio;
            normalY /= ratio;

            float moveThreshold = AppInfo.moveThreshold;
            // Moves are compared by the sum of absolute x and y distances. Smaller moves are
            // dropped, and because moveTouch has already updated touchX and touchY, they do not
            // add up across events.
            if((Math.abs(normalX) + Math.abs(normalY)) >= moveThreshold) {
                mTransform.x = Math.round(mTransform.x + normalX);
                mTransform.y = Math.round(mTransform.y + normalY);
                transformUpdate();
            } else {
                isDrawing = false;
            }
        }

        /**
         * Keeps the window inside the image, inset by canvasExtend on each side. The upper clamp
         * runs last, so a window wider than wo minus twice the inset ends at x below
         * canvasExtend[0].
         */
        void transformUpdate() {
            mTransform.x = (mTransform.x < canvasExtend[0]) ? canvasExtend[0] : mTransform.x;
            mTransform.y = (mTransform.y < canvasExtend[1]) ? canvasExtend[1] : mTransform.y;
            if((mTransform.x + mTransform.w) > (mTransform.wo - canvasExtend[0])) {
                mTransform.x = mTransform.wo - mTransform.w - canvasExtend[0];
            }
            if((mTransform.y + mTransform.h) > (mTransform.ho - canvasExtend[1])) {
                mTransform.y = mTransform.ho - mTransform.h - canvasExtend[1];
            }

            // Layers are redrawn in the order photo, border, text, preview; the invalidate runs on
            // the UI thread.
            mCanvas.updateRect(mTransform.x, mTransform.y,
                    mTransform.x + mTransform.w, mTransform.y + mTransform.h);
            mCanvas.drawPhoto();
            mCanvas.drawBorder();
            mCanvas.drawText();
            mCanvas.drawPreview();
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCanvas.invalidate();
                }
            });
        }

        private void startTouch(float x, float y) {
            touchX = x;
            touchY = y;
            isDrawing = false;
        }

        private void moveTouch(float x, float y) {
            // Previous minus current position, so dragging right lowers x and the image appears to
            // follow the finger.
            float dx = touchX - x;
            float dy = touchY - y;
            touchX = x;
            touchY = y;

            transformMove(dx, dy);
        }

        /**
         * Ends a gesture. It marks the frame for upload and a thumbnail refresh, and logs the
         * transform divided by the image ratio.
         */
        private void upTouch() {
            showOrigin = false;
            isDrawing = false;
            frameItem.uploaded = false;
            frameItem.thumbNeedUpdate = true;

            if(mTransform != null) {
                // imageSet[imgId] holds the id of the image shown in this box.
                ImageModels.ImageModel item = imageList.getById(imageSet[imgId]);
                if(item != null) {
                    float ratio = item.ratio;
                    Util.updateLog("User pan to (x, y, w, h, r): (" + mTransform.x / ratio + ", " + mTransform.y / ratio + ", " + mTransform.w / ratio + ", " + mTransform.h / ratio + ", " + mTransform.r + ")");
                }
            }

            // While the filter bar is open, pressing shows the original (showOrigin true) and
            // releasing redraws with showOrigin false. Otherwise only the preview is redrawn.
            if(filterBarVisible && (filterWrapper.getVisibility() == View.VISIBLE)){
                if(filterCat == 1) {
                    // A -1 in imageSet[0] means no image is set, so emptyImage is drawn instead.
                    if(imageSet[0] != -1) {
                        imageItem = imageList.getById(imageSet[imgId]);
                    } else {
                        imageItem = emptyImage;
                    }
                    mCanvas.loadImage(imageItem.URL);

                    int rotate = frameItem.rotateImg.get(0);
                    // Rotation values 1 and 3 swap the image's width and height.
                    if (rotate == 1 || rotate == 3) {
                        canvasParam.widthRot = imageItem.height;
                        canvasParam.heightRot = imageItem.width;
                    } else {
                        canvasParam.widthRot = imageItem.width;
                        canvasParam.heightRot = imageItem.height;
                    }

                    curCtxIndex = imgId;
                    mCanvas.rotateImage(imageItem.exifOrientation, frameItem.rotateImg.get(imgId));
                }
                mCanvas.drawPhoto();
                mCanvas.drawBorder();
                mCanvas.drawText();
                mCanvas.drawPreview();
                Main.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mCanvas.invalidate();
                    }
                });
            } else {
                mCanvas.drawPreview();
            }
        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float newResize = mTransform.r * detector.getScaleFactor();
                // Zoom stays between 1 and AppInfo.resizeMax.
                newResize = Math.max(1, Math.min(newResize, AppInfo.resizeMax));
                mTransform.r = newResize;

                transformScale();
                return true;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Events that arrive while drawing is set are consumed without effect.
            if(isDrawing || drawing){
                return true;
            } else {
                isDrawing = true;
            }

            final int pointerCount = event.getPointerCount();

            // One pointer pans and feeds the double-tap detector; two or more pointers pinch.
            if(pointerCount == 1) {
                mGestureDetector.onTouchEvent(event);
                float x = event.getX();
                float y = event.getY();

                // Any other action, including cancel, ends the gesture through upTouch.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if(filterBarVisible && (filterWrapper.getVisibility() == View.VISIBLE)){
                            if(!showOrigin) {
                                showOrigin = true;
                                if(filterCat == 1) {
                                    if(imageSet[0] != -1) {
                                        imageItem = imageList.getById(imageSet[imgId]);
                                    } else {
                                        imageItem = emptyImage;
                                    }
                                    mCanvas.loadImage(imageItem.URL);

                                    int rotate = frameItem.rotateImg.get(0);
                                    if (rotate == 1 || rotate == 3) {
                                        canvasParam.widthRot = imageItem.height;
                                        canvasParam.heightRot = imageItem.width;
                                    } else {
                                        canvasParam.widthRot = imageItem.width;
                                        canvasParam.heightRot = imageItem.height;
                                    }

                                    curCtxIndex = imgId;
                                    mCanvas.rotateImage(imageItem.exifOrientation, frameItem.rotateImg.get(imgId));
                                }

                                mCanvas.drawPhoto();
                                mCanvas.drawBorder();
                                mCanvas.drawText();
                                mCanvas.drawPreview();
                                Main.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCanvas.invalidate();
                                    }
                                });
                            }
                        } else {
                            startTouch(x, y);
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        touchNum = 0;
                        upTouch();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if(filterBarVisible && (filterWrapper.getVisibility() == View.VISIBLE)){
                            if(!showOrigin) {
                                showOrigin = true;
                                if(filterCat == 1) {
                                    if(imageSet[0] != -1) {
                                        imageItem = imageList.getById(imageSet[imgId]);
                                    } else {
                                        imageItem = emptyImage;
                                    }
                                    mCanvas.loadImage(imageItem.URL);

                                    int rotate = frameItem.rotateImg.get(0);
                                    if (rotate == 1 || rotate == 3) {
                                        canvasParam.widthRot = imageItem.height;
                                        canvasParam.heightRot = imageItem.width;
                                    } else {
                                        canvasParam.widthRot = imageItem.width;
                                        canvasParam.heightRot = imageItem.height;
                                    }

                                    curCtxIndex = imgId;
                                    mCanvas.rotateImage(imageItem.exifOrientation, frameItem.rotateImg.get(imgId));
                                }

                                mCanvas.drawPhoto();
                                mCanvas.drawBorder();
                                mCanvas.drawText();
                                mCanvas.drawPreview();
                                Main.mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCanvas.invalidate();
                                    }
                                });
                            }
                        } else {
                            // Moves outside the box are ignored unless the frame has a single
                            // image area.
                            if(frameItem.imgAreas.size() == 1 || (x >= 0 && x < mBoxWidth && y >= 0 && y < mBoxHeight)){
                                // touchNum is 2 after a pinch. The first one-finger move after it
                                // restarts the origin instead of jumping by the distance from the
                                // stale touch point.
                                if(touchNum <= 1) {
                                    touchNum = 1;
                                    moveTouch(x, y);
                                } else {
                                    startTouch(x, y);
                                    touchNum = 1;
                                }
                            }
                        }
                        break;
                    }
                    default: {
                        upTouch();
                        break;
                    }
                }
            } else {
                touchNum = 2;
                // Pinch zoom is off while the filter bar is visible.
                if(!filterBarVisible || (filterWrapper.getVisibility() != View.VISIBLE)){
                    mScaleDetector.onTouchEvent(event);
                }
            }
            isDrawing = false;
            return true;
        }
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder{
        private View root;
        private View iconWrapper;
        private PicassoView icon;

        private GalleryViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;

            iconWrapper = itemView.findViewById(R.id.gallery_bar_icon_wrapper);
            icon = itemView.findViewById(R.id.gallery_bar_icon);
        }

        /**
         * Shows the frame's first content image under its filterType[0] key; positions past
         * frameList are left as they are.
         */
        private void setData(int position) {
            if(position < frameList.size()){
                FrameModels.FrameModel f = frameList.get(position);
                ImageModels.ImageModel m = imageList.getById(f.contentImg.get(0));
                if(m != null){
                    icon.updatePicassoParam(m.URL + "-" + AppInfo.filterType[0], m.exifOrientation, m.URL + "-" + AppInfo.filterType[0], m.exifOrientation, "dynamic");
                }
            }
        }
    }

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {
        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_bar_item, parent, false);
            ViewGroup.LayoutParams params = root.getLayoutParams();

            // Square items. The wrapper is 10 px larger than the icon, so the selection background
            // shows around it.
            params.width = filterBarHeight;
            params.height = filterBarHeight;
            root.setLayoutParams(params);

            View galleryIconWrapper = root.findViewById(R.id.gallery_bar_icon_wrapper);
            LinearLayout.LayoutParams galleryIconWrapperParams = (LinearLayout.LayoutParams) galleryIconWrapper.getLayoutParams();
            galleryIconWrapperParams.width = filterIconSize + 10;
            galleryIconWrapperParams.height = filterIconSize + 10;
            galleryIconWrapper.setLayoutParams(galleryIconWrapperParams);

            PicassoView galleryIcon = (PicassoView)root.findViewById(R.id.gallery_bar_icon);
            galleryIcon.setSize(filterIconSize, filterIconSize);

            return new GalleryViewHolder(root);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
            holder.setData(position);

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterCatClick());

                    // Moves the highlight to the tapped frame before making it current and
                    // navigating to it.
                    if(curCanvas != position) {
                        removeBorder(curCanvas);
                        addBorder(position);

                        curCanvas = position;
                        navigateCur();
                    }
                }
            });
        }

        @Override
        public void onViewRecycled(GalleryViewHolder holder) {
            holder.root.setOnClickListener(null);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return frameList.size();
        }

        /**
         * Only visible holders are changed; holders attached later get their highlight in
         * onViewAttachedToWindow.
         */
        public void removeBorder(int index) {
            GalleryViewHolder holder = (GalleryViewHolder) mRecyclerViewG.findViewHolderForAdapterPosition(index);
            if(holder != null) {
                holder.iconWrapper.setBackgroundDrawable(null);
            }
        }

        public void addBorder(int index) {
            GalleryViewHolder holder = (GalleryViewHolder) mRecyclerViewG.findViewHolderForAdapterPosition(index);
            if(holder != null) {
                holder.iconWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_chosen_background));
            }
        }

        @Override
        public void onViewAttachedToWindow(GalleryViewHolder holder) {
            // A holder with no adapter position never matches curCanvas and loses its highlight.
            int holderId = holder.getAdapterPosition();
            if(curCanvas == holderId){
                holder.iconWrapper.setBackgroundDrawable(getResources().getDrawable(R.drawable.gallery_chosen_background));
            } else {
                holder.iconWrapper.setBackgroundDrawable(null);
            }
        }

        public void updateIconText(GalleryViewHolder view1, GalleryViewHolder view2){
        }
    }

    /**
     * Row of the border bar. Its icon path depends on locale, product and whether it is the
     * selected borderId.
     */
    class BorderBarViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private PicassoView icon;

        private BorderBarViewHolder(View root)
        {
            super(root);
            this.root = root;

            icon = root.findViewById(R.id.border_bar_icon);
        }

        private void setData(int position)
        {
            String path = curBorderInfo.get(position).image;
            // JP icons live beside the others with a "jp-" prefix, so "/icon/a.png" becomes
            // "/icon/jp-a.png".
            if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");

            // canvas3 marks the selection with a background drawable instead of the "R" icon
            // variant.
            if (productName.equals("canvas3"))
            {
                if (frameItem.borderId == position) icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_background));
                else icon.setBackgroundDrawable(null);
            }
            else
            {
                // The selected border uses the highlighted "R" icon variant
                if (frameItem.borderId == position) path = path.replace(".png", "R.png");
            }
            icon.setSource(path);
        }
    }

    public class BorderBarAdapter extends RecyclerView.Adapter<BorderBarViewHolder>
    {
        @Override
        public BorderBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.border_bar_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = borderIconSize;
            layoutParams.height = borderBarWidth;
            view.setLayoutParams(layoutParams);

            PicassoView icon = view.findViewById(R.id.border_bar_icon);
            // The icon takes 4/5 of the cell. Multiplying first keeps integer precision: 100 gives
            // 80, and 99 gives 396/5 = 79.
            icon.setSize(borderIconSize * 4/5, borderIconSize * 4/5);

            return new BorderBarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BorderBarViewHolder holder, final int position)
        {
            // With only one border there is nothing to choose. Items are made invisible, keeping
            // their space, and get no click listener.
            if (curBorderInfo.size() > 1)
            {
                holder.setData(position);
                holder.root.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Border taps are ignored while the filter bar is showing.
                        if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) switchBorder(position);
                    }
                });
            }
            else holder.root.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onViewAttachedToWindow(BorderBarViewHolder holder)
        {
            int position = holder.getAdapterPosition();
            if (productName.equals("canvas3"))
            {
                if (frameItem.borderId == position) holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_background));
                else holder.icon.setBackgroundDrawable(null);
            }
            else
            {
                String path = curBorderInfo.get(position).image;
                if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");
                if (frameItem.borderId == position) path = path.replace(".png", "R.png");
                holder.icon.setSource(path);
            }
        }

        @Override
        public void onViewRecycled(BorderBarViewHolder holder)
        {
            // Drop the listener so a recycled view cannot fire with the position captured at its
            // old bind.
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount()
        {
            return curBorderInfo.size();
        }

        /**
         * Moves the highlight from oldPosition to newPosition on visible holders only. Off-screen
         * items pick up borderId when they are bound or attached.
         */
        public void updateIconBackground(int oldPosition, int newPosition)
        {
            BorderBarViewHolder holder = (BorderBarViewHolder) mRecyclerView.findViewHolderForAdapterPosition(oldPosition);
            if (holder != null)
            {
                if (productName.equals("canvas3"))
                {
                    holder.icon.setBackgroundDrawable(null);
                }
                else
                {
                    String path = curBorderInfo.get(oldPosition).image;
                    if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");
                    holder.icon.setSource(path);
                }
            }

            holder = (BorderBarViewHolder) mRecyclerView.findViewHolderForAdapterPosition(newPosition);
            if (holder != null)
            {
                if (productName.equals("canvas3"))
                {
                    holder.icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_background));
                }
                else
                {
                    String path = curBorderInfo.get(newPosition).image;
                    if (localeCountry.equals("JP")) path = path.replace("/icon/", "/icon/jp-");
                    // Selected icons use the "R" variant. For example, "/icon/frame.png" in JP
                    // becomes "/icon/jp-frame.png", then "/icon/jp-frameR.png". Every ".png" in
                    // the path is replaced.
                    path = path.replace(".png", "R.png");
                    holder.icon.setSource(path);
                }
            }
        }

        /**
         * Re-bind every laid-out holder, for example after curBorderInfo or borderId changes.
         */
        public void updateIconBackgroundAll()
        {
            for (int i = 0; i < curBorderInfo.size(); i++)
            {
                BorderBarViewHolder holder = (BorderBarViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                if (holder != null) holder.setData(i);
            }
        }
    }

    /**
     * Row of the sub-border bar for the current border. The selected entry is frameItem.layoutId.
     */
    class SubBorderBarViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private PicassoView icon;

        private SubBorderBarViewHolder(View root)
        {
            super(root);
            this.root = root;

            icon = root.findViewById(R.id.border_bar_icon);
        }

        private void setData(int position)
        {
            // Sub-border icons come from the currently selected border's list, and the entry at
            // layoutId is highlighted.
            String path = curBorderInfo.get(frameItem.borderId).subBorder.get(position);
            if (frameItem.layoutId == position) path = path.replace(".png", "R.png");
            icon.setSource(path);
        }

    }

    /**
     * Lists the sub-borders of frameItem.borderId. Taps call switchOrientation.
     */
    public class SubBorderBarAdapter extends RecyclerView.Adapter<SubBorderBarViewHolder>
    {
        @Override
        public SubBorderBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.border_bar_item, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = borderIconSubSize;
            layoutParams.height = borderBarSubWidth;
            view.setLayoutParams(layoutParams);

            PicassoView icon = view.findViewById(R.id.border_bar_icon);
            icon.setSize(borderIconSubSize, borderBarSubWidth);

            return new SubBorderBarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubBorderBarViewHolder holder, final int position)
        {
            // An empty sub-border list leaves the item invisible with no click listener.
            if (curBorderInfo.get(frameItem.borderId).subBorder.size() > 0)
            {
                holder.setData(position);
                holder.root.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // Same rule as the border bar: sub-border taps are ignored while the
                        // filter bar is showing.
                        if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) switchOrientation(position);
                    }
                });
            }
            else holder.root.setVisibility(View.INVISIBLE);

        }

        @Override
        public void onViewAttachedToWindow(SubBorderBarViewHolder holder)
        {
            int position = holder.getAdapterPosition();
            String path = curBorderInfo.get(frameItem.borderId).subBorder.get(position);
            if (frameItem.layoutId == position) path = path.replace(".png", "R.png");
            holder.icon.setSource(path);
        }

        @Override
        public void onViewRecycled(SubBorderBarViewHolder holder)
        {
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount()
        {
            // Before a frame is chosen, the count comes from the first frame's border.
            if (frameItem != null) return curBorderInfo.get(frameItem.borderId).subBorder.size();
            return curBorderInfo.get(frameList.get(0).borderId).subBorder.size();
        }

        public void updateIconBackground(int oldPosition, int newPosition)
        {
            SubBorderBarViewHolder holder = (SubBorderBarViewHolder) mRecyclerViewS.findViewHolderForAdapterPosition(oldPosition);
            if (holder != null)
            {
                String path = curBorderInfo.get(frameItem.borderId).subBorder.get(oldPosition);
                holder.icon.setSource(path);
            }

            holder = (SubBorderBarViewHolder) mRecyclerViewS.findViewHolderForAdapterPosition(newPosition);
            if (holder != null)
            {
                String path = curBorderInfo.get(frameItem.borderId).subBorder.get(newPosition);
                path = path.replace(".png", "R.png");
                holder.icon.setSource(path);
            }
        }

        public void updateIconBackgroundAll()
        {
            // Guard against a borderId that no longer indexes curBorderInfo.
            if (frameItem != null && frameItem.borderId < curBorderInfo.size())
            {
                ArrayList<String> sb = curBorderInfo.get(frameItem.borderId).subBorder;
                for (int i = 0; i < sb.size(); i++)
                {
                    SubBorderBarViewHolder holder = (SubBorderBarViewHolder) mRecyclerViewS.findViewHolderForAdapterPosition(i);
                    if (holder != null) holder.setData(i);
                }
            }
        }
    }

    /**
     * Row of the filter bar, showing a thumbnail and a name. The current choice is bold in
     * colorMain.
     */
    class FilterBarViewHolder extends RecyclerView.ViewHolder
    {
        private View root;
        private PicassoView icon;
        private TextView name;

        private FilterBarViewHolder(View root)
        {
            super(root);
            this.root = root;

            icon = root.findViewById(R.id.filter_bar_icon);
            name = root.findViewById(R.id.filter_bar_name);
        }

        private void setData(int n)
        {
            if (n > 0)
            {
                // Each filter's thumbnail is cached as a file named URL + "-" + type. Index 0 is
                // the unfiltered source that the others are built from, so it is never generated
                // here.
                File aFile = new File(imageItem.URL + "-" + AppInfo.filterType[n]);
                if (!aFile.exists())
                {
                    // Build the filtered thumbnail from the unfiltered one, on a centred square crop
                    try
                    {
                        FileInputStream fisObj = new FileInputStream(new File(imageItem.URL + "-" +  AppInfo.filterType[0]));
                        FileDescriptor fdObj = fisObj.getFD();
                        BitmapFactory.Options bo = new BitmapFactory.Options();
                        // A mutable ARGB_8888 bitmap is decoded so the filter can write into its
                        // pixels.
                        bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        bo.inPurgeable = true;
                        bo.inInputShareable = true;
                        bo.inDither = false;
                        bo.inPreferQualityOverSpeed = AppInfo.decodeHQ;
                        bo.inMutable = true;

                        Bitmap imageToProcess = BitmapFactory.decodeFileDescriptor(fdObj, null, bo);
                        int w = imageToProcess.getWidth();
                        int h = imageToProcess.getHeight();

                        int ww, hh, oX = 0, oY = 0;
                        // Centred square crop on the shorter side. For example, w=400 and h=300
                        // give ww=hh=300, oX=(400-300)>>1=50 and oY=0.
                        if (w > h)
                        {
                            ww = h;
                            hh = h;
                            oX = (w - ww) >> 1;
                        }
                        else
                        {
                            ww = w;
                            hh = w;
                            oY = (h - hh) >> 1;
                        }

                        // When Main.mContext is null this step is skipped, and the file below is
                        // written from the unprocessed crop source.
                        if (Main.mContext != null) specialFilter(imageToProcess, AppInfo.filterType[n], 256, oX, oY, ww, hh, cMap, Main.mContext);

                        try { aFile.createNewFile(); }
                        catch (IOException e) { e.printStackTrace(); }

                        FileOutputStream fos = new FileOutputStream(aFile);
                        LibJPEG.compress(imageToProcess, AppInfo.thumbIQ, fos);
                        fos.close();

                        // Recycle only after compress has consumed the pixels.
                        if (imageToProcess != null && !imageToProcess.isRecycled()) imageToProcess.recycle();
                        System.gc();
                        fisObj.close();
                    }
                    catch (IOException e) { e.printStackTrace(); }

                }
            }

            icon.updatePicassoParam(imageItem.URL + "-" +  AppInfo.filterType[n], imageItem.exifOrientation,
                    imageItem.URL + "-" +  AppInfo.filterType[n], imageItem.exifOrientation, "dynamic");
            name.setText(AppInfo.filterName[n]);

            // A missing FilterParams for imgId means no entry is highlighted.
            FrameModels.FrameModel.FilterParams filterParams = frameItem.filterImg.get(imgId);
            if (filterParams != null && filterParams.type.equals(AppInfo.filterType[n]))
            {
                name.setTextColor(getResources().getColor(R.color.colorMain));
                name.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                name.setTextColor(getResources().getColor(R.color.black));
                name.setTypeface(null, Typeface.NORMAL);
            }
        }

        /**
         * Basic icons are fixed assets passed with orientation 1. This expects frameItem.filterImg
         * to already hold an entry at imgId.
         */
        private void setDataBasic(int n)
        {
            icon.updatePicassoParam(AppInfo.basicTypeIcon[n], 1, AppInfo.basicTypeIcon[n], 1, "dynamic");
            name.setText(AppInfo.basicName[n]);
            if (frameItem.filterImg.get(imgId).basicType.equals(AppInfo.basicType[n]))
            {
                name.setTextColor(getResources().getColor(R.color.colorMain));
                name.setTypeface(null, Typeface.BOLD);
            }
            else
            {
                name.setTextColor(getResources().getColor(R.color.black));
                name.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Shows filters when filterCat is 0 and basic adjustments when it is 1, always for image imgId
     * of frameItem.
     */
    public class FilterBarAdapter extends RecyclerView.Adapter<FilterBarViewHolder>
    {
        @Override
        public FilterBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_bar_item, parent, false);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = filterBarHeight;
            layoutParams.height = filterBarHeight;
            view.setLayoutParams(layoutParams);

            PicassoView pv = view.findViewById(R.id.filter_bar_icon);
            pv.setSize(filterIconSize, filterIconSize);

            TextView tv = view.findViewById(R.id.filter_bar_name);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.rearrangeFont);

            return new FilterBarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FilterBarViewHolder holder, final int position)
        {
            // Category 0 needs imageItem because its thumbnails derive from imageItem.URL. Other
            // categories use fixed icons. Otherwise the cell is hidden but keeps its space.
            if ((filterCat == 0 && imageItem != null) || filterCat > 0)
            {
                switch (filterCat)
                {
                    case 0:
                        holder.setData(position);
                        break;
                    case 1:
                        holder.setDataBasic(position);
                        break;
                }
                holder.root.setVisibility(View.VISIBLE);
                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        FrameModels.FrameModel.FilterParams filterParams = frameItem.filterImg.get(imgId);


                        String[] types = new String[0];
                        String favorite = "";
                        int oldPosition = 0;

                        switch (filterCat)
                        {
                            case 0:
                                types = AppInfo.filterType;
                                favorite = filterParams.type;
                                break;
                            case 1:
                                types = AppInfo.basicType;
                                favorite = filterParams.basicType;
                                break;
                        }

                        // If the stored choice matches no entry, oldPosition stays 0.
                        for (int i = 0; i < types.length; i++)
                        {
                            if (favorite.equals(types[i]))
                            {
                                oldPosition = i;
                                break;
                            }
                        }

                        // A tap on a new entry switches the selection. A tap on the already
                        // selected entry only reopens its progress control, with the button bar
                        // shown only if that bar is visible.
                        if (!favorite.equals(types[position]))
                        {
                            // Move the highlight before the params change. Holders that are not
                            // laid out come back null and are skipped.
                            updateIconText((FilterBarViewHolder)mRecyclerViewF.findViewHolderForAdapterPosition(oldPosition),
                                    (FilterBarViewHolder)mRecyclerViewF.findViewHolderForAdapterPosition(position));

                            switch (filterCat)
                            {
                                case 0:
                                    filterParams.type = AppInfo.filterType[position];
                                    // A new filter always starts at strength 256, and the previous
                                    // cMap is replaced with an empty array before updateFilter
                                    // runs.
                                    filterParams.strength = 256;
                                    // Remember the chosen filter under "favoriteFilterF". Basic
                                    // choices use "favoriteFilterB".
                                    Main.localStorageW.putString("favoriteFilterF", AppInfo.filterType[position]).apply();
                                    cMap = new byte[0];
                                    updateFilterProgress(false, false);
                                    updateFilter();
                                    break;
                                case 1:
                                    filterParams.basicType = AppInfo.basicType[position];
                                    Main.localStorageW.putString("favoriteFilterB", AppInfo.basicType[position]).apply();

                                    // Only entry 0 of the basic list resets brightness, contrast,
                                    // saturation and temperature to 128 and reapplies the filter.
                                    // Other entries only change basicType.
                                    if (position == 0)
                                    {
                                        filterParams.brightness = 128;
                                        filterParams.contrast = 128;
                                        filterParams.saturation = 128;
                                        filterParams.temperature = 128;
                                        updateFilter();
                                    }
                                    updateBasicProgress(false, true);
                                    break;
                            }
                        }
                        else
                        {
                            boolean buttonBarAvailable = buttonBarWrapper != null && buttonBarWrapper.getVisibility() == View.VISIBLE;
                            switch (filterCat)
                            {
                                case 0:
                                    updateFilterProgress(false, buttonBarAvailable);
                                    break;
                                case 1:
                                    updateBasicProgress(false, buttonBarAvailable);
                                    break;
                            }
                        }
                    }
                });
            }
            else holder.root.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onViewAttachedToWindow(FilterBarViewHolder holder)
        {
            int position = holder.getAdapterPosition();
            // Pad filterImg with default FilterParams up to imgId so that get(imgId) below cannot
            // go out of range. For example, size 2 and imgId 4 adds entries at 2, 3 and 4.
            if (frameItem.filterImg.size() <= imgId) for (int i = frameItem.filterImg.size(); i <= imgId; i++) frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
            FrameModels.FrameModel.FilterParams filterParams = frameItem.filterImg.get(imgId);

            if (filterCat == 0)
            {
                if (filterParams.type.equals(AppInfo.filterType[position]))
                {
                    holder.name.setTextColor(getResources().getColor(R.color.colorMain));
                    holder.name.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    holder.name.setTextColor(getResources().getColor(R.color.black));
                    holder.name.setTypeface(null, Typeface.NORMAL);
                }
            }
            else
            {
                if (filterParams.basicType.equals(AppInfo.basicType[position]))
                {
                    holder.name.setTextColor(getResources().getColor(R.color.colorMain));
                    holder.name.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    holder.name.setTextColor(getResources().getColor(R.color.black));
                    holder.name.setTypeface(null, Typeface.NORMAL);
                }
            }
        }

        @Override
        public void onViewRecycled(FilterBarViewHolder holder)
        {
            holder.root.setOnClickListener(null);
        }

        @Override
        public int getItemCount()
        {
            // Unknown categories fall back to the filter list length.
            switch (filterCat)
            {
                case 0: return AppInfo.filterType.length;
                case 1: return AppInfo.basicType.length;
            }
            return AppInfo.filterType.length;
        }

        public void updateIconText(FilterBarViewHolder holderOld, FilterBarViewHolder holderNew)
        {
            if (holderOld != null)
            {
                holderOld.name.setTextColor(getResources().getColor(R.color.black));
                holderOld.name.setTypeface(null, Typeface.NORMAL);
            }

            if (holderNew != null)
            {
                holderNew.name.setTextColor(getResources().getColor(R.color.colorMain));
                holderNew.name.setTypeface(null, Typeface.BOLD);
            }
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }
    }

    /**
     * Adapter over frameList with one extra footer item. Listeners capture the position bound in
     * onBindViewHolder and read frameList at that index.
     */
    public class PreviewAdapter extends RecyclerView.Adapter<CanvasPreviewViewHolder> {
        @Override
        public CanvasPreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.canvas_preview_item, parent, false);

            // update view size
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Cards start as squares of canvasPreviewHeight. setData and setFooter later replace
            // the width for each bind.
            params.width = params.height = canvasPreviewHeight;
            view.setLayoutParams(params);

            ((PicassoView) view.findViewById(R.id.canvas_preview_icon)).setSize(canvasPreviewSize, canvasPreviewSize);
            TextView warnDummy = (TextView) view.findViewById(R.id.canvas_preview_warnDummy);
            FontManager.markAsIconContainer(warnDummy);
            warnDummy.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);

            TextView warn = (TextView) view.findViewById(R.id.canvas_preview_warn);
            FontManager.markAsIconContainer(warn);
            warn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);
            // The warning starts INVISIBLE and is shown only by setData for low-resolution photos.
            warn.setVisibility(View.INVISIBLE);
            warn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.startAnimation(AnimationModel.ButtonClick());
                    // Tapping the low-resolution icon explains it in an alert built from two
                    // wording strings.
                    new Alert("alert")
                            .setMsg(WordingModels.wordingCurrent.tx_reso_low + " " + WordingModels.wordingCurrent.image_preview_lowResolution)
                            .show();
                }
            });

            TextView plus = (TextView) view.findViewById(R.id.canvas_preview_plus);
            plus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);
            plus.setWidth(DimensionInfo.font.smallIcon + DimensionInfo.font.footerPadding);
            plus.setHeight(DimensionInfo.font.smallIcon + DimensionInfo.font.rearrangePadding);
            FontManager.markAsIconContainer(plus);
            TextView qty = (TextView) view.findViewById(R.id.canvas_preview_qty);
            qty.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            TextView minus = (TextView) view.findViewById(R.id.canvas_preview_minus);
            minus.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);
            minus.setWidth(DimensionInfo.font.smallIcon + DimensionInfo.font.footerPadding);
            minus.setHeight(DimensionInfo.font.smallIcon + DimensionInfo.font.rearrangePadding);
            FontManager.markAsIconContainer(minus);
            ((TextView) view.findViewById(R.id.canvas_preview_hidden_qty)).setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviFont);
            TextView delete = (TextView) view.findViewById(R.id.canvas_preview_hidden_del);
            FontManager.markAsIconContainer(delete);
            delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.iconLFont);
            delete.setHeight(canvasPreviewSize);
            delete.setVisibility(View.INVISIBLE);

            PicassoView filterDummy = (PicassoView) view.findViewById(R.id.canvas_preview_filterDummy);
            filterDummy.setSize(DimensionInfo.font.hintFont, DimensionInfo.font.hintFont);
            filterDummy.setSource("/android_asset/imagePreview/filter-small.png");
            PicassoView filter = (PicassoView) view.findViewById(R.id.canvas_preview_filter);
            filter.setSize(DimensionInfo.font.hintFont, DimensionInfo.font.hintFont);
            filter.setSource("/android_asset/imagePreview/filter-small.png");

            return new CanvasPreviewViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CanvasPreviewViewHolder holder, final int position) {
            if (thumbReady) {
                if (position < getItemCount() - 1) {
                    holder.setData(position);
                } else {
                    holder.setFooter();
                }
            }

            if (position < getItemCount() - 1) {
                if (thumbReady) {
                    // The edit hint takes precedence. The filter hint is shown only when the edit
                    // hint is off and filters are enabled.
                    if (position == 0 && showTapHint) {
                        // tap to edit
                        holder.thumb.clearAnimation();
                        holder.thumb.startAnimation(AnimationModel.tapHint());

                        // add text
                        holder.qtyHid.setText(WordingModels.wordingCurrent.canvas_preview_tap_hint);
                        // The hint text is full hintFont for JP and 85% of it otherwise. The
                        // shadow radius below is always one eighth of the text size; for example,
                        // hintFont 40 gives 34px text with a 4.25 shadow.
                        holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont : DimensionInfo.font.hintFont * 0.85f);
                        holder.qtyHid.setShadowLayer(Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont / 8 : DimensionInfo.font.hintFont * 0.85f / 8, 0f, 0f, getResources().getColor(R.color.black));
                        holder.qtyHid.setVisibility(View.VISIBLE);
                    } else if (position == 0 && showFilterTapHint && AppInfo.filterEnable) {
                        // filter tap hint
                        holder.filter.setVisibility(View.GONE);
                        holder.filterDummy.setVisibility(View.GONE);

                        holder.filter.clearAnimation();
                        holder.filter.startAnimation(AnimationModel.tapHintv2());
                    }
                }

                holder.thumb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // remove tap hint
                        if (showTapHint) {
                            // Only the stored flag is cleared. showTapHint itself is not changed
                            // here, so the hint keeps showing until the field is read again.
                            Main.localStorageW.putBoolean("tapHint", false).apply();
                        }

                        Util.NewLog("ImagePreview", "Edit Canvas");

                        userEditMode = true;

                        view.clearAnimation();
                        view.startAnimation(AnimationModel.filterClick());

                        // remove previous frame border
                        if (mAdapterG != null) mAdapterG.removeBorder(curFrameOrder);
                        curFrameOrder = position;
                        if (mAdapterG != null) mAdapterG.addBorder(curFrameOrder);

                        showFilterAfterDraw = true;
                        switchFrame(true);
                        toggleCanvasPreview();
                    }
                });

                holder.thumb.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Util.NewLog("ImagePreview", "Long Press");

                        // Shaking and delete buttons from other visible cards are cleared first,
                        // so only one card at a time shows its delete button.
                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.shake());
                        holder.delHid.setVisibility(View.VISIBLE);

                        // Returning true consumes the long press, so the normal click (edit) does
                        // not also fire.
                        return true;
                    }
                });

                holder.filter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showFilterTapHint) {
                            Main.localStorageW.putBoolean("tapHintFilter", false).apply();
                        }

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        curFrameOrder = position;
                        toggleCanvasPreview();
                        showFilterAfterDraw = true;
                        switchFrame(true);
                    }
                });

                holder.plus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.NewLog("ImagePreview", "Click Plus");

                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        int newCount = frameList.get(position).count + 1;
                        frameList.get(position).count = newCount;
                        updateOrderSummary();

                        // The coupon is rechecked only when a code is entered and coupons are
                        // enabled. couponString must not be null here, or trim throws.
                        if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                            checkCouponQuick();

                        // Locale.US keeps the count in ASCII digits whatever the device locale is.
                        holder.qty.setText(String.format(Locale.US, "%d", newCount));

                        holder.qtyHid.setText(String.format(Locale.US, "%d", newCount));
                        holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviFont);
                        // The shadow radius is one sixteenth of the naviFont text size.
                        holder.qtyHid.setShadowLayer(DimensionInfo.font.naviFont / 16, 0f, 0f, getResources().getColor(R.color.black));
                        holder.qtyHid.setVisibility(View.VISIBLE);
                        holder.qtyHid.clearAnimation();
                        holder.qtyHid.startAnimation(AnimationModel.textMagnify());
                        // The magnified count is hidden again 200 ms after it is shown.
                        Util.setTimeout(new Util.timeoutCallback() {
                            @Override
                            public void runCallback() {
                                holder.qtyHid.setVisibility(View.INVISIBLE);
                            }
                        }, 200);
                    }
                });

                holder.minus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.NewLog("ImagePreview", "Click Minus");

                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        int newCount = frameList.get(position).count - 1;

                        // Going below one asks to delete the card instead of storing a zero count.
                        // If the user cancels, count keeps its old value.
                        if (newCount <= 0) {
                            new Alert("confirm")
                                    .setMsg(WordingModels.wordingCurrent.image_preview_deleteImage)
                                    .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                                    .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                        @Override
                                        public void onClick() {
                                            // The dialog stays open while the list can change, so
                                            // the bound position is checked against the current
                                            // size before it is used as an index.
                                            if (position < frameList.size()) {
                                                // frameItem and curFrameOrder are set to the tapped
                                                // card before the list is cleared.
                                                frameItem = frameList.get(position);
                                                curFrameOrder = position;

                                                // The removal animation starts on this card before
                                                // the list is cleared and the order summary is
                                                // recalculated.
                                                holder.root.startAnimation(AnimationModel.removeListItem(150));

                                                Util.updateLog("User click delete image");

                                                // A single remaining card goes through clearAll; any
                                                // other size goes through clearSingle.
                                                if (frameList.size() == 1) {
                                                    clearAll();
                                                } else {
                                                    clearSingle(0);
                                                }

                                                updateOrderSummary();

                                                if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                                    checkCouponQuick();
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            frameList.get(position).count = newCount;
                            updateOrderSummary();

                            if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                checkCouponQuick();

                            holder.qty.setText(String.format(Locale.US, "%d", newCount));

                            holder.qtyHid.setText(String.format(Locale.US, "%d", newCount));
                            holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviFont);
                            holder.qtyHid.setShadowLayer(DimensionInfo.font.naviFont / 16, 0f, 0f, getResources().getColor(R.color.black));
                            holder.qtyHid.setVisibility(View.VISIBLE);
                            holder.qtyHid.clearAnimation();
                            holder.qtyHid.startAnimation(AnimationModel.textMagnify());
                            Util.setTimeout(new Util.timeoutCallback() {
                                @Override
                                public void runCallback() {
                                    holder.qtyHid.setVisibility(View.INVISIBLE);
                                }
                            }, 200);
                        }
                    }
                });

                holder.delHid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Util.NewLog("ImagePreview", "Click Delete");

                        clearAnimationAll();

                        v.clearAnimation();
                        v.startAnimation(AnimationModel.filterClick());

                        // delete alert
                        if (Main.localStorage.getBoolean("showCanvasDeleteWarn", true)) {
                            new Alert("confirm")
                                    .setMsg(WordingModels.wordingCurrent.image_preview_deleteImage)
                                    .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                                    .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                        @Override
                                        public void onClick() {
                                            // The warning is only turned off after the user
                                            // confirms once. Cancelling keeps it, and later
                                            // deletes go straight to the else branch with no
                                            // dialog.
                                            Main.localStorageW.putBoolean("showCanvasDeleteWarn", false).apply();

                                            frameItem = frameList.get(position);
                                            curFrameOrder = position;

                                            holder.root.startAnimation(AnimationModel.removeListItem(150));

                                            Util.updateLog("User click delete image");

                                            if (frameList.size() == 1) {
                                                clearAll();
                                            } else {
                                                clearSingle(0);
                                            }

                                            updateOrderSummary();

                                            if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                                checkCouponQuick();
                                        }
                                    })
                                    .show();
                        } else {
                            frameItem = frameList.get(position);
                            curFrameOrder = position;

                            holder.root.startAnimation(AnimationModel.removeListItem(150));

                            Util.updateLog("User click delete image");

                            if (frameList.size() == 1) {
                                clearAll();
                            } else {
                                clearSingle(0);
                            }

                            updateOrderSummary();

                            if(couponString.trim().length() > 0 && AppInfo.couponEnable)
                                checkCouponQuick();
                        }
                    }
                });
            }
        }

        @Override
        public void onViewAttachedToWindow(CanvasPreviewViewHolder holder) {
            int position = holder.getAdapterPosition();

            if (position < getItemCount() - 1 && thumbReady) {
                // hide button
                holder.delHid.setVisibility(View.INVISIBLE);

                if (position == 0 && showTapHint) {
                    // tap to edit
                    holder.thumb.clearAnimation();
                    holder.thumb.startAnimation(AnimationModel.tapHint());

                    // add text
                    holder.qtyHid.setText(WordingModels.wordingCurrent.canvas_preview_tap_hint);
                    holder.qtyHid.setTextSize(TypedValue.COMPLEX_UNIT_PX, Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont : DimensionInfo.font.hintFont * 0.85f);
                    holder.qtyHid.setShadowLayer(Main.localStorage.getString("localeCountry", "").equals("JP") ? DimensionInfo.font.hintFont / 8 : DimensionInfo.font.hintFont * 0.85f / 8, 0f, 0f, getResources().getColor(R.color.black));
                    holder.qtyHid.setVisibility(View.VISIBLE);
                } else if (position == 0 && showFilterTapHint && AppInfo.filterEnable) {
                    // filter tap hint
                    holder.filter.setVisibility(View.GONE);
                    holder.filterDummy.setVisibility(View.GONE);

                    holder.filter.clearAnimation();
                    holder.filter.startAnimation(AnimationModel.tapHintv2());
                }
            }
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so it changes whenever cards before it are removed.
            return position;
        }

        @Override
        public int getItemCount() {
            // The list always has one more item than frameList: the last position is the "add more
            // photos" footer, so every check of position < getItemCount() - 1 means "this is a
            // photo card".
            return frameList.size() + 1;
        }

        public void clearAnimationAll() {
            // Only holders currently laid out are found; off-screen positions return null and are
            // skipped.
            for(int i = 0; i < getItemCount(); i++) {
                CanvasPreviewViewHolder holder = (CanvasPreviewViewHolder) mRecyclerViewP.findViewHolderForAdapterPosition(i);

                if (holder != null) {
                    holder.root.clearAnimation();
                    holder.thumb.clearAnimation();
                    holder.delHid.setVisibility(View.INVISIBLE);
                    holder.qtyHid.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Caches every view of a card, so binds and listeners can switch between photo-card and footer
     * mode without repeated lookups.
     */
    class CanvasPreviewViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private View textWrapper;
        private PicassoView thumb, filter, filterDummy;
        private TextView minus, plus, delHid, qty, qtyHid, warn, warnDummy, footerButton;

        private CanvasPreviewViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            textWrapper = itemView.findViewById(R.id.canvas_preview_text_wrapper);
            thumb = itemView.findViewById(R.id.canvas_preview_icon);
            filter = itemView.findViewById(R.id.canvas_preview_filter);
            filterDummy = itemView.findViewById(R.id.canvas_preview_filterDummy);
            warn = itemView.findViewById(R.id.canvas_preview_warn);
            warnDummy = itemView.findViewById(R.id.canvas_preview_warnDummy);
            qty = itemView.findViewById(R.id.canvas_preview_qty);
            plus = itemView.findViewById(R.id.canvas_preview_plus);
            minus = itemView.findViewById(R.id.canvas_preview_minus);
            qtyHid = itemView.findViewById(R.id.canvas_preview_hidden_qty);
            delHid = itemView.findViewById(R.id.canvas_preview_hidden_del);
            footerButton = itemView.findViewById(R.id.canvas_preview_footer_button);
        }

        private void setData(int _position) {
            // image
            thumb.setVisibility(View.VISIBLE);
            textWrapper.setVisibility(View.VISIBLE);
            qtyHid.setVisibility(View.INVISIBLE);
            delHid.setVisibility(View.INVISIBLE);
            footerButton.setVisibility(View.GONE);
            String url = frameList.get(_position).thumbURL;
            thumb.updatePicassoParam(url, 1, url, 1, "dynamic");

            // icon
            if (frameList.get(_position).lowRes) {
                warn.setVisibility(View.VISIBLE);
                warnDummy.setVisibility(View.INVISIBLE);
                filter.setVisibility(View.GONE);
                filterDummy.setVisibility(View.GONE);
            } else if (AppInfo.filterEnable) {
                warn.setVisibility(View.GONE);
                warnDummy.setVisibility(View.GONE);
                filter.setVisibility(View.GONE);
                filterDummy.setVisibility(View.GONE);
            } else {
                filter.setVisibility(View.GONE);
                filterDummy.setVisibility(View.GONE);
            }

            // qty
            qty.setText(String.format(Locale.US, "%d", frameList.get(_position).count));

            // hidden
            qtyHid.setText(String.format(Locale.US, "%d", frameList.get(_position).count));
            qtyHid.setVisibility(View.INVISIBLE);

            // image size
            ViewGroup.LayoutParams params = root.getLayoutParams();
            float widthRatio;

            // The width ratio follows the frame layout: portrait 20x30 is 0.66, and the 20x20 and
            // canvas6 frames are 0.8. Any other borderName uses full width.
            switch (frameList.get(_position).layout.borderName) {
                case "canvas20x30-icon-port1": {
                    widthRatio = 0.66f;
                    break;
                }
                case "canvas20x20-icon-1":
                case "canvas20x20-icon-b":
                case "canvas20x20-icon-d":
                case "canvas20x20-icon-y": {
                    widthRatio = 0.8f;
                    break;
                }
                case "canvas6_noframe":
                case "canvas6_thinframe":
                case "canvas6_thickframe": {
                    widthRatio = 0.8f;
                    break;
                }
                default:
                    widthRatio = 1;
            }

            // hack: resize image to get propor width
            thumb.setSize(Math.round(canvasPreviewSize * widthRatio), canvasPreviewSize);

            // hack: resize card to get propor padding
            params.width = Math.round(canvasPreviewHeight * widthRatio * 0.9f); // card ratio: 0.9
            params.height = canvasPreviewHeight;
            root.setLayoutParams(params);
        }

        private void setFooter() {
            // image
            thumb.setVisibility(View.GONE);
            textWrapper.setVisibility(View.GONE);
            qtyHid.setVisibility(View.GONE);
            delHid.setVisibility(View.GONE);
            footerButton.setVisibility(View.VISIBLE);
            footerButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            footerButton.setText(WordingModels.wordingCurrent.canvas_preview_addMorePhotos);
            int footerPadding = DimensionInfo.font.footerPadding;
            footerButton.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
            footerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.clearAnimation();
                    v.startAnimation(AnimationModel.filterClick());

                    // The footer returns to the previous page through goPrev(false) to pick more
                    // photos.
                    goPrev(false);
                }
            });

            // image size
            ViewGroup.LayoutParams params = root.getLayoutParams();

            // hack: resize card to get propor padding
            params.width = canvasPreviewHeight / 2;
            params.height = canvasPreviewHeight;
            root.setLayoutParams(params);
        }
    }


    /**
     * drawBorder and drawText paint onto mCanvas, while drawPreview paints onto pCanvas.
     */
    public class CanvasView extends View {
        private AssetManager assetManager;
        private int canvasWidth, canvasHeight;
        private float mPreviewRatio;
        private int displayWidth, displayHeight;
        private int previewWidth, previewHeight;
        private Rect rectPreview, rectPreviewClip, rectDisplay;
        private Paint mPaint, tPaint, pPaint;
        private Bitmap canvasBitmap, imageBitmap, borderBitmap, previewBitmap, outlineBitmap, addOnBitmap, rotateBitmap;
        private Canvas mCanvas, pCanvas;
        private Rect rectBuffer, rectImage, rectImageClip, rectBorderSource, rectBorderTarget, rectBorderClip, rectAddOnSource, rectAddOnTarget;
        /**
         * Layout: [0] and [1] are the x of the vertical lines, [2] and [3] the y of the horizontal
         * lines, [4] and [5] the x span of the horizontal lines, and [6] and [7] the y span of the
         * vertical lines.
         */
        private float[] rectTrim = new float[8];
        private boolean updateCanvas, verticalAlignCenter;
        private int jpegIQ;
        private Bitmap.Config canvasConfig;
        private Bitmap bufferBitmap;
        private Canvas bCanvas;
        private BitmapFactory.Options fullDecode, outlineDecode;

        public CanvasView(Context context) {
            super(context);

            assetManager = context.getAssets();
            canvasConfig = Bitmap.Config.ARGB_8888;

            fullDecode = new BitmapFactory.Options();
            fullDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
            fullDecode.inPurgeable = true;
            fullDecode.inInputShareable = true;
            fullDecode.inDither = false;

            outlineDecode = new BitmapFactory.Options();
            outlineDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
            outlineDecode.inPurgeable = true;
            outlineDecode.inInputShareable = true;

            freeCanvas();

            mPaint = new Paint();
            mPaint.setStyle(Paint.Style.FILL);

            tPaint = new Paint();
            tPaint.setStyle(Paint.Style.STROKE);
            tPaint.setARGB(255, 250, 73, 160);
            tPaint.setStrokeWidth(2);

            previewWidth = canvasParam.maxWidthPreview;
            previewHeight = canvasParam.maxHeightPreview;
            jpegIQ = AppInfo.jpegIQ;

            mPaint.setAntiAlias(AppInfo.antialias);
            mPaint.setFilterBitmap(AppInfo.filter);
            mPaint.setDither(AppInfo.dither);
            tPaint.setAntiAlias(AppInfo.antialias);
            tPaint.setFilterBitmap(AppInfo.filter);
            tPaint.setDither(AppInfo.dither);

            // Vertical centring applies only to the GROUP_PHOTOSTICKER group.
            verticalAlignCenter = productGroup.equals("GROUP_PHOTOSTICKER");

            fullDecode.inPreferQualityOverSpeed = AppInfo.decodeHQ;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Skip drawing until a live preview bitmap and both rects exist.
            if ((previewBitmap != null) && !previewBitmap.isRecycled() && (rectPreview != null) && (rectDisplay != null))
                canvas.drawBitmap(previewBitmap, rectPreview, rectDisplay, mPaint);
        }

        void loadBorder(final boolean net, final String url, final String addOnPath) {
            freeBorderBitmap();
            System.gc();

            // A frame that is still waiting for upload is decoded at full size (ratio 1), so the
            // upload image is not downsampled.
            if (!upload || frameList.get(uploadFrameOrder).uploaded)
            {
                mPreviewRatio = (1 / canvasParam.borderRatio);
                // Snap the border ratio to a sample factor of 1 or 2. For example, a borderRatio
                // of 0.4 gives 2.5, which rounds to 3 and is capped at 2, while 0.8 gives 1.25,
                // which becomes 1.
                mPreviewRatio = (Math.round(mPreviewRatio) >= 2) ? 2 : 1;

                // apply filter parameter
                if (frameItem.filterImg.size() <= imgId)
                for (int i = frameItem.filterImg.size(); i <= imgId; i ++)
                    frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
                // Pad filterImg with default parameters so get(imgId) cannot go out of range.
                final FrameModels.FrameModel.FilterParams filter = frameItem.filterImg.get(imgId);
                // A non-default filter doubles the factor, so mPreviewRatio ends up as 1, 2 or 4.
                // Every rect below is divided by it.
                if (AppInfo.filterEnable && !((filter.type.equals("Thumb") && (filter.brightness == 128) && (filter.contrast == 128) && (filter.saturation == 128) && (filter.temperature == 128))))
                    mPreviewRatio = mPreviewRatio * 2;
            }
            else mPreviewRatio = 1;

            // The ratio is always 1, 2 or 4 here, so the int cast never truncates.
            fullDecode.inSampleSize = (int)mPreviewRatio;

            if (net) {
                // The cache name is the URL's last path segment without its extension; for
                // example, ".../abc.jpg" is cached as "borderDB/abc.png".
                String fileName = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
                final String localPath = AppInfo.appPath + "/borderDB/" + fileName + ".png";
                File destinationFile = new File(localPath);
                // A cached border is reused without downloading it again.
                if (destinationFile.exists()) {
                    loadNetBorderDone(url, localPath, addOnPath);
                } else {
                    loadNetBorder(url, localPath, addOnPath);
                }
            } else {
                loadFromAsset(url, "border");
                updateBorderParameter(addOnPath);
                loadBorderDone();
            }
        }

        void loadNetBorder(final String borderURL, final String fullPath, final String addOnPath) {
            // From API 11, the thread pool executor lets this download run alongside other
            // AsyncTasks instead of queueing behind them.
            if (Build.VERSION.SDK_INT >= 11) {
                new Util.getBitmapFromURL(new Util.getBitmapFromURL.AsyncResponse() {
                    @Override
                    public void processFinish(boolean output) {
                        Main.mSpinner.stop();
                        loadNetBorderDone(borderURL, fullPath, addOnPath);
                    }
                    @Override
                    public void processOnProgress(int progress) {
                        Main.mSpinner.update(progress, WordingModels.wordingCurrent.image_preview_downloadBorder, true);
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Util.downloadParam(borderURL, fullPath));
            } else {
                new Util.getBitmapFromURL(new Util.getBitmapFromURL.AsyncResponse() {
                    @Override
                    public void processFinish(boolean output) {
                        Main.mSpinner.stop();
                        loadNetBorderDone(borderURL, fullPath, addOnPath);
                    }
                    @Override
                    public void processOnProgress(int progress) {
                        Main.mSpinner.update(progress, WordingModels.wordingCurrent.image_preview_downloadBorder, true);
                    }
                }).execute(new Util.downloadParam(borderURL, fullPath));
            }
        }

        void loadNetBorderDone(final String borderURL, final String fullPath, final String addOnPath) {
            loadFromFile(fullPath, "border");
            // If the file cannot be decoded, offer a retry that downloads it again. The alert is
            // posted to the UI thread.
            if (borderBitmap == null) {
                Main.mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        new Alert("alert").setMsg(WordingModels.wordingCurrent.image_preview_net_border_retry).setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            public void onClick() {
                                loadNetBorder(borderURL, fullPath, addOnPath);
                            }
                        }).show();
                    }
                });
            } else {
                updateBorderParameter(addOnPath);
                loadBorderDone();
            }
        }

        void updateBorderParameter(String addOnPath) {
            // The canvas is the border minus its clip margins, scaled to the decoded size. For
            // example, a 1000 px border at ratio 2 with left plus right clip of 100 gives 1000 -
            // 50 = 950.
            canvasWidth = borderBitmap.getWidth() - Math.round((clipInfo[0] + clipInfo[1]) / mPreviewRatio);
            canvasHeight = borderBitmap.getHeight() - Math.round((clipInfo[2] + clipInfo[3]) / mPreviewRatio);
            freeCanvasBitmap();
            freePreviewBitmap();
            // For canvas products other than canvas6, the border bitmap is released once its size
            // has been read.
            if (productGroup.equals("GROUP_CANVAS") && !productName.equals("canvas6"))
                freeBorderBitmap();
            System.gc();

            canvasBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, canvasConfig);
            previewBitmap = Bitmap.createBitmap(outlineInfo[4], outlineInfo[5], canvasConfig);
            mCanvas = new Canvas(canvasBitmap);
            pCanvas = new Canvas(previewBitmap);

            // calculate display frame
            float displayRatio = (float) previewWidth / outlineInfo[4];
            float h_ratio = (float) previewHeight / outlineInfo[5];
            if (displayRatio >= h_ratio) displayRatio = h_ratio;
            displayWidth = Math.round(outlineInfo[4] * displayRatio);
            displayHeight = Math.round(outlineInfo[5] * displayRatio);
            int dispLeft = (previewWidth - displayWidth) / 2;
            int dispTop = (previewHeight - displayHeight) / 2;

            // This is the border region inside the margins; clipInfo is ordered left, right, top,
            // bottom. It is the same size as rectBorderTarget, so the border is copied 1:1.
            rectBorderSource = new Rect(Math.round(clipInfo[0] / mPreviewRatio), Math.round(clipInfo[2] / mPreviewRatio), Math.round(canvasWidth + clipInfo[0] / mPreviewRatio), Math.round(canvasHeight + clipInfo[2] / mPreviewRatio));
            rectBorderTarget = new Rect(0, 0, canvasWidth, canvasHeight);
            rectBorderClip = new Rect(Math.round((frameItem.layout.clip[0] - clipInfo[0]) / mPreviewRatio), Math.round((frameItem.layout.clip[2] - clipInfo[2]) / mPreviewRatio),
                    Math.round(canvasWidth - (frameItem.layout.clip[1] - clipInfo[1]) / mPreviewRatio), Math.round(canvasHeight - (frameItem.layout.clip[3] - clipInfo[3]) / mPreviewRatio));
            rectPreview = new Rect(0, 0, outlineInfo[4], outlineInfo[5]);
            // apply trim line
            float trimSize = (outlineInfo[2] * AppInfo.trimLineRatio) > (outlineInfo[3] * AppInfo.trimLineRatio) ? (outlineInfo[2] * AppInfo.trimLineRatio) : (outlineInfo[3] * AppInfo.trimLineRatio);
            if (productGroup.equals("GROUP_CANVAS")) trimSize = (outlineInfo[2] < outlineInfo[3] ? outlineInfo[2] : outlineInfo[3]) * AppInfo.trimLineRatioCanvas;
            // Entries 0-3 form the inner trim box. Entries 4-7 form an outer box grown by twice
            // the inset and clamped to the preview bounds.
            rectTrim[0] = outlineInfo[0] + trimSize;
            rectTrim[1] = outlineInfo[0] + outlineInfo[2] - trimSize;
            rectTrim[2] = outlineInfo[1] + trimSize;
            rectTrim[3] = outlineInfo[1] + outlineInfo[3] - trimSize;
            rectTrim[4] = outlineInfo[0] - 2 * trimSize < 0 ? 0 : outlineInfo[0] - 2 * trimSize;
            rectTrim[5] = outlineInfo[0] + outlineInfo[2] + 2 * trimSize > outlineInfo[4] ? outlineInfo[4] : outlineInfo[0] + outlineInfo[2] + 2 * trimSize;
            rectTrim[6] = outlineInfo[1] - 2 * trimSize < 0 ? 0 : outlineInfo[1] - 2 * trimSize;
            rectTrim[7] = outlineInfo[1] + outlineInfo[3] + 2 * trimSize > outlineInfo[5] ? outlineInfo[5] : outlineInfo[1] + outlineInfo[3] + 2 * trimSize;
            rectPreviewClip = new Rect(outlineInfo[0], outlineInfo[1], outlineInfo[0] + outlineInfo[2], outlineInfo[1] + outlineInfo[3]);
            rectBuffer = new Rect(0, 0, displayWidth, displayHeight);
            rectDisplay = new Rect(dispLeft, dispTop, displayWidth + dispLeft, displayHeight + dispTop);

            freeAddOnBitmap();
            System.gc();
            // An empty add-on path skips the add-on entirely.
            if (addOnPath.length() > 0) {
                loadFromAsset(addOnPath, "addon");
                rectAddOnSource = new Rect(0, 0, addOnBitmap.getWidth(), addOnBitmap.getHeight());
                // The position is scaled by the preview ratio, but the size is the add-on bitmap's
                // own size times addOnInfo[2].
                rectAddOnTarget = new Rect(Math.round((addOnInfo[0] - clipInfo[0]) / mPreviewRatio),
                                           Math.round((addOnInfo[1] - clipInfo[2]) / mPreviewRatio),
                                           Math.round((addOnInfo[0] - clipInfo[0]) / mPreviewRatio + addOnBitmap.getWidth() * addOnInfo[2]),
                                           Math.round((addOnInfo[1] - clipInfo[2]) / mPreviewRatio + addOnBitmap.getHeight() * addOnInfo[2]));
            }
        }

        void loadImage(String path) {
            freeImageBitmap();
            System.gc();
            // This placeholder comes from the assets; every other path is read from storage.
            if (path.equals("misc/empty.png")) {
                loadFromAsset(path, "image");
            }
            else {
                loadFromFile(path, "image");
            }
            // Resetting cMap to empty means the next special filter starts fresh for this image.
            if (AppInfo.filterEnable && (imageItem.id != 99999)) {
                cMap = new byte[0];
                filterImage();
            }
        }

        void filterImage() {
            if (imageBitmap != null) {
                // copy(..., true) yields a mutable ARGB_8888 bitmap, so the filter can write its
                // pixels.
                Bitmap bufferBitmap = imageBitmap.copy(Bitmap.Config.ARGB_8888, true);
                freeImageBitmap();
                imageBitmap = bufferBitmap.copy(Bitmap.Config.ARGB_8888, true);
                if ((bufferBitmap != null) && !bufferBitmap.isRecycled())
                    bufferBitmap.recycle();

                if (frameItem.filterImg.size() <= imgId)
                for (int i = frameItem.filterImg.size(); i <= imgId; i ++)
                    frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
                FrameModels.FrameModel.FilterParams filter = frameItem.filterImg.get(imgId);
                // All four values at 128 means no adjustment, so the filter pass is skipped.
                if (!showOrigin && (Main.mContext != null)) if (!((filter.brightness == 128) && (filter.contrast == 128) && (filter.saturation == 128) && (filter.temperature == 128))) basicFilter(imageBitmap, filter.brightness, filter.contrast, filter.saturation, filter.temperature, Main.mContext);
            }
        }

        void rotateImage(int orientation, int rotate) {
            // rotateBitmap can be the same object as imageBitmap, so freeing it then would also
            // free the source image.
            if (rotateBitmap != imageBitmap) freeRotateBitmap();
            System.gc();

            // The orientation is 1-based; after subtracting 1, bit 0 is a horizontal flip, bit 1 a
            // vertical flip and bit 2 a quarter turn. For example, 6 becomes 5 (binary 101), which
            // gives a 90 degree rotation and no net mirror.
            orientation -= 1;
            boolean flipH = ((orientation & 1) == 1);
            boolean flipV = (((orientation >> 1) & 1) == 1);
            boolean rotate90 = ((orientation >> 2) == 1);

            if (imageBitmap != null) {
                int imgWidth = imageBitmap.getWidth();
                int imgHeight = imageBitmap.getHeight();
                float rotAngle = 0;
                if (flipV) rotAngle = 180;
                if (rotate90) rotAngle = rotAngle + 90;
                // Mirror horizontally only when exactly one of flipH and rotate90 is set, because
                // a quarter turn combined with a flip already swaps which axis is mirrored.
                float scaleXY = (flipH & !rotate90) | (!flipH & rotate90) ? (float)(-1) : (float)(1);
                Matrix mMatrix = new Matrix();
                mMatrix.setRotate(rotAngle, (int)(imgWidth/2), (int)(imgHeight/2));
                mMatrix.postScale(scaleXY, 1);
                // The user's extra rotation is applied last, in quarter turns.
                mMatrix.postRotate(rotate * 90);
                rotateBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imgWidth, imgHeight, mMatrix, false);
            }
        }

        void drawImage(float[] area, float[] clip) {
            rectImage = new Rect(Math.round(area[0] / mPreviewRatio), Math.round(area[1] / mPreviewRatio), Math.round(area[2] / mPreviewRatio), Math.round(area[3] / mPreviewRatio));
            // Floor the near edges and ceil the far edges so that, after downsampling, the clip
            // never shrinks inside the intended area.
            rectImageClip = new Rect((int) Math.floor((clip[0] - clipInfo[0]) / mPreviewRatio), (int) Math.floor((clip[1] - clipInfo[2]) / mPreviewRatio), (int) Math.ceil((clip[2] - clipInfo[0]) / mPreviewRatio), (int) Math.ceil((clip[3] - clipInfo[2]) / mPreviewRatio));
            drawPhoto();
        }

        void drawPhoto() {
            if ((rotateBitmap != null) && !rotateBitmap.isRecycled()) {
                // Clamp the source rect to the rotated bitmap; right and bottom are capped at size
                // - 1.
                rectImage.left = rectImage.left < 0 ? 0 : rectImage.left;
                rectImage.top = rectImage.top < 0 ? 0 : rectImage.top;
                rectImage.right = rectImage.right >= rotateBitmap.getWidth() ? rotateBitmap.getWidth() - 1 : rectImage.right;
                rectImage.bottom = rectImage.bottom >= rotateBitmap.getHeight() ? rotateBitmap.getHeight() - 1 : rectImage.bottom;

                // Filter category 1 is applied even when the original is being shown. Image id
                // 99999 is never filtered.
                if (AppInfo.filterEnable && (!showOrigin || (filterCat == 1)) && (imageItem.id != 99999)) {
                    // Filter a mutable copy so rotateBitmap stays unfiltered for the next redraw.
                    Bitmap bufferBitmap = rotateBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    if (frameItem.filterImg.size() <= imgId)
                    for (int i = frameItem.filterImg.size(); i <= imgId; i ++)
                        frameItem.filterImg.add(new FrameModels.FrameModel.FilterParams());
                    FrameModels.FrameModel.FilterParams filter = frameItem.filterImg.get(imgId);
                    // The region size is computed as right - left + 1, treating the clamped edges
                    // as inclusive. cMap is passed in and the returned value is kept for later
                    // calls.
                    if (!filter.type.equals(AppInfo.filterType[0]) && (Main.mContext != null)) cMap = specialFilter(bufferBitmap, filter.type, filter.strength, rectImage.left, rectImage.top, rectImage.right - rectImage.left + 1, rectImage.bottom - rectImage.top + 1, cMap, Main.mContext);

                    mCanvas.drawBitmap(bufferBitmap, rectImage, rectImageClip, mPaint);

                    if ((bufferBitmap != null) && !bufferBitmap.isRecycled())
                        bufferBitmap.recycle();
                } else {
                    mCanvas.drawBitmap(rotateBitmap, rectImage, rectImageClip, mPaint);
                }
            }
        }

        void loadOutline(String path) {
            if (path.length() > 0) {
                freeOutlineBitmap();
                System.gc();
                loadFromAsset(path, "outline");
            }
        }

        /**
         * The order is border, text, then preview. For a frame waiting for upload, the source
         * bitmaps are freed before the upload image is built. Returns 0 when nothing is uploaded.
         */
        long drawCanvas() {
            drawBorder();
            drawText();
            drawPreview();
            long uploadId = 0;

            if (upload && !frameList.get(uploadFrameOrder).uploaded) {
                freeImageBitmap();
                freeRotateBitmap();
                freeBorderBitmap();
                freeAddOnBitmap();
                uploadId = createUploadImage();
            }

            // invalidate must run on the UI thread.
            Main.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    invalidate();
                }
            });
            return uploadId;
        }

        // Converts preview coordinates (left, top, right, bottom) into image coordinates using the preview ratio
        void updateRect(float l, float t, float r, float b){
            int left = Math.round(l / mPreviewRatio);
            int top = Math.round(t / mPreviewRatio);
            int width = Math.round((r - l) / mPreviewRatio);
            int height = Math.round((b - t) / mPreviewRatio);
            // The end is inclusive: right and bottom are the last covered pixel. With ratio 0.5,
            // (10, 20, 110, 70) gives left 20, top 40, width 200, height 100, so the rect is (20,
            // 40, 219, 139).
            rectImage.set(left, top, left + width - 1, top + height - 1);
        }
        /**
         * The add-on is drawn after the border so it sits on top. Missing or recycled bitmaps are
         * skipped.
         */
        void drawBorder(){
            if(borderBitmap != null && !borderBitmap.isRecycled()) {
                mCanvas.drawBitmap(borderBitmap, rectBorderSource, rectBorderTarget, mPaint);
            }
            if(addOnBitmap != null && !addOnBitmap.isRecycled()) {
                mCanvas.drawBitmap(addOnBitmap, rectAddOnSource, rectAddOnTarget, mPaint);
            }
        }

        void drawText(){
            ArrayList<FrameModels.FrameModel.ContentTxt> txt = frameItem.contentTxt;
            ArrayList<FrameModels.Layout.TextPos> pos = frameItem.layout.textPos;
            String content, fontName, fontColor, alignMode;
            float textSize, startY, startX;
            float x, y, w, h;
            boolean singleLine;
            int orientation;
            // Entries are paired by index. Positions without text are skipped, and text without a
            // position is never drawn.
            for(int i = 0; i < pos.size(); i++){
                if(txt.size() > i) {
                    content = txt.get(i).text;
                    fontName = txt.get(i).font;
                    textSize = txt.get(i).size;
                    // Layout sizes and positions are divided by mPreviewRatio, so the ratio must
                    // be nonzero.
                    textSize = textSize / mPreviewRatio;
                    fontColor = txt.get(i).color;
                    alignMode = txt.get(i).align;
                    x = pos.get(i).x / mPreviewRatio;
                    y = pos.get(i).y / mPreviewRatio;
                    w = pos.get(i).w / mPreviewRatio;
                    h = pos.get(i).h / mPreviewRatio;
                    singleLine = (pos.get(i).singleLine == 1);
                    orientation = pos.get(i).orientation;
                    // An empty name uses the normal default face and "bold" uses the bold default.
                    // Any other name loads fonts/<name>.ttf.
                    if(fontName.length() > 0){
                        if(fontName.equals("bold")){
                            mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                        }else{
                            mPaint.setTypeface(FontManager.getTypeface(getContext(), "fonts/" + fontName + ".ttf"));
                        }
                    }else{
                        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                    }
                    mPaint.setTextSize(textSize);
                    // Colors must be "#RRGGBB" with a leading '#'. For example, "#FF8000" gives r
                    // 255, g 128, b 0. Shorter strings or non-hex digits throw, and alpha is
                    // always opaque.
                    int r = Integer.parseInt(fontColor.substring(1, 3), 16);
                    int g = Integer.parseInt(fontColor.substring(3, 5),16 );
                    int b = Integer.parseInt(fontColor.substring(5),16);
                    mPaint.setARGB(255, r, g, b);
                    // Any other value leaves startX at 0 and keeps whatever alignment the paint
                    // held from earlier drawing.
                    switch (alignMode){
                        case "0":
                            mPaint.setTextAlign(Paint.Align.LEFT);
                            startX = x;
                            break;
                        case "1":
                            mPaint.setTextAlign(Paint.Align.CENTER);
                            startX = x + w / 2;
                            break;
                        case "2":
                            mPaint.setTextAlign(Paint.Align.RIGHT);
                            startX = x + w;
                            break;
                        default:
                            startX = 0;
                            break;
                    }
                    startY = y;
                    // h may be negative, so only its magnitude sets the box height.
                    float limitBottom = y + Math.abs(h);
                    int index1 = 0;
                    String leftStr = "", rightStr = "";
                    ArrayList<String> txtSeg = new ArrayList<>();
                    float textWidth;
                    if(orientation == 0) {
                        for (int k = 0; k < content.length(); k++) {
                            // A segment ends at each '\n' or at the last character. Consecutive
                            // newlines yield empty lines, and empty content draws nothing.
                            if (content.charAt(k) == '\n' || k == content.length() - 1) {
                                if (content.charAt(k) == '\n') {
                                    leftStr = content.substring(index1, k);
                                } else {
                                    leftStr = content.substring(index1, k + 1);
                                }
                                index1 = k + 1;
                                // startY moves down before the check, so a line is kept only if
                                // its baseline stays within the box.
                                startY += textSize;
                                if (startY > limitBottom) {
                                    break;
                                }
                                // this seg of text is broken
                                textWidth = mPaint.measureText(leftStr);
                                if (textWidth > w) {
                                    float avgWidth = textWidth / leftStr.length();
                                    int numOfLetter = (int) Math.floor(w / avgWidth);
                                    do {
                                        if (numOfLetter > leftStr.length()) {
                                            numOfLetter = leftStr.length();
                                        }
                                        int count = numOfLetter;
                                        String subStr = leftStr.substring(0, count);
                                        // shrink until the piece fits, then grow to the first piece that no longer fits
                                        while (mPaint.measureText(subStr) > w) {
                                            count--;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        while (mPaint.measureText(subStr) <= w) {
                                            count++;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        count--;
                                        rightStr = leftStr.substring(0, count);
                                        leftStr = leftStr.substring(count);
                                        txtSeg.add(rightStr);
                                        startY += textSize;
                                    } while (mPaint.measureText(leftStr) > w && startY <= limitBottom);
                                    if (startY <= limitBottom) {
                                        txtSeg.add(leftStr);
                                    }
                                } else {
                                    txtSeg.add(leftStr);
                                }
                            }
                        }
                        // The splitting pass above only decides which lines fit. Drawing starts
                        // again with the first baseline one text size below y.
                        startY = y + textSize;
                        int size;
                        int i1;

                        size = txtSeg.size();
                        // This centers the block vertically. With h 100, textSize 20 and 3 lines,
                        // the block moves down 20.
                        if (verticalAlignCenter)
                            startY += (Math.abs(h) - textSize * size) / 2;
                        for (i1 = 0; i1 < size; i1++) {
                            leftStr = txtSeg.get(i1);
                            mCanvas.drawText(leftStr, startX, startY + i1 * textSize, mPaint);
                        }
                    }else{
                        mPaint.setTextAlign(Paint.Align.LEFT);
                        float limitRight;
                        if(singleLine) {
                            // Single-line columns are centered in the box and allow exactly one
                            // column. With x 0, w 100 and textSize 20, startX is 60 and limitRight
                            // is 40. The first column lands at 40 and the next one, at 20, breaks.
                            startX = x + w - Math.round((w - textSize) / 2);
                            limitRight = startX - textSize;
                        }else{
                            // Multi-line columns run from right to left. With x 0, w 100 and
                            // textSize 20 they sit at 80, 60, 40 and 20.
                            startX = x + w;
                            limitRight = x + textSize;
                        }
                        for(int j = 0; j < content.length(); j++) {
                            if (content.charAt(j) == '\n' || j == content.length() - 1) {
                                if(content.charAt(j) == '\n') {
                                    leftStr = content.substring(index1, j);
                                }else{
                                    leftStr = content.substring(index1, j+1);
                                }
                                index1 = j + 1;
                                startX -= textSize;
                                if(startX < limitRight){
                                    break;
                                }
                                textWidth = mPaint.measureText(leftStr);
                                if(textWidth > h) {
                                    float avgWidth = textWidth / leftStr.length();
                                    int numOfLetter = (int) Math.floor(w / avgWidth);
                                    do {
                                        if (numOfLetter > leftStr.length()) {
                                            numOfLetter = leftStr.length();
                                        }
                                        int count = numOfLetter;
                                        String subStr = leftStr.substring(0, count);
                                        while (mPaint.measureText(subStr) > h) {
                                            count--;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        while (mPaint.measureText(subStr) <= h) {
                                            count++;
                                            subStr = leftStr.substring(0, count);
                                        }
                                        count--;
                                        rightStr = leftStr.substring(0, count);
                                        leftStr = leftStr.substring(count);
                                        // The rotation turns each column by 90 degrees around its
                                        // own origin. Restoring the canvas keeps the next column
                                        // and later drawing unrotated.
                                        mCanvas.save();
                                        mCanvas.rotate(90.0f, startX, y);
                                        mCanvas.drawText(rightStr, startX, y, mPaint);
                                        mCanvas.restore();
                                        startX -= textSize;
                                    } while (mPaint.measureText(leftStr) > h && startX >= limitRight);
                                    if(startX >= limitRight){
                                        mCanvas.save();
                                        mCanvas.rotate(90.0f, startX, y);
                                        mCanvas.drawText(leftStr, startX, y, mPaint);
                                        mCanvas.restore();
                                    }
                                } else {
                                    mCanvas.save();
                                    mCanvas.rotate(90.0f, startX, y);
                                    mCanvas.drawText(leftStr, startX, y, mPaint);
                                    mCanvas.restore();
                                }
                            }
                        }
                    }
                }
            }
        }
        /**
         * Order matters. White goes first so transparent areas show white, then the canvas, then
         * the outline. Trim lines are drawn last so they stay on top.
         */
        void drawPreview(){
            // draw background
            pCanvas.drawARGB(255,255,255,255);
            if(canvasBitmap!=null && !canvasBitmap.isRecycled() )
                pCanvas.drawBitmap(canvasBitmap, rectBorderClip, rectPreviewClip, mPaint);

            if(outlineBitmap != null && !outlineBitmap.isRecycled()){
                pCanvas.drawBitmap(outlineBitmap, rectPreview, rectPreview, mPaint);
            }

            // This reduces to goCanvasPreview or (not forced off and the thumb is flagged stale).
            // previewBitmap must also exist.
            if(previewBitmap != null && (goCanvasPreview || ( !AppInfo.forceNoCanvasPreview && frameItem.thumbNeedUpdate && !goCanvasPreview))){
                File f = new File(imageItem.URL + "-frameThumb");
                try{
                    f.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                }
                try{
                    FileOutputStream fos = new FileOutputStream(f);
                    Matrix m = new Matrix();
                    m.postScale((float)0.5, (float)0.5);
                    Bitmap b = null;
                    switch (frameItem.layout.borderName) {
                        case "canvas20x20-icon-1":
                        case "canvas20x20-icon-b":
                        case "canvas20x20-icon-y":
                        case "canvas20x20-icon-d":
                        case "canvas6_noframe":
                        case "canvas6_thinframe":
                        case "canvas6_thickframe":
                            // Each crop is scaled by half, so 510x640 becomes 255x320. The crop
                            // areas assume previewBitmap is at least 640x640, or createBitmap
                            // throws. For any other border name, b stays null.
                            b = Bitmap.createBitmap(previewBitmap, 65, 0, 510, 640, m, false);
                            break;
                        case "canvas20x30-icon-port1":
                            b = Bitmap.createBitmap(previewBitmap, 100, 0, 440, 640, m, false);
                            break;
                        case "canvas20x30-icon-land1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                        case "canvas20x20-icon-3x1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                        case "canvas20x30-icon-port3x1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                        case "canvas20x30-icon-land3x1":
                            b = Bitmap.createBitmap(previewBitmap, 0, 0, 640, 640, m, false);
                            break;
                    }
                    LibJPEG.compress(b,AppInfo.thumbIQ,fos);
                    fos.close();
                    frameItem.thumbURL = imageItem.URL + "-frameThumb";
                    // The stale flag is cleared only after the file is written and closed. An
                    // IOException leaves it set, so a later draw tries again.
                    frameItem.thumbNeedUpdate = false;
                    thumbUpdate = true;
                    if(b != null && !b.isRecycled()){
                        b.recycle();
                    }
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
            if(drawTrimLine) {
                // When all four clips sum to zero, every trim line is drawn. Otherwise only the
                // sides with a positive clip are drawn.
                int clipSum=Math.round(frameItem.layout.clip[0]+ frameItem.layout.clip[1]+ frameItem.layout.clip[2]+ frameItem.layout.clip[3]);
                for (int i = 0; i < 4; i++) {
                    if(frameItem.layout.clip[i] >0||clipSum==0){
                        if (i < 2) {
                            pCanvas.drawLine(rectTrim[i], rectTrim[6], rectTrim[i], rectTrim[7], tPaint);
                        } else {
                            pCanvas.drawLine(rectTrim[4], rectTrim[i], rectTrim[5], rectTrim[i], tPaint);
                        }
                    }
                }
            }
        }
        long createUploadImage() {
            File f;
            File folder;
            // For example, order 7 gives "007.jpg". Orders past 999 simply grow longer.
            String fileName = String.format("%03d.jpg", curFrameOrder);
            folder = new File(AppInfo.appPath+"/upload");
            f=new File(AppInfo.appPath+"/upload/"+fileName);
            boolean success=true;
            if (!folder.exists()) {
                success = folder.mkdirs();
            }
            if (success) {
                try{
                    f.createNewFile();
                }catch(IOException e){
                    e.printStackTrace();
                }
                try{
                    FileOutputStream fos = new FileOutputStream(f);
                    LibJPEG.compress(canvasBitmap,jpegIQ,fos);
                    fos.close();
                }catch(IOException e){
                    e.printStackTrace();
                }
            }
            // Returns the file size in bytes. It is 0 when the folder could not be created and no
            // file exists.
            return f.length();
        }
        /**
         * Each helper checks for null and recycled first, so calling this twice is harmless.
         */
        void freeCanvas(){
            freeCanvasBitmap();
            freePreviewBitmap();
            freeBufferBitmap();
            freeBorderBitmap();
            freeAddOnBitmap();
            freeImageBitmap();
            freeRotateBitmap();
            freeOutlineBitmap();
            System.gc();
        }
        /**
         * The field is cleared only when this call recycles it. A bitmap recycled elsewhere stays
         * referenced, which is why the drawing code checks isRecycled.
         */
        void freeCanvasBitmap(){
            if(canvasBitmap!= null && !canvasBitmap.isRecycled()){
                canvasBitmap.recycle();
                canvasBitmap = null;
            }
        }
        void freePreviewBitmap(){
            if(previewBitmap!= null && !previewBitmap.isRecycled()){
                previewBitmap.recycle();
                previewBitmap = null;
            }
        }
        void freeBufferBitmap(){
            if(bufferBitmap!= null && !bufferBitmap.isRecycled()){
                bufferBitmap.recycle();
                bufferBitmap = null;
            }
        }
        void freeBorderBitmap(){
            if(borderBitmap!= null && !borderBitmap.isRecycled()){
                borderBitmap.recycle();
                borderBitmap = null;
            }
        }
        void freeAddOnBitmap(){
            if(addOnBitmap!= null && !addOnBitmap.isRecycled()){
                addOnBitmap.recycle();
                addOnBitmap = null;
            }
        }
        void freeImageBitmap(){
            if(imageBitmap!= null && !imageBitmap.isRecycled()){
                imageBitmap.recycle();
                imageBitmap = null;
            }
        }
        void freeRotateBitmap(){
            if(rotateBitmap!= null && !rotateBitmap.isRecycled()){
                rotateBitmap.recycle();
                rotateBitmap = null;
            }
        }
        void freeOutlineBitmap(){
            if(outlineBitmap!= null && !outlineBitmap.isRecycled()){
                outlineBitmap.recycle();
                outlineBitmap = null;
            }
        }
        /**
         * prop picks the target field. An unknown prop opens and closes the asset without
         * decoding. The previous bitmap in that field is replaced without being recycled. Outlines
         * use their own decode options.
         */
        private void loadFromAsset(String fName, String prop){
            InputStream is = null;
            try{
                is = assetManager.open(fName);
                switch(prop){
                    case "border" :
                        borderBitmap = BitmapFactory.decodeStream(is, null, fullDecode);
                        break;
                    case "image" :
                        imageBitmap = BitmapFactory.decodeStream(is, null, fullDecode);
                        break;
                    case "addon" :
                        addOnBitmap = BitmapFactory.decodeStream(is, null, fullDecode);
                        break;
                    case "outline" :
                        outlineBitmap = BitmapFactory.decodeStream(is, null, outlineDecode);
                        break;
                }
            }catch (IOException e){
                e.printStackTrace();
            }finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /**
         * Only border, add-on and image can be loaded here. The previous bitmap in the chosen
         * field is replaced without being recycled.
         */
        private void loadFromFile(String path, String prop){
            try{
                File f = new File(path);
                FileInputStream is = new FileInputStream(f);
                FileDescriptor fD = is.getFD();
                switch(prop){
                    case "border" :
                        borderBitmap = BitmapFactory.decodeFileDescriptor(fD, null, fullDecode);
                        break;
                    case "addon" :
                        addOnBitmap = BitmapFactory.decodeFileDescriptor(fD, null, fullDecode);
                        break;
                    case "image" :
                        imageBitmap = BitmapFactory.decodeFileDescriptor(fD, null, fullDecode);
                        break;
                }
                is.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
}
