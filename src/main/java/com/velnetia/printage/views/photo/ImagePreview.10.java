package com.velnetia.printage.views.photo;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.BorderColorInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.nuPhotoPage;
import com.squareup.picasso.PicassoTool;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Editing page for the current product's frames: fills frames with images, swaps replaced images
 * in place, queues frames whose thumbnails must be regenerated, and shows or hides the canvas
 * preview.
 */
public class ImagePreview extends nuPhotoPage {


    int curFrameOrder;

    boolean switchToCover;

    Animation showCanvasPreview, hideCanvasPreivew;
    RecyclerView mRecyclerViewP;
    PreviewAdapter mAdapterP;
    FrameLayout mCanvasPreview;
    LinearLayout buttonBarWrapper;
    ArrayList<Integer> genFrameList;
    boolean thumbReady;
    boolean canvasPreviewVisible;
    boolean thumbGalleryVisible;
    boolean filterBarVisible;
    int defaultBorder;
    boolean goRearrangeFirst;
    int pageNumMax;
    String productName, productGroup;
    String couponString;
    boolean goCanvasPreview;
    ArrayList<FrameModels.FrameModel> emptyFrame;
    boolean thumbUpdate;

    FrameModels.FrameModel frameItem;

    boolean showTapHint;
    boolean showFilterTapHint;

    int[] replaceIdSet;

    /**
     * A list of border ids plus a count; every call here passes one border id and 1.
     */
    class BorderSet {
        ArrayList<Integer> set;
        int setNum;

        BorderSet() {}
        BorderSet(ArrayList<Integer> _set, int _num) {
            set = _set;
            setNum = _num;
        }
    }


    int[] curLayoutSetOdd, curLayoutSetEven;

    FrameModels frameList;

    ImageModels imageList;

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

}
