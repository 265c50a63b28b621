/*
 * Shows a note's saved text in a small popup dropped just below the given anchor view. open()
 * inflates the layout and fills the text from the note. It then makes the popup focusable and
 * outside-touchable with a background, so a tap outside or back closes it.
 */
package com.elmelix.android.epub.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Note;

public class ShowNotes extends PopupWindow {
	private Context myContext;
	private View notesView;
	private PopupWindow popupWindow;
	private Note highlights;
	private TextView showNotes;

	public ShowNotes(Note highlights,Context myContext, View notesView) {
		this.highlights = highlights;
		this.myContext = myContext;
		this.notesView = notesView;
	}

	/**
	 * 显示划线内容笔记
	 */
	public void open() {
		LayoutInflater inflater = LayoutInflater.from(myContext);
		View layout = inflater.inflate(R.layout.epub_show_notes, null);
		// The anchor passed as content is replaced on the next line; WRAP_CONTENT sizes the popup
		// to the note's text.
		popupWindow = new PopupWindow(EpubReaderActivity.activity.findViewById(R.id.epub_open_image_layout), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setContentView(layout);
		showNotes = (TextView) layout.findViewById(R.id.epub_book_show_notes);
		showNotes.setText(highlights.getDigestnote());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is needed for outside touches to dismiss the popup on older
		// Android versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(notesView, 0, 0);
	}
}
