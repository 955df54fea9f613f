/*
 * Builds a row of equal-width tabs, each a FrameLayout with a centred label that opens its page
 * through Main.navigate, and stacks a red count badge on the cart tab. The constructor reads
 * WordingModels.wordingCurrent and DimensionInfo.font, so both must be set first, as Main.onCreate
 * does. updateBadge copies AppInfo.badgeNum into the badge, and Main calls it whenever a page's
 * view is created.
 */
package com.velnetia.printage.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.WordingModels;

/**
 * Bottom navigation bar, DimensionInfo.layout.naviBarHeight high, with a tab for each page of the
 * app that the navibar wording names (Orders and Account have no page here). The Cart tab carries a badge with AppInfo.badgeNum, shown while above 0.
 */
public class NaviBar extends LinearLayout {

    /**
     * The count overlay on the cart tab; only updateBadge changes its text and visibility.
     */
    TextView mBadge;

    public NaviBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(getResources().getColor(R.color.white));

        addTab(context, WordingModels.wordingCurrent.navibar_choose_product, "ChooseProduct");
        // addTab returns the tab's FrameLayout so the badge can be stacked over the cart label.
        FrameLayout cart = addTab(context, WordingModels.wordingCurrent.navibar_shopcart, "ShopCart");

        mBadge = new TextView(context);
        GradientDrawable badgeBackground = new GradientDrawable();
        badgeBackground.setColor(Color.RED);
        // A corner radius equal to the font size rounds the badge into a pill, and a minimum width
        // of 1.5 times the font keeps a single digit close to round.
        badgeBackground.setCornerRadius(DimensionInfo.font.naviBarFont);
        mBadge.setBackgroundDrawable(badgeBackground);
        mBadge.setTextColor(getResources().getColor(R.color.white));
        mBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviBarFont);
        mBadge.setGravity(Gravity.CENTER);
        mBadge.setMinWidth(DimensionInfo.font.naviBarFont * 3 / 2);
        mBadge.setPadding(DimensionInfo.font.naviBarFont / 4, 0, DimensionInfo.font.naviBarFont / 4, 0);
        // With CENTER_HORIZONTAL, the left margin shifts the badge right of the tab's centre: with
        // a 40 px font it sits 80 px right of centre and 20 px below the top.
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.topMargin = DimensionInfo.font.naviBarFont / 2;
        badgeParams.leftMargin = DimensionInfo.font.naviBarFont * 2;
        cart.addView(mBadge, badgeParams);
        // Called once here so the badge matches the current count from the start.
        updateBadge();
    }

    /**
     * A tab opens its page, unless that page is already shown.
     */
    FrameLayout addTab(Context context, String label, final String page) {
        FrameLayout tab = new FrameLayout(context);
        TextView text = new TextView(context);
        text.setText(label);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.colorMain));
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.naviBarFont);
        tab.addView(text, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationModel.ButtonClick());
                // Tapping the tab of the page already on screen only animates; otherwise the page
                // opens with the forward fade.
                if (!page.equals(Main.curPage)) Main.navigate(page, 1);
            }
        });
        // Width 0 and weight 1 split the bar evenly, so each of the two tabs gets half.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    public void updateBadge() {
        mBadge.setText(String.valueOf(AppInfo.badgeNum));
        // The text is always set but shown only above 0; a count of zero or below hides the badge
        // with GONE.
        mBadge.setVisibility(AppInfo.badgeNum > 0 ? VISIBLE : GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Forces the height to exactly naviBarHeight pixels.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DimensionInfo.layout.naviBarHeight, MeasureSpec.EXACTLY));
    }
}
