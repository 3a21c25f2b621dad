/*
 * Runs the boot broadcast end to end. Each test sets the on-boot options through the app's own
 * screens and sends ACTION_BOOT_COMPLETED. It then checks what the stub device ran and kept, the
 * history stored under "lg" in the "log" preferences, and the notification posted with id 0. The
 * reset option from the main menu takes precedence over the apply-on-boot choices. Refused root
 * still posts a notification but changes nothing on the device.
 */
package com.pellatix.easydpichanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;

public class BootReceiverTest extends AppTestBase {

    /**
     * This matches the start of one log entry: a date made of two, two and four digits, a time of
     * three two-digit parts, then "Command: ". Tests append the expected commands joined by " | ".
     */
    private static final String ENTRY = "Date & time: \\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d\nCommand: ";

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void boot() {
        // The receiver is reached through an ordinary application broadcast; idle lets it finish
        // its work and post its notification before the assertions run.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    private static String notificationText() {
        // The notification is read with id 0, and null means nothing was posted under that id.
        Notification notification = shadowOf(notifications()).getNotification(0);
        return notification == null ? null : shadowOf(notification).getContentText().toString();
    }

    /** Chooses Enable in the main screen's "Reset all screen configuration on boot" option. */
    private static void enableResetOnBoot() {
        MainActivity main = start(MainActivity.class);
        menu(main, R.id.restore);
        AlertDialog option = titled("Reset all screen configuration on boot");
        // Position 0 is the Enable row; the choice only takes effect once the positive button is
        // pressed.
        choose(option, 0);
        press(option, AlertDialog.BUTTON_POSITIVE);
    }

    private static void type(SettingsActivity settings, int id, String text) {
        ((EditText) settings.findViewById(id)).setText(text);
    }

    /** Sets every on-boot choice through the settings screen's own fields and saves. */
    private static SettingsActivity applyAllOnBoot() {
        SettingsActivity settings = start(SettingsActivity.class);
        // All three groups are ticked, so save must pass every empty-field check. The values are
        // typed before the click because save reads the fields at click time.
        for (int check : new int[] {R.id.c1, R.id.c2, R.id.c3}) {
            ((CheckBox) settings.findViewById(check)).setChecked(true);
        }
        type(settings, R.id.dpiBoot, "280");
        type(settings, R.id.widthBoot, "600");
        type(settings, R.id.heightBoot, "1000");
        type(settings, R.id.topBoot, "10");
        type(settings, R.id.bottomBoot, "20");
        type(settings, R.id.rightBoot, "30");
        type(settings, R.id.leftBoot, "40");
        click(settings, R.id.saveB);
        return settings;
    }

    @Test
    public void resetOnBootResetsAllAndNotifies() throws Exception {
        enableResetOnBoot();
        boot();
        assertTrue(commands().containsAll(Arrays.asList("wm size reset", "wm density reset", "wm overscan reset")));
        // commands() only needs the three resets in any order, but the log records them as one
        // entry: density, then size, then overscan, ending with exit.
        assertTrue(prefs("log").getString("lg", "").matches(ENTRY + "wm density reset \\| wm size reset \\| wm overscan reset \\| exit"));
        assertEquals("Reset all screen configuration.", notificationText());
        assertNotNull(notifications().getNotificationChannel("easy_dpi_changer_reset_after_boot"));

        Notification notification = shadowOf(notifications()).getNotification(0);
        // Tapping the notification opens the main screen, while its first action opens the on-boot
        // settings.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Settings", notification.actions[0].title);
        assertEquals(SettingsActivity.class.getName(), shadowOf(notification.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void resetOnBootWithoutRootOnlyNotifies() throws IOException {
        enableResetOnBoot();
        // The marker is placed after the option is saved, so enabling it still works and only the
        // boot itself finds root refused.
        device("denied");
        boot();
        assertEquals("No root access.", notificationText());
        // A refused reset writes no log entry at all, unlike a refused apply, which still logs
        // exit.
        assertEquals("", prefs("log").getString("lg", ""));
        assertFalse(commands().contains("wm density reset"));
    }

    @Test
    public void applyOnBootSetsEachChoiceAndLogsIt() throws IOException {
        applyAllOnBoot();
        boot();
        assertEquals("280", override("density"));
        assertEquals("600x1000", override("size"));
        // Overscan is passed as left, top, right, bottom. With top 10, bottom 20, right 30 and
        // left 40, the command becomes 40,10,30,20.
        assertEquals("40,10,30,20", override("overscan"));
        assertTrue(prefs("log").getString("lg", "").matches(ENTRY + "wm density 280 \\| wm size 600x1000 \\| wm overscan 40,10,30,20 \\| exit"));
        // The applied padding is also copied into the "overscan" preferences, which the main
        // screen shows as its latest change.
        assertEquals("10", prefs("overscan").getString("overscanT", ""));
        assertEquals("40", prefs("overscan").getString("overscanL", ""));
        assertEquals("Applied all screen configuration.", notificationText());
        assertNotNull(notifications().getNotificationChannel("easy_dpi_changer_set_after_boot"));
    }

    @Test
    public void resetOnBootComesBeforeApplyOnBoot() throws IOException {
        applyAllOnBoot();
        enableResetOnBoot();
        boot();
        // With both options enabled only the reset runs, and the density choice of 280 is never
        // applied.
        assertFalse(commands().contains("wm density 280"));
        assertTrue(commands().contains("wm density reset"));
        assertEquals("Reset all screen configuration.", notificationText());
    }

    @Test
    public void applyOnBootWithoutRootLogsOnlyExit() throws IOException {
        applyAllOnBoot();
        device("denied");
        boot();
        assertNull(override("density"));
        assertEquals("No root access.", notificationText());
        // Unlike a refused reset, a refused apply still stores an entry whose only command is
        // exit.
        assertTrue(prefs("log").getString("lg", "").matches(ENTRY + "exit"));
    }

    @Test
    public void nothingEnabledRunsAndPostsNothing() throws IOException {
        // With no options saved, both flags read as disabled, so a fresh install does nothing at
        // boot.
        boot();
        assertTrue(commands().isEmpty());
        assertNull(notificationText());
    }

    @Test
    public void settingsShowWhatIsStoredAndRefuseEmptyFields() {
        applyAllOnBoot();
        SettingsActivity settings = start(SettingsActivity.class);
        assertTrue(((CheckBox) settings.findViewById(R.id.c2)).isChecked());
        assertEquals("1000", text(settings, R.id.heightBoot));
        assertEquals("40", text(settings, R.id.leftBoot));

        // Clearing DPI while c1 stays ticked must be refused and leave the stored 280 untouched.
        type(settings, R.id.dpiBoot, "");
        click(settings, R.id.saveB);
        assertEquals("Enter value in all field", snackbar(settings));
        assertEquals("280", prefs("c1").getString("dpiBoot", ""));
        ((CheckBox) settings.findViewById(R.id.c1)).setChecked(false);
        click(settings, R.id.saveB);
        // The read uses a default of true, so this assertion fails if the flag was never written.
        assertFalse(prefs("c1").getBoolean("c1", true));
    }
}
