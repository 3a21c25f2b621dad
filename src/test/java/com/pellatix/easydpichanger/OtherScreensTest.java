/*
 * Drives the about, credits, log and text screens under Robolectric and checks what each one
 * starts, shows or stores. Tests seed state through the app's private preferences files with
 * prefs(), or post a notification, before starting a screen. They then act through the base class
 * helpers and read back started intents, snackbars and view texts. Each test starts its own
 * activity, so tests share only what they write into preferences themselves.
 */
package com.pellatix.easydpichanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** About, credits, log and text screens. */
public class OtherScreensTest extends AppTestBase {

    /**
     * Opens a preferences file by name on the Robolectric application. Values written here are the
     * ones a screen reads when it starts afterwards, and what a screen clears can be read back
     * here.
     */
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void aboutContactsEitherAddressAndOpensCreditsWebAndSlogan() {
        AboutActivity about = start(AboutActivity.class);
        String[] addresses = {"support@dpistudio.example", "studio.contact@mail.example"};
        // Runs the contact flow twice, picking the first and then the second entry of the address
        // dialog, so each pick is checked against its own address. The started intent is a
        // chooser, so address and subject are read from the e-mail intent it carries under
        // EXTRA_INTENT.
        for (int i = 0; i < 2; i++) {
            click(about, R.id.contactB);
            choose(dialog(), i);
            Intent chooser = shadowOf(about).getNextStartedActivity();
            Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(addresses[i], email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("Easy DPI Changer", email.getStringExtra(Intent.EXTRA_SUBJECT));
        }
        click(about, R.id.creditsB);
        assertEquals(CreditDialogActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        click(about, R.id.myWebB);
        assertEquals("http://www.dpistudio.example", shadowOf(about).getNextStartedActivity().getDataString());
        click(about, R.id.sloganT);
        assertEquals("//Rocking The Code", snackbar(about));
    }

    @Test
    public void creditRowsOpenTheirLinks() {
        CreditDialogActivity credits = start(CreditDialogActivity.class);
        // Rows are clicked by position: row 0 of the first list and row 4 of the second, each
        // expected to start a view of its own link.
        shadowOf((ListView) credits.findViewById(R.id.ListView1)).performItemClick(0);
        assertEquals("http://developer.android.com/sdk/index.html", shadowOf(credits).getNextStartedActivity().getDataString());
        shadowOf((ListView) credits.findViewById(R.id.ListView2)).performItemClick(4);
        assertEquals("https://github.com/Chainfire/libsuperuser", shadowOf(credits).getNextStartedActivity().getDataString());
    }

    @Test
    public void logShowsAndClearsTheStoredLog() {
        // The log is one string under key lg in the log preferences file. Seeding it before the
        // start checks that the screen shows it unchanged, newline included.
        prefs("log").edit().putString("lg", "Date & time: 01-01-2026 10:00:00\nCommand: wm density 280 | exit").commit();
        LogDialogActivity log = start(LogDialogActivity.class);
        assertEquals("Date & time: 01-01-2026 10:00:00\nCommand: wm density 280 | exit", text(log, R.id.logT));

        menu(log, R.id.clear);
        // The negative button must leave the stored log as it was. Only the positive one empties
        // the key and swaps the text for the placeholder.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Date & time: 01-01-2026 10:00:00\nCommand: wm density 280 | exit", prefs("log").getString("lg", ""));

        menu(log, R.id.clear);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", prefs("log").getString("lg", ""));
        assertEquals("No data here. Do some tasks first.", text(log, R.id.logT));
        assertEquals("Data deleted", snackbar(log));
    }

    @Test
    public void emptyLogSaysSoAndOpeningItCancelsTheBootNotification() {
        // A notification with id 0 is posted first, and opening the log screen is expected to
        // cancel exactly that id, so getNotification(0) turns null.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(0, new Notification());
        LogDialogActivity log = start(LogDialogActivity.class);
        assertNull(shadowOf(notifications).getNotification(0));
        assertEquals("No data here. Do some tasks first.", text(log, R.id.logT));
        // With nothing stored, the clear item is expected to answer with a snackbar, and no button
        // press is needed.
        menu(log, R.id.clear);
        assertEquals("No data to be deleted", snackbar(log));
    }

    @Test
    public void textDialogShowsWhatIsStored() {
        // With no dialog preferences stored yet, both the title and the text come out as the empty
        // string, not null.
        TextDialogActivity empty = start(TextDialogActivity.class);
        assertEquals("", empty.getSupportActionBar().getTitle());
        assertEquals("", text(empty, R.id.text));

        // The title comes from key head and the body from key content of the dialog preferences
        // file. A fresh activity is started so that it reads the new values.
        prefs("dialog").edit().putString("head", "Warning").putString("content", "Back up first.").commit();
        TextDialogActivity dialog = start(TextDialogActivity.class);
        assertEquals("Warning", dialog.getSupportActionBar().getTitle());
        assertEquals("Back up first.", text(dialog, R.id.text));
    }
}
