package com.velnetia.printage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velnetia.printage.models.DimensionInfo;

/**
 * Base page fragment; subclasses must set mPageLayoutId and mContentLayoutId before onCreateView
 * runs.
 */
public class nuPhotoPage extends Fragment {
	
	protected int mPadding=0, mContentLayoutId, mPageLayoutId;
	protected View mPageView;
	protected boolean withFooter, withHeader, showNaviBar;
	// set by a page whose constructor failed before it was attached; onCreateView restarts then
	protected boolean initFailed;
	
	@Override
	public View onCreateView(LayoutInflater mInflater, ViewGroup mContainer, Bundle mSavedInstanceState) {
		
		// inflate page template
		mPageView=mInflater.inflate(mPageLayoutId,mContainer,false);
		
		// set content container size
		setContentSize();
		
		return mPageView;
	}
	
	/**
	 * Content height is the page height minus each enabled bar, e.g. 1920-150-120-96=1554 with all
	 * three on. Needs mPageView inflated and the content view placed inside a LinearLayout.
	 */
	void setContentSize() {
		
		// measurements
		int mAdjust=0;
		if (withHeader) mAdjust+=DimensionInfo.layout.headerHeight;
		if (withFooter) mAdjust+=DimensionInfo.layout.footerHeight;
		if (showNaviBar) mAdjust+=DimensionInfo.layout.naviBarHeight;
		
		// adjust content size
		View mContent=mPageView.findViewById(mContentLayoutId);
		LinearLayout.LayoutParams mParams=(LinearLayout.LayoutParams) mContent.getLayoutParams();
		mParams.height=DimensionInfo.layout.pageHeight-mAdjust; // adjust for header, footer & navigation bar size
		mContent.setLayoutParams(mParams);
		
		// padding
		mContent.setPadding(mPadding, mPadding, mPadding, mPadding);
	}
	
	/**
	 * Call after changing the bar flags or padding; it only works once onCreateView has run.
	 */
	public void updateContentSize() {
		
		// update content size
		setContentSize();
		
	}
	
	public void onBackPressed() {
		
		Toast.makeText(getContext(), "BACK PRESSED NOT HANDLED YET", Toast.LENGTH_SHORT).show();
		
	}
	
	public void onVolumeAdjust(boolean isUp) {}
}
