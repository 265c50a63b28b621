/*
 * A view group for a text page whose onLayout positions no children, so any child added is never
 * given a position or size.
 */
package com.artifex.mupdflib.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class TextPageView extends ViewGroup {

    public TextPageView(Context context) {
        super(context);
    }
    public TextPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }
}
