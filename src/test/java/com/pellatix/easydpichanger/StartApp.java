/*
 * Walks through the start screen and then the main screen as one run, printing each screen's shown
 * texts and saving a PNG of it. When the served.version property is set, a MockWebServer answers
 * the version check with that text through the JVM proxy port; otherwise no local server runs.
 * show() draws the whole window, and print() walks the view tree depth first.
 */
package com.pellatix.easydpichanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app as its host does, not a test: StartActivity with the device stand-in, the
 * version file served from this machine when -Dserved.version is given, then b1 to the main
 * screen. Prints each screen's visible texts and draws it to target/screens/NAME.png.
 * Run: mvn -q test -Dtest=StartApp [-Dserved.version=1.0]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void run() throws IOException {
        String served = System.getProperty("served.version");
        MockWebServer versionServer = new MockWebServer();
        // The server is started only when a version is given, and it is shut down at the end only
        // in that same case.
        if (served != null) {
            versionServer.enqueue(new MockResponse().setBody(served));
            versionServer.start();
            System.setProperty("http.proxyPort", String.valueOf(versionServer.getPort()));
        }
        StartActivity start = start(StartActivity.class);
        show("start", start);
        click(start, R.id.b1);
        // The main screen is built from the intent that b1 started, so it gets whatever that
        // intent carries.
        show("main", start(MainActivity.class, shadowOf(start).getNextStartedActivity()));
        if (served != null) {
            versionServer.shutdown();
        }
    }

    private static void show(String name, Activity activity) throws IOException {
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        print(screen);
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        // The NATIVE graphics mode is what makes draw() put real pixels into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so the file lands under the working directory, and mkdirs creates
        // target/screens on first use. PNG ignores the quality argument of 100.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(drawn to " + file + ")");
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, and returning here skips
        // the whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty texts print nothing, and the rest are trimmed, so a trailing newline, as in "wm
        // available\n", does not show.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
