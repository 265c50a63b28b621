package com.elmelix.android.pdf.mylib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.artifex.mupdflib.MuPDFActivity;

public class RetechPdfLIbActivity extends MuPDFActivity {
	private Context context;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Held for building intents in the overridden start methods.
		context = this;
	}
	
	@Override
	public void startOutlineActivity() {
		Intent intent = new Intent(context, OutLineLibActivity.class);
		intent.putExtra("filename", mFileName);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void startNoteActivity() {
		// Request code 5 keeps note results apart from outline results, which use 0.
		startActivityForResult(new Intent(context, NoteLibActivity.class), 5);
	}	
	
	
}
