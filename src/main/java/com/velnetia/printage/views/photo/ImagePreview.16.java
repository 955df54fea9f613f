package com.velnetia.printage.views.photo;
import android.os.Bundle;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.velnetia.printage.Main;
import com.velnetia.printage.components.Alert;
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
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreview extends nuPhotoPage {
	OrderModel order;
	int deliverType;
	AddressModels addressList;
	PaymentModels paymentList;
	ImageModels imageList;
	FrameModels frameList;
	String uploadPath;
	int meshNum;
	int rewardUsed;
	String currencyCode;
	String couponString;
	String productGroup;
	String sharerId;
	Animation showStripeWrapper;
	int imgId;
	String amountMsg;
	String productName;
	String stripeIdempotencyKey;
	boolean useDate;
	boolean uploadLogDone;
	FrameLayout mStripeWrapper;
	String parseError;

	void updateOrder() {
		int pCount = ProductInfo.curProduct.price.baseNum;
		float pPrice = ProductInfo.curProduct.price.basePrice;
		// Each slot is built as a comma-joined list with one entry per frame, in frame order, so
		// every list lines up by index.
		String orderStr[] = {"", "", "", "", "", "", "", "", "", ""};
		//orderStr order
		//filename array
		//duplicate number array
		//image ISO array
		//model name array
		//original width array
		//original height array
		//date time array
		//style id array
		//crop matrix array / text content
		//calendar start month / canvas default border
		int totalImg = 0;
		for (int i = 0 ; i < frameList.size() ; i ++)
		{
			totalImg += frameList.get(i).count;
			// Filenames are the frame index padded to three digits: 000.jpg, 001.jpg and so on.
			orderStr[0] += String.format("%03d.jpg", i);
			orderStr[1] += frameList.get(i).count;
			orderStr[2] += frameList.get(i).image_ISO.get(0);
			orderStr[3] += frameList.get(i).model_name.get(0);
			orderStr[4] += frameList.get(i).original_width.get(0);
			orderStr[5] += frameList.get(i).original_height.get(0);
			orderStr[6] += frameList.get(i).date_time.get(0);
			orderStr[7] += frameList.get(i).layout.sid;
			if (productGroup.equals("GROUP_CANVAS") && frameList.get(i).transformImg.size() > 0)
			{
				FrameModels.FrameModel.TransformImg imgTransform = frameList.get(i).transformImg.get(0);
				int imgOrientation = frameList.get(i).rotateImg.get(0);
				int img_id = frameList.get(i).contentImg.get(0);
				float ratio = imageList.getById(img_id).ratio;
				float xPos = imgTransform.x / ratio;
				float yPos = imgTransform.y / ratio;
				// Orientation 1 or 3 is a quarter turn, so the original width and height swap
				// before the crop is clipped.
				float imgOriW = imgOrientation == 1 || imgOrientation == 3 ? frameList.get(i).original_height.get(0) : frameList.get(i).original_width.get(0);
				float imgOriH = imgOrientation == 1 || imgOrientation == 3 ? frameList.get(i).original_width.get(0) : frameList.get(i).original_height.get(0);
				// The crop is scaled back to original pixels by dividing by ratio, then clipped so
				// it never runs past the image edge.
				float widthImg = xPos + imgTransform.w / ratio > imgOriW ? imgOriW - xPos : imgTransform.w / ratio;
				float heightImg = yPos + imgTransform.h / ratio > imgOriH ? imgOriH - yPos : imgTransform.h / ratio;
				if (AppInfo.filterEnable)
				{
					FrameModels.FrameModel.FilterParams filterImg;
					// filterImg is padded with default FilterParams up to index imgId, so the get
					// below cannot go out of range.
					if (frameList.get(i).filterImg.size() <= imgId)
					{
						for (int c = frameList.get(i).filterImg.size() ; c <= imgId ; c ++)
							frameList.get(i).filterImg.add(new FrameModels.FrameModel.FilterParams());
					}
					filterImg = frameList.get(i).filterImg.get(imgId);
					// Locale.US keeps a dot as the decimal mark on every device. The rotation is
					// sent in radians, so orientation 1 becomes 1.570796.
					orderStr[8] += String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f,%.6f,%d,%d,%d,%d,%s,%d", xPos, yPos, widthImg, heightImg, imgOrientation * Math.PI / 2, filterImg.brightness, filterImg.contrast, filterImg.saturation, filterImg.temperature,	filterImg.type, filterImg.strength);
				}
				else
					orderStr[8] += String.format(Locale.US, "%.2f,%.2f,%.2f,%.2f,%.6f", xPos, yPos, widthImg, heightImg, imgOrientation * Math.PI / 2);
			}
			else if (frameList.get(i).contentTxt.size() > 0)
			{
				orderStr[8] += frameList.get(i).contentTxt.get(0).text;
			}
			if (i < frameList.size() - 1)
			{
				orderStr[0] += ",";
				orderStr[1] += ",";
				orderStr[2] += ",";
				orderStr[3] += ",";
				orderStr[4] += ",";
				orderStr[5] += ",";
				orderStr[6] += ",";
				orderStr[7] += ",";
				// Each canvas entry already holds commas, so canvas frames are joined with "@";
				// other groups use "<<;%;>>" between entries.
				if (productGroup.equals("GROUP_CANVAS"))
					orderStr[8] += "@";
				else
					orderStr[8] += "<<;%;>>";
			}
		}
		// addNum of 0 is treated as 1 because the loops below step by setNum, and a step of 0
		// would never end.
		int setNum = ProductInfo.curProduct.price.addNum == 0 ? 1 : ProductInfo.curProduct.price.addNum;
		if (productGroup.equals("GROUP_PHOTO") && totalImg >= ProductInfo.curProduct.price.discountBase && ProductInfo.curProduct.price.discountMode == 2)
		{
			// The first pCount frames are covered by basePrice; after that, one in every setNum
			// frames is charged, times its copy count. For example, with baseNum 1, addNum 2 and 5
			// frames, frames 1 and 3 are charged.
			for (int i = pCount; i < frameList.size() ; i += setNum)
			{
				pPrice += (ProductInfo.curProduct.price.addPrice - ProductInfo.curProduct.price.discount) * frameList.get(i).count;
			}
		}
		else if ((productGroup.equals("GROUP_PHOTOSTICKER") || productGroup.equals("GROUP_CANVAS")) && totalImg >= ProductInfo.curProduct.price.discountBase && ProductInfo.curProduct.price.discountMode == 1)
		{
			// This replaces pPrice outright, so basePrice is dropped. For example, addPrice 100,
			// discount 20, discountBase 3 and 5 images give 100 + 2 * 80 = 260.
			pPrice = ProductInfo.curProduct.price.addPrice + (totalImg - ProductInfo.curProduct.price.discountBase) * (ProductInfo.curProduct.price.addPrice - ProductInfo.curProduct.price.discount);
		}
		else if (productGroup.equals("GROUP_KEYCHAIN"))
		{
			// Keychains are priced per pair, and integer division drops an odd last image: 5
			// images make 2 pairs.
			int pairCount = totalImg / 2;
			if (pairCount >= ProductInfo.curProduct.price.discountBase && ProductInfo.curProduct.price.discountMode == 1)
				pPrice = ProductInfo.curProduct.price.addPrice + (pairCount - ProductInfo.curProduct.price.discountBase) * (ProductInfo.curProduct.price.addPrice - ProductInfo.curProduct.price.discount);
			else
				pPrice = ProductInfo.curProduct.price.addPrice * pairCount;
		}
		else
		{
			for (int i = pCount; i < frameList.size() ; i += setNum)
			{
				pPrice += ProductInfo.curProduct.price.addPrice * frameList.get(i).count;
			}
		}
		if (productGroup.equals("GROUP_CALENDAR"))
		{
			orderStr[9] += AppInfo.calendarInfo.startYear;
			// The calendar start is the year followed by the month padded to two digits, so month
			// 3 becomes "03".
			orderStr[9] += String.format("%02d", AppInfo.calendarInfo.startMonth);
		}
		else if (productName.equals("canvas2") || productName.equals("canvas4") || productName.equals("canvas4_US") || productName.equals("canvas_USsp"))
			orderStr[9] = Integer.toString(Main.localStorage.getInt(productName + "DefaultBorder", 0));
		int uselunar = productGroup.equals("GROUP_CALENDAR") ? (AppInfo.calendarInfo.useLunar ? 1 : 0) : useDate ? 1 : 0;
		int productNo = ProductInfo.curProduct.productId == 33 ? 0 : ProductInfo.curProduct.productId == 501 || ProductInfo.curProduct.productId == 502 ? 50 : ProductInfo.curProduct.productId;
		order.product = productNo;
		order.product_num = 1;
		order.image_number = frameList.size();
		order.image_filename = orderStr[0];
		order.image_path = uploadPath;
		order.duplicate_num = orderStr[1];
		order.image_ISO = orderStr[2];
		order.model_name = orderStr[3];
		order.original_width = orderStr[4];
		order.original_height = orderStr[5];
		order.date_time = orderStr[6];
		order.style_id = orderStr[7];
		order.caption = orderStr[8];
		order.print_datetime = uselunar;
		order.calendar1_stmonth = orderStr[9];
		order.product_model = AppInfo.productModel;
		// cost and count are only set here in cart mode. Otherwise order.cost keeps the value it
		// already has, and uploadOrder uses that value as the amount.
		if (AppInfo.forceNoCanvasPreview) {
			order.cost = (int)Math.floor(pPrice);
			order.count = totalImg;
		}
		order.mode = 0;
		order.merge_order_id = "";
	}


	void uploadOrder() {
		// A fresh order id is made for every upload. Every failure path below makes another one,
		// so a retry never reuses an id the server has already seen.
		order.initOrderId();
		int dType = deliverType;
		// Shipping falls back to type 0 when the print count is above usShipNum or when no
		// shipping choice is shown.
		if (meshNum > AppInfo.usShipNum || !AppInfo.showShippingChoice)
			dType = 0;
		// In cart mode, contact details come from local storage, no payment is taken (amount 0),
		// and the receiver country falls back to the stored geoCountry, then to "US".
		if (AppInfo.forceNoCanvasPreview) {
			order.product_num = 1;
			order.uname = Main.localStorage.getString("userFirstName", "");
			order.uname_l = Main.localStorage.getString("userLastName", "");
			order.utel = "";
			order.umail = Main.localStorage.getString("userEmail", "").trim();
			order.rec_name = "";
			order.rec_name_l = "";
			order.rec_address = "";
			order.rec_phone = "";
			order.rec_country = Main.localStorage.getString("receiverCountry", "").length() > 0 ? Main.localStorage.getString("receiverCountry", "") : Main.localStorage.getString("geoCountry", "US");
			order.rec_company = "";
			order.rec_county = "";
			order.rec_zip = "";
			order.ship_way = dType;
			order.tel_country = "";
			order.tx_status = 13;
			order.tx_type = 20;
			order.amount = 0;
			order.bank_id = "";
			order.item_number = "";
			order.deliver_fee = "";
			order.amount_msg = amountMsg;
			order.receipt_no = "";
			order.cpid = "";
			order.coin_used = "";
			order.coin_add = "";
			order.prime_join = 0;
			order.prime_cnt = 0;
			order.prime_cnt_add = "";
		}
		else {
			PaymentModels.PaymentModel pItem = paymentList.getById(paymentList.activeId);
			AddressModels.AddressModel aItem = addressList.getById(addressList.activeId);
			order.uname = pItem.firstName;
			order.uname_l = pItem.lastName;
			order.utel = aItem.phone;
			order.umail = pItem.email.trim();
			order.rec_name = aItem.firstName;
			order.rec_name_l = aItem.lastName;
			order.rec_address = aItem.address1;
			order.rec_address2 = aItem.address2;
			order.rec_city = aItem.city;
			// A "+" and the country phone code are added only when the number has no "+" yet.
			order.rec_phone = aItem.phone.contains("+") ? aItem.phone : "+" + aItem.phoneCode + aItem.phone;
			order.rec_country = aItem.countryCode;
			order.rec_company = aItem.stateSelectCode;
			// The selected state is used when there is one; otherwise the free-typed state is
			// used.
			order.rec_county = aItem.stateSelectE.length() == 0 ? aItem.stateInput : aItem.stateSelectE;
			order.rec_zip = aItem.zipCode;
			order.ship_way = dType;
			order.tel_country = "";
			order.tx_status = 0;
			order.tx_type = 20;
			order.amount = order.cost;
			order.bank_id = "";
			order.item_number = "";
			order.deliver_fee = Float.toString(0);
			order.amount_msg = amountMsg;
			order.receipt_no = "";
			order.cpid = couponString;
			order.coin_used = Float.toString(0);
			order.coin_add = "";
			order.prime_join = 0;
			order.prime_cnt = 0;
			order.prime_cnt_add = "+0";
		}
		int pubCnt = 0;
		for (int i = 0; i < imageList.size(); ++i) {
			if (imageList.get(i).isPublic ) ++pubCnt;
		}
		Map<String, String> params = new HashMap<>(62);
		params.put("app", order.app);
		params.put("order_id", order.order_id);
		params.put("app_index", order.app_index);
		params.put("product", Integer.toString(order.product));
		params.put("product_num", Integer.toString(order.product_num));
		params.put("uname", order.uname);
		params.put("uname_l", order.uname_l);
		params.put("utel", order.utel);
		params.put("umail", order.umail);
		params.put("rec_name", order.rec_name);
		params.put("rec_name_l", order.rec_name_l);
		params.put("rec_address", order.rec_address);
		params.put("rec_address2", order.rec_address2);
		params.put("rec_city", order.rec_city);
		params.put("rec_phone", order.rec_phone);
		params.put("rec_country", order.rec_country);
		params.put("rec_company", order.rec_company);
		params.put("rec_county", order.rec_county);
		params.put("rec_zip", order.rec_zip);
		params.put("ship_way", Integer.toString(order.ship_way));
		params.put("tel_country", order.tel_country);
		params.put("image_number", Integer.toString(order.image_number));
		params.put("image_filename", order.image_filename);
		params.put("image_path", order.image_path);
		params.put("duplicate_num", order.duplicate_num);
		params.put("image_ISO", order.image_ISO);
		params.put("model_name", order.model_name);
		params.put("original_width", order.original_width);
		params.put("original_height", order.original_height);
		params.put("date_time", order.date_time);
		params.put("style_id", order.style_id);
		params.put("caption", order.caption);
		params.put("tx_status", Integer.toString(order.tx_status));
		params.put("tx_type", Integer.toString(order.tx_type));
		params.put("print_datetime", Integer.toString(order.print_datetime));
		params.put("amount", Float.toString(order.amount));
		params.put("ver_no", order.ver_no);
		params.put("device", order.device);
		params.put("os_ver", order.os_ver);
		params.put("bank_id", order.bank_id);
		params.put("item_number", order.item_number);
		params.put("onemore", order.onemore);
		params.put("style_ver", Integer.toString(order.style_ver));
		params.put("merge_order_id", order.merge_order_id);
		params.put("deliver_fee", order.deliver_fee);
		params.put("amount_msg", order.amount_msg);
		params.put("mode", Integer.toString(order.mode));
		params.put("receipt_no", order.receipt_no);
		params.put("cpid", order.cpid);
		params.put("coin_used", order.coin_used);
		params.put("coin_add", order.coin_add);
		params.put("prime_join", Integer.toString(order.prime_join));
		params.put("prime_cnt", Integer.toString(order.prime_cnt));
		params.put("prime_cnt_add", order.prime_cnt_add);
		params.put("calendar1_stmonth", order.calendar1_stmonth);
		params.put("product_model", order.product_model);
		params.put("resp", Integer.toString(AppInfo.comp_resp));
		params.put("currency", currencyCode);
		params.put("user_id", AppInfo.uniqueId);
		params.put("sharer_id", sharerId);
		params.put("tile_used", Integer.toString(rewardUsed));
		params.put("bank_name", Main.localStorage.getString("FBAdString", ""));
		// No public images are sent as an empty string, not "0".
		params.put("public_count", pubCnt > 0 ? Integer.toString(pubCnt) : "");
		// The Stripe idempotency key is tied to this order id, so a repeated charge for the same
		// order reuses the key.
		stripeIdempotencyKey = order.order_id;
		Main.mSpinner.start(WordingModels.wordingCurrent.spinner_uploadOrder);
		Util.updateLog("Upload order");
		Util.ajax(new Util.ajaxArgs(ServerURL.SET_ORDER_INFO_SERVER, params, null, 1), new Util.ajaxCallback() {
			@Override
			public void complete() {
			}

			@Override
			public void timeout(int status) {
				Main.mSpinner.stop();
				Util.updateLog("Upload order with internet timeout");
				order.initOrderId();
				abortUpload();
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderNetworkErrorMsg)
						.show();
			}

			@Override
			public void error(int status) {
				Main.mSpinner.stop();
				Util.updateLog("Upload order with internet error");
				order.initOrderId();
				abortUpload();
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderNetworkErrorMsg)
						.show();
			}

			@Override
			public void success(String result) {
				parseError = result;
				boolean hasError = false;
				try {
					Util.NewLog("ImagePreview", "Upload Order");
					JSONArray jsArray = new JSONArray(result);
					JSONObject jsObj = (JSONObject) jsArray.get(0);
					// The server answers with a JSON array. A nonzero flag in its first object
					// means the order was rejected.
					if (jsObj.getInt("flag") != 0) {
						sendErrorOrderMail(0);

						hasError = true;
						Util.NewLog("ImagePreview", "Upload Order Flag1");
					} else {
						Main.mSpinner.stop();
						String prevOrderString = Main.localStorage.getString("orderList", "");
						// orderList keeps every uploaded order id as one comma-separated string.
						prevOrderString += prevOrderString.length() > 0 ? ("," + order.order_id) : (order.order_id);
						Main.localStorageW.putString("orderList", prevOrderString);
						Main.localStorageW.apply();
						if (AppInfo.forceNoCanvasPreview) {
							new Alert("alert")
								.setMsg(WordingModels.wordingCurrent.image_preview_addToCartMsg)
								.setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
									@Override
									public void onClick() {
										AppInfo.orderFinish = true;
										clearDB();
									}
								}).show();
							sendEmail();
						}
						else {
							Util.NewLog("ImagePreview", "Go PayPal");
							uploadLogDone = false;
							if (getContext() != null) {
								// Analytics values are converted to USD by dividing by toUSDRatio.
								// The Firebase event then multiplies that by currency_ratio and
								// tags it TWD.
								double val = order.amount / AppInfo.toUSDRatio;
								AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
								Bundle params = new Bundle();
								params.putString("fb_currency", "USD");
								logger.logEvent("fb_mobile_initiated_checkout", val, params);
								if (AppInfo.useAppsFlyer) {
									Map<String, Object> afPara = new HashMap<String, Object>();
									afPara.put("af_price", val);
									afPara.put("af_currency", "USD");
									AppsFlyerLib.getInstance().trackEvent(getContext(), "af_initiated_checkout", afPara);
								}
								Bundle paramsF = new Bundle();
								paramsF.putString("currency", "TWD");
								paramsF.putDouble("value",val * AppInfo.currency_ratio);
								Main.mFirebaseAnalytics.logEvent("begin_checkout", paramsF);
							}

							// A zero amount skips the card form entirely and marks the transaction
							// paid right away.
							if (order.amount > 0) {
								updateStripeWrapper();
								mStripeWrapper.startAnimation(showStripeWrapper);
							} else {
								setTxStatus();
								Util.NewLog("PayPayPal", "Zero Pay");
								String transStr = WordingModels.wordingCurrent.pay_pay_pal_paymentSuccess;
								new Alert("alert")
									.setMsg(transStr)
									.setLeftButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
										@Override
										public void onClick() {
											showReviewRequest();
										}
									})
									.show();
							}
						}
					}
				} catch (JSONException e) {
					hasError = true;
					sendErrorOrderMail(1);
					Util.NewLog("ImagePreview", "Upload Order ParseError");
					e.printStackTrace();
				}
				// A nonzero flag and a parse failure both end up here, so the spinner, the new
				// order id and the error alert are handled in one place.
				if (hasError) {
					Main.mSpinner.stop();
					Util.updateLog("Upload order error");
					order.initOrderId();
					abortUpload();
					new Alert("alert")
							.setMsg(WordingModels.wordingCurrent.image_preview_uploadOrderErrorMsg)
							.show();
				}
			}

			@Override
			public void onProgress(int per) {

			}

		});
	}
}
