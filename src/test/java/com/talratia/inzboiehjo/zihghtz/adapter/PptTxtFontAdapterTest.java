/*
 * Calls PptTxtFontAdapter's getFontPath for two rows of a horizontal list. For position 1 the font
 * file already sits under the app's font directory. For position 5 the download cannot create its
 * folder. Position 1 should reach the callback at once with the sector progress hidden. Position 5
 * should show the sector and, once the failure has run on the main looper, draw it red without
 * ever calling back. StandIns.start runs once for the whole class.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.view.SectorProgressView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandIns;

/**
 * Native graphics mode makes Canvas drawing produce real pixels, which the red-sector check reads
 * back from a bitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PptTxtFontAdapterTest {

    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Test
    public void aFontOnDiskIsUsedAsItIsAndAFailedDownloadTurnsTheSectorRed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        PptTxtFontAdapter adapter = new PptTxtFontAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // At 2000 pixels wide, rows up to position 5 are laid out.
        // findViewHolderForAdapterPosition gives null for any row that has no view yet.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 2000, 200);

        // position 1 "字体/标题体/仓耳非白W05.ttf" already downloaded: handed over as it is
        File onDisk = new File(App.getContext().getFontDir() + "/标题体/仓耳非白W05.ttf");
        // An empty file is enough here, because the test expects only its path to come back,
        // unchanged.
        onDisk.getParentFile().mkdirs();
        onDisk.createNewFile();
        List<String> got = new ArrayList<>();
        View item1 = list.findViewHolderForAdapterPosition(1).itemView;
        // The callback has a Kotlin function type, so the Java lambda has to return Unit.INSTANCE.
        adapter.getFontPath(item1, 1, path -> { got.add(path); return kotlin.Unit.INSTANCE; });
        assertEquals(onDisk.getPath(), got.get(0));
        assertEquals(View.GONE, item1.findViewById(R.id.sector_progress_view).getVisibility());

        // position 5 "字体/黑体/仓耳与墨W03.ttf": its folder cannot be made, so the download fails
        new File(App.getContext().getFontDir(), "黑体").createNewFile();
        View item5 = list.findViewHolderForAdapterPosition(5).itemView;
        adapter.getFontPath(item5, 5, path -> { got.add(path); return kotlin.Unit.INSTANCE; });
        SectorProgressView sector = item5.findViewById(R.id.sector_progress_view);
        assertEquals(View.VISIBLE, sector.getVisibility());
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // The failure arrives asynchronously. Each pass runs pending main-looper work, redraws the
        // sector and samples its centre. There are up to 200 passes 50 ms apart, so about 10 s in
        // all.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sector is laid out at 40×40 by hand, so its centre pixel (20, 20) falls inside
            // what it draws onto the bitmap.
            sector.layout(0, 0, 40, 40);
            sector.draw(new Canvas(shot));
            if (shot.getPixel(20, 20) == Color.RED) break;
            Thread.sleep(50);
        }
        assertEquals(Color.RED, shot.getPixel(20, 20));
        // Only the position 1 call reached the callback; the failed download added nothing to got.
        assertEquals(1, got.size());
    }
}
