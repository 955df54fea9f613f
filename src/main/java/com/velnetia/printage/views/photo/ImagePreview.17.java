package com.velnetia.printage.views.photo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import com.squareup.picasso.PicassoTool;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Photo editing page. It tracks the current canvas, the draw and upload states, and the checks
 * that run before an order is uploaded.
 */
public class ImagePreview extends nuPhotoPage {
    RecyclerView mRecyclerViewG;

    CanvasView mCanvas;

    FrameModels frameList;
    AddressModels addressList;
    PaymentModels paymentList;
    FrameModels.FrameModel frameItem;
    OrderModel order;

    PreviewAdapter mAdapterP;
    GalleryAdapter mAdapterG;

    int canvasNum;
    int curFrameOrder;
    int curCanvas;
    boolean drawingUI, drawing, upload, thumbReady;
    boolean canvasPreviewVisible, goCanvasPreview, goRearrangeFirst;
    boolean filterBarVisible, textInputVisible, textSettingVisible;
    boolean thumbGalleryVisible;
    boolean changePage;
    boolean bypassCheck;

    String productName, productGroup;
    String[] pageNameList;
    int imgId, txtId;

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
                                    // entry is opened for correction.
                                    AppInfo.editIndex = paymentStatus == 0 ? -1 : paymentList.activeId;
                                    Util.NewLog("ImagePreview", "Edit Payment");
                                    Main.navigate("PaymentForm", 1);
                                }
                            })
                            .show();

                    if (!canvasPreviewVisible) {
                        toggleCanvasPreview();
                    }
                } else if (addressList.size() == 0) {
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
                                    AppInfo.editIndex = addressStatus == 0 ? -1 : addressList.activeId;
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
}
