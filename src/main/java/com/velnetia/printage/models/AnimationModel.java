package com.velnetia.printage.models;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.libs.Util;

/**
 * Each factory builds a new animation on every call, so the results can run on different views
 * independently.
 */
public class AnimationModel {

	public static AlphaAnimation SpinnerInit() {
		// Duration 0 with fill-after hides the view at once and keeps it hidden. The spinner show
		// and hide pair only reaches 0.8 alpha.
		AlphaAnimation spinnerInit = new AlphaAnimation(0f, 0f);
		spinnerInit.setDuration(0);
		spinnerInit.setFillAfter(true);
		return spinnerInit;
	}
	public static AlphaAnimation SpinnerShow() {
		AlphaAnimation spinnerShow = new AlphaAnimation(0f, 0.8f);
		spinnerShow.setDuration(150);
		spinnerShow.setFillAfter(true);
		return spinnerShow;
	}
	public static AlphaAnimation SpinnerHide() {
		AlphaAnimation spinnerHide = new AlphaAnimation(0.8f, 0f);
		spinnerHide.setDuration(150);
		spinnerHide.setFillAfter(true);
		return spinnerHide;
	}
	
	public static AlphaAnimation ImageShow() {
		AlphaAnimation showImage = new AlphaAnimation(0f, 1f);
		showImage.setDuration(150);
		showImage.setFillAfter(true);
		return showImage;
	}
	public static AlphaAnimation ImageHide() {
		AlphaAnimation hideImage = new AlphaAnimation(1f, 0f);
		hideImage.setDuration(150);
		hideImage.setFillAfter(true);
		return hideImage;
	}
	
	public static AlphaAnimation TextShow() {
		AlphaAnimation showImage = new AlphaAnimation(0f, 1f);
		showImage.setDuration(0);
		showImage.setFillAfter(true);
		return showImage;
	}
	
	/* this is the one with fade out*/
	public static AlphaAnimation TextHide() {
		AlphaAnimation hideImage = new AlphaAnimation(1f, 0f);
		hideImage.setDuration(750);
		hideImage.setFillAfter(true);
		return hideImage;
	}
	
	public static AlphaAnimation ButtonClick() {
		AlphaAnimation buttonClick = new AlphaAnimation(0.5f, 1f);
		buttonClick.setDuration(100);
		buttonClick.setFillAfter(true);
		return buttonClick;
	}
	
	public static AlphaAnimation ButtonShine() {
		// Pulses between 0.1 and full alpha each second with no end. It runs until it is cleared
		// or replaced on the view.
		AlphaAnimation buttonShine = new AlphaAnimation(0.1f, 1f);
		buttonShine.setDuration(1000);
		buttonShine.setRepeatCount(Animation.INFINITE);
		buttonShine.setRepeatMode(Animation.REVERSE);
		return buttonShine;
	}
	
	public static AlphaAnimation ButtonShineQ() {
		AlphaAnimation buttonShineQ = new AlphaAnimation(0.5f, 1f);
		buttonShineQ.setDuration(500);
		buttonShineQ.setRepeatCount(Animation.INFINITE);
		buttonShineQ.setRepeatMode(Animation.REVERSE);
		return buttonShineQ;
	}
	
	public static AlphaAnimation OverlayShow() {
		AlphaAnimation overlayShow = new AlphaAnimation(0f, 1f);
		overlayShow.setDuration(300);
		overlayShow.setFillAfter(true);
		return overlayShow;
	}
	
	public static AlphaAnimation OverlayHide() {
		AlphaAnimation overlayHide = new AlphaAnimation(1f, 0f);
		overlayHide.setDuration(300);
		overlayHide.setFillAfter(true);
		return overlayHide;
	}
	
	public static AlphaAnimation ButtonFull() {
		// Duration 0 with fill-after sets the alpha instantly and holds it. ButtonHalf is the
		// reverse.
		AlphaAnimation buttonFull = new AlphaAnimation(0.5f, 1f);
		buttonFull.setDuration(0);
		buttonFull.setFillAfter(true);
		return buttonFull;
	}
	
	public static AlphaAnimation ButtonHalf() {
		AlphaAnimation buttonHalf = new AlphaAnimation(1f, 0.5f);
		buttonHalf.setDuration(0);
		buttonHalf.setFillAfter(true);
		return buttonHalf;
	}
	
	public static void backgroundTransition(final View view) {
		// The original background is captured before the swap so it can be restored.
		final Drawable oriDrawable = view.getBackground();
		// The resource must be a transition drawable, or this cast throws. Main.mContext must
		// already be set.
		TransitionDrawable transition = (TransitionDrawable) Main.mContext.getResources().getDrawable(R.drawable.background_transition);
		view.setBackgroundDrawable(transition);
		transition.startTransition(100);
		transition.reverseTransition(100);
		// 200 ms covers the 100 ms forward and 100 ms reverse transitions before the original
		// background returns.
		Util.setTimeout(new Util.timeoutCallback() {
			@Override
			public void runCallback() {
				view.setBackgroundDrawable(oriDrawable);
			}
		}, 200);
	}

	public static ScaleAnimation filterClick() {
		// No fill-after is needed, because scaling ends at 1 and the view finishes at its natural
		// size anyway.
		ScaleAnimation filterClick = new ScaleAnimation(
				0.95f, 1f,		//start and end values for the X axis scaling
			    0.95f, 1f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		filterClick.setDuration(150);
		return filterClick;
	}

	public static ScaleAnimation filterCatClick() {
		ScaleAnimation filterCatClick = new ScaleAnimation(
				0.85f, 1f,		//start and end values for the X axis scaling
			    0.85f, 1f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		filterCatClick.setDuration(150);
		return filterCatClick;
	}

	public static ScaleAnimation tapHint() {
		ScaleAnimation tapHint = new ScaleAnimation(
				0.95f, 1f,		//start and end values for the X axis scaling
			    0.95f, 1f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		tapHint.setDuration(500);
		tapHint.setRepeatCount(Animation.INFINITE);
		tapHint.setRepeatMode(Animation.REVERSE);
		return tapHint;
	}

	public static ScaleAnimation tapHintv2() {
		// Scales up to 1.2, so at the peak the view draws past its own bounds.
		ScaleAnimation tapHintv2 = new ScaleAnimation(
				0.8f, 1.2f,		//start and end values for the X axis scaling
			    0.8f, 1.2f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		tapHintv2.setDuration(500);
		tapHintv2.setRepeatCount(Animation.INFINITE);
		tapHintv2.setRepeatMode(Animation.REVERSE);
		return tapHintv2;
	}

	public static ScaleAnimation rewardHint() {
		ScaleAnimation rewardHint = new ScaleAnimation(
				0.90f, 1.0f,		//start and end values for the X axis scaling
			    0.90f, 1.0f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		rewardHint.setDuration(500);
		// Ten repeats mean eleven runs. With reverse they alternate 0.9 to 1 and back, ending at 1
		// after 5500 ms.
		rewardHint.setRepeatCount(10);
		rewardHint.setRepeatMode(Animation.REVERSE);
		return rewardHint;
	}
	
	public static Animation shake() {
		Animation shake = AnimationUtils.loadAnimation(Main.mContext, R.anim.shake);
		// This 100 ms replaces the duration set in the shake resource.
		shake.setDuration(100);
		return shake;
	}
	
	public static AnimationSet textMagnify() {
		// False keeps each child's own interpolator. The text fades out while shrinking from 2.5x
		// to normal size, and fill-after leaves it invisible.
		AnimationSet textMagnify = new AnimationSet(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(300);
		alphaAnimation.setFillAfter(true);
		ScaleAnimation scalingAnimation = new ScaleAnimation(
				2.5f, 1f,		//start and end values for the X axis scaling
			    2.5f, 1f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		scalingAnimation.setDuration(300);
		scalingAnimation.setFillAfter(true);
		textMagnify.addAnimation(alphaAnimation);
	    textMagnify.addAnimation(scalingAnimation);
	    textMagnify.setFillAfter(true);
		return textMagnify;
	}
	/**
	 * Shrinks to 5% and fades at the same time over duration ms. Fill-after keeps it hidden at the
	 * end instead of snapping back.
	 */
	public static AnimationSet removeListItem(int duration) {
		AnimationSet removeListItem = new AnimationSet(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(duration);
		
		ScaleAnimation scalingAnimation = new ScaleAnimation(
				1f, 0.05f,		//start and end values for the X axis scaling
			    1f, 0.05f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		scalingAnimation.setDuration(duration);
		
		removeListItem.addAnimation(alphaAnimation);
		removeListItem.addAnimation(scalingAnimation);
		removeListItem.setFillAfter(true);
		return removeListItem;
	}
	public static ScaleAnimation ButtonPressed2() {
		ScaleAnimation buttonPressed2 = new ScaleAnimation(
				0.75f, 1f,		//start and end values for the X axis scaling
			    0.75f, 1f,		//start and end values for the Y axis scaling
			    Animation.RELATIVE_TO_SELF, 0.5f,	// pivot point
			    Animation.RELATIVE_TO_SELF, 0.5f);	// pivot point
		buttonPressed2.setDuration(150);
		return buttonPressed2;
	}

}
