/*
 * A LinearLayout that wraps an inflated Spinner. Its adapter draws each entry as plain text, a
 * colour swatch or a font sample, depending on mType. Every constructor ends in initPicker, which
 * inflates the layout, installs the adapter and the selection callback, and sets the initial
 * position without animation. With the hint flag on, the last item is hidden in the dropdown, and
 * setPickerPosition may select it. The adapter's items field and ArrayAdapter's own list must hold
 * the same entries, since counts come from one and text from the other.
 */
package com.velnetia.printage.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnetia.printage.FontManager;
import com.velnetia.printage.R;
import com.velnetia.printage.models.AppInfo;
import com.velnetia.printage.models.DimensionInfo;

import java.util.ArrayList;

public class Picker extends LinearLayout{

    public android.widget.Spinner mPicker;
    PickerAdapter mAdapter;

    /**
     * Receives positions from the Spinner callback, minus the first call made after it is set.
     */
    onItemSelectdListener listener = null;

    /**
     * "text", "color" or "font". Both getView and getDropDownView switch on it to decide how to
     * draw an entry.
     */
    String mType = "text";
    /**
     * Used only by getView: when both are non-zero, the closed Spinner's text view gets this fixed
     * width and height.
     */
    int mPickerWidth;
    int mPickerHeight;
    boolean pickerInit = false;
    boolean mWithHint = false;

    public Picker(Context context, ArrayList<String> items) {
        super(context);
        initPicker(context, items, "", 0, Gravity.RIGHT);
    }

    public Picker(Context context, ArrayList<String> items, String title) {
        super(context);
        initPicker(context, items, title, 0, Gravity.RIGHT);
    }

    public Picker(Context context, ArrayList<String> items, String title, int selected) {
        super(context);
        initPicker(context, items, title, selected, Gravity.RIGHT);
    }

    public Picker(Context context, ArrayList<String> items, String title, int selected, int gravity) {
        super(context);
        initPicker(context, items, title, selected, gravity);
    }

    /**
     * The int that follows the title is passed to initPicker as the initially selected position.
     */
    public Picker(Context context, ArrayList<String> items, String title, int type, int width, int height) {
        super(context);
        mPickerWidth = width;
        mPickerHeight = height;
        initPicker(context, items, title, type, Gravity.RIGHT);
    }

    /**
     * Same as the constructor above, and also turns on the hint item handling.
     */
    public Picker(Context context, ArrayList<String> items, String title, int type, int width, int height, boolean withHint) {
        super(context);
        mPickerWidth = width;
        mPickerHeight = height;
        mWithHint = withHint;
        initPicker(context, items, title, type, Gravity.RIGHT);
    }

    /**
     * Sets the render mode from a string and always starts at position 0.
     */
    public Picker(Context context, ArrayList<String> items, String title, String type, int width, int height) {
        super(context);
        mType = type;
        mPickerWidth = width;
        mPickerHeight = height;
        initPicker(context, items, title, 0, Gravity.RIGHT);
    }

    /**
     * The listener is not yet set at this point. The selection is applied with animate false after
     * the adapter is installed, so the index must exist in items. An empty title leaves the
     * Spinner's prompt unchanged.
     */
    void initPicker(Context context, ArrayList<String> items, String title, int selected, int gravity){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker, this, true);
        mPicker = (android.widget.Spinner)findViewById(R.id.picker);
        if (title.length()>0) mPicker.setPrompt(title);
        mAdapter = new PickerAdapter(context, R.layout.spinner_item, items);
        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mPicker.setAdapter(mAdapter);
        mPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first callback comes from the initial selection and is skipped
                if (listener != null) {
                    // pickerInit only flips while a listener is set, so the call that gets
                    // swallowed is the first one that arrives after setListener, whatever caused
                    // it.
                    if (pickerInit) listener.onItemSelected(position);
                    else pickerInit = true;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        mPicker.setSelection(selected, false);
        setGravity(gravity);
    }

    /**
     * Changes the existing LinearLayout.LayoutParams object in place. The parent must supply
     * params of that type.
     */
    public void setPickerSize(int width, int height) {
        LayoutParams mPickerLayout = (LayoutParams)getLayoutParams();
        mPickerLayout.width = width;
        mPickerLayout.height = height;
    }

    /**
     * -1 selects the last item: with 5 items it becomes 4. Without the hint flag, positions past
     * the end are ignored. With the flag, the position is passed straight to the Spinner.
     */
    public void setPickerPosition(int pos) {
        if (pos==-1) pos = mAdapter.items.size() - 1;
        if (mWithHint) mPicker.setSelection(pos, false);
        else if (pos < mAdapter.items.size()) mPicker.setSelection(pos, false);

    }

    public void setPickerMargins(int left, int top, int right, int bottom) {
        // Needs the parent to supply FrameLayout.LayoutParams, unlike setPickerSize.
        FrameLayout.LayoutParams mPickerLayout = (FrameLayout.LayoutParams)getLayoutParams();
        mPickerLayout.setMargins(left, top, right, bottom);
    }

    public int getPickerCount() {
        return mAdapter.items.size();
    }

    public String getPickerContent(int pos) {
        return mAdapter.items.get(pos);
    }

    public void updatePicker(ArrayList<String> items) {
        // ArrayAdapter's clear empties the list it was built on. The copy keeps the entries safe
        // when items is that same list. Afterwards the items field points to the caller's list
        // while ArrayAdapter refills its original one.
        ArrayList<String> newItems = new ArrayList<>(items);
        mAdapter.clear();
        for (int i=0; i<newItems.size(); i++) mAdapter.add(newItems.get(i));
        mAdapter.items = items;
        mAdapter.notifyDataSetChanged();
    }

    public void setPickerTitle(String title) {
        mPicker.setPrompt(title);
    }

    public void setListener(onItemSelectdListener listener) {
        this.listener = listener;
    }

    /**
     * Both casts need the selected row view itself to be a TextView, and a row must currently be
     * shown. Enabling also refreshes the adapter so rows redraw.
     */
    public void setPickerEnable(boolean enable){
        mPicker.getSelectedView().setEnabled(enable);
        mPicker.setEnabled(enable);
        if (enable) {
            ((TextView)mPicker.getSelectedView()).setTextColor(getResources().getColor(R.color.colorMain));
            mPicker.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_selector));
            mAdapter.notifyDataSetChanged();
        }
        else {
            ((TextView)mPicker.getSelectedView()).setTextColor(getResources().getColor(R.color.darkGray));
            mPicker.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_disabled));
        }
    }

    public interface onItemSelectdListener {
        void onItemSelected(int pos);
    }

    /**
     * Draws entries from the items field, while the count and additions go through ArrayAdapter's
     * own list.
     */
    class PickerAdapter extends ArrayAdapter<String> {

        ArrayList<String> items;
        Context context;

        PickerAdapter(Context context, int view, ArrayList<String> items) {
            super(context, view, items);
            this.items = items;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);

            // Later checks override earlier ones. With a hint and 4 items, rows 0 and 1 get the
            // bottom line, and rows 2 and 3 get none. With a single item, row 0 is cleared and
            // then gets the line again.
            if (position == items.size()-1) text.setBackgroundDrawable(null);
            else text.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_line));

            if (mWithHint && position == items.size()-2) text.setBackgroundDrawable(null);

            if (position == 0) text.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_line));

            text.setTextColor(getResources().getColor(R.color.black));

            switch (mType) {
                case "text":
                    text.setText(items.get(position));
                    break;
                case "color":
                    FontManager.markAsIconContainer(text);
                    // White, given as "#ffffff", is drawn as a black outline square. Any other
                    // string goes to Color.parseColor, which throws IllegalArgumentException for
                    // text it cannot parse.
                    if (items.get(position).equals("#ffffff")) {
                        text.setText(R.string.squareO);
                        text.setTextColor(getResources().getColor(R.color.black));
                    }
                    else {
                        text.setText(R.string.square);
                        text.setTextColor(Color.parseColor(items.get(position)));
                    }
                    break;
                case "font":
                    // Indexed by position, so AppInfo.fontFile needs at least as many entries as
                    // items. "bold" and "" map to built-in typefaces; any other name loads
                    // fonts/<name>.ttf.
                    String fontFile = AppInfo.fontFile[position];
                    if (fontFile.equals("bold")) text.setTypeface(Typeface.DEFAULT_BOLD);
                    else if (fontFile.length() > 0) text.setTypeface(FontManager.getTypeface(getContext(), "fonts/" + fontFile + ".ttf"));
                    else text.setTypeface(Typeface.DEFAULT);
                    text.setText(items.get(position));
                    break;
            }

            // The hint entry takes up no space in the dropdown: zero text size and no padding.
            if (mWithHint && position == items.size()-1) {
                text.setTextSize(0);
                text.setPadding(0,0,0,0);
            }
            else {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.pickerFont);
                text.setPadding(DimensionInfo.font.pickerPadding,
                        DimensionInfo.font.pickerPadding,
                        DimensionInfo.font.pickerPadding,
                        DimensionInfo.font.pickerPadding);
            }

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.spinner_item, parent, false);
            }
            TextView text = (TextView) convertView.findViewById(android.R.id.text1);
            text.setGravity(Gravity.CENTER);

            if (mPickerWidth != 0 && mPickerHeight != 0) {
                text.setWidth(mPickerWidth);
                text.setHeight(mPickerHeight);
            }

            switch (mType) {
                case "text":
                    text.setText(items.get(position));
                    break;
                case "color":
                    FontManager.markAsIconContainer(text);
                    if (items.get(position).equals("#ffffff")) {
                        text.setText(R.string.squareO);
                        text.setTextColor(getResources().getColor(R.color.black));
                    }
                    else {
                        text.setText(R.string.square);
                        text.setTextColor(Color.parseColor(items.get(position)));
                    }
                    break;
                case "font":
                    String fontFile = AppInfo.fontFile[position];
                    if (fontFile.equals("bold")) text.setTypeface(Typeface.DEFAULT_BOLD);
                    else if (fontFile.length()>0) text.setTypeface(FontManager.getTypeface(getContext(), "fonts/"+fontFile+".ttf"));
                    else text.setTypeface(Typeface.DEFAULT);
                    text.setText(items.get(position));
                    break;
            }

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.pickerFont);
            return convertView;
        }
    }
}
