/*
 * Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare, a third-party share service that
 * no registry serves. It hands the title and text to Android's share chooser (ACTION_SEND).
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;

	/** The chooser signs in to nothing, so there is no single sign-on to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	/** The chooser posts no notification. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Opens Android's system chooser, unlike ShareSDK, whose show opens its own share panel.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
