package io.zaltelor.zaltelor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button used by the layouts. No font is named for it, so it keeps the default one.
 */
public class ButtonPlus extends Button {

    public ButtonPlus(Context context) {
        super(context);
    }

    public ButtonPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonPlus(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
