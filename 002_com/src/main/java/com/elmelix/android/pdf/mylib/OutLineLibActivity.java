/*
 * An outline screen that reuses OutlineActivity unchanged and forwards onCreate with its saved
 * state.
 */
package com.elmelix.android.pdf.mylib;

import android.os.Bundle;

import com.artifex.mupdflib.OutlineActivity;

public class OutLineLibActivity extends OutlineActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
