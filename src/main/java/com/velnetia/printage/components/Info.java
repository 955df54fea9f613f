package com.velnetia.printage.components;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetia.printage.R;
import com.velnetia.printage.models.DimensionInfo;

/**
 * Section caption between option rows. Child 0 is the layer that carries the background (pages
 * swap it for their own drawables); it holds the text on the left and an optional second text on
 * the right. The text "EMPTYINFO" gives an empty caption, a spacer. compact halves the vertical
 * padding.
 */
public class Info extends LinearLayout {

    LinearLayout mLayer;
    TextView mInfoText, mInfoText2;

    public Info(Context context, String text) {
        super(context);
        initInfo(context, text, "", false);
    }

    public Info(Context context, String text, boolean compact) {
        super(context);
        initInfo(context, text, "", compact);
    }

    public Info(Context context, String text, String text2, boolean compact) {
        super(context);
        initInfo(context, text, text2, compact);
    }

    void initInfo(Context context, String text, String text2, boolean compact) {
        setOrientation(VERTICAL);

        mLayer = new LinearLayout(context);
        mLayer.setOrientation(HORIZONTAL);
        mLayer.setGravity(Gravity.BOTTOM);
        mLayer.setBackgroundColor(Color.rgb(239, 239, 244));
        int padding = compact ? DimensionInfo.font.unitPadding / 2 : DimensionInfo.font.unitPadding;
        mLayer.setPadding(DimensionInfo.font.unitPadding * 2, padding * 2, DimensionInfo.font.unitPadding * 2, padding);

        mInfoText = initText(context, text.equals("EMPTYINFO") ? "" : text, Gravity.LEFT);
        mInfoText2 = initText(context, text2, Gravity.RIGHT);
        mLayer.addView(mInfoText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mLayer.addView(mInfoText2, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(mLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    TextView initText(Context context, String text, int gravity) {
        TextView textView = new TextView(context);
        textView.setGravity(gravity);
        textView.setText(text);
        textView.setTextColor(getResources().getColor(R.color.darkGray));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(DimensionInfo.font.unitFont * 0.85f));
        return textView;
    }

    public void setInfoText(String text) {
        mInfoText.setText(text);
    }

    public void setInfoText2(String text) {
        mInfoText2.setText(text);
    }
}
