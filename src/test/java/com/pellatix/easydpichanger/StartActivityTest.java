package com.pellatix.easydpichanger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class StartActivityTest extends AppTestBase {

    @Test
    public void startScreenFindsWmAndOpensMainScreenWithItsValues() {
        StartActivity start = start(StartActivity.class);
        assertEquals("wm available\n", text(start, R.id.t35));
        assertEquals(View.VISIBLE, start.findViewById(R.id.t4).getVisibility());

        click(start, R.id.b1);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = start(MainActivity.class, next);
        assertEquals("Current: 320", text(main, R.id.info));
        assertEquals("Current: 720 × 1280", text(main, R.id.infoS));
    }
}
