/*
 * Lets the user pick photos for the current product, either from an album or, when no album is
 * current, by re-picking from the existing image list. The photos show in a three-column thumbnail
 * grid and a full-screen pager. A tap goes through sizeCheck and updateCheckList, which add or
 * remove ImageModels entries and queue resizes. doResize works through resizeQueue one item at a
 * time on a worker thread and writes each result back on the UI thread. Going back (goPop) or
 * forward (preCheck) first polls every 100 ms until that queue is empty and no album page fetch is
 * running. Only then is the list saved and the next screen opened; the static currentContext gives
 * the static PageFragment code access to this instance.
 */
package com.velnetia.printage.views.photo;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.components.ZoomLayout;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.libs.Util.customArgs;
import com.velnetia.printage.libs.Util.timeoutCallback;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AlbumModel;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.BorderColorInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.nuPhotoPage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.velnetia.printage.Main.localStorage;
import static com.velnetia.printage.Main.localStorageW;
import static com.velnetia.printage.Main.mActivity;
import static com.velnetia.printage.Main.mContext;
import static com.velnetia.printage.Main.mFirebaseAnalytics;
import static com.velnetia.printage.Main.mSpinner;
import static com.velnetia.printage.Main.navigate;
import static com.velnetia.printage.libs.Util.NewLog;
import static com.velnetia.printage.libs.Util.NewLogImg;
import static com.velnetia.printage.libs.Util.loadAddressList;
import static com.velnetia.printage.libs.Util.resizeImage;
import static com.velnetia.printage.libs.Util.restartApp;
import static com.velnetia.printage.libs.Util.setTimeout;
import static com.velnetia.printage.libs.Util.updateLog;
import static com.velnetia.printage.models.WordingModels.wordingCurrent;

public class ChoosePhoto extends nuPhotoPage {
    /**
     * One flag per imageList entry, filled by checkImages. The removal callback in preCheck reads
     * it through imageList.indexOf, so it must be rebuilt right before that removal.
     */
    boolean[] imageCheckList;
    /**
     * Rows met by onBindViewHolder, keyed by the position of each row's first cell. The
     * idle-scroll listener walks this list to fetch rows not loaded yet, then clears it.
     */
    ArrayList<QueueItem>mQueueList;
    /**
     * Time of the last bind of an unloaded row. If the gap since the previous such bind is longer
     * than thresholdT, the row is fetched at once; shorter gaps leave it to the idle-scroll
     * handler.
     */
    long time = 0;
    long thresholdT = 60; // ms
    /**
     * mScrollState holds the last RecyclerView scroll state, and thumbnail taps are ignored unless
     * it is SCROLL_STATE_IDLE.
     */
    int mScrollState, currIndex;
    /**
     * A grid row waiting for its photos. rowIndex is the adapter position of the row's first cell,
     * and checked is true when a fetch was already started or the thumbnail was already known at
     * bind time.
     */
    public class QueueItem {
        int rowIndex;
        boolean checked;
        public QueueItem (int _rowIndex, boolean _checked) {
            rowIndex = _rowIndex;
            checked = _checked;
        }
    }

    /**
     * Photos waiting for resizeImage. Status 0 is waiting and 1 is running; doResize removes an
     * item when its result comes back. Because doResize is only started when no item has status 1,
     * at most one resize runs at a time.
     */
    ArrayList<ResizeItem>resizeQueue = new ArrayList<>();
    /**
     * fullPath is how a finished resize finds its imageList entry again, and orientation is passed
     * on to resizeImage.
     */
    public class ResizeItem {
        String fullPath;
        int orientation;
        int status;
        public ResizeItem(String _fullPath, int _orientation, int _status){
            fullPath = _fullPath;
            orientation = _orientation;
            status = _status;
        }
    }

    /**
     * Size of the resize batch, set when a batch starts, used for the spinner percentage. For
     * example, with queueNum 4 and all 4 items still queued, the first resize shows (4 - 4 + 1) *
     * 100 / 4 = 25.
     */
    int queueNum = 0;

    /**
     * Batch requests from the full-screen pager for album rows not loaded yet. Status 0 is waiting
     * and 1 is running; updateGetImagesQueue keeps at most one waiting request, the newest,
     * besides the running one.
     */
    ArrayList<GetImageItem>getImagesQueue = new ArrayList<>();
    public class GetImageItem {
        int index;
        int num;
        int status;
        public GetImageItem(int _index, int _num, int _status){
            index = _index;
            num = _num;
            status = _status;
        }
    }

    /**
     * Progress counters for selectAll: how many photos getNonChosenImage has added so far, and how
     * many it set out to add.
     */
    int getNonChosenImageCurr = 0;
    int getNonChosenImageTotal = 0;
    Gson gson = new Gson();

    /**
     * Defaults for the footer price text. getPriceInfo overwrites them when the app caps hold a
     * price row for this product and the user's country or US.
     */
    String dollarSign = "$";
    float setPrice = 46;
    float surplusPrice = 10;
    String currencyCode = "USD";

    /**
     * Set when leaving the screen. Later Facebook page requests and getPhotosRecursive chains
     * check it and stop.
     */
    boolean forceStopGetPhotoApi = false;
    /**
     * True while an album page request is in flight. goPop and preCheck keep polling until it
     * clears, and getPhotosRecursive will not start a second request while it is set.
     */
    boolean getPhotosInProgress = false;
    /**
     * Pager index recorded while the full-screen gallery is open. prevPressed scrolls the grid to
     * it when the gallery closes.
     */
    int galleryPosition = 0;
    String productGroup, productName;
    ProductInfo.InputSize productSizeLimit;
    /**
     * Grid position restored from the album's saved position. Rows bound within imagePerPage
     * positions of it are fetched straight away.
     */
    static int albumInitPosition;
    /**
     * Set in the constructor so the static PageFragment methods can reach this screen's lists,
     * pager and sizes.
     */
    static ChoosePhoto currentContext = null;

    /**
     * albumIndex is -1 when no album is current (list mode): the grid mirrors imageList, and a tap
     * toggles each entry's chosen flag. Otherwise it is 0 (gallery mode): a photo counts as chosen
     * when an imageList entry has the same fullPath. uriIndex and albumID tell Util.getImage which
     * album to read.
     */
    int albumIndex, uriIndex;
    /**
     * Null in the default mode. Otherwise the screen picks one photo for an existing entry:
     * element 0 is that entry's id, or -999, which selects the other header text and gives the new
     * entry the id after the last one.
     */
    int[] replaceIdSet;
    /**
     * JSON snapshot of imageList taken by goNext before unchosen entries are dropped.
     * restoreImageList parses it back when the user stays on this screen.
     */
    String albumID, imageListString = "";
    FrameModels frameList;
    /**
     * The frame list's lastId at construction. refreshImageList never gives a new entry an id
     * below it.
     */
    int initId;

    boolean galleryShown = false;
    /**
     * Replace-mode guard. Only one replace dialog or replace resize can be open at a time, and
     * each dialog button or result clears it again.
     */
    boolean oneImageChosen = false;
    /**
     * Set by doResize when a resize returns an empty URL. preCheck then stays on this screen
     * instead of moving on.
     */
    boolean errorDecoding = false;
    boolean tipShown = false;
    boolean stopShowManual = false;
    /**
     * pageNumMax and pageNumMin are the product's picture limits, and addNum is the step by which
     * a book's page count grows.
     */
    int pageNumMax = 0;
    int pageNumMin = 0;
    int addNum = 0;
    /**
     * chosen and total feed the header title as a chosen count and a page target. updateCheckList,
     * selectAll and deselectAll keep them up to date.
     */
    int chosen = 0;
    int total = 0;
    int thumbPadding;
    int galleryWidth;
    int imagePerRow;
    int gridSize;
    int galleryHeight;
    int rowPerPage;
    int imagePerPage;
    int thumbRatio;
    int thumbSize;
    int iconRatio;
    int iconSize;
    int checkIconSizeL;
    int marginSize;

    ViewPager mViewPager;
    GalleryAdapter mAdapter;
    ViewPagerAdapter vAdapter;
    FrameLayout mGallery;
    RecyclerView mRecyclerView;
    GridLayoutManager mLayoutManager;
    ArrayList<AlbumModel.Photo>mGalleryList;
    Animation showGallery, hideGallery, fixFlicker;
    android.view.View mView;
    ImageModels imageList;
    TextView footerView;

    /**
     * Reads the current product and album statics and works out the grid geometry. Any exception
     * restarts the app and sets initFailed, so onCreateView does not build a screen from half-set
     * fields.
     */
    public ChoosePhoto() {
        try {
            currentContext = this;

            mPageLayoutId = R.layout.choose_photo;
            mContentLayoutId = R.id.choose_photo_content;
            withHeader = true;
            withFooter = true;
            showNaviBar = false;

            productGroup = ProductInfo.curProduct.group;
            productName = ProductInfo.curProduct.productName;
            productSizeLimit = ProductInfo.curProduct.sizeLimit;
            // The key is the product name plus a suffix, so each product remembers on its own
            // whether its manual was turned off.
            stopShowManual = localStorage.getBoolean(productName + "StopShowManual", false);

            replaceIdSet = ImageModels.getReplaceIdSet();

            imageListString = "";
            frameList = FrameModels.getInstance();
            // New entries get ids from here up, so they do not collide with ids the frame list
            // already uses.
            initId = frameList.lastId;
            galleryShown = false;
            oneImageChosen = false;
            errorDecoding = false;

            tipShown = false;

            pageNumMax = ProductInfo.curProduct.limit.max;
            pageNumMin = ProductInfo.curProduct.limit.min;
            addNum = ProductInfo.curProduct.price.addNum;
            chosen = 0;
            total = 0;

            // Worked example with pageWidth 1080: thumbPadding = round(6.804) = 7, galleryWidth =
            // 1066, gridSize = round(355.33) = 355. galleryWidth then becomes 1065, and
            // thumbPadding = round(7.5) = 8 on each side.
            thumbPadding = Math.round(DimensionInfo.layout.pageWidth * 0.0063f);
            galleryWidth = DimensionInfo.layout.pageWidth - thumbPadding * 2;
            imagePerRow = 3;
            // galleryWidth is recomputed from the rounded cell size so three cells fill it
            // exactly, and the padding takes up the rounding leftover.
            gridSize = Math.round(galleryWidth / (float)imagePerRow);
            galleryWidth = imagePerRow * gridSize;
            thumbPadding = Math.round((DimensionInfo.layout.pageWidth - galleryWidth) / 2f);
            galleryHeight = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - DimensionInfo.layout.footerHeight - thumbPadding * 2;
            // Rows per page are the rows that fit in the height between header and footer, plus 2.
            // With pageHeight 1920, header and footer 150 each and padding 8, galleryHeight =
            // 1604, so rowPerPage = ceil(4.52) + 2 = 7 and imagePerPage = 21.
            rowPerPage = (int)Math.ceil(galleryHeight / (float)gridSize) + 2;
            imagePerPage = imagePerRow * rowPerPage;

            thumbRatio = 95;
            iconRatio = 25;
            // With gridSize 355: thumbSize = round(337.25) = 337, marginSize = round(9) = 9 and
            // iconSize = round(84.25) = 84. The thumbnail is centred in its cell, and the icons
            // sit inside the margin.
            thumbSize = Math.round(gridSize * thumbRatio / 100f);
            marginSize = Math.round((gridSize - thumbSize) / 2f);
            iconSize = Math.round(thumbSize * iconRatio / 100f);
            checkIconSizeL = Math.round(DimensionInfo.layout.pageWidth / 5f);
            // A null current album means list mode: albumIndex -1, uriIndex 0 and an empty
            // albumID.
            albumIndex = AlbumModel.curAlbum == null ? -1 : 0;
            uriIndex = AlbumModel.curAlbum == null ? 0 : AlbumModel.curAlbum.uriIndex;
            albumID = AlbumModel.curAlbum == null ? "" : AlbumModel.curAlbum.bucketID;
            galleryShown = false;
            getImagesQueue = new ArrayList<>();

            imageList = ImageModels.getInstance();

            AppInfo.changeLayout = false;

            forceStopGetPhotoApi = false;
            getPhotosInProgress = false;

            // Books other than book5 use the saved page count, or else grow from the minimum in
            // addNum steps until they hold every listed image. With min 20, step 4 and 27 images,
            // the target goes 20, 24, 28 and stops at 28. All other products use pageNumMax.
            int maxImage = pageNumMin;
            if (productGroup.equals("GROUP_BOOK") && !productName.equals("book5")) {
                if (ProductInfo.curProduct.pageNum != 0) {
                    maxImage = ProductInfo.curProduct.pageNum;
                } else {
                    while (imageList.size() > maxImage) {
                        maxImage += addNum;
                    }
                }
            } else maxImage = pageNumMax;

            // The title starts from the list's current size, even in list mode, where unchosen
            // entries are still in the list at this point.
            chosen = imageList.size();
            total = maxImage;
        } catch(Exception e) {
            // The fragment may not be attached yet, so there may be no activity to restart.
            // initFailed makes onCreateView restart later instead.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                restartApp(activity);
            }
            initFailed = true;
        }
    }

    // Back button logic
    void prevPressed(){
        // While the full-screen gallery is open, back closes it and scrolls the grid to the last
        // pager position. Only when the gallery is closed does back leave the screen.
        if (galleryShown) {
            galleryShown = false;
            mGallery.startAnimation(hideGallery);
            mGallery.setClickable(false);
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(galleryPosition);
            }
        } else {
            goPrev();
        }
    }

    void goPrev() {
        // In list mode, entries the user unchecked are dropped before leaving. queueNum is set so
        // the spinner percentage covers the resizes still queued.
        if (albumIndex == -1) {
            updateImageList();
        }
        queueNum = resizeQueue.size();
        goPop();
    }

    /**
     * Polls itself every 100 ms until no resize is queued and no album page request is running.
     * Each pass restarts doResize if nothing is running, so queued work drains even if the chain
     * had stopped.
     */
    public void goPop() {
        forceStopGetPhotoApi = true;
        if (resizeQueue.size() > 0) {
            mSpinner.start();
            if(findResizeQueueIndex(1) == -1) {
                doResize();
            }
            setTimeout(new timeoutCallback() {
                @Override
                public void runCallback() {
                    goPop();
                }
            }, 100);
        } else if (getPhotosInProgress) {
            mSpinner.start();
            setTimeout(new timeoutCallback() {
                @Override
                public void runCallback() {
                    goPop();
                }
            }, 100);
        } else {
            // Once idle, it saves the list as JSON under the product's key and stores total as the
            // product's page count. It then caches the loaded grid in the album entry and returns
            // to the album list.
            queueNum = 0;
            localStorageW.putString(productName + "ImageList", gson.toJson(imageList)).apply();
            updateLog("image list size: " + imageList.size());
            ProductInfo.curProduct.pageNum = total;
            updatePreLoadList();
            NewLogImg("ChoosePhoto", "Go Back", imageList.size());
            navigate("ChooseAlbum", -1);
        }
    }

    /**
     * Copies the loaded gallery into the cached album entry for the current album type.
     * renderAlbum reuses that copy when the album is opened again. The index check skips the copy
     * when curAlbumIndex is past the end of that type's list.
     */
    void updatePreLoadList() {
        switch (AlbumModel.curAlbumType) {
            case "Facebook":
                if (AlbumModel.curAlbumIndex < AlbumModel.fbArray.size())
                    AlbumModel.fbArray.get(AlbumModel.curAlbumIndex).preLoadList = new ArrayList<>(mGalleryList);
                break;
            case "Instagram":
                if (AlbumModel.curAlbumIndex < AlbumModel.igArray.size())
                    AlbumModel.igArray.get(AlbumModel.curAlbumIndex).preLoadList = new ArrayList<>(mGalleryList);
                break;
            case "Public":
                if (AlbumModel.curAlbumIndex < AlbumModel.publicArray.size())
                    AlbumModel.publicArray.get(AlbumModel.curAlbumIndex).preLoadList = new ArrayList<>(mGalleryList);
                break;
            case "Google":
                if (AlbumModel.curAlbumIndex < AlbumModel.picasaArray.size()) {
                    AlbumModel.picasaArray.get(AlbumModel.curAlbumIndex).preLoadList = new ArrayList<>(mGalleryList);
                    // For the Google auto-backup album under the newer API, the album size is set
                    // to the number of photos loaded so far. This keeps the placeholder count in
                    // step with what pagination produced.
                    if (AppInfo.useGooglePhotoApi &&
                        AlbumModel.picasaArray.get(AlbumModel.curAlbumIndex).albumNameUnique.equals("AutoBackup") &&
                        AlbumModel.picasaArray.get(AlbumModel.curAlbumIndex).albumName.equals("Auto Backup")) {
                        AlbumModel.picasaArray.get(AlbumModel.curAlbumIndex).albumSize = mGalleryList.size();
                    }
                }
                break;
        }
    }

    // Next button logic
    void goNext(){
        // The decode flag is reset so only failures from this attempt stop the move forward.
        errorDecoding = false;
        if (albumIndex == -1) {
            // The snapshot must be taken before updateImageList drops unchosen entries, or
            // restoreImageList could not bring them back.
            imageListString = gson.toJson(imageList);
            updateImageList();
        }
        queueNum = resizeQueue.size();
        preCheck();
    }
    /**
     * Polls like goPop every 100 ms until resizes and page fetches are done, then checks the list
     * and picks the next screen. The steps that follow depend on every kept entry having a resized
     * URL.
     */
    void preCheck() {
        forceStopGetPhotoApi = true;
        if (resizeQueue.size() > 0) {
            mSpinner.start();
            if(findResizeQueueIndex(1) == -1) {
                doResize();
            }
            setTimeout(new timeoutCallback() {
                @Override
                public void runCallback() {
                    preCheck();
                }
            }, 100);
        } else if (getPhotosInProgress) {
            mSpinner.start();
            setTimeout(new timeoutCallback() {
                @Override
                public void runCallback() {
                    preCheck();
                }
            }, 100);
        } else {
            // In this branch no resize is queued, so queueNum is cleared for the next batch.
            updatePreLoadList();
            queueNum = 0;
            if (!errorDecoding) {
                // Entries whose local file is missing are removed from the list.
                checkImages();
                imageList.remove(new ImageModels.modelCallback() {
                    @Override
                    public boolean callback(ImageModels.ImageModel d) {
                        return !imageCheckList[imageList.indexOf(d)];
                    }
                });

                // If any entry was removed because its file was missing, the user is told and sent
                // back through goPrev instead of moving on.
                if (imageList.size() != imageCheckList.length) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Alert("alert")
                                .setMsg(wordingCurrent.choose_photo_checkImageIntegrityError)
                                .setLeftButton(wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                        goPrev();
                                    }
                                }).show();
                        }
                    });
                } else {
                    // An entry needs a resize when it has no URL. For canvas products it also
                    // needs one when either the URL with the first filter suffix or the URL with
                    // "-ori" is missing on disk.
                    ArrayList<ImageModels.ImageModel> imageListToResize = imageList.filter(new ImageModels.modelCallback() {
                        public boolean callback(ImageModels.ImageModel d) {
                            boolean needResize = false;
                            if (d.URL == null) needResize = true;
                            if (productGroup.equals("GROUP_CANVAS")) {
                                if (!new File(d.URL + "-" + AppInfo.filterType[0]).exists()) needResize = true;
                                if (!new File(d.URL + "-ori").exists()) needResize = true;
                            }
                            return needResize;
                        }
                    });
                    // The missing resizes are queued as a fresh batch, and preCheck runs again 100
                    // ms later through the waiting branch above.
                    if (imageListToResize.size() > 0) {
                        mSpinner.start();
                        for (int i = 0; i < imageListToResize.size(); i++) {
                            resizeQueue.add(new ResizeItem(imageListToResize.get(i).fullPath, imageListToResize.get(i).exifOrientation, 0));
                        }
                        queueNum = resizeQueue.size();
                        doResize();
                        setTimeout(new timeoutCallback() {
                            @Override
                            public void runCallback() {
                                preCheck();
                            }
                        }, 100);
                    } else {
                        // Everything is resized, so the list is saved and each entry gets its
                        // original size, orientation label, ISO, date text and model from
                        // getImageDetail. getImageDetail returns one entry per imageList position.
                        localStorage.edit().putString(productName + "ImageList", gson.toJson(imageList)).apply();
                        updateLog("image list size: " + imageList.size());
                        ProductInfo.curProduct.pageNum = total;
                        ArrayList<ImageDetail> imageDetailList = getImageDetail();
                        for (int i = 0; i < imageList.size(); i++) {
                            int origWidth;
                            int origHeight;
                            // EXIF orientations 5 to 8 mean the picture is turned by a quarter
                            // turn, so the file's width and height are swapped to get the upright
                            // size.
                            if (imageList.get(i).exifOrientation <= 4) {
                                origWidth = imageDetailList.get(i).width;
                                origHeight = imageDetailList.get(i).height;
                            } else {
                                origWidth = imageDetailList.get(i).height;
                                origHeight = imageDetailList.get(i).width;
                            }
                            String origOrientation = "S";
                            // Label rule: "L" when 80% of the width still exceeds the height, "P"
                            // when 80% of the height exceeds the width, otherwise "S". For
                            // example, 4000x3000 gives 3200 > 3000, so "L". 3000x3600 fails both
                            // tests and gives "S".
                            if (Math.round(0.8f * origWidth) > origHeight) origOrientation = "L";
                            else if (Math.round(0.8f * origHeight) > origWidth) origOrientation = "P";
                            imageList.get(i).original_width = origWidth;
                            imageList.get(i).original_height = origHeight;
                            imageList.get(i).orientation = origOrientation;
                            imageList.get(i).image_ISO = imageDetailList.get(i).image_ISO;
                            // Scale from the original to the resized copy. A 1000-pixel-wide copy
                            // of a 4000-pixel original gives 0.25.
                            imageList.get(i).ratio = imageList.get(i).width / (float)origWidth;
                            // The detail text is the EXIF date with its separators turned into
                            // dots. Only the part before the first space, the day part, is kept,
                            // and an empty date gives an empty text.
                            String[] names = imageDetailList.get(i).text.split(" ");
                            if (names.length > 0) {
                                imageList.get(i).text = names[0];
                            } else {
                                imageList.get(i).text = "";
                            }
                            imageList.get(i).model_name = imageDetailList.get(i).model_name;
                        }

                        // An empty list after the removals means nothing was picked; the else
                        // branch warns and restores the list.
                        if (imageList.size() > 0) {
                            String nextPage = "ChooseBorderColor";

                            // In replace mode the edited entry goes straight to the preview.
                            // Otherwise the default next page is the border colour choice, and the
                            // branches below may skip it.
                            if (replaceIdSet == null) {
                                // Keychain must have even images
                                if ((productGroup.equals("GROUP_KEYCHAIN") && imageList.size() % 2 == 0) || !productGroup.equals("GROUP_KEYCHAIN")) {
                                    // With only one border colour for this product there is
                                    // nothing to choose, so the border step is skipped.
                                    if (BorderColorInfo.border.get(ProductInfo.curProduct.id).size() == 1) {
                                        nextPage = "ImagePreview";
                                    }
                                    // These canvas products take border 0 when canvas_padd_num is 1
                                    else if ((productName.equals("canvas2") ||
                                        productName.equals("canvas4") ||
                                        productName.equals("canvas4_US") ||
                                        productName.equals("canvas4_USsp")
                                    ) && AppInfo.canvas_padd_num == 1) {
                                        // The stored default border of 0 lets the preview open
                                        // without the border step.
                                        localStorageW.putInt(productName + "DefaultBorder", 0).apply();
                                        nextPage = "ImagePreview";
                                    }
                                }
                                else {
                                    // An odd keychain count stops the move forward. The list is
                                    // restored so the user can add or remove a photo.
                                    mSpinner.stop();
                                    new Alert("alert").setMsg(wordingCurrent.choose_photo_notPairWarn).show();
                                    restoreImageList();
                                    return;
                                }
                            } else {
                                // Replace mode skips the keychain, border, manual and page-count
                                // checks.
                                NewLogImg("ChoosePhoto", "Go Next", imageList.size());
                                navigate("ImagePreview", 1);
                                return;
                            }

                            // Products with a manual show it before the editor until the user stops it.
                            if (nextPage.equals("ImagePreview") && !stopShowManual && ProductInfo.curProduct.manual.image.length > 0) nextPage = "Manual";

                            // When the product suggests a picture count and the page target is
                            // below it, a confirm dialog shows suggestNum - 2 and suggestNum.
                            // "Choose more" restores the list and stays; the other button opens
                            // the chosen next page.
                            if((ProductInfo.curProduct.price.suggestNum != 0) && (total < ProductInfo.curProduct.price.suggestNum)){
                                mSpinner.stop();
                                final String finalNextPage = nextPage;
                                new Alert("confirm")
                                    .setMsg(String.format(Locale.US, wordingCurrent.choose_photo_suggestPageNumMsg, ProductInfo.curProduct.price.suggestNum - 2, ProductInfo.curProduct.price.suggestNum))
                                    .setLeftButton(wordingCurrent.choose_photo_chooseMore, new Alert.AlertJListener() {
                                        @Override
                                        public void onClick() {
                                            restoreImageList();
                                        }
                                    })
                                    .setRightButton(wordingCurrent.choose_photo_noThanks, new Alert.AlertJListener() {
                                        @Override
                                        public void onClick() {
                                            navigate(finalNextPage, 1);
                                        }
                                    })
                                    .show();
                            }else{
                                NewLogImg("ChoosePhoto", "Go Next", imageList.size());
                                navigate(nextPage, 1);
                            }
                        } else {
                            // The footer only shines here when the title counter still shows three
                            // or more picks.
                            if (chosen >= 3) footerView.startAnimation(AnimationModel.ButtonShineQ());

                            mSpinner.stop();
                            new Alert("alert").setMsg(wordingCurrent.choose_photo_noImageWarn).show();
                            restoreImageList();
                        }
                    }
                }
            } else {
                mSpinner.stop();
                // A resize failed during the wait, so the move forward is dropped and the title
                // count is reset from the list.
                chosen = imageList.size();
                // In albumIndex -1 mode the entries removed by goNext come back, and photos
                // unselected after a failed decode stay unselected.
                if (albumIndex == -1) {
                    // Keeps a reference to the current list before restoreImageList replaces it
                    // with the snapshot. Each entry's chosen flag is then copied back by fullPath.
                    final ImageModels keptList = imageList;
                    restoreImageList();
                    for (int j = 0; j < keptList.size(); j++) {
                        int i = findImageIndex(keptList.get(j).fullPath);
                        if (i != -1) imageList.get(i).chosen = keptList.get(j).chosen;
                    }
                    chosen = imageList.filterNumber(new ImageModels.modelCallback() {
                        public boolean callback(ImageModels.ImageModel d) {return d.chosen;}
                    });
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                updateTitle();
            }
        }
    }

    /**
     * Only list mode has a snapshot. When it parses to null, the current shared instance is kept;
     * otherwise the parsed list becomes both this screen's list and the shared instance.
     */
    void restoreImageList() {
        if (albumIndex == -1) {
            ImageModels i = gson.fromJson(imageListString, new TypeToken<ImageModels>(){}.getType());
            imageList = ImageModels.getInstance();
            if (i != null) {
                imageList = i;
                ImageModels.updateInstance(imageList);
            }
        }
    }

    /**
     * Drops every entry whose chosen flag is false. goPrev and goNext run this only in list mode.
     */
    void updateImageList() {
        updateLog("update image list");
        imageList.remove(new ImageModels.modelCallback() {
            public boolean callback(ImageModels.ImageModel d) {
                return !d.chosen;
            }
        });
    }

    /**
     * Marks each entry true when it has both paths and its local file exists. For cloud photos the
     * local file is the resized URL with everything from its last "-" cut off, because fullPath is
     * then a web address.
     */
    void checkImages(){
        imageCheckList = new boolean[imageList.size()];

        //***** Check Link and Image *****
        for(int i = 0; i < imageList.size(); i++) {
            if(imageList.get(i).fullPath != null && imageList.get(i).URL != null) {
                String filePath = imageList.get(i).fullPath;
                // Because of that cut, a URL without any "-" would make substring throw here, so
                // cloud entries rely on the resize output containing one.
                if (filePath.contains("http://") || filePath.contains("https://")) {
                    filePath = imageList.get(i).URL.substring(0, imageList.get(i).URL.lastIndexOf("-"));
                }
                File file = new File(filePath);
                if (file.exists()) {
                    imageCheckList[i] = true;
                }else{
                    imageCheckList[i] = false;
                }
            }else{
                imageCheckList[i] = false;
            }
        }
    }

    /**
     * Values read from one image's file and EXIF. The list getImageDetail returns is read by the
     * same index as imageList.
     */
    class ImageDetail {
        int width;
        int height;
        String text;
        int image_ISO;
        String model_name;
        public ImageDetail(int _width, int _height, String _text, int _image_ISO, String _model_name){
            width = _width;
            height = _height;
            text = _text;
            image_ISO = _image_ISO;
            model_name = _model_name;
        }
    }
    /**
     * For each entry, reads the pixel size from the file header and the orientation, date, ISO and
     * camera model from EXIF. It also updates the entry's stored exifOrientation and, when the
     * rotation class changes, its resized width and height.
     */
    ArrayList<ImageDetail> getImageDetail() {
        String[] tagArr = { "DateTime","DateTimeDigitized" };

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ArrayList<ImageDetail> detailList = new ArrayList<>();

        //***** Get Original Dimension & Date & Model Name *****
        for(int i = 0; i < imageList.size(); i++) {
            // The "-ori" copy written next to the resized file is read first. If it is missing,
            // the source path is used, or, for cloud photos, the local file named by the URL.
            String oriPath = imageList.get(i).URL + "-ori";
            String filePath = imageList.get(i).fullPath;
            if(filePath.contains("http://") || filePath.contains("https://")){
                filePath = imageList.get(i).URL.substring(0, imageList.get(i).URL.lastIndexOf("-"));
            }

            // When the "-ori" file is absent, ExifInterface below is still opened on oriPath, so
            // EXIF values come only from that copy.
            File file = new File(oriPath);
            if (!file.exists()) {
                file = new File(filePath);
            }

            // The caller reads imageDetailList by the same index as imageList, so an image whose
            // file cannot be opened still adds an entry: the size the album gave, with no date,
            // ISO 100 and no model.
            FileInputStream is;
            try {
                is = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                detailList.add(new ImageDetail(imageList.get(i).original_width, imageList.get(i).original_height, "", 100, ""));
                continue;
            }

            try {
                // inJustDecodeBounds fills outWidth and outHeight without decoding the pixels, so
                // large originals cost no bitmap memory.
                BitmapFactory.decodeFileDescriptor(is.getFD(), null, options);
            } catch (IOException e) {
                e.printStackTrace();
                detailList.add(new ImageDetail(imageList.get(i).original_width, imageList.get(i).original_height, "", 100, ""));
                continue;
            }

            int origWidth = options.outWidth;
            int origHeight = options.outHeight;
            String date = null;
            int image_ISO = 100;
            String Model_name = null;

            // If ExifInterface cannot open the file, the entry keeps the header size with an empty
            // date, ISO 100 and an empty model.
            ExifInterface ei = null;
            try {
                ei = new ExifInterface(oriPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(ei != null) {
                int exifOrientation = -1;
                // For JPEG paths, unless AppInfo.noMetaReader is set, the orientation is read with
                // the metadata-extractor library first. ExifInterface is the fallback when that
                // read throws anything other than ImageProcessingException.
                if (!AppInfo.noMetaReader && (oriPath.toLowerCase().contains(".jpg") || oriPath.toLowerCase().contains(".jpeg"))) {
                    try {
                        Metadata metadata;
                        metadata = ImageMetadataReader.readMetadata(file);
                        ExifIFD0Directory directory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
                        if(directory != null) {
                            try {
                                exifOrientation = directory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                            } catch (MetadataException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (ImageProcessingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    }
                    if (exifOrientation == -1) exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                }
                else {
                    exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
                // EXIF orientation runs from 1 to 8, so 0 or anything from 9 up is treated as
                // normal (1).
                if (exifOrientation == 0 || exifOrientation >= 9) {
                    exifOrientation = ExifInterface.ORIENTATION_NORMAL;
                }
                // The resized width and height were stored under the old orientation. When the new
                // value crosses between the 1 to 4 group and the 5 to 8 group, they are swapped.
                // For example, stored 1 and read 6 swaps them; stored 6 and read 8 does not.
                if (
                    (
                        exifOrientation >= 5 &&
                        imageList.get(i).exifOrientation < 5
                    ) || (
                        exifOrientation < 5 &&
                        imageList.get(i).exifOrientation >= 5
                    )
                ) {
                    int _tmp = imageList.get(i).width;
                    imageList.get(i).width = imageList.get(i).height;
                    imageList.get(i).height = _tmp;
                }
                imageList.get(i).exifOrientation = exifOrientation;

                // DateTime is preferred, and DateTimeDigitized is used only when DateTime is
                // missing.
                for (String tag : tagArr) {
                    date = ei.getAttribute(tag);
                    if (date != null) break;
                }

                // ISO defaults to 100 when the tag is absent.
                image_ISO = ei.getAttributeInt(ExifInterface.TAG_ISO_SPEED_RATINGS, 100);
                Model_name = ei.getAttribute(ExifInterface.TAG_MODEL);
            }
            // Missing date and model become empty strings, so preCheck's split and the model field
            // never see null.
            if(date == null)date = "";
            if(Model_name == null)Model_name = "";
            Model_name = Model_name.trim();
            detailList.add(new ImageDetail(origWidth, origHeight, date.replaceAll("[/:-]","."), image_ISO, Model_name));

            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return detailList;
    }

    /**
     * Runs when a grid thumbnail or the pager's check icon is tapped. It decides whether the photo
     * is already chosen, enforces the pick limit in gallery mode and checks size and format. It
     * then selects through updateCheckList or explains why not.
     */
    void sizeCheck(final int index) {
        int chosenNum = imageList.filterNumber(new ImageModels.modelCallback() {
            public boolean callback(ImageModels.ImageModel d) {
                return d.chosen;
            }
        });

        boolean isChosen = false;
        final AlbumModel.Photo photo = mGalleryList.get(index);

        // In list mode, index is also the imageList position, because prepareData builds the grid
        // from imageList in order.
        if (albumIndex == -1) {
            isChosen = imageList.get(index).chosen;
        }
        else {
            if (photo.fullPath.length() > 0) {
                if (findImageIndex(photo.fullPath) != -1) isChosen = true;
                else {
                    isChosen = false;
                    // Adding one more photo when the count is already at pageNumMax opens a dialog
                    // instead. One button keeps browsing and the other goes on to editing.
                    if (replaceIdSet == null && isChosen == false && chosenNum == pageNumMax) {
                        new Alert("confirm")
                            .setMsg(String.format(Locale.US, wordingCurrent.choose_photo_limitReachMsg, ProductInfo.curProduct.nameShort))
                            .setLeftButton(wordingCurrent.choose_photo_keepChoose)
                            .setRightButton(wordingCurrent.choose_photo_goEdit, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    goNext();
                                }
                            })
                            .show();
                        return;
                    }
                }
            }
            else isChosen = false;
        }

        // The album's reported size is checked, not the file's, so the warning can show before
        // anything is downloaded.
        final int width = photo.width;
        final int height = photo.height;
        int sizeCheck = sizeCheckCore(width, height, photo.fullPath);
        boolean formatCheck = true;

        // A web photo must have an image MIME type. A path carrying the Google Photos tags has its
        // type between the last "|" and the end tag; any other path takes it from its URL
        // extension through MimeTypeMap. An unknown or non-image type fails.
        if (photo.fullPath.contains("http://") || photo.fullPath.contains("https://")) {
            String mimeType;
            if (photo.fullPath.contains(AppInfo.GooglePhotoTagS) &&
                photo.fullPath.contains(AppInfo.GooglePhotoTagE)) {
                int nameS = photo.fullPath.lastIndexOf("|");
                int nameE = photo.fullPath.lastIndexOf(AppInfo.GooglePhotoTagE);
                mimeType = photo.fullPath.substring(nameS + 1, nameE);
            } else {
                // Create new URI
                String extension = MimeTypeMap.getFileExtensionFromUrl(photo.fullPath).toLowerCase();
                mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            if (mimeType == null || !mimeType.startsWith("image")) {
                formatCheck = false;
            }
        }
        // Canvas products only take paths containing .jpg, .jpeg or .png, in any letter case.
        if (productGroup.equals("GROUP_CANVAS") &&
            !photo.fullPath.toLowerCase().contains(".jpg") &&
            !photo.fullPath.toLowerCase().contains(".jpeg") &&
            !photo.fullPath.toLowerCase().contains(".png")
        ) {
            formatCheck = false;
        }

        // A photo not yet chosen sends one add-to-wishlist event to Facebook, AppsFlyer (when
        // enabled) and Firebase. AppInfo.addToWishlist then blocks repeats for as long as it stays
        // true.
        if(getContext() != null && !isChosen && !AppInfo.addToWishlist) {
            AppInfo.addToWishlist = true;
            String contentType = ProductInfo.curProduct.nameShort;
            String orderId = String.valueOf(ProductInfo.curProduct.productId);

            AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
            Bundle params = new Bundle();
            params.putString("fb_content", contentType);
            params.putString("fb_content_id", orderId);
            logger.logEvent("fb_mobile_add_to_wishlist", params);

            if (AppInfo.useAppsFlyer) {
                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("af_content_type", contentType);
                eventValue.put("af_content_id", orderId);
                AppsFlyerLib.getInstance().trackEvent(getContext(), "af_add_to_wishlist", eventValue);
            }

            Bundle bundle = new Bundle();
            bundle.putString("item_name", contentType);
            bundle.putString("item_id", orderId);
            mFirebaseAnalytics.logEvent("add_to_wishlist", bundle);
        }

        // Size is OK or already chosen
        if((sizeCheck == 0 && formatCheck == true) || isChosen) {
            // Choose the image
            updateCheckList(index);
        }
        // Size is not OK
        else {

            if (formatCheck == false) {
                // A failed format check only shows an alert, so the photo cannot be chosen.
                new Alert("alert")
                    .setMsg(wordingCurrent.choose_photo_canvas_format_invalid)
                    .show();
            } else {
                // -1 means below the minimum and cannot be overridden. 2 means below the product's
                // print size, and the user may still choose the photo from the dialog. An already
                // chosen photo skipped these checks above, so it can always be unchecked.
                if (sizeCheck == -1) {
                    new Alert("alert")
                        .setMsg(String.format(Locale.US, wordingCurrent.choose_photo_sizeTooSmall, width, height))
                        .show();
                }

                // Confirm Dialog
                else if (sizeCheck == 1) {
                    new Alert("confirm")
                        .setTitleText(wordingCurrent.choose_photo_sizeCheckTitle)
                        .setMsg(String.format(Locale.US, wordingCurrent.choose_photo_badAspectRatio, width, height))
                        .setLeftButton(wordingCurrent.choose_photo_sizeCheckCancel)
                        .setRightButton(wordingCurrent.choose_photo_sizeCheckContinue, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                // Choose the image
                                updateCheckList(index);
                            }
                        })
                        .setDismissible(2)
                        .show();
                }else if (sizeCheck == 2) {//print is also OK
                    new Alert("confirm")
                        .setTitleText(wordingCurrent.choose_photo_sizeCheckTitle)
                        .setMsg(wordingCurrent.tx_reso_low)
                        .setLeftButton(wordingCurrent.choose_photo_sizeCheckCancel)
                        .setRightButton(wordingCurrent.tx_like_print, new Alert.AlertJListener(){
                            @Override
                            public void onClick(){
                                updateCheckList(index);
                            }
                        })
                        .setDismissible(2)
                        .show();
                }
            }
        }
    }

    // Shared by the grid and the full-screen gallery
    int sizeCheckCore(int width, int height, String fullPath) {
        // Put the shorter side first
        if (width >= height) {
            // Swaps the sides so width holds the shorter one and height the longer one, whatever
            // way the photo is turned.
            int temp = width;
            width = height;
            height = temp;
        }

        // Returns 0 when the photo is fine, -1 when either side is below the minimum and 2 when it
        // is under the product's print size. Web photos use the cloud minimum. For example, with
        // minimum 600 and print size 1200 by 1800, a 4000x3000 photo gives 0, 1000x1500 gives 2
        // and 500x900 gives -1.
        int SizeMin;
        boolean fromCloud = false;
        if (fullPath.contains("http://") || fullPath.contains("https://")) fromCloud = true;
        if (fromCloud) {
            SizeMin = AppInfo.sizeMinCloud;
        }
        else {
            SizeMin = AppInfo.sizeMin;
        }
        int printSizeL = productSizeLimit.longSize;
        int printSizeS = productSizeLimit.shortSize;

        // Photos from the newer Instagram API always pass, whatever their size.
        if (AppInfo.InstagramNewApi && AlbumModel.curAlbumType.equals("Instagram")) {
            return 0;
        }
        // Size smaller than minimum requirement -> cannot print
        else if (width < SizeMin || height < SizeMin) {
            return -1;
        }
        // Size is below the product's print size
        else if ((width < printSizeS || height < printSizeL)) {
            return 2;
        }
        // Size is OK
        else {
            return 0;
        }
    }

    /**
     * Toggles one grid position. In list mode it flips the entry's chosen flag. In gallery mode it
     * adds or removes an imageList entry and its resize, and in replace mode it swaps or replaces
     * an entry. It then refreshes the cell, the pager page and, in default mode, the title counts.
     */
    void updateCheckList(final int index){
        int chosenNum = imageList.filterNumber( new ImageModels.modelCallback() {
            public boolean callback(ImageModels.ImageModel d) {
                return d.chosen;
            }
        });

        boolean isChosen = false;
        final AlbumModel.Photo photo = mGalleryList.get(index);
        final int imageIndex = findImageIndex(photo.fullPath);
        String photoPath = photo.fullPath;

        // In replace mode the list-mode flag is read but never flipped, so the isChosen branch
        // below handles the replace dialogs.
        if (albumIndex == -1) {
            isChosen = imageList.get(index).chosen;
            if (replaceIdSet == null) {
                imageList.get(index).chosen = !isChosen;
            }
        }
        else {
            if (imageIndex != -1) {
                isChosen = true;
            }
            else {
                // This limit check is the same as the one in sizeCheck, and it covers callers that
                // skip sizeCheck, such as doResize after a failed decode.
                if (replaceIdSet == null && isChosen == false && chosenNum == pageNumMax) {
                    new Alert("confirm")
                        .setMsg(String.format(Locale.US, wordingCurrent.choose_photo_limitReachMsg, ProductInfo.curProduct.nameShort))
                        .setLeftButton(wordingCurrent.choose_photo_keepChoose)
                        .setRightButton(wordingCurrent.choose_photo_goEdit, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                goNext();
                            }
                        })
                        .show();
                    return;
                }
            }
        }

        if (isChosen) {
            // Default Mode, Remove Image from imageList
            if(replaceIdSet == null) {
                // From Gallery
                if(albumIndex != -1) {
                    // Waiting resizes for the removed photo are dropped, walking backwards so
                    // removals do not shift unvisited items. A running resize is left alone; when
                    // it finishes, doResize finds no entry with that path and discards the result.
                    for (int i = resizeQueue.size() - 1; i >= 0; i--){
                        if(resizeQueue.get(i).fullPath.equals(imageList.get(imageIndex).fullPath)) {
                            if (resizeQueue.get(i).status != 1) {
                                resizeQueue.remove(i);
                            }
                        }
                    }
                    imageList.remove(imageIndex);
                }
            }
            // Replace Image Mode
            else {
                // Tapping an already chosen photo in replace mode either says it is already chosen
                // (insert case), says it is the same image, or asks to exchange the two entries.
                if (oneImageChosen == false) {
                    oneImageChosen = true;
                    final int oldId = replaceIdSet[0];

                    // Add Next Selection dialog
                    if(oldId == -999){
                        new Alert("alert")
                            .setMsg(wordingCurrent.choose_photo_alreadyChosen)
                            .setLeftButton(wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    oneImageChosen = false;
                                }
                            })
                            .show();
                    }else if(imageList.getById(oldId).fullPath.equals(photo.fullPath))
                    {
                        // Same Image
                        new Alert("alert")
                            .setMsg(wordingCurrent.choose_photo_exchangeImageSame)
                            .setLeftButton(wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    oneImageChosen = false;
                                }
                            })
                            .show();
                    } else {
                        new Alert("confirm")
                            .setMsg(wordingCurrent.choose_photo_exchangeImage)
                            .setLeftButton(wordingCurrent.alert_cancel, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    oneImageChosen = false;
                                }
                            })
                            .setRightButton(wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    // Swaps ids through a temporary -1. For example, with the
                                    // tapped entry at id 7 and the edited entry at id 3, the
                                    // tapped entry ends with id 3 and the edited one with 7. The
                                    // replace pair then records the new arrangement before goNext
                                    // opens the preview.
                                    final int newId = imageList.get(imageIndex).id;
                                    imageList.getById(newId).id = -1;
                                    imageList.getById(oldId).id = newId;
                                    imageList.getById(-1).id = oldId;
                                    imageList.swap(oldId, newId);
                                    ImageModels.setReplaceIdSet(new int[]{newId, oldId});
                                    oneImageChosen = false;
                                    goNext();
                                }
                            })
                            .show();
                    }
                }
            }
        } else {
            // Default Mode, Add Image to imageList
            if(replaceIdSet == null) {
                // From Gallery
                if(albumIndex != -1) {
                    // Update image list
                    refreshImageList(photo, 0);
                    // Start resize image as new image inputed
                    if (findResizeQueueIndex(1) == -1) {
                        doResize();
                    }
                }
            }
            // Replace Image Mode
            else {
                if (oneImageChosen == false) {
                    oneImageChosen = true;
                    // In replace mode an unchosen photo is resized at once on a worker thread, not
                    // queued. goNext then sees the entry already resized.
                    new Thread(new Runnable() { @Override public void run() {
                        mSpinner.start();
                        final Util.resizeOutParams resizeOut = resizeImage(photo.fullPath, photo.orientation, productGroup.equals("GROUP_CANVAS"));
                        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
                        mSpinner.stop();
                        if (resizeOut.URL.length() == 0) {
                            new Alert("alert")
                                .setTitleText(wordingCurrent.choose_photo_errorDecodeTitle)
                                .setMsg(wordingCurrent.choose_photo_errorDecodeCurrentMsg)
                                .setLeftButton(wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                    @Override
                                    public void onClick() {
                                    oneImageChosen = false;
                                    }
                                })
                                .show();
                        } else {
                            // Mode 1 replaces the entry at the old id, or appends one for the
                            // insert case. The loop then takes the last entry with this path to
                            // store the resize output.
                            refreshImageList(photo, 1);
                            int refreshIndex = -1;
                            for (int i = 0; i < imageList.size(); i++) {
                                if (imageList.get(i).fullPath.equals(photo.fullPath)) {
                                    refreshIndex = i;
                                }
                            }

                            if (refreshIndex != -1) {
                                imageList.get(refreshIndex).width = resizeOut.width;
                                imageList.get(refreshIndex).height = resizeOut.height;
                                imageList.get(refreshIndex).URL = resizeOut.URL;
                                if (resizeOut.valid == false) {
                                    new Alert("alert")
                                        .setTitleText(wordingCurrent.choose_photo_unsupportFormatTitle)
                                        .setMsg(wordingCurrent.choose_photo_unsupportFormatCurrentMsg)
                                        .setLeftButton(wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                            @Override
                                            public void onClick() {
                                            goNext();
                                            }
                                        })
                                        .show();
                                } else {
                                    goNext();
                                }
                            }
                        }
                        }});
                    }}).start();
                }
            }
        }

        // Only this cell's check and warning icons are redrawn. findViewHolderForAdapterPosition
        // returns null for cells off screen, and updateCheck ignores that.
        if (mAdapter != null) {
            mAdapter.updateCheck((ViewHolder)mRecyclerView.findViewHolderForAdapterPosition(index), index);
        }
        PageFragment.updateCurrentView(true);

        // Recounts chosen entries and, for books other than book5, grows total in addNum steps
        // when the count passes it. Example with step 4 and max 40: total 20 and 23 chosen gives
        // ceil(3 / 4) = 1 step, so 24. Total 38 and 39 chosen gives one step of 4, capped to 2, so
        // 40.
        if(replaceIdSet == null) {
            // Update Title
            int _chosen = 0;
            for (int i = 0; i < imageList.size(); i++) {
                if (imageList.get(i).chosen) _chosen++;
            }

            // This local shadows the field; this.addNum is the book's step size, and the local is
            // how much total grows this time.
            int addNum = 0;

            if (productGroup.equals("GROUP_BOOK") && !productName.equals("book5") && _chosen < pageNumMax && _chosen >= pageNumMin) {
                if (_chosen > total) {
                    double multi = Math.ceil((_chosen - total) / (float)this.addNum);
                    addNum = (int)(multi * this.addNum);
                    if (total + addNum > pageNumMax) addNum = pageNumMax - total;
                }
            }
            chosen = _chosen;
            total += addNum;
            updateTitle();
        }
    }
    /**
     * Starts the first waiting resize item (status 0) and marks it running (status 1). The worker
     * thread resizes; then on the UI thread the result is written into the imageList entry with
     * the same fullPath, the item is removed and doResize runs again. Every caller checks
     * findResizeQueueIndex(1) first, so resizes run
     * one after another, never in parallel.
     */
    void doResize(){
        // The worker needs the path and orientation read here, on the calling thread, before the
        // queue can change.
        final int i = findResizeQueueIndex(0);

        if(i != -1) {
            resizeQueue.get(i).status = 1;
            final String _photoPath = resizeQueue.get(i).fullPath;
            final int _orientation  = resizeQueue.get(i).orientation;
            // With queueNum 0 there is no batch size, so no percentage is shown and no division by
            // zero happens.
            if(queueNum > 0) {
                mActivity.runOnUiThread(new Runnable() { @Override public void run() {
                    mSpinner.update(Math.round((queueNum - resizeQueue.size() + 1) * 100 / queueNum), wordingCurrent.choose_photo_processImage);
                }});
            }

            new Thread(new Runnable() { @Override public void run() {
                final Util.resizeOutParams resizeOut = resizeImage(_photoPath, _orientation, productGroup.equals("GROUP_CANVAS"));
                // List updates run on the UI thread, where taps change the same lists.
                mActivity.runOnUiThread(new Runnable() { @Override public void run() {

                // The entry is found again by path after the resize, because taps during the
                // resize may have moved or removed it.
                int imageIndex = -1;
                for(int j = 0; j < imageList.size(); j++) {
                    if(imageList.get(j).fullPath.equals(_photoPath)) {
                        imageIndex = j;
                        break;
                    }
                }

                int galleryIndex = -1;
                for(int j = 0; j < mGalleryList.size(); j++) {
                    if(mGalleryList.get(j).fullPath.equals(_photoPath)) {
                        galleryIndex = j;
                        break;
                    }
                }

                // No matching entry means the photo was unchosen while resizing, and the result is
                // discarded.
                if(imageIndex != -1) {
                    if (resizeOut.URL.length() == 0) {
                        errorDecoding = true;
                        // In albumIndex -1 mode, or when the photo is not in the current gallery,
                        // it is unselected here. Otherwise updateCheckList on the UI thread toggles
                        // it off, because it is still in imageList.
                        if (galleryIndex == -1 || albumIndex == -1) {
                            if(albumIndex == -1){
                                imageList.get(imageIndex).chosen = false;
                            }else imageList.remove(imageIndex);
                        }

                        final int finalImageIndex = imageIndex;
                        final int finalGalleryIndex = galleryIndex;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new Alert("alert")
                                    .setTitleText(wordingCurrent.choose_photo_errorDecodeTitle)
                                    .setMsg(String.format(Locale.US, wordingCurrent.choose_photo_errorDecodeMsg, finalImageIndex + 1))
                                    .show();
                                if (albumIndex != -1 && finalGalleryIndex != -1 && finalGalleryIndex < mGalleryList.size()) {
                                    updateCheckList(finalGalleryIndex);
                                }
                            }
                        });
                    } else {
                        // The resized URL is stored even when resizeOut.valid is false, and the
                        // user then gets an unsupported-format alert.
                        imageList.get(imageIndex).width = resizeOut.width;
                        imageList.get(imageIndex).height = resizeOut.height;
                        imageList.get(imageIndex).URL = resizeOut.URL;
                        if (resizeOut.valid == false){
                            final int finalImageIndex = imageIndex;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Alert("alert")
                                        .setTitleText(wordingCurrent.choose_photo_unsupportFormatTitle)
                                        .setMsg(String.format(Locale.US, wordingCurrent.choose_photo_unsupportFormatMsg, finalImageIndex + 1))
                                        .show();
                                }
                            });
                        }
                    }
                }

                // Removes the item at the position it held when the resize started, but only if
                // the queue is still that long.
                if(i < resizeQueue.size()) {
                    resizeQueue.remove(i);
                }

                // Continues with the next waiting item unless a resize is already running.
                if(findResizeQueueIndex(1) == -1) {
                    doResize();
                }
                }});
            }}).start();
        }
    }
    /**
     * After confirmation, list mode clears every chosen flag. Gallery mode removes only entries
     * whose album is the current one, so picks from other albums stay. Waiting resizes are
     * dropped, while a running one finishes and is discarded by doResize.
     */
    void deselectAll(){
        new Alert("confirm")
            .setMsg(wordingCurrent.choose_photo_deselectAllMsg)
            .setLeftButton(wordingCurrent.alert_cancel)
            .setRightButton(wordingCurrent.alert_ok, new Alert.AlertJListener() { @Override public void onClick() {
                NewLog("ChoosePhoto", "Unselect All");
                if(albumIndex == -1){
                    for(int i = 0; i < imageList.size(); i++){
                        if (imageList.get(i).chosen) imageList.get(i).chosen = false;
                    }
                }else{
                    imageList.remove(new ImageModels.modelCallback() {
                        public boolean callback(ImageModels.ImageModel d) {
                            return d.albumName.equals(AlbumModel.curAlbum.albumNameUnique);
                        }
                    });
                }

                for (int i = resizeQueue.size() - 1; i >= 0; i--){
                    if (i < resizeQueue.size() && resizeQueue.get(i).status != 1) {
                        resizeQueue.remove(i);
                    }
                }

                // Post task - Remove all frame (unselect all)
                if(productGroup.equals("GROUP_BOOK")){
                    if(imageList.filterNumber(new ImageModels.modelCallback() {
                        public boolean callback(ImageModels.ImageModel d) {return d.chosen;}
                    }) == 0){
                        new Alert("confirm")
                            .setMsg(wordingCurrent.choose_photo_clearFrameList)
                            .setLeftButton(wordingCurrent.choose_photo_clearFrameListNo)
                            .setRightButton(wordingCurrent.choose_photo_clearFrameListOk, new Alert.AlertJListener() {
                                @Override
                                public void onClick() {
                                    frameList = FrameModels.resetInstance();
                                    total = pageNumMin;
                                    if (localStorage.contains(productName + "SpineEdited")) {
                                        localStorageW.remove(productName + "SpineEdited").apply();
                                    }
                                    // The stored value is the frame list's JSON followed straight
                                    // away by its lastId.
                                    localStorageW.putString(productName + "FrameList", gson.toJson(frameList) + frameList.lastId).apply();
                                    if(albumIndex == -1)prevPressed();
                                }
                            })
                            .show();
                    }
                }

                chosen = imageList.filterNumber(new ImageModels.modelCallback() {
                    public boolean callback(ImageModels.ImageModel d) {return d.chosen;}
                });
                updateTitle();
                if (mAdapter != null) {
                    mAdapter.updateAllCheck();
                }
            }})
            .show();
    }
    /**
     * After confirmation, list mode sets every flag. Gallery mode fills the list up to total from
     * the current album on a worker thread, then restarts the resize chain and refreshes the check
     * icons on the UI thread.
     */
    void selectAll(){
        new Alert("confirm")
            .setMsg(wordingCurrent.choose_photo_selectAllMsg)
            .setLeftButton(wordingCurrent.alert_cancel)
            .setRightButton(wordingCurrent.alert_ok, new Alert.AlertJListener() { @Override public void onClick() {
                NewLog("ChoosePhoto", "Select All");
                if(albumIndex == -1) {
                    for (int i = 0; i < imageList.size(); i++) {
                        if(!imageList.get(i).chosen) imageList.get(i).chosen = true;
                    }
                    chosen = imageList.size();
                    updateTitle();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }else{
                    mSpinner.start();
                    // The number to add is capped by the album photos not yet in the list. With
                    // total 30, 12 listed, an album of 100 and 5 of them listed, the target is
                    // min(18, 95) = 18.
                    int getNonChosenNum = total - imageList.size();
                    int albumSize = AlbumModel.curAlbum.albumSize - imageList.filterNumber(new ImageModels.modelCallback() {
                        public boolean callback(ImageModels.ImageModel d) {
                            return d.albumName.equals(AlbumModel.curAlbum.albumNameUnique);
                        }
                    });
                    getNonChosenNum = getNonChosenNum >= albumSize? albumSize : getNonChosenNum;

                    getNonChosenImageTotal = getNonChosenNum;
                    getNonChosenImageCurr = 0;

                    // getNonChosenImage blocks on each addition, so it must run off the UI thread,
                    // which performs the additions.
                    new Thread(new Runnable() { @Override public void run() {
                        getNonChosenImage();
                        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
                            mSpinner.stop();
                        }});

                        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
                            if(findResizeQueueIndex(1) == -1) {
                                doResize();
                            }

                            chosen = imageList.size();
                            updateTitle();
                            if (mAdapter != null) {
                                mAdapter.updateAllCheck();
                            }
                        }});
                    }}).start();
                }
            }})
            .show();
    }

    /**
     * Walks album indexes from 0 and stops once the list reaches total. Rows not loaded yet are
     * fetched synchronously with Util.getImageSync. Each photo gets the same format test as
     * sizeCheck, but no size test, and is added if not already listed.
     */
    void getNonChosenImage() {
        for (int i = 0; i < AlbumModel.curAlbum.albumSize; i++) {
            if(imageList.size() >= total) break;

            final AlbumModel.Photo photo = mGalleryList.get(i);
            if (photo.fullPath.length() == 0) {
                // The fetched photo is used only for this check and addition; mGalleryList keeps
                // its placeholder.
                AlbumModel.Photo payload = Util.getImageSync(albumID, uriIndex, i);

                boolean formatCheck = true;
                if (payload.fullPath.contains("http://") || payload.fullPath.contains("https://")) {
                    String mimeType;
                    if (payload.fullPath.contains(AppInfo.GooglePhotoTagS) &&
                        payload.fullPath.contains(AppInfo.GooglePhotoTagE)) {
                        int nameS = payload.fullPath.lastIndexOf("|");
                        int nameE = payload.fullPath.lastIndexOf(AppInfo.GooglePhotoTagE);
                        mimeType = payload.fullPath.substring(nameS + 1, nameE);
                    } else {
                        // Create new URI
                        String extension = MimeTypeMap.getFileExtensionFromUrl(payload.fullPath).toLowerCase();
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                    if (mimeType == null || !mimeType.startsWith("image")) {
                        formatCheck = false;
                    }
                }
                if (productGroup.equals("GROUP_CANVAS") &&
                    !payload.fullPath.toLowerCase().contains(".jpg") &&
                    !payload.fullPath.toLowerCase().contains(".jpeg") &&
                    !payload.fullPath.toLowerCase().contains(".png")
                ) {
                    formatCheck = false;
                }

                // The progress counter moves only when a photo is really added. With a target of
                // 18, the fifth addition shows 5 * 100 / 18 = 27 by integer division.
                if (formatCheck == true && addImageOnUiThread(payload)) {
                    getNonChosenImageCurr++;
                    mActivity.runOnUiThread(new Runnable() { @Override public void run() {
                        if(getNonChosenImageTotal == 0){
                            mSpinner.update(100, wordingCurrent.choose_photo_getImage);
                        }else{
                            mSpinner.update(Math.round(getNonChosenImageCurr * 100 / getNonChosenImageTotal), wordingCurrent.choose_photo_getImage);
                        }
                    }});
                }
            } else {
                boolean formatCheck = true;
                if (photo.fullPath.contains("http://") || photo.fullPath.contains("https://")) {
                    String mimeType;
                    if (photo.fullPath.contains(AppInfo.GooglePhotoTagS) &&
                        photo.fullPath.contains(AppInfo.GooglePhotoTagE)) {
                        int nameS = photo.fullPath.lastIndexOf("|");
                        int nameE = photo.fullPath.lastIndexOf(AppInfo.GooglePhotoTagE);
                        mimeType = photo.fullPath.substring(nameS + 1, nameE);
                    } else {
                        // Create new URI
                        String extension = MimeTypeMap.getFileExtensionFromUrl(photo.fullPath).toLowerCase();
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                    if (mimeType == null || !mimeType.startsWith("image")) {
                        formatCheck = false;
                    }
                }
                if (productGroup.equals("GROUP_CANVAS") &&
                    !photo.fullPath.toLowerCase().contains(".jpg") &&
                    !photo.fullPath.toLowerCase().contains(".jpeg") &&
                    !photo.fullPath.toLowerCase().contains(".png")
                ) {
                    formatCheck = false;
                }

                if (formatCheck == true && addImageOnUiThread(photo)) {
                    getNonChosenImageCurr++;
                    mActivity.runOnUiThread(new Runnable() { @Override public void run() {
                        if(getNonChosenImageTotal == 0){
                            mSpinner.update(100, wordingCurrent.choose_photo_getImage);
                        }else{
                            mSpinner.update(Math.round(getNonChosenImageCurr * 100 / getNonChosenImageTotal), wordingCurrent.choose_photo_getImage);
                        }
                    }});
                }
            }
        }
    }

    // Adds an unlisted photo on the UI thread and waits; true when it was added.
    private boolean addImageOnUiThread(final AlbumModel.Photo photo) {
        // The latch makes the worker wait until the UI thread has added the entry, so the next
        // size check in getNonChosenImage sees it. If the wait is interrupted, the interrupt flag
        // is set again and whatever added holds at that moment is returned.
        final boolean[] added = {false};
        final CountDownLatch done = new CountDownLatch(1);
        mActivity.runOnUiThread(new Runnable() { @Override public void run() {
            if (findImageIndex(photo.fullPath) == -1) {
                refreshImageList(photo, 0);
                added[0] = true;
            }
            done.countDown();
        }});
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return added[0];
    }

    // mode - 0:Default, 1:ReplaceMode
    void refreshImageList(final AlbumModel.Photo photo, int mode){
        // Mode 0 takes the last id plus 1, never below initId. For example, with initId 10, an
        // empty list gives 10, a last id of 4 gives 10 and a last id of 12 gives 13. Mode 1 reuses
        // the edited entry's id, or for -999 the id after the last one.
        ImageModels.ImageModel imageModel = new ImageModels.ImageModel();
        if(mode == 0){
            int _idTmp = 0;
            if(imageList.size() > 0){
                _idTmp = imageList.last().id + 1;
            }
            if(imageList.size() == 0 || _idTmp < initId){
                imageModel.id = initId;
            }else{
                imageModel.id = _idTmp;
            }
        }else{
            final int oldId = replaceIdSet[0];
            imageModel.id = (oldId == -999) ? imageList.last().id + 1 : oldId;
        }
        imageModel.fullPath = photo.fullPath;
        imageModel.thumbPath = photo.thumbPath;
        imageModel.original_width = photo.width;
        imageModel.original_height = photo.height;
        imageModel.exifOrientation = photo.orientation;
        imageModel.thumbOrientation = photo.thumbOrientation;
        imageModel.albumName = AlbumModel.curAlbum.albumNameUnique;
        imageModel.isPublic = photo.isPublic;
        // Only mode 0 appends and queues a resize; mode 1 hands the entry to replace, and its
        // caller has already resized it.
        if(mode == 0){
            imageList.add(imageModel);
            resizeQueue.add(new ResizeItem(photo.fullPath, photo.orientation, 0));
        }else{
            imageList.replace(imageModel);
        }
    }

    /**
     * Returns the first entry whose fullPath equals the argument, or -1. Every entry is expected
     * to have a non-null fullPath.
     */
    int findImageIndex(String fullPath) {
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).fullPath.equals(fullPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A request for a row start already queued is not added twice. A new one drops every waiting
     * request (status 0) and then goes last, so only the running request and the newest wait. The
     * fetch starts at once unless one is running.
     */
    void updateGetImagesQueue(int index, int num) {
        int findIndex = -1;
        for (int i = 0; i < getImagesQueue.size(); i++) {
            if (getImagesQueue.get(i).index == index) {
                findIndex = i;
                break;
            }
        }
        if (findIndex == -1) {
            getImagesQueue.add(new GetImageItem(index, num, 0));
            GetImageItem tmpRow = getImagesQueue.get(getImagesQueue.size() - 1);
            for(int i = getImagesQueue.size() - 1; i >= 0; i--) {
                if(getImagesQueue.get(i).status == 0) {
                    getImagesQueue.remove(i);
                }
            }
            getImagesQueue.add(tmpRow);
        }

        if(findGetImagesQueueIndex(1) == -1) {
            getImages();
        }
    }

    /*lifecycle*/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An init failure is thrown into the catch so the app restarts. renderAlbum must run
        // before renderGallery, because the pager's getCount reads mGalleryList, which prepareData
        // creates.
        mView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            if (initFailed) throw new IllegalStateException();
            getPriceInfo();
            renderHeader();
            renderAlbum();
            renderFooter();
            // Render gallery window Below
            renderGallery();

            NewLog("ChoosePhoto", "Photo Ready");
        } catch(Exception e) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                restartApp(activity);
            }
        }

        return mView;
    }

    @Override
    public void onDestroyView () {
        // Adapters are detached and set to null, so async fetch callbacks that check mAdapter or
        // vAdapter for null stop notifying views that are gone.
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
            mAdapter = null;
        }

        if(mViewPager != null) {
            mViewPager.setAdapter(null);
            vAdapter = null;
        }

        super.onDestroyView ();
    }

    /**
     * Takes the country from the active address, or else from the stored geo country. It then
     * scans the product's price table in the app caps: a US row is used unless a row for the
     * user's country is found, which stops the scan. Products outside the list keep the defaults.
     */
    void getPriceInfo() {
        AddressModels addressList = loadAddressList();
        String country = "";
        if (addressList.size() > 0 && addressList.getById(addressList.activeId) != null) {
            country = addressList.getById(addressList.activeId).countryCode;
        } else {
            country = localStorage.getString("geoCountry", "");
        }
        if (AppInfo.appCaps != null) {
            JSONArray priceInfo = null;
            try {
                switch (productName) {
                    case "canvas": case "canvas_US":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info"));
                        break;
                    case "canvas2":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info2"));
                        break;
                    case "canvas3":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info3"));
                        break;
                    case "canvas4": case "canvas4_US":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info4"));
                        break;
                    case "canvas4_USsp":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info4_s"));
                        break;
                    case "canvas_USsp":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info_s"));
                        break;
                    case "canvas5":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info5"));
                        break;
                    case "canvas6":
                        priceInfo = new JSONArray(AppInfo.appCaps.getString("global_price_info6"));
                        break;
                }
                // Products without price info keep the defaults
                for(int i = 0; priceInfo != null && i < priceInfo.length(); i++) {
                    JSONObject dic = priceInfo.getJSONObject(i);
                    String validCode = dic.getString("code");
                    // With country "JP" and rows US then JP, the US values are set first and then
                    // overwritten by JP. With only a US row, the US values stay.
                    if(validCode.equals(country) || validCode.equals("US")) {
                        dollarSign = dic.getString("sign");
                        // Only the last character of the sign is kept.
                        dollarSign = dollarSign.substring(dollarSign.length() - 1);
                        setPrice = (float)dic.getDouble("set");
                        surplusPrice = (float)dic.getDouble("surplus");
                        currencyCode = dic.getString("currency");
                        if (validCode.equals(country)) break;
                    }
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    void renderHeader() {
        Header header = (Header)mView.findViewById(R.id.choose_photo_header);

        // Back and next in the header call the same paths as the system back button and the
        // footer.
        header.setPrevButton(R.string.choose_photo_headerPrev, new Header.HeaderListener() { @Override public void onClick() {
            prevPressed();
        }});

        if (replaceIdSet == null) {
            header.setNextButton(wordingCurrent.choose_photo_headerNext, new Header.HeaderListener() {
                @Override public void onClick() {
                    goNext();
                }});
        }

        // footerView is still null here, so only the header text is set. renderFooter calls
        // updateTitle again for the price line.
        updateTitle();
    }
    /**
     * Builds the header text from chosen and total by product group, then, for groups other than
     * calendar and book, the footer price line. Replace mode shows only the insert or replace
     * text.
     */
    void updateTitle() {
        Header header = (Header) mView.findViewById(R.id.choose_photo_header);
        String text = "";

        if (replaceIdSet == null) {
            if (productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK")) {
                if (chosen == 0) {
                    text = wordingCurrent.choose_photo_headerTitleOtherCover;
                }
                else if (chosen == pageNumMax) {
                    text = wordingCurrent.choose_photo_headerTitleComplete;
                }
                else {
                    if (productGroup.equals("GROUP_CALENDAR")) {
                        // Calendars take two pictures a page. For example, 5 chosen shows page
                        // ceil(5 / 2) = 3, front side, because 5 is odd.
                        int chosenNum = (int) Math.ceil(chosen / 2f);
                        String side = chosen % 2 == 1 ? wordingCurrent.choose_photo_hearderTitleFront : wordingCurrent.choose_photo_hearderTitleBack;
                        text = String.format(Locale.US, wordingCurrent.choose_photo_hearderTitleCalendar, chosenNum, side);
                    }
                    else if (chosen == total - 1) {
                        text = wordingCurrent.choose_photo_headerTitleOtherBackCover;
                    }
                    else {
                        String side;
                        if (productName.equals("book3")) {
                            side = chosen % 2 == 1 ? wordingCurrent.choose_photo_hearderTitleBookRight : wordingCurrent.choose_photo_hearderTitleBookLeft;
                        }
                        else {
                            // Left and right depend on the count's parity, and book3 swaps them.
                            side = chosen % 2 == 0 ? wordingCurrent.choose_photo_hearderTitleBookRight : wordingCurrent.choose_photo_hearderTitleBookLeft;
                        }
                        text = String.format(Locale.US, wordingCurrent.choose_photo_hearderTitleBook, chosen, side);
                    }
                }
                text += "\n" + String.format(Locale.US, wordingCurrent.choose_photo_headerTitleAdd, chosen, total);
            }
            else if (productGroup.equals("GROUP_PHOTOSTICKER")) {
                text = String.format(Locale.US, wordingCurrent.choose_photo_headerTitlePhotosticker, chosen);
            }
            else if (productGroup.equals("GROUP_KEYCHAIN")) {
                String side = chosen % 2 == 0 ? wordingCurrent.choose_photo_hearderTitleFront : wordingCurrent.choose_photo_hearderTitleBack;
                // Keychains take a front and back pair. For example, 3 chosen shows pair 3 / 2 + 1
                // = 2, back side.
                text = String.format(Locale.US, wordingCurrent.choose_photo_headerTitleKeychain, (int) Math.floor(chosen / 2) + 1, side);
            }
            else {
                text = String.format(Locale.US, wordingCurrent.choose_photo_headerTitlePhoto, chosen);
            }

            if(footerView != null && !productGroup.equals("GROUP_CALENDAR") && !productGroup.equals("GROUP_BOOK")) {
                String activePrice = "";

                // Prices get two decimals unless the currency is listed in the app caps
                // currency_limit table, which gives none.
                String formatSpecifier = "%.2f ";
                try {
                    JSONArray currencyLimit = new JSONArray(AppInfo.appCaps.getString("currency_limit"));
                    for (int i = 0; i < currencyLimit.length(); i++) {
                        JSONObject currItem = currencyLimit.getJSONObject(i);
                        if (currItem.getString("currency").equals(currencyCode)) {
                            formatSpecifier = "%.0f ";
                            break;
                        }
                    }
                } catch(JSONException ex) {
                    ex.printStackTrace();
                }

                // Counts prints: a chosen image used in a frame adds that frame's count, three
                // times over for the three icon layouts, and an image in no frame adds 1. The
                // first frame containing the image is the one counted.
                int cntAvailable = 0;
                for(int i = 0; i < imageList.size(); i++) {
                    if(imageList.get(i).chosen) {
                        int imageId = imageList.get(i).id;

                        boolean used = false;
                        for(int j = 0; j < frameList.size(); j++) {
                            ArrayList<Integer> contentImg = frameList.get(j).contentImg;
                            if(contentImg != null && contentImg.indexOf(imageId) != -1) {
                                used = true;
                                boolean iconFrame = false;
                                String borderName = frameList.get(j).layout.borderName;
                                if (borderName.equals("canvas20x20-icon-3x1") ||
                                    borderName.equals("canvas20x30-icon-port3x1") ||
                                    borderName.equals("canvas20x30-icon-land3x1")) {
                                    iconFrame = true;
                                }
                                cntAvailable += !iconFrame ? frameList.get(j).count : 3 * frameList.get(j).count;
                                break;
                            }
                        }

                        if(!used) {
                            cntAvailable += 1;
                        }
                    }
                }
                // Under three prints, the footer shows how many more are needed and the set price;
                // from three up, it shows the surplus price and shines. For example, two unframed
                // picks show "1 more". The part after the first line break is drawn at 75% size.
                if(cntAvailable < 3)
                {
                    if(currencyCode.equals("JPY")) {
                        activePrice = dollarSign + String.format(Locale.US, formatSpecifier, setPrice);
                    }else {
                        activePrice = dollarSign + String.format(Locale.US, formatSpecifier, setPrice);
                    }
                    String fs = String.format(Locale.US, wordingCurrent.choose_photo_footer_more, 3 - cntAvailable, activePrice);
                    SpannableString ss2 = new SpannableString(fs);
                    ss2.setSpan(new RelativeSizeSpan(0.75f), fs.indexOf("\n"), fs.length(), 0);
                    footerView.clearAnimation();
                    footerView.setText(ss2);
                }else {
                    if(currencyCode.equals("JPY")) {
                        activePrice = dollarSign + String.format(Locale.US, formatSpecifier, surplusPrice);
                    }else {
                        activePrice = dollarSign + String.format(Locale.US, formatSpecifier, surplusPrice);
                    }
                    String fs = String.format(Locale.US, wordingCurrent.choose_photo_footer_next, activePrice);
                    SpannableString ss2 = new SpannableString(fs);
                    ss2.setSpan(new RelativeSizeSpan(0.75f), fs.indexOf("\n"), fs.length(), 0);
                    footerView.clearAnimation();
                    footerView.setText(ss2);
                    footerView.startAnimation(AnimationModel.ButtonShineQ());
                }
            }
        } else {
            if (replaceIdSet[0] == -999) {
                text = wordingCurrent.choose_photo_insertImage;
            } else {
                text = wordingCurrent.choose_photo_replaceImage;
            }
        }

        header.setTitle(text);
    }
    /**
     * Tapping the footer is the same as next. Setting the text only works once the view exists, so
     * updateTitle runs again here.
     */
    void renderFooter() {
        footerView = (TextView)mView.findViewById(R.id.choose_photo_footer);
        footerView.setHeight(DimensionInfo.layout.footerHeight);
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearAnimation();
                v.startAnimation(AnimationModel.filterClick());
                goNext();
            }
        });
        updateTitle();
    }

    /**
     * The full-screen gallery starts laid out just below the screen and slides up or down by the
     * page height. When each slide ends, the top margin is set to where the slide left it.
     */
    void renderGallery() {
        int pageHeight = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight;
        mGallery = (FrameLayout)mView.findViewById(R.id.choose_photo_gallery);
        mViewPager = (ViewPager)mView.findViewById(R.id.choose_photo_viewpager);
        vAdapter = new ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(vAdapter);
        FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams)mGallery.getLayoutParams();
        rlParams.height = pageHeight;
        rlParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
        mGallery.setLayoutParams(rlParams);

        showGallery = new TranslateAnimation(0, 0, 0, -pageHeight);
        showGallery.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        showGallery.setInterpolator(new AccelerateInterpolator(1f));
        showGallery.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // A zero-offset, zero-length animation replaces the finished slide before the
                // margin moves the real layout to the header line.
                mGallery.startAnimation(fixFlicker);
                FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams)mGallery.getLayoutParams();
                rlParams.setMargins(0, DimensionInfo.layout.headerHeight, 0, 0);
                mGallery.setLayoutParams(rlParams);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        hideGallery = new TranslateAnimation(0, 0, 0, pageHeight);
        hideGallery.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
        hideGallery.setInterpolator(new AccelerateInterpolator(1f));
        hideGallery.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mGallery.startAnimation(fixFlicker);
                FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams)mGallery.getLayoutParams();
                rlParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mGallery.setLayoutParams(rlParams);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        fixFlicker = new TranslateAnimation(0, 0, 0, 0);
        fixFlicker.setDuration(0);
    }

    /**
     * Sets up the grid and its scroll handling, then fills mGalleryList. List mode mirrors
     * imageList; gallery mode uses placeholders or the album's cached rows, and the saved scroll
     * position is restored.
     */
    void renderAlbum() {
        mRecyclerView = (RecyclerView)mView.findViewById(R.id.choose_photo_content);
        mRecyclerView.setPadding(thumbPadding, thumbPadding, thumbPadding, thumbPadding);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new GridLayoutManager(getContext(), imagePerRow);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new GalleryAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(null);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                mScrollState = scrollState;
                // When scrolling stops, rows recorded during the scroll that have no fetch yet are
                // loaded. If the last row is not after the one before it, scrolling went up and
                // the walk goes backwards from the last row; otherwise it covers the last
                // rowPerPage rows forwards.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Walk the queued rows backwards when scrolling up, otherwise forwards over the last page
                    int it = mQueueList.size() - 1;
                    int dir = 1;
                    if (it > 0 && mQueueList.get(it).rowIndex <= mQueueList.get(it - 1).rowIndex) {
                        dir = -1;
                    } else {
                        // With rowPerPage 7 and ten rows queued in order, the walk covers queue
                        // items 3 to 9. With only four rows, it starts at -3 and the check below
                        // skips the negative items.
                        it = it - rowPerPage + 1;
                    }

                    for (int i = 0; i < rowPerPage; i++) {
                        int djt = it + (i * dir);
                        if (djt >= 0) {
                            final int finalRowIndex = mQueueList.get(djt).rowIndex;
                            if (mQueueList.get(djt).checked == false) {
                                if (Build.VERSION.SDK_INT >= 11) {
                                    new Util.getImage(new Util.getImage.AsyncResponse() {
                                        public void processFinish(AlbumModel.Photo[] output) {
                                            if(output != null){
                                                for (int i = 0; i < output.length; i++) {
                                                    if ((finalRowIndex + i) < mGalleryList.size() && output[i] != null && mAdapter != null) {
                                                        mGalleryList.set(finalRowIndex + i, output[i]);
                                                        mAdapter.notifyItemChanged(finalRowIndex + i);
                                                    }
                                                }
                                            }
                                        }
                                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new customArgs(uriIndex, albumID, finalRowIndex, imagePerRow));
                                } else {
                                    new Util.getImage(new Util.getImage.AsyncResponse() {
                                        public void processFinish(AlbumModel.Photo[] output) {
                                            if(output != null){
                                                for (int i = 0; i < output.length; i++) {
                                                    if ((finalRowIndex + i) < mGalleryList.size() && output[i] != null && mAdapter != null) {
                                                        mGalleryList.set(finalRowIndex + i, output[i]);
                                                        mAdapter.notifyItemChanged(finalRowIndex + i);
                                                    }
                                                }
                                            }
                                        }
                                    }).execute(new customArgs(uriIndex, albumID, finalRowIndex, imagePerRow));
                                }
                            }
                        }
                    }
                    mQueueList.clear();
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Stores roughly the first row's position: the middle visible position minus half
                // a page of rows. With 30 to 44 visible, 3 per row and rowPerPage 7, that is 37 -
                // 7 = 30. Negative results are stored as 0.
                if (mLayoutManager != null) {
                    int position = (mLayoutManager.findFirstVisibleItemPosition() + mLayoutManager.findLastVisibleItemPosition()) / 2;
                    position = position - imagePerRow * (rowPerPage - 2) / 2;
                    if (AlbumModel.curAlbum != null) {
                        AlbumModel.curAlbum.position = position < 0 ? 0 : position;
                    }
                }
            }
        });

        if(albumIndex == -1) {
            prepareData(imageList.size());
        }else{
            prepareData(AlbumModel.curAlbum.albumSize);
            if (AlbumModel.curAlbum.preLoadList.size() > 0) {
                mGalleryList = new ArrayList<>(AlbumModel.curAlbum.preLoadList);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                if (vAdapter != null) {
                    vAdapter.notifyDataSetChanged();
                }
            }
            if(mGalleryList.size() > 0) {
                int gp = AlbumModel.curAlbum.position;
                if (gp >= 0 && gp < mGalleryList.size()) {
                    albumInitPosition = gp;
                    mRecyclerView.scrollToPosition(albumInitPosition);
                } else {
                    albumInitPosition = 0;
                }
            }
        }

        mQueueList = new ArrayList<>();

        // Facebook albums fetch every photo page through the Graph API unless an earlier visit
        // finished the list.
        if (AlbumModel.curAlbumType.equals("Facebook") && !AlbumModel.curAlbum.preLoadListDone) {
            getFBPhotos("", 0);
        }
    }
    /**
     * In list mode each grid item is built from the matching imageList entry. In gallery mode the
     * items are placeholders with empty paths, orientation 1 and valid false. The empty thumbPath
     * marks a row as not loaded for onBindViewHolder, and the empty fullPath blocks taps.
     */
    void prepareData(int size){
        if(mGalleryList != null) {
            mGalleryList.clear();
        }
        mGalleryList = new ArrayList<>();
        if(albumIndex == -1){
            for (int i = 0; i < size; i++) {
                ImageModels.ImageModel iObj = imageList.get(i);
                AlbumModel.Photo photo = new AlbumModel.Photo(iObj.fullPath, iObj.thumbPath, iObj.original_width, iObj.original_height, iObj.exifOrientation, iObj.thumbOrientation, true);
                mGalleryList.add(photo);
            }
        }else{
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    AlbumModel.Photo photo = new AlbumModel.Photo("","",0,0,1,1,false);
                    mGalleryList.add(photo);
                }
            }
        }
        updateLog("Render gallery with size " + size + " from album" + albumIndex);
    }
    void getFBPhotos(final String after, final int offset) {
        // With no token or an expired one, the user is sent back to the album list with
        // AppInfo.refreshAuthToken set.
        if (AccessToken.getCurrentAccessToken() == null || (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().isExpired())) {
            mActivity.runOnUiThread(new Runnable() { @Override public void run() {
                new Alert("alert")
                    .setMsg(String.format(Locale.US, wordingCurrent.alert_token_expired, AlbumModel.curAlbumType))
                    .setLeftButton(wordingCurrent.alert_ok, new Alert.AlertJListener() { @Override public void onClick() {
                        AppInfo.refreshAuthToken = true;
                        navigate("ChooseAlbum", -1);
                    }})
                    .show();
            }});
        }

        else if(!forceStopGetPhotoApi) {
            // Requests photos 100 at a time, using the returned cursor for the next page, and
            // places them from offset, so the second page starts at 100. Each photo takes its
            // first image entry as the full picture and its last as the thumbnail.
            String graphPath = "/" + albumID + "?fields=photos.";
            if (after.length() == 0) graphPath += "limit(100){id,width,height,images,picture}";
            else graphPath += "after(" + after + ").limit(100){id,width,height,images,picture}";
            getPhotosInProgress = true;
            new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        try {
                            JSONObject photos = response.getJSONObject().getJSONObject("photos");
                            JSONArray photoList = photos.getJSONArray("data");
                            int len = photoList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject dic = photoList.getJSONObject(i);
                                JSONArray images = dic.getJSONArray("images");

                                JSONObject obj = images.getJSONObject(0);
                                String fullPath = obj.getString("source");
                                int orientation = 1;
                                int width = obj.getInt("width");
                                int height = obj.getInt("height");
                                // A zero width gives valid false.
                                boolean valid = width > 0;
                                String thumbPath = images.getJSONObject(images.length() - 1).getString("source");
                                // Photos beyond the placeholder count are dropped, so the grid
                                // never grows here.
                                if (offset + i < mGalleryList.size()) {
                                    mGalleryList.set(offset + i, new AlbumModel.Photo(fullPath, thumbPath, width, height, orientation, orientation, valid));
                                    if (mAdapter != null) {
                                        mAdapter.notifyItemChanged(offset + i);
                                    }
                                }
                            }

                            // The flag is cleared before the next page is requested, so goPop and
                            // preCheck can finish between pages. When no next page exists, the
                            // album is marked complete.
                            JSONObject paging = photos.getJSONObject("paging");
                            getPhotosInProgress = false;
                            if (paging.has("next")) {
                                if (!forceStopGetPhotoApi) {
                                    String next = paging.getJSONObject("cursors").getString("after");
                                    getFBPhotos(next, offset + len);
                                }
                            } else {
                                if (AlbumModel.curAlbumIndex < AlbumModel.fbArray.size()) {
                                    AlbumModel.fbArray.get(AlbumModel.curAlbumIndex).preLoadListDone = true;
                                }
                            }
                        } catch (Exception e) {
                            getPhotosInProgress = false;
                        }
                    }
                }
            ).executeAsync();
        }
    }

    /**
     * Fetches further pages while the album has a pagination token, no fetch is running and the
     * screen is not leaving. preLoadNum counts the pages left in this chain; it starts at
     * AppInfo.googlePhotoPreLoadStep, drops by one per page and is zeroed when the token runs out
     * or the screen stops.
     */
    void getPhotosRecursive(int mode) {
        if (AlbumModel.curAlbum.googlePagination.length() > 0 && getPhotosInProgress == false && forceStopGetPhotoApi == false) {
            if (AlbumModel.curAlbum.preLoadNum == 0) {
                AlbumModel.curAlbum.preLoadNum = AppInfo.googlePhotoPreLoadStep;
            }
            getPhotosInProgress = true;
            if(Build.VERSION.SDK_INT >= 11) {
                final int finalMode = mode;
                new Util.getImage(new Util.getImage.AsyncResponse() {
                    public void processFinish(AlbumModel.Photo[] output) {
                        if(output != null){
                            for(int i = 0; i < output.length; i++){
                                if (output[i] != null) {
                                    boolean pushToQueue = true;
                                    // In mode 0 (Google) the first new photo is dropped when its
                                    // path from the last Google Photos start tag equals that of
                                    // the last listed photo, so the same photo is not listed twice
                                    // where pages meet. Mode 1 skips this check.
                                    if (i == 0 && mGalleryList.size() > 0) {
                                        if (finalMode == 0) {
                                            String newPhoto = output[i].fullPath;
                                            String oldPhoto = mGalleryList.get(mGalleryList.size() - 1).fullPath;
                                            int s1 = newPhoto.lastIndexOf(AppInfo.GooglePhotoTagS);
                                            int s2 = oldPhoto.lastIndexOf(AppInfo.GooglePhotoTagS);
                                            if (s1 > 0 && s2 > 0) {
                                                if (newPhoto.substring(s1).equals(oldPhoto.substring(s2))) {
                                                    pushToQueue = false;
                                                }
                                            }
                                        }
                                    }
                                    // Unlike the row fetches, this appends, so the grid and pager
                                    // grow by each page.
                                    if(pushToQueue) mGalleryList.add(output[i]);
                                }
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (vAdapter != null) {
                                vAdapter.notifyDataSetChanged();
                            }
                        }
                        getPhotosInProgress = false;
                        AlbumModel.curAlbum.preLoadNum--;
                        if (AlbumModel.curAlbum.googlePagination.length() == 0) AlbumModel.curAlbum.preLoadNum = 0;
                        if (!forceStopGetPhotoApi) {
                            if (AlbumModel.curAlbum.preLoadNum > 0) getPhotosRecursive(finalMode);
                        }
                        else AlbumModel.curAlbum.preLoadNum = 0;
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new customArgs(uriIndex, albumID, 0, 0, true));
            }else {
                final int finalMode = mode;
                new Util.getImage(new Util.getImage.AsyncResponse() {
                    public void processFinish(AlbumModel.Photo[] output) {
                        if(output != null){
                            for(int i = 0; i < output.length; i++){
                                boolean pushToQueue = true;
                                if (i == 0 && mGalleryList.size() > 0) {
                                    if (finalMode == 0) {
                                        String newPhoto = output[i].fullPath;
                                        String oldPhoto = mGalleryList.get(mGalleryList.size() - 1).fullPath;
                                        int s1 = newPhoto.lastIndexOf(AppInfo.GooglePhotoTagS);
                                        int s2 = oldPhoto.lastIndexOf(AppInfo.GooglePhotoTagS);
                                        if(s1 > 0 && s2 > 0){
                                            if(newPhoto.substring(s1).equals(oldPhoto.substring(s2))){
                                                pushToQueue = false;
                                            }
                                        }
                                    }
                                }
                                if(pushToQueue) mGalleryList.add(output[i]);
                            }
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            if (vAdapter != null) {
                                vAdapter.notifyDataSetChanged();
                            }
                        }
                        getPhotosInProgress = false;
                        AlbumModel.curAlbum.preLoadNum--;
                        if (AlbumModel.curAlbum.googlePagination.length() == 0) AlbumModel.curAlbum.preLoadNum = 0;
                        if (!forceStopGetPhotoApi) {
                            if (AlbumModel.curAlbum.preLoadNum > 0) getPhotosRecursive(finalMode);
                        }
                        else AlbumModel.curAlbum.preLoadNum = 0;
                    }
                }).execute(new customArgs(uriIndex, albumID, 0, 0, true));
            }
        }
    }

    // ViewHolder Start
    class ViewHolder extends RecyclerView.ViewHolder {
        private PicassoView img;
        private PicassoView mag;
        private TextView check;
        private TextView warn;
        private View root;
        private String imagePath;

        private ViewHolder(View rootView) {
            super(rootView);

            root = rootView;
            img = root.findViewById(R.id.choose_photo_img);
            mag = root.findViewById(R.id.choose_photo_mag);
            check = root.findViewById(R.id.choose_photo_check);
            warn = root.findViewById(R.id.choose_photo_warn);
            imagePath = "";
        }
    }
    public class GalleryAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a gridSize square with the thumbnail centred and the magnifier icon in
            // the top-left margin. The check and warning icons start hidden until updateCheck
            // runs.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rootView = inflater.inflate(R.layout.choose_photo_item, parent, false);
            ViewGroup.LayoutParams rvParams = rootView.getLayoutParams();
            rvParams.width = gridSize;
            rvParams.height = gridSize;
            rootView.setLayoutParams(rvParams);

            FrameLayout.LayoutParams imgParam = new FrameLayout.LayoutParams(thumbSize, thumbSize, Gravity.CENTER);
            rootView.findViewById(R.id.choose_photo_img).setLayoutParams(imgParam);
            ((PicassoView)rootView.findViewById(R.id.choose_photo_img)).setSize(thumbSize, thumbSize);

            FrameLayout.LayoutParams magParam = new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.LEFT | Gravity.TOP);
            magParam.setMargins(marginSize, marginSize, 0, 0);
            rootView.findViewById(R.id.choose_photo_mag).setLayoutParams(magParam);
            ((PicassoView)rootView.findViewById(R.id.choose_photo_mag)).setSize(iconSize, iconSize);
            ((PicassoView)rootView.findViewById(R.id.choose_photo_mag)).setSource("/android_asset/misc/magIcon.png");

            TextView TextViewCheck = rootView.findViewById(R.id.choose_photo_check);
            FontManager.markAsIconContainer(TextViewCheck);
            TextViewCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(iconSize * 0.9f));
            TextViewCheck.setPadding(marginSize, marginSize, marginSize, marginSize);
            TextViewCheck.setVisibility(View.INVISIBLE);

            TextView TextViewWarn = rootView.findViewById(R.id.choose_photo_warn);
            FontManager.markAsIconContainer(TextViewWarn);
            TextViewWarn.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(iconSize * 0.9f));
            TextViewWarn.setPadding(marginSize, marginSize, marginSize, marginSize);
            TextViewWarn.setVisibility(View.INVISIBLE);

            return new ViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ViewHolder vholder, int position) {
            final int fPos = position;
            // Only the first cell of each row starts fetches, because one fetch loads imagePerRow
            // photos from that position.
            currIndex = position;

            updateCheck(vholder, position);
            if((position % imagePerRow) == 0) {
                boolean managedRender = false;
                long startTime = 0;

                if(mGalleryList.get(position).thumbPath.length() == 0) {
                    startTime = System.currentTimeMillis() - time;
                    time = System.currentTimeMillis();
                }else{
                    managedRender = true;
                }
                // Rows near the restored position load at once. With albumInitPosition 60 and
                // imagePerPage 21, that covers rows starting from 39 to 81.
                boolean getImageManual = !managedRender && Math.abs(albumInitPosition - position) <= imagePerPage;
                if((startTime > thresholdT && !managedRender)//fast scroll
                    || getImageManual
                ) {
                    if(Build.VERSION.SDK_INT >= 11) {
                        new Util.getImage(new Util.getImage.AsyncResponse() {
                            public void processFinish(AlbumModel.Photo[] output) {
                                if(output != null){
                                    for(int i = 0; i < output.length; i++){
                                        if((fPos + i) < mGalleryList.size() && output[i] != null) {
                                            mGalleryList.set(fPos + i, output[i]);
                                            notifyItemChanged(fPos + i);
                                        }
                                    }
                                }
                            }
                        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new customArgs(uriIndex, albumID, position, imagePerRow));
                    }else{
                        new Util.getImage(new Util.getImage.AsyncResponse() {
                            public void processFinish(AlbumModel.Photo[] output) {
                                if(output != null){
                                    for(int i = 0; i < output.length; i++){
                                        if((fPos + i) < mGalleryList.size() && output[i] != null) {
                                            mGalleryList.set(fPos + i, output[i]);
                                            notifyItemChanged(fPos + i);
                                        }
                                    }
                                }
                            }
                        }).execute(new customArgs(uriIndex, albumID, position, imagePerRow));
                    }
                    managedRender = true;
                }

                // The row is recorded once, so the idle-scroll walk loads it at most once unless a
                // fetch already started.
                boolean alreadyExist = false;
                for(int i = 0; i < mQueueList.size(); i++) {
                    if(mQueueList.get(i).rowIndex == position){
                        alreadyExist = true;
                        break;
                    }
                }
                if(!alreadyExist) {
                    mQueueList.add(new QueueItem(position, managedRender));
                }
            }

            if(mGalleryList.get(position).thumbPath.length() == 0) {
                vholder.img.updatePicassoParam("/android_asset/misc/emptyphoto.png", 1, "/android_asset/misc/emptyphoto.png", 1, "+static");
            } else {
                AlbumModel.Photo photo = mGalleryList.get(position);
                boolean fromCloud = false;
                // In list mode a web photo's thumbnail comes from its local resized file with the
                // first filter suffix, not from the web.
                if (albumIndex == -1) {
                    if ((photo.thumbPath.contains("http://") || photo.thumbPath.contains("https://"))) fromCloud = true;
                }
                if (fromCloud) {
                    String url = imageList.get(position).URL;
                    vholder.img.updatePicassoParam(url + "-" + AppInfo.filterType[0], photo.orientation, url, photo.orientation, "+static");
                } else {
                    vholder.img.updatePicassoParam(photo.thumbPath, photo.thumbOrientation, photo.fullPath, photo.orientation, "+static");
                }
            }

            // Taps are ignored while scrolling, on unloaded cells, and on positions past the list
            // for this mode.
            vholder.img.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                if (mScrollState == RecyclerView.SCROLL_STATE_IDLE && mGalleryList.get(fPos).fullPath.length() > 0) {
                    if (((albumIndex == -1 && fPos < imageList.size()) || (albumIndex >= 0 && fPos < mGalleryList.size()))) {
                        view.startAnimation(AnimationModel.ButtonClick());
                        sizeCheck(fPos);
                    }
                }
            }});

            vholder.mag.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                if (mScrollState == RecyclerView.SCROLL_STATE_IDLE && mGalleryList.get(fPos).fullPath.length() > 0) {
                    if (((albumIndex == -1 && fPos < imageList.size()) || (albumIndex >= 0 && fPos < mGalleryList.size()))) {
                        NewLog("ChoosePhoto", "Show Gallery");
                        view.startAnimation(AnimationModel.ButtonClick());
                        galleryShown = true;
                        mViewPager.setCurrentItem(fPos, false);
                        PageFragment.updateCurrentView(false);
                        mGallery.startAnimation(showGallery);
                        mGallery.setClickable(true);
                    }
                }
            }});

            // For Google (newer API) and public albums, binding the cell one page from the end
            // starts fetching the next pages. With 100 photos and imagePerPage 21, that cell is at
            // position 79.
            if ((
                (AlbumModel.curAlbumType.equals("Google") && AppInfo.useGooglePhotoApi) ||
                (AlbumModel.curAlbumType.equals("Public"))
            ) && (fPos == Math.max(0, mGalleryList.size() - imagePerPage))) {
                getPhotosRecursive(!AlbumModel.curAlbumType.equals("Google") ? 1 : 0);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder vholder) {
            // Pending Picasso loads are cancelled so a late result does not land on the recycled
            // cell. Click listeners are dropped so they do not keep the old position.
            PicassoView.mPicasso.cancelRequest(vholder.img);
            vholder.img.setOnClickListener(null);
            vholder.mag.setOnClickListener(null);
        }

        @Override
        public int getItemCount() {
            return mGalleryList.size();
        }

        /**
         * Refreshes only loaded cells. Cells off screen have no holder and get their icons when
         * bound.
         */
        public void updateAllCheck() {
            for(int i = 0; i < mGalleryList.size(); i++) {
                if (mGalleryList.get(i).fullPath.length() > 0) {
                    ViewHolder vholder = (ViewHolder)mRecyclerView.findViewHolderForAdapterPosition(i);
                    updateCheck(vholder, i);
                }
            }
        }
        public void updateCheck(ViewHolder vholder, int position) {
            // A null holder means the cell is not on screen, so there is nothing to update.
            if (vholder != null) {
                // Update Check Icon
                if (albumIndex != -1) {
                    boolean isChosen = false;
                    for (int j = 0; j < imageList.size(); j++) {
                        if (imageList.get(j).fullPath.equals(mGalleryList.get(position).fullPath)) {
                            isChosen = true;
                            vholder.check.setVisibility(View.VISIBLE);
                            break;
                        }
                    }
                    if (isChosen == false) {
                        vholder.check.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (imageList.get(position).chosen) {
                        vholder.check.setVisibility(View.VISIBLE);
                    } else {
                        vholder.check.setVisibility(View.INVISIBLE);
                    }
                }

                // Update Warn Icon
                int sizeCheck = sizeCheckCore(mGalleryList.get(position).width, mGalleryList.get(position).height, mGalleryList.get(position).fullPath);
                // The warning shows for any size result other than 0 on a loaded photo, so it also
                // shows for photos sizeCheck would accept after confirmation.
                if (sizeCheck != 0 && mGalleryList.get(position).fullPath.length() != 0) {
                    vholder.warn.setVisibility(View.VISIBLE);
                } else {
                    vholder.warn.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
    // ViewHolder End

    // PageFragment Start
    public static class PageFragment extends Fragment {
        static int position;

        /**
         * One full-screen page of the pager. The position is stored in the fragment arguments, so
         * it survives re-creation, and everything else is read through currentContext.
         */
        public static PageFragment getInstance(int pos) {
            PageFragment pageFragment = new PageFragment();
            Bundle args = new Bundle();
            args.putInt("position", pos);
            pageFragment.setArguments(args);
            return pageFragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            position = getArguments().getInt("position");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.gallery_item, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // The page is only built while the screen exists and its gallery list has been made.
            if (getActivity() != null && currentContext != null && currentContext.mGalleryList != null) {
                super.onViewCreated(view, savedInstanceState);

                PicassoView picassoImage = (PicassoView)view.findViewById(R.id.gallery_image);
                picassoImage.setSize(DimensionInfo.layout.pageWidth, DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight);

                TextView textViewCheck = (TextView)view.findViewById(R.id.gallery_check);
                FontManager.markAsIconContainer(textViewCheck);
                textViewCheck.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentContext.checkIconSizeL * 0.9f);
                textViewCheck.setWidth(Math.round(currentContext.checkIconSizeL * 1.25f));
                textViewCheck.setHeight(Math.round(currentContext.checkIconSizeL * 1.25f));

                textViewCheck.setOnClickListener(new android.view.View.OnClickListener() { @Override public void onClick(android.view.View view) {
                    // The check icon acts on the pager's current item rather than on the position
                    // this page was made for.
                    int viewIndex = currentContext.mViewPager.getCurrentItem();
                    if (currentContext.mGalleryList.get(viewIndex).fullPath.length() > 0) {
                        view.startAnimation(AnimationModel.ButtonClick());
                        currentContext.sizeCheck(viewIndex);
                    }
                }});

                TextView textViewWarn = (TextView)view.findViewById(R.id.gallery_warn);
                FontManager.markAsIconContainer(textViewWarn);
                textViewWarn.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentContext.checkIconSizeL * 0.9f);
                textViewWarn.setWidth(Math.round(currentContext.checkIconSizeL * 1.25f));
                textViewWarn.setHeight(Math.round(currentContext.checkIconSizeL * 1.25f));
                textViewWarn.setVisibility(View.INVISIBLE);

                TextView textViewTitle = (TextView)view.findViewById(R.id.gallery_title);
                textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.photoTitleFont);
                textViewTitle.setShadowLayer(DimensionInfo.font.photoTitleFont / 4, 0, 0, getResources().getColor(R.color.black));
                textViewTitle.setPadding(DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, 0, 0);
                textViewTitle.setWidth(DimensionInfo.layout.pageWidth - DimensionInfo.font.unitPadding * 2 - Math.round(currentContext.checkIconSizeL * 1.25f));

                TextView textViewSubTitle = (TextView)view.findViewById(R.id.gallery_subtitle);
                textViewSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.photoSubTitleFont);
                textViewSubTitle.setShadowLayer(DimensionInfo.font.photoSubTitleFont / 4, 0, 0, getResources().getColor(R.color.black));
                textViewSubTitle.setPadding(0, 0, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding);
                textViewSubTitle.setWidth(DimensionInfo.layout.pageWidth - DimensionInfo.font.unitPadding * 2 - Math.round(currentContext.checkIconSizeL * 1.25f));

                int index = getArguments().getInt("position");
                AlbumModel.Photo photo = currentContext.mGalleryList.get(index);

                updateCheck(textViewCheck, textViewWarn, index);

                if(currentContext.galleryShown) {
                    if(photo.fullPath.length() == 0) {
                        // A page with no photo yet asks for a whole page of photos from the start
                        // of its row. For example, index 44 with 3 per row requests from 42.
                        int managedIndex = (int)Math.floor(index / (float)currentContext.imagePerRow) * currentContext.imagePerRow;

                        currentContext.updateGetImagesQueue(managedIndex, currentContext.imagePerPage);
                    }else {
                        boolean fromCloud = false;
                        if(currentContext.albumIndex == -1) {
                            if(photo.thumbPath.contains("http://") || photo.thumbPath.contains("https://")){
                                fromCloud = true;
                            }
                        }

                        if(fromCloud){
                            String url = currentContext.imageList.get(index).URL;
                            picassoImage.updatePicassoParam(url, photo.orientation, url, photo.orientation, "noPlaceholder");
                        }else {
                            String path = photo.fullPath;
                            if (AlbumModel.curAlbumType.equals("Public")) {
                                int lastIndex = path.lastIndexOf(".");
                                if (lastIndex != -1) {
                                    // Public album pages load a sibling file whose name has
                                    // AppInfo.publicThumbName inserted before the extension.
                                    path = path.substring(0, lastIndex) + AppInfo.publicThumbName + path.substring(lastIndex);
                                }
                            }
                            picassoImage.updatePicassoParam(path, photo.orientation, photo.fullPath, photo.orientation, "noPlaceholder");
                        }
                    }

                    if ((
                        (AlbumModel.curAlbumType.equals("Google") && AppInfo.useGooglePhotoApi) ||
                        (AlbumModel.curAlbumType.equals("Public"))
                    ) && (index == Math.max(0, currentContext.mGalleryList.size() - currentContext.imagePerPage))) {
                        currentContext.getPhotosRecursive(!AlbumModel.curAlbumType.equals("Google") ? 1 : 0);
                    }
                }
            }
        }
        /**
         * Becoming visible refreshes the current page and resets its zoom.
         */
        @Override
        public void setUserVisibleHint(boolean visible) {
            super.setUserVisibleHint(visible);
            if (visible) {
                updateCurrentView(false);
            }
        }

        /**
         * Brings the pager's current page in line with the data. While the gallery is open, the
         * index is saved for prevPressed and the album's scroll position. viewOnly false also
         * resets zoom, and the picture reloads only when its source path changed.
         */
        public static void updateCurrentView(boolean viewOnly) {
            if (currentContext != null && currentContext.mViewPager != null && currentContext.vAdapter != null) {
                int selectedIndex = currentContext.mViewPager.getCurrentItem();
                if (currentContext.galleryShown) {
                    currentContext.galleryPosition = selectedIndex;
                    if (AlbumModel.curAlbum != null) {
                        AlbumModel.curAlbum.position = selectedIndex;
                    }
                }

                AlbumModel.Photo photo = currentContext.mGalleryList.get(selectedIndex);
                // registeredFragments holds only pages the adapter has made and not destroyed, so
                // a null means the current page has no fragment yet.
                Fragment frag = currentContext.vAdapter.registeredFragments.get(selectedIndex);
                if (frag != null) {
                     View view = frag.getView();
                     if( view != null ) {
                         PicassoView picassoImage = (PicassoView)view.findViewById(R.id.gallery_image);
                         TextView textViewCheck = (TextView)view.findViewById(R.id.gallery_check);
                         TextView textViewWarn = (TextView)view.findViewById(R.id.gallery_warn);

                         if (!viewOnly) {
                             ZoomLayout zLayout = (ZoomLayout)view.findViewById(R.id.gallery_image_zoom);
                             zLayout.initScaleAndTranslation();
                         }

                         TextView textViewTitle = (TextView)view.findViewById(R.id.gallery_title);
                         TextView textViewSubTitle = (TextView)view.findViewById(R.id.gallery_subtitle);
                         textViewTitle.setText(photo.title);
                         textViewSubTitle.setText(photo.subtitle);

                         updateCheck(textViewCheck, textViewWarn, selectedIndex);

                         String path = photo.fullPath;
                         if (AlbumModel.curAlbumType.equals("Public")) {
                             int lastIndex = path.lastIndexOf(".");
                             if (lastIndex != -1) {
                                 path = path.substring(0, lastIndex) + AppInfo.publicThumbName + path.substring(lastIndex);
                             }
                         }
                         if (picassoImage != null && !picassoImage.getSource().equals(path)) {
                             boolean fromCloud = false;
                             if(currentContext.albumIndex == -1) {
                                 if(photo.thumbPath.contains("http://") || photo.thumbPath.contains("https://"))
                                     fromCloud = true;
                             }
                             if(fromCloud){
                                 String url = currentContext.imageList.get(selectedIndex).URL;
                                 picassoImage.updatePicassoParam(url, photo.orientation, url, photo.orientation, "noPlaceholder");
                             }else {
                                 picassoImage.updatePicassoParam(path, photo.orientation, photo.fullPath, photo.orientation, "noPlaceholder");
                             }
                         }
                     }
                }
            }
        }

        // Update Check Icon in gallery
        public static void updateCheck(TextView textViewCheck, TextView textViewWarn, int position) {
            // Same rule as the grid's updateCheck: the icon turns the main colour when the photo
            // is chosen and deep grey otherwise, and the warning shows for a non-zero size result.
            if(currentContext.albumIndex != -1) {
                boolean isChosen = false;
                for(int j = 0; j < currentContext.imageList.size(); j++) {
                    if(currentContext.imageList.get(j).fullPath.equals(currentContext.mGalleryList.get(position).fullPath)) {
                        isChosen = true;
                        textViewCheck.setTextColor(mContext.getResources().getColor(R.color.colorMain));
                        break;
                    }
                }
                if(isChosen == false) {
                    textViewCheck.setTextColor(mContext.getResources().getColor(R.color.deepGray));
                }
            }else {
                if (currentContext.imageList.get(position).chosen) {
                    textViewCheck.setTextColor(mContext.getResources().getColor(R.color.colorMain));
                }else{
                    textViewCheck.setTextColor(mContext.getResources().getColor(R.color.deepGray));
                }
            }

            int sizeCheck = currentContext.sizeCheckCore(currentContext.mGalleryList.get(position).width, currentContext.mGalleryList.get(position).height, currentContext.mGalleryList.get(position).fullPath);
            if(sizeCheck != 0 && currentContext.mGalleryList.get(position).fullPath.length() != 0) {
                textViewWarn.setVisibility(View.VISIBLE);
            }else{
                textViewWarn.setVisibility(View.INVISIBLE);
            }
        }
    }
    // PageFragment End

    // ViewPagerAdapter Start
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * FragmentStatePagerAdapter keeps only pages near the current one; pages further away are
         * destroyed and made again with getItem.
         */
        public ViewPagerAdapter (FragmentManager fragmentManager) {
            super(fragmentManager);
        }
        @Override
        public Fragment getItem(int position) {
            // The current page is refreshed before each new page is made, so a page a swipe left
            // behind gets its check and picture again.
            PageFragment.updateCurrentView(false);
            return PageFragment.getInstance(position);
        }

        /**
         * Live pages by position, added in instantiateItem and removed in destroyItem, so
         * updateCurrentView can reach the current page's view.
         */
        public SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
        @Override
        public int getCount() {
            // The page count follows mGalleryList, so notifyDataSetChanged after
            // getPhotosRecursive grows the list lets the pager reach the new photos.
            return (mGalleryList.size());
        }
    }
    // ViewPagerAdapter End

    int findResizeQueueIndex(int status) {
        // Returns the first queue index with the given status, or -1. Status 1 is how callers tell
        // that a resize is already running.
        for(int i = 0; i < resizeQueue.size(); i ++) {
            if(resizeQueue.get(i).status == status) {
                return i;
            }
        }
        return -1;
    }
    int findGetImagesQueueIndex(int status) {
        // The same search over getImagesQueue, used to keep one row fetch running at a time.
        for(int i = 0; i < getImagesQueue.size(); i ++) {
            if(getImagesQueue.get(i).status == status) {
                return i;
            }
        }
        return -1;
    }

    void getImages() {
        // Starts the first waiting request. A row start past the album size is dropped without a
        // fetch. Results fill mGalleryList without notifying the grid; the pager's current page is
        // then refreshed, and removeImageQueue moves on to the next request.
        int i = findGetImagesQueueIndex(0);
        if(i != -1) {
            getImagesQueue.get(i).status = 1;
            final int _index = getImagesQueue.get(i).index;
            final int _num = getImagesQueue.get(i).num;

            if(_index < AlbumModel.curAlbum.albumSize){
                if(Build.VERSION.SDK_INT >= 11) {
                    new Util.getImage(new Util.getImage.AsyncResponse() {
                        public void processFinish(AlbumModel.Photo[] output) {
                            if(output != null){
                                for(int i = 0; i < output.length; i ++){
                                    if((_index + i) < mGalleryList.size() && output[i] != null)
                                        mGalleryList.set(_index + i, output[i]);
                                }
                            }
                            PageFragment.updateCurrentView(false);
                            removeImageQueue();
                        }
                    }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new customArgs(uriIndex, albumID, _index, _num));
                }else {
                    new Util.getImage(new Util.getImage.AsyncResponse() {
                        public void processFinish(AlbumModel.Photo[] output) {
                            if (output != null) {
                                for (int i = 0; i < output.length; i++) {
                                    if ((_index + i) < mGalleryList.size() && output[i] != null)
                                        mGalleryList.set(_index + i, output[i]);
                                }
                            }
                            PageFragment.updateCurrentView(false);
                            removeImageQueue();
                        }
                    }).execute(new customArgs(uriIndex, albumID, _index, _num));
                }
            }
            else {
                removeImageQueue();
            }
        }
    }
    void removeImageQueue() {
        // Dropping the running request before calling getImages lets the chain go on, and it ends
        // when no waiting request is left.
        int i = findGetImagesQueueIndex(1);
        if (i != -1) getImagesQueue.remove(i);
        getImages();
    }

    /**
     * The system back button behaves like the header's back button and closes the full-screen
     * gallery first.
     */
    @Override
    public void onBackPressed(){
        prevPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The list is saved on every pause as well, so picks survive even when the screen goes
        // away without going through goPop or preCheck.
        localStorageW.putString(productName + "ImageList", gson.toJson(imageList)).apply();
    }
}
