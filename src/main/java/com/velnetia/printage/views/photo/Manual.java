/*
 * Shows the current product's manual as a vertical stack of images, each scaled to the page width
 * while keeping its aspect ratio. The header's back button sets a per-product "StopShowManual"
 * preference and then moves on to ImagePreview, as the next button does. The device back button
 * returns to ChooseAlbum without setting that preference. mView is static, so onDestroyView
 * removes the image items and then clears the reference.
 */
package com.velnetia.printage.views.photo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

public class Manual extends nuPhotoPage {
    /**
     * Static, so it is shared by every Manual instance. It is set in onCreateView and nulled in
     * onDestroyView.
     */
    static View mView;

    public Manual() {
        mPageLayoutId = R.layout.manual;
        mContentLayoutId = R.id.manual_content;
        withHeader = true;
        withFooter = false;
        showNaviBar = false;
    }

    void savePrefs() {
        // The preference key is the current product's name followed by "StopShowManual", so the
        // flag is stored separately for each product.
        Main.localStorageW.putBoolean(ProductInfo.curProduct.productName + "StopShowManual", true).apply();
        goNext();
    }

    void goPrev() {
        Main.navigate("ChooseAlbum", -1);
    }

    void goNext() {
        Main.navigate("ImagePreview", 1);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle savedInstanceState) {
        // The base class builds the page, and both render steps look up their views in the result.
        mView = super.onCreateView(pInflater, pContainer, savedInstanceState);

        // If either render step throws, the app is restarted, but only while the fragment is
        // attached to an activity.
        try {
            renderHeader();
            renderManual();

        } catch (Exception e) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                Util.restartApp(activity);
            }
        }

        return mView;
    }

    @Override
    public void onDestroyView(){
        if (mView != null){
            LinearLayout imageContent = (LinearLayout) mView.findViewById(R.id.manual_image_content);
            if (imageContent != null){
                // Drops the inflated image items before the view is torn down.
                imageContent.removeAllViews();
            }
        }
        // The image items are removed while mView is still set, and the static reference is
        // cleared only after the base teardown.
        super.onDestroyView();
        mView = null;
    }

    void renderHeader() {
        Header header = (Header) mView.findViewById(R.id.manual_header);
        header.setPrevButton(
                WordingModels.wordingCurrent.manual_headerPrev,
                new Header.HeaderListener() {
                    @Override
                    public void onClick() {
                        savePrefs();
                    }
                }
        ).setTitle(
                WordingModels.wordingCurrent.manual_headerTitle
        ).setNextButton(
                WordingModels.wordingCurrent.manual_headerNext,
                new Header.HeaderListener() {
                    @Override
                    public void onClick() {
                        goNext();
                    }
                }
        );
    }

    void renderManual() {
        ProductInfo.ImageInfo manual = ProductInfo.curProduct.manual;
        LinearLayout imageContent = (LinearLayout) mView.findViewById(R.id.manual_image_content);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for(int i = 0; i < manual.image.length; i++){
            // The float cast avoids integer division. For example, a pageWidth of 1080 and an
            // image 800 wide and 600 high give 1080 / 800 × 600 = 810 px.
            int height = Math.round((float) DimensionInfo.layout.pageWidth / manual.width[i] * manual.height[i]);

            // The item is inflated without a parent and then added to imageContent, so the image's
            // size comes from setSize rather than from the layout's own parameters.
            View item = inflater.inflate(R.layout.manual_item, null);
            PicassoView image = (PicassoView) item.findViewById(R.id.manual_image);
            image.setSize(DimensionInfo.layout.pageWidth, height);
            image.setSource(manual.image[i]);

            imageContent.addView(item);
        }
    }

    @Override
    public  void onBackPressed(){
        goPrev();
    }
}
