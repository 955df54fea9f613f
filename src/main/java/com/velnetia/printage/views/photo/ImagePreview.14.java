package com.velnetia.printage.views.photo;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ImagePreview extends nuPhotoPage {
    //utility
    static View mView;
    Gson gson;

    OrderModel order;
    String productGroup;
    ImageModels imageList;
    FrameModels frameList;
    FrameModels.FrameModel frameItem;
    ImageModels.ImageModel imageItem;
    int[] imageSet;
    int imgId;
    int curCtxIndex;
    String couponString;
    boolean userEditMode;
    //flag
    @SuppressWarnings("CanBeFinal")
    boolean upload = false;
    boolean drawing = false;
    boolean updateAllFrames;
    boolean updateBorder;
    boolean forceKeepBorderUI;
    boolean textSettingVisible;
    boolean showFilterAfterDraw;
    //index
    int frameSetIndex;
    int focusFrame = 0;
    int focusImage;
    int uploadFrameOrder;
    //upload setting
    int pageNumMin;
    int pageDelta;
    String uploadPath;
    boolean changePage = false;
    Integer[] frameSet;
    //filter adapter
    FilterBarAdapter mAdapterF;
    GalleryAdapter mAdapterG;
    //border setting
    ArrayList<BorderInfo> curBorderInfo;
    boolean borderBarVisible;

    //preview
    boolean canvasPreviewVisible = false;
    long switchStart;
    long switchDiff;

    String productName;

    //new preview adapter
    RecyclerView mRecyclerViewP;
    PreviewAdapter mAdapterP;
    boolean goCanvasPreview;
    ArrayList<Integer> genFrameList;
    int curFrameOrder;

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
                frameList.forEach(__ -> __.uploaded = false);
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
                boolean noTextSticker = productGroup.equals("GROUP_PHOTOSTICKER") && frameList.findIndex(__ -> {
                    if (__.contentTxt.size() == 0) {
                        return true;
                    } else return __.contentTxt.get(0).text.length() == 0;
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
                ArrayList<FrameModels.FrameModel> emptyFrames = frameList.filter(__ -> __.contentImg.subList(0, __.imgAreas.size()).indexOf(-1) != -1);
                ArrayList<FrameModels.FrameModel> uncheckedFrames = frameList.filter(__ -> !__.checked);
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
                                    curFrameOrder = frameList.findIndex(__ -> __.contentTxt.size() == 0 || __.contentTxt.get(0).text.length() == 0);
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
        for (int __ = 0; __ < frameList.size(); __++) {
            frameItem = frameList.get(__);
            ArrayList<Integer> contentImg = frameItem.contentImg;
            boolean suspicious = false;
            for (int ____ = 0; ____ < frameItem.imgAreas.size(); ____++) {
                imageItem = imageList.getById(contentImg.get(____));
                if (imageItem == null) {
                    // deleteCurrentImage reads frameItem and imgId from fields, so both must be
                    // set before the call.
                    imgId = ____;
                    deleteCurrentImage();
                    suspicious = true;
                }
            }
            if (suspicious) {
                suspiciousFrame.add(__);
            }
        }
        if (suspiciousFrame.size() > 0) {
            Util.updateLog("Corrupt images found");
            String errorList = "" + (suspiciousFrame.get(0) + pageDelta);
            for (int __ = 1; __ < suspiciousFrame.size(); __++) {
                errorList += "、" + (suspiciousFrame.get(__) + pageDelta);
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
            for (int __ = 0; __ < imageSet.length; __++) {
                imageSet[__] = contentImg.get(__);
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
                imageList.remove(__ -> __.id == tmpImage.id);
            }
            frameList.remove(__ -> __.id == frameItem.id);
            frameItem = null;
            // Keeps curFrameOrder in range when it now points one past the end.
            if (curFrameOrder == frameList.size()) {
                curFrameOrder--;
            }
            updateFrameInCanvas();
            // Every remaining frame is marked for re-upload and thumbnail refresh, not only those
            // near the removed one.
            frameList.forEach(__ -> {
                __.uploaded = false;
                __.thumbNeedUpdate = true;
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
}
