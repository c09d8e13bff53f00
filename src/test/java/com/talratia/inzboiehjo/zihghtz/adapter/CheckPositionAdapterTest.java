/*
 * Checks the selection rules shared by two list adapters. PhotoFormatAdapter is tested on plain
 * data and needs no views. PhotoDpiAdapter is tested by how the selected row looks inside a
 * RecyclerView that Robolectric lays out.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talratia.inzboiehjo.zihghtz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The framework Application replaces the one the manifest names, so none of the app's own
 * application start-up runs for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckPositionAdapterTest {

    @Test
    public void selectionMovesOnlyToANewRowInsideTheList() {
        PhotoFormatAdapter adapter = new PhotoFormatAdapter(new ArrayList<>(Arrays.asList("jpg", "png", "webp")));
        // At the start, row 0 is already checked, since checkData gives "jpg". Moving to row 0 is
        // therefore expected to report no change, and 3 is one past the last of three rows.
        assertFalse(adapter.updateCheckPosition(0));
        assertFalse(adapter.updateCheckPosition(3));
        assertEquals("jpg", adapter.checkData());
        assertTrue(adapter.updateCheckPosition(2));
        assertEquals("webp", adapter.checkData());
        // The checked index 2 lies past the new single-row list, and the test expects checkData to
        // give null there rather than a stale value.
        adapter.setList(new ArrayList<>(Arrays.asList("jpg")));
        assertNull(adapter.checkData());
    }

    @Test
    public void onlyTheSelectedRowShowsSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        PhotoDpiAdapter adapter = new PhotoDpiAdapter(new ArrayList<>(Arrays.asList("72", "300", "600")));
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // The check is set before measure and layout, so every row is bound for the first time
        // with position 1 already checked.
        adapter.updateCheckPosition(1);
        // Exact 480×800 bounds leave room for all three rows to be laid out as children 0 to 2,
        // which the loop reads by child index.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 800);
        List<Boolean> selected = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            selected.add(recyclerView.getChildAt(i).findViewById(R.id.tv_specs).isSelected());
        }
        assertEquals(Arrays.asList(false, true, false), selected);
        // The row's item view is itself the TextView, and the bound value "300" is expected to
        // show with a dpi suffix.
        assertEquals("300dpi", ((TextView) recyclerView.getChildAt(1)).getText().toString());
    }
}
