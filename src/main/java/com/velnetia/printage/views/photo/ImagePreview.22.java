package com.velnetia.printage.views.photo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreview extends nuPhotoPage {
    ArrayList<BorderInfo> curBorderInfo;

    class BorderInfo {
        String image;
        int net;
        String imagePure;
        ArrayList<String> subBorder;
        int useCalendar;
        ArrayList<FrameModels.Layout> layouts;
    }

    class FontInfo {
        String font, color, align;
        int size;
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // show the border bar when there are several borders and the filter bar is hidden
            if (curBorderInfo.size() > 1 && !filterBarVisible) {
                toggleBorderBar();
            }
            // Returning true consumes the double tap even when the border bar is not toggled.
            return true;
        }
    }

    class LongPressListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            longPress = true;
        }
    }

    public interface listCallback {
        boolean callback(FrameModels.FrameModel i);
    }

    public interface listCallbackInt {
        int callback(int i);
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

    class FitResult {
        int fitId, userFitId, lastId;

        FitResult(int fitId, int userFitId, int lastId) {
            this.fitId = fitId;
            this.userFitId = userFitId;
            this.lastId = lastId;
        }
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

    // count for how many times to set transaction status
    int setTxStatusNum;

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

    // count for how many times to set transaction count
    int setTxCountNum;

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

    int sendMailCount;
    int sendMailMax;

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

    boolean uploadLogDone;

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

    class CanvasParam {
        public int width, height;
        public float borderRatio;
        public int widthJS, heightJS;
        public int widthRot, heightRot;
        public float outlineRatio;
        public int maxWidthPreview;
        public int maxHeightPreview;
    }

    // amount is sent without converting to cents
    boolean currencyTruncate;

    // for Credit card payment
    String currencyCode;
    String userStripeId;

    String stripeIdempotencyKey;

    // set by the long press gesture
    boolean longPress = false;

    OrderModel order;

    String couponString;

    boolean filterBarVisible;

    boolean canvasPreviewVisible;

    void initDimensionInfo() {
    }

    void initNaviBarPicker() {
    }

    void initTrimSwitcher() {
    }

    void toggleBorderBar() {
    }

    native void basicFilter(Bitmap _src, int bri, int con, int ink, int sat, Context activityContext);

    native byte[] specialFilter(Bitmap _src, String type, int threshold, int brush, int blurAmp, int productType, int oilIail, byte[] lensMap, Context activityContext);
}
