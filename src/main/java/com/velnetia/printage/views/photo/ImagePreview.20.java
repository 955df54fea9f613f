package com.velnetia.printage.views.photo;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Alert;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AnimationModel;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.FrameModels;
import com.velnetia.printage.models.ImageModels;
import com.velnetia.printage.models.ServerURL;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;
import com.squareup.picasso.PicassoTool;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo preview page: draws the frame's image areas and the border, filter, filter-category and
 * gallery bars. Bars that a product does not use are never created, so their RecyclerView and
 * adapter fields stay null.
 */
public class ImagePreview extends nuPhotoPage {
    TextView mFilterIcon;
    FrameLayout filterWrapper;
    LinearLayout mFilterBar, mGalleryBar, buttonBarWrapper;
    SeekBar filterStrengthBar;
    BoxView mBox;
    TextView filterText;
    boolean upload, drawing, filterBarVisible, thumbGalleryVisible, borderBarSubVisible;
    int imgId, borderBarWidth, borderIconSize, borderIconSubSize, borderBarSubWidth, canvasTopMargin, curCanvas, filterCat;
    String sharerId, productGroup, productName;
    CanvasParam canvasParam;
    ArrayList<BorderInfo> curBorderInfo;
    RecyclerView mRecyclerView, mRecyclerViewS, mRecyclerViewF, mRecyclerViewC, mRecyclerViewG;
    LinearLayout mSubBorderBar;
    BorderBarAdapter mAdapter;
    SubBorderBarAdapter mAdapterS;
    FilterBarAdapter mAdapterF;
    FilterCatAdapter mAdapterC;
    GalleryAdapter mAdapterG;
    Animation showFilterBar, hideFilterBar, showGalleryBar, hideGalleryBar, hideSubBorderBar, showSubBorderBar, fixFlicker;
    AnimationSet showFilterIcon, hideFilterIcon;
    ImageModels imageList;
    FrameModels.FrameModel frameItem;
    static View mView;

    /**
     * Fetches the reward count and sharer id, retrying on timeout, error, unparsable JSON or a
     * reply without "num". The attempt with tryNum 5 sends nothing, so at most five requests go
     * out and rewardNum keeps its earlier value. A reply without "num" still stores sharer_id and
     * refreshes the summary before the next attempt.
     */
    void getReward(final int tryNum){
        if(tryNum < 5) {
            Map<String, String> postParams = new HashMap<>(1);
            postParams.put("user_id", AppInfo.BranchParams.userId);
            Util.ajax(new Util.ajaxArgs(ServerURL.GET_REWARD, postParams, null, 0), new Util.ajaxCallback() {
                @Override
                public void success(String data) {
                    try{
                        JSONObject d = new JSONObject(data);
                        if(d.has("num")) {
                            AppInfo.rewardNum = d.getInt("num");
                            Main.localStorageW.putInt("rewardNum", AppInfo.rewardNum).apply();
                        } else {
                            getReward(tryNum+1);
                        }
                        if(d.has("sharer_id")) {
                            sharerId = d.getString("sharer_id");
                        }
                        updateOrderSummary();
                    } catch (JSONException e) {
                        getReward(tryNum+1);
                    }
                }

                @Override
                public void timeout(int time) {
                    getReward(tryNum+1);
                }

                @Override
                public void error(int e) {
                    getReward(tryNum+1);
                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void complete() {

                }
            });
        }
    }

    ///////// Recyclerview ////////////////////////////////////////
    void initRecyclerView(){
        mRecyclerView = mView.findViewById(R.id.image_preview_border_bar);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        mAdapter = new BorderBarAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // With no item animator, notifyDataSetChanged redraws the items without change animations.
        mRecyclerView.setItemAnimator(null);
        if(productName.equals("canvas6")){
            // Left padding centres the border icons. For example, pageWidth 1080 with 4 icons of
            // 200 gives (1080 - 800) / 2 = 140. When the icons are wider than the page, the
            // padding clamps to 0 and the bar scrolls from the left edge.
            int needMargin = (DimensionInfo.layout.pageWidth - curBorderInfo.size() * borderIconSize) / 2;
            if(needMargin < 0){
                needMargin = 0;
            }
            mRecyclerView.setPadding(needMargin, 0, 0, 0);

            // init sub border bar
            int maxBorderSubCount = 0;
            for(int j=0; j<curBorderInfo.size(); j++){
                if(curBorderInfo.get(j).subBorder.size() > maxBorderSubCount){
                    maxBorderSubCount = curBorderInfo.get(j).subBorder.size();
                }
            }
            // The sub bar is centred for the longest sub-border list, so every sub list starts at
            // the same left offset.
            needMargin = (DimensionInfo.layout.pageWidth - maxBorderSubCount * borderIconSubSize) / 2;
            if(needMargin < 0){
                needMargin = 0;
            }
            mRecyclerViewS = mView.findViewById(R.id.image_preview_sub_border_bar);
            mRecyclerViewS.setHasFixedSize(true);
            mRecyclerViewS.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
            mAdapterS = new SubBorderBarAdapter();
            mRecyclerViewS.setAdapter(mAdapterS);
            mRecyclerViewS.setItemAnimator(null);
            mRecyclerViewS.setPadding(needMargin, 0, 0, 0);
        }

        // Filter bars exist only for canvas products. Elsewhere mRecyclerViewF, mAdapterF and
        // mAdapterC stay null, which is why the filter methods null-check them.
        if(productGroup.equals("GROUP_CANVAS")) {
            // init filter bar
            mRecyclerViewF = mView.findViewById(R.id.image_preview_filter_bar);
            mRecyclerViewF.setHasFixedSize(true);
            mRecyclerViewF.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
            mAdapterF = new FilterBarAdapter();
            // Stable ids must be set before setAdapter. RecyclerView throws once the adapter has
            // observers.
            mAdapterF.setHasStableIds(true);
            mRecyclerViewF.setAdapter(mAdapterF);
            mRecyclerViewF.setItemAnimator(null);

            // init filter cat
            mRecyclerViewC = mView.findViewById(R.id.image_preview_filter_cat);
            mRecyclerViewC.setHasFixedSize(true);
            mRecyclerViewC.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
            mAdapterC = new FilterCatAdapter();
            mRecyclerViewC.setAdapter(mAdapterC);
            mRecyclerViewC.setItemAnimator(null);
        }

        // init gallery bar
        mRecyclerViewG = mView.findViewById(R.id.image_preview_gallery_bar);
        mRecyclerViewG.setHasFixedSize(true);
        mRecyclerViewG.setLayoutManager(new GridLayoutManager(getContext(), 1, RecyclerView.HORIZONTAL, false));
        mAdapterG = new GalleryAdapter();
        mRecyclerViewG.setAdapter(mAdapterG);
        mRecyclerViewG.setItemAnimator(null);
    }

    /**
     * Shows the sub bar when the chosen border has sub-borders and hides it otherwise. A repeated
     * state starts no animation.
     */
    void toggleSubBorderBar(final int index, final int delay){
        final boolean show = curBorderInfo.get(index).subBorder.size() > 0;
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (show && !borderBarSubVisible) {
                    if (mAdapterS != null) {
                        mAdapterS.notifyDataSetChanged();
                    }
                    Util.setTimeout(new Util.timeoutCallback() {
                        @Override
                        public void runCallback() {
                            mSubBorderBar.startAnimation(showSubBorderBar);
                        }
                    }, delay);
                } else if (!show && borderBarSubVisible) {
                    mSubBorderBar.startAnimation(hideSubBorderBar);
                }
                // The flag changes at once, before the delayed show animation runs, so a second
                // call within the delay will not start another show.
                borderBarSubVisible = show;
            }});
    }

    // use global filterBarVisible, should not call if set false & filterWrapper visible
    void toggleFilterBar(){
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (filterBarVisible) {
                    mFilterBar.startAnimation(hideFilterBar);
                    filterWrapper.setVisibility(View.INVISIBLE);
                    // clear Picasso cache here
                    PicassoTool.clearCache(PicassoView.mPicasso);
                } else {
                    mFilterBar.startAnimation(showFilterBar);
                    // The strength controls stay hidden when the bar opens. They appear only once
                    // a non-thumb filter is current.
                    filterWrapper.setVisibility(View.INVISIBLE);
                    // The category is read again from storage on every opening, so the bar
                    // reflects the last saved favourite.
                    filterCat = Main.localStorage.getInt("favoriteFilterCat", 0);
                    if(mAdapterC != null) {
                        mAdapterC.notifyDataSetChanged();
                    }
                    if(filterCat == 1){ // if favorite is basic filter, show basic filter details
                        updateBasicProgress(true, true);
                    }
                }
                // The flag flips after the animation starts, so each branch reads the state from
                // before the toggle.
                if(!filterBarVisible){
                    filterBarVisible = true;
                } else {
                    filterBarVisible = false;
                }
            }});
    }

    void toggleThumbGallery(){
        Main.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (thumbGalleryVisible) {
                    mGalleryBar.startAnimation(hideGalleryBar);
                } else {
                    if(mAdapterG != null) {
                        mAdapterG.notifyDataSetChanged();
                    }
                    if(mRecyclerViewG != null && curCanvas < mAdapterG.getItemCount()){
                        // Scrolling is posted so it runs after the layout pass triggered by
                        // notifyDataSetChanged.
                        mRecyclerViewG.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecyclerViewG.getLayoutManager().scrollToPosition(curCanvas);
                            }
                        });
                    }
                    mGalleryBar.startAnimation(showGalleryBar);
                    filterWrapper.setVisibility(View.INVISIBLE);
                }
                // XOR with true flips the flag.
                thumbGalleryVisible ^= true;
            }});
    }

    /**
     * Syncs the filter bar position and strength slider with the current image's filter.
     * changeIndex controls scrolling, and show controls whether the strength controls and the
     * text-hide animation appear.
     */
    void updateFilterProgress(boolean changeIndex, boolean show){
        FrameModels.FrameModel.FilterParams curFilter = frameItem.filterImg.get(imgId);
        int filterIndex = Arrays.asList(AppInfo.filterType).indexOf(Main.localStorage.getString("favoriteFilterF", "Thumb"));
        // Index 0 of filterType is the thumb entry, which has no strength. For it the bar scrolls
        // to the saved favourite filter instead of the current one.
        if(curFilter.type.equals(AppInfo.filterType[0])){ // thumb cant be adjust
            hideFilterStrength(true);
        } else {
            if (show) { // if text not show, filter must hide
                showFilterStrength();
            } else {
                hideFilterStrength(true);
            }
            filterIndex = Arrays.asList(AppInfo.filterType).indexOf(curFilter.type);
        }
        if(mRecyclerViewF != null && mAdapterF != null && filterIndex < mAdapterF.getItemCount() && changeIndex) {
            final int finalFilterIndex = filterIndex;
            mRecyclerViewF.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewF.getLayoutManager().scrollToPosition(finalFilterIndex);
                }
            });
        }
        // The slider value is set even while it is hidden, so it is already correct when shown.
        filterStrengthBar.setProgress(curFilter.strength);
        if(show) {
            filterText.clearAnimation();
            filterText.startAnimation(AnimationModel.TextHide());
        }
    }

    void updateBasicProgress(boolean changeIndex, boolean show){
        FrameModels.FrameModel.FilterParams curBasicFilter = frameItem.filterImg.get(imgId);
        int basicIndex = Arrays.asList(AppInfo.basicType).indexOf(Main.localStorage.getString("favoriteFilterB", "Thumb"));
        if(curBasicFilter.basicType.equals(AppInfo.basicType[0])){ // thumb cant be adjust
            hideFilterStrength(true);
        } else {
            if (show) { // if text not show, filter must hide
                showFilterStrength();
            } else {
                hideFilterStrength(true);
            }
            basicIndex = Arrays.asList(AppInfo.basicType).indexOf(curBasicFilter.basicType);
        }
        if(mRecyclerViewF != null && mAdapterF != null && basicIndex < mAdapterF.getItemCount() && changeIndex) {
            final int finalfilterBasicIndex = basicIndex;
            mRecyclerViewF.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerViewF.getLayoutManager().scrollToPosition(finalfilterBasicIndex);
                }
            });
        }
        // Only these four types carry a strength. Any other basicType, including the thumb entry,
        // leaves the slider at its previous value.
        switch (curBasicFilter.basicType){
            case "Brightness" :
                filterStrengthBar.setProgress(curBasicFilter.brightness);
                break;
            case "Contrast" :
                filterStrengthBar.setProgress(curBasicFilter.contrast);
                break;
            case "Saturation" :
                filterStrengthBar.setProgress(curBasicFilter.saturation);
                break;
            case "Color" :
                filterStrengthBar.setProgress(curBasicFilter.temperature);
                break;
        }
        if(show) {
            filterText.clearAnimation();
            filterText.startAnimation(AnimationModel.TextHide());
        }
    }

    /////////////////////////////////////////////////
    void showFilterStrength(){
        // Swaps the button bar for the strength controls. If the button bar is already hidden, the
        // controls are assumed to be showing and nothing happens.
        if(buttonBarWrapper.getVisibility() == View.VISIBLE) {
            filterWrapper.setVisibility(View.VISIBLE);
            buttonBarWrapper.setVisibility(View.INVISIBLE);
            mFilterIcon.startAnimation(showFilterIcon);
        }
    }

    /**
     * changeVisibility false hides the strength controls without bringing the button bar back, for
     * callers that keep the bar hidden.
     */
    void hideFilterStrength(final boolean changeVisibility){
        if(buttonBarWrapper.getVisibility() != View.VISIBLE) {
            mFilterIcon.startAnimation(hideFilterIcon);
            // Cleanup waits one short animation so the hide animation finishes before the icon is
            // reset.
            Util.setTimeout(new Util.timeoutCallback() {
                @Override
                public void runCallback() {
                    // textview will end at 60% of screen once it start transforming, moved at 0 when clear animation
                    mFilterIcon.startAnimation(fixFlicker);
                    FrameLayout.LayoutParams newLayoutParams = (FrameLayout.LayoutParams) mFilterIcon.getLayoutParams();
                    // The new margin matches where the animation leaves the icon. For example,
                    // 1080 * 0.6 = 648.
                    newLayoutParams.setMargins(Math.round(DimensionInfo.layout.pageWidth * 0.6f), 0, 0, 0);
                    mFilterIcon.setLayoutParams(newLayoutParams);
                    // end
                    filterWrapper.setVisibility(View.INVISIBLE);
                    if (changeVisibility) {
                        buttonBarWrapper.setVisibility(View.VISIBLE);
                    }
                }
            }, getContext().getResources().getInteger(R.integer.animationShort));
        } else {
            filterWrapper.setVisibility(View.INVISIBLE);
            buttonBarWrapper.setVisibility(View.VISIBLE);
        }
    }

    /////////////////////////////////////////////////
    int renderBox(){
        // Set Wrapper & Box
        FrameLayout boxWrapper = mView.findViewById(R.id.image_preview_box_wrapper);
        FrameLayout.LayoutParams boxWrapperParam = (FrameLayout.LayoutParams) boxWrapper.getLayoutParams();
        boxWrapperParam.width = canvasParam.maxWidthPreview;
        boxWrapperParam.height = canvasParam.maxHeightPreview;
        // Centres the wrapper horizontally below the border bar, sub bar and canvas margin. For
        // example, pageWidth 1080 and maxWidthPreview 900 give a left margin of 90.
        boxWrapperParam.setMargins(
                (DimensionInfo.layout.pageWidth - canvasParam.maxWidthPreview) / 2,
                borderBarWidth + borderBarSubWidth + canvasTopMargin,
                0, 0);

        // Cleared first so a repeat render does not stack a second set of views.
        boxWrapper.removeAllViews();
        FrameModels.Layout layout = frameItem.layout;
        ArrayList<FrameModels.FrameModel.ImgArea> areas = frameItem.imgAreas;
        ArrayList<Integer> content = frameItem.contentImg;
        // 9999 is only a starting value for the minimum search. With no areas, 9999 is returned.
        float maxHeight = 9999;
        for(int i=0; i<areas.size(); i++){
            // smallest top of all areas
            if(maxHeight > areas.get(i).top){
                maxHeight = areas.get(i).top;
            }
            // render box view in order
            BoxView v = new BoxView(getContext(), i);
            // Each area adds its BoxView before its overlay. FrameLayout draws later children on
            // top, so icons sit above the image.
            boxWrapper.addView(v);
            if(i == 0){
                // mBox always refers to the first area's box.
                mBox = v;
            }
            // Parameters are changed in place after addView. The FrameLayout parent gives
            // FrameLayout.LayoutParams, which makes the cast hold.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
            lp.width = Math.round(areas.get(i).width);
            lp.height = Math.round(areas.get(i).height);
            lp.setMargins(Math.round(areas.get(i).left), Math.round(areas.get(i).top), 0, 0);

            //render placeholder / replace icon
            final LinearLayout addWrapper = new LinearLayout(getContext());
            addWrapper.setOrientation(LinearLayout.VERTICAL);
            boxWrapper.addView(addWrapper);
            FrameLayout.LayoutParams addWrapperParam = (FrameLayout.LayoutParams) addWrapper.getLayoutParams();
            addWrapperParam.width = Math.round(areas.get(i).width);
            addWrapperParam.height = Math.round(areas.get(i).height);
            addWrapperParam.setMargins(Math.round(areas.get(i).left), Math.round(areas.get(i).top), 0, 0);

            // render only for calendar / book / keychain
            if(productGroup.equals("GROUP_CALENDAR") || productGroup.equals("GROUP_BOOK") || productGroup.equals("GROUP_KEYCHAIN")) {
                if (content.get(i) == -1) { // for empty image
                    // The icon fits the shorter side. For example, a 300 x 200 area gives iconSize
                    // 200 and margin 33.
                    int iconSize = (int) (areas.get(i).width < areas.get(i).height ? areas.get(i).width : areas.get(i).height);
                    int padding = iconSize / 2;
                    int margin = iconSize / 6;

                    PicassoView add = new PicassoView(getContext());
                    addWrapper.addView(add);
                    add.setCache(true);
                    add.setSource("/android_asset/imagePreview/icon-photo-add.png");
                    add.setSize(iconSize, iconSize);
                    add.setPadding(margin, margin, margin, margin);
                    add.setGravity(Gravity.CENTER);

                    final int finali = i;
                    addWrapper.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            // Taps are ignored while the filter bar is open, here and on the
                            // replace icon.
                            if (!filterBarVisible) {
                                Util.updateLog("User click empty image");
                                drawing = true;
                                v.startAnimation(AnimationModel.ButtonClick());
                                // -999 marks the slot being filled. The same value goes into the
                                // replace set so the previous page can find the empty slot.
                                frameItem.contentImg.set(finali, -999);
                                int[] forOpen = {-999};
                                ImageModels.setReplaceIdSet(forOpen);
                                goPrev(false);
                            }
                        }
                    });
                } else { // replace icon
                    PicassoView replace = new PicassoView(getContext());
                    addWrapper.addView(replace);
                    replace.setCache(true);
                    replace.setSource("/android_asset/imagePreview/icon-photo-replace.png");
                    replace.setSize(DimensionInfo.font.smallIcon, DimensionInfo.font.smallIcon);
                    replace.setPadding(0, 0, 0, 0);
                    replace.setGravity(Gravity.RIGHT);

                    final int finali = i;
                    replace.setOnClickListener(new View.OnClickListener() {
                        public void onClick(final View v) {
                            if (!filterBarVisible) {
                                v.startAnimation(AnimationModel.ButtonClick());
                                new Alert("confirm")
                                        .setMsg(WordingModels.wordingCurrent.image_preview_switchImage)
                                        .setLeftButton(WordingModels.wordingCurrent.alert_cancel)
                                        .setRightButton(WordingModels.wordingCurrent.alert_ok, new Alert.AlertJListener() {
                                            @Override
                                            public void onClick() {
                                                Util.updateLog("User click switch image");
                                                drawing = true;
                                                // The replace set holds the id of the image
                                                // currently in this slot.
                                                int[] forOpen = {imageList.getById(frameItem.contentImg.get(finali)).id};
                                                ImageModels.setReplaceIdSet(forOpen);
                                                goPrev(false);
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
                }
            }

            // The add and replace overlays are hidden during upload.
            if(upload){
                addWrapper.clearAnimation();
                addWrapper.setVisibility(View.INVISIBLE);
            } else {
                addWrapper.clearAnimation();
                addWrapper.setVisibility(View.VISIBLE);
            }

            // add warning icon
            final int warningIconSize = DimensionInfo.font.smallIcon;
            final TextView warn = new TextView(getContext());
            FontManager.markAsIconContainer(warn);
            // The tag is built from the area index, so each area's warning can be looked up by
            // position.
            warn.setTag("warn" + i);
            warn.setWidth(warningIconSize);
            warn.setText(R.string.warning);
            warn.setTextSize(TypedValue.COMPLEX_UNIT_PX, warningIconSize);
            warn.setTextColor(getResources().getColor(R.color.orange));
            LinearLayout.LayoutParams warnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Top and left margins place the icon in the area's bottom-right corner. For example,
            // a 300 x 200 area with a 48 px icon gives 252, 152.
            warnParam.setMargins(Math.round(areas.get(i).width) - warningIconSize, Math.round(areas.get(i).height) - warningIconSize, 0, 0);
            warn.setLayoutParams(warnParam);
            addWrapper.addView(warn);
            // Only show low resolution warning on canvas
            if (!productGroup.equals("GROUP_CANVAS")) {
                warn.setVisibility(View.INVISIBLE);
            }
            // check if need to show warning icon, after finishing select new images
            if (imgId < frameItem.transformImg.size()) {
                // Runs once per area, after that area's warning icon has been added.
                checkResize();
            }
            warn.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    v.startAnimation(AnimationModel.ButtonClick());
                    String msg =
                        WordingModels.wordingCurrent.tx_reso_low + " " +
                        WordingModels.wordingCurrent.image_preview_lowResolution;
                    new Alert("alert")
                        .setMsg(msg).show();
                }
            });
        }
        // The fractional part of the smallest top is dropped.
        return (int)maxHeight;
    }
}
