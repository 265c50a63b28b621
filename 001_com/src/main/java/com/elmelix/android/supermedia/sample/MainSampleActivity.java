/*
 * Starts the player activity and hands it a fixed zip file path under the "filePath" extra.
 */
package com.elmelix.android.supermedia.sample;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.welrirex.viewer.Player4UxActivity;

public class MainSampleActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(this, Player4UxActivity.class);
		String szContentFilePath = "/mnt/sdcard/sample_super_media.zip";
		intent.putExtra("filePath", szContentFilePath); // zip 파일 위치 경로 설정
		
		startActivity(intent);
		// Finishing here keeps this screen off the back stack, so Back from the player does not
		// return here.
		this.finish();
	}
}
