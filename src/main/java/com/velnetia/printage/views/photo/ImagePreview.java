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

    class BorderInfo {
        String image;
        String imagePure;
        int net;
        int useCalendar;
        ArrayList<String> subBorder;
        ArrayList<FrameModels.Layout> layouts;
    }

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

    String currencyCode = "USD"; // Currency code
    String dollarSign = "$";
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

    boolean longPress;
    int pageNumMin;
    int pageNumMax;
    int canvasNum;
    ArrayList<Integer[]> frameInCanvas;
    int curCanvas;
    int frameSetIndex;
    boolean updateAllFrames;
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
    FontInfo applyFont;
    int countNum;
    boolean textInputVisible;
    boolean textSettingVisible;
    boolean textSettingAlreadyHidden;
    int getTxStatusCount;
    int setTxStatusNum;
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
        }
    }

}
