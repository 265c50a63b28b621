/*
 * Image view that always reports itself opaque, so the image must fully cover its bounds.
 */
package com.artifex.mupdflib;

import android.content.Context;
import android.widget.ImageView;

class OpaqueImageView extends ImageView {
    public OpaqueImageView(Context context) {
        super(context);
    }

    @Override
    public boolean isOpaque() {
        return true;
    }
}
