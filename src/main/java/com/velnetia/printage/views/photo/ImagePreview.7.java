package com.velnetia.printage.views.photo;
import android.content.Context;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Button;
import com.velnetia.printage.components.CustomSwitch;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.Option;
import com.velnetia.printage.components.OptionText;
import com.velnetia.printage.components.TextInput;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AddressModels;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.PaymentModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagePreview extends nuPhotoPage {
	static View mView;
	Animation fixFlicker;
	GestureDetector gestureDetectorP;
	Animation hideCanvasPreivew;
	PreviewAdapter mAdapterP;
	CanvasView mCanvas;
	FrameLayout mCanvasPreview;
	RecyclerView mRecyclerViewP;
	LinearLayout rootLayout;
	Animation showCanvasPreview;
	String dollarSign;
	float setPrice;
	float surplusPrice;
	String currencyCode;
	boolean currencyTruncate;
	String couponString;
	int meshNum;
	String productName;
	int canvasPreviewHeight;
	boolean showTapHint;
	boolean showFilterTapHint;
	AddressModels addressList;
	PaymentModels paymentList;
	int deliverType;

	void initCanvasPreview() {
		showTapHint = true;
		// The tap hint is shown again on every init. The filter hint is persisted and defaults to
		// shown.
		showFilterTapHint = Main.localStorage.getBoolean("tapHintFilter", true);

		Header header1 = (Header) mView.findViewById(R.id.canvas_preview_header);
		header1.setPrevButton(R.string.canvas_preview_headerPrev, new Header.HeaderListener() {
			@Override
			public void onClick() {
				goPrev(false);
			}
		}).setTitle(WordingModels.wordingCurrent.canvas_preview_headerTitle).setNextButton(R.string.canvas_preview_headerNext, new Header.HeaderListener() {
			@Override
			public void onClick() {
				// Cleanup runs before navigate, so the page is left with the list saved, the
				// canvas freed and this product's stored image path cleared.
				saveList();
				stopKeyboardListener();
				mCanvas.freeCanvas();
				Main.localStorageW.remove(productName + "ImagePath").apply();
				Util.NewLog("ImagePreview", "Go QnA");
				Main.navigate("QnA", 1);
			}
		});

		View v = mView.findViewById(R.id.canvas_preview_content);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
		// The content area gets what is left of the page, for example 1920 - 150 - 400 - 150 =
		// 1220 px.
		layoutParams.height = DimensionInfo.layout.pageHeight - DimensionInfo.layout.headerHeight - canvasPreviewHeight - DimensionInfo.layout.footerHeight;
		v.setLayoutParams(layoutParams);
		v.setPadding(0, 0, 0, 0);

		gestureDetectorP = new GestureDetector(getContext(), new LongPressListener());
		mRecyclerViewP = (RecyclerView) mView.findViewById(R.id.canvas_preview_list);
		mRecyclerViewP.setHasFixedSize(false);
		// One span in a horizontal grid gives a single scrolling row.
		mRecyclerViewP.setLayoutManager(new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false));
		mAdapterP = new PreviewAdapter();
		// Stable ids need the adapter's getItemId to return a distinct id for each item.
		mAdapterP.setHasStableIds(true);
		mRecyclerViewP.setAdapter(mAdapterP);

		mCanvasPreview = (FrameLayout) mView.findViewById(R.id.image_preview_canvas_preview);
		FrameLayout.LayoutParams previewParams = (FrameLayout.LayoutParams) mCanvasPreview.getLayoutParams();
		previewParams.width = DimensionInfo.layout.pageWidth;
		previewParams.height = DimensionInfo.layout.pageHeight;
		previewParams.setMargins(0, 0, 0, 0);
		mCanvasPreview.setLayoutParams(previewParams);

		// Type 0 is Animation.ABSOLUTE, so this moves the preview up by exactly pageHeight pixels.
		// The end handler then sets the top margin to 0, so the view stays where the animation
		// left it.
		showCanvasPreview = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, 0.0F, 0, -DimensionInfo.layout.pageHeight);
		showCanvasPreview.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
		showCanvasPreview.setInterpolator(new AccelerateInterpolator(1.0F));
		showCanvasPreview.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override//避免出现页面闪烁情况
			public void onAnimationEnd(Animation animation) {
				// Both end handlers start a zero-length animation before moving the margin, to
				// avoid the flicker where the view draws at its old place for one frame between
				// the animation ending and the new layout taking effect.
				mCanvasPreview.startAnimation(fixFlicker);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCanvasPreview.getLayoutParams();
				layoutParams.setMargins(0, 0, 0, 0);
				mCanvasPreview.setLayoutParams(layoutParams);
			}
		});

		hideCanvasPreivew = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, 0.0F, 0, DimensionInfo.layout.pageHeight);
		hideCanvasPreivew.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
		hideCanvasPreivew.setInterpolator(new AccelerateInterpolator(1.0F));
		hideCanvasPreivew.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override//避免出现页面闪烁情况
			public void onAnimationEnd(Animation animation) {
				mCanvasPreview.startAnimation(fixFlicker);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCanvasPreview.getLayoutParams();
				// The top margin of pageHeight parks the preview fully below the page, matching
				// where the hide animation ends.
				layoutParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
				mCanvasPreview.setLayoutParams(layoutParams);
			}
		});

		// Both listeners above read this field, so it must be assigned before either animation can
		// finish.
		fixFlicker = new TranslateAnimation(0, 0.0F, 0, 0.0F, 0, 0.0F, 0, 0.0F);
		fixFlicker.setDuration(0L);

		rootLayout = (LinearLayout) mView.findViewById(R.id.canvas_preview_content_item);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item;
		Info info;
		OptionText optionText;
		Option option;
		Button button;

		Info info1 = new Info(getContext(), "EMPTYINFO", true);
		info1.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv));
		rootLayout.addView(info1);

		// Payment item
		item = inflater.inflate(R.layout.option_item, null);
		FrameLayout content = (FrameLayout) item.findViewById(R.id.option_content);
		optionText = new OptionText(getContext(), R.string.user_info);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		content.addView(optionText);
		String paymentStr;
		if (paymentList.size() > 0) {
			PaymentModels.PaymentModel restoreModel = paymentList.getById(paymentList.activeId);
			// The family-name-first order without a prefix applies only when both the receiver
			// country and the locale country are JP. Any other combination uses the prefix with
			// the given name first.
			paymentStr = Main.localStorage.getString("receiverCountry", "JP").equals("JP") && Main.localStorage.getString("localeCountry", "").equals("JP") ?
					restoreModel.lastName + " " + restoreModel.firstName :
					WordingModels.wordingCurrent.canvas_preview_payment_prefix + restoreModel.firstName + " " + restoreModel.lastName;
			paymentStr += ", " + restoreModel.email.trim();
		} else {
			paymentStr = WordingModels.wordingCurrent.canvas_preview_payment;
		}
		optionText = new OptionText(getContext());
		Util.parseHTML(paymentStr, optionText);
		// The left padding of 0.75 optionHeight, for example 90 px for 120 px, keeps the text
		// clear of the icon added first in the same FrameLayout.
		optionText.setPadding(Math.round(DimensionInfo.layout.optionHeight * 0.75F), 0, 0, 0);
		content.addView(optionText);
		optionText = new OptionText(getContext(), R.string.chevronRight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextColor(getResources().getColor(R.color.darkGray));
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
		content.addView(optionText);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.NewLog("ImagePreview", "Edit Payment");
				AnimationModel.backgroundTransition((View) v.getParent());
				// With no saved entries, the user goes to the form to create one. Otherwise the
				// user goes to the editor.
				if (paymentList.size() == 0) {
					Main.navigate("PaymentForm", 1);
				} else {
					Main.navigate("EditPayment", 1);
				}
			}
		});
		rootLayout.addView(item);

		// Shipping item
		item = inflater.inflate(R.layout.option_item, null);
		content = (FrameLayout) item.findViewById(R.id.option_content);
		// This tag and the ones below are string keys. Renaming one breaks any lookup by that
		// string.
		content.setTag("Shipping2Text");
		optionText = new OptionText(getContext(), R.string.address_card);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		content.addView(optionText);
		String addressStr;
		if (addressList.size() > 0) {
			AddressModels.AddressModel restoreModel = addressList.getById(addressList.activeId);
			// The JP format lists the name, then prefecture fields, city and country. The other
			// format lists the city before the state fields and leaves out the country.
			if (Main.localStorage.getString("receiverCountry", "JP").equals("JP") && Main.localStorage.getString("localeCountry", "").equals("JP")) {
				addressStr = restoreModel.lastName + " " + restoreModel.firstName;
				if (restoreModel.stateSelect.length() > 0) {
					addressStr += ", " + restoreModel.stateSelect;
				}
				if (restoreModel.stateInput.length() > 0) {
					addressStr += ", " + restoreModel.stateInput;
				}
				if (restoreModel.city.length() > 0) {
					addressStr += ", " + restoreModel.city;
				}
				addressStr += ", " + restoreModel.country;
			} else {
				addressStr = WordingModels.wordingCurrent.canvas_preview_shipping_prefix + restoreModel.firstName + " " + restoreModel.lastName;
				if (restoreModel.city.length() > 0) {
					addressStr += ", " + restoreModel.city;
				}
				if (restoreModel.stateSelect.length() > 0) {
					addressStr += ", " + restoreModel.stateSelect;
				}
				if (restoreModel.stateInput.length() > 0) {
					addressStr += ", " + restoreModel.stateInput;
				}
			}
		} else {
			addressStr = WordingModels.wordingCurrent.canvas_preview_shipping;
		}
		optionText = new OptionText(getContext());
		Util.parseHTML(addressStr, optionText);
		optionText.setPadding(Math.round(DimensionInfo.layout.optionHeight * 0.75F), 0, 0, 0);
		content.addView(optionText);
		optionText = new OptionText(getContext(), R.string.chevronRight, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		FontManager.markAsIconContainer(optionText);
		optionText.setTextColor(getResources().getColor(R.color.darkGray));
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
		content.addView(optionText);
		content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.NewLog("ImagePreview", "Edit Address");
				AnimationModel.backgroundTransition((View) v.getParent());
				if (addressList.size() == 0) {
					Main.navigate("Shipping", 1);
				} else {
					Main.navigate("EditAddress", 1);
				}
			}
		});
		rootLayout.addView(item);

		// Delivery switch
		item = inflater.inflate(R.layout.option_item, null);
		item.setTag("switchWrapper");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), R.string.shipping_fast);
		FontManager.markAsIconContainer5N(optionText);
		optionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		content.addView(optionText);
		optionText = new OptionText(getContext());
		// Locale.US keeps the decimal separator as '.' whatever the device locale is.
		Util.parseHTML(String.format(Locale.US, WordingModels.wordingCurrent.canvas_preview_shipping_fast, AppInfo.shippingFastPrice), optionText);
		optionText.setPadding(Math.round(DimensionInfo.layout.optionHeight * 0.75F), 0, 0, 0);
		content.addView(optionText);
		CustomSwitch deliverSwitch = new CustomSwitch(getContext(), deliverType == 1, Gravity.RIGHT);
		deliverSwitch.setListener(new CustomSwitch.onCheckedChangedListener() {
			@Override
			public void onCheckedChanged(boolean isChecked) {
				// The value 1 stores fast delivery. A change in shipping changes the totals, so a
				// non-empty coupon is checked again only when coupons are enabled.
				deliverType = isChecked ? 1 : 0;
				Main.localStorageW.putInt("shippingOption", deliverType).apply();
				updateOrderSummary();
				if (couponString.trim().length() > 0 && AppInfo.couponEnable) {
					checkCouponQuick();
				}
			}
		});
		content.addView(deliverSwitch);
		rootLayout.addView(item);

		String deliveryStr = getDeliveryInfo();
		Info info2 = new Info(getContext(), WordingModels.wordingCurrent.canvas_preview_price_info, deliveryStr, true);
		info2.setTag("deliverText");
		info2.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv2));
		rootLayout.addView(info2);

		// 注文概要
		// Item
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), "");
		optionText.setTag("itemNum");
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTag("itemCost");
		content.addView(optionText);
		rootLayout.addView(item);

		// Reward
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		item.setTag("rewardText");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), "");
		optionText.setTextColor(getResources().getColor(R.color.colorMain));
		optionText.setTag("rewardTextContent");
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTextColor(getResources().getColor(R.color.colorMain));
		optionText.setTag("rewardCost");
		content.addView(optionText);
		rootLayout.addView(item);

		// Discount
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		item.setTag("couponText");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), WordingModels.wordingCurrent.canvas_preview_couponDiscount);
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTag("couponCost");
		content.addView(optionText);
		rootLayout.addView(item);

		// Tax & shipping
		item = inflater.inflate(R.layout.option_item, null);
		option = (Option) item.findViewById(R.id.option);
		option.setHeight(Math.round(DimensionInfo.layout.optionHeight * 0.75F));
		item.setTag("taxText");
		content = (FrameLayout) item.findViewById(R.id.option_content);
		content.setBackgroundDrawable(null);
		optionText = new OptionText(getContext(), WordingModels.wordingCurrent.canvas_preview_tax_info);
		content.addView(optionText);
		optionText = new OptionText(getContext(), "", Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		optionText.setTag("taxCost");
		content.addView(optionText);
		rootLayout.addView(item);

		TextView footerBtn = (TextView) mView.findViewById(R.id.canvas_preview_footer);
		footerBtn.startAnimation(AnimationModel.ButtonShineQ());
		footerBtn.setTag("footerButton");
		footerBtn.setHeight(DimensionInfo.layout.footerHeight);
		footerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);

		footerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.clearAnimation();
				v.startAnimation(AnimationModel.filterClick());
				// With fewer than three meshNum, the footer sends the user back instead of
				// forward.
				if (meshNum < 3) {
					goPrev(false);
				} else {
					goNext();
				}
			}
		});

		// Coupon
		if (AppInfo.couponEnable) {
			info = new Info(getContext(), WordingModels.wordingCurrent.canvas_preview_coupon, true);
			info.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_tinv2));
			rootLayout.addView(info);

			View v1 = inflater.inflate(R.layout.option_item, null);
			content = (FrameLayout) v1.findViewById(R.id.option_content);
			TextInput textInput = new TextInput(getContext(), WordingModels.wordingCurrent.canvas_preview_coupon_input, Gravity.LEFT | Gravity.CENTER_VERTICAL, couponString);
			textInput.setTextInputWidth(Math.round(DimensionInfo.layout.pageWidth * 0.6F));
			textInput.setListener(new TextInput.textChangeListener() {
				@Override//监听到输入框文字改变 记录到couponString 和 localStorage.couponCode中
				public void onTextChanged(String text) {
					couponString = text;
					Main.localStorageW.putString("couponCode", couponString).apply();
				}
			});
			content.addView(textInput);
			button = new Button(getContext(), WordingModels.wordingCurrent.canvas_preview_checkCoupon, Gravity.RIGHT);
			button.setButtonTextStyle(Math.round(DimensionInfo.font.footerFont * 0.9F), R.color.colorMain);
			button.setListener(new Button.onClickListener() {
				@Override//点击 提交按钮
				public void onClick() {
					Util.dismissKeyboard();//关闭键盘
					checkCoupon(true);//验证优惠券
				}
			});
			content.addView(button);

			rootLayout.addView(v1);
		}

		String currentCountry;
		// The active address's country wins. Without one, the geo country is used, which is empty
		// if it was never stored.
		if (addressList.size() > 0 && addressList.getById(addressList.activeId) != null) {
			currentCountry = addressList.getById(addressList.activeId).countryCode;
		} else {
			currentCountry = Main.localStorage.getString("geoCountry", "");
		}

		// Without appCaps, the price fields and toUSDRatio keep whatever values they already had.
		if (AppInfo.appCaps != null)
			try {
				JSONArray ja = null;
				// productName must be one of these cases. Any other value leaves ja null, and only
				// JSONException is caught below.
				switch (productName) {
					case "canvas":
					case "canvas_US":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info"));
						break;
					case "canvas_USsp":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info_s"));
						break;
					case "canvas2":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info2"));
						break;
					case "canvas3":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info3"));
						break;
					case "canvas4":
					case "canvas4_US":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info4"));
						break;
					case "canvas4_USsp":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info4_s"));
						break;
					case "canvas5":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info5"));
						break;
					case "canvas6":
						ja = new JSONArray(AppInfo.appCaps.getString("global_price_info6"));
						break;
				}

				JSONObject cj;
				String countryCode;
				// Prefer the entry of the current country, falling back to the US entry
				for (int i = 0; i < ja.length(); i++) {
					cj = ja.getJSONObject(i);
					countryCode = cj.getString("code");
					if (countryCode.equals(currentCountry) || countryCode.equals("US")) {
						dollarSign = cj.getString("sign");
						// Only the last character of the sign is kept, so "US$" becomes "$". The
						// sign must be non-empty, because substring(-1) throws.
						dollarSign = dollarSign.substring(dollarSign.length() - 1);
						setPrice = (float) cj.getDouble("set");
						surplusPrice = (float) cj.getDouble("surplus");
						currencyCode = cj.getString("currency");
						// This is a global. Changing country here changes the ratio for every
						// other reader of AppInfo.
						AppInfo.toUSDRatio = (float) cj.getDouble("value");
						if (countryCode.equals(currentCountry)) break;
					}
				}

				// If no currency_limit entry matches currencyCode, currencyTruncate keeps its
				// previous value.
				ja = new JSONArray(AppInfo.appCaps.getString("currency_limit"));
				String currency;
				for (int i = 0; i < ja.length(); i++) {
					cj = ja.getJSONObject(i);
					currency = cj.getString("currency");
					if (currency.equals(currencyCode)) {
						currencyTruncate = cj.getBoolean("truncate");
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}

	//监听器
	class LongPressListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// This sets the page's longPress flag. Nothing here clears it.
			longPress = true;//告诉别人长按了
		}
	}
}
