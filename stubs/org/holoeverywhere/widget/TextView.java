/*
 * Stand-in for HoloEverywhere's TextView (the library is served by no registry here): layouts
 * name it where the code casts to it, and it is Android's own TextView.
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TextView extends android.widget.TextView {

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
