/*
 * Shows a full-screen popup over the page pager with copy, delete, note and share actions for the
 * text marked in an EpubView. open() inflates the layout, shows a new popup at the window's
 * top-left corner, then listener() wires the handlers. Every handler dismisses that popup first.
 * Copy and share both read moveView.copy, so it should hold the marked text before open() is
 * called.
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

public class ShowFloatingHighlights extends PopupWindow {
	private ContainerViewPager myViewPager;
	private Context myContext;
	private EpubView moveView;
	/**
	 * The popup actually shown. It is created anew on each open(), and every handler dismisses
	 * this one, not the object itself.
	 */
	private PopupWindow popupWindow;
	private Button highlightsShare;
	private Button highlightsNotes;
	private Button highlightsDelete;
	private Button highlightsCopy;

	public ShowFloatingHighlights(ContainerViewPager myViewPager, Context myContext, EpubView moveView) {
		this.myViewPager = myViewPager;
		this.myContext = myContext;
		this.moveView = moveView;
	}

	/**
	 * 显示划线浮动窗口
	 */
	public void open() {
		LayoutInflater inflater = LayoutInflater.from(myContext);
		View layout = inflater.inflate(R.layout.epub_show_floating_highlights, null);
		// The anchor view passed as content is replaced at once by setContentView. MATCH_PARENT in
		// both directions lets the inflated background cover the screen, so taps outside the
		// buttons reach the layout's own click listener.
		popupWindow = new PopupWindow(EpubReaderActivity.activity.findViewById(R.id.epub_open_highlights_layout), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setContentView(layout);
		// NO_GRAVITY with offsets 0,0 puts the popup at the top-left of the pager's window; the
		// pager only supplies the window to attach to.
		popupWindow.showAtLocation(myViewPager, Gravity.NO_GRAVITY, 0, 0);
		listener(layout);
	}

	private void listener(View view) {
		// 点击窗体退出
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the background, not a button, closes the menu and drops the drawn
				// selection line.
				popupWindow.dismiss();
				moveView.clearDrawLine();
			}
		});
		// 复制引用内容
		highlightsCopy = (Button) view.findViewById(R.id.epub_book_highlights_copy);
		highlightsCopy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();		
				// CLEAR mode wipes every pixel of the shared canvas to transparent, and the next
				// fill repaints it with the current background colour, erasing drawn marks before
				// the copy.
				moveView.myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				moveView.myCanvas.drawColor(ReaderDocument.CANVASCOLOR);
				
				ClipboardManager clip = (ClipboardManager) myContext.getSystemService(Context.CLIPBOARD_SERVICE);
				clip.setText(moveView.copy);
				// The toast reads the text back from the clipboard, so it shows what was actually
				// stored.
				Toast.makeText(myContext, "复制： '" + clip.getText() + "'  到剪贴板", Toast.LENGTH_LONG).show();
			}
		});
		// 删除划线
		highlightsDelete = (Button) view.findViewById(R.id.epub_book_highlights_delete);
		highlightsDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				moveView.clearHighlights();
			}
		});
		// 添加笔记
		highlightsNotes = (Button) view.findViewById(R.id.epub_book_highlights_notes);
		highlightsNotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// The notes screen is started with no extras, so any data it needs comes from
				// elsewhere.
				Intent intent = new Intent(EpubReaderActivity.activity, AddNotesActivity.class);
				EpubReaderActivity.activity.startActivity(intent);
			}
		});
		// 分享
		highlightsShare = (Button) view.findViewById(R.id.epub_book_highlights_share);
		highlightsShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				showShare();
			}
		});
	}

	private void showShare() {
		// The share SDK is initialised on each share, before the share dialog is built.
		ShareSDK.initSDK(myContext);
		OnekeyShare oks = new OnekeyShare();
		// 分享时Notification的图标和文字
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.epub_k12, myContext.getString(R.string.epub_app_name));
		// 分享标题
		oks.setTitle(myContext.getString(R.string.share));
		// 分享文本
		oks.setText(moveView.copy);
		// 启动分享GUI
		oks.show(myContext);
	}
}
