package com.velnetia.printage.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velnetia.printage.models.DimensionInfo;

/**
 * Option row declared in R.layout.option_item (id option). It is always mHeight high:
 * DimensionInfo.layout.optionHeight unless setHeight changes it.
 */
public class Option extends LinearLayout {

    int mHeight = DimensionInfo.layout.optionHeight;

    public Option(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeight(int height) {
        mHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }
}
