package com.briviria.apcp.misc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton darkened while pressed, with the same filter as a pressed more-games cell.
 */
public class TintableButton extends ImageButton {

    public TintableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed())
            setColorFilter(-1728053248);
        else
            clearColorFilter();
    }
}
