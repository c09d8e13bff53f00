/*
 * Robolectric tests of the home tab. The first checks that the hot-spec list shows seven specs and
 * that tapping one starts PhotographActivity with that spec. The second checks that the background
 * and clothes buttons open the media picker with their own request codes, and that a picked path
 * opens the matching screen. The static helpers host the fragment, tap a view and lay out a list
 * row, and are public for use elsewhere.
 */
package com.bramerel.idphoto.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.activity.ChangeClothesActivity;
import com.talratia.inzboiehjo.zihghtz.activity.ChangePicBgActivity;
import com.talratia.inzboiehjo.zihghtz.activity.PhotographActivity;
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The hot specs from json/idphoto7.json; the home's picker buttons. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** The home tab in a host screen, as the main screen shows it. */
    public static AppCompatActivity home() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow attaches the fragment synchronously; the idle then runs anything it posted
        // while starting.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /** Taps a home view and returns the screen it starts. */
    public static Intent tap(AppCompatActivity host, int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the tap started nothing.
        return shadowOf(host).getNextStartedActivity();
    }

    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // A fixed 480x800 px measure and layout make the RecyclerView bind the row, so its view
        // holder can be found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aHotSpecOpensThePhotographWithThatSpec() {
        AppCompatActivity host = home();
        RecyclerView rv = host.findViewById(R.id.rv1);
        assertEquals(7, rv.getAdapter().getItemCount());
        View item = row(rv, 3);
        assertEquals("国家公务员考试", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // Row 3 shows its electronic size in pixels and its print size in millimetres.
        assertEquals("295x413px", ((TextView) item.findViewById(R.id.tv_electronic)).getText().toString());
        assertEquals("25x35mm", ((TextView) item.findViewById(R.id.tv_print)).getText().toString());

        item.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PhotographActivity.class.getName(), next.getComponent().getClassName());
        // The spec travels as a Parcelable under the key "IdPhotoModel".
        IdPhotoModel spec = next.getParcelableExtra("IdPhotoModel");
        assertEquals("国家公务员考试", spec.getTitle());
        assertEquals(413, spec.getElectronicHeight());
        assertEquals("考试", spec.getTypeName());
    }

    @Test
    public void backgroundAndClothesButtonsPickAPhotoAndOpenTheirScreen() throws Exception {
        AppCompatActivity host = home();
        Class<?>[] screens = {ChangePicBgActivity.class, ChangeClothesActivity.class};
        int[] buttons = {R.id.ivChangeBg, R.id.ivChangeClothes};
        for (int i = 0; i < 2; i++) {
            Intent picker = tap(host, buttons[i]);
            MediaPickerParameter parameter = (MediaPickerParameter) picker.getSerializableExtra(MediaPickerContract.EXTRA_PARAMETER);
            // The background button asks for request code 1 and the clothes button for 4.
            assertEquals(i == 0 ? 1 : 4, parameter.requestCode);
            // Feeds back a picker result carrying one path, as the picker would on success.
            shadowOf(host).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(MediaPickerContract.EXTRA_PATHS, new String[] {"/sdcard/p" + i + ".jpg"}));
            Intent next = null;
            // Polls for up to 100 rounds of 20 ms, about 2 s, idling the looper each time, because
            // the next screen may start only after the result has been handled.
            for (int t = 0; t < 100 && next == null; t++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(host).getNextStartedActivity();
            }
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("/sdcard/p" + i + ".jpg", next.getStringExtra("path"));
        }
        // A cancelled pick opens nothing.
        Intent picker = tap(host, R.id.ivChangeBg);
        // A cancelled result with no data must start nothing.
        shadowOf(host).receiveResult(picker, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }
}
