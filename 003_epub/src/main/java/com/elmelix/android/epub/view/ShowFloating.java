/*
 * Shows a full-screen popup of actions for the text selected in an EpubView: copy, highlight, note
 * and share. open() inflates the layout, shows it at the top-left of the pager and then wires the
 * buttons. Tapping the layout outside the buttons dismisses the popup and clears the selection
 * line. Every action first dismisses the popup. Copy and share work on moveView.copy, the selected
 * text.
 */
package com.elmelix.android.epub.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.elmelix.android.epub.R;
import com.elmelix.android.epub.activity.AddNotesActivity;
import com.elmelix.android.epub.activity.EpubReaderActivity;
import com.elmelix.android.epub.utils.ReaderDocument;

public class ShowFloating extends PopupWindow {
	private ContainerViewPager myViewPager;
	private Context myContext;
	private PopupWindow popupWindow;
	private Button copy;
	private Button highlights;
	private Button notes;
	private Button share;
	private EpubView moveView;

	public ShowFloating(ContainerViewPager cViewPager, Context context,
			EpubView moveView) {
		this.myViewPager = cViewPager;
		this.myContext = context;
		this.moveView = moveView;
	}

	public void open() {
		LayoutInflater inflater = LayoutInflater.from(myContext);
		View layout = inflater.inflate(R.layout.epub_show_floating, null);

		// The popup matches its parent in both directions, so the layout's own click listener
		// catches taps anywhere outside the buttons.
		popupWindow = new PopupWindow(
				EpubReaderActivity.activity
						.findViewById(R.id.epub_open_image_layout1),
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(layout);
		popupWindow.update();
		popupWindow.showAtLocation(myViewPager, Gravity.NO_GRAVITY, 0, 0);

		listener(layout);
	}

	/**
	 * 侦听点击事件
	 */
	private void listener(View layout) {
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				moveView.clearDrawLine();
			}
		});

		copy = (Button) layout.findViewById(R.id.epub_book_copy);
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The canvas is cleared to transparent and then refilled with the reader
				// background, which wipes the selection drawing before the text goes to the
				// clipboard.
				moveView.myCanvas.drawColor(Color.TRANSPARENT,
						PorterDuff.Mode.CLEAR);
				moveView.myCanvas.drawColor(ReaderDocument.CANVASCOLOR);
				ClipboardManager clip = (ClipboardManager) myContext
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(moveView.copy);
				// The toast echoes the text as read back from the clipboard.
				Toast.makeText(myContext,
						"复制： '" + clip.getText() + "'  " + "到剪贴板",
						Toast.LENGTH_LONG).show();
				moveView.clearDrawLine();
			}
		});

		highlights = (Button) layout.findViewById(R.id.epub_book_highlights);
		highlights.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The selection line is cleared and drawn again before the selection is passed to
				// addNote.
				moveView.clearDrawLine();
				moveView.drawLine();
				// 添加书摘功能
				moveView.addNote("", "");
			}
		});

		notes = (Button) layout.findViewById(R.id.epub_book_notes);
		notes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// A note on a new selection is a new note, not an edit of the last one.
				moveView.curNote = null;
				// AddNotesActivity is started from the reader activity's static reference, and the
				// selection line is redrawn afterwards.
				Intent intent = new Intent(EpubReaderActivity.activity,
						AddNotesActivity.class);
				EpubReaderActivity.activity.startActivity(intent);
				moveView.clearDrawLine();
				moveView.drawLine();
			}
		});

		share = (Button) layout.findViewById(R.id.epub_book_share);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				showShare();
				moveView.clearDrawLine();
			}
		});

	}

	/**
	 * 调用ShareSDK执行分享
	 * 
	 */
	private void showShare() {
		// ShareSDK is initialised before the OnekeyShare dialog is configured and shown with the
		// selected text.
		ShareSDK.initSDK(myContext);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.epub_k12,
				myContext.getString(R.string.epub_app_name));
		// title标题
		oks.setTitle(myContext.getString(R.string.share));
		// text是分享文本
		oks.setText(moveView.copy);

		// 启动分享GUI
		oks.show(myContext);
	}
}
