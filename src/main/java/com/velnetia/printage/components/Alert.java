/*
 * Builds a custom modal alert dialog on top of Main.mActivity and sizes it from DimensionInfo page
 * measurements. Callers set the title, message, error code, button labels, listeners and dismiss
 * behaviour through chained setters. These setters only store fields, so they must run before the
 * dialog is first shown. onCreate then reads the fields once to build the layout, choosing one,
 * two or three buttons by alertType. A tap on a button plays an animation, waits briefly,
 * dismisses the dialog and then runs the listener whose index matches the tag on that button. A
 * cancel by touching outside runs the listener chosen by defaultAction.
 */
package com.velnetia.printage.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.WordingModels;

public class Alert extends Dialog implements View.OnClickListener {
	
	/**
	 * Callback with no arguments, run after the alert has been dismissed.
	 */
	public interface AlertJListener {
		void onClick();
	}

	/**
	 * Indexed 0, 1 and 2 to match the tags set on the left, middle and right buttons. A null
	 * listener means the tap only dismisses the dialog.
	 */
	AlertJListener mListenerL=null, mListenerM=null, mListenerR=null;

	public Activity mActivity=Main.mActivity;

	/**
	 * fontScale feeds the button label fitting formula, and defaultAction picks the listener that
	 * a cancel runs.
	 */
	int boxWidth, buttonHeight, buttonWidth, fontScale=2, defaultAction=0;
	public String alertType, mTitle, mMsg, mErrorCode, mButtonLeft, mButtonMiddle, mButtonRight;
	/**
	 * clicking stays true from the first tap until the delayed callback runs, so repeated taps are
	 * ignored.
	 */
	boolean dismissible=false, clicking=false;

	/**
	 * The left label defaults to the current OK wording, so an "alert" with no setters still has a
	 * button. The box is 85% of the page width and a button is 7.87% of the page height. For
	 * example, with a page of 1000 by 2000 the box is 850 and a button is 157 (157.4 rounded).
	 */
	public Alert(String alertType) {
		super(Main.mActivity);
		this.alertType=alertType;
		mTitle="";
		mMsg="";
		mErrorCode="";
		mButtonLeft=WordingModels.wordingCurrent.alert_ok;
		mButtonMiddle="";
		mButtonRight="";
		boxWidth=Math.round(DimensionInfo.layout.pageWidth*0.85f);
		buttonHeight=Math.round(DimensionInfo.layout.pageHeight*0.0787f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window background is made transparent so that only the inflated alert layout is
		// drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alert);

		// adjust alert box width
		FrameLayout.LayoutParams mParams=(FrameLayout.LayoutParams) findViewById(R.id.alert_box).getLayoutParams();
		mParams.width=boxWidth;
		findViewById(R.id.alert_box).setLayoutParams(mParams);

		// not cancelable
		setCancelable(false);

		// title
		final TextView mAlertTitle=(TextView) findViewById(R.id.alert_title), mAlertMsg=(TextView) findViewById(R.id.alert_msg);
		// An empty title is collapsed by setting its text size to 0, while the view stays in the
		// layout.
		if (mTitle.length()==0) mAlertTitle.setTextSize(0);
		else {
			// Padding on every side is half the title font size.
			mAlertTitle.setPadding(DimensionInfo.font.alertTitleFont/2, DimensionInfo.font.alertTitleFont/2,DimensionInfo.font.alertTitleFont/2, DimensionInfo.font.alertTitleFont/2);
			mAlertTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,DimensionInfo.font.alertTitleFont);
			mAlertTitle.setText(mTitle);
		}

		// message
		mAlertMsg.setPadding(DimensionInfo.font.alertMsgFont,DimensionInfo.font.alertMsgFont,DimensionInfo.font.alertMsgFont,DimensionInfo.font.alertMsgFont);
		mAlertMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX,DimensionInfo.font.alertMsgFont);
		// The error code goes on its own line after the localized label, appended to the stored
		// message.
		if (mErrorCode.length()>0) mMsg+="\n"+WordingModels.wordingCurrent.alert_error_code+": "+mErrorCode; // error code
		mAlertMsg.setText(mMsg);

		// buttons
		LinearLayout mWrapper=(LinearLayout) findViewById(R.id.alert_button_wrapper);
		LayoutInflater mInflater=(LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int splitLineId=-1;
		LinearLayout.LayoutParams mButtonParams=null;
		
		// button line
		switch (this.alertType) {
			
			case "alert":
				splitLineId=-1;
				mWrapper.setOrientation(LinearLayout.HORIZONTAL);
				buttonWidth=boxWidth;
				mButtonParams=new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
				break;
				
			case "confirm":
				splitLineId=R.drawable.right_line;
				mWrapper.setOrientation(LinearLayout.HORIZONTAL);
				buttonWidth=boxWidth/2;
				mButtonParams=new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
				break;
				
			case "triple":
				splitLineId=R.drawable.bottom_line;
				mWrapper.setOrientation(LinearLayout.VERTICAL);
				buttonWidth=boxWidth;
				mButtonParams=new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
				break;
		}

		// left button
		View mButtonL=mInflater.inflate(R.layout.alert_button,null);
		// -1 marks the single-button case, which has no divider.
		if (splitLineId!=-1) mButtonL.setBackgroundResource(splitLineId);

		// auto adjust button font
		TextView mButtonLTV=(TextView) mButtonL.findViewById(R.id.alert_button);
		// The label size is buttonWidth*fontScale divided by the label length (integer division),
		// capped at alertButtonFont. For example, width 425 and a 10-character label give 850/10 =
		// 85. If alertButtonFont is 60, the cap applies and 60 is used; a 20-character label would
		// give 42.
		if (((buttonWidth*fontScale)/mButtonLeft.length())<DimensionInfo.font.alertButtonFont) mButtonLTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,Math.round((buttonWidth*fontScale)/mButtonLeft.length()));
		else mButtonLTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,DimensionInfo.font.alertButtonFont);
		mButtonLTV.setText(mButtonLeft);
		mButtonLTV.setLayoutParams(mButtonParams);
		mWrapper.addView(mButtonL);
		// The tag is read in onClick to choose which listener to run.
		mButtonL.setTag(0);
		mButtonL.setOnClickListener(this);

		// middle button
		if (this.alertType.equals("triple")) {
			View mButtonM=mInflater.inflate(R.layout.alert_button,null);
			// The middle button always carries the divider, because this branch runs only for
			// "triple".
			mButtonM.setBackgroundResource(splitLineId); // triple only
			TextView mButtonMTV=(TextView) mButtonM.findViewById(R.id.alert_button);
			if (((buttonWidth*fontScale)/mButtonMiddle.length())<DimensionInfo.font.alertButtonFont) mButtonMTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,Math.round((buttonWidth*fontScale)/mButtonMiddle.length()));
			else mButtonMTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,DimensionInfo.font.alertButtonFont);
			mButtonMTV.setText(mButtonMiddle);
			mButtonMTV.setLayoutParams(mButtonParams);
			mWrapper.addView(mButtonM);
			mButtonM.setTag(1);
			mButtonM.setOnClickListener(this);
		}

		// right button
		if (this.alertType.equals("triple")||this.alertType.equals("confirm")) {
			View mButtonR=mInflater.inflate(R.layout.alert_button,null);
			TextView mButtonRTV=(TextView) mButtonR.findViewById(R.id.alert_button);
			if (((buttonWidth*fontScale)/mButtonRight.length())<DimensionInfo.font.alertButtonFont) mButtonRTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,Math.round((buttonWidth*fontScale)/mButtonRight.length()));
			else mButtonRTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,DimensionInfo.font.alertButtonFont);
			mButtonRTV.setText(mButtonRight);
			mButtonRTV.setLayoutParams(mButtonParams);
			mWrapper.addView(mButtonR);
			mButtonR.setTag(2);
			mButtonR.setOnClickListener(this);
		}

		// single button alerts or dismissible alerts can be cancelled by touching outside
		if ((mButtonRight.length()==0&&mButtonMiddle.length()==0)||dismissible) {
			setCanceledOnTouchOutside(true);
			setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A defaultAction other than 0, 1 or 2 runs no listener.
					switch (defaultAction) {
						case 0:if (mListenerL!=null) mListenerL.onClick(); break;
						case 1:if (mListenerM!=null) mListenerM.onClick(); break;
						case 2:if (mListenerR!=null) mListenerR.onClick(); break;
					}
				}
			});
		}
	}

	/**
	 * Every setter returns this for chaining. Resource ids are resolved to strings at once through
	 * getContext().
	 */
	public Alert setTitleId(int titleId) {
		this.mTitle=getContext().getString(titleId);
		return this;
	}

	public Alert setTitleText(String mTitle) {
		this.mTitle=mTitle;
		return this;
	}

	public Alert setMsgId(int magId) {
		mMsg=getContext().getString(magId);
		return this;
	}

	public Alert setMsg(String mMsg) {
		this.mMsg=mMsg;
		return this;
	}

	public Alert setErrorCode(String mErrorCode) {
		this.mErrorCode=mErrorCode;
		return this;
	}

	/**
	 * Sets the label and then the listener; the one-argument overload keeps any listener set
	 * earlier.
	 */
	public Alert setLeftButton(int buttonLeftId, AlertJListener mListenerL) {
		setLeftButton(buttonLeftId);
		this.mListenerL=mListenerL;
		return this;
	}

	public Alert setLeftButton(int buttonLeftId) {
		mButtonLeft=getContext().getString(buttonLeftId);
		return this;
	}

	public Alert setLeftButton(String buttonLeftText, AlertJListener mListenerL) {
		setLeftButton(buttonLeftText);
		this.mListenerL=mListenerL;
		return this;
	}

	public Alert setLeftButton(String buttonLeftText) {
		mButtonLeft=buttonLeftText;
		return this;
	}

	public Alert setMiddleButton(int buttonMiddleId, AlertJListener mListenerM) {
		setMiddleButton(buttonMiddleId);
		this.mListenerM=mListenerM;
		return this;
	}

	public Alert setMiddleButton(int buttonMiddleId) {
		mButtonMiddle=getContext().getString(buttonMiddleId);
		return this;
	}

	public Alert setMiddleButton(String buttonMiddleText, AlertJListener mListenerM) {
		setMiddleButton(buttonMiddleText);
		this.mListenerM=mListenerM;
		return this;
	}

	public Alert setMiddleButton(String buttonMiddleText) {
		this.mButtonMiddle=buttonMiddleText;
		return this;
	}

	public Alert setRightButton(int buttonRightId, AlertJListener mListenerR) {
		setRightButton(buttonRightId);
		this.mListenerR=mListenerR;
		return this;
	}

	public Alert setRightButton(int buttonRightId) {
		mButtonRight=getContext().getString(buttonRightId);
		return this;
	}

	public Alert setRightButton(String buttonRightText, AlertJListener mListenerR) {
		setRightButton(buttonRightText);
		this.mListenerR=mListenerR;
		return this;
	}

	public Alert setRightButton(String buttonRightText) {
		this.mButtonRight=buttonRightText;
		return this;
	}

	/**
	 * The index chooses the listener run on cancel: 0 for left, 1 for middle, 2 for right. It also
	 * allows cancel outside when more than one button exists.
	 */
	public Alert setDismissible(int defaultAction) {
		dismissible=true;
		this.defaultAction=defaultAction;
		return this;
	}

	@Override
	public void onClick(final View view) {

		// The guard blocks a second tap on any button while the first is still waiting on its
		// timeout.
		if (clicking) return;
		clicking=true;

		Util.updateLog("Alert Click");

		// animation
		view.startAnimation(AnimationModel.ButtonClick());

		// The delay of 100 given to Util.setTimeout lets the click animation start before the
		// dialog closes.
		Util.setTimeout(new Util.timeoutCallback() {
			@Override
			public void runCallback() {
				// The callback dismisses first, then clears the guard, then runs the listener for
				// the tapped button's index.
				Alert.this.dismiss();
				clicking=false;
				switch ((int) view.getTag()) {
					case 0:if (mListenerL!=null) mListenerL.onClick(); break;
					case 1:if (mListenerM!=null) mListenerM.onClick(); break;
					case 2:if (mListenerR!=null) mListenerR.onClick(); break;
				}
			}
		},100);
	}
}
