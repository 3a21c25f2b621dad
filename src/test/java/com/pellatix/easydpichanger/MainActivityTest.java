/*
 * Exercises the main screen against the stub device, which starts at 320 DPI and 720 × 1280 px. It
 * covers reading the current density and size, changing and resetting DPI, resolution and padding
 * behind confirmation dialogs, and the input checks that refuse bad values with a snackbar. It
 * also covers the "Keep your screen like this" countdown, which resets everything if left
 * unanswered, and the menu, sharing, rating, ad and back-button behaviour. Where it applies, each
 * change is checked three ways: the wm command the device ran, the override it now holds, and the
 * entry added to the "log" preferences.
 */
package com.pellatix.easydpichanger;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;

public class MainActivityTest extends AppTestBase {

    /**
     * This is the same entry pattern used for boot. Entries are stored newest first and separated
     * by a line of dashes, as the second DPI change shows.
     */
    private static final String ENTRY = "Date & time: \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d\nCommand: ";

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void type(MainActivity main, int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /**
     * This simulates the keyboard Go key on a field. On the DPI field it opens the same
     * confirmation as the Apply button; on the other fields it only shows a hint.
     */
    private static void go(MainActivity main, int id) {
        ((EditText) main.findViewById(id)).onEditorAction(EditorInfo.IME_ACTION_GO);
        idle();
    }

    private static String toast() {
        // Toasts use a custom layout, so the text is read from its textToast view rather than from
        // the toast itself.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textToast)).getText().toString();
    }

    private static String log() {
        return prefs("log").getString("lg", "");
    }

    /** Presses a button that asks for confirmation, and answers it. */
    private static void confirm(MainActivity main, int button, int answer) {
        // The confirmation is taken with dialog() only after the click, because the click is what
        // created it.
        click(main, button);
        press(dialog(), answer);
    }

    private static void padding(MainActivity main, String top, String bottom, String right, String left) {
        // The fields run editTextO top, O2 bottom, O3 right and O4 left, the same order as the
        // "Latest change" line.
        type(main, R.id.editTextO, top);
        type(main, R.id.editTextO2, bottom);
        type(main, R.id.editTextO3, right);
        type(main, R.id.editTextO4, left);
    }

    @Test
    public void currentValuesComeFromTheDeviceAndAreRereadOnResume() throws IOException {
        // This uses a controller rather than start(), so the same activity can later be paused and
        // resumed.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        MainActivity main = controller.get();
        // These readings come from the stub device before any override is set.
        assertEquals("Current: 320", text(main, R.id.info));
        assertEquals("Current: 720 × 1280", text(main, R.id.infoS));

        type(main, R.id.editText, "280");
        confirm(main, R.id.applyB, AlertDialog.BUTTON_POSITIVE);
        type(main, R.id.editTextS2, "600");
        type(main, R.id.editTextS, "1000");
        confirm(main, R.id.applySB, AlertDialog.BUTTON_POSITIVE);
        // Current values are reread on resume, not only at creation, so a pause and resume shows
        // 280 and 600 × 1000.
        controller.pause().resume();
        idle();
        assertEquals("Current: 280", text(main, R.id.info));
        assertEquals("Current: 600 × 1000", text(main, R.id.infoS));

        // Once root is refused, the next resume replaces both readings with the no-root text.
        device("denied");
        controller.pause().resume();
        idle();
        assertEquals("No root access", text(main, R.id.info));
        assertEquals("No root access", text(main, R.id.infoS));
    }

    @Test
    public void changeDpiByApplyAndByGo() throws IOException {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.editText, "280");
        click(main, R.id.applyB);
        assertEquals("Change DPI to 280?", message(dialog()));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(commands().contains("wm density 280"));
        assertEquals("280", override("density"));
        assertEquals("DPI changed to 280", toast());
        assertEquals("", text(main, R.id.editText));
        assertTrue(log().matches(ENTRY + "wm density 280 \\| exit"));
        // A DPI change stores 1 under "keep", which makes a later start open the keep dialog, as
        // dpiChangeOpensTheKeepDialogAtTheNextStart shows.
        assertEquals(1, prefs("keep").getInt("keep", 0));

        type(main, R.id.editText, "300");
        go(main, R.id.editText);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("300", override("density"));
        // The newer entry comes first, and a line of dashes separates it from the older one.
        assertTrue(log().matches(ENTRY + "wm density 300 \\| exit\n--------------------\n" + ENTRY + "wm density 280 \\| exit"));

        type(main, R.id.editText, "400");
        go(main, R.id.editText);
        // Answering no runs nothing and leaves the override at 300.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(commands().contains("wm density 400"));
        assertEquals("300", override("density"));
    }

    @Test
    public void dpiChecks() throws IOException {
        MainActivity main = start(MainActivity.class);
        // Each row pairs an input with the snackbar it must produce. The leading-zero check fires
        // on 072 even though 72 is allowed, and 320 is refused because it equals the current
        // value. The input also serves as the assertion message.
        String[][] cases = {
                {"", "Enter DPI first"}, {"072", "Don't enter zero as a first number"},
                {"71", "Can't set value below 72"}, {"320", "Value already set"}};
        for (String[] check : cases) {
            type(main, R.id.editText, check[0]);
            click(main, R.id.applyB);
            assertEquals(check[0], check[1], snackbar(main));
        }
        // The root check comes after the input checks, so a valid 280 is needed to reach it.
        device("denied");
        type(main, R.id.editText, "280");
        click(main, R.id.applyB);
        assertEquals("Need root access", snackbar(main));
        assertNull(override("density"));
    }

    @Test
    public void changeResolutionAndItsChecks() throws IOException {
        MainActivity main = start(MainActivity.class);
        // editTextS2 is the width and editTextS the height. Missing fields are reported by which
        // one is empty, and 720 by 1280 is refused because it equals the current size.
        String[][] cases = {
                {"", "", "Enter width and height first"}, {"600", "", "Enter height first"},
                {"", "1000", "Enter width first"}, {"0600", "1000", "Don't enter zero as a first number"},
                {"720", "1280", "Width and height value already set"}};
        for (String[] check : cases) {
            type(main, R.id.editTextS2, check[0]);
            type(main, R.id.editTextS, check[1]);
            click(main, R.id.applySB);
            assertEquals(check[2], snackbar(main));
        }
        type(main, R.id.editTextS2, "600");
        type(main, R.id.editTextS, "1000");
        confirm(main, R.id.applySB, AlertDialog.BUTTON_POSITIVE);
        // The command joins width and height with x (600x1000), while the toast uses × (600 ×
        // 1000).
        assertTrue(commands().contains("wm size 600x1000"));
        assertEquals("600x1000", override("size"));
        assertEquals("Resolution changed to 600 × 1000", toast());
        assertTrue(log().matches(ENTRY + "wm size 600x1000 \\| exit"));
        assertEquals(1, prefs("keep").getInt("keep", 0));
    }

    @Test
    public void changePaddingAndItsChecks() throws IOException {
        MainActivity main = start(MainActivity.class);
        padding(main, "10", "", "30", "40");
        click(main, R.id.applyOB);
        assertEquals("Enter value in all field", snackbar(main));
        // A leading zero in any padding field is refused, here the bottom value "020".
        padding(main, "10", "020", "30", "40");
        click(main, R.id.applyOB);
        assertEquals("Don't enter zero as a first number", snackbar(main));

        padding(main, "10", "20", "30", "40");
        confirm(main, R.id.applyOB, AlertDialog.BUTTON_POSITIVE);
        assertTrue(commands().contains("wm overscan 40,10,30,20"));
        assertEquals("40,10,30,20", override("overscan"));
        // The latest-change line keeps the typed order top, bottom, right, left, while the command
        // uses left, top, right, bottom.
        assertEquals("Latest change: [top / bottom / right / left] : [10 / 20 / 30 / 40]", text(main, R.id.infoO));
        assertEquals("10", prefs("overscan").getString("overscanT", ""));
        assertEquals("40", prefs("overscan").getString("overscanL", ""));
        assertTrue(log().matches(ENTRY + "wm overscan 40,10,30,20 \\| exit"));
        // A padding change opens the keep dialog at once, so it is the newest dialog; pressing OK
        // dismisses it before the repeat below.
        assertEquals(dialog(), titled("Keep your screen like this"));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        padding(main, "10", "20", "30", "40");
        click(main, R.id.applyOB);
        // The same four values are refused a second time because they match the values just
        // applied and stored.
        assertEquals("Values already set", snackbar(main));
    }

    @Test
    public void resetsRunOnTheDeviceAndAreLogged() throws IOException {
        // changeAll leaves the keep dialog open; pressing OK closes it so each reset confirmation
        // becomes the newest dialog.
        MainActivity main = changeAll();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);

        confirm(main, R.id.resetB, AlertDialog.BUTTON_POSITIVE);
        assertNull(override("density"));
        assertEquals("DPI reset to default", toast());
        // The new reset entry is followed by the dashed separator because the earlier changes are
        // logged below it.
        assertTrue(log().startsWith("Date & time: ") && log().contains("Command: wm density reset | exit\n----"));

        confirm(main, R.id.resetSB, AlertDialog.BUTTON_POSITIVE);
        assertNull(override("size"));
        assertEquals("Resolution reset to default", toast());
        assertTrue(log().contains("Command: wm size reset | exit\n----"));

        confirm(main, R.id.resetOB, AlertDialog.BUTTON_POSITIVE);
        assertNull(override("overscan"));
        assertEquals("Padding reset to default", toast());
        assertTrue(log().contains("Command: wm overscan reset | exit\n----"));
        // A padding reset stores 0 in every value and in the latest-change line, rather than
        // clearing them.
        assertEquals("0", prefs("overscan").getString("overscanT", ""));
        assertEquals("Latest change: [top / bottom / right / left] : [0 / 0 / 0 / 0]", text(main, R.id.infoO));
    }

    /** Changes DPI, resolution and padding, which opens the keep dialog at once. */
    private static MainActivity changeAll() {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.editText, "280");
        confirm(main, R.id.applyB, AlertDialog.BUTTON_POSITIVE);
        type(main, R.id.editTextS2, "600");
        type(main, R.id.editTextS, "1000");
        confirm(main, R.id.applySB, AlertDialog.BUTTON_POSITIVE);
        padding(main, "10", "20", "30", "40");
        confirm(main, R.id.applyOB, AlertDialog.BUTTON_POSITIVE);
        return main;
    }

    @Test
    public void keepDialogOkKeepsTheScreen() throws IOException {
        changeAll();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // This idles well past the countdown to show that, once OK is pressed, no delayed reset
        // fires and "keep" goes back to 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(25));
        assertEquals("280", override("density"));
        assertEquals("40,10,30,20", override("overscan"));
        assertEquals(0, prefs("keep").getInt("keep", 1));
    }

    @Test
    public void keepDialogResetResetsAll() throws IOException {
        MainActivity main = changeAll();
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertNull(override("density"));
        assertNull(override("size"));
        assertNull(override("overscan"));
        // A reset from the keep dialog runs all three resets as one entry; the trailing pattern
        // allows the older entries below it.
        assertTrue(log().matches(ENTRY + "wm density reset \\| wm size reset \\| wm overscan reset \\| exit\n(.|\n)*"));
        assertEquals("Latest change: [top / bottom / right / left] : [0 / 0 / 0 / 0]", text(main, R.id.infoO));
        assertEquals("0", prefs("overscan").getString("overscanL", ""));
    }

    @Test
    public void keepDialogWithNoAnswerResetsAllAndRecreates() throws IOException {
        MainActivity main = changeAll();
        // Twenty-one seconds with no answer lets the countdown run out. It then resets everything,
        // clears "keep" and recreates the screen, so the old instance is destroyed.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(override("density"));
        assertNull(override("size"));
        assertNull(override("overscan"));
        assertEquals(0, prefs("keep").getInt("keep", 1));
        assertTrue(log().contains("wm density reset | wm size reset | wm overscan reset | exit"));
        assertTrue(main.isDestroyed());
    }

    @Test
    public void dpiChangeOpensTheKeepDialogAtTheNextStart() {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.editText, "280");
        confirm(main, R.id.applyB, AlertDialog.BUTTON_POSITIVE);
        // The "keep" flag left at 1 by the DPI change makes this new main screen open the keep
        // dialog as it starts.
        start(MainActivity.class);
        assertTrue(titled("Keep your screen like this").isShowing());
    }

    @Test
    public void keepCountdownEndsWithItsScreen() throws IOException {
        MainActivity main = start(MainActivity.class);
        type(main, R.id.editText, "280");
        confirm(main, R.id.applyB, AlertDialog.BUTTON_POSITIVE);
        // This second instance shows the keep dialog and starts its countdown. After recreate, the
        // test requires exactly one density reset, so only one countdown may fire.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        controller.recreate();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertNull(override("density"));
        assertEquals(1, Collections.frequency(commands(), "wm density reset"));
    }

    @Test
    public void screenInformationIsSharedByChooser() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.infoB);
        AlertDialog info = titled("Screen information");
        // The message includes the stub device's DPI and size, and ends with the orientation line.
        assertTrue(message(info).contains("\nDPI: 320\nResolution (px): 720 × 1280\n"));
        assertTrue(message(info).endsWith("Orientation: Portrait"));
        // Negative is the share button here. The chooser wraps a share intent whose text contains
        // the dialog's whole message.
        press(info, AlertDialog.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(message(info)));
    }

    @Test
    public void smallestWidthGuideShowsOnceThenGoesStraightToDeveloperOptions() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.devB);
        // The first press only shows the guide. Developer options open after OK, and later presses
        // skip the guide.
        assertNull(shadowOf(main).getNextStartedActivity());
        press(titled("Guide"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        click(main, R.id.devB);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // With activity checking on, Robolectric refuses intents that no activity resolves, so the
        // launch fails and the snackbar reports it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(main, R.id.devB);
        assertEquals("Activity not found", snackbar(main));
    }

    @Test
    public void menuOpensItsScreensAndLinks() {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.warn);
        press(titled("Warning"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        menu(main, R.id.warn);
        // Neutral opens a chooser for an email intent, which is read from the chooser's wrapped
        // extra.
        press(titled("Warning"), AlertDialog.BUTTON_NEUTRAL);
        Intent contact = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@developer.example", contact.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        menu(main, R.id.about);
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu(main, R.id.log);
        assertEquals(LogDialogActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu(main, R.id.checkUpdate);
        assertEquals("https://play.google.com/store/apps/details?id=com.pellatix.easydpichanger", shadowOf(main).getNextStartedActivity().getDataString());
        menu(main, R.id.share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.pellatix.easydpichanger"));
        menu(main, R.id.otherApp);
        assertEquals("http://www.apps.example", shadowOf(main).getNextStartedActivity().getDataString());
        // Exit only finishes the activity, which isFinishing confirms.
        menu(main, R.id.exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rebootAsksThenRebootsTheDevice() {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.reboot);
        press(titled("Reboot"), AlertDialog.BUTTON_NEGATIVE);
        // The stub leaves a "rebooted" marker when the reboot command runs, so cancelling must
        // leave none.
        assertFalse(new File(DEVICE, "rebooted").exists());
        menu(main, R.id.reboot);
        press(titled("Reboot"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(new File(DEVICE, "rebooted").exists());
    }

    @Test
    public void resetOnBootOptionIsSavedForTheBootReceiver() {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.restore);
        // Pressing OK without choosing a row keeps the stored option, and the screen reports that
        // nothing changed.
        press(titled("Reset all screen configuration on boot"), AlertDialog.BUTTON_POSITIVE);
        assertEquals("Nothing change! Value already set", snackbar(main));

        menu(main, R.id.restore);
        AlertDialog option = titled("Reset all screen configuration on boot");
        choose(option, 0);
        press(option, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Reset all screen configuration on boot: Enabled", snackbar(main));
        // Enable stores 0 under "s" in "screen" for the dialog's selection, and true under "c0" in
        // "c0" for the boot receiver.
        assertEquals(0, prefs("screen").getInt("s", 1));
        assertTrue(prefs("c0").getBoolean("c0", false));

        menu(main, R.id.restore);
        option = titled("Reset all screen configuration on boot");
        choose(option, 1);
        press(option, AlertDialog.BUTTON_POSITIVE);
        // Choosing row 1 disables the option again by storing false.
        assertFalse(prefs("c0").getBoolean("c0", true));
    }

    @Test
    public void ratePromptOnTheFifthStart() {
        // This seeds the start counter "cc" at 1. Four starts then bring no prompt, and the fifth
        // shows it.
        prefs("c").edit().putInt("cc", 1).commit();
        for (int i = 0; i < 4; i++) {
            start(MainActivity.class);
        }
        assertNull(titled("Rate this application"));
        start(MainActivity.class);
        // Neutral postpones the prompt, which returns after five more starts.
        press(titled("Rate this application"), AlertDialog.BUTTON_NEUTRAL);
        for (int i = 0; i < 5; i++) {
            start(MainActivity.class);
        }
        AlertDialog rate = titled("Rate this application");
        assertTrue(rate.isShowing());
        // Positive opens the store page, and after that five more starts no longer bring the
        // prompt.
        press(rate, AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.pellatix.easydpichanger",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        for (int i = 0; i < 5; i++) {
            start(MainActivity.class);
        }
        assertFalse(titled("Rate this application").isShowing());
    }

    @Test
    public void failedAdIsHiddenWithAnErrorShownOnce() {
        MainActivity main = start(MainActivity.class);
        // The ad fails to load here, so its view is hidden and an "Ads error" dialog appears.
        assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        AlertDialog error = titled("Ads error");
        press(error, AlertDialog.BUTTON_POSITIVE);
        MainActivity again = start(MainActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.adView).getVisibility());
        // A second start hides the ad again but shows no new error dialog; the newest "Ads error"
        // dialog is still the first one.
        assertEquals(error, titled("Ads error"));
    }

    @Test
    public void backTwiceExitsAndGoOnSizeOrPaddingShowsItsHint() {
        MainActivity main = start(MainActivity.class);
        for (int field : new int[] {R.id.editTextS, R.id.editTextS2, R.id.editTextO, R.id.editTextO2, R.id.editTextO3, R.id.editTextO4}) {
            // Before each Go, a failed DPI apply puts up a known snackbar, so the hint check
            // cannot pass on a stale message.
            type(main, R.id.editText, "");
            click(main, R.id.applyB);
            assertEquals("Enter DPI first", snackbar(main));
            go(main, field);
            assertEquals("Press Enter to proceed", snackbar(main));
        }
        // The first back press only shows a hint; the second one finishes the activity.
        main.onBackPressed();
        idle();
        assertEquals("Press back again to exit", snackbar(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
