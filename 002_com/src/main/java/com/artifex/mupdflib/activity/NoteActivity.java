/*
 * Lets the user type a note and hands it back to the caller as the activity result, with code 5.
 * Cancel just finishes, keeping whatever result was set before, while confirm checks the text
 * first.
 */
package com.artifex.mupdflib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.artifex.mupdflib.R;

/**
 * 写一个标注 activity
 *
 */
public class NoteActivity extends Activity {

	private EditText content;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note);
		context = this;
		content = (EditText) findViewById(R.id.note_content);
	}

	/**
	 * 取消 操作
	 * @param v 取消的控件对象
	 */
	public void cancel(View v) {
		finish();
	}

	/**
	 * 确认 操作
	 * @param v 确认的控件对象
	 */
	public void complete(View v) {
		// Whitespace-only text counts as empty: a toast warns and the screen stays open for typing
		// or cancelling, and the untrimmed text is returned only otherwise.
		if (content.getText().toString().trim().equals("")) {
			Toast.makeText(context, "请写入文本或直接取消", Toast.LENGTH_LONG).show();
			setResult(5, null);
		} else {
			Intent intent = new Intent();
			intent.putExtra("note_content", (content.getText().toString()));
			setResult(5, intent);
			finish();
		}
	}
}
