/*
 * Shows a title and a block of text read from the private "dialog" preferences, so the code that
 * opens this screen must first store the "head" and "content" keys.
 */
package com.pellatix.easydpichanger;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

public class TextDialogActivity extends AppCompatActivity {
	
	private TextView text;
	String contents;
	String head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_text_dialog);
		
		SharedPreferences dialogPrefs = getSharedPreferences("dialog", MODE_PRIVATE);
        // Missing keys fall back to empty strings, which gives a blank title and body rather than
        // null.
        contents = dialogPrefs.getString("content", "");
        head = dialogPrefs.getString("head", "");

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(head);

		text = findViewById(R.id.text);
		text.setText(contents);
	}
}
