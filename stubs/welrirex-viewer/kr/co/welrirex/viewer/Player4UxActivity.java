/*
 * Stand-in for Player4UxActivity of the welrirex super-media player SDK, a vendor's renderer
 * that is not in this repository and that no registry serves. It plays nothing and unpacks
 * nothing: it reads the "filePath" extra and shows which content it was asked to open.
 */
package kr.co.welrirex.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class Player4UxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Super-media player stand-in\nOpening: " + getIntent().getStringExtra("filePath"));
		setContentView(text);
	}
}
