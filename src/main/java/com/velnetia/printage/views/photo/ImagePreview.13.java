package com.velnetia.printage.views.photo;

import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.components.Picker;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;

public class ImagePreview extends nuPhotoPage {

    static View mView;

    FrameModels frameList;
    CanvasParam canvasParam;
    Picker mCountPicker;
    CanvasView mCanvas;
    Integer[] frameSet;
    FrameModels.FrameModel frameItem;
    ImageModels imageList;
    boolean canvasPreviewVisible;

    int countNum;
    int imgId;
    int curCtxIndex;
    int lastIdInFrame;

    boolean drawingUI, upload;

    ImageModels.ImageModel imageItem;
    ImageModels.ImageModel emptyImage;

    String productGroup;
    String productName;

    String defaultFont;
    FontInfo applyFont;
    long outputSize;

    BorderBarAdapter mAdapter;
    SubBorderBarAdapter mAdapterS;
    FilterBarAdapter mAdapterF;

    RecyclerView mRecyclerViewP;

    boolean canvasCrop;
    float[] canvasExtendRatio;
    int[] canvasExtend;
    String outlineImg;
    boolean updateAllFrames;
    int frameSetIndex;

    int curCanvas, uploadFrameOrder, canvasNum, focusImage, curFrameOrder;
    boolean useDate;
    boolean goCanvasPreview;

    /**
     * Key function for minBy. A lower return value means a better match.
     */
    public interface listCallbackInt {
        int callback(int index);
    }

    class FontInfo {
        int size;
        String font, color, align;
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
            initImg.r = initImg.wf / initImg.w;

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
                        String vienColor = "black";
                        if (AppInfo.productModel.equals("1")) vienColor = "white";
                        outlineImg = "outline/" + layout.outlineName.replace(productName, vienColor + "_" + productName);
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
}
