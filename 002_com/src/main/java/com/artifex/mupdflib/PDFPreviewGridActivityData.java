/*
 * Process-wide holder that hands a MuPDFCore and a grid position between screens; get lazily
 * creates an empty holder.
 */
package com.artifex.mupdflib;

public class PDFPreviewGridActivityData {
    private static PDFPreviewGridActivityData singleton;

    public static void set(PDFPreviewGridActivityData aData)
    {
        singleton = aData;
    }

    public static PDFPreviewGridActivityData get()
    {
        if (singleton == null)
            singleton = new PDFPreviewGridActivityData();
        return singleton;
    }

    public int position;
    public MuPDFCore core;
}
