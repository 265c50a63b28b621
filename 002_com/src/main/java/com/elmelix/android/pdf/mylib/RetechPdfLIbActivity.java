/*
 * Subclasses the MuPDF viewer so its outline and note screens open this library's own activities,
 * with results returned under the parent's request codes.
 */
package com.elmelix.android.pdf.mylib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.artifex.mupdflib.MuPDFActivity;
import com.artifex.mupdflib.common.ConstantInfo;

public class RetechPdfLIbActivity extends MuPDFActivity {
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intents use this field, so launching before onCreate finds it null.
		context = this;
	}
	
	@Override
	public void startOutlineActivity() {
		Intent intent = new Intent(context, OutLineLibActivity.class);
		// Passes the open file's name under the shared intent key.
		intent.putExtra(ConstantInfo.INTENT_FILENAME, mFileName);
		startActivityForResult(intent, OUTLINE_REQUEST);
	}
	
	@Override
	public void startNoteActivity() {
		startActivityForResult(new Intent(context, NoteLibActivity.class), NOTE_REQUEST);
	}	
	
	
}
