package com.velnetia.printage.views.photo;

import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.R;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import java.util.Locale;

/**
 * Preview page with three panels that slide up from below the page: filter controls, a thumbnail
 * gallery and text input. Each panel rests with its top margin at pageHeight, just off the bottom
 * edge, until its show animation runs.
 */
public class ImagePreview extends nuPhotoPage {
	String productGroup;

	int imgId;
        int filterCat;


	FrameModels.FrameModel frameItem;

	boolean filterBarVisible;
	boolean thumbGalleryVisible;
	boolean textInputVisible;
	int buttonBarHeight;
	int filterBarHeight;


	Animation showFilterBar;
	Animation hideFilterBar;
	AnimationSet showFilterIcon;
	AnimationSet hideFilterIcon;
	Animation showGalleryBar;
	Animation hideGalleryBar;

	Animation showTextInput;
	Animation hideTextInput;

	LinearLayout mFilterBar;
	FrameLayout filterWrapper;
	SeekBar filterStrengthBar;
	TextView filterText;
	TextView mFilterIcon;
	LinearLayout mGalleryBar;
	FrameLayout mTextWrapper;

	Animation fixFlicker;

	/**
	 * Static, so every instance shares the view that was stored last. The init methods look up
	 * their children in that view.
	 */
	static View mView;

        /**
         * Sizes and positions the filter panel, builds its slide and icon animations, and wires
         * the strength seek bar. buttonBarHeight and filterBarHeight must be set before this runs.
         */
        void initFilterBar() {
                // Panel height, and also the distance it slides. The show and hide animations and
                // the resting margin all use this one value, so they stay consistent only while it
                // is computed once here.
                final int wrapperSize = filterBarHeight + DimensionInfo.layout.footerHeight + DimensionInfo.font.smallIcon;

                mFilterBar = (LinearLayout) mView.findViewById(R.id.image_preview_filter_bar_wrapper);
                FrameLayout.LayoutParams filterWrapperLayout = (FrameLayout.LayoutParams) mFilterBar.getLayoutParams();
                filterWrapperLayout.height = wrapperSize;
                filterWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mFilterBar.setLayoutParams(filterWrapperLayout);

                PicassoView filterClose = (PicassoView) mView.findViewById(R.id.image_preview_filter_close);
                filterClose.setSize(DimensionInfo.font.smallIcon, DimensionInfo.font.smallIcon);

                // Slides up by exactly the panel height, from top margin pageHeight to pageHeight
                // - wrapperSize.
                showFilterBar = new TranslateAnimation(0, 0, 0, -wrapperSize);
                showFilterBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                showFilterBar.setInterpolator(new AccelerateInterpolator(1));
                showFilterBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mFilterBar.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams filterWrapperLayout = (FrameLayout.LayoutParams) mFilterBar.getLayoutParams();
                                // A TranslateAnimation moves only the drawing, not the layout. The
                                // margin must be moved by the same wrapperSize, or the bar jumps
                                // back below the page and touches miss it.
                                filterWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight-wrapperSize, 0, 0);
                                mFilterBar.setLayoutParams(filterWrapperLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                hideFilterBar = new TranslateAnimation(0, 0, 0, wrapperSize);
                hideFilterBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                hideFilterBar.setInterpolator(new AccelerateInterpolator(1));
                hideFilterBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                                // The margin is moved back off screen after a delay equal to the
                                // animation length, started when the hide begins, not in
                                // onAnimationEnd. Both durations read animationShort and must stay
                                // equal.
                                Util.setTimeout(new Util.timeoutCallback() {

                                        @Override
                                        public void runCallback() {
                                                // fix flicker problem during animation
                                                mFilterBar.startAnimation(fixFlicker);

                                                FrameLayout.LayoutParams filterWrapperLayout = (FrameLayout.LayoutParams) mFilterBar.getLayoutParams();
                                                filterWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                                                mFilterBar.setLayoutParams(filterWrapperLayout);
                                        }
                                }, getContext().getResources().getInteger(R.integer.animationShort));
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });
                filterBarVisible = false;

                LinearLayout seekBarWrapper = (LinearLayout) mView.findViewById(R.id.image_preview_filter_seekbar_wrapper);
                FrameLayout.LayoutParams seekBarWrapperLayout = (FrameLayout.LayoutParams) seekBarWrapper.getLayoutParams();
                // The seek bar takes the left 60% of the page width. The label and the icon below
                // are placed at that same offset, so they sit directly to its right.
                seekBarWrapperLayout.width = Math.round(DimensionInfo.layout.pageWidth*0.6f);
                seekBarWrapperLayout.height = Math.round(DimensionInfo.layout.pageHeight*0.1f);
                seekBarWrapperLayout.setMargins(0, 0, 0, 0);
                seekBarWrapper.setLayoutParams(seekBarWrapperLayout);

                filterText = (TextView) mView.findViewById(R.id.image_preview_filter_text);
                filterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.rearrangeFont);
                FrameLayout.LayoutParams filterTextLayout = (FrameLayout.LayoutParams) filterText.getLayoutParams();
                filterTextLayout.width = Math.round(DimensionInfo.layout.pageWidth*0.1f);
                filterTextLayout.height = Math.round(DimensionInfo.layout.pageHeight*0.1f);
                filterTextLayout.setMargins(Math.round(DimensionInfo.layout.pageWidth*0.6f), 0, 0, 0);
                filterText.setLayoutParams(filterTextLayout);

                mFilterIcon = (TextView) mView.findViewById(R.id.image_preview_filter_icon);
                FontManager.markAsIconContainer(mFilterIcon);
                mFilterIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
                FrameLayout.LayoutParams filterIconLayout = (FrameLayout.LayoutParams) mFilterIcon.getLayoutParams();
                filterIconLayout.width = Math.round(DimensionInfo.layout.pageWidth*0.1f);
                filterIconLayout.height = Math.round(DimensionInfo.layout.pageHeight*0.1f);
                filterIconLayout.setMargins(Math.round(DimensionInfo.layout.pageWidth*0.6f), 0, 0, 0);
                mFilterIcon.setLayoutParams(filterIconLayout);
                mFilterIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                v.clearAnimation();
                                v.startAnimation(AnimationModel.ButtonPressed2());

                                hideFilterStrength(true);
                        }
                });
                // shareInterpolator is false, so the fade keeps the default interpolator while
                // only the slide accelerates.
                showFilterIcon = new AnimationSet(false);
                AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                // Slides 7.5% of the page width. With pageWidth 1080 that is 81 px, moving the
                // icon from margin 648 to 729.
                TranslateAnimation slideRight = new TranslateAnimation(0, Math.round(DimensionInfo.layout.pageWidth*0.075f), 0, 0);
                slideRight.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                slideRight.setInterpolator(new AccelerateInterpolator(1));
                showFilterIcon.addAnimation(fadeIn);
                showFilterIcon.addAnimation(slideRight);
                showFilterIcon.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mFilterIcon.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams filterIconLayout = (FrameLayout.LayoutParams) mFilterIcon.getLayoutParams();
                                // Each term is rounded separately to match the rounded start
                                // margin and translation, so the final margin equals where the
                                // animation stopped.
                                filterIconLayout.setMargins(
                                        Math.round(DimensionInfo.layout.pageWidth*0.6f) + Math.round(DimensionInfo.layout.pageWidth*0.075f),
                                        0, 0, 0);
                                mFilterIcon.setLayoutParams(filterIconLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                hideFilterIcon = new AnimationSet(false);
                AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                fadeOut.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                TranslateAnimation slideLeft = new TranslateAnimation(0, -Math.round(DimensionInfo.layout.pageWidth*0.075f), 0, 0);
                slideLeft.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                slideLeft.setInterpolator(new AccelerateInterpolator(1));
                hideFilterIcon.addAnimation(fadeOut);
                hideFilterIcon.addAnimation(slideLeft);
                hideFilterIcon.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                filterStrengthBar = (SeekBar) mView.findViewById(R.id.image_preview_filter_strength);
                filterStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // The filter entry is changed in place, so frameItem must be set
                                // and imgId must be a valid key or index of filterImg before the
                                // bar is dragged.
                                FrameModels.FrameModel.FilterParams selectedFilter = frameItem.filterImg.get(imgId);
                                int actualVal = 0;

                                // filterCat 0 stores raw strength and filterCat 1 stores one basic
                                // adjustment. filterCat 2, or any other value, stores nothing and
                                // leaves actualVal at 0, so the label reads "0".
                                switch (filterCat) {
                                case 0:
                                        selectedFilter.strength = progress;
                                        // Maps the 0..256 strength onto a percentage, so 128 gives
                                        // 50 and 256 gives 100.
                                        actualVal = progress * 100 / 256;

                                        break;
                                case 1:
                                        // basic filter
                                        switch (selectedFilter.basicType) {
                                        case "Brightness":
                                                selectedFilter.brightness = progress;
                                                break;
                                        case "Contrast":
                                                selectedFilter.contrast = progress;
                                                break;
                                        case "Saturation":
                                                selectedFilter.saturation = progress;
                                                break;
                                        case "Color":
                                                selectedFilter.temperature = progress;
                                                break;
                                        }
                                        // Basic adjustments are centred on 128, and integer
                                        // division truncates toward zero. For example, 0 gives
                                        // -100, 1 gives -99, 128 gives 0, 192 gives 50 and 256
                                        // gives 100.
                                        actualVal = (progress - 128) * 100 / 128;

                                        break;
                                case 2:
                                        break;
                                }
                                // Locale.US keeps the digits ASCII whatever the device locale is.
                                filterText.setText(String.format(Locale.US, "%d", actualVal));
                                // Runs on every progress change, including changes made in code.
                                // The forced update runs only once the finger is lifted.
                                updateFilter();
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                                filterText.clearAnimation();
                                filterText.startAnimation(AnimationModel.TextShow());
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                                filterText.clearAnimation();
                                filterText.startAnimation(AnimationModel.TextHide());
                                updateFilterForce();
                        }
                });
                filterWrapper = (FrameLayout) mView.findViewById(R.id.image_preview_filter_wrapper);
                FrameLayout.LayoutParams filterStrenghthBarWrapperLayout = (FrameLayout.LayoutParams) filterWrapper.getLayoutParams();
                // Places the strength bar above the filter bar and footer. For example, pageHeight
                // 1920, footerHeight 120, filterBarHeight 200 and buttonBarHeight 160 give 1920 -
                // 120 - 200 - 80 - 96 = 1424.
                filterStrenghthBarWrapperLayout.setMargins(Math.round(DimensionInfo.layout.pageWidth*0.2f),
                                                           DimensionInfo.layout.pageHeight
                                                           - DimensionInfo.layout.footerHeight
                                                           - filterBarHeight
                                                           - buttonBarHeight/2
                                                           - DimensionInfo.layout.pageHeight/20,
                                                           0, 0);
                filterWrapper.setLayoutParams(filterStrenghthBarWrapperLayout);
                // INVISIBLE rather than GONE keeps the measured layout, so the margins set above
                // still apply when it is shown.
                filterWrapper.setVisibility(View.INVISIBLE);
        }
        /**
         * Same slide-up panel pattern as the filter bar. Here the hide margin is reset in
         * onAnimationEnd.
         */
        void initThumbGallery() {
                // Uses filterBarHeight, so the gallery panel always has the same height as the
                // filter panel.
                final int wrapperSize = filterBarHeight + DimensionInfo.layout.footerHeight + DimensionInfo.font.smallIcon;

                mGalleryBar = (LinearLayout) mView.findViewById(R.id.image_preview_gallery_bar_wrapper);
                FrameLayout.LayoutParams layoutGallery = (FrameLayout.LayoutParams) mGalleryBar.getLayoutParams();
                layoutGallery.height = wrapperSize;
                layoutGallery.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mGalleryBar.setLayoutParams(layoutGallery);

                PicassoView gallerySettingClose = (PicassoView) mView.findViewById(R.id.image_preview_gallery_close);
                gallerySettingClose.setSize(DimensionInfo.font.smallIcon, DimensionInfo.font.smallIcon);
                gallerySettingClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                v.clearAnimation();
                                v.startAnimation(AnimationModel.ButtonPressed2());

                                toggleThumbGallery();
                        }
                });

                // Slides up by exactly the panel height. The end handler then fixes the top margin
                // at pageHeight - wrapperSize.
                showGalleryBar = new TranslateAnimation(0, 0, 0, -wrapperSize);
                showGalleryBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                showGalleryBar.setInterpolator(new AccelerateInterpolator(1));
                showGalleryBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mGalleryBar.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams galleryLayout = (FrameLayout.LayoutParams) mGalleryBar.getLayoutParams();
                                galleryLayout.setMargins(0, DimensionInfo.layout.pageHeight - wrapperSize, 0, 0);
                                mGalleryBar.setLayoutParams(galleryLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                });
                hideGalleryBar = new TranslateAnimation(0, 0, 0, wrapperSize);
                hideGalleryBar.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                hideGalleryBar.setInterpolator(new AccelerateInterpolator(1));
                hideGalleryBar.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mGalleryBar.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams galleryLayout = (FrameLayout.LayoutParams) mGalleryBar.getLayoutParams();
                                galleryLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                                mGalleryBar.setLayoutParams(galleryLayout);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });

                TextView galleryFooter = (TextView) mView.findViewById(R.id.image_preview_gallery_footer);
                galleryFooter.setHeight(DimensionInfo.layout.footerHeight);
                galleryFooter.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
                galleryFooter.setText(WordingModels.wordingCurrent.canvas_preview_addMorePhotosSL);
                galleryFooter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                v.clearAnimation();
                                v.startAnimation(AnimationModel.filterClick());

                                // The footer leaves this page to add more photos instead of
                                // closing the panel.
                                goPrev(true);
                        }
                });

                // Each panel starts hidden. Toggling code relies on these flags matching the
                // off-screen margins set above.
                thumbGalleryVisible = false;
        }

        /**
         * The text panel covers the whole page. It slides a full pageHeight and rests at top
         * margin 0 while open.
         */
        void initTextInput() {
                mTextWrapper = (FrameLayout) mView.findViewById(R.id.image_preview_text_wrapper);
                FrameLayout.LayoutParams textWrapperLayout = (FrameLayout.LayoutParams) mTextWrapper.getLayoutParams();
                textWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                mTextWrapper.setLayoutParams(textWrapperLayout);
                mTextWrapper.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // do not close text setting for canvas
                                if (productGroup.equals("GROUP_CANVAS"))
                                        return;
                                
                                closeTextInput();
                        }
                });
                // Starts from margin pageHeight, so a full pageHeight upward brings the panel to
                // the top of the page.
                showTextInput = new TranslateAnimation(0, 0, 0, -DimensionInfo.layout.pageHeight);
                showTextInput.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                showTextInput.setInterpolator(new AccelerateInterpolator(1));
                showTextInput.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mTextWrapper.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams textWrapperLayout = (FrameLayout.LayoutParams) mTextWrapper.getLayoutParams();
                                textWrapperLayout.setMargins(0, 0, 0, 0);
                                mTextWrapper.setLayoutParams(textWrapperLayout);
                                // Runs only after the margin is set to 0, so the panel is already
                                // in its open position when the text setting is toggled.
                                toggleTextSetting(false);

                                // findViewWithTag compares with equals, so this matches only a
                                // view tagged with Integer 0. If no such view exists, requestFocus
                                // throws.
                                EditText textInput = (EditText) mView.findViewWithTag(0);
                                textInput.requestFocus();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });
                // Reverse of showTextInput. The end handler puts the margin back to pageHeight.
                hideTextInput = new TranslateAnimation(0, 0, 0, DimensionInfo.layout.pageHeight);
                hideTextInput.setDuration(getContext().getResources().getInteger(R.integer.animationShort));
                hideTextInput.setInterpolator(new AccelerateInterpolator(1));
                hideTextInput.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                                // fix flicker problem during animation
                                mTextWrapper.startAnimation(fixFlicker);
                                FrameLayout.LayoutParams textWrapperLayout = (FrameLayout.LayoutParams) mTextWrapper.getLayoutParams();
                                textWrapperLayout.setMargins(0, DimensionInfo.layout.pageHeight, 0, 0);
                                mTextWrapper.setLayoutParams(textWrapperLayout);

                                // hide keyboard
                                Util.dismissKeyboard();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                });
                textInputVisible = false;
        }
 }
