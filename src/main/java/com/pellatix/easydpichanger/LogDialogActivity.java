/*
 * Shows the log text saved under "lg" in the "log" preferences, or a placeholder when it is empty,
 * and lets the user wipe it from the menu after confirming. On each resume it also dismisses the
 * status notification that BootReceiver posts with id 0.
 */
package com.pellatix.easydpichanger;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class LogDialogActivity extends AppCompatActivity {

    private TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_dialog);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        logText = findViewById(R.id.logT);
        SharedPreferences prefsRead = getSharedPreferences("log", Context.MODE_PRIVATE);
        String keyRead = prefsRead.getString("lg", "");

        // An empty string means no log exists, because both the writers and the clear action store
        // "" when there is nothing to keep.
        if (!keyRead.equals("")) {
            logText.setText(keyRead);
        } else {
            logText.setText("No data here. Do some tasks first.");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_clear, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The stored log is read again here, so the confirmation dialog only appears when saved
        // data actually exists.
        SharedPreferences prefsRead = getSharedPreferences("log", Context.MODE_PRIVATE);
        String keyRead = prefsRead.getString("lg", "");

        // No menu item id is checked, so selecting any item starts this flow.
        if (!keyRead.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogTheme);
            builder.setTitle("Warning");
            builder.setMessage("This can't be undone. Are you sure?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Both the view and the stored value are cleared, so the screen stays in step
                    // without reloading.
                    logText.setText("No data here. Do some tasks first.");

                    SharedPreferences.Editor prefsWrite = getSharedPreferences("log", Context.MODE_PRIVATE).edit();
                    prefsWrite.putString("lg", "");
                    prefsWrite.apply();

                    Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "Data deleted", Snackbar.LENGTH_SHORT);
                    snackBar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackBar.show();
                }
            });
            // A null listener for "NO" simply dismisses the dialog and leaves the log unchanged.
            builder.setNegativeButton("NO",null);
            builder.show();

        } else {

            Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "No data to be deleted", Snackbar.LENGTH_SHORT);
            snackBar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackBar.show();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Cancels notification id 0, the id BootReceiver posts with, each time this screen comes
        // to the foreground.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
        super.onResume();
    }

}
