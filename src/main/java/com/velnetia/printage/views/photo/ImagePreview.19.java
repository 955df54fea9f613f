package com.velnetia.printage.views.photo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.Button;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.components.Picker;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;

public class ImagePreview extends nuPhotoPage {
	boolean footerInit = false;

	void initFooter() {
		LinearLayout footerLayout = (LinearLayout)mView.findViewById(R.id.image_preview_footer);
		LinearLayout.LayoutParams currentLayoutParams;
		// The footer starts hidden, as does the button bar further down.
		footerLayout.setVisibility(View.INVISIBLE);

		currentLayoutParams = (LinearLayout.LayoutParams)footerLayout.getLayoutParams();
		currentLayoutParams.height = DimensionInfo.layout.footerHeight;

		TextView footerLeftText = (TextView)mView.findViewById(R.id.image_preview_footerLeftText);
		// Canvas keeps 25% of the page width for the left area, and every other group keeps 30%.
		int footerLeftWidth = Math.round(DimensionInfo.layout.pageWidth * (productGroup.equals("GROUP_CANVAS") ? 0.25f : 0.30f));

		LinearLayout footerLeftLayout = (LinearLayout)mView.findViewById(R.id.image_preview_footerLeft);
		currentLayoutParams = (LinearLayout.LayoutParams)footerLeftLayout.getLayoutParams();
		currentLayoutParams.width = footerLeftWidth;

		footerLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);

		// Calendar and book show no count. For them the left area opens the rearrange view
		// instead.
		if (productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK")) {
			PicassoView footerLeftIcon = (PicassoView)mView.findViewById(R.id.image_preview_footerLeftIcon);
			footerLeftIcon.setSize(DimensionInfo.layout.footerHeight, DimensionInfo.layout.footerHeight);
			footerLeftIcon.setPadding(DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding);

			footerLeftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					view.startAnimation(AnimationModel.ButtonClick());

					goRearrange();
				}
			});
		} else {
			// count label
			String countTitle = null, countUnit = null;
			switch (productGroup) {
				case "GROUP_PHOTOSTICKER":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitSticker;
					break;
				case "GROUP_PHOTO":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypePhoto;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitPhoto;
					break;
				default:
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitMagnet;
			}
			footerLeftText.setText(countTitle + " " + countNum + " " + countUnit);
		}

		// bottom menu; the border and rotate tabs are always shown
		int tabLength = 0;
		boolean tabFilterEnable   = false;
		boolean tabLayoutEnable   = false;
		boolean tabTextEnable     = false;
		switch (productGroup) {
			case "GROUP_PHOTOSTICKER":
			case "GROUP_CALENDAR":
			case "GROUP_BOOK":
			case "GROUP_PHOTO":
				tabLength       = 4;
				tabLayoutEnable = true;
				tabTextEnable   = true;
				break;
			case "GROUP_MAGNET":
				tabLength       = 3;
				tabLayoutEnable = true;
				break;
			case "GROUP_CANVAS":
				if (AppInfo.filterEnable) {
					tabLength        = 4;
					tabFilterEnable  = true;
				} else {
					tabLength        = 3;
				}
				tabTextEnable    = true;
				break;
			case "GROUP_KEYCHAIN":
				tabLength = 2;
				break;
			default:
				tabLength       = 0;
				tabLayoutEnable = true;
				tabTextEnable   = true;
		}

		// The width left after the left area is split evenly among the tabs. With pageWidth 1080
		// and a non-canvas group (30%), 756 pixels remain, so each of 4 tabs gets 189.
		int tabWidth = (DimensionInfo.layout.pageWidth - footerLeftWidth) / tabLength;

		Button tabFilter;
		if (tabFilterEnable) {
			tabFilter = new Button(getContext(), "/android_asset/imagePreview/filter-white.png", true);
			tabFilter.setListener(new Button.onClickListener() {
				@Override
				public void onClick() {
					// The filter tab stays animated until its first use. That use is stored under
					// "filterUsed", so the animation does not come back on later runs.
					if (!Main.localStorage.getBoolean("filterUsed", false)) {
						Main.localStorageW.putBoolean("filterUsed", true).apply();

						tabFilter.setButtonAnimated(false);
					}

					// An open border bar is closed before the filter bar is toggled.
					if(borderBarVisible) toggleBorderBar();
					toggleFilterBar();

					if(mAdapterF!=null) {
						// The adapter refresh is posted to the UI thread.
						Main.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdapterF.notifyDataSetChanged();
							}
						});
					}
				}
			});

			footerLayout.addView(tabFilter);
			tabFilter.setTag("tabFilter");
			tabFilter.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
			tabFilter.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);

			if (!Main.localStorage.getBoolean("filterUsed", false)) tabFilter.setButtonAnimated(true);
		}

		Button tabBorder = new Button(getContext(), "/android_asset/imagePreview/icon-frame.png", true);
		tabBorder.setListener(new Button.onClickListener() {
			@Override
			public void onClick() {
				// The border bar is only opened when there is more than one border to pick from.
				if (curBorderInfo.size() > 1) {
					toggleBorderBar();
				}
			}
		});

		footerLayout.addView(tabBorder);
		tabBorder.setTag("tabBorderBar");
		tabBorder.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
		tabBorder.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);

		Button tabLayout;
		if (tabLayoutEnable) {
			tabLayout = new Button(getContext(), "/android_asset/imagePreview/icon-layout.png", true);
			tabLayout.setListener(new Button.onClickListener() {
				@Override
				public void onClick() {
					// A layout switch needs at least two layouts for the current border. Otherwise
					// the user gets an alert.
					if (curBorderInfo.get(frameItem.borderId).layouts.size() > 1) {
						switchOrientation(-1);
					} else {
						new Alert("alert")
								.setMsg(WordingModels.wordingCurrent.image_preview_singleLayoutMsg)
								.show();
					}
				}
			});

			footerLayout.addView(tabLayout);
			tabLayout.setTag("tabLayout");
			tabLayout.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
			tabLayout.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);
		}

		Button tabRotate = new Button(getContext(), "/android_asset/imagePreview/icon-rotate.png", true);
		tabRotate.setListener(new Button.onClickListener() {
			@Override
			public void onClick() {
				switchRotation();
			}
		});

		footerLayout.addView(tabRotate);
		tabRotate.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
		tabRotate.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);

		Button tabText = null;
		if (tabTextEnable) {
			// On canvas this tab replaces the image instead of editing text. It marks the first
			// content image for replacement and goes back to the previous page.
			if (productGroup.equals("GROUP_CANVAS")) {
				tabText = new Button(getContext(), "/android_asset/imagePreview/icon-replace.png", true);
				tabText.setListener(new Button.onClickListener() {
					@Override
					public void onClick() {
						new Alert("confirm")
								.setMsg(WordingModels.wordingCurrent.image_preview_switchImage)
								.setLeftButton(WordingModels.wordingCurrent.alert_cancel)
								.setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
									@Override
									public void onClick() {
										Util.updateLog("User click switch image");

										drawing = true;
										ImageModels.setReplaceIdSet(new int[]{imageList.getById(frameItem.contentImg.get(0)).id});

										goPrev(false);
									}
								})
								.show();
					}
				});
			} else {
				tabText = new Button(getContext(), "/android_asset/imagePreview/icon-text.png", true);
				tabText.setListener(new Button.onClickListener() {
					@Override
					public void onClick() {
						// The text editor opens only when the layout has at least one text
						// position. Both text-setting flags are reset first.
						if (frameItem.layout.textPos.size() > 0) {
							textSettingVisible = false;
							textSettingAlreadyHidden = false;

							toggleTextInput(true);
						} else {
							new Alert("alert")
									.setMsg(WordingModels.wordingCurrent.image_preview_no_text_input)
									.show();
						}
					}
				});
			}

			footerLayout.addView(tabText);
			tabText.setTag("tabText");
			tabText.setButtonTextStyle(DimensionInfo.font.footerFont, R.color.white);
			tabText.setButtonSize(tabWidth, DimensionInfo.layout.footerHeight);
		}

		buttonBarWrapper = (LinearLayout)mView.findViewById(R.id.image_preview_button_bar_wrapper);
		FrameLayout.LayoutParams buttonBarWrapperParams = (FrameLayout.LayoutParams)buttonBarWrapper.getLayoutParams();
		// The bar holds five square buttons (rotate, switch, trim, gallery, delete), so it is five
		// button heights wide. The left margin centres it, and the top margin places it just above
		// the filter bar and the footer. With pageWidth 1080 and buttonBarHeight 120, it is 600
		// wide with a 240 left margin.
		buttonBarWrapperParams.width = 5 * buttonBarHeight;
		buttonBarWrapperParams.height = buttonBarHeight;
		buttonBarWrapperParams.setMargins((DimensionInfo.layout.pageWidth - 5 * buttonBarHeight) / 2, DimensionInfo.layout.pageHeight - DimensionInfo.layout.footerHeight - filterBarHeight - buttonBarHeight, 0, 0);
		buttonBarWrapper.setLayoutParams(buttonBarWrapperParams);

		PicassoView buttonBarButtonRotate = (PicassoView)mView.findViewById(R.id.image_preview_rotate_button);
		buttonBarButtonRotate.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				switchRotation();
			}
		});

		PicassoView buttonBarButtonSwitch = (PicassoView)mView.findViewById(R.id.image_preview_switch_button);
		buttonBarButtonSwitch.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonSwitch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				new Alert("confirm")
						.setMsg(WordingModels.wordingCurrent.image_preview_switchImage)
						.setLeftButton(WordingModels.wordingCurrent.alert_cancel)
						.setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
							@Override
							public void onClick() {
								Util.updateLog("User click switch image");

								drawing = true;
								ImageModels.setReplaceIdSet(new int[]{imageList.getById(frameItem.contentImg.get(0)).id});

								goPrev(false);
							}
						})
						.show();
			}
		});

		PicassoView buttonBarButtonTrim = (PicassoView)mView.findViewById(R.id.image_preview_trim_button);
		buttonBarButtonTrim.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonTrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				// The warning toast appears only when trim lines are being turned on. The frame is
				// then redrawn with the new state.
				if(!drawTrimLine) {
					Toast trimWarning = Toast.makeText(Main.mContext, WordingModels.wordingCurrent.image_preview_trimWarn, Toast.LENGTH_SHORT);
					trimWarning.getView().setBackgroundDrawable(getResources().getDrawable(R.drawable.toast_background));
					TextView text = (TextView) trimWarning.getView().findViewById(android.R.id.message);
					text.setTextColor(Color.WHITE);
					trimWarning.show();
				}

				if(!drawTrimLine) {
					drawTrimLine = true;
				} else {
					drawTrimLine = false;
				}

				switchFrame(false);
			}
		});

		PicassoView buttonBarButtonGallery = (PicassoView)mView.findViewById(R.id.image_preview_gallery_button);
		buttonBarButtonGallery.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				toggleThumbGallery();
			}
		});

		PicassoView buttonBarButtonDelete = (PicassoView)mView.findViewById(R.id.image_preview_delete_button);
		buttonBarButtonDelete.setSize(buttonBarHeight, buttonBarHeight);
		buttonBarButtonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.clearAnimation();
				view.startAnimation(AnimationModel.ButtonPressed2());

				new Alert("confirm")
						.setMsg(WordingModels.wordingCurrent.image_preview_deleteImage)
						.setLeftButton(WordingModels.wordingCurrent.alert_cancel)
						.setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
							@Override
							public void onClick() {
								Util.updateLog("User click delete image");

								// Deleting the last remaining frame clears everything. Otherwise
								// only the frame at index 0 is removed.
								if (frameList.size() == 1) {
									clearAll();
								} else {
									clearSingle(0);
								}
							}
						})
						.show();
			}
		});

		buttonBarWrapper.setVisibility(View.INVISIBLE);

		// Set only after every tab and button has been built.
		footerInit = true;
	}

	Picker mCountPicker;
	void initFooterPicker() {
		// count dropdown list
		String countTitle = null, countUnit = null;
		LinearLayout footerLeftLayout = (LinearLayout)mView.findViewById(R.id.image_preview_footerLeft);

		TextView footerLeftText = (TextView)mView.findViewById(R.id.image_preview_footerLeftText);
		footerLeftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);

		if (!productGroup.equals("GROUP_CALENDAR") && !productGroup.equals("GROUP_BOOK")) {
			ArrayList<String> countPickerItem = new ArrayList<>();
			// The items run from "1" to pageNumMax - 1. Item n sits at index n - 1, which is why
			// the initial selection is frameItem.count - 1. With pageNumMax 5 the items are "1" to
			// "4".
			for(int i=1; i<pageNumMax; i++) {
				countPickerItem.add(Integer.toString(i));
			}
			mCountPicker = new Picker(getContext(), countPickerItem, WordingModels.wordingCurrent.image_preview_countPickerTitle, frameItem.count - 1);
			switch (productGroup) {
				case "GROUP_PHOTOSTICKER":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitSticker;
					break;
				case "GROUP_PHOTO":
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypePhoto;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitPhoto;
					break;
				default:
					countTitle = WordingModels.wordingCurrent.image_preview_makeTypeOther;
					countUnit = WordingModels.wordingCurrent.image_preview_makeUnitMagnet;
			}
			footerLeftText.setText(countTitle + " " + countNum + " " + countUnit);

			final String         finalCountTitle        = countTitle;
			final String         finalCountUnit         = countUnit;
			final TextView       finalFooterLeftText    = footerLeftText;
			final ArrayList<String> finalCountPickerItem = countPickerItem;
			footerLeftLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
 					view.startAnimation(AnimationModel.ButtonClick());

					mCountPicker.mPicker.performClick();
				}
			});

			mCountPicker.setListener(new Picker.onItemSelectdListener() {
				@Override
				public void onItemSelected(int pickerOrder) {
					// Selections are ignored while drawing is set. The switch-image action sets it
					// before leaving the page.
					if (!drawing) {
						countNum = Integer.parseInt(finalCountPickerItem.get(pickerOrder));

						// The new count is written to the frame before checkStock runs, so the
						// stock sum includes it. If the check fails, the count saved here is put
						// back, and the label and header are left unchanged.
						int stock = frameItem.count;
						frameItem.count = countNum;

						boolean stockCheck = true;
						if (productGroup.equals("GROUP_MAGNET")) {
							stockCheck = checkStock();
						}
						if (stockCheck) {
							if (productGroup.equals("GROUP_KEYCHAIN")) {
								// Keychain frames come in pairs by canvas index: an even index
								// pairs with the next one and an odd index with the previous one
								// (4 with 5, 5 with 4). The new count is copied to the partner so
								// both halves of a pair always keep the same quantity.
								if (curCanvas%2==0) {
									frameList.get(curCanvas+1).count = frameItem.count;
								} else {
									frameList.get(curCanvas-1).count = frameItem.count;
								}
							}

							finalFooterLeftText.setText(finalCountTitle + " " + countNum + " " + finalCountUnit);
							renderHeader();
						} else {
							frameItem.count = stock;
						}
					}
				}
			});

			footerLeftLayout.addView(mCountPicker);
			// The picker takes no space and is opened only through performClick when the left
			// footer area is tapped.
			mCountPicker.setPickerSize(0, 0);
		}
	}

	/**
	 * Adds up the counts of all frames by borderId into four magnet types and compares each sum
	 * with AppInfo.magnetStock. Every borderId must be 0 to 3. Returns false and shows one alert
	 * at the first type that exceeds its stock, and true otherwise.
	 */
	boolean checkStock() {
		int[] allMagnet = {0, 0, 0, 0};
		int count = 0, magnetType = 0;
		boolean allowQty = false;

		for (int i = 0; i < frameList.size(); i++) {
			FrameModels.FrameModel frameModel = frameList.get(i);
			count = frameModel.count;
			magnetType = frameModel.borderId;
			allMagnet[magnetType] += count;
		}

		for (int mi = 0; mi < 4; mi++) {
			if (allMagnet[mi] > AppInfo.magnetStock[mi]) {
				Util.updateLog("Magnet #" + mi + " number exceed available value");
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_magnet_stock_overflow)
						.show();
				return allowQty;
			}
		}

		return true;
	}

	/**
	 * Same check as checkStock, but the frame at curFrameOrder is counted under curMagnet instead
	 * of its own borderId, so a border change can be tested before it is applied. If type 2 has a
	 * stock of 10, other frames already use 8, and this frame of count 3 moves to type 2, the sum
	 * is 11 and the result is false.
	 */
	boolean checkStockSingle(int curMagnet) {
		int[] allMagnet = {0, 0, 0, 0};
		int count = 0, magnetType = 0;
		boolean allowQty = false;

		for (int i = 0; i < frameList.size(); i++) {
			FrameModels.FrameModel frameModel = frameList.get(i);
			count = frameModel.count;
			magnetType = frameModel.borderId;

			if (i==curFrameOrder) {
				allMagnet[curMagnet] += count;
			} else {
				allMagnet[magnetType] += count;
			}
		}

		for (int mi = 0; mi < 4; mi++) {
			if (allMagnet[mi] > AppInfo.magnetStock[mi]) {
				Util.updateLog("Magnet #" + mi + " number exceed available value");
				new Alert("alert")
						.setMsg(WordingModels.wordingCurrent.image_preview_magnet_stock_overflow)
						.show();
				return allowQty;
			}
		}

		return true;
	}

	int buttonBarHeight;
	LinearLayout buttonBarWrapper;
	boolean borderBarVisible;
	ArrayList<BorderInfo> curBorderInfo;

	FrameModels.FrameModel frameItem;
	ImageModels imageList;

	ImagePreview.FilterBarAdapter mAdapterF;
	String productGroup;
	int filterBarHeight, countNum, pageNumMax;

	int curCanvas, curFrameOrder;
	boolean drawTrimLine;

	FrameModels frameList;

	boolean textSettingVisible, textSettingAlreadyHidden, drawing;

	static View mView;
}
