/*
 * Checks that PhotoExifActivity shows the EXIF tags of a JPEG, writes edited tags back into the
 * file, and turns a typed address into GPS tags. photo() writes a small JPEG with known tags, and
 * open() starts the activity on it. row() reads value fields from the two lists, rvBaseInfo and
 * rvDetail; editMode(), edit() and save() then drive an edit. Each test ends by re-reading the
 * file with ExifInterface. OnePlaceGeocoder replaces Geocoder in the third test, so an address
 * lookup and its reverse give fixed answers.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.adapter.PhotoExifAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Native graphics mode makes Bitmap.compress write real JPEG bytes, which ExifInterface can then
 * parse.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoExifActivityTest {

    /** The host's geocoder, knowing one place. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so a presence check does not skip the lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Any other name finds nothing; the "Nowhere" edit in the third test relies on this to
            // produce no GPS tags.
            if (!name.equals("The Bund, Shanghai")) return Collections.emptyList();
            Address address = new Address(Locale.US);
            address.setLatitude(31.5);
            address.setLongitude(121.25);
            return Collections.singletonList(address);
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            // Answers any coordinate with one address line built from the numbers as Java prints
            // doubles, so 31.5 and 121.25 give "Near 31.5,121.25".
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Near " + lat + "," + lng);
            return Collections.singletonList(address);
        }
    }

    private static String photo() throws IOException {
        // Every call writes the same cache file, so a later call overwrites any tags an earlier
        // save added.
        File file = new File(App.getContext().getCacheDir(), "exif.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The tags are added to the already-encoded JPEG, and saveAttributes rewrites the file
        // with them in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_MODEL, "OldModel");
        exif.setAttribute(ExifInterface.TAG_DATETIME, "2020:01:02 03:04:05");
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, "200"); // where cameras keep the ISO
        exif.setAttribute(ExifInterface.TAG_FLASH, "9"); // fired, forced on
        exif.saveAttributes();
        return file.getPath();
    }

    private static PhotoExifActivity open(String path) {
        // setup() runs the lifecycle through resume, and the "path" extra names the photo to load.
        PhotoExifActivity activity = Robolectric.buildActivity(PhotoExifActivity.class,
                new Intent(App.getContext(), PhotoExifActivity.class).putExtra("path", path)).setup().get();
        // Advancing the main looper's clock by 100 ms also runs posted and slightly delayed work,
        // such as list binding, before rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static TextView row(PhotoExifActivity activity, int list, int position) {
        RecyclerView rv = activity.findViewById(list);
        // The row must already be laid out; for an off-screen position the holder is null and this
        // call throws.
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_value);
    }

    private static void editMode(PhotoExifActivity activity) {
        activity.findViewById(R.id.ivExifEdit).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void edit(PhotoExifActivity activity, int position, String text) {
        // In edit mode the value view is an EditText, and it must be enabled; the assertion fails
        // if editMode() was not called first.
        EditText value = (EditText) row(activity, R.id.rvDetail, position);
        assertTrue(value.isEnabled());
        // The field is focused before the text is set, following a user's order of steps; the
        // second test shows this focus is what ties the field to its item.
        value.requestFocus();
        value.setText(text);
    }

    private static void save(PhotoExifActivity activity) {
        activity.findViewById(R.id.topbar_right_save).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The tags written into a JPEG show; model and time edited and saved are in the file. */
    @Test
    public void editedTagsAreWrittenBackIntoThePhoto() throws IOException {
        String path = photo();
        PhotoExifActivity activity = open(path);
        // Base rows: 0 is the file name, 1 is the size as width, two spaces, "x", two spaces,
        // height, and 3 is the upper-case format.
        assertEquals("exif.jpg", row(activity, R.id.rvBaseInfo, 0).getText().toString());
        assertEquals("64  x  48", row(activity, R.id.rvBaseInfo, 1).getText().toString());
        assertEquals("JPG", row(activity, R.id.rvBaseInfo, 3).getText().toString());
        // Detail rows as bound here: 1 is the date-time, 2 the model, 3 the make, 4 the ISO and 7
        // the flash.
        assertEquals("2020:01:02 03:04:05", row(activity, R.id.rvDetail, 1).getText().toString());
        assertEquals("OldModel", row(activity, R.id.rvDetail, 2).getText().toString());
        assertEquals("Maker", row(activity, R.id.rvDetail, 3).getText().toString());
        assertEquals("200", row(activity, R.id.rvDetail, 4).getText().toString());
        // Flash value 9 is shown as the app's own text rather than as the raw number.
        assertEquals("打开", row(activity, R.id.rvDetail, 7).getText().toString());

        editMode(activity);
        edit(activity, 1, "2021:06:15 10:20:30");
        edit(activity, 2, "NewModel");
        edit(activity, 4, "400");
        save(activity);

        ExifInterface exif = new ExifInterface(path);
        assertEquals("NewModel", exif.getAttribute(ExifInterface.TAG_MODEL));
        assertEquals("2021:06:15 10:20:30", exif.getAttribute(ExifInterface.TAG_DATETIME));
        // The make was not edited, so it must survive the rewrite unchanged.
        assertEquals("Maker", exif.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("400", exif.getAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY));
        // A successful save closes the screen.
        assertTrue(activity.isFinishing());
    }

    /** A row's field focused twice and then bound to another item saves nothing into its old item. */
    @Test
    public void aReboundRowKeepsNoWatcherOfItsOldItem() throws IOException {
        PhotoExifActivity activity = open(photo());
        editMode(activity);
        RecyclerView list = activity.findViewById(R.id.rvDetail);
        PhotoExifAdapter adapter = (PhotoExifAdapter) list.getAdapter();
        // Position 2 is the model row in the detail list.
        BaseViewHolder holder = (BaseViewHolder) list.findViewHolderForAdapterPosition(2);
        EditText value = holder.getView(R.id.tv_value);
        // Focusing, clearing and focusing again gives the field two chances to attach a listener
        // to the model item.
        value.requestFocus();
        value.clearFocus();
        value.requestFocus();
        // Rebinds the same holder to position 3, so its field now belongs to the maker item.
        adapter.onBindViewHolder(holder, 3); // the model's row view now shows the maker
        value.setText("Recycled");
        // Text typed after the rebind must not reach the model item, so the model keeps the value
        // it had in the file.
        assertEquals("OldModel", adapter.getPhotoExifInfo().getTag_model());
    }

    /** Address -> GPS tags -> shown on reopening; a later save (video ad) writes; no match, no GPS. */
    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void anAddressBecomesGpsTagsAndLaterSavesStillWrite() throws IOException {
        String path = photo();
        PhotoExifActivity first = open(path);
        editMode(first);
        // Row 0 of the detail list holds the address.
        edit(first, 0, "The Bund, Shanghai");
        save(first);
        ExifInterface exif = new ExifInterface(path);
        // Rationals give degrees, minutes and seconds: 31.5 is 31/1 degrees and 0.5 × 60 = 30/1
        // minutes, with zero seconds over 100. Likewise 121.25 gives 121 degrees and 0.25 × 60 =
        // 15 minutes.
        assertEquals("31/1,30/1,0/100", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        assertEquals("121/1,15/1,0/100", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));

        PhotoExifActivity second = open(path);
        // On reopening, the stored GPS tags are reverse-geocoded and shown in the address row.
        assertEquals("Near 31.5,121.25", row(second, R.id.rvDetail, 0).getText().toString());
        editMode(second);
        edit(second, 2, "ThirdModel");
        save(second);
        // The second save must still write the model after the earlier address save.
        assertEquals("ThirdModel", new ExifInterface(path).getAttribute(ExifInterface.TAG_MODEL));

        // This overwrites the same exif.jpg, so the check below runs on a fresh file with no GPS
        // tags.
        String plain = photo();
        PhotoExifActivity third = open(plain);
        editMode(third);
        edit(third, 0, "Nowhere");
        save(third);
        // An address the geocoder cannot resolve leaves the latitude tag unset.
        assertNull(new ExifInterface(plain).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
    }
}
