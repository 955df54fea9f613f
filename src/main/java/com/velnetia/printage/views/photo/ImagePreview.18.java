package com.velnetia.printage.views.photo;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ImagePreview extends nuPhotoPage {
    static View mView;
    FrameModels frameList;
    FrameModels.FrameModel frameItem;
    int canvasNum;
    int curCanvas;
    String productName;
    String productGroup;
    String[] pageNameList;
    boolean quickView;
    ImageModels imageList;
    byte[] cMap;
    ArrayList<ArrayList<Integer>> matchInfo;
    int imgId;
    boolean forceKeepBorderUI;
    Integer[] frameSet;
    int frameSetIndex, curFrameOrder;
    boolean drawing;
    int curCtxIndex;
    BorderBarAdapter mAdapter;
    SubBorderBarAdapter mAdapterS;
    boolean updateAllFrames;
    ArrayList<BorderInfo> curBorderInfo, curBorderInfoCover, curBorderInfoBack;

    class BorderSet {
        ArrayList<Integer> set;
        int setNum;
        BorderSet() {}
        BorderSet(ArrayList<Integer> arrange, int num) {
            set = arrange;
            setNum = num;
        }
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
    void switchOrientation(int newOrientation) {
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
            if (newOrientation == -1) {
                newOrientation = frameItem.layoutId + 1;
            }
            frameItem.layoutId = newOrientation;
            // canvas6 gives every frame the current border and the new layout, then restores the
            // previous current frame. The sub-border icon highlight is refreshed only here.
            if (productName.equals("canvas6")) {
                int prevFrameIndex = curFrameOrder, borderId = frameItem.borderId;
                newOrientation = frameItem.layoutId;
                for (int ii = 0; ii < frameList.size(); ii++) {
                    frameItem = frameList.get(ii);
                    frameItem.uploaded = false;
                    frameItem.thumbNeedUpdate = true;
                    allocateImage(0, ii, true, false, new BorderSet(new ArrayList<>(Arrays.asList(borderId)), 1), newOrientation, 0);
                }
                curFrameOrder = prevFrameIndex;
                frameItem = frameList.get(curFrameOrder);
                if (mAdapterS != null) {
                    mAdapterS.updateIconBackground(prevLayoutId, frameItem.layoutId);
                }
            } else {
                frameItem.uploaded = false;
                frameItem.thumbNeedUpdate = true;
                allocateImage(0, curFrameOrder, true, false, new BorderSet(new ArrayList<>(Arrays.asList(frameItem.borderId)), 1), newOrientation, 0);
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
}
