/*
 * Base for the Robolectric tests. Before each test it empties a device folder that the stub
 * commands on PATH read and write. Its helpers drive activities, menus, dialogs and lists, then
 * drain the main looper so each step's effects can be checked straight away. Tests set device
 * state with device() and read back what the stub ran or kept through commands() and override().
 * Because freshDevice runs before every test, no markers, overrides or log carry over from one
 * test to the next.
 */
package com.pellatix.easydpichanger;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * What the tests share: the device stand-in of stubs/ (its state folder, cleared before each
 * test), background tasks run in order, and the ways a user reaches dialogs and snackbars.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * This is read once when the class loads, so DEVICE_DIR must be set; new File with a null path
     * throws and stops every test in the class.
     */
    static final File DEVICE = new File(System.getenv("DEVICE_DIR"));

    @Before
    public void freshDevice() throws IOException {
        // su must be the device stand-in, never the machine's own.
        if (!System.getenv("PATH").startsWith(new File("stubs/bin").getAbsolutePath() + File.pathSeparator)) {
            throw new IllegalStateException("stubs/bin must come first on PATH");
        }
        // mkdirs covers the first run, when the folder does not exist yet. Deleting each entry
        // removes last test's markers, overrides and commands.log.
        DEVICE.mkdirs();
        for (File file : DEVICE.listFiles()) {
            Files.delete(file.toPath());
        }
        // AsyncTask work then runs inline on the calling thread, so a task has finished before the
        // looper is idled and the assertions read its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The version check goes through a proxy on this machine; with none serving there it
        // fails as on a phone without network, and no request leaves the machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Binding port 0 picks a free port, and the socket is closed at once. Nothing listens on
        // that port, so a connection made through the proxy is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Leaves a marker in the device's folder: "denied" refuses root, "no-wm" has no wm. */
    static void device(String marker) throws IOException {
        // createNewFile leaves an existing marker as it is, so placing the same marker twice does
        // no harm.
        new File(DEVICE, marker).createNewFile();
    }

    /** The override wm holds for density, size or overscan, or null. */
    static String override(String name) throws IOException {
        File file = new File(DEVICE, name);
        // The value is trimmed so that a trailing newline written by the stub does not break
        // equality checks such as "600x1000".
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
    }

    /** Every command the device ran, in order. */
    static List<String> commands() throws IOException {
        File log = new File(DEVICE, "commands.log");
        // A missing log means nothing ran, and it reads as an empty list rather than null.
        return log.exists() ? Files.readAllLines(log.toPath()) : Collections.<String>emptyList();
    }

    static void idle() {
        // This runs every task already due on the main looper without moving the clock forward;
        // delayed tasks need idleFor instead.
        shadowOf(getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so it is on screen
        // before idle() drains the work it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void click(Activity activity, int id) {
        // performClick runs the click listener synchronously; idle then lets the dialogs, toasts
        // and tasks it posted appear.
        activity.findViewById(id).performClick();
        idle();
    }

    static void menu(Activity activity, int id) {
        // The click goes through the shadow, so the activity's options-item handler runs without
        // the menu ever being opened.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static AlertDialog dialog() {
        // This returns the last dialog created, whether or not it is still showing. The cast
        // assumes it is a support-library AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The newest dialog shown with this title, or null. */
    static AlertDialog titled(String title) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The loop walks newest first, so if the same title was shown more than once the latest
        // one is returned. Dialogs without an appcompat title view are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView titleView = shown.get(i).findViewById(android.support.v7.appcompat.R.id.alertTitle);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a dialog button: AlertDialog.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    static void choose(AlertDialog dialog, int position) {
        // The position is also passed as the row id. In a single-choice list this only marks the
        // row, and a button press then confirms the choice.
        dialog.getListView().performItemClick(null, position, position);
        idle();
    }

    /** The text of the snackbar shown last, or null. */
    static String snackbar(Activity activity) {
        List<TextView> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), found);
        // The last match in depth-first order is taken: with several snackbars attached, that is
        // the child added to the tree last.
        return found.isEmpty() ? null : found.get(found.size() - 1).getText().toString();
    }

    private static void collect(View view, List<TextView> found) {
        // The view itself is checked before its children, so found follows a depth-first walk of
        // the window.
        if (view.getId() == android.support.design.R.id.snackbar_text) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }
}
