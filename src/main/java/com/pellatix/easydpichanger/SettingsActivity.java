/*
 * Lets the user choose which screen changes to apply at boot, and with what values. onCreate fills
 * three checkboxes and seven text fields from the preferences files "c1", "c2" and "c3". save, run
 * by the save button, checks the ticked groups and then writes all three files back. Each file
 * holds one flag plus its own group's strings, so each group is read and written independently of
 * the others.
 */
package com.pellatix.easydpichanger;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The on-boot choices that BootReceiver reads: each flag lives in its own preferences file under a
 * key of the same name ("c1" DPI, "c2" resolution, "c3" padding), beside the values to apply.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * The checked state of c1, c2 and c3 is what save writes as each file's flag, read back by the
     * same key on the next start.
     */
    private CheckBox dpiCheck;
    private CheckBox sizeCheck;
    private CheckBox overscanCheck;
    /**
     * The text is stored exactly as typed, with no number parsing here: dpiBoot belongs with c1,
     * width and height with c2, and the four paddings with c3.
     */
    private EditText dpiInput;
    private EditText widthInput;
    private EditText heightInput;
    private EditText topInput;
    private EditText bottomInput;
    private EditText rightInput;
    private EditText leftInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dpiCheck = findViewById(R.id.c1);
        sizeCheck = findViewById(R.id.c2);
        overscanCheck = findViewById(R.id.c3);
        dpiInput = findViewById(R.id.dpiBoot);
        widthInput = findViewById(R.id.widthBoot);
        heightInput = findViewById(R.id.heightBoot);
        topInput = findViewById(R.id.topBoot);
        bottomInput = findViewById(R.id.bottomBoot);
        rightInput = findViewById(R.id.rightBoot);
        leftInput = findViewById(R.id.leftBoot);

        // A missing file or key falls back to unchecked and empty text, so the first start shows a
        // blank form.
        SharedPreferences dpiPrefs = getSharedPreferences("c1", Context.MODE_PRIVATE);
        dpiCheck.setChecked(dpiPrefs.getBoolean("c1", false));
        dpiInput.setText(dpiPrefs.getString("dpiBoot", ""));

        SharedPreferences sizePrefs = getSharedPreferences("c2", Context.MODE_PRIVATE);
        sizeCheck.setChecked(sizePrefs.getBoolean("c2", false));
        widthInput.setText(sizePrefs.getString("widthBoot", ""));
        heightInput.setText(sizePrefs.getString("heightBoot", ""));

        SharedPreferences overscanPrefs = getSharedPreferences("c3", Context.MODE_PRIVATE);
        overscanCheck.setChecked(overscanPrefs.getBoolean("c3", false));
        topInput.setText(overscanPrefs.getString("topBoot", ""));
        bottomInput.setText(overscanPrefs.getString("bottomBoot", ""));
        rightInput.setText(overscanPrefs.getString("rightBoot", ""));
        leftInput.setText(overscanPrefs.getString("leftBoot", ""));
    }

    /**
     * Stores every flag with its values. A checked choice with an empty field stores nothing.
     */
    public void save(View view) {
        // All seven values are read once, so the check below and the writes after it see the same
        // text.
        String dpi = dpiInput.getText().toString();
        String width = widthInput.getText().toString();
        String height = heightInput.getText().toString();
        String top = topInput.getText().toString();
        String bottom = bottomInput.getText().toString();
        String right = rightInput.getText().toString();
        String left = leftInput.getText().toString();

        // Only ticked groups must be complete; an unticked group may hold blanks, which are then
        // stored as empty strings. Example: c2 ticked with width 600 and height empty fails here,
        // and nothing is written, not even for c1 or c3.
        if ((dpiCheck.isChecked() && dpi.equals(""))
                || (sizeCheck.isChecked() && (width.equals("") || height.equals("")))
                || (overscanCheck.isChecked() && (top.equals("") || bottom.equals("") || right.equals("") || left.equals("")))) {
            showSnackbar("Enter value in all field");
            return;
        }

        // Values are stored even when a group is unticked, so reopening the screen still shows
        // them. apply() writes in the background, and each file has its own editor.
        getSharedPreferences("c1", Context.MODE_PRIVATE).edit()
                .putBoolean("c1", dpiCheck.isChecked())
                .putString("dpiBoot", dpi)
                .apply();
        getSharedPreferences("c2", Context.MODE_PRIVATE).edit()
                .putBoolean("c2", sizeCheck.isChecked())
                .putString("widthBoot", width)
                .putString("heightBoot", height)
                .apply();
        getSharedPreferences("c3", Context.MODE_PRIVATE).edit()
                .putBoolean("c3", overscanCheck.isChecked())
                .putString("topBoot", top)
                .putString("bottomBoot", bottom)
                .putString("rightBoot", right)
                .putString("leftBoot", left)
                .apply();
        // This shows as soon as the three edits are queued, not after they reach disk.
        showSnackbar("Settings saved");
    }

    private void showSnackbar(String text) {
        // The snackbar is attached to the content root, so it needs no particular anchor view, and
        // its background is recoloured from the app's colours.
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorBackground));
        snackbar.show();
    }
}
