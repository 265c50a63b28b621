/*
 * A full-screen loading dialog: createDialog builds it from the Dialog_Fullscreen style and the
 * epub_progress_dialog layout. setMessage changes its text and returns the dialog, so calls can be
 * chained.
 */
package com.elmelix.android.epub.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.elmelix.android.epub.R;

/**
 * 加载中的圆圈弹出层，与SwitchPageDialog的创建方式相同
 */
public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static ProgressDialog createDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.epub_progress_dialog);
		return dialog;
	}

	/**
	 * Works only after createDialog has set the content view; before that, findViewById finds no
	 * message view.
	 */
	public ProgressDialog setMessage(String strMessage) {
		((TextView) findViewById(R.id.epub_progress_message)).setText(strMessage);
		return this;
	}
}
