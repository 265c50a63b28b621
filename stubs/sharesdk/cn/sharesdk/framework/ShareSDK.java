/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK, a third-party share service that no
 * registry serves. Sharing goes through Android's own share chooser (see OnekeyShare), so there
 * is nothing to set up.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Does nothing here, unlike ShareSDK, where initSDK sets up the SDK for that context.
	 */
	public static void initSDK(Context context) {
	}
}
