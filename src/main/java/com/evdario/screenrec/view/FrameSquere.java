package com.evdario.screenrec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Measures as a square whose side follows the width spec, so a 300px-wide slot becomes 300 by 300.
 */
public class FrameSquere extends FrameLayout {

    public FrameSquere(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width spec is used for both dimensions to keep the frame square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
