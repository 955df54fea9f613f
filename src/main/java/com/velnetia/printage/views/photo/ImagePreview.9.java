package com.velnetia.printage.views.photo;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.OptionText;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreview extends nuPhotoPage {
    static View mView;
    FrameModels frameList;
    String productName;
    Float costPure = null;
    OrderModel order;

    //order summary
    float setPrice, surplusPrice, coupon;
    int meshNum, rewardUsed;
    String couponString,amountMsg,dollarSign,currencyCode;
    boolean currencyTruncate;
    int deliverType;
    String localeCountry;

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
                Boolean landsapcTile = false;
                Float price = 0.0f;
                meshNum = 0;
                // 3x1 tile layouts count as three tiles each
                for (int i = 0; i < frameList.size(); i++) {
                    landsapcTile = frameList.get(i).layout.borderName.equals("canvas20x20-icon-3x1") ||
                            frameList.get(i).layout.borderName.equals("canvas20x30-icon-port3x1") ||
                            frameList.get(i).layout.borderName.equals("canvas20x30-icon-land3x1");

                    if (!landsapcTile) {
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


}
