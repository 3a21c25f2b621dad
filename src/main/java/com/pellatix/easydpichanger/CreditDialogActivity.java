/*
 * Shows two lists of credited tools and libraries under a toolbar, and opens a web page for
 * whichever entry is tapped. Each list gets a one-line-per-row adapter over its string array. A
 * click listener maps the tapped position to a fixed address and sends it as a view intent.
 */
package com.pellatix.easydpichanger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class CreditDialogActivity extends AppCompatActivity {
	
	/**
	 * Row order here must match the position checks in the first click listener: index 0 and 1
	 * each pick one address.
	 */
	final String[] list1 = new String[] {
			"Android Studio", "Android Asset Studio"
	};
	/**
	 * Five entries, matched by index 0 to 4 in the second listener, so a name added here without a
	 * new branch does nothing when tapped.
	 */
	final String[] list2 = new String[] {
			"Android Support Library", "Google Play services client library",
			"OkHttp", "Android In-App Billing v3 Library", "libsuperuser"
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_dialog);
		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ListView listview1 = findViewById(R.id.ListView1);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, list1);
		listview1.setAdapter(adapter1);
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// Position is the tapped row's index in list1, and any index other than 0 or 1
				// falls through without opening anything.
				if (position == 0) {
					final Uri uri = Uri.parse("http://developer.android.com/sdk/index.html");
					// ACTION_VIEW with a web Uri lets the system choose an app that can show the
					// page.
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
				}
				else if (position == 1) {
					final Uri uri = Uri.parse("https://romannurik.github.io/AndroidAssetStudio");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
				}
			}
		});
	
		ListView listview2 = findViewById(R.id.ListView2);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, list2);
		listview2.setAdapter(adapter2);
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// Same index-to-address mapping as above for list2; for example, tapping the third
				// row (position 2) opens the page for the third name in list2.
				if (position == 0) {
					final Uri uri = Uri.parse("http://developer.android.com/tools/support-library/index.html");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
				}
				else if (position == 1) {
					final Uri uri = Uri.parse("https://developers.google.com/android/guides/overview");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
				else if (position == 2) {
					final Uri uri = Uri.parse("http://square.github.io/okhttp");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
				}
				else if (position == 3) {
					final Uri uri = Uri.parse("https://github.com/anjlab/android-inapp-billing-v3");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
				}
				else if (position == 4) {
					final Uri uri = Uri.parse("https://github.com/Chainfire/libsuperuser");
					final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent); 
				}
			}
		});
	}
}
