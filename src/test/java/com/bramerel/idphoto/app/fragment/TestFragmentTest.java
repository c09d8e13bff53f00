/*
 * Robolectric test of the four picker buttons in TestFragment. It writes image, video and audio
 * files into the app's external folders, opens each button's picker request in a real
 * MediaPickerActivity, picks items, returns the picker's own result to the host, and reads the
 * snackbar tip the fragment shows.
 */
package com.bramerel.idphoto.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.doris.media.picker.ui.MediaPickerActivity;
import com.talratia.inzboiehjo.zihghtz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {

    private AppCompatActivity host;

    private void media(String folder, String... names) throws IOException {
        for (String name : names) {
            // Each file's content is its own name, so no two files are empty or identical.
            try (FileOutputStream out = new FileOutputStream(new File(host.getExternalFilesDir(folder), name))) {
                out.write(name.getBytes());
            }
        }
    }

    /** Clicks the button, picks the first n items in the picker stand-in and hands its result back; returns the tip. */
    private String pick(int button, int n, int columns, String[] first) {
        host.findViewById(button).performClick();
        // The request the fragment started for a result; it is reused both to build the picker and
        // to return its answer.
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(MediaPickerActivity.class, request).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // The grid is the root layout's second child, and the confirm button (used at 683) is its
        // third.
        GridView grid = (GridView) root.getChildAt(1);
        assertEquals(columns, grid.getNumColumns());
        // Saves the first item so the caller can compare it with the single-pick tip.
        first[0] = (String) grid.getAdapter().getItem(0);
        for (int i = 0; i < n; i++) grid.performItemClick(null, i, i);
        // One item is returned as soon as it is clicked; multiple picks need the confirm button.
        if (n > 1) root.getChildAt(2).performClick();
        shadowOf(host).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = host.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        String text = tip.getText().toString();
        // Advances the looper clock by 5 s so this tip's timed dismissal runs before the next pick
        // looks up snackbar_text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return text;
    }

    /** Each of the four buttons asks the picker for its kind and reports what was picked. */
    @Test
    public void theFourPickerButtonsReportWhatWasPicked() throws IOException {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TestFragment()).commitNow();
        media(Environment.DIRECTORY_PICTURES, "a.png", "b.png", "c.png");
        media(Environment.DIRECTORY_MOVIES, "a.mp4", "b.mp4");
        media(Environment.DIRECTORY_MUSIC, "a.mp3", "b.mp3", "c.mp3");
        String[] first = new String[1];

        String tip = pick(R.id.btn_picker1, 1, 3, first);
        // A single image pick shows the picked path itself, here the grid's first item.
        assertEquals(first[0], tip);
        assertEquals(true, tip.endsWith(".png"));
        assertEquals("选择了3张图片", pick(R.id.btn_picker2, 3, 3, first));
        assertEquals("选择了2个视频", pick(R.id.btn_picker3, 2, 3, first));
        // Audio is listed in one column, while images and videos use three.
        assertEquals("选择了3个音频", pick(R.id.btn_picker4, 3, 1, first));
    }
}
