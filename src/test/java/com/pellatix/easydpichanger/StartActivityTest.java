/*
 * Checks the start screen: the root and wm probe, the version check against a file fetched over
 * HTTP, the dialogs that follow, and the hand-off to the main screen. The device state is chosen
 * with device(...) before the screen starts. The version file comes from a MockWebServer that the
 * JVM's HTTP proxy port points at, so the app's own request lands on it. Each test starts a fresh
 * StartActivity, and the server is shut down after each test. A test that never calls serve() has
 * no local server, and the start screen then shows a connection error.
 */
package com.pellatix.easydpichanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StartActivityTest extends AppTestBase {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own server and queued
     * responses never carry over.
     */
    private final MockWebServer versionServer = new MockWebServer();

    @After
    public void stopServer() throws IOException {
        versionServer.shutdown();
    }

    /** Serves the version file from this machine, through the JVM's proxy settings. */
    private void serve(MockResponse response) throws IOException {
        // The response is queued before the server starts, and the proxy port is set to the port
        // the server then listens on. Earlier enqueue calls stay ahead of this one in the queue,
        // which the error test relies on.
        versionServer.enqueue(response);
        versionServer.start();
        System.setProperty("http.proxyPort", String.valueOf(versionServer.getPort()));
    }

    /**
     * Resolves a color resource to its int value so that it can be compared with
     * getCurrentTextColor().
     */
    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    @Test
    public void startScreenFindsWmAndOpensMainScreenWithItsValues() {
        StartActivity start = start(StartActivity.class);
        // With the default device the probe finds wm: the status text is green and the Options
        // entry t4 is shown.
        assertEquals("wm available\n", text(start, R.id.t35));
        assertEquals(color(R.color.green), ((TextView) start.findViewById(R.id.t35)).getCurrentTextColor());
        assertEquals(View.VISIBLE, start.findViewById(R.id.t4).getVisibility());

        // b1 must start MainActivity and finish the start screen. The main screen is then built
        // from that same intent, and it must show 320 for density and 720 × 1280 for size.
        click(start, R.id.b1);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());
        MainActivity main = start(MainActivity.class, next);
        assertEquals("Current: 320", text(main, R.id.info));
        assertEquals("Current: 720 × 1280", text(main, R.id.infoS));
    }

    @Test
    public void deviceWithoutRootOrWmIsReported() throws IOException {
        // First case: su is refused, giving a red "No root access", with the more-options button
        // b2 shown and Options t4 hidden.
        device("denied");
        StartActivity start = start(StartActivity.class);
        assertEquals("No root access\n", text(start, R.id.t35));
        assertEquals(color(R.color.red), ((TextView) start.findViewById(R.id.t35)).getCurrentTextColor());
        assertEquals(View.VISIBLE, start.findViewById(R.id.b2).getVisibility());
        assertEquals(View.GONE, start.findViewById(R.id.t4).getVisibility());

        // The denied file is removed before the second case, so that this start reports the
        // missing wm instead of the refusal again.
        new File(DEVICE, "denied").delete();
        device("no-wm");
        start = start(StartActivity.class);
        assertEquals("wm not available\n", text(start, R.id.t35));
        assertEquals(View.VISIBLE, start.findViewById(R.id.b2).getVisibility());
    }

    @Test
    public void sameVersionIsUpToDate() throws IOException {
        // A served 1.0 counts as up to date, and b1 is shown once the check has answered.
        serve(new MockResponse().setBody("1.0"));
        StartActivity start = start(StartActivity.class);
        assertEquals("Application is up to date\n", text(start, R.id.t45));
        assertEquals(View.VISIBLE, start.findViewById(R.id.b1).getVisibility());
    }

    @Test
    public void newVersionPromptsOverTheOptionsDialogAndOpensTheStore() throws IOException {
        serve(new MockResponse().setBody("2.0"));
        // Background tasks wait here, so that Options is open when the version check answers.
        List<Runnable> tasks = new ArrayList<>();
        // Every AsyncTask the activity submits is added to the list instead of being run, so the
        // test decides when each one runs. remove(0) takes them in the order they were submitted.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The first task, and the main-thread work it posts, which idle() runs, finish before
        // Options opens. The second task, which the checks below show to be the version check,
        // must then dismiss Options and put up its own prompt.
        tasks.remove(0).run();
        idle();
        click(start, R.id.t4);
        AlertDialog options = dialog();
        tasks.remove(0).run();
        idle();
        assertFalse(options.isShowing());
        assertEquals("New update available\n", text(start, R.id.t45));
        assertEquals(View.VISIBLE, start.findViewById(R.id.b1).getVisibility());
        AlertDialog update = dialog();
        assertEquals("Install now?", message(update));
        // Confirming must open a view intent for the app's store page.
        press(update, AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.pellatix.easydpichanger", store.getDataString());
    }

    @Test
    public void laterClosesTheUpdatePrompt() throws IOException {
        // 0.9 differs from 1.0 and, though lower, is still expected to raise the prompt. Later
        // must close it without starting anything.
        serve(new MockResponse().setBody("0.9"));
        StartActivity start = start(StartActivity.class);
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing());
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void missingFileNoServerEmptyFileAndHtmlPageAreConnectionErrors() throws IOException {
        // serve() is not called here, so no local server answers and the status is a red
        // "Connection error", with b1 still offered.
        StartActivity start = start(StartActivity.class);
        assertEquals("Connection error\n", text(start, R.id.t45));
        assertEquals(color(R.color.red), ((TextView) start.findViewById(R.id.t45)).getCurrentTextColor());
        assertEquals(View.VISIBLE, start.findViewById(R.id.b1).getVisibility());

        // Three responses are queued in order: a 404 whose body is a valid version, an empty body,
        // and an HTML page. Each new start takes the next one, and all three must read as a
        // connection error.
        versionServer.enqueue(new MockResponse().setResponseCode(404).setBody("1.0"));
        versionServer.enqueue(new MockResponse().setBody(""));
        serve(new MockResponse().setBody("<html>1.0</html>"));
        assertEquals("Connection error\n", text(start(StartActivity.class), R.id.t45));
        assertEquals("Connection error\n", text(start(StartActivity.class), R.id.t45));
        assertEquals("Connection error\n", text(start(StartActivity.class), R.id.t45));
    }

    @Test
    public void moreOptionsRechecksOrUninstalls() throws IOException {
        // With root refused, b2 offers two entries. Entry 0 restarts StartActivity and finishes
        // this one; entry 1 asks to uninstall this package via ACTION_DELETE.
        device("denied");
        StartActivity start = start(StartActivity.class);
        click(start, R.id.b2);
        choose(dialog(), 0);
        assertEquals(StartActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());

        // A fresh start is used because the first one is finishing. The denied device state still
        // holds, so b2 is visible again.
        start = start(StartActivity.class);
        click(start, R.id.b2);
        choose(dialog(), 1);
        Intent uninstall = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.pellatix.easydpichanger", uninstall.getDataString());
    }

    @Test
    public void optionsOpenDeveloperSettingsOrContact() {
        StartActivity start = start(StartActivity.class);
        click(start, R.id.t4);
        // In the Options dialog, entry 0 opens developer settings and entry 1 opens an e-mail
        // chooser.
        choose(dialog(), 0);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());

        click(start, R.id.t4);
        choose(dialog(), 1);
        Intent chooser = shadowOf(start).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("studio.contact@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no registered activity handles, as here for developer settings. The screen must
        // catch it and show a snackbar instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(start, R.id.t4);
        choose(dialog(), 0);
        assertEquals("Activity not found", snackbar(start));
    }
}
