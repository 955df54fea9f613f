/*
 * Builds a small tappable control. initButton creates either a TextView styled from
 * DimensionInfo.font or a square ImageView decoded from an asset, stores it in mButton and adds it
 * as the only child. Every later setter acts on mButton, not on the layout. A tap plays the click
 * animation on that inner view, then calls the listener given to setListener, if there is one.
 */
package com.velnetia.printage.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetia.printage.R;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.DimensionInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * LinearLayout holding one clickable view: a text label, or an image read from the app's assets
 * ("/android_asset/<path>"). The gravity places that view inside this layout; without a vertical
 * part it is centred vertically.
 */
public class Button extends LinearLayout {

    public interface onClickListener {
        void onClick();
    }

    /**
     * Null until setListener runs; the click handler checks it, so a tap with no listener only
     * animates.
     */
    onClickListener listener = null;
    /**
     * The single child view; clicks are wired to it, so taps on the layout outside it do nothing.
     */
    View mButton;

    public Button(Context context, String text) {
        super(context);
        initButton(context, text, false, Gravity.CENTER);
    }

    public Button(Context context, String text, int gravity) {
        super(context);
        initButton(context, text, false, gravity);
    }

    public Button(Context context, String imagePath, boolean isImage) {
        super(context);
        initButton(context, imagePath, isImage, Gravity.CENTER);
    }

    public Button(Context context, String imagePath, boolean isImage, int gravity) {
        super(context);
        initButton(context, imagePath, isImage, gravity);
    }

    void initButton(Context context, String content, boolean isImage, int gravity) {
        if (isImage) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Only the /android_asset/ prefix is cut: "/android_asset/icons/back.png" opens
            // icons/back.png. If decoding fails the bitmap is null and the view stays blank.
            try (InputStream in = context.getAssets().open(content.replace("/android_asset/", ""))) {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // a missing asset leaves the button empty
            }
            image.setPadding(DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding, DimensionInfo.font.unitPadding);
            mButton = image;
            // The image is a smallIcon square, and CENTER_INSIDE scales the bitmap down to fit but
            // never up.
            addView(image, new LayoutParams(DimensionInfo.font.smallIcon, DimensionInfo.font.smallIcon));
        }
        else {
            TextView text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setText(content);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.footerFont);
            text.setTextColor(getResources().getColor(R.color.colorMain));
            // Vertical padding is half the horizontal: with buttonPadding 20 the text gets 20 at
            // the sides and 10 above and below.
            text.setPadding(DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding / 2, DimensionInfo.font.buttonPadding, DimensionInfo.font.buttonPadding / 2);
            mButton = text;
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        // The animation starts before the callback, whether or not a listener is set.
        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                if (listener != null) listener.onClick();
            }
        });

        // ORing in CENTER_VERTICAL keeps any vertical part given. Gravity.TOP is 0x30 and
        // CENTER_VERTICAL is 0x10, so TOP stays TOP, while Gravity.LEFT becomes LEFT centred
        // vertically.
        setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * Applies to text buttons; an image button has no text to style.
     */
    public void setButtonTextStyle(int textSize, int colorId) {
        // textSize is in pixels, and colorId is a colour resource id, not a colour value.
        if (mButton instanceof TextView) {
            ((TextView) mButton).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            ((TextView) mButton).setTextColor(getResources().getColor(colorId));
        }
    }

    public void setButtonSize(int width, int height) {
        // The cast holds because initButton added mButton with this LinearLayout's LayoutParams;
        // width and height are in pixels.
        LayoutParams params = (LayoutParams) mButton.getLayoutParams();
        params.width = width;
        params.height = height;
        mButton.setLayoutParams(params);
    }

    public void setButtonPadding(int left, int top, int right, int bottom) {
        mButton.setPadding(left, top, right, bottom);
    }

    public void setButtonPaddingAll(int padding) {
        mButton.setPadding(padding, padding, padding, padding);
    }

    /**
     * 1 gives a rounded fill in the main colour; any other type removes the background.
     */
    public void setButtonBackground(int type) {
        if (type == 1) {
            GradientDrawable fill = new GradientDrawable();
            fill.setColor(getResources().getColor(R.color.colorMain));
            // The corner radius is half of buttonPadding, for example 10 px when the padding is
            // 20.
            fill.setCornerRadius(DimensionInfo.font.buttonPadding / 2f);
            mButton.setBackgroundDrawable(fill);
        }
        else mButton.setBackgroundDrawable(null);
    }

    /**
     * A pulsing alpha draws the eye to the button until it is turned off.
     */
    public void setButtonAnimated(boolean animated) {
        // startAnimation replaces any running animation, so a tap, which starts the click
        // animation on this view, also ends the pulse.
        if (animated) mButton.startAnimation(AnimationModel.ButtonShine());
        else mButton.clearAnimation();
    }
}
