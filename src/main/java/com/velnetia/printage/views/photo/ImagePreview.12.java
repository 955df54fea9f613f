package com.velnetia.printage.views.photo;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.BorderColorInfo;
import com.velnetia.printage.models.ClipInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;
import java.util.Arrays;

public class ImagePreview extends nuPhotoPage {
    ArrayList<ImagePreview.BorderInfo> curBorderInfo;
    ArrayList<ImagePreview.BorderInfo> curBorderInfoBack;
    ArrayList<ImagePreview.BorderInfo> curBorderInfoCover;
    ArrayList<ImagePreview.BorderInfo> curBorderInfoPage;
    ImagePreview.BorderSet curBorderSet;
    int[] curLayoutSetEven;
    int[] curLayoutSetOdd;
    FrameModels.FrameModel frameItem;
    Integer[] frameSet;
    ImageModels.ImageModel imageItem;
    int[] imageSet;
    ImagePreview.BorderBarAdapter mAdapter;
    CanvasView mCanvas;
    int[] outlineInfo;
    boolean userEditMode;
    String productGroup;
    int textContentUnitHeight;
    int defaultBorder;
    ImageModels.ImageModel emptyImage;
    int[] textScroll;
    long switchStart;
    long switchDiff;
    boolean goCanvasPreview;
    int curFrameOrder;
    int imgId;
    int txtId;
    int lastIdInFrame;
    int curCtxIndex;
    boolean upload;
    String borderPath;
    boolean drawing;
    int pageNumMax;
    int canvasNum;
    ArrayList<Integer[]> frameInCanvas;
    int curCanvas;
    int frameSetIndex;
    boolean updateAllFrames;
    int[] clipInfo;
    int focusFrame;
    int focusImage;
    boolean updateBorder;
    float[] addOnInfo;
    boolean forceKeepBorderUI;
    boolean canvasCrop;
    float[] canvasExtendRatio;
    ImageModels imageList;
    FrameModels frameList;
    ImagePreview.CanvasParam canvasParam;

    class FitResult {
        int fitId;
        int userFitId;
        int lastId;

        FitResult(int f, int u, int l) {
            fitId = f;
            userFitId = u;
            lastId = l;
        }
    }

    class BorderSet {
        ArrayList<Integer> set;
        int setNum;

        BorderSet() {
        }

        BorderSet(ArrayList<Integer> s, int n) {
            set = s;
            setNum = n;
        }
    }

    class BorderInfo {
        String image;
        String imagePure;
        ArrayList<FrameModels.Layout> layouts;
        int net;
        ArrayList<String> subBorder;
        int useCalendar;
    }

    /**
     * Returns layout indexes into borderInfo.layouts; fitId and userFitId stay -1 when nothing
     * matches.
     */
    FitResult findFitLayout(ImagePreview.BorderInfo borderInfo, String type, boolean userDefined, boolean autoMode, int userId, int imageCount) {
        int layoutNum = borderInfo.layouts.size();
        FrameModels.Layout curLayout = frameItem.layout;
        ArrayList<Integer> fitMatch = new ArrayList<>();
        ArrayList<Integer> sideMatch = new ArrayList<>();
        ArrayList<Integer> layoutSet = new ArrayList<>();
        int fitId = -1;
        int sideFit = -1;
        int lastId;

        // First collect available layout
        if (userId == -1) {
            if (productGroup.equals("GROUP_CALENDAR")) {
                // Single-image calendar borders take their candidates from the odd or even preset
                // by image count; other borders use every layout.
                if (imageCount != 0 && borderInfo.layouts.get(0).imgPos.size() <= 1) {
                    if (imageCount % 2 == 1) {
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
            if (userId >= layoutNum) {
                // Wraps an out-of-range user choice, e.g. userId 7 with 5 layouts selects layout
                // 2.
                userId = userId % layoutNum;
            }
            layoutSet.clear();
            layoutSet.add(userId);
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
            // Rotates among equal matches by image count, e.g. 3 matches and imageCount 4 pick the
            // second match.
            fitId = fitMatch.get(imageCount % fitMatch.size());
        }
        if (sideMatch.size() > 0) {
            lastId = sideMatch.get(imageCount % sideMatch.size());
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
                    // Factor r * 3 / (2r + 1), e.g. r = 1.5 gives 4.5 / 4 = 1.125. Layout sids not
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
}
