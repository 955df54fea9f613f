package com.velnetia.printage.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.velnetia.printage.R;
import com.velnetia.printage.models.DimensionInfo;

/**
 * Text of an option row, added to the row's FrameLayout (R.id.option_content): it fills the row
 * and the gravity places the text, left and centred vertically unless given.
 */
public class OptionText extends TextView {

    public OptionText(Context context) {
        super(context);
        initOptionText("", Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public OptionText(Context context, String text) {
        super(context);
        initOptionText(text, Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public OptionText(Context context, String text, int gravity) {
        super(context);
        initOptionText(text, gravity);
    }

    public OptionText(Context context, int textId) {
        super(context);
        initOptionText(context.getString(textId), Gravity.LEFT | Gravity.CENTER_VERTICAL);
    }

    public OptionText(Context context, int textId, int gravity) {
        super(context);
        initOptionText(context.getString(textId), gravity);
    }

    void initOptionText(String text, int gravity) {
        setText(text);
        setGravity(gravity);
        setTextColor(getResources().getColor(R.color.black));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.unitFont);
    }
}
