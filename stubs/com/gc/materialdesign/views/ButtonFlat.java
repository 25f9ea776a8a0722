/*
 * Stand-in for ButtonFlat of the MaterialDesign views library, which no registry serves: a
 * replacement written from the app's callers. A flat (borderless) text button; the layout's
 * android:text and android:background apply as on any Button.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.borderlessButtonStyle);
    }
}
