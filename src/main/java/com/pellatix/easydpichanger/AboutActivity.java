/*
 * Runs the about screen, where every public method that takes a View is a click handler that
 * starts an intent or shows short-lived UI. The contact handler is the only one with state: its
 * dialog records the picked address in selectedEmail before sending an email intent.
 */
package com.pellatix.easydpichanger;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class AboutActivity extends AppCompatActivity {

	/**
	 * Written only by the contact dialog's listener, just before the email intent is built; it
	 * holds the address picked last.
	 */
	String selectedEmail;
	
	/**
	 * The dialog lists these in this order, and the click listener hard-codes the same address for
	 * each index, so reordering or adding entries means changing both places.
	 */
	static final String[] supportEmails = new String[] {"support@dpistudio.example", "studio.contact@mail.example"};

	public void contact(View view) {
		Builder builder = new Builder(this, R.style.DialogTheme);
		builder.setTitle("Please select emails...")
				.setItems(supportEmails,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// which is the position of the tapped item in supportEmails; any
								// index other than 0 or 1 does nothing.
								if (which == 0) {
									selectedEmail = "support@dpistudio.example";
									Intent emailIntent = new Intent(
											Intent.ACTION_SEND);
									// The message/rfc822 type limits the chooser to apps that
									// handle email rather than any share target.
									emailIntent.setType("message/rfc822");
									emailIntent.putExtra(Intent.EXTRA_EMAIL,
											new String[] { selectedEmail });
									emailIntent.putExtra(
											Intent.EXTRA_SUBJECT,
											"Easy DPI Changer");
									// Wrapping the intent in a chooser makes the user pick the
									// mail app each time instead of using a saved default.
									startActivity(Intent.createChooser(
											emailIntent, "Send email via..."));
								} else if (which == 1) {
									selectedEmail = "studio.contact@mail.example";
									Intent emailIntent = new Intent(
											Intent.ACTION_SEND);
									emailIntent.setType("message/rfc822");
									emailIntent.putExtra(Intent.EXTRA_EMAIL,
											new String[] { selectedEmail });
									emailIntent.putExtra(
											Intent.EXTRA_SUBJECT,
											"Easy DPI Changer");
									startActivity(Intent.createChooser(
											emailIntent, "Send email via..."));
								}
							}
						}).show();

	}

	public void credits(View view) {
		Intent i = new Intent(getApplicationContext(), CreditDialogActivity.class);
		startActivity(i);
	}

	public void myWeb(View view) {
		Uri uri = Uri.parse("http://www.dpistudio.example");
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
	}

	public void slogan(View view) {
		// android.R.id.content is the activity's root content view, so the snackbar attaches
		// whatever layout is set.
		Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "//Rocking The Code", Snackbar.LENGTH_SHORT);
		View snackbarView = snackbar.getView();
		snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
				R.color.colorBackground));
		snackbar.show();
	}
}
