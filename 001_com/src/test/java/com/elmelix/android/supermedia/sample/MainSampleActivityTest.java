/*
 * Checks under Robolectric that creating the sample screen at once starts the player with the
 * sample archive's path in the filePath extra, and that the sample then finishes itself.
 */
package com.elmelix.android.supermedia.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import kr.co.welrirex.viewer.Player4UxActivity;

@RunWith(RobolectricTestRunner.class)
public class MainSampleActivityTest {

	@Test
	public void startOpensThePlayerOnTheSampleAndFinishes() {
		MainSampleActivity sample = Robolectric.buildActivity(MainSampleActivity.class).create().get();

		// Only create() has run, so the player start must already be requested during onCreate.
		Intent started = Shadows.shadowOf(sample).getNextStartedActivity();
		assertEquals(Player4UxActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("/mnt/sdcard/sample_super_media.zip", started.getStringExtra("filePath"));
		assertTrue(sample.isFinishing());
	}
}
