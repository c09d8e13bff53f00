/*
 * Runs the app's start flow once under Robolectric with native graphics. It starts StandIns, opens
 * StartActivity, accepts the privacy dialog, builds MainActivity from the intent that
 * StartActivity started, and selects each of three tabs in turn, saving a PNG of each screen.
 * Real-time idling lets answers posted back to the main looper arrive between steps.
 */
package com.talratia.inzboiehjo.zihghtz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.talratia.inzboiehjo.zihghtz.activity.MainActivity;
import com.talratia.inzboiehjo.zihghtz.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.StandIns;

/**
 * The README's start: the host's part, as one short example. It starts the service stand-ins,
 * launches StartActivity, agrees to the privacy dialog, reaches MainActivity, opens each tab and
 * writes a screenshot of each screen into target/screens. Run it with
 * `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {
    private final File dir = new File("target/screens");

    @Test
    public void start() throws Exception {
        StandIns.start();
        dir.mkdirs();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(200);
        AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
        shot(privacy.getWindow().getDecorView(), "1-privacy.png");
        // The positive button accepts the agreement, after which StartActivity starts the main
        // screen.
        privacy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(200);
        Intent next = shadowOf(start).getNextStartedActivity();
        // MainActivity is built from the captured intent, so it receives whatever extras
        // StartActivity passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(3000);
        QMUITabSegment tabs = main.findViewById(R.id.tabs);
        String[] names = {"2-home.png", "3-tools.png", "4-mine.png"};
        for (int i = 0; i < names.length; i++) {
            tabs.selectTab(i);
            idle(1000);
            shot(main, names[i]);
        }
        System.out.println("Screenshots in " + dir.getAbsolutePath());
    }

    /** Runs the main looper for a while, so answers from the stand-ins arrive. */
    private static void idle(long millis) throws InterruptedException {
        // Loops on wall-clock time, idling the main looper every 50 ms, so work from other threads
        // has time to post its results.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void shot(Activity activity, String name) throws Exception {
        shot(activity.getWindow().getDecorView(), name);
    }

    private void shot(View view, String name) throws Exception {
        // At w360dp-h640dp-xhdpi (density 2), activity shots are 720 px wide.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
