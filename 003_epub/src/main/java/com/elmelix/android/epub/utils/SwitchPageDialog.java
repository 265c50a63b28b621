/*
 * Full-screen dialog that compares the local reading page with the network page and lets the
 * reader jump to the latter. createDialog builds the instance and stores it in the static spd, and
 * all view lookups go through spd. Each focus change rebinds both buttons and refreshes the labels
 * from ReaderDocument and the activity's book. Jumping copies NETWORKPAGE into CURPAGE and asks
 * the activity to update.
 */
package com.elmelix.android.epub.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.bean.Directory;

public class SwitchPageDialog extends Dialog {
	private Context context = null;

	/**
	 * Holds only the latest createDialog result; a newer call replaces it, and views are looked up
	 * on it rather than on this.
	 */
	private static SwitchPageDialog spd = null;

	private Button jump,back;
	private TextView localText;
	private TextView networkText;
	public SwitchPageDialog(Context context) {
		super(context);
		this.context = context;
	}

	public SwitchPageDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// The cast throws ClassCastException unless context is an Activity.
		this.setOwnerActivity((Activity) context);
	}

	public static SwitchPageDialog createDialog(Context context) {
		spd = new SwitchPageDialog(context, R.style.Dialog_Fullscreen);
		spd.setContentView(R.layout.epub_switch_page_dialog);
		spd.getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		return spd;
	}

	public void initUI() {
		jump = (Button) spd.findViewById(R.id.epub_progress_jump);
		back = (Button) spd.findViewById(R.id.epub_progress_back);
		localText = (TextView) spd.findViewById(R.id.epub_progress_local_text);
		networkText=(TextView) spd.findViewById(R.id.epub_progress_network_text);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Covers a dialog built through a constructor before any createDialog call, while spd is
		// still null.
		if (spd == null) {
			return;
		}
		// This runs on focus loss as well as gain; setOnClickListener replaces the earlier
		// listener, so repeated runs do not stack handlers.
		initUI();
		jump.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderDocument.CURPAGE = ReaderDocument.NETWORKPAGE;
				EpubReaderActivity.activity.setChildViewValue();
				SwitchPageDialog.this.dismiss();
			}
		});

		back.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SwitchPageDialog.this.dismiss();
			}
		});
		// getHtmlUrlByIndex returns null when no chapter holds the page, and then only the page
		// number shows.
		Directory local = DirectoryUtil.getHtmlUrlByIndex(EpubReaderActivity.activity.myBook, ReaderDocument.CURPAGE);
		Directory network = DirectoryUtil.getHtmlUrlByIndex(EpubReaderActivity.activity.myBook, ReaderDocument.NETWORKPAGE);
		// For example, CURPAGE 12 inside a chapter named Preface shows 第12页 Preface.
		localText.setText("第" + ReaderDocument.CURPAGE + "页" + " "+ (local == null ? "" : local.getDirectoryName()));
		networkText.setText("第" + ReaderDocument.NETWORKPAGE + "页"+ " "+(network == null ? "" : network.getDirectoryName()));
	}

	public SwitchPageDialog setTitile(String strTitle) {
		return spd;
	}

	public SwitchPageDialog setMessage(String strMessage) {
		return spd;
	}
}
