/*
 * Drives one Android screen that reads and changes the display's density, size and overscan
 * through a root shell, and keeps a dated log and several flags in SharedPreferences. Each change
 * follows the same path: validate the text fields, check su on a background task, confirm in a
 * dialog, queue a ShellCommandTask keyword, show a toast, prepend a log entry and persist state.
 * Density and size changes store a keep flag that onCreate turns into showKeepDialog, while
 * padding changes open that dialog at once; its 20-second countdown resets everything unless a
 * button writes the ok flag, which the timer polls. loadDensity and loadResolution read the
 * current values back in onCreate and onResume, and the duplicate checks and the info dialog reuse
 * them. Value fields such as dpiValue are shared by the UI thread, the dialogs and the background
 * tasks, so each task uses whatever the field holds when it runs.
 */
package com.pellatix.easydpichanger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import eu.chainfire.libsuperuser.Shell;

/**
 * Applies to the whole class: most status lines, toasts and snackbars here are built by string
 * concatenation.
 */
@SuppressLint("SetTextI18n")

public class MainActivity extends AppCompatActivity {

    /**
     * Shared by the rate dialog's YES button, the check-update menu item and both share texts, so
     * all of them open the same store page.
     */
    String storeUrl = "https://play.google.com/store/apps/details?id=com.pellatix.easydpichanger";
    /**
     * Last DPI text taken from the input. ShellCommandTask reads this field when it runs, not the
     * EditText, so clearing the input after confirming does not change the command.
     */
    String dpiValue;
    /**
     * Height and width are read by applyS and by ShellCommandTask's applyS branch, which joins
     * them in width-then-height order.
     */
    String heightValue;
    String widthValue;
    /**
     * The four padding strings feed the overscan command and the overscan preferences. The command
     * orders them left, top, right, bottom, while the dialogs and status text show top, bottom,
     * right, left.
     */
    String paddingTop;
    String paddingBottom;
    String paddingRight;
    String paddingLeft;
    /**
     * Text cut from the wm density output by loadDensity. Until that read finishes it is null, and
     * then equals in the duplicate check never matches.
     */
    String currentDpi;
    /**
     * In-memory copy of the "keep" preference: 1 after a density or size change that still awaits
     * confirmation, 0 once OK or a reset clears it. onCreate reads the stored value to decide
     * whether to reopen the keep dialog.
     */
    int keepState;
    /**
     * Copy of the "ok" key in the "ok" preferences file. Both keep-dialog buttons set it to 1, and
     * the countdown's onTick reads it from storage and writes it back to 0.
     */
    int okState;
    /**
     * Copy of the "finish" key in the same file: 2 once a tick has seen a button press and
     * cancelled the countdown, 0 otherwise. Each change writes 0, so a confirmation left over from
     * an earlier change cannot suppress the next reset.
     */
    int finishState;
    private EditText dpiInput;
    private EditText widthInput;
    private EditText heightInput;
    private EditText paddingTopInput;
    private EditText paddingBottomInput;
    private EditText paddingRightInput;
    private EditText paddingLeftInput;
    private TextView dpiInfoText;
    private TextView resolutionInfoText;
    private TextView latestChangeText;
    /**
     * Written by every root check's doInBackground. The onPostExecute parameter of the same name
     * shadows it, so each branch tests the value its own task returned.
     */
    private boolean rootGranted;
    /**
     * Index last tapped in the boot-reset dialog, 0 for Enable and 1 for Disable; optionChanged
     * tells whether a tap happened during the current showing.
     */
    int selectedOption;
    /**
     * Copy of "alertChecking" in the "rate" preferences. It becomes 1 once the user answers YES or
     * NO, and from then on the rate prompt is never shown.
     */
    int rateAlertState;
    /**
     * Launch counter stored as "open" in the "openTime" preferences; incremented on every onCreate
     * and reset by LATER or by passing 5.
     */
    int openCount;
    int optionChanged;
    /**
     * Width and height parsed from wm size by loadResolution; applyS uses them for its duplicate
     * check and info prints them.
     */
    String currentHeight;
    String currentWidth;
    /**
     * Scratch values for loadResolution's parsing: the text after the cut, and the pieces it
     * splits into on "x".
     */
    String resolutionText;
    String[] resolutionParts;
    String warningMessage;
    String bootResetMessage;
    /**
     * Static, so the two-press window survives a recreate of this screen within the same process.
     * It holds the time of the most recent back press in milliseconds.
     */
    private static long lastBackPressTime;
    /**
     * Scratch buffer reused by every log update: each update clears it, writes the new entry,
     * appends the old log and stores the result. It is created in onCreate, so no handler may
     * update the log before that.
     */
    StringBuilder logBuilder;
    boolean keepRestored = false;
    /**
     * Copy of "cc" in the "c" preferences; it is 1 once the ads error dialog has been shown.
     */
    int adsErrorShown;
    int rateShown;
    /**
     * Captured once in onCreate; info reports its pixel width and height as the app usable
     * resolution.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Scale factor read once in onCreate. info maps it to a bucket name: 1.5 gives "hdpi", and any
     * value without an exact match gives "other".
     */
    float density;
    String densityName;
    /**
     * Holds ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE once info has seen either, and keeps it
     * between calls.
     */
    int orientation;
    String orientationName;
    /**
     * Text of the last info dialog, kept in a field so the SHARE listener sends exactly what was
     * shown.
     */
    String deviceInfo;
    /**
     * Countdown started by showKeepDialog; kept in a field so onTick can cancel it from inside and
     * onDestroy can cancel it with the screen.
     */
    private CountDownTimer keepTimer;

    /**
     * Button handler for the DPI field. The checks run in order, and the first failure shows a
     * snackbar and stops: empty, leading zero, below 72, equal to the current value. Only after
     * all pass is su checked off the main thread and a confirm dialog shown; the change runs when
     * OK is pressed.
     */
    public void apply(final View v) {
        dpiValue = dpiInput.getText().toString();
        // Empty text must be caught first, because the next check reads charAt(0) and the one
        // after parses the text as an integer.
        if (dpiValue.equals("")) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Enter DPI first", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if (dpiValue.charAt(0) == '0' && dpiValue.length() > 1) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Don't enter zero as a first number", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if (Integer.parseInt(dpiValue) < 72) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Can't set value below 72", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if (dpiValue.equals(currentDpi)) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Value already set", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else {
            // Non-cancelable, so the user cannot start another action while su is being asked;
            // onPostExecute dismisses it on both branches.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Checking root permission..." );
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Shell.SU.available blocks while su starts and answers, so it runs in doInBackground;
            // onPostExecute then runs on the main thread, where dialogs and snackbars can be
            // shown.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Whichever root check finishes last leaves its result in this field; the
                    // branch below reads the parameter instead.
                    rootGranted = Shell.SU.available();
                    return rootGranted;
                }

                @Override
                protected void onPostExecute(Boolean rootGranted) {
                    super.onPostExecute(rootGranted);
                    progressDialog.dismiss();
                    // On false only a snackbar shows; no field, preference or input is changed.
                    if (!rootGranted) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                        snackbar.getView()
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                        snackbar.show();
                    } else {
                        // Hides the keyboard with the clicked button's window token before the
                        // confirm dialog appears.
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                        builder.setTitle("Change DPI")
                                .setMessage("Change DPI to " + dpiValue + "?")
                                .setNegativeButton("CANCEL", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // execute() queues the keyword on AsyncTask's serial
                                        // executor and returns at once. The UI steps below do not
                                        // wait for the command, so the toast reports the change
                                        // before it has necessarily taken effect.
                                        new ShellCommandTask().execute("apply");
                                        LayoutInflater inflater = getLayoutInflater();
                                        View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                        TextView textToast = layout.findViewById(R.id.textToast);
                                        textToast.setText("DPI changed to " + dpiValue);
                                        final Toast toast = new Toast(getApplicationContext());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setView(layout);
                                        toast.show();
                                        // commit writes synchronously, so the flag is stored
                                        // before this handler returns. onCreate reads it the next
                                        // time this screen is created and reopens the keep dialog
                                        // with a fresh countdown.
                                        keepState = 1;
                                        SharedPreferences settings = getSharedPreferences("keep", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putInt("keep", keepState);
                                        editor.commit();
                                        SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                        String log = settingsLog.getString ("lg", "");
                                        // Formatted as dd-MM-yyyy HH:mm:ss in the default locale
                                        // and time zone.
                                        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                        // Prepends the new entry so the newest is first. With an
                                        // empty log the entry stands alone; otherwise the entry, a
                                        // line of twenty dashes between two newlines, and then the
                                        // old log.
                                        if(log.equals("")){
                                            logBuilder.replace(0, logBuilder.length(), log);
                                            logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density " + dpiValue + " | exit");
                                        }
                                        else{
                                            logBuilder.replace(0, logBuilder.length(), "");
                                            logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density " + dpiValue + " | exit\n--------------------\n");
                                            logBuilder.append(log);
                                        }
                                        SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                        SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                        editorLogChange.putString("lg", logBuilder.toString());
                                        editorLogChange.commit();
                                        // Writes finish 0 so a confirmation recorded for an
                                        // earlier change cannot stop the countdown that this
                                        // change leads to.
                                        finishState = 0;
                                        SharedPreferences settingsFR = getSharedPreferences("ok", MODE_PRIVATE);
                                        SharedPreferences.Editor editorFR = settingsFR.edit();
                                        editorFR.putInt("finish", finishState);
                                        editorFR.commit();
                                        // Clearing the input does not affect the queued command,
                                        // which reads dpiValue.
                                        dpiInput.setText(null);
                                    }
                                })
                                .show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Padding handler. All four fields must be filled and free of leading zeros, and together they
     * must differ from the last stored overscan. Unlike apply and applyS, it opens showKeepDialog
     * right after queuing the command and stores the new values in the overscan preferences.
     */
    public void applyO(final View v) {
        paddingTop = paddingTopInput.getText().toString();
        paddingBottom = paddingBottomInput.getText().toString();
        paddingRight = paddingRightInput.getText().toString();
        paddingLeft = paddingLeftInput.getText().toString();
        // One empty field stops the whole change; a lone "0" counts as filled.
        if (paddingTop.equals("") || paddingBottom.equals("")
                || paddingRight.equals("") || paddingLeft.equals("")) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Enter value in all field", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if ((paddingTop.charAt(0) == '0' && paddingTop.length() > 1) || (paddingBottom.charAt(0) == '0' && paddingBottom.length() > 1)
                || (paddingRight.charAt(0) == '0' && paddingRight.length() > 1) || (paddingLeft.charAt(0) == '0' && paddingLeft.length() > 1)) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Don't enter zero as a first number", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else {
            // The last applied padding is stored as text under four keys. The default "-" means
            // nothing was ever applied, and no typed number equals it.
            SharedPreferences settings = getSharedPreferences("overscan", MODE_PRIVATE);
            String sOT = settings.getString("overscanT","-");
            String sOB = settings.getString("overscanB","-");
            String sOR = settings.getString("overscanR","-");
            String sOL = settings.getString("overscanL","-");
            // All four must match to count as already set, so changing only one side, such as left
            // from 0 to 8, goes ahead.
            if(sOT.equals(paddingTop) && sOB.equals(paddingBottom) && sOR.equals(paddingRight) && sOL.equals(paddingLeft)) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), "Values already set", Snackbar.LENGTH_SHORT);
                snackbar.getView()
                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                snackbar.show();
            }
            else {
                final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
                progressDialog.setTitle("Please wait");
                progressDialog.setMessage("Checking root permission...");
                progressDialog.setCancelable(false);
                progressDialog.show();
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        rootGranted = Shell.SU.available();
                        return rootGranted;
                    }

                    @Override
                    protected void onPostExecute(Boolean rootGranted) {
                        super.onPostExecute(rootGranted);
                        progressDialog.dismiss();
                        if (!rootGranted) {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                            snackbar.getView()
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                            snackbar.show();
                        } else {
                            final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                            builder.setTitle("Change padding")
                                    .setMessage("Change padding to [top / bottom / right / left] : [" + paddingTop + " / " + paddingBottom + " / " + paddingRight + " / " + paddingLeft + "]?")
                                    .setNegativeButton("CANCEL", null)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Queued just before the keep dialog opens, so the
                                            // 20-second countdown starts right after the command
                                            // is queued.
                                            new ShellCommandTask().execute("applyO");
                                            // Set straight from the fields, not read back from the
                                            // device; onCreate rebuilds the same text from the
                                            // overscan preferences.
                                            latestChangeText.setText("Latest change: [top / bottom / right / left] : [" + paddingTop + " / " + paddingBottom + " / " + paddingRight + " / " + paddingLeft + "]");
                                            LayoutInflater inflater = getLayoutInflater();
                                            View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                            TextView textToast = layout.findViewById(R.id.textToast);
                                            textToast.setText("Padding changed to [top / bottom / right / left] : [" + paddingTop + " / " + paddingBottom + " / " + paddingRight + " / " + paddingLeft + "]");
                                            final Toast toast = new Toast(getApplicationContext());
                                            toast.setDuration(Toast.LENGTH_SHORT);
                                            toast.setView(layout);
                                            toast.show();
                                            // Starts the confirmation countdown now. apply and
                                            // applyS only store the keep flag and leave the dialog
                                            // to onCreate.
                                            showKeepDialog();
                                            SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                            String log = settingsLog.getString ("lg", "");
                                            String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                            if(log.equals("")){
                                                logBuilder.replace(0, logBuilder.length(), log);
                                                // Logged in the command's own order, left, top,
                                                // right, bottom: top 10, bottom 20, right 0 and left
                                                // 5 log as "wm overscan 5,10,0,20".
                                                logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm overscan " + paddingLeft + "," + paddingTop + "," + paddingRight + "," + paddingBottom + " | exit");
                                            }
                                            else{
                                                logBuilder.replace(0, logBuilder.length(), "");
                                                logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm overscan " + paddingLeft + "," + paddingTop + "," + paddingRight + "," + paddingBottom + " | exit\n--------------------\n");
                                                logBuilder.append(log);
                                            }
                                            SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                            SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                            editorLogChange.putString("lg", logBuilder.toString());
                                            editorLogChange.commit();
                                            // Same finish reset as in apply, so the countdown that
                                            // showKeepDialog just started can still run its reset.
                                            finishState = 0;
                                            SharedPreferences settingsFR = getSharedPreferences("ok", MODE_PRIVATE);
                                            SharedPreferences.Editor editorFR = settingsFR.edit();
                                            editorFR.putInt("finish", finishState);
                                            editorFR.commit();
                                            paddingTopInput.setText(null);
                                            paddingBottomInput.setText(null);
                                            paddingRightInput.setText(null);
                                            paddingLeftInput.setText(null);
                                            // Stored after the command is queued, so the next
                                            // applyO compares against these values and onCreate
                                            // can show them.
                                            SharedPreferences settingsOverscan = getSharedPreferences("overscan", MODE_PRIVATE);
                                            SharedPreferences.Editor editorOverscan = settingsOverscan.edit();
                                            editorOverscan.putString("overscanT", paddingTop);
                                            editorOverscan.putString("overscanB", paddingBottom);
                                            editorOverscan.putString("overscanR", paddingRight);
                                            editorOverscan.putString("overscanL", paddingLeft);
                                            editorOverscan.commit();
                                        }
                                    })
                                    .show();
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Size handler. It validates both fields, with separate messages for both empty, height empty
     * and width empty, then rejects leading zeros and an exact match with the current size before
     * asking for su.
     */
    public void applyS(final View v) {
        heightValue = heightInput.getText().toString();
        widthValue = widthInput.getText().toString();
        // Both-empty is tested first so its message wins; with only the width filled, the
        // height-empty branch runs next.
        if (heightValue.equals("") && widthValue.equals("")) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Enter width and height first", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if (heightValue.equals("")) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Enter height first", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if (widthValue.equals("")) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Enter width first", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if ((widthValue.charAt(0) == '0' && widthValue.length() > 1) || (heightValue.charAt(0) == '0' && heightValue.length() > 1)) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Don't enter zero as a first number", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else if (widthValue.equals(currentWidth) && heightValue.equals(currentHeight)) {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Width and height value already set", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        } else {
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Checking root permission...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    rootGranted = Shell.SU.available();
                    return rootGranted;
                }

                @Override
                protected void onPostExecute(Boolean rootGranted) {
                    super.onPostExecute(rootGranted);
                    progressDialog.dismiss();
                    if (!rootGranted) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                        snackbar.getView()
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                        snackbar.show();
                    } else {
                        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                        builder.setTitle("Change resolution")
                                .setMessage("Change resolution to " + widthValue + " × " + heightValue + "?")
                                .setNegativeButton("CANCEL", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // ShellCommandTask builds the size command from the
                                        // fields: width 720 and height 1280 give "wm size
                                        // 720x1280".
                                        new ShellCommandTask().execute("applyS");
                                        LayoutInflater inflater = getLayoutInflater();
                                        View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                        TextView textToast = layout.findViewById(R.id.textToast);
                                        textToast.setText("Resolution changed to " + widthValue + " × " + heightValue);
                                        final Toast toast = new Toast(getApplicationContext());
                                        toast.setDuration(Toast.LENGTH_SHORT);
                                        toast.setView(layout);
                                        toast.show();
                                        // Stored like apply's flag, so the keep dialog appears
                                        // when onCreate next runs rather than here.
                                        keepState = 1;
                                        SharedPreferences settings = getSharedPreferences("keep", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = settings.edit();
                                        editor.putInt("keep", keepState);
                                        editor.commit();
                                        SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                        String log = settingsLog.getString ("lg", "");
                                        String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                        if(log.equals("")){
                                            logBuilder.replace(0, logBuilder.length(), log);
                                            logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm size " + widthValue + "x" + heightValue + " | exit");
                                        }
                                        else{
                                            logBuilder.replace(0, logBuilder.length(), "");
                                            logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm size " + widthValue + "x" + heightValue + " | exit\n--------------------\n");
                                            logBuilder.append(log);
                                        }
                                        SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                        SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                        editorLogChange.putString("lg", logBuilder.toString());
                                        editorLogChange.commit();
                                        finishState = 0;
                                        SharedPreferences settingsFR = getSharedPreferences("ok", MODE_PRIVATE);
                                        SharedPreferences.Editor editorFR = settingsFR.edit();
                                        editorFR.putInt("finish", finishState);
                                        editorFR.commit();
                                        // Both inputs are cleared; widthValue and heightValue keep
                                        // the values the queued task will read.
                                        heightInput.setText(null);
                                        widthInput.setText(null);
                                    }
                                })
                                .show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Opens the system Developer options screen. The first time, it shows a guide whose button
     * opens that screen and marks the guide as seen; later calls open the screen directly.
     */
    public void dev(View view) {
        SharedPreferences settings = getSharedPreferences("hint", MODE_PRIVATE);
        // "h" in the "hint" preferences stays 0 until the guide has been shown once.
        int h = settings.getInt("h", 0);
        if (h == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
            builder.setTitle("Guide")
                    .setMessage("Select Smallest width in Drawing section to change the value.\n\n*This dialog won't show again.")
                    .setPositiveButton("OK, LET'S DO IT", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // startActivity throws when no activity answers
                            // ACTION_APPLICATION_DEVELOPMENT_SETTINGS; the catch turns that into a
                            // snackbar instead of a crash.
                            try {
                                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                            } catch(Exception e) {
                                Snackbar snackbar = Snackbar
                                        .make(findViewById(android.R.id.content), "Activity not found", Snackbar.LENGTH_SHORT);
                                snackbar.getView()
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                                snackbar.show();
                            }
                        }
                    })
                    .show();
            // Written right after show(), not in the button handler, so dismissing the guide any
            // other way still counts as seen.
            SharedPreferences settingsInfo = getSharedPreferences("hint", MODE_PRIVATE);
            SharedPreferences.Editor editor = settingsInfo.edit();
            editor.putInt("h", 1);
            editor.commit();
        } else {
            try {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            } catch(Exception e) {
                Snackbar snackbar = Snackbar
                        .make(findViewById(android.R.id.content), "Activity not found", Snackbar.LENGTH_SHORT);
                snackbar.getView()
                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                snackbar.show();
            }
        }
    }

    /**
     * Builds the screen information dialog after a root check. It lists the device name, Android
     * release and API level, the DPI and size from the root reads, the app usable pixel size, the
     * scale bucket, the refresh rate and the orientation. SHARE sends the same text with the store
     * link.
     */
    public void info(View v) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Checking root permission...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                rootGranted = Shell.SU.available();
                return rootGranted;
            }

            @Override
            protected void onPostExecute(Boolean rootGranted) {
                super.onPostExecute(rootGranted);
                progressDialog.dismiss();
                if (!rootGranted) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                } else {
                    // getCurrentFocus returns null when no view has focus, so the keyboard is
                    // hidden only when a view holds it.
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Two fixed decimals: a scale of 2.0 prints "2.00" and a 60 Hz refresh prints
                    // "60.00".
                    DecimalFormat df = new DecimalFormat("0.00");
                    // 0.75, 1.5 and the whole numbers are exact in float, so a scale of exactly
                    // one of them matches its branch. Any other scale, such as 2.625, gives
                    // "other".
                    if (density == 0.75) {
                        densityName = "ldpi";
                    } else if (density == 1.0) {
                        densityName = "mdpi";
                    } else if (density == 1.5) {
                        densityName = "hdpi";
                    } else if (density == 2.0) {
                        densityName = "xdpi";
                    } else if (density == 3.0) {
                        densityName = "xxdpi";
                    } else if (density == 4.0) {
                        densityName = "xxxdpi";
                    } else {
                        densityName = "other";
                    }
                    // If the orientation is neither portrait nor landscape, orientation keeps its
                    // previous value: 0 on first use, which shows "Unknown".
                    int configuration = getResources().getConfiguration().orientation;
                    if (configuration == Configuration.ORIENTATION_PORTRAIT) {
                        orientation = Configuration.ORIENTATION_PORTRAIT;
                    } else if (configuration == Configuration.ORIENTATION_LANDSCAPE) {
                        orientation = Configuration.ORIENTATION_LANDSCAPE;
                    }
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        orientationName = "Portrait";
                    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        orientationName = "Landscape";
                    } else {
                        orientationName = "Unknown";
                    }
                    // The refresh rate comes from the default display, in frames per second.
                    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay();
                    // Uses the same two-decimal pattern as the scale.
                    String refresh = df.format (display.getRefreshRate());
                    String densityInfo = df.format(density);
                    // currentDpi, currentWidth and currentHeight come from the root reads; if
                    // those have not finished yet, concatenation prints "null" in their place.
                    deviceInfo = "Device name: " + Build.MANUFACTURER + " " + Build.MODEL
                            + "\nAndroid version: " + Build.VERSION.RELEASE + " - API: " + Build.VERSION.SDK_INT
                            + "\nDPI: " + currentDpi
                            + "\nResolution (px): " + currentWidth + " × " + currentHeight
                            + "\nApp usable resolution (px): " + displayMetrics.widthPixels + " × " + displayMetrics.heightPixels
                            + "\nDrawable: " + densityInfo + " - " + densityName
                            + "\nRefresh rate (fps): " + refresh
                            + "\nOrientation: " + orientationName;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                    builder.setTitle("Screen information")
                            .setMessage(deviceInfo)
                            .setPositiveButton("OK", null)
                            .setNegativeButton("SHARE", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // "message/rfc822" limits the chooser to apps that accept
                                    // mail-type messages; the subject and body are passed as
                                    // extras.
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("message/rfc822");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy DPI Changer");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my device screen information.\n\n"
                                            + deviceInfo +  "\n\nEasy DPI Changer\nGet it on Play Store!\n\n" + storeUrl
                                    );
                                    startActivity(Intent.createChooser(shareIntent, "Share via..."));
                                }
                            })
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Reads the current density by piping "wm density" and "exit" into a new su process and
     * collecting its standard output on a background task. readDensity and onDensityRead hold the
     * work; doInBackground and onPostExecute only forward to them.
     */
    @SuppressLint({"StaticFieldLeak"})
    public void loadDensity() {
        new AsyncTask<Void, Void, String>() {
            protected String readDensity(Void... voids) {
                StringBuilder output = new StringBuilder();
                String error = "No root access";
                DataOutputStream os = null;
                Process suProcess = null;
                try {
                    // Unlike the root checks, this starts su directly through Runtime.exec, so the
                    // commands are written to its standard input as text.
                    suProcess = Runtime.getRuntime().exec("su");
                    os = new DataOutputStream(suProcess.getOutputStream());
                    os.writeBytes("wm density" + "\n");
                    // The trailing exit lets the su shell end, so the read loop below reaches end
                    // of stream instead of waiting.
                    os.writeBytes("exit" + "\n");
                    os.flush();
                    // Closing the stream also signals end of input to the shell before its output
                    // is read.
                    os.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));
                    String line;
                    // Lines are joined with no separator, so the output "A" and "B" becomes "AB";
                    // the fixed offsets in onDensityRead cut into this joined text.
                    while ((line = reader.readLine()) != null) {
                        output.append(line);
                    }
                    suProcess.destroy();
                    return output.toString();
                }
                catch (IOException e) {
                }
                // Reached only when an IOException is thrown while starting su or using its
                // streams; onDensityRead recognizes this exact text.
                return error;
            }

            protected void onDensityRead(String result) {
                super.onPostExecute(result);
                // The text is compared by value, so it must stay identical to the error string in
                // readDensity.
                if (result.equals("No root access")) {
                    dpiInfoText.setText(result);
                }
                else {
                    // Cut the value out of the command output, retrying with the shorter prefix
                    try {
                        // Keeps everything after the first 39 characters. Output shorter than 39
                        // makes substring throw, and the cut after 18 characters is tried next.
                        currentDpi = result.substring(39, result.length());
                        dpiInfoText.setText("Current: " + currentDpi);
                    }
                    catch (Exception e) {
                        try {
                            currentDpi = result.substring(18, result.length());
                            dpiInfoText.setText("Current: " + currentDpi);
                        }
                        catch (Exception e2) {
                            // Output shorter than 18 characters ends here and shows the same text
                            // as a failed su start.
                            dpiInfoText.setText("No root access");
                        }
                    }
                }
            }

            @Override
            protected String doInBackground(Void... voids) {
                // doInBackground and onPostExecute only forward to the two helpers above.
                return readDensity(voids);
            }

            @Override
            protected void onPostExecute(String result) {
                onDensityRead(result);
            }
        }.execute();
    }

    /**
     * Same su read as loadDensity but with "wm size"; its onPostExecute splits the value into
     * currentWidth and currentHeight.
     */
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("deprecation")
    public void loadResolution() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                StringBuilder output = new StringBuilder();
                String error = "No root access";
                DataOutputStream os = null;
                Process suProcess = null;
                try {
                    suProcess = Runtime.getRuntime().exec("su");
                    os = new DataOutputStream(suProcess.getOutputStream());
                    os.writeBytes("wm size" + "\n");
                    os.writeBytes("exit" + "\n");
                    os.flush();
                    os.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(suProcess.getInputStream()));
                    String line;
                    // Lines are joined without separators here too, so the cuts in onPostExecute
                    // work on one continuous string.
                    while ((line = reader.readLine()) != null) {
                        output.append(line);
                    }
                    suProcess.destroy();
                    return output.toString();
                }
                catch (IOException e) {
                }
                return error;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Same error text as loadDensity; it must match the string returned at the end of
                // doInBackground.
                if (result.equals("No root access")) {
                    resolutionInfoText.setText(result);
                }
                else {
                    // Cut the "WIDTHxHEIGHT" value out of the command output, retrying with the shorter prefix
                    try {
                        // The value follows the last "size: ": the override when there is one,
                        // whatever the physical width's length, else the physical size. The fallback
                        // keeps offset 15. The split needs at least two parts; with no "x",
                        // resolutionParts[1] throws and the next fallback runs. "1080x1920" gives
                        // width "1080" and height "1920", and any parts past the second are ignored.
                        resolutionText = result.substring(result.lastIndexOf("size: ") + 6, result.length());
                        resolutionParts = resolutionText.split("x");
                        currentWidth = resolutionParts[0];
                        currentHeight = resolutionParts[1];
                        resolutionInfoText.setText("Current: " + currentWidth + " × " + currentHeight);
                    }
                    catch (Exception e) {
                        try {
                            resolutionText = result.substring(15, result.length());
                            resolutionParts = resolutionText.split("x");
                            currentWidth = resolutionParts[0];
                            currentHeight = resolutionParts[1];
                            resolutionInfoText.setText("Current: " + currentWidth + " × " + currentHeight);
                        }
                        catch (Exception e2) {
                            // Reached when neither cut yields two parts; it shows the same text as
                            // a failed su start.
                            resolutionInfoText.setText("No root access");
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Shows a non-cancelable dialog and starts a 20-second CountDownTimer. Each button dismisses
     * the dialog and writes ok=1, and RESET also resets at once; onTick, every 500 ms, sees the
     * flag, cancels the timer and records finish=2. If no button is pressed in time, onFinish
     * finds finish not 2, resets density, size and padding, and recreates the screen.
     */
    public void showKeepDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
        builder.setTitle("Keep your screen like this")
                .setMessage("All screen configuration will reset in 20 seconds. Press OK if you want to keep your screen like this or press Reset if you want to reset all screen configuration.")
                .setNegativeButton("RESET", null)
                .setPositiveButton("OK", null)
                .setCancelable(false);
        // Created and shown before the buttons are looked up, because AlertDialog returns its
        // buttons only after show().
        AlertDialog keepDialog = builder.create();
        keepDialog.show();
        // Setting the button's listener after show() replaces the dialog's own handler, which is
        // why each listener calls dismiss itself.
        Button okBtn = keepDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View v) {
                keepDialog.dismiss();
                // Writes ok=1 for onTick to find; the countdown stops on the next tick, at most
                // 500 ms later, rather than being cancelled here.
                okState = 1;
                SharedPreferences settingskeepBtnClick = getSharedPreferences("ok", MODE_PRIVATE);
                SharedPreferences.Editor editorkeepBtnClick = settingskeepBtnClick.edit();
                editorkeepBtnClick.putInt("ok", okState);
                editorkeepBtnClick.commit();
                // Clearing keep means a later onCreate will not reopen this dialog.
                keepState = 0;
                SharedPreferences settingsFR = getSharedPreferences("keep", MODE_PRIVATE);
                SharedPreferences.Editor editorFR = settingsFR.edit();
                editorFR.putInt("keep", keepState);
                editorFR.commit();
            }
        });
        Button resetBtn = keepDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        resetBtn.setOnClickListener
                (
                        new View.OnClickListener() {
                            @SuppressLint({"CommitPrefEdits", "StaticFieldLeak", "ApplySharedPref"})
                            @Override
                            public void onClick(View view) {
                                // Dismissed first so the root check's progress dialog does not
                                // stack on top of it.
                                keepDialog.dismiss();
                                // RESET writes ok=1 as well, so the countdown stops on its next
                                // tick and its onFinish cannot run a second reset.
                                okState = 1;
                                SharedPreferences settingsresetBtnClick = getSharedPreferences("ok", MODE_PRIVATE);
                                SharedPreferences.Editor editorresetBtnClick = settingsresetBtnClick.edit();
                                editorresetBtnClick.putInt("ok", okState);
                                editorresetBtnClick.commit();
                                // Tests the in-memory finishState, which is 2 only if a tick has
                                // already seen a confirmation; after a fresh change it is 0 and
                                // the reset goes ahead.
                                if (finishState != 2) {
                                    final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.DialogTheme);
                                    progressDialog.setTitle("Please wait");
                                    progressDialog.setMessage("Checking root permission...");
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    new AsyncTask<Void, Void, Boolean>() {

                                        @Override
                                        protected Boolean doInBackground(Void... voids) {
                                            rootGranted = Shell.SU.available();
                                            return rootGranted;
                                        }

                                        @SuppressLint({"ApplySharedPref", "SetTextI18n"})
                                        @Override
                                        protected void onPostExecute(Boolean rootGranted) {
                                            super.onPostExecute(rootGranted);
                                            progressDialog.dismiss();
                                            if (!rootGranted) {
                                                Snackbar snackbar = Snackbar
                                                        .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                                                snackbar.getView()
                                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                                                snackbar.show();
                                            } else {
                                                // One su session resets size, density and overscan;
                                                // the status text and the stored overscan below are
                                                // set to zeros to match.
                                                new ShellCommandTask().execute("resetAll");
                                                // Padding shows zeros right away; the density and
                                                // size texts update on the next root read.
                                                latestChangeText.setText("Latest change: [top / bottom / right / left] : [0 / 0 / 0 / 0]");
                                                LayoutInflater inflater = getLayoutInflater();
                                                View layoutReset = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                                TextView textToastReset = layoutReset.findViewById(R.id.textToast);
                                                textToastReset.setText("Reset all screen configuration");
                                                final Toast toastReset = new Toast(getApplicationContext());
                                                toastReset.setDuration(Toast.LENGTH_SHORT);
                                                toastReset.setView(layoutReset);
                                                toastReset.show();
                                                // Keep is cleared only on this branch, after root
                                                // was granted and the reset was queued.
                                                keepState = 0;
                                                SharedPreferences settingsKE = getSharedPreferences("keep", MODE_PRIVATE);
                                                SharedPreferences.Editor editorKE = settingsKE.edit();
                                                editorKE.putInt("keep", keepState);
                                                editorKE.commit();
                                                SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                                String log = settingsLog.getString ("lg", "");
                                                String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                                if(log.equals("")){
                                                    logBuilder.replace(0, logBuilder.length(), log);
                                                    logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density reset | wm size reset | wm overscan reset | exit");
                                                }
                                                else{
                                                    logBuilder.replace(0, logBuilder.length(), "");
                                                    logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density reset | wm size reset | wm overscan reset | exit\n--------------------\n");
                                                    logBuilder.append(log);
                                                }
                                                SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                                SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                                editorLogChange.putString("lg", logBuilder.toString());
                                                editorLogChange.commit();
                                                // Stores "0" instead of removing the keys, so
                                                // onCreate shows zeros rather than "No data".
                                                SharedPreferences settingsOverscan = getSharedPreferences("overscan", MODE_PRIVATE);
                                                SharedPreferences.Editor editorOverscan = settingsOverscan.edit();
                                                editorOverscan.putString("overscanT", "0");
                                                editorOverscan.putString("overscanB", "0");
                                                editorOverscan.putString("overscanR", "0");
                                                editorOverscan.putString("overscanL", "0");
                                                editorOverscan.commit();
                                            }
                                        }
                                    }.execute();
                                }
                            }
                        }
                );
        // Resets all screen settings when the countdown runs out without a confirmation
        keepTimer = new CountDownTimer(20000, 500) {

            // Runs every 500 ms, about 40 times over the 20 seconds. It reads ok from the
            // preferences file, where the button handlers wrote it, rather than from the field.
            @SuppressLint("ApplySharedPref")
            public void onTick(long millisUntilFinished) {
                SharedPreferences settingsOK = getSharedPreferences("ok", MODE_PRIVATE);
                okState = settingsOK.getInt("ok", 0);
                if (okState == 1) {
                    // Cancelling inside onTick keeps onFinish from running for this timer.
                    keepTimer.cancel();
                    // ok goes back to 0 so the next countdown starts clear, and finish=2 is what
                    // onFinish and the RESET handler test.
                    okState = 0;
                    finishState = 2;
                    SharedPreferences settingsFIR = getSharedPreferences("ok", MODE_PRIVATE);
                    SharedPreferences.Editor editorFIR = settingsFIR.edit();
                    editorFIR.putInt("ok", okState);
                    editorFIR.putInt("finish", finishState);
                    editorFIR.commit();
                }
            }

            @SuppressLint({"StaticFieldLeak", "ApplySharedPref"})
            public void onFinish() {
                // Reads finish from storage, where onTick wrote it; 2 means a button was pressed
                // in time, so nothing is reset.
                SharedPreferences settingsFinish = getSharedPreferences("ok", MODE_PRIVATE);
                finishState = settingsFinish.getInt("finish", 0);
                if (finishState != 2) {
                    final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.DialogTheme);
                    progressDialog.setTitle("Please wait");
                    progressDialog.setMessage("Checking root permission...");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            rootGranted = Shell.SU.available();
                            return rootGranted;
                        }

                        @SuppressLint({"ApplySharedPref", "SetTextI18n"})
                        @Override
                        protected void onPostExecute(Boolean rootGranted) {
                            super.onPostExecute(rootGranted);
                            progressDialog.dismiss();
                            if (!rootGranted) {
                                Snackbar snackbar = Snackbar
                                        .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                                snackbar.getView()
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                                snackbar.show();
                            } else {
                                // Same reset as the RESET button; keep is cleared below so the
                                // recreated screen does not reopen this dialog.
                                new ShellCommandTask().execute("resetAll");
                                latestChangeText.setText("Latest change: [top / bottom / right / left] : [0 / 0 / 0 / 0]");
                                SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                String log = settingsLog.getString ("lg", "");
                                String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                if(log.equals("")){
                                    logBuilder.replace(0, logBuilder.length(), log);
                                    logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density reset | wm size reset | wm overscan reset | exit");
                                }
                                else{
                                    logBuilder.replace(0, logBuilder.length(), "");
                                    logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density reset | wm size reset | wm overscan reset | exit\n--------------------\n");
                                    logBuilder.append(log);
                                }
                                SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                editorLogChange.putString("lg", logBuilder.toString());
                                editorLogChange.commit();
                                keepState = 0;
                                SharedPreferences settingsBackBttn = getSharedPreferences("keep", MODE_PRIVATE);
                                SharedPreferences.Editor editorSBB = settingsBackBttn.edit();
                                editorSBB.putInt("keep", keepState);
                                editorSBB.commit();
                            }
                            // finish returns to 0 and padding is stored as zeros before recreate()
                            // rebuilds the screen. The new onCreate then reads these values and
                            // runs the density and size reads again.
                            finishState = 0;
                            SharedPreferences settingsBacTO = getSharedPreferences("ok", MODE_PRIVATE);
                            SharedPreferences.Editor editorBacTO = settingsBacTO.edit();
                            editorBacTO.putInt("finish", finishState);
                            editorBacTO.commit();
                            SharedPreferences settingsOverscan = getSharedPreferences("overscan", MODE_PRIVATE);
                            SharedPreferences.Editor editorOverscan = settingsOverscan.edit();
                            editorOverscan.putString("overscanT", "0");
                            editorOverscan.putString("overscanB", "0");
                            editorOverscan.putString("overscanR", "0");
                            editorOverscan.putString("overscanL", "0");
                            editorOverscan.commit();
                            recreate();
                        }
                    }.execute();
                }
            }
        }.start();
    }

    /**
     * Shows the risk notice with three actions: dismiss it, open Developer options with the same
     * not-found fallback as dev, or start an email to the developer with only a recipient and a
     * subject filled in.
     */
    public void showWarning() {
        // The text lists the manual adb and su commands that undo each change; they are the same
        // commands ShellCommandTask runs for reset, resetS and resetO.
        warningMessage = "This application may brick your device or may not work properly. Correct value is required. You should enable Reset on boot option (in toolbar), and also should enable Android Debug Bridge in Developer options or do some backup before using it. If anything go wrong, try to reboot your device first. If problem still not solved, try to reset your screen configuration via ADB by typing 'adb shell' [enter] 'su' [enter] 'wm density reset' (reset DPI) [enter] and/or 'wm size reset' (reset resolution) [enter] and/or 'wm overscan reset' (reset padding) [enter] or reinstall your OS. If you use a custom rom, you can dirty flash your old rom again to reset all screen configuration values. For more information, contact developer at contact@developer.example.";

        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
        builder.setTitle("Warning")
                .setMessage(warningMessage)
                .setPositiveButton("OK, I UNDERSTAND THE RISK", null)
                .setNegativeButton("GO TO DEVELOPER OPTIONS", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                        } catch(Exception e) {
                            Snackbar snackbar = Snackbar
                                    .make(findViewById(android.R.id.content), "Activity not found", Snackbar.LENGTH_SHORT);
                            snackbar.getView()
                                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                            snackbar.show();
                        }
                    }
                })
                .setNeutralButton("CONTACT DEVELOPER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("message/rfc822");
                        // EXTRA_EMAIL takes an array of recipients; one address is passed.
                        shareIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy DPI Changer");
                        startActivity(Intent.createChooser(shareIntent, "Send email via..."));
                    }
                })
                .show();
    }

    /**
     * Needs two presses within 2 seconds to leave. Presses at 0 ms and 1500 ms exit; presses at 0
     * ms and 2500 ms only show the snackbar again and start a new window.
     */
    public void onBackPressed() {
        if(lastBackPressTime + 2000 > System.currentTimeMillis()) super.onBackPressed();
        else {
            Snackbar snackbar = Snackbar
                    .make(findViewById(android.R.id.content), "Press back again to exit", Snackbar.LENGTH_SHORT);
            snackbar.getView()
                    .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
            snackbar.show();
        }
        // Updated on every press, after the check, so each press opens a new two-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * Binds the views, reopens the keep dialog if a change awaits confirmation, starts the root
     * reads, restores the padding status, counts launches for the rate prompt, loads the banner ad
     * and wires the keyboard GO actions. Every handler above depends on the views and logBuilder
     * set here.
     */
    @SuppressLint({"SetTextI18n", "CommitPrefEdits", "StaticFieldLeak", "ApplySharedPref"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Created before any handler can update the log, since every log update writes through it.
        logBuilder = new StringBuilder();
        dpiInput = findViewById(R.id.editText);
        heightInput = findViewById(R.id.editTextS);
        widthInput = findViewById(R.id.editTextS2);
        paddingTopInput = findViewById(R.id.editTextO);
        paddingBottomInput = findViewById(R.id.editTextO2);
        paddingRightInput = findViewById(R.id.editTextO3);
        paddingLeftInput = findViewById(R.id.editTextO4);
        dpiInfoText = findViewById(R.id.info);
        resolutionInfoText = findViewById(R.id.infoS);
        latestChangeText = findViewById(R.id.infoO);
        CardView cardView = findViewById(R.id.card_view1);
        // card_view1 is hidden on releases before Build.VERSION_CODES.N.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            cardView.setVisibility(View.GONE);
        }
        // A stored keep of 1 means the last density or size change has not been confirmed; the
        // dialog and its countdown start again for this new screen.
        SharedPreferences settingsOld = getSharedPreferences("keep", MODE_PRIVATE);
        keepState = settingsOld.getInt("keep", 0);
        if(keepState == 1){
            keepRestored = true;
            showKeepDialog();
        }
        // Read before the root reads start; info uses both values later.
        displayMetrics = getResources().getDisplayMetrics();
        density = getResources().getDisplayMetrics().density;
        // Both reads run asynchronously, so currentDpi and the current size stay unset until their
        // tasks finish.
        loadDensity();
        loadResolution();
        SharedPreferences settings = getSharedPreferences("overscan", MODE_PRIVATE);
        String sOT = settings.getString("overscanT","-");
        String sOB = settings.getString("overscanB","-");
        String sOR = settings.getString("overscanR","-");
        String sOL = settings.getString("overscanL","-");
        // All four still at "-" means padding was never applied; after any reset they are "0", and
        // the zeros are shown.
        if(sOT.equals("-") && sOB.equals("-") && sOR.equals("-") && sOL.equals("-")) {
            latestChangeText.setText("Latest change: No data");
        }
        else
        {
            latestChangeText.setText("Latest change: [top / bottom / right / left] : [" + sOT + " / " + sOB + " / " + sOR + " / " + sOL + "]");
        }
        // The rate prompt needs an active or connecting network.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
        SharedPreferences settingsRate = getSharedPreferences("rate", MODE_PRIVATE);
        rateAlertState = settingsRate.getInt("alertChecking", 0);
        SharedPreferences settingsOpenTime = getSharedPreferences("openTime", MODE_PRIVATE);
        // Counts this creation. onCreate also runs when the screen is recreated, for example by
        // recreate() or a configuration change, so those count too.
        openCount = settingsOpenTime.getInt("open", 0);
        openCount++;
        SharedPreferences settingsOT = getSharedPreferences("openTime", MODE_PRIVATE);
        SharedPreferences.Editor editorOT = settingsOT.edit();
        editorOT.putInt("open", openCount);
        editorOT.commit();
        // Shown only on exactly the fifth count, online, never answered before, and not while the
        // keep dialog is pending. Counts 1 to 4 do nothing and 5 shows it; if the fifth launch is
        // offline, the sixth resets the count to 1 and the prompt waits another cycle.
        if (rateAlertState == 0 && openCount == 5 && isConnected && keepState != 1) {
            rateShown = 1;
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
            builder.setTitle("Rate this application")
                    .setMessage("Do you want to rate this application?")
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // NO and YES both store alertChecking=1, so the prompt never returns
                            // after either one.
                            rateAlertState = 1;
                            SharedPreferences settingsRate = getSharedPreferences("rate", MODE_PRIVATE);
                            SharedPreferences.Editor editorRate = settingsRate.edit();
                            editorRate.putInt("alertChecking", rateAlertState);
                            editorRate.commit();
                        }
                    })
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            rateAlertState = 1;
                            SharedPreferences settingsRate = getSharedPreferences("rate", MODE_PRIVATE);
                            SharedPreferences.Editor editorRate = settingsRate.edit();
                            editorRate.putInt("alertChecking", rateAlertState);
                            editorRate.commit();
                            // Opens the store page through ACTION_VIEW after the answer is saved,
                            // so the prompt stays off even if the user comes back without rating.
                            Uri uri = Uri.parse(storeUrl);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(goToMarket);
                        }
                    })
                    .setNeutralButton("LATER", new DialogInterface.OnClickListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // LATER sets the count to 0, so the prompt returns on the fifth launch
                            // after this one.
                            openCount = 0;
                            SharedPreferences settingsOpenTime = getSharedPreferences("openTime", MODE_PRIVATE);
                            SharedPreferences.Editor editorOpenTime = settingsOpenTime.edit();
                            editorOpenTime.putInt("open", openCount);
                            editorOpenTime.commit();
                        }
                    })
                    .show();
        } else if (openCount > 5) {
            // Past 5 the counter restarts at 1; once the prompt has been answered, this keeps the
            // count cycling between 1 and 5.
            openCount = 1;
            SharedPreferences settingsOT1 = getSharedPreferences("openTime", MODE_PRIVATE);
            SharedPreferences.Editor editorOT1 = settingsOT1.edit();
            editorOT1.putInt("open", openCount);
            editorOT1.commit();
        }
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        final AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);
        // On any load failure the banner is hidden, and the failure is explained once.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Hidden first, so a failed banner takes no space whether or not the dialog shows.
                adView.setVisibility(View.GONE);
                SharedPreferences settingsC = getSharedPreferences("c", MODE_PRIVATE);
                adsErrorShown = settingsC.getInt ("cc", 0);
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();
                // The dialog needs a connection at the time of the failure, so failures while
                // offline do not use up its single showing; cc=1 then blocks it for good.
                if (isConnected && adsErrorShown == 0) {
                    adsErrorShown = 1;
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                    builder.setTitle("Ads error")
                            .setMessage("Ads can't load because of some errors. If this happened because you blocked ads, please make sure you know that ads help me making some money and continuously developing this application.\n\n*This dialog won't show again.")
                            .setPositiveButton("OK", null)
                            .show();
                    // Saved right after show(), so the notice counts as shown as soon as it
                    // appears.
                    SharedPreferences settingsC1 = getSharedPreferences("c", MODE_PRIVATE);
                    SharedPreferences.Editor editorC = settingsC1.edit();
                    editorC.putInt("cc", adsErrorShown);
                    editorC.commit();
                }
            }
        });
        // GO on the DPI keyboard runs the same checks and flow as apply; the field itself supplies
        // the window token for hiding the keyboard.
        dpiInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @SuppressLint({"CommitPrefEdits", "StaticFieldLeak", "ApplySharedPref"})
            @Override
            public boolean onEditorAction(final TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false, so the default IME handling still applies to
                // them.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    dpiValue = dpiInput.getText().toString();
                    if (dpiValue.equals("")) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Enter DPI first", Snackbar.LENGTH_SHORT);
                        snackbar.getView()
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                        snackbar.show();
                    } else if (dpiValue.charAt(0) == '0' && dpiValue.length() > 1) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Don't enter zero as a first number", Snackbar.LENGTH_SHORT);
                        snackbar.getView()
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                        snackbar.show();
                    } else if (Integer.parseInt(dpiValue) < 72) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Can't set value below 72", Snackbar.LENGTH_SHORT);
                        snackbar.getView()
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                        snackbar.show();
                    } else if (dpiValue.equals(currentDpi)) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Value already set", Snackbar.LENGTH_SHORT);
                        snackbar.getView()
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                        snackbar.show();
                    } else {
                        final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this, R.style.DialogTheme);
                        progressDialog.setTitle("Please wait");
                        progressDialog.setMessage("Checking root permission...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... voids) {
                                rootGranted = Shell.SU.available();
                                return rootGranted;
                            }

                            @Override
                            protected void onPostExecute(Boolean rootGranted) {
                                super.onPostExecute(rootGranted);
                                progressDialog.dismiss();
                                if (!rootGranted) {
                                    Snackbar snackbar = Snackbar
                                            .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                                    snackbar.getView()
                                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                                    snackbar.show();
                                } else {
                                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    // textView is the DPI field, declared final so this background
                                    // task's callback can use it.
                                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                                    builder.setTitle("Change DPI")
                                            .setMessage("Change DPI to " + dpiValue + "?")
                                            .setNegativeButton("CANCEL", null)
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @SuppressLint("ApplySharedPref")
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    new ShellCommandTask().execute("apply");
                                                    LayoutInflater inflater = getLayoutInflater();
                                                    View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                                    TextView textToast = layout.findViewById(R.id.textToast);
                                                    textToast.setText("DPI changed to " + dpiValue);
                                                    final Toast toast = new Toast(getApplicationContext());
                                                    toast.setDuration(Toast.LENGTH_SHORT);
                                                    toast.setView(layout);
                                                    toast.show();
                                                    keepState = 1;
                                                    SharedPreferences settings = getSharedPreferences("keep", MODE_PRIVATE);
                                                    SharedPreferences.Editor editor = settings.edit();
                                                    editor.putInt("keep", keepState);
                                                    editor.commit();
                                                    SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                                    String log = settingsLog.getString ("lg", "");
                                                    String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                                    if(log.equals("")){
                                                        logBuilder.replace(0, logBuilder.length(), log);
                                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density " + dpiValue + " | exit");
                                                    }
                                                    else{
                                                        logBuilder.replace(0, logBuilder.length(), "");
                                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density " + dpiValue + " | exit\n--------------------\n");
                                                        logBuilder.append(log);
                                                    }
                                                    SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                                    SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                                    editorLogChange.putString("lg", logBuilder.toString());
                                                    editorLogChange.commit();
                                                    finishState = 0;
                                                    SharedPreferences settingsFR = getSharedPreferences("ok", MODE_PRIVATE);
                                                    SharedPreferences.Editor editorFR = settingsFR.edit();
                                                    editorFR.putInt("finish", finishState);
                                                    editorFR.commit();
                                                    dpiInput.setText(null);
                                                }
                                            })
                                            .show();
                                }
                            }
                        }.execute();

                    }

                    // Set even when a check fails, so GO is consumed whether or not a change
                    // starts.
                    handled = true;
                }
                return handled;
            }
        });
        // GO on the size and padding fields only hides the keyboard and shows a hint; the change
        // itself starts from applyS or applyO.
        heightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Press Enter to proceed", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                    handled = true;
                }
                return handled;
            }
        });
        widthInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Press Enter to proceed", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                    handled = true;
                }
                return handled;
            }
        });
        paddingTopInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Press Enter to proceed", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                    handled = true;
                }
                return handled;
            }
        });
        paddingBottomInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Press Enter to proceed", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                    handled = true;
                }
                return handled;
            }
        });
        paddingRightInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Press Enter to proceed", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                    handled = true;
                }
                return handled;
            }
        });
        paddingLeftInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Press Enter to proceed", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Inflates the toolbar menu whose items onOptionsItemSelected handles.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Dispatches toolbar items by id. Only reboot goes through a root check, and restore edits the
     * boot-reset choice.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.warn) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            showWarning();
        } else if (id == R.id.about) {
            Intent intent = new Intent(getApplicationContext(), AboutActivity.class);
            startActivity(intent);
        } else if (id == R.id.log) {
            // Opens the log screen; the log text is the "lg" string in the "log" preferences that
            // the handlers here prepend to.
            Intent intent = new Intent(getApplicationContext(), LogDialogActivity.class);
            startActivity(intent);
        } else if (id == R.id.checkUpdate) {
            Uri uri = Uri.parse(storeUrl);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } else if (id == R.id.share) {
            // Same mail-type chooser as the info dialog, carrying only the store text.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("message/rfc822");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Easy DPI Changer");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Easy DPI Changer\nGet it on Play Store!\n\n" + storeUrl);
            startActivity(Intent.createChooser(shareIntent, "Share via..."));
        } else if (id == R.id.otherApp) {
            Uri uri = Uri.parse("http://www.apps.example");
            Intent goToWeb = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToWeb);
        } else if (id == R.id.reboot) {
            // Reboot is root-checked first, then confirmed, then queued as the "reboot" keyword.
            final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
            progressDialog.setTitle("Please wait");
            progressDialog.setMessage("Checking root permission...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    rootGranted = Shell.SU.available();
                    return rootGranted;
                }

                @Override
                protected void onPostExecute(Boolean rootGranted) {
                    super.onPostExecute(rootGranted);
                    progressDialog.dismiss();
                    if (!rootGranted) {
                        Snackbar snackbar = Snackbar
                                .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                        snackbar.getView()
                                .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                        snackbar.show();
                    } else {
                        View view = getCurrentFocus();
                        if (view != null) {
                            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                        builder.setTitle("Reboot")
                                .setMessage("Completely reboot your device?")
                                .setNegativeButton("CANCEL", null)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        new ShellCommandTask().execute("reboot");
                                    }
                                })
                                .show();
                    }
                }
            }.execute();
        } else if (id == R.id.exit) {
            // finish() closes only this screen; no state is cleared.
            finish();
        } else if (id == R.id.restore) {
            View view = getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            // "s" in the "screen" preferences is the index of the saved choice; the default 1
            // preselects Disable.
            SharedPreferences settings = getSharedPreferences("screen", MODE_PRIVATE);
            int savedOption = settings.getInt("s", 1);
            // Reset each time the dialog opens, so SAVE without a tap counts as no change even if
            // selectedOption still holds a tap from an earlier showing.
            optionChanged = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
            // Index 0 is Enable and 1 is Disable; the saved index and the c0 boolean both follow
            // this order.
            CharSequence[] items = {
                    "Enable",
                    "Disable",
            };
            builder.setIcon(R.drawable.ic_action_settings_backup_restore)
                    .setSingleChoiceItems(items, savedOption, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Records the tap only; nothing is stored until SAVE.
                            selectedOption = i;
                            optionChanged = 1;
                        }
                    })
                    .setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
                        @SuppressLint("ApplySharedPref")
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // With 1 saved, tapping Enable (0) and then SAVE stores 0 and shows
                            // the enabled message; tapping Disable again matches the saved index,
                            // so nothing is stored.
                            if (savedOption == selectedOption || optionChanged == 0) {
                                Snackbar snackbar = Snackbar
                                        .make(findViewById(android.R.id.content), "Nothing change! Value already set", Snackbar.LENGTH_SHORT);
                                snackbar.getView()
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                                snackbar.show();
                            } else {
                                // The index is kept so the dialog can preselect it next time; the
                                // boolean written below is the form read at boot.
                                SharedPreferences settingsR = getSharedPreferences("screen", MODE_PRIVATE);
                                SharedPreferences.Editor editorR = settingsR.edit();
                                editorR.putInt("s", selectedOption);
                                editorR.commit();
                                // BootReceiver reads the choice as the boolean "c0" in file "c0".
                                getSharedPreferences("c0", MODE_PRIVATE).edit().putBoolean("c0", selectedOption == 0).commit();
                                // There are only two items, so one of these branches always sets
                                // the message.
                                if (selectedOption == 0) {
                                    bootResetMessage = "Reset all screen configuration on boot: Enabled";
                                } else if (selectedOption == 1) {
                                    bootResetMessage = "Reset all screen configuration on boot: Disabled";
                                }
                                Snackbar snackbar = Snackbar
                                        .make(findViewById(android.R.id.content), bootResetMessage, Snackbar.LENGTH_SHORT);
                                snackbar.getView()
                                        .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                                snackbar.show();
                            }
                        }
                    })
                    .setNegativeButton("CANCEL", null)
                    .setTitle("Reset all screen configuration on boot")
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rereads density and size each time the screen comes to the front, for example after
     * returning from Developer options.
     */
    @Override
    protected void onResume() {
        loadDensity();
        loadResolution();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The keep countdown ends with its screen; a new screen reads the keep flag and starts its own.
        if (keepTimer != null) {
            keepTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Resets density only, after a root check and a confirmation, and logs it. Unlike apply it
     * stores no keep flag, so no countdown follows.
     */
    @SuppressLint("StaticFieldLeak")
    public void reset(final View v) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Checking root permission...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                rootGranted = Shell.SU.available();
                return rootGranted;
            }

            @Override
            protected void onPostExecute(Boolean rootGranted) {
                super.onPostExecute(rootGranted);
                progressDialog.dismiss();
                if (!rootGranted) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                } else {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                    builder.setTitle("Reset DPI")
                            .setMessage("Reset DPI to default?")
                            .setNegativeButton("CANCEL", null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // "reset" maps to wm density reset in ShellCommandTask.
                                    new ShellCommandTask().execute("reset");
                                    LayoutInflater inflater = getLayoutInflater();
                                    View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                    TextView textToast = layout.findViewById(R.id.textToast);
                                    textToast.setText("DPI reset to default");
                                    final Toast toast = new Toast(getApplicationContext());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(layout);
                                    toast.show();
                                    SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                    String log = settingsLog.getString ("lg", "");
                                    String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                    if(log.equals("")){
                                        logBuilder.replace(0, logBuilder.length(), log);
                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density reset | exit");
                                    }
                                    else{
                                        logBuilder.replace(0, logBuilder.length(), "");
                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm density reset | exit\n--------------------\n");
                                        logBuilder.append(log);
                                    }
                                    SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                    SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                    editorLogChange.putString("lg", logBuilder.toString());
                                    editorLogChange.commit();
                                    dpiInput.setText(null);
                                }
                            })
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Resets overscan after a root check and a confirmation, sets the status text to zeros and
     * stores "0" for all four sides. A later applyO of 0, 0, 0, 0 is then reported as already set.
     */
    @SuppressLint({"ApplySharedPref", "StaticFieldLeak", "SetTextI18n"})
    public void resetO(final View v) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Checking root permission...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                rootGranted = Shell.SU.available();
                return rootGranted;
            }

            @Override
            protected void onPostExecute(Boolean rootGranted) {
                super.onPostExecute(rootGranted);
                progressDialog.dismiss();
                if (!rootGranted) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                } else {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                    builder.setTitle("Reset padding")
                            .setMessage("Reset padding to default?")
                            .setNegativeButton("CANCEL", null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // "resetO" maps to wm overscan reset in ShellCommandTask.
                                    new ShellCommandTask().execute("resetO");
                                    latestChangeText.setText("Latest change: [top / bottom / right / left] : [0 / 0 / 0 / 0]");
                                    LayoutInflater inflater = getLayoutInflater();
                                    View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                    TextView textToast = layout.findViewById(R.id.textToast);
                                    textToast.setText("Padding reset to default");
                                    final Toast toast = new Toast(getApplicationContext());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(layout);
                                    toast.show();
                                    SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                    String log = settingsLog.getString ("lg", "");
                                    String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                    if(log.equals("")){
                                        logBuilder.replace(0, logBuilder.length(), log);
                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm overscan reset | exit");
                                    }
                                    else{
                                        logBuilder.replace(0, logBuilder.length(), "");
                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm overscan reset | exit\n--------------------\n");
                                        logBuilder.append(log);
                                    }
                                    SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                    SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                    editorLogChange.putString("lg", logBuilder.toString());
                                    editorLogChange.commit();
                                    paddingTopInput.setText(null);
                                    paddingBottomInput.setText(null);
                                    paddingRightInput.setText(null);
                                    paddingLeftInput.setText(null);
                                    SharedPreferences settingsOverscan = getSharedPreferences("overscan", MODE_PRIVATE);
                                    SharedPreferences.Editor editorOverscan = settingsOverscan.edit();
                                    editorOverscan.putString("overscanT", "0");
                                    editorOverscan.putString("overscanB", "0");
                                    editorOverscan.putString("overscanR", "0");
                                    editorOverscan.putString("overscanL", "0");
                                    editorOverscan.commit();
                                }
                            })
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Resets size only, logs it and clears both size inputs; like reset, it starts no countdown.
     */
    @SuppressLint("StaticFieldLeak")
    public void resetS(final View v) {
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.DialogTheme);
        progressDialog.setTitle("Please wait");
        progressDialog.setMessage("Checking root permission...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... voids) {
                rootGranted = Shell.SU.available();
                return rootGranted;
            }

            @Override
            protected void onPostExecute(Boolean rootGranted) {
                super.onPostExecute(rootGranted);
                progressDialog.dismiss();
                if (!rootGranted) {
                    Snackbar snackbar = Snackbar
                            .make(findViewById(android.R.id.content), "Need root access", Snackbar.LENGTH_SHORT);
                    snackbar.getView()
                            .setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
                    snackbar.show();
                } else {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.DialogTheme);
                    builder.setTitle("Reset resolution")
                            .setMessage("Reset resolution to default?")
                            .setNegativeButton("CANCEL", null)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    new ShellCommandTask().execute("resetS");
                                    LayoutInflater inflater = getLayoutInflater();
                                    View layout = inflater.inflate(R.layout.toast_layout, findViewById(R.id.toast_layout_root));
                                    TextView textToast = layout.findViewById(R.id.textToast);
                                    textToast.setText("Resolution reset to default");
                                    final Toast toast = new Toast(getApplicationContext());
                                    toast.setDuration(Toast.LENGTH_SHORT);
                                    toast.setView(layout);
                                    toast.show();
                                    SharedPreferences settingsLog = getSharedPreferences("log", MODE_PRIVATE);
                                    String log = settingsLog.getString ("lg", "");
                                    String currentDateTimeString = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                                    if(log.equals("")){
                                        logBuilder.replace(0, logBuilder.length(), log);
                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm size reset | exit");
                                    }
                                    else{
                                        logBuilder.replace(0, logBuilder.length(), "");
                                        logBuilder.append("Date & time: " + currentDateTimeString + "\nCommand: wm size reset | exit\n--------------------\n");
                                        logBuilder.append(log);
                                    }
                                    SharedPreferences settingsLogChange = getSharedPreferences("log", MODE_PRIVATE);
                                    SharedPreferences.Editor editorLogChange = settingsLogChange.edit();
                                    editorLogChange.putString("lg", logBuilder.toString());
                                    editorLogChange.commit();
                                    heightInput.setText(null);
                                    widthInput.setText(null);
                                }
                            })
                            .show();
                }
            }
        }.execute();
    }

    /**
     * Maps one keyword to one su command run through libsuperuser's Shell.SU.run, and reads the
     * value fields when it runs, not when it is queued. A keyword with no branch runs nothing; the
     * result is always null and no onPostExecute is defined, so callers get no outcome back.
     */
    @SuppressLint("StaticFieldLeak")
    private class ShellCommandTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... command) {
            // Only command[0] is read; every caller passes exactly one keyword.
            if (command[0].equals("apply")) {
                Shell.SU.run("wm density " + dpiValue);
            } else if (command[0].equals("reset")) {
                Shell.SU.run("wm density reset");
            } else if (command[0].equals("applyS")) {
                Shell.SU.run("wm size " + widthValue + "x" + heightValue);
            } else if (command[0].equals("resetS")) {
                Shell.SU.run("wm size reset");
            } else if (command[0].equals("applyO")) {
                // The argument order is left, top, right, bottom: left 0, top 40, right 0 and
                // bottom 60 give "wm overscan 0,40,0,60".
                Shell.SU.run("wm overscan " + paddingLeft + "," + paddingTop + "," + paddingRight + "," + paddingBottom);
            } else if (command[0].equals("resetO")) {
                Shell.SU.run("wm overscan reset");
            } else if (command[0].equals("resetAll")) {
                // The newlines split the string into three commands run in one su session.
                Shell.SU.run("wm size reset\nwm density reset\nwm overscan reset");
            } else if (command[0].equals("reboot")) {
                Shell.SU.run("reboot");
            }
            return null;
        }
    }
}
