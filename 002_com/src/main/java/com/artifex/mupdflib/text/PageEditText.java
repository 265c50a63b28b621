/*
 * A package-private custom view that leaves all its drawing to the base View.
 */
package com.artifex.mupdflib.text;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class PageEditText extends View {

    public PageEditText(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
