/*
 * Stand-in for ButtonFloat of the MaterialDesign views library, which no registry serves: a
 * replacement written from the app's callers. A round button with an icon: the layout gives the
 * icon as android:src and the round shape as android:background, which the app swaps for its
 * enabled and disabled drawables.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ButtonFloat extends ImageButton {

    public ButtonFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
