package com.velnetia.printage.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

/**
 * Spinner declared in R.layout.ndpicker (id picker) that holds no item as already chosen: picking
 * the item that is selected (setSelection(int), which the dropdown calls) still reports it to the
 * OnItemSelectedListener, which a plain Spinner would swallow. The listener is wrapped to count its
 * calls, so a report the Spinner made itself is not repeated.
 */
public class NoDefaultSpinner extends android.widget.Spinner {

    int mReports = 0;

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(final OnItemSelectedListener listener) {
        super.setOnItemSelectedListener(listener == null ? null : new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mReports++;
                listener.onItemSelected(parent, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                listener.onNothingSelected(parent);
            }
        });
    }

    @Override
    public void setSelection(int position) {
        boolean same = position == getSelectedItemPosition();
        int reports = mReports;
        super.setSelection(position);
        if (same && reports == mReports && getOnItemSelectedListener() != null)
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }
}
