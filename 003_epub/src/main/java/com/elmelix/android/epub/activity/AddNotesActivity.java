/*
 * Edits the note attached to the reader's current page view by reading and writing
 * EpubReaderActivity.activity.curView.curNote directly, so the reader must already exist and be
 * showing a page. The editor starts with an existing note's text. OK either rewrites that note and
 * uploads it on a background thread, or asks the view to add a new note, then redraws highlights
 * and closes. A text watcher keeps a remaining-characters label counting down from 200.
 */
package com.elmelix.android.epub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.async.UploadNoteThread;

public class AddNotesActivity extends Activity {
	private TextView notesName,notesCount;
	private EditText notesText;
	private Button notes_back,notes_ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_book_notes);
		initUI();
		listener();
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		notesName = (TextView) findViewById(R.id.epub_bookNotes_name);//笔记标题
		notesCount = (TextView) findViewById(R.id.epub_bookNotes_count);//剩余字数
		notesText = (EditText) findViewById(R.id.epub_bookNotes_text);
		notes_back = (Button) findViewById(R.id.epub_bookNotes_back);
		notes_ok = (Button) findViewById(R.id.epub_bookNotes_ok);
		// With an existing curNote the editor starts with its text and OK overwrites and syncs it;
		// otherwise OK adds a new note.
		if(EpubReaderActivity.activity.curView.curNote != null){
			notesText.setText(EpubReaderActivity.activity.curView.curNote.getDigestnote());
		}
	}

	/**
	 * editText监听
	 */
	private void listener() {
		notesName.setText(EpubReaderActivity.activity.myBook.getMetadataMap().get("title"));
		notesText.addTextChangedListener(mTextWatcher);
		/**
		 * 返回按钮监听
		 */
		notes_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/**
		 * 确定按钮监听
		 */
		notes_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(EpubReaderActivity.activity.curView.curNote != null){
					EpubReaderActivity.activity.curView.curNote.setDigestnote(notesText.getText()+ "");
					// The note keeps its id, so the server updates it.
					new UploadNoteThread(EpubReaderActivity.activity.curView.curNote).start();
				}else{
					// Without a current note, the page view creates a new one from the typed text,
					// with an empty second value.
					EpubReaderActivity.activity.curView.addNote(notesText.getText()+ "","");
				}
				// Redraw before closing so the page shows the added or changed note.
				EpubReaderActivity.activity.curView.drawHighlights();
				finish();
			}
		});
	}
	/**
	 * editText输入监听
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the whole current text so afterTextChanged can count it; afterTextChanged
			// always follows this call, so temp is set by then.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining is 200 minus the current length, e.g. 150 typed characters shows 50; the
			// value is not clamped and goes negative past 200.
			notesCount.setText("剩余"+(200-temp.length())+"个字");
		}
	};
}
