/*
 * Builds a fixed-height bar in the main colour from three TextViews: two side buttons made by
 * initButton, and a bold single-line title between them. Each setter stores a label (and, for a
 * button, a listener) and returns this. setLabel decides a button's visibility from its label, and
 * the click handlers act only when a listener is stored.
 */
package com.velnetia.printage.components;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetia.printage.R;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.DimensionInfo;

/**
 * Page header declared in the page layouts: a prev button on the left, the title in the middle and
 * a next button on the right, always DimensionInfo.layout.headerHeight high. The setters chain. A
 * button with an empty label is hidden and ignores clicks.
 */
public class Header extends LinearLayout {

    public interface HeaderListener {
        void onClick();
    }

    TextView mPrev, mTitle, mNext;
    /**
     * Null until a setter with a listener runs; a tap on a button without a listener does nothing,
     * not even the animation.
     */
    HeaderListener mPrevListener = null, mNextListener = null;

    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.colorMain));

        mPrev = initButton(context);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(getResources().getColor(R.color.white));
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.headerFont);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mNext = initButton(context);

        addView(mPrev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // Width 0 and weight 1 give the title the space between the buttons, and an overlong title
        // is cut with an ellipsis.
        addView(mTitle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(mNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        mPrev.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPrevListener != null) {
                    v.startAnimation(AnimationModel.ButtonClick());
                    mPrevListener.onClick();
                }
            }
        });
        mNext.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNextListener != null) {
                    v.startAnimation(AnimationModel.ButtonClick());
                    mNextListener.onClick();
                }
            }
        });
    }

    TextView initButton(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setTextColor(getResources().getColor(R.color.white));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.headerFont);
        button.setPadding(DimensionInfo.font.headerPadding, 0, DimensionInfo.font.headerPadding, 0);
        button.setSingleLine(true);
        // INVISIBLE, not GONE, keeps the button's padded width in the row, so the title does not
        // reach the edge while a button is hidden.
        button.setVisibility(INVISIBLE);
        return button;
    }

    void setLabel(TextView button, String label) {
        button.setText(label);
        // An empty label hides the button: setPrevButton("", l) still stores l, but the button
        // stays unseen.
        button.setVisibility(label.length() > 0 ? VISIBLE : INVISIBLE);
    }

    public Header setPrevButton(int labelId, HeaderListener listener) {
        // Resolves the string resource and goes through the String overload, replacing the stored
        // listener.
        return setPrevButton(getContext().getString(labelId), listener);
    }

    public Header setPrevButton(String label, HeaderListener listener) {
        setLabel(mPrev, label);
        mPrevListener = listener;
        return this;
    }

    /**
     * Changes the label only; the listener set before stays.
     */
    public Header setPrevButton(String label) {
        setLabel(mPrev, label);
        return this;
    }

    public Header setNextButton(int labelId, HeaderListener listener) {
        return setNextButton(getContext().getString(labelId), listener);
    }

    public Header setNextButton(String label, HeaderListener listener) {
        setLabel(mNext, label);
        mNextListener = listener;
        return this;
    }

    public Header setTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly headerHeight pixels, whatever the layout asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DimensionInfo.layout.headerHeight, MeasureSpec.EXACTLY));
    }
}
