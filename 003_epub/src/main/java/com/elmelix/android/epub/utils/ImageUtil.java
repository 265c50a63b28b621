/*
 * Produces bitmaps for media: an audio file's embedded picture, a video frame, and a circular
 * crop. Each media read opens its own retriever and always releases it before returning.
 */
package com.elmelix.android.epub.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

public class ImageUtil {

	/** Side of the plain placeholder shown for audio without an embedded picture. */
	private static final int AUDIO_ICON_SIZE = 96;

	/**
	 * 音频文件内嵌的图片；没有时为一个占位图标，从不为null
	 */
	public static Bitmap getAudioImage(String path) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			byte[] picture = retriever.getEmbeddedPicture();
			if (picture != null) {
				// decodeByteArray returns null for data it cannot decode, which falls through to
				// the placeholder below.
				bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length);
			}
		} catch (Exception e) {
			DebugLog.i("音频图片", "" + e.getMessage());
		} finally {
			release(retriever);
		}
		if (bitmap == null) {
			// A 96 by 96 square of one solid colour.
			bitmap = Bitmap.createBitmap(AUDIO_ICON_SIZE, AUDIO_ICON_SIZE, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.rgb(21, 159, 97));
		}
		return bitmap;
	}

	/**
	 * 把图片裁成直径为size的圆形
	 */
	public static Bitmap createCircleImage(Bitmap source, int size) {
		Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The opaque circle is the mask: with SRC_IN set after it, the source keeps its pixels
		// only inside the circle; size 100 gives centre 50, 50 and radius 50.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// The source is stretched to size by size, so a non-square image is distorted before
		// cropping.
		canvas.drawBitmap(source, null, new Rect(0, 0, size, size), paint);
		return target;
	}

	/**
	 * 视频的一帧画面；取不到时为null
	 */
	public static Bitmap getVideoImage(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// The finally below still releases the retriever after this frame is returned.
			return retriever.getFrameAtTime();
		} catch (Exception e) {
			DebugLog.i("视频图片", "" + e.getMessage());
			return null;
		} finally {
			release(retriever);
		}
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			// A failure while releasing is only logged, so it cannot replace the method's result.
			retriever.release();
		} catch (Exception e) {
			DebugLog.i("MediaMetadataRetriever", "" + e.getMessage());
		}
	}
}
