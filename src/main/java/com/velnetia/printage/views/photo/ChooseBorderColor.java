/*
 * Fragment page where the user picks a border or layout option for the current product, plus
 * extras that depend on the product. Calendar-group products get a start-month span picker and a
 * lunar switch. "book5" gets a photo/memo layout choice and a span picker. Non-canvas products get
 * a date switch and a font list. onCreateView loads saved choices from Main.localStorage into
 * fields, then renderHeader and renderOptions build rows into rootLayout. Row listeners only
 * change fields, except that canvas5/canvas6 also update AppInfo.productModel; savePrefs persists
 * the fields when leaving through either header button or back, and check marks are tagged views
 * that the update methods toggle.
 */
package com.velnetia.printage.views.photo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.velnetia.printage.FontManager;
import com.velnetia.printage.Main;
import com.velnetia.printage.R;
import com.velnetia.printage.components.CustomSwitch;
import com.velnetia.printage.components.Header;
import com.velnetia.printage.components.Info;
import com.velnetia.printage.components.Option;
import com.velnetia.printage.components.OptionText;
import com.velnetia.printage.components.PicassoView;
import com.velnetia.printage.components.Picker;
import com.velnetia.printage.libs.Util;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.BorderColorInfo;
import com.velnetia.printage.models.DimensionInfo;
import com.velnetia.printage.models.OrderModel;
import com.velnetia.printage.models.ProductInfo;
import com.velnetia.printage.models.WordingModels;
import com.velnetia.printage.nuPhotoPage;

import java.util.ArrayList;
import java.util.Locale;

public class ChooseBorderColor extends nuPhotoPage {
    LayoutInflater inflater;
    LinearLayout rootLayout;
    View mView;

    /**
     * Drives the date switch on non-canvas products; saved under productName + "UseDate".
     */
    boolean useDate;
    /**
     * Index into AppInfo.fontName and AppInfo.fontFile, chosen by tapping a row in the font list.
     */
    int fontIndex;
    boolean useLunar;

    /**
     * Index into the BorderColorInfo.border list for the current product id; saved under
     * productName + "DefaultBorder".
     */
    int borderIndex;
    /**
     * Index shared by the three parallel lists timeSpan, pickerListYear and pickerListMonth; only
     * meaningful after genMonthList has filled them.
     */
    int timeSpanIndex;
    /**
     * Set only to "photo" or "memo" by the book5 rows; read from storage with "photo" as the
     * default.
     */
    String bookLayout;

    ArrayAdapter<String> calendarPickerItem;

    String productName;
    String productGroup;

    /**
     * Parallel lists: entry i holds the label, start year and start month of the same span, so one
     * index reads all three.
     */
    ArrayList<String> timeSpan;
    ArrayList<Integer> pickerListYear;
    ArrayList<Integer> pickerListMonth;

    OrderModel order;

    public ChooseBorderColor() {
        try {
            // Layout and content ids read by the base page when it builds the view in
            // super.onCreateView.
            mPageLayoutId = R.layout.choose_border_color;
            mContentLayoutId = R.id.choose_border_color_content;
            withHeader = true;
            withFooter = false;
            showNaviBar = false;

            // The product is read once here, so the page reflects whatever ProductInfo.curProduct
            // was when the fragment was constructed.
            productName = ProductInfo.curProduct.productName;
            productGroup = ProductInfo.curProduct.group;
            order = OrderModel.getInstance();
            order.image_path = "";
        }catch (Exception e) {
            FragmentActivity v = getActivity();
            if (v != null) {
                Util.restartApp(v);
            }
            // onCreateView checks this flag and skips building the content rows.
            initFailed = true;
        }
    }

    void savePrefs()
    {
        // The previous value is read before the new one is put, so AppInfo.changeLayout reports
        // whether the border changed since the last save. A first save with border 0 counts as
        // unchanged because of the default of 0.
        int prevBorderIndex = Main.localStorage.getInt(productName + "DefaultBorder", 0);
        if (prevBorderIndex != borderIndex) {
            AppInfo.changeLayout = true;
        } else {
            AppInfo.changeLayout = false;
        }
        Main.localStorageW.putInt(productName + "DefaultBorder", borderIndex);
        Main.localStorageW.putBoolean(productName + "UseDate", useDate);
        Main.localStorageW.putInt(productName + "DefaultFont", fontIndex);
        // Both branches read the span lists at timeSpanIndex. Those lists exist only because
        // onCreateView calls genMonthList under the same two conditions. The book5 branch stores
        // the layout choice instead of the lunar flag.
        if (productGroup.equals("GROUP_CALENDAR")) {
            AppInfo.calendarInfo.startYear = pickerListYear.get(timeSpanIndex);
            AppInfo.calendarInfo.startMonth = pickerListMonth.get(timeSpanIndex);
            AppInfo.calendarInfo.useLunar = useLunar;
            Main.localStorageW.putInt(productName + "TimeSpanIndex", timeSpanIndex);
            Main.localStorageW.putString(productName + "TimeSpan", timeSpan.get(timeSpanIndex));
            Main.localStorageW.putBoolean(productName + "UseLunar", useLunar);
        } else if (productName.equals("book5")) {
            AppInfo.calendarInfo.startYear = pickerListYear.get(timeSpanIndex);
            AppInfo.calendarInfo.startMonth = pickerListMonth.get(timeSpanIndex);
            Main.localStorageW.putInt(productName + "TimeSpanIndex", timeSpanIndex);
            Main.localStorageW.putString(productName + "TimeSpan", timeSpan.get(timeSpanIndex));
            Main.localStorageW.putString(productName + "BookLayout", bookLayout);
        }
        // None of the puts above is committed until this call.
        Main.localStorageW.apply();
    }

    void goPrev() {
        // Going back passes direction -1 and going forward passes 1, with ChoosePhoto and
        // ImagePreview as the pages on either side of this one.
        Main.navigate("ChoosePhoto", -1);
    }

    void goNext() {
        Main.navigate("ImagePreview", 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            // Throwing here sends a failed construction to the same restart path as any other
            // error in view setup.
            if (initFailed) throw new IllegalStateException();
            if (productGroup.equals("GROUP_CALENDAR") || productName.equals("book5")) {
                // genMonthList must run before the saved index is checked, because the check needs
                // timeSpan's size.
                int default_choose = genMonthList();
                timeSpanIndex = Main.localStorage.getInt(productName + "TimeSpanIndex", -1);
                // A stored -1 means nothing was saved, so the default span is used.
                timeSpanIndex = (timeSpanIndex == -1) ? default_choose : timeSpanIndex;
                // A saved index past the end of a shorter list falls back to the default; for
                // example, a saved 15 with 12 spans gives default_choose.
                timeSpanIndex = (timeSpanIndex < timeSpan.size()) ? timeSpanIndex : default_choose;
            }

            borderIndex = Main.localStorage.getInt(productName + "DefaultBorder", 0);

            if (productGroup.equals("GROUP_CANVAS")) {
                // Ordinary canvas products offer only the first AppInfo.canvas_padd_num options,
                // so a larger saved index resets to 0. For example, with 3 options a saved 4
                // becomes 0. canvas5 and canvas6 keep the full list.
                if (borderIndex >= AppInfo.canvas_padd_num && !productName.equals("canvas5") && !productName.equals("canvas6")) {
                    borderIndex = 0;
                }
            }

            if (productName.equals("canvas5") || productName.equals("canvas6")) {
                // For canvas5 and canvas6 the border index doubles as the product model, stored as
                // text; for example, index 2 becomes "2".
                AppInfo.productModel = String.valueOf(borderIndex);
            }

            useDate = Main.localStorage.getBoolean(productName + "UseDate", false);
            fontIndex = Main.localStorage.getInt(productName + "DefaultFont", 0);
            useLunar = Main.localStorage.getBoolean(productName + "UseLunar", false);
            bookLayout = Main.localStorage.getString(productName + "BookLayout", "photo");

            // Rendering comes after all fields are loaded, because pickers, switches and check
            // marks take their initial state from them.
            renderHeader();
            renderOptions();
        }catch (Exception e) {
            // Any failure while building the page restarts the app when an activity is attached;
            // the partly built view is still returned.
            FragmentActivity v = getActivity();
            if (v != null) {
                Util.restartApp(v);
            }
        }
        return mView;
    }

    // Builds the selectable start-month spans; returns the index of the default span.
    int genMonthList() {
        AppInfo.CalendarInfo c = AppInfo.calendarInfo;
        int period;
        String default_choose;
        int start_year, start_month;
        int last_year, last_month;

        // Calendar products and book5 read separate period, default-label and first/last month
        // settings from the same AppInfo.calendarInfo object.
        if (productGroup.equals("GROUP_CALENDAR")) {
            period = c.period;
            default_choose = AppInfo.init_calendar1_stmonth;
            start_year = c.firstYear;
            start_month = c.firstMonth;
            last_year = c.lastYear;
            last_month = c.lastMonth;
        } else {
            period = c.book5Period;
            default_choose = AppInfo.init_book5_stmonth;
            start_year = c.book5FirstYear;
            start_month = c.book5FirstMonth;
            last_year = c.book5LastYear;
            last_month = c.book5LastMonth;
        }

        // The lists are recreated, so calling this again replaces the spans rather than appending
        // to them.
        timeSpan = new ArrayList<>();
        pickerListYear = new ArrayList<>();
        pickerListMonth = new ArrayList<>();

        boolean overflow = false;
        int i = 0;
        int ret = 0;
        while (!overflow) {
            // Each span runs for period months from start_year/start_month, wrapping past December.
            // For example, a start of 11/2023 with period 12 gives month_limit 22, which becomes
            // 10 with year_limit 2024, so the span is 11/2023 to 10/2024.
            int month_limit = start_month + period - 1;
            int year_limit = start_year;
            while (month_limit > 12) {
                month_limit-=12;
                year_limit++;
            }
            // Each label comes from the wording format filled with start year, start month, end
            // year and end month. The default is found by comparing whole labels, so ret stays 0
            // if none matches, and the last match wins if several do.
            String text = String.format(Locale.US, WordingModels.wordingCurrent.choose_border_color_date, start_year, start_month, year_limit, month_limit);
            if (default_choose.equals(text)) {
                ret = i;
            }

            timeSpan.add(text);
            pickerListYear.add(start_year);
            pickerListMonth.add(start_month);

            i++;
            // The test runs before start_month advances, so the span starting at last_year/last_month is
            // still listed. last_year/last_month must be reachable by stepping forward from the first
            // month, or this loop never ends.
            if (start_month == last_month && start_year == last_year) {
                overflow = true;
            }
            // Advancing past December wraps to January of the next year; for example, 12/2023
            // becomes 1/2024.
            start_month++;
            if (start_month > 12) {
                start_month-=12;
                start_year++;
            }
        }
        return ret;
    }

    void renderHeader() {
        Header header = mView.findViewById(R.id.choose_border_color_header);
        // Both buttons save before navigating, so choices persist whichever way the user leaves.
        header.setPrevButton(R.string.choose_border_color_headerPrev, new Header.HeaderListener() {
            @Override
            public void onClick() {
                savePrefs();
                goPrev();
            }
        }).setNextButton(WordingModels.wordingCurrent.choose_border_color_headerNext, new Header.HeaderListener() {
            @Override
            public void onClick() {
                savePrefs();
                goNext();
            }
        });
    }

    void renderOptions() {
        rootLayout = mView.findViewById(R.id.choose_border_color_content_item);
        // rootLayout and inflater are kept in fields because every render section and update
        // method uses them.
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Sections are appended in order: calendar section, then book5 section, then the layout
        // section, which is always added last.
        if (productGroup.equals("GROUP_CALENDAR")) {
            this.renderCalendarSection();
        }

        if (productName.equals("book5")) {
            this.renderBook5Section();
        }

        this.renderLayoutSection();
    }

    void renderCalendarSection() {
        // The calendar hint is formatted with the configured period in months.
        Info info = new Info(getContext(), String.format(Locale.US, WordingModels.wordingCurrent.choose_border_color_calendarInfo, AppInfo.calendarInfo.period));
        // The first Info box of the page gets the info_background_t background;
        // renderLayoutSection skips it when this section already used it.
        info.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_t));
        rootLayout.addView(info);

        View item = inflater.inflate(R.layout.option_item, null);
        FrameLayout option = item.findViewById(R.id.option_content);
        option.addView(new OptionText(getContext(), WordingModels.wordingCurrent.choose_border_color_calendarPicker));
        // The picker starts at timeSpanIndex; its listener only stores the new index, which
        // savePrefs writes when the page is left.
        Picker p = new Picker(getContext(), timeSpan, WordingModels.wordingCurrent.choose_border_color_calendarPicker, timeSpanIndex, Gravity.RIGHT);
        p.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int i) {
                timeSpanIndex = i;
            }
        });
        option.addView(p);
        rootLayout.addView(item);

        item = inflater.inflate(R.layout.option_item, null);
        option = item.findViewById(R.id.option_content);
        // The last row of a group has its background cleared, as the last border row does in
        // renderLayoutSection.
        option.setBackgroundDrawable(null);
        option.addView(new OptionText(getContext(), WordingModels.wordingCurrent.choose_border_color_calendarSwitch));
        CustomSwitch checkBox = new CustomSwitch(getContext(), useLunar, Gravity.RIGHT);
        checkBox.setListener(new CustomSwitch.onCheckedChangedListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                useLunar = checked;
            }
        });
        option.addView(checkBox);
        rootLayout.addView(item);
    }

    void renderBook5Section() {
        Info info = new Info(getContext(), WordingModels.wordingCurrent.choose_border_color_book5Info);
        info.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_t));
        rootLayout.addView(info);

        View item = inflater.inflate(R.layout.option_item, null);
        FrameLayout option = item.findViewById(R.id.option_content);
        // Tapping anywhere on the row selects the photo layout, not only the check mark.
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookLayout = "photo";
                updateBook5Check();
            }
        });
        option.addView(new OptionText(getContext(), WordingModels.wordingCurrent.choose_border_color_book5PhotoLayout));
        OptionText check = new OptionText(getContext(), R.string.check, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // The tag lets updateBook5Check find this check mark inside rootLayout.
        check.setTag("photo");
        check.setTextColor(getContext().getResources().getColor(R.color.colorMain));
        FontManager.markAsIconContainer(check);
        option.addView(check);
        rootLayout.addView(item);

        item = inflater.inflate(R.layout.option_item, null);
        final FrameLayout option2 = item.findViewById(R.id.option_content);
        option2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookLayout = "memo";
                updateBook5Check();
            }
        });
        option2.addView(new OptionText(getContext(), WordingModels.wordingCurrent.choose_border_color_book5MemoLayout));
        check = new OptionText(getContext(), R.string.check, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        check.setTag("memo");
        check.setTextColor(getContext().getResources().getColor(R.color.colorMain));
        FontManager.markAsIconContainer(check);
        option2.addView(check);
        rootLayout.addView(item);

        // Both tagged check marks must already be in rootLayout here, or findViewWithTag would
        // return null.
        updateBook5Check();

        item = inflater.inflate(R.layout.option_item, null);
        option = item.findViewById(R.id.option_content);
        option.setBackgroundDrawable(null);
        option.addView(new OptionText(getContext(), WordingModels.wordingCurrent.choose_border_color_book5Picker));
        // The book5 picker uses the same span list and index as the calendar picker; genMonthList
        // filled it from the book5 settings.
        Picker p = new Picker(getContext(), timeSpan, WordingModels.wordingCurrent.choose_border_color_book5Picker, timeSpanIndex, Gravity.RIGHT);
        p.setListener(new Picker.onItemSelectdListener() {
            @Override
            public void onItemSelected(int i) {
                timeSpanIndex = i;
            }
        });
        option.addView(p);
        rootLayout.addView(item);
    }

    void updateBook5Check() {
        // Any value other than "photo" shows the memo check. INVISIBLE, unlike GONE, keeps the
        // hidden mark's space, so row layout stays the same.
        boolean photo_layout = (bookLayout.equals("photo"));
        rootLayout.findViewWithTag("photo").setVisibility(photo_layout? View.VISIBLE : View.INVISIBLE);
        rootLayout.findViewWithTag("memo").setVisibility(photo_layout? View.INVISIBLE : View.VISIBLE);
    }


    void renderLayoutSection() {
        // Border options are looked up by product id; each entry supplies an asset image name and
        // a label.
        ArrayList<BorderColorInfo.BorderColor> layout = BorderColorInfo.border.get(ProductInfo.curProduct.id);
        String info_text = WordingModels.wordingCurrent.choose_border_color_layoutInfo;
        // Ordinary canvas, canvas5/canvas6 and all other products each use their own wording,
        // formatted with the product's short name.
        if (productGroup.equals("GROUP_CANVAS")) {
            if (!productName.equals("canvas5") && !productName.equals("canvas6")) {
                info_text = WordingModels.wordingCurrent.choose_border_color_canvaslayoutInfo;
                info_text = String.format(info_text, ProductInfo.curProduct.productNameS);
            } else {
                info_text = WordingModels.wordingCurrent.choose_border_color_canvas5layoutInfo;
                info_text = String.format(info_text, ProductInfo.curProduct.productNameS);
            }
        } else {
            info_text = String.format(info_text, ProductInfo.curProduct.productNameS);
        }
        Info info = new Info(getContext(), info_text);
        // Only when no calendar or book5 section came first does this hint get the top background,
        // so just the page's first Info box uses it.
        if (!productGroup.equals("GROUP_CALENDAR") && !productName.equals("book5")) {
            info.getChildAt(0).setBackgroundDrawable(getResources().getDrawable(R.drawable.info_background_t));
        }
        rootLayout.addView(info);

        FrameLayout option;
        View item;

        int optionHeight;
        if (productGroup.equals("GROUP_CANVAS")) {
            // Canvas rows are twice the base height, which also doubles the thumbnail size and the
            // text indent below.
            optionHeight = 2 * DimensionInfo.layout.optionHeight;
        } else {
            optionHeight = DimensionInfo.layout.optionHeight;
        }

        int limit = layout.size();
        // Uses the same limit as onCreateView and updateLayoutCheck, so every tag that
        // updateLayoutCheck looks up has a row.
        if (productGroup.equals("GROUP_CANVAS") && !productName.equals("canvas5") && !productName.equals("canvas6")) {
            limit = AppInfo.canvas_padd_num;
        }

        for (int i = 0; i < limit; i++) {
            String image = layout.get(i).image;
            item = inflater.inflate(R.layout.option_item, null);
            option = item.findViewById(R.id.option_content);
            // The last row of the product's full list loses its background.
            if (i == layout.size() - 1) {
                option.setBackgroundDrawable(null);
            }

            if (productGroup.equals("GROUP_CANVAS")) {
                Option option2 = item.findViewById(R.id.option);
                option2.setHeight(optionHeight);
            }
            // The listener captures a final copy of the loop index, so each row selects its own
            // option.
            final int finali = i;
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    borderIndex = finali;
                    if (productName.equals("canvas5") || productName.equals("canvas6")) {
                        AppInfo.productModel = String.valueOf(borderIndex);
                    }
                    updateLayoutCheck();
                }
            });
            PicassoView image_v = new PicassoView(getContext());
            option.addView(image_v);
            OptionText opttext = new OptionText(getContext(), layout.get(i).text, Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Text is indented past the square thumbnail plus half a base height. With a base
            // height of 40, plain rows indent 60 and canvas rows 80 + 20 = 100.
            opttext.setPadding((int)Math.round(optionHeight + DimensionInfo.layout.optionHeight * 0.5f), 0, 0, 0);
            option.addView(opttext);
            OptionText check = new OptionText(getContext(), R.string.check, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            // Tags "layout0", "layout1" and so on let updateLayoutCheck find each row's check
            // mark.
            check.setTag("layout"+i);
            check.setTextColor(getContext().getResources().getColor(R.color.colorMain));
            FontManager.markAsIconContainer(check);
            option.addView(check);
            rootLayout.addView(item);
            // Images load from the app's borderColor asset folder and are sized to a square of the
            // row height.
            image_v.setSource("/android_asset/borderColor/" + image);
            image_v.setSize(optionHeight, optionHeight);
        }

        // Runs after all rows exist, so the saved borderIndex shows its check mark at once.
        updateLayoutCheck();

        // Canvas products stop after the border list; the rest also get the date switch and the
        // font list.
        if (!productGroup.equals("GROUP_CANVAS")) {
            info = new Info(getContext(), WordingModels.wordingCurrent.choose_border_color_warnInfo);
            rootLayout.addView(info);

            item = inflater.inflate(R.layout.option_item, null);
            option = item.findViewById(R.id.option_content);
            option.setBackgroundDrawable(null);
            option.addView(new OptionText(getContext(), WordingModels.wordingCurrent.choose_border_color_useDate));
            CustomSwitch checkBox = new CustomSwitch(getContext(), useDate, Gravity.RIGHT);
            checkBox.setListener(new CustomSwitch.onCheckedChangedListener() {
                @Override
                public void onCheckedChanged(boolean checked) {
                    useDate = checked;
                }
            });
            option.addView(checkBox);
            rootLayout.addView(item);

            info = new Info(getContext(), WordingModels.wordingCurrent.choose_border_color_fontInfo);
            rootLayout.addView(info);

            for (int i = 0; i < AppInfo.fontName.length; i++) {
                String name = AppInfo.fontName[i];
                String file = AppInfo.fontFile[i];
                item = inflater.inflate(R.layout.option_item, null);
                option = item.findViewById(R.id.option_content);

                final int finali = i;
                option.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fontIndex = finali;
                        updateFontCheck();
                    }
                });
                OptionText opttext = new OptionText(getContext(), name);

                // A font file of "bold" uses the default bold typeface, a non-empty name loads
                // fonts/<name>.ttf, and an empty name keeps the default typeface.
                if (file.equals("bold")) {
                    opttext.setTypeface(Typeface.DEFAULT_BOLD);
                } else if (file.length() > 0) {
                    opttext.setTypeface(FontManager.getTypeface(getContext(), "fonts/" + file + ".ttf"));
                }
                option.addView(opttext);
                OptionText check = new OptionText(getContext(), R.string.check, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // Tags "font0", "font1" and so on let updateFontCheck find each check mark.
                check.setTag("font"+i);
                check.setTextColor(getContext().getResources().getColor(R.color.colorMain));
                FontManager.markAsIconContainer(check);
                option.addView(check);
                rootLayout.addView(item);
            }

            // Shows the check for the saved fontIndex once every font row has been added.
            updateFontCheck();
        }
    }

    /**
     * Recomputes the same limit as renderLayoutSection so the loop visits only tags that were
     * created, then shows only the check of the row matching borderIndex.
     */
    void updateLayoutCheck() {
        ArrayList<BorderColorInfo.BorderColor> layout = BorderColorInfo.border.get(ProductInfo.curProduct.id);
        int limit = layout.size();
        if (productGroup.equals("GROUP_CANVAS") && !productName.equals("canvas5") && !productName.equals("canvas6")) {
            limit = AppInfo.canvas_padd_num;
        }
        for (int i = 0; i < limit; i++) {
            if (borderIndex == i) {
                rootLayout.findViewWithTag("layout"+i).setVisibility(View.VISIBLE);
            } else {
                rootLayout.findViewWithTag("layout"+i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Walks every font index and leaves only the check of fontIndex visible; an out-of-range
     * fontIndex hides all of them.
     */
    void updateFontCheck() {
        for (int i = 0; i < AppInfo.fontName.length; i++) {
            if (fontIndex == i) {
                rootLayout.findViewWithTag("font"+i).setVisibility(View.VISIBLE);
            } else {
                rootLayout.findViewWithTag("font"+i).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like the header's previous button: save first, then go to
        // ChoosePhoto.
        savePrefs();
        goPrev();
    }
}
