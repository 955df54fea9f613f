package com.velnetia.printage.views.photo;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.velnetia.printage.FontManager;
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
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Photo preview page: shows the product canvas and a bottom panel for styling the text slots of
 * the current frame.
 */
public class ImagePreview extends nuPhotoPage {
    static View mView;

    String productName;
    CanvasParam canvasParam;

    LinearLayout mTextSetting;
    int txtId;

    CanvasView mCanvas;

    FrameModels.FrameModel frameItem;

    int countElementSize;
    int borderBarWidth;
    int borderBarSubWidth;
    int canvasTopMargin;

    Picker mColorPicker, mSizePicker, mFontPicker, mAlignPicker;
    ArrayList<String> mColorPickerItem, mSizePickerItem, mFontPickerItem, mAlignPickerItem;
    boolean textSettingVisible;

    Animation showTextSetting, hideTextSetting, fixFlicker;

    /**
     * Builds the text-setting panel. mView, countElementSize and frameItem must be set first,
     * since sizes, animations and every listener read them.
     */
    void initTextSetting() {
        mTextSetting = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_wrapper);
        FrameLayout.LayoutParams txtSettingLayoutParams = (FrameLayout.LayoutParams) mTextSetting.getLayoutParams();
        // A top margin of pageHeight puts the panel just below the visible page, so it starts
        // hidden and is slid up on demand.
        txtSettingLayoutParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);

        LinearLayout.LayoutParams txtSettingButtonWrapperLayoutParams = (LinearLayout.LayoutParams)
                ((LinearLayout) mView.findViewById(R.id.image_preview_text_setting_button)).getLayoutParams();
        // A 5% left margin plus 90% width centres the row, e.g. pageWidth 1080 gives a 54 px
        // margin and 972 px width.
        txtSettingButtonWrapperLayoutParams.setMargins(Math.round(DimensionInfo.layout.pageWidth * 0.05F), 0, 0, 0);
        txtSettingButtonWrapperLayoutParams.width = Math.round(DimensionInfo.layout.pageWidth * 0.9F);
        txtSettingButtonWrapperLayoutParams.height = DimensionInfo.font.arrowFont;

        LinearLayout.LayoutParams txtSettingMenuLayoutParams = (LinearLayout.LayoutParams)
                ((LinearLayout) mView.findViewById(R.id.image_preview_text_setting_content)).getLayoutParams();
        // This height must equal the countElementSize * 4 used by both animations and by the
        // shown-state margin, or the panel would stop short or overshoot.
        txtSettingMenuLayoutParams.height = countElementSize * 4;

        TextView scrollUp = (TextView) mView.findViewById(R.id.scrollUp);
        FontManager.markAsIconContainer(scrollUp);
        scrollUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.arrowFont);
        scrollUp.setPadding(DimensionInfo.font.titlePadding, 0, 0, 0);
        scrollUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                // With one text position or fewer there is nothing to scroll to, so the tap only
                // plays the click animation.
                if (frameItem.layout.textPos.size() > 1)
                    scrollTextInput(-1);
            }
        });

        TextView scrollDown = (TextView) mView.findViewById(R.id.scrollDown);
        FontManager.markAsIconContainer(scrollDown);
        scrollDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.arrowFont);
        scrollDown.setPadding(DimensionInfo.font.titlePadding, 0, 0, 0);
        scrollDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                if (frameItem.layout.textPos.size() > 1)
                    scrollTextInput(1);
            }
        });

        PicassoView openTextSetting = (PicassoView) mView.findViewById(R.id.gear);
        openTextSetting.setSize(DimensionInfo.font.arrowFont, DimensionInfo.font.arrowFont);
        openTextSetting.setPadding(0, 0, 0, 0);
        openTextSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                renderTextSetting();
                // The pickers are refreshed on every tap so they show the current text slot, but
                // the slide-up runs only when the panel is hidden.
                if (!textSettingVisible)
                    toggleTextSetting(true);
            }
        });

        TextView closeTextSetting = (TextView) mView.findViewById(R.id.close);
        FontManager.markAsIconContainer(closeTextSetting);
        closeTextSetting.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.arrowFont);
        closeTextSetting.setPadding(0, 0, DimensionInfo.font.titlePadding, 0);
        closeTextSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                closeTextInput();
            }
        });

        TextView txtSettingTitle = (TextView) mView.findViewById(R.id.image_preview_text_setting_title);
        txtSettingTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.titleFont);

        LinearLayout color = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_color);
        mColorPickerItem = new ArrayList<>();
        Collections.addAll(mColorPickerItem, AppInfo.fontColor);
        // Each picker is a quarter of the page width and 40% of one element's height.
        mColorPicker = new Picker(getContext(), mColorPickerItem, WordingModels.wordingCurrent.image_preview_textSettingColor, "color",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        color.addView(mColorPicker);
        mColorPicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // The picker items come from the same fontColor array, so the picked index maps
                // straight back to a colour.
                frameItem.contentTxt.get(txtId).color = AppInfo.fontColor[index];
                updateText();
            }
        });

        LinearLayout size = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_size);
        mSizePickerItem = new ArrayList<>();
        for (int i = 0; i < 1; i ++) {
            mSizePickerItem.add(Integer.toString(i));
        }
        mSizePicker = new Picker(getContext(), mSizePickerItem, WordingModels.wordingCurrent.image_preview_textSettingSize, "text",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        size.addView(mSizePicker);
        mSizePicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // The index selects from the current text position's own size list, so the picker
                // items must follow that list's order and length.
                frameItem.contentTxt.get(txtId).size = frameItem.layout.textPos.get(txtId).size[index];
                updateText();
            }
        });

        LinearLayout font = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_font);
        mFontPickerItem = new ArrayList<>();
        Collections.addAll(mFontPickerItem, AppInfo.fontName);
        mFontPicker = new Picker(getContext(), mFontPickerItem, WordingModels.wordingCurrent.image_preview_textSettingFont, "font",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        font.addView(mFontPicker);
        mFontPicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // The items are built from fontName but the stored value comes from fontFile, so
                // the two arrays must share order and length.
                frameItem.contentTxt.get(txtId).font = AppInfo.fontFile[index];
                updateText();
            }
        });

        LinearLayout align = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_align);
        mAlignPickerItem = new ArrayList<>();
        Collections.addAll(mAlignPickerItem, AppInfo.alignName);
        mAlignPicker = new Picker(getContext(), mAlignPickerItem, WordingModels.wordingCurrent.image_preview_textSettingAlign, "text",
                Math.round(DimensionInfo.layout.pageWidth * 0.25F), Math.round(countElementSize * 0.4F));
        align.addView(mAlignPicker);
        mAlignPicker.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int index) {
                // Alignment is stored as the index in text form, following the order of alignName.
                frameItem.contentTxt.get(txtId).align = Integer.toString(index);
                updateText();
            }
        });

        LinearLayout buttonC = (LinearLayout) mView.findViewById(R.id.image_preview_text_setting_buttonC);
        Button applyAll = new Button(getContext(), WordingModels.wordingCurrent.image_preview_textSettingApplyAll);
        buttonC.addView(applyAll);
        applyAll.setButtonTextStyle(DimensionInfo.font.pickerFont, R.color.colorMain);
        // The horizontal padding is 1.5x and the vertical padding 0.5x the picker font, with
        // integer division, e.g. 41 gives 61 and 20.
        applyAll.setButtonPadding(DimensionInfo.font.pickerFont * 3/2, DimensionInfo.font.pickerFont/2, DimensionInfo.font.pickerFont * 3/2, DimensionInfo.font.pickerFont/2);
        applyAll.setListener(new Button.onClickListener() {
            @Override
            public void onClick() {
                // Applying to all runs only after OK is pressed. Cancel leaves every text
                // unchanged.
                new Alert("confirm").setMsg(WordingModels.wordingCurrent.image_preview_textSettingApplyAllMsg)
                        .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                        .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                            @Override
                            public void onClick() {
                                textSettingApplyAll();
                            }
                        })
                        .show();
            }
        });

        // This matches the off-screen margin set above, so the first gear tap slides the panel up.
        textSettingVisible = false;

        // The translation only moves the drawing. When it ends, the real margin is set to
        // pageHeight - countElementSize * 4 so the panel stays where it was drawn.
        showTextSetting = new TranslateAnimation(0, 0, 0, countElementSize * -4);
        showTextSetting.setDuration(150);
        showTextSetting.setInterpolator(new AccelerateInterpolator(1.0f));
        showTextSetting.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTextSetting.startAnimation(fixFlicker);
                FrameLayout.LayoutParams tempLayoutParams = (FrameLayout.LayoutParams)
                        mTextSetting.getLayoutParams();
                tempLayoutParams.setMargins(0, DimensionInfo.layout.pageHeight - countElementSize * 4, 0, 0);
                mTextSetting.setLayoutParams(tempLayoutParams);
                // The keyboard is closed once the panel is up so that it does not cover the
                // pickers.
                Util.dismissKeyboard();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });

        hideTextSetting = new TranslateAnimation(0, 0, 0, countElementSize * 4);
        hideTextSetting.setDuration(150);
        hideTextSetting.setInterpolator(new AccelerateInterpolator(1.0f));
        hideTextSetting.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTextSetting.startAnimation(fixFlicker);
                FrameLayout.LayoutParams tempLayoutParams = (FrameLayout.LayoutParams)
                        mTextSetting.getLayoutParams();
                // This restores the hidden margin, the same off-screen position set in
                // initTextSetting.
                tempLayoutParams.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mTextSetting.setLayoutParams(tempLayoutParams);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

        });
    }

    /**
     * Sets up the intro link and the canvas. The canvasParam field must already hold the preview
     * size.
     */
    void initCanvas() {
        PicassoView intro = (PicassoView) mView.findViewById(R.id.image_preview_item_link);
        intro.setSize(DimensionInfo.font.unitFont + DimensionInfo.font.naviFont, DimensionInfo.font.unitFont + DimensionInfo.font.naviFont);
        intro.setSource("/android_asset/product/question_circle_white.png");
        intro.setPadding(0, 0, 0, 0);
        intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State is saved and the listener and canvas are released before leaving, so
                // nothing from this page keeps running after navigate.
                saveList();
                stopKeyboardListener();
                mCanvas.freeCanvas();
                Main.localStorageW.remove(productName + "ImagePath").apply();
                Util.NewLog("ImagePreview", "View Intro");
                Main.navigate("ProductIntroduction", 1);
            }
        });
        // The link shows only in single-product mode and only when the product has intro content.
        if (ProductInfo.curProduct.productIntroduction.length == 0 || !AppInfo.singleProduct)
            intro.setVisibility(View.GONE);
        else
            intro.setVisibility(View.VISIBLE);

        LinearLayout canvasWrapper = (LinearLayout) mView.findViewById(R.id.image_preview_canvas);
        // This local name hides the field, so the field is reached through this.
        FrameLayout.LayoutParams canvasParam = (FrameLayout.LayoutParams) canvasWrapper.getLayoutParams();
        canvasParam.width = this.canvasParam.maxWidthPreview;
        canvasParam.height = this.canvasParam.maxHeightPreview;
        // The canvas is centred horizontally, e.g. pageWidth 1080 and preview width 900 give a
        // left margin of 90. It sits below both border bars plus the extra top margin.
        canvasParam.setMargins((DimensionInfo.layout.pageWidth - this.canvasParam.maxWidthPreview) / 2, borderBarWidth + borderBarSubWidth + canvasTopMargin, 0, 0);
        mCanvas = new CanvasView(getContext());
        canvasWrapper.addView(mCanvas);
    }

}
