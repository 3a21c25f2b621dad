/*
 * Runs a two-stage startup check on background threads: su runs wm, and the collected output
 * decides which status text and buttons appear. Only when wm's output starts with 'u' does a
 * second task fetch a remote version string and compare it with the installed versionName. In each
 * task the fetch method runs in doInBackground and the show method runs from onPostExecute, so all
 * view changes happen on the main thread. The optionsDialog field links WOptions to the update
 * check, which closes that dialog before raising its own prompt.
 */
package com.pellatix.easydpichanger;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * On start, checks for root by running wm through su. If wm prints its usage, it reveals the options
 * label and compares the installed versionName with a remote version file.
 */
public class StartActivity extends AppCompatActivity {

	/**
	 * Set just before the version fetch starts and read by showVersionStatus when the fetch
	 * returns.
	 */
	String installedVersion;
	/**
	 * Stays null until WOptions runs; the update check dismisses it if it is open.
	 */
	private AlertDialog optionsDialog;
	
	/**
	 * Opened in a viewer when the user taps YES in the update prompt.
	 */
	String storeUrl = "https://play.google.com/store/apps/details?id=com.pellatix.easydpichanger";
		
	/**
	 * The position in each array must match the which branch in the matching dialog listener.
	 */
	static final String[] recheckOptions = new String[] {"Recheck", "Uninstall"};
	static final String[] developerOptions = new String[] {"Go to developer options", "Contact developer"};
	
	public void Main(View view) {
		Intent i = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(i);
		// Finishing here takes the start screen off the back stack, so Back from MainActivity does
		// not return to it.
		finish();
	}
	
	public void Options(View view) {
		Builder moreOptionsBuilder = new Builder(this, R.style.DialogThemeD);
		moreOptionsBuilder.setTitle("More options")
        .setItems(recheckOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
					// Relaunching the intent that started this activity runs onCreate again, which
					// repeats both the root check and the version check.
					Intent intent = getIntent();
					finish();
					startActivity(intent);
				} else if (which == 1) {
					Intent uninstall = new Intent(Intent.ACTION_DELETE);
					// The package: URI tells ACTION_DELETE which app to offer for removal, here
					// this app itself.
					uninstall.setData(Uri.parse("package:com.pellatix.easydpichanger"));
					startActivity(uninstall);
				}
            }
        }).show();
	}
	
	public void WOptions(View view) {
		Builder optionsBuilder = new Builder(this, R.style.DialogThemeD);
		optionsBuilder.setTitle("Options")
        .setItems(developerOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
					try {
						// If no activity handles the developer settings action, startActivity
						// throws and the snackbar below reports it.
						startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					} catch (Exception e) {
						Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Activity not found", Snackbar.LENGTH_SHORT);
		                View snackbarView = snackbar.getView();
					    snackbarView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
						snackbar.show();
					}
				} else if (which == 1) {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("message/rfc822");
					emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {"studio.contact@mail.example"});
					emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy DPI Changer");
					startActivity(Intent.createChooser(emailIntent, "Send email via..."));
				}
            }
        });
		// The dialog is created and kept, not just shown, so the update check can dismiss it
		// later.
		optionsDialog = optionsBuilder.create();
		optionsDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		
		// These views are final so the anonymous tasks below can capture them.
		final TextView wmStatusText = findViewById(R.id.t35);
		final TextView optionsLabel = findViewById(R.id.t4);
		final TextView updateStatusText = findViewById(R.id.t45);
		final Button startButton = findViewById(R.id.b1);
		final Button rootButton = findViewById(R.id.b2);
		
        new AsyncTask<Void, Void, String>() {

			protected String fetchRootStatus(Void... params) { 
				StringBuilder sb = new StringBuilder();
				// This default doubles as a marker for failure. The read loop cannot produce it,
				// because readLine strips line endings and the loop joins lines with no separator.
				String result = "No root access\n";
				
				try {
					Process process = Runtime.getRuntime().exec("su");
						
					DataOutputStream os = new DataOutputStream(process.getOutputStream());
					// Writing exit after wm ends the su shell, so its output stream closes and the
					// read loop stops.
					os.writeBytes("wm\n");
					os.writeBytes("exit\n");
					os.flush();
					os.close();
					
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(process.getInputStream()));
					
					String line;
					while((line = reader.readLine()) != null) {
						sb.append(line);
					}					
					process.destroy();
					
					// Only reached if nothing threw, so an IOException (for example, su cannot be
					// started) leaves the default marker in result.
					result = sb.toString();
					
				} catch (IOException e) {
					
				}
				return result;
			}
			protected void showRootStatus(String result) {
				super.onPostExecute(result);
				
				if (result.equals("No root access\n")) {
					wmStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
					wmStatusText.setText(result);
					rootButton.setVisibility(View.VISIBLE);
					wmStatusText.setVisibility(View.VISIBLE);
				} else {
					
					// If the output is empty, charAt(0) throws, and the outer catch reports "No
					// root access".
					try {
						// wm prints its usage text when it is available
						if (result.charAt(0) != 'u') {
							wmStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
							wmStatusText.setText("wm not available\n");
							wmStatusText.setVisibility(View.VISIBLE);
							rootButton.setVisibility(View.VISIBLE);
						} else {
							wmStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
							wmStatusText.setText("wm available\n");
							wmStatusText.setVisibility(View.VISIBLE);
							optionsLabel.setVisibility(View.VISIBLE);
						
							PackageInfo pInfo = null;
							try {
								// If this lookup fails, pInfo stays null, and the next line's
								// dereference lands in the outer catch, which also shows "No root
								// access".
								pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
							} catch (PackageManager.NameNotFoundException e1) {
								e1.printStackTrace();
							}
						
							installedVersion = pInfo.versionName;						
							new AsyncTask<Void, Void, String>() {
								protected String fetchLatestVersion(Void... params) {
									
									OkHttpClient okHttpClient = new OkHttpClient();
									// noCache makes the request go to the network, so a stale
									// cached copy of the version file is not used.
									Request request = new Request.Builder().cacheControl(new CacheControl.Builder().noCache().build())
											.url("http://dpistudio.example/EasyDPIChangerCurrentVersion.txt").build();
									String result;
									try {
										Response response = okHttpClient.newCall(request).execute();
										if (response.isSuccessful()) {
											result = response.body().string();
										} else {
											// A non-2xx reply is closed and reported as "Error!",
											// the same marker used when the call throws.
											result = "Error!";
											response.close();
										}
									} catch (Exception e) {
										result = "Error!";
									}
									return result;
								}
								
								protected void showVersionStatus(String result) {
									super.onPostExecute(result);
									// an empty body or a leading '<' (an HTML page) is no version text
									if (!result.isEmpty() && result.charAt(0) != '<' && !result.equals("Error!")) {
										// The match is exact string equality, so any difference
										// counts as an update. For example, installed "1.2"
										// against a body of "1.2\n" shows the prompt, as does a
										// remote version that is older.
										if (!installedVersion.equals(result)) {
						                    updateStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.green));
											updateStatusText.setText("New update available\n");
											updateStatusText.setVisibility(View.VISIBLE);
											startButton.setVisibility(View.VISIBLE);
											try {
												// optionsDialog is null if WOptions was never
												// opened; the catch absorbs that case.
												optionsDialog.dismiss();
											} catch (Exception e) {
												
											}
											// StartActivity.this is needed because inside these
											// nested anonymous classes, this refers to the task or
											// listener.
											Builder updateDialog = new Builder(StartActivity.this, R.style.DialogThemeD);
								            updateDialog.setTitle("New update available");
								            updateDialog.setMessage("Install now?");
											// A null listener means LATER only closes the dialog.
											updateDialog.setNegativeButton("LATER", null);
								            updateDialog
								                    .setPositiveButton("YES",
								                            new DialogInterface.OnClickListener() {
								                                public void onClick(
								                                		DialogInterface dialog,
								                                        int which) {
									                                Uri _uri = Uri
																			.parse(storeUrl);
																	Intent _website = new Intent(
																			Intent.ACTION_VIEW,
																			_uri);
																	startActivity(_website);
								                                }
								                            });
								            updateDialog.show();
										} else {
											updateStatusText.setText("Application is up to date\n");
											updateStatusText.setVisibility(View.VISIBLE);
											startButton.setVisibility(View.VISIBLE);
										}
									} else {
										// This branch also covers an empty or HTML body, not just
										// a failed request.
										updateStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
										updateStatusText.setText("Connection error\n");
										updateStatusText.setVisibility(View.VISIBLE);
										startButton.setVisibility(View.VISIBLE);
									}
								}

								@Override
								protected String doInBackground(Void... params) {
									// Runs on a worker thread, so the network call stays off the
									// main thread.
									return fetchLatestVersion(params);
								}

								@Override
								protected void onPostExecute(String result) {
									// Runs on the main thread after the fetch, which is why all
									// view updates go through showVersionStatus.
									showVersionStatus(result);
								}
							}.execute();
						}
					} catch (Exception e) {
						wmStatusText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.red));
						wmStatusText.setText("No root access\n");
						wmStatusText.setVisibility(View.VISIBLE);
						rootButton.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// Runs the su command off the main thread because the read loop blocks until the
				// shell exits.
				return fetchRootStatus(params);
			}

			@Override
			protected void onPostExecute(String result) {
				// Hands the joined output, or the marker, to showRootStatus on the main thread.
				showRootStatus(result);
			}
		}.execute();
	}
}
