package com.velnetia.printage.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

/**
 * On/off switch for an option row. The gravity places it in the row; without a vertical part it
 * is centred vertically. The listener hears only the user's changes.
 */
public class CustomSwitch extends LinearLayout {

    public interface onCheckedChangedListener {
        void onCheckedChanged(boolean checked);
    }

    onCheckedChangedListener listener = null;
    Switch mSwitch;

    public CustomSwitch(Context context, boolean checked, int gravity) {
        super(context);
        mSwitch = new Switch(context);
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) listener.onCheckedChanged(isChecked);
            }
        });
        addView(mSwitch);
        setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setListener(onCheckedChangedListener listener) {
        this.listener = listener;
    }
}
