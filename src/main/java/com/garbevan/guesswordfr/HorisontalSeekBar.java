/*
 * A SeekBar subclass whose three constructors only pass their arguments to the matching SeekBar
 * constructors and add no behaviour of their own.
 */
package com.garbevan.guesswordfr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class HorisontalSeekBar extends SeekBar {

    public HorisontalSeekBar(Context context) {
        super(context);
    }

    public HorisontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorisontalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
