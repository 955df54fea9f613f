package com.velnetia.printage.views.photo;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.components.Picker;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Preview page for one frame, with page navigation, editing of text fields and styles, control of
 * the page count and a check for low resolution.
 */
public class ImagePreview extends nuPhotoPage {
	ImageModels imageList;
	FrameModels frameList;

	ImageModels.ImageModel imageItem;
	FrameModels.FrameModel frameItem;

	FrameLayout mTextWrapper, filterWrapper;
	LinearLayout mTextSetting;

	Animation hideTextInput, showTextInput, hideTextSetting, showTextSetting, fixFlicker;
	Picker mColorPicker, mSizePicker, mFontPicker, mAlignPicker, mPageNumPicker;
	ArrayList<String> mColorPickerItem, mSizePickerItem, mAlignPickerItem, mPageNumPickerItem;
	/**
	 * This view is static, so it is shared by every instance of the page.
	 */
	static View mView;
	int textInputHeight, textInputUnitHeight, borderBarWidth, borderBarSubWidth, borderIconSize;
	int countElementSize, pageNumMax;
	int canvasTopMargin;
	boolean textInputVisible, textSettingVisible, filterBarVisible, isKeyboardShow;
	int mKeyboardHeight, txtId, curFrameOrder, imgId;
	String productName, productGroup;
	FontInfo applyFont;

	CanvasParam canvasParam;

	/**
	 * Scoring function for minBy; the item with the lowest score is taken.
	 */
	public interface listCallbackInt {
		int callback(int item);
	}

	/**
	 * Holds the style last applied to all frames by textSettingApplyAll.
	 */
	class FontInfo {
		String align;
		String color;
		String font;
		int size;
	}

	void initNaviBar() {
		// The navigation bar is centred on the preview height. For example, with a height of 800
		// and a bar of 100, the top margin is the border widths plus 350 plus canvasTopMargin.
		int wrapperHeight = canvasParam.maxHeightPreview;
		int naviHeight = Math.round(DimensionInfo.layout.pageWidth * 0.15f);

		FrameLayout naviBar = (FrameLayout) mView.findViewById(R.id.image_preview_navibar_wrapper);
		ViewGroup.LayoutParams params = naviBar.getLayoutParams();
		params.width = DimensionInfo.layout.pageWidth;
		params.height = naviHeight;
		((FrameLayout.LayoutParams)params).setMargins(0, borderBarWidth + borderBarSubWidth + (wrapperHeight / 2) - naviHeight / 2 + canvasTopMargin, 0, 0);

		TextView naviPre = (TextView) mView.findViewById(R.id.image_preview_naviPre);
		FontManager.markAsIconContainer(naviPre);

		int paddingSize = Math.round(DimensionInfo.layout.pageWidth * 0.068f);
		naviPre.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		naviPre.setWidth(DimensionInfo.font.footerFont + paddingSize);
		naviPre.setPadding(5, 0, 0, 0);
		naviPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Navigation is ignored while the filter bar is open and visible.
				if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) {
					v.startAnimation(AnimationModel.ButtonClick());
					navigatePrev();
				}
			}
		});

		TextView naviNext = (TextView) mView.findViewById(R.id.image_preview_naviNext);
		FontManager.markAsIconContainer(naviNext);
		naviNext.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
		naviNext.setWidth(DimensionInfo.font.footerFont + paddingSize);
		naviNext.setPadding(0, 0, 5, 0);
		naviNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!(filterBarVisible && filterWrapper.getVisibility() == View.VISIBLE)) {
					v.startAnimation(AnimationModel.ButtonClick());
					navigateNext();
				}
			}
		});
	}

	void initPageIndicator() {
		LinearLayout pageIndicatorWrapper = (LinearLayout) mView.findViewById(R.id.pageIndicatorWrapper);
		ViewGroup.LayoutParams params = pageIndicatorWrapper.getLayoutParams();
		params.height = borderIconSize;
		float topMarginRatio = 0.1f;
		// book5 places the indicator higher on the page.
		if (productName.equals("book5"))
			topMarginRatio = 0.05f;
		((FrameLayout.LayoutParams)params).setMargins(0, Math.round(DimensionInfo.layout.pageHeight * topMarginRatio), 0, 0);

		PicassoView pageIndicator = (PicassoView) mView.findViewById(R.id.pageIndicatorIcon);
		pageIndicator.setSize(borderIconSize, borderIconSize);
		pageIndicator.setSource("/android_asset/misc/book_right.png");
		// The indicator starts hidden.
		pageIndicator.setVisibility(View.INVISIBLE);
	}

	void initPageNumPicker() {
		LinearLayout wrapper = (LinearLayout) mView.findViewById(R.id.pageNumPickerWrapper);
		ViewGroup.LayoutParams params = wrapper.getLayoutParams();
		params.height = Math.round(DimensionInfo.layout.pageHeight * 0.1f);

		mPageNumPickerItem = new ArrayList<>();
		int start = ProductInfo.curProduct.limit.min;
		int end = ProductInfo.curProduct.limit.max;
		int stepSize = ProductInfo.curProduct.price.addNum;
		int forCounter = 0, selectedIndex = 0;

		for (int i = start; i <= end; i += stepSize) {
			// The label shows the page limit minus 2, and the selection listener adds the 2 back.
			// For example, a limit of 22 is shown as "20" plus the unit wording.
			mPageNumPickerItem.add(Integer.toString(i - 2) + WordingModels.wordingCurrent.image_preview_pageUnit);
			// If pageNumMax is not on the min..max step grid, no item matches and the picker
			// starts at the first item.
			if (pageNumMax == i) selectedIndex = forCounter;
			forCounter++;
		}
		mPageNumPicker = new Picker(getContext(), mPageNumPickerItem,
				WordingModels.wordingCurrent.image_preview_pageNumPickerTitle, "text",
				Math.round(DimensionInfo.layout.pageWidth * 0.25f), Math.round(countElementSize * 0.45f));

		wrapper.addView(mPageNumPicker);
		mPageNumPicker.setPickerPosition(selectedIndex);
		mPageNumPicker.setListener(new Picker.onItemSelectdListener() {
			@Override
			public void onItemSelected(int position) {
				String pageNum = mPageNumPickerItem.get(position).substring(0, mPageNumPickerItem.get(position).indexOf(WordingModels.wordingCurrent.image_preview_pageUnit));
				// This reverses the offset in the label: the number before the unit wording, plus
				// 2, gives the page count that is stored in pageNumMax.
				int selectedPageNum = Integer.parseInt(pageNum) + 2;
				if (selectedPageNum != pageNumMax)
					changePageNum(selectedPageNum);
			}
		});
	}

	void renderTextInput() {
		LinearLayout mTextSettingFrame2 = (LinearLayout) mView.findViewById(R.id.image_preview_text_input_content);
		ViewGroup.LayoutParams params = mTextSettingFrame2.getLayoutParams();
		params.width = Math.round(DimensionInfo.layout.pageWidth * 0.9f);
		// Frames with more than one text field get a box 25% taller.
		params.height = frameItem.layout.textPos.size() > 1 ? Math.round(textInputUnitHeight * 1.25f) : textInputUnitHeight;
		((LinearLayout.LayoutParams)params).setMargins(Math.round(DimensionInfo.layout.pageWidth * 0.05f), Math.round(DimensionInfo.layout.pageHeight * 0.1f), 0, 0);
		mTextSettingFrame2.setPadding(DimensionInfo.font.titlePadding, DimensionInfo.font.titlePadding, DimensionInfo.font.titlePadding, DimensionInfo.font.titlePadding);

		LinearLayout mTextSettingFrame3 = (LinearLayout) mView.findViewById(R.id.image_preview_text_input);
		// The fields are rebuilt on every render, so old ones are cleared first to avoid
		// duplicates.
		mTextSettingFrame3.removeAllViews();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int textSize = frameItem.layout.textPos.size();
		if (textSize > 0) {
			final int len = textSize;
			for (int i=0; i<len; i++) {
				// The item is inflated against the content frame for its layout params but
				// attached to the inner list.
				View v = inflater.inflate(R.layout.image_preview_text_input_item, mTextSettingFrame2, false);
				mTextSettingFrame3.addView(v);

				TextView title = (TextView) v.findViewById(R.id.textinput_title);
				ViewGroup.LayoutParams v_params = title.getLayoutParams();
				v_params.height = DimensionInfo.font.textTitlePadding * 5;
				title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.textTitleFont);
				title.setTextColor(getResources().getColor(R.color.black));
				title.setPadding(0, DimensionInfo.font.textTitlePadding, 0, DimensionInfo.font.textTitlePadding);

				// Only the first three fields of a multi-text frame get a title; any later field
				// gets none.
				if (textSize == 1) title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleSingle);
				else
					switch (i) {
						case 0:
							title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti1);
							break;
						case 1:
							title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti2);
							break;
						case 2:
							title.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti3);
							break;
						default:
							break;
					}

				final EditText textInput = (EditText) v.findViewById(R.id.textinput_content);
				// The field index is used as the tag so that scrollTextInput can find the field
				// with findViewWithTag(txtId).
				textInput.setTag(i);
				textInput.setText(frameItem.contentTxt.get(i).text);
				textInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
				textInput.setPadding(DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding,
						DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding);

				ViewGroup.LayoutParams inputParams = textInput.getLayoutParams();
				inputParams.width = Math.round(DimensionInfo.layout.pageWidth * 0.9f - DimensionInfo.font.titlePadding * 2);
				inputParams.height = textInputHeight;
				// The loop index is copied into a final so the listeners keep their own field's
				// index.
				final int finalI = i;
				textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							EditText inputEditText = (EditText)v;
							// The cursor is placed at the end of the existing text when the field
							// gains focus.
							inputEditText.setSelection(inputEditText.getText().length());
							// The focused field becomes the target for the text settings and for
							// scrolling.
							txtId = finalI;
							InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(v, 0);
						}
					}
				});
				textInput.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						// contentTxt can be shorter than textPos, so a field without stored text
						// is not written.
						if (frameItem.contentTxt.size() > finalI) {
							frameItem.contentTxt.get(finalI).text = textInput.getText().toString();
							// The spine flag is keyed by product name and is only set from the
							// first frame of a book. It uses txtId, the index of the focused
							// field: 1 for note1 and 2 for other books, while book5 never sets it.
							if (productGroup.equals("GROUP_BOOK") && curFrameOrder == 0
									&& !Main.localStorage.getBoolean(productName + "SpineEdited", false)) {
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
						}
					}
				});
			}
		}
	}

	void renderTextSettingButton() {
		/* Scroll buttons */
		TextView mScrollUp = (TextView) mView.findViewById(R.id.scrollUp);
		TextView mScrollDown = (TextView) mView.findViewById(R.id.scrollDown);
		mScrollUp.clearAnimation();
		mScrollDown.clearAnimation();

		if (frameItem.layout.textPos.size() > 1) {
			mScrollUp.setVisibility(View.VISIBLE);
			mScrollDown.setVisibility(View.VISIBLE);
		} else {
			mScrollUp.setVisibility(View.INVISIBLE);
			mScrollDown.setVisibility(View.INVISIBLE);
		}
	}

	void renderTextSetting() {
		mSizePickerItem = new ArrayList<>();
		// Each text position has its own allowed sizes, so the size picker is rebuilt for the
		// current field before its position is set.
		int[] sizes = frameItem.layout.textPos.get(txtId).size;
		for (int i = 0; i < sizes.length; i++)  mSizePickerItem.add(Integer.toString(sizes[i]));
		mSizePicker.updatePicker(mSizePickerItem);

		FrameModels.FrameModel.ContentTxt contentTxt = frameItem.contentTxt.get(txtId);
		// indexOf gives -1 when the stored value is not among the picker items, and that -1 is
		// passed on as it is.
		mColorPicker.setPickerPosition(mColorPickerItem.indexOf(contentTxt.color));
		mSizePicker.setPickerPosition(mSizePickerItem.indexOf(Integer.toString(contentTxt.size)));
		mFontPicker.setPickerPosition(Arrays.asList(AppInfo.fontFile).indexOf(contentTxt.font));
		// align is stored as a numeric string that indexes mAlignPickerItem. The name found there
		// is then located in AppInfo.alignName to give the picker position.
		mAlignPicker.setPickerPosition(Arrays.asList(AppInfo.alignName).indexOf(mAlignPickerItem.get(Integer.parseInt(contentTxt.align))));

		TextView textSettingTitle = (TextView) mView.findViewById(R.id.image_preview_text_setting_title);
		if (frameItem.layout.textPos.size() == 1) textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleSingle + WordingModels.wordingCurrent.image_preview_textSettingTitle);
		else switch (txtId) {
			case 0:
				textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti1 + WordingModels.wordingCurrent.image_preview_textSettingTitle);
				break;
			case 1:
				textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti2 + WordingModels.wordingCurrent.image_preview_textSettingTitle);
				break;
			case 2:
				textSettingTitle.setText(WordingModels.wordingCurrent.image_preview_textInputTitleMulti3 + WordingModels.wordingCurrent.image_preview_textSettingTitle);
				break;
			default:
				break;
		}
	}

	/**
	 * The text is saved first, then the settings panel and the input panel are hidden.
	 */
	void closeTextInput() {
		updateText();
		toggleTextSetting(false);
		toggleTextInput(false);
	}

	void toggleTextInput(boolean show) {
		textInputVisible = show;
		// The wrapper only takes touches while the input is shown, so a hidden panel does not
		// block clicks.
		mTextWrapper.setClickable(show);

		if (show) {
			// The text settings panel is created the first time the input opens.
			if (mTextSetting == null) initTextSetting();
			renderTextInput();
			renderTextSettingButton();
			mTextWrapper.startAnimation(showTextInput);
		}
		else mTextWrapper.startAnimation(hideTextInput);
	}

	void toggleTextSetting(boolean show) {
		textSettingVisible = show;
		// The settings panel may not exist yet, because it is created lazily.
		if (mTextSetting != null) {
			if (show) mTextSetting.startAnimation(showTextSetting);
			else mTextSetting.startAnimation(hideTextSetting);
		}
	}

	Animation initTextSettingAnimation(final int offset, final String type) {
		TranslateAnimation t = new TranslateAnimation(0, 0, 0, offset);
		// The slide lasts 50 ms.
		t.setDuration(50);

		t.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation anim) {
				// fixFlicker starts before the margin changes, to cover the jump when the
				// translation ends.
				mTextSetting.startAnimation(fixFlicker);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTextSetting.getLayoutParams();
				// The translation is folded into the top margin so the panel stays where the
				// animation left it. Repeated calls therefore add up.
				params.setMargins(0, params.topMargin + offset, 0, 0);
				mTextSetting.setLayoutParams(params);
				// Only these two animation types also close the soft keyboard.
				if (type.equals("SSKS") || type.equals("HSKH"))
					Util.dismissKeyboard();
			}

			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
		});
		return t;
	}

	void scrollTextInput(int step) {
		ScrollView scrollView = (ScrollView) mView.findViewById(R.id.image_preview_text_scroll);
		// Each step scrolls by one field's unit height.
		int newYPosition = scrollView.getScrollY() + step * textInputUnitHeight;
		scrollView.scrollTo(0, newYPosition);
		// txtId only moves while it stays within the text positions; the scroll itself is applied
		// regardless.
		if (txtId + step >= 0 && txtId + step < frameItem.layout.textPos.size()) txtId += step;
		((EditText) mView.findViewWithTag(txtId)).requestFocus();
	}


	void changePageNum(final int totalPage) {
		final boolean isAdd = pageNumMax < totalPage;
		// Each reduction step removes the frame that sits stepSize places from the end, so the
		// last stepSize - 1 frames always stay. For example, with 24 frames, stepSize 2 and a
		// target of 22, index 22 and then index 21 are removed, and the final frame is kept.
		final int stepSize = (ProductInfo.curProduct.productId == 3 || ProductInfo.curProduct.productId == 6) ? 3 : 2;
		frameList.forEach(new FrameModels.modelCallback() {
			@Override
			public void callback(FrameModels.FrameModel item) {
				// A different page count invalidates every frame, so all frames must be uploaded
				// again and their thumbnails rebuilt.
				item.uploaded = false;
				item.thumbNeedUpdate = true;
			}
		});
		pageNumMax = totalPage;

		if (isAdd) {
			Util.updateLog("Add book page to " + Integer.toString(totalPage));
			allocateImage(frameList.lastId, frameList.size(), false, false, null, -1, stepSize);
		} else {
			Util.updateLog("Reduce book page to " + Integer.toString(totalPage));
			while (frameList.size() > totalPage) {
				int removeFrameOrder = frameList.size() - stepSize;
				FrameModels.FrameModel rFrame = frameList.get(removeFrameOrder);
				for (int i=0; i<rFrame.imgAreas.size(); i++) {
					final int imageIndex = rFrame.contentImg.get(i);
					// -1 marks an empty image slot, which has no image to remove from imageList.
					if (imageIndex != -1)
						imageList.remove(new ImageModels.modelCallback() {
							@Override
							public boolean callback(ImageModels.ImageModel item) {
								return item.id == imageIndex;
							}
						});
				}
				frameList.remove(removeFrameOrder);
			}
			// The next id is derived from the id of the last remaining image, plus 1.
			frameList.lastId = imageList.last().id + 1;
			// The current frame may have been removed, so the view jumps back to the first frame
			// and redraws it.
			curFrameOrder = 0;

			frameItem = frameList.get(curFrameOrder);
			updateFrameInCanvas();
		}

		// This runs after either branch so that the product's page count always matches frameList.
		ProductInfo.curProduct.pageNum = frameList.size();
		switchFrame(true);
	}

	void textSettingApplyAll() {
		toggleTextInput(false);
		// The style is read before the loop, because the loop reassigns frameItem; afterwards
		// frameItem is left on the last frame.
		final int sizeAll = frameItem.contentTxt.get(txtId).size;
		final String font1 = frameItem.contentTxt.get(txtId).font;
		final String color = frameItem.contentTxt.get(txtId).color;
		final String align = frameItem.contentTxt.get(txtId).align;
		applyFont = new FontInfo();
		applyFont.size = sizeAll;
		applyFont.font = font1;
		applyFont.color = color;
		applyFont.align = align;

		for (int j=0; j<frameList.size(); j++) {
			frameItem = frameList.get(j);

			/* Apply the style to every text, using the allowed size nearest to the chosen one */
			ArrayList<FrameModels.Layout.TextPos> textPosArr = frameItem.layout.textPos;
			ArrayList<FrameModels.FrameModel.ContentTxt> contentArr = frameItem.contentTxt;
			for (int i=0; i<textPosArr.size(); i++) {
				// Positions with no matching content entry are skipped.
				if (i > contentArr.size()-1) break;
				// For example, with allowed sizes {12, 16, 20} and a chosen size of 17, a size of
				// 16 is stored.
				contentArr.get(i).size = minBy(textPosArr.get(i).size, new listCallbackInt() {
					public int callback(int item) {
						return Math.abs(item - sizeAll);
					}
				});
				contentArr.get(i).font = font1;
				contentArr.get(i).color = color;
				contentArr.get(i).align = align;
			}
			frameItem.contentTxt = contentArr;
		}
		frameList.forEach(new FrameModels.modelCallback() {
			@Override
			public void callback(FrameModels.FrameModel item) {
				item.uploaded = false;
				// checked is cleared as well, since every frame's text has changed.
				item.checked = false;
				item.thumbNeedUpdate = true;
			}
		});
		saveList();
		switchFrame(true);
	}

	void onKeyboardShown(int keyboardHeight) {
		isKeyboardShow = true;
		mKeyboardHeight = keyboardHeight;
		// The keyboard and the settings panel are not shown together.
		if (textSettingVisible) toggleTextSetting(false);
	}

	void onKeyboardHidden() {
		isKeyboardShow = false;
		// If the input was closed while the keyboard was up, the wrapper is hidden again once the
		// keyboard goes away.
		if (!textInputVisible) mTextWrapper.startAnimation(hideTextInput);
	}


	void checkResize() {
		// imgId may be beyond this frame's images, and in that case no check is made.
		if (imgId < frameItem.transformImg.size()) {
			FrameModels.FrameModel.TransformImg tImg = frameItem.transformImg.get(imgId);
			final View warnView = mView.findViewWithTag("warn" + imgId);
			// The low-resolution warning only applies to canvas products that show a warning view.
			if (productGroup.equals("GROUP_CANVAS") && warnView != null && tImg != null) {
				/* Print width of the canvas layout, used to flag images that are upscaled too much */
				int widthCanvas = 1;

				switch (frameItem.layout.sid) {
					case 8020:
						widthCanvas = 2400;
						break;
					case 8021:
						widthCanvas = 7200;
						break;

					case 8040:
						widthCanvas = 2400;
						break;
					case 8041:
						widthCanvas = 3600;
						break;
					case 8042:
						widthCanvas = 7200;
						break;
					case 8043:
						widthCanvas = 10800;
						break;

					case 8074:
						widthCanvas = 2400;
						break;

					case 8900:
						widthCanvas = 2400;
						break;
					case 8901:
						widthCanvas = 2400;
						break;
					case 8902:
						widthCanvas = 2400;
						break;

					case 8058:
					case 8060:
					case 8062:
					case 8064:
					case 8066:
					case 8068:
					case 8070:
					case 8072:
						widthCanvas = 1906;
						break;
					case 8059:
					case 8061:
					case 8063:
					case 8065:
					case 8067:
					case 8069:
					case 8071:
					case 8073:
						widthCanvas = 1690;
						break;
					default:
						break;
				}

				// The warning is shown when the print width divided by the image width scaled by
				// ratio, times the margin, exceeds AppInfo.ratioLimit. Layouts not listed keep a
				// width of 1.
				if (widthCanvas / (tImg.w / imageItem.ratio) * AppInfo.ratioLimitMargin > AppInfo.ratioLimit)
					Main.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							warnView.clearAnimation();
							warnView.setVisibility(View.VISIBLE);
							frameItem.lowRes = true;
						}
					});
				 else
					Main.mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							warnView.clearAnimation();
							warnView.setVisibility(View.INVISIBLE);
							frameItem.lowRes = false;
						}
					});
			}
		}
	}

}
