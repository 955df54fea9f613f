/*
 * Builds a compound view that wraps a NoDefaultSpinner and shows a list of strings either as plain
 * text, as colour swatches or as font-name samples. Each constructor stores any fixed row size or
 * display type first and then calls initPicker, which inflates the layout, attaches a
 * PickerAdapter and sets the starting selection. The inner adapter reads mType, mPickerWidth and
 * mPickerHeight from the outer view every time it binds a row. Selection changes reach callers
 * through onItemSelectdListener, and the spinner's initial selection callback is not passed on.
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

public class NDPicker extends LinearLayout {

    /**
     * Zero in either size means rows keep their layout size; getView forces a width and height
     * only when both are non-zero.
     */
    int mPickerWidth;
    int mPickerHeight;
    public NoDefaultSpinner mPicker;
    PickerAdapter mAdapter;
    onItemSelectdListener listener = null;
    /**
     * Picks the row binding in the adapter: "text", "color" or "font"; any other value leaves the
     * row text unset.
     */
    String mType = "text";
    /**
     * Flips to true on the first selection callback seen while a listener is attached, so that
     * callback is swallowed; if no listener is set yet, the flag stays false and the first
     * callback after setListener is the one dropped.
     */
    boolean pickerInit = false;

    /**
     * Constructors without a selection argument select index 0; those without gravity use
     * Gravity.RIGHT.
     */
    public NDPicker(Context context, ArrayList<String> mData) {
        super(context);

        initPicker(context, mData, "", 0, Gravity.RIGHT);
    }
    public NDPicker(Context context, ArrayList<String> mData, String title) {
        super(context);

        initPicker(context, mData, title, 0, Gravity.RIGHT);
    }
    public NDPicker(Context context, ArrayList<String> mData, String title, int mSelected) {
        super(context);

        initPicker(context, mData, title, mSelected, Gravity.RIGHT);
    }

    public NDPicker(Context context, ArrayList<String> mData, String title, int mSelected, int gravity) {
        super(context);

        initPicker(context, mData, title, mSelected, gravity);
    }

    public NDPicker(Context context, ArrayList<String> mData, String title, int mSelected, int pickerWidth, int pickerHeight) {
        super(context);

        mPickerWidth = pickerWidth;
        mPickerHeight = pickerHeight;

        initPicker(context, mData, title, mSelected, Gravity.RIGHT);
    }

    /**
     * The type-based constructor always starts on index 0.
     */
    public NDPicker(Context context, ArrayList<String> mData, String title, String type, int pickerWidth, int pickerHeight) {
        super(context);

        mType = type;
        mPickerWidth = pickerWidth;
        mPickerHeight = pickerHeight;

        initPicker(context, mData, title, 0, Gravity.RIGHT);
    }

    void initPicker(Context context, ArrayList<String> mData, String title, int mSelected, int gravity) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.ndpicker, this, true);

        mPicker = (NoDefaultSpinner)findViewById(R.id.picker);
        // A null title would throw here; the shorter constructors pass an empty string, which
        // keeps the spinner's default prompt.
        if(title.length() > 0)
            mPicker.setPrompt(title);
        mAdapter = new PickerAdapter(context, R.layout.spinner_item, mData);

        mAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mPicker.setAdapter(mAdapter);
        mPicker.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // the first callback comes from the initial selection and is skipped
                if(listener != null) {
                    if(pickerInit)
                        listener.onItemSelected(position);
                    else
                        pickerInit = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Passing false means the selection is applied without animation.
        mPicker.setSelection(mSelected, false);
        setGravity(gravity);
    }

    public void setPickerSize(int width, int height) {
        // Edits the params object already attached to this view, so the view must be in a
        // LinearLayout parent; nothing here requests a new layout pass.
        LinearLayout.LayoutParams params = (LayoutParams) this.getLayoutParams();
        params.width = width;
        params.height = height;
    }

    public void setPickerPosition(int position) {
        mPicker.setSelection(position, false);
    }

    public void setPickerMargins(int l, int t, int r, int b) {
        // Requires a FrameLayout parent; the margins are written into the existing params object.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.setMargins(l, t, r, b);
    }

    public void updatePicker(ArrayList<String> items) {
        // Copies first because the adapter's backing list may be the same list as items, and
        // clear() would otherwise empty it before the loop reads it.
        ArrayList<String> newItems = new ArrayList<String>(items);
        mAdapter.clear();
        for(int i = 0; i < newItems.size(); i++) {
            mAdapter.add(newItems.get(i));
        }
        // The adapter binds rows by looking up positions in items, so this must point at the new
        // list.
        mAdapter.items = items;
        mAdapter.notifyDataSetChanged();
    }

    public void setPickerTitle(String title) {
        mPicker.setPrompt(title);
    }

    public void setListener(onItemSelectdListener linstener) {
        this.listener = linstener;
    }

    public void setPickerEnable(boolean enable) {
        // Both the selected row and the spinner are toggled; the casts below need the selected
        // row's root view to be a TextView.
        mPicker.getSelectedView().setEnabled(enable);
        mPicker.setEnabled(enable);

        if(enable == true) {
            TextView textView = (TextView)mPicker.getSelectedView();
            textView.setTextColor(getResources().getColor(R.color.colorMain));
            mPicker.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_selector));
            // Rebinding refreshes rows after re-enabling; the disabled branch only recolours the
            // row that is currently selected.
            mAdapter.notifyDataSetChanged();
        } else {
            TextView textView = (TextView)mPicker.getSelectedView();
            textView.setTextColor(getResources().getColor(R.color.darkGray));
            mPicker.setBackgroundDrawable(getResources().getDrawable(R.drawable.spinner_disabled));
        }
    }

    /**
     * Inflates and binds rows for both the closed spinner (getView) and its drop-down
     * (getDropDownView), looking up text by position in items.
     */
    class PickerAdapter extends ArrayAdapter<String> {

        Context context;
        ArrayList<String> items;

        PickerAdapter(Context context, int resourceId, ArrayList<String> items) {
            super(context, resourceId, items);

            this.items = items;
            this.context = context;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View item = convertView;

            if (item == null) {
                item = LayoutInflater.from(context).inflate(R.layout.spinner_dropdown_item, parent, false);
            }

            TextView text = (TextView)item.findViewById(android.R.id.text1);

            // With three items, row 2 has its background cleared and row 0 gets the bottom line;
            // with a single item, row 0 matches both checks and ends up with the bottom line
            // because that assignment comes second.
            if(position == items.size() - 1) {
                text.setBackgroundDrawable(null);
            }

            if(position == 0) {
                text.setBackgroundDrawable(getResources().getDrawable(R.drawable.bottom_line));
            }

            text.setTextColor(getResources().getColor(R.color.black));

            switch (mType) {
                case "text":
                    text.setText(items.get(position));
                    break;
                case "color":
                    FontManager.markAsIconContainer(text);

                    // The string "#ffffff" shows an outline square in black; any other value must
                    // parse as a colour, since Color.parseColor throws on unknown strings.
                    if(items.get(position).equals("#ffffff")) {
                        // empty color
                        text.setText(R.string.squareO);
                        text.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        text.setText(R.string.square);
                        text.setTextColor(Color.parseColor(items.get(position)));
                    }
                    break;
                case "font":
                    // Font rows index AppInfo.fontFile by position, so that array needs at least
                    // as many entries as items.
                    String file = AppInfo.fontFile[position];

                    // "bold" uses the built-in bold face, a non-empty name loads fonts/<name>.ttf
                    // through FontManager, and an empty name falls back to the default face.
                    if(file.equals("bold")) {
                        text.setTypeface(Typeface.DEFAULT_BOLD);
                    } else if(file.length() > 0)
                        text.setTypeface(FontManager.getTypeface(getContext(), "fonts/" + file + ".ttf"));
                    else
                        text.setTypeface(Typeface.DEFAULT);

                    text.setText(items.get(position));
                    break;
            }

            // The size is given in raw pixels, so DimensionInfo.font.pickerFont is treated as an
            // already-scaled value.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.pickerFont);
            text.setPadding(DimensionInfo.font.pickerPadding, DimensionInfo.font.pickerPadding, DimensionInfo.font.pickerPadding, DimensionInfo.font.pickerPadding);
            return item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View item = convertView;

            if (item == null) {
                item = LayoutInflater.from(context).inflate(R.layout.spinner_item, parent, false);
            }

            TextView text = (TextView)item.findViewById(android.R.id.text1);
            text.setGravity(Gravity.CENTER);

            // The fixed size is applied only to the closed view, not to drop-down rows.
            if(mPickerWidth != 0 && mPickerHeight != 0) {
                text.setWidth(mPickerWidth);
                text.setHeight(mPickerHeight);
            }

            switch (mType) {
                case "text":
                    text.setText(items.get(position));
                    break;
                case "color":
                    FontManager.markAsIconContainer(text);

                    if(items.get(position).equals("#ffffff")) {
                        // empty color
                        text.setText(R.string.squareO);
                        text.setTextColor(getResources().getColor(R.color.black));
                    } else {
                        text.setText(R.string.square);
                        text.setTextColor(Color.parseColor(items.get(position)));
                    }
                    break;
                case "font":
                    String file = AppInfo.fontFile[position];

                    // Unlike the drop-down, an empty font name leaves the row's current typeface
                    // unchanged.
                    if(file.equals("bold")) {
                        text.setTypeface(Typeface.DEFAULT_BOLD);
                    } else if(file.length() > 0)
                        text.setTypeface(FontManager.getTypeface(getContext(), "fonts/" + file + ".ttf"));
                    text.setText(items.get(position));
                    break;
            }

            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionInfo.font.pickerFont);

            return item;
        }
    }

    /**
     * Receives the position that was picked, for every selection after the skipped initial one.
     */
    public interface onItemSelectdListener {
        void onItemSelected(int position);
    }
}
