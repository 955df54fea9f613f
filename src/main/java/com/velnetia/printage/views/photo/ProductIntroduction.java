/*
 * Shows the introduction page for the current product: a header, a vertical stack of image,
 * styled-text and color-block items built from ProductInfo.curProduct.productIntroduction, and,
 * unless the app sells a single product, a make button. For "book3"/"book4" with large books
 * enabled, a size picker is added too; picking a size rewrites the product's name and prices from
 * AppInfo.appCaps before moving on to "ChooseAlbum". Both the header's next button and the make
 * button go through goMake, which opens the picker instead of navigating whenever largeBook is
 * set. The root view is held in a static field from onCreateView until onDestroyView clears it.
 */
package com.velnetia.printage.views.photo;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.Button;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.NDPicker;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.util.ArrayList;

public class ProductIntroduction extends nuPhotoPage {
    /**
     * Static, so it is shared by every instance; set in onCreateView and nulled in onDestroyView,
     * and every render method reads it.
     */
    static View mView;

    /**
     * Only created when largeBook is true; goMake relies on that pairing.
     */
    NDPicker sizePicker;

    String localeCountry;
    boolean largeBook;
    public ProductIntroduction() {
        mPageLayoutId = R.layout.product_introduction;
        mContentLayoutId = R.id.product_introduction_content;
        withHeader = true;
        withFooter = false;
        showNaviBar = false;
        largeBook = false;
        localeCountry = Main.localStorage.getString("localeCountry", "");
    }
    /**
     * Order matters: renderButton runs before renderBookSizeSelection, so the picker is added
     * after the button in the same wrapper. Any exception while rendering restarts the app when
     * the fragment is still attached to an activity.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            renderHeader();
            renderIntro();
            if(!AppInfo.singleProduct) renderButton();
            if(AppInfo.largeBookEnable && ProductInfo.curProduct.productName != null && (ProductInfo.curProduct.productName.equals("book3") || ProductInfo.curProduct.productName.equals("book4"))) {
                largeBook = true;
                renderBookSizeSelection();
            }
        }
        catch (Exception e) {
            FragmentActivity fragmentActivity = getActivity();
            if(fragmentActivity != null) Util.restartApp(fragmentActivity);
        }
        return mView;
    }
    @Override
    public void onDestroyView() {
        // Clears the image rows before the base class tears the view down, then drops the static
        // reference.
        if(mView != null) {
            LinearLayout introImageContent = (LinearLayout) mView.findViewById(R.id.product_introduction_image_content);
            if(introImageContent != null) introImageContent.removeAllViews();
        }
        super.onDestroyView();
        mView = null;
    }

    void renderHeader() {
        Header header = (Header) mView.findViewById(R.id.product_introduction_header);

        header.setPrevButton(R.string.product_intro_headerPrev, new Header.HeaderListener() {
            @Override
            public void onClick() {
                if(Main.prevPage != null) Main.navigate(Main.prevPage, -1);
                else Main.navigate("ChooseProduct", -1);
            }
        })
        .setTitle(ProductInfo.curProduct.nameShort)
        .setNextButton(AppInfo.singleProduct ? "" : WordingModels.wordingCurrent.product_intro_button, new Header.HeaderListener() {
            @Override
            public void onClick() {
                if(!AppInfo.singleProduct) {
                    goMake();
                }
            }
        });
    }
    void renderIntro() {
        ProductInfo.IntroElement[] introductions = ProductInfo.curProduct.productIntroduction;
        LinearLayout introImageContent = (LinearLayout) mView.findViewById(R.id.product_introduction_image_content);
        LayoutInflater animInflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);

        if(introductions == null) return;
        float outerWidth = DimensionInfo.layout.pageWidth;
        for(int i=0; i<introductions.length; i++) {
            ProductInfo.IntroElement intro = introductions[i];
            // Padding and margin are percentages of the page width, e.g. paddingH[0] = 5 on a 1080
            // px page gives 54 px.
            int paddingLeft = Math.round(intro.paddingH[0] *  outerWidth / 100f);
            int paddingRight = Math.round(intro.paddingH[1] *  outerWidth / 100f);
            int marginTop = Math.round(intro.marginV * outerWidth / 100f);
            int contentWidth = Math.round(outerWidth - paddingLeft - paddingRight);
            switch(intro.type) {
                case 0: // image
                    // The image size is read from the file name between the last '_' and the last
                    // '.', e.g. "intro_750x1000.jpg" gives "750x1000"; without either mark the
                    // image is treated as square 640x640.
                    int pos1 = intro.content.lastIndexOf("_");
                    int pos2 = intro.content.lastIndexOf(".");
                    String size;
                    if(pos1 == -1 || pos2 == -1) size = "640x640";
                    else size = intro.content.substring(pos1 + 1, pos2);
                    String[] widthnHeight = size.split("x");
                    // Keeps the aspect ratio at the padded width, e.g. 600 px wide with 750x1000
                    // gives 600 / 750 * 1000 = 800 px high.
                    int contentHeight = Math.round(contentWidth / Float.parseFloat(widthnHeight[0]) * Float.parseFloat(widthnHeight[1]));

                    View mAnim = animInflater.inflate(R.layout.product_introduction_item, null);
                    PicassoView introPicassoView = (PicassoView) mAnim.findViewById(R.id.product_introduction_image);
                    introPicassoView.setSize(contentWidth, contentHeight);
                    introPicassoView.setSource(intro.content);
                    mAnim.setPadding(paddingLeft, marginTop, paddingRight, 0);
                    introImageContent.addView(mAnim);
                    break;
                // Every type other than 0 and 2 is treated as text, even though this label sits
                // before case 2.
                default: // text
                    TextView introTxt = new TextView(getContext());
                    introTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.productIntroFont);
                    introTxt.setPadding(paddingLeft, marginTop, paddingRight,0);
                    introTxt.setTextColor(getResources().getColor(R.color.black));
                    parseText(intro.content, introTxt, intro.kern);
                    introImageContent.addView(introTxt);
                    break;
                case 2: // bg color
                    // Content is "<hex color>,<height px>", e.g. "FFEEEEEE,40" gives a 40 px block
                    // colored #FFEEEEEE.
                    String[] argbSize = intro.content.split(",");
                    int colorHeight = Integer.parseInt(argbSize[1]);

                    LinearLayout colorArea = new LinearLayout(getContext());
                    colorArea.setPadding(paddingLeft, marginTop, paddingRight, 0);
                    View colorView = new View(getContext());
                    // The view is added first so the LinearLayout gives it layout params;
                    // getLayoutParams() would be null before this.
                    colorArea.addView(colorView);
                    colorView.setBackgroundColor(Color.parseColor("#"+argbSize[0]));
                    colorView.getLayoutParams().width = contentWidth;
                    colorView.getLayoutParams().height = colorHeight;
                    introImageContent.addView(colorArea);
                    break;
            }
        }
    }
    void renderButton() {
        LinearLayout introButtonWrapper = (LinearLayout) mView.findViewById(R.id.product_introduction_button_wrapper);
        final Button introButton = new Button(getContext(), WordingModels.wordingCurrent.product_intro_button);
        introButton.setListener(new Button.onClickListener() {
            @Override
            public void onClick() {
                goMake();
            }
        });
        // The wrapper's height is set to the option row height, reusing the existing params
        // object, so no setLayoutParams call is made.
        ViewGroup.LayoutParams params = introButtonWrapper.getLayoutParams();
        int newHeight = DimensionInfo.layout.optionHeight;
        ((LinearLayout.LayoutParams) params).height = newHeight;

        introButtonWrapper.addView(introButton);
    }

    void renderBookSizeSelection() {
        String productName = ProductInfo.curProduct.productName;
        LinearLayout introButtonWrapper = (LinearLayout) mView.findViewById(R.id.product_introduction_button_wrapper);
        ArrayList<String> tab_name = new ArrayList<>();
        for(int i=0; i< Util.getJSONInt(AppInfo.appCaps, "book_size_num", 1); i++) {
            // The last character of the product name picks the caps keys, e.g. "book3" with
            // book_size_num 2 reads "product3_select_name0" and "product3_select_name1".
            String postfix = ProductInfo.curProduct.productName.substring(ProductInfo.curProduct.productName.length() - 1);
            tab_name.add(Util.getJSONString(AppInfo.appCaps, "product" + postfix + "_select_name" + i, ""));
        }
        sizePicker = new NDPicker(getContext(), tab_name, WordingModels.wordingCurrent.product_intro_bookSize, 0);
        sizePicker.setListener(new NDPicker.onItemSelectdListener() {
            @Override
            public void onItemSelected(final int i) {
                // If the prefix is absent, indexOf gives -1 and substring(0) keeps the name as is;
                // otherwise everything up to and including the prefix's first character is
                // dropped, so re-selecting does not stack prefixes.
                ProductInfo.curProduct.productNameS = ProductInfo.curProduct.productNameS.substring(ProductInfo.curProduct.productNameS.indexOf(WordingModels.wordingCurrent.product_intro_bookPrefix)+1);
                // The chosen index is kept as a string for later pages.
                AppInfo.productModel = Integer.toString(i);
                // Index 1 is the large size: it gets the prefix back and prices from the
                // "1"-suffixed caps keys; any other index uses the unsuffixed keys. A missing key
                // keeps the current value.
                if(i == 1) {
                    ProductInfo.curProduct.productNameS = WordingModels.wordingCurrent.product_intro_bookPrefix + ProductInfo.curProduct.productNameS;
                    ProductInfo.curProduct.price.basePrice = Util.getJSONFloat(AppInfo.appCaps, productName + "_price1", ProductInfo.curProduct.price.basePrice);
                    ProductInfo.curProduct.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, productName + "_page_price1", ProductInfo.curProduct.price.addPrice);
                    // Discount is the gap between base price and "one more" price, e.g. 30 - 25 =
                    // 5; a missing key defaults to basePrice and gives 0.
                    ProductInfo.curProduct.price.discount = ProductInfo.curProduct.price.basePrice - Util.getJSONFloat(AppInfo.appCaps, productName + "_onemore_price1", ProductInfo.curProduct.price.basePrice);
                } else {
                    ProductInfo.curProduct.price.basePrice = Util.getJSONFloat(AppInfo.appCaps, productName + "_price", ProductInfo.curProduct.price.basePrice);
                    ProductInfo.curProduct.price.addPrice = Util.getJSONFloat(AppInfo.appCaps, productName + "_page_price", ProductInfo.curProduct.price.addPrice);
                    ProductInfo.curProduct.price.discount = ProductInfo.curProduct.price.basePrice - Util.getJSONFloat(AppInfo.appCaps, productName + "_onemore_price", ProductInfo.curProduct.price.basePrice);
                }
                // Choosing a size moves on at once, so the picker replaces the plain navigation in
                // goMake.
                Main.navigate("ChooseAlbum", 1);
            }
        });
        introButtonWrapper.addView(sizePicker);
        sizePicker.setPickerSize(0, 0);
    }

    /**
     * Kern is scaled so 16 becomes 1 em, e.g. kern 1.6 gives letter spacing 0.1; letter spacing
     * needs Lollipop or later, so older devices ignore it.
     */
    void parseText(String target, TextView view, float kern){
        view.setText(parseTextContent(target, true));
        if(kern > 0f) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                view.setLetterSpacing(kern/16f);
            }
        }
    }

    /**
     * Turns inline tags into spans: font color, relative size, then strikethrough, each pass
     * looping until no opening tag remains. With setStyle false the tags are only stripped. target
     * is rebuilt from builder after each tag so that indexOf positions match the builder.
     */
    SpannableStringBuilder parseTextContent(String target, boolean setStyle) {
        SpannableStringBuilder builder = new SpannableStringBuilder(target);
        int start, end;

        while((start = target.indexOf("<fon")) >= 0) {
            // The opening font tag is taken as exactly 22 characters, e.g. <font color="#FF0000">,
            // with the color being '#' plus the next six characters.
            end = start + 22;
            String tmp = target.substring(start, end);
            String color = tmp.substring(tmp.indexOf("#"), tmp.indexOf("#") + 7);
            int resultColor = Color.parseColor(color);
            ForegroundColorSpan fcs = new ForegroundColorSpan(resultColor);
            int delStart = target.indexOf("</font>", end);
            int delEnd = delStart + 7;
            // The span runs from the opening tag to the closing tag. The closing tag is removed
            // first so start and end still point at the opening tag, and the span shrinks with the
            // removed text.
            if(setStyle) builder.setSpan(fcs, start, delStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.replace(delStart, delEnd, "");
            builder.replace(start, end, "");
            target = builder.toString();
        }
        while((start = target.indexOf("<siz")) >= 0) {
            // The opening size tag is taken as exactly 20 characters, with the four characters
            // after '#' read as the scale, e.g. "1.50" for one and a half times the text size.
            end = start + 20;
            String tmp = target.substring(start, end);

            String sizeRaw = tmp.substring(tmp.indexOf("#") + 1, tmp.indexOf("#") + 5);
            float sizeRate = Float.parseFloat(sizeRaw);

            RelativeSizeSpan rss = new RelativeSizeSpan(sizeRate);
            int delStart = target.indexOf("</size>", end);
            int delEnd = delStart + 7;
            if(setStyle) builder.setSpan(rss, start, delStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.replace(delStart, delEnd, "");
            builder.replace(start, end, "");
            target = builder.toString();
        }
        while((start = target.indexOf("<strike>")) >= 0) {
            StrikethroughSpan rss = new StrikethroughSpan();
            // The search starts after the 8-character "<strike>", and the 9-character "</strike>"
            // is removed before the opening tag for the same index reason as above.
            int delStart = target.indexOf("</strike>", start + 8);
            int delEnd = delStart + 9;
            if(setStyle) builder.setSpan(rss, start, delStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            builder.replace(delStart, delEnd, "");
            builder.replace(start, start + 8, "");
            target = builder.toString();
        }
        return builder;
    }

    void goMake() {
        // With large books the user must choose a size first; the picker's listener does the
        // navigation.
        if(largeBook) sizePicker.mPicker.performClick();
        else Main.navigate("ChooseAlbum", 1);
    }

    /**
     * Goes back to the remembered previous page, or to "ChooseProduct" when none is recorded.
     */
    @Override
    public void onBackPressed() {
        if(Main.prevPage != null) Main.navigate(Main.prevPage, -1);
        else Main.navigate("ChooseProduct", -1);
    }
}
