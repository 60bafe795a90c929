/*
 * Edits the text in s_strText and returns it under the "result" extra, with RESULT_OK, when OK is
 * pressed.
 */
package cn.Draremex.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.Draremex.zjs518.R;

/**
 * The text input screen opened by GameApp.ShowIme; it returns the text as the "result" extra.
 */
public class InputView extends Activity {
	public static String s_strText = "";
	public static boolean s_bMutilLine = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_view);
		final EditText text = findViewById(R.id.input_text);
		// When multi-line is off the field becomes single-line, so it holds at most one line.
		text.setSingleLine(!s_bMutilLine);
		text.setText(s_strText);
		findViewById(R.id.input_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only OK sets a result; leaving any other way keeps the Activity default,
				// RESULT_CANCELED, with no intent.
				setResult(RESULT_OK, new Intent().putExtra("result", text.getText().toString()));
				finish();
			}
		});
	}
}
