package com.velnetia.printage.components;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Spinner declared in R.layout.ndpicker (id picker) that holds no item as already chosen: picking
 * the item that is selected still reports it to the OnItemSelectedListener, which a plain Spinner
 * would swallow.
 */
public class NoDefaultSpinner extends android.widget.Spinner {

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same) reportSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same) reportSelection(position);
    }

    void reportSelection(int position) {
        if (getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
