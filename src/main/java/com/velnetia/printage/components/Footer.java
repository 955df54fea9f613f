/*
 * Lays out a fixed-height white bar in three parts. On the left is a label in the main colour and
 * the icon font; in the middle, a text that takes the remaining width and ends in an ellipsis; on
 * the right, a slot holding at most one Button. The setters fill these parts after inflation and
 * return this.
 */
package com.velnetia.printage.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetia.printage.FontManager;
import com.velnetia.printage.R;
import com.velnetia.printage.models.DimensionInfo;

/**
 * Page footer declared in the page layouts, always DimensionInfo.layout.footerHeight high: a
 * label on the left (a string resource, drawn in the icon font), a centre text, and on the right
 * an optional Button. The setters chain.
 */
public class Footer extends LinearLayout {

    public interface FooterListener {
        void onClick();
    }

    TextView mPrev, mCenter;
    LinearLayout mNext;

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));

        mPrev = new TextView(context);
        mPrev.setTextColor(getResources().getColor(R.color.colorMain));
        mPrev.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
        mPrev.setPadding(DimensionInfo.font.footerPadding, 0, DimensionInfo.font.footerPadding / 2, 0);
        // The icon font makes the resource label passed to setPrevButton draw as glyphs.
        FontManager.markAsIconContainer(mPrev);

        mCenter = new TextView(context);
        mCenter.setTextColor(getResources().getColor(R.color.black));
        mCenter.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
        mCenter.setSingleLine(true);
        mCenter.setEllipsize(TextUtils.TruncateAt.END);

        mNext = new LinearLayout(context);
        mNext.setGravity(Gravity.CENTER_VERTICAL);
        mNext.setPadding(0, 0, DimensionInfo.font.footerPadding, 0);

        addView(mPrev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the centre text all the width the two sides leave.
        addView(mCenter, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public Footer setPrevButton(int labelId) {
        mPrev.setText(labelId);
        return this;
    }

    public Footer setCenterButton(String text) {
        mCenter.setText(text);
        return this;
    }

    /**
     * Puts a filled Button on the right, replacing one set before.
     */
    public Footer setNextButtonAsButton(String text, final FooterListener listener) {
        // The footer listener is wrapped in Button's own interface and is called on each tap.
        Button button = new Button(getContext(), text);
        button.setButtonTextStyle(DimensionInfo.font.unitFont, R.color.white);
        button.setButtonBackground(1);
        button.setButtonPadding(DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding / 3, DimensionInfo.font.footerPadding, DimensionInfo.font.footerPadding / 3);
        button.setListener(new Button.onClickListener() {
            @Override
            public void onClick() {
                listener.onClick();
            }
        });
        // Clearing first keeps the slot to one button when this is called again.
        mNext.removeAllViews();
        mNext.addView(button);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height from the layout is ignored, so the bar is always exactly footerHeight pixels;
        // the width still follows the parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DimensionInfo.layout.footerHeight, MeasureSpec.EXACTLY));
    }
}
