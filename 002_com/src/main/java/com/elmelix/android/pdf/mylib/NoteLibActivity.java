/*
 * An annotation screen that adds nothing to NoteActivity; onCreate only passes the saved state
 * through.
 */
package com.elmelix.android.pdf.mylib;

import android.os.Bundle;

import com.artifex.mupdflib.activity.NoteActivity;

/**
 * 批注界面
 */

public class NoteLibActivity extends NoteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
