/*
 * Wraps HDSwitchButton so that listeners receive only the new checked state instead of the button
 * and the state.
 */
package com.velroto.moa.wms.businessRelevant.util;

import android.content.Context;
import android.util.AttributeSet;

import com.velroto.moa.util.widget.HDSwitchButton;

/**
 * 开关（列表行里用）：与HDSwitchButton相同，回调只带开关状态。
 */
public class CustomSwitch extends HDSwitchButton {

    /**
     * The single-argument form of the parent's listener; the switch itself is not passed.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public CustomSwitch(Context context) {
        super(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        // A null listener is passed on as null, which clears the parent's listener; any other
        // listener is wrapped and called with isChecked only.
        super.setOnCheckedChangeListener(listener == null ? null : new HDSwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(HDSwitchButton button, boolean isChecked) {
                listener.onCheckedChanged(isChecked);
            }
        });
    }
}
