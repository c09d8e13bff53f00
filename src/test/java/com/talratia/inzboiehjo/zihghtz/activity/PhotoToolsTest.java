/*
 * Drives each photo tool end to end as a VIP user. The photo is picked in SelectPhotoActivity,
 * whose "position" extra chooses the tool (0 size, 2 dpi, 3 format, 4 rotate, 5 compress). The
 * tool's options are then set, and the result is saved through PaySavePhotoActivity. Each test
 * then inspects the single saved file's dimensions, header bytes or pixels. The refusal tests
 * start the size, format and compress tools directly with a "path" extra. In each, a press of save
 * must give the expected tip and open nothing.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static com.talratia.inzboiehjo.zihghtz.activity.ToolsTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.doris.media.picker.result.contract.MediaPickerContract;
import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;

/** A tool from SelectPhotoActivity to the file a VIP saves, and the tools' checks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoToolsTest {

    /**
     * Every test starts with a freshly registered VIP user, so the pay screen offers saving
     * without a watermark.
     */
    @Before
    public void vipUser() throws Exception {
        login(true);
    }

    /** SelectPhotoActivity at position: pick the photo, "next"; the tool it opens. */
    private static <T extends Activity> T openTool(int position, String path, Class<T> type) {
        SelectPhotoActivity select = start(SelectPhotoActivity.class,
                new Intent(App.getContext(), SelectPhotoActivity.class).putExtra("position", position));
        // Pressing add records a start-for-result for the picker, which is answered here with the
        // photo's path instead of running a real picker.
        click(select, R.id.ivAddPhoto);
        ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(select).getNextStartedActivity(); // the picker is listed as started too: saveThroughPay waits for the next one
        // The picker's reply carries the path inside a one-element string array under the picker
        // library's extra key.
        shadowOf(select).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaPickerContract.EXTRA_PATHS, new String[]{path}));
        idle();
        // The save button here acts as "next"; next() checks that the tool started is of the
        // expected class and starts it.
        click(select, R.id.save);
        return next(select, type);
    }

    /** The pay/save screen the tool opened: a VIP saves without watermark; the file it wrote. */
    private static File saveThroughPay(Activity tool) throws Exception {
        // The tool saves asynchronously, so this polls until it has started another activity.
        waitFor(() -> shadowOf(tool).peekNextStartedActivity() != null);
        PaySavePhotoActivity pay = next(tool, PaySavePhotoActivity.class);
        // Waits until the pay screen has loaded its preview, before the save button is pressed.
        waitFor(() -> ((ImageView) pay.findViewById(R.id.show_img)).getDrawable() != null);
        // For a VIP the save button shows and the watermark option is hidden.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ivSave).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ivWatermark).getVisibility());
        click(pay, R.id.ivSave);
        waitFor(pay::isFinishing);
        // Exactly one file must be in the save directory; it is the result that the caller
        // inspects.
        assertEquals(1, saved().length);
        return saved()[0];
    }

    private static void type(Activity activity, int id, Object text) {
        ((EditText) activity.findViewById(id)).setText(String.valueOf(text));
    }

    private static boolean near(int color, int expected) {
        // Compares only the red and blue channels, since the test colors have no green. The
        // tolerance is a summed difference under 40, which allows for resampling and encoding: for
        // example, red 230 against 255 with blue 10 against 0 gives 35.
        return Math.abs(Color.red(color) - Color.red(expected)) + Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
    }

    @Test
    public void resizeSavesTheAskedSize() throws Exception {
        // Source is 200 × 100, red in its top-left quarter.
        ModifyPhotoSizeActivity tool = openTool(0, photo(200, 100, false), ModifyPhotoSizeActivity.class);
        type(tool, R.id.etWidth, "80");
        type(tool, R.id.etHeight, "40");
        click(tool, R.id.ivSave);
        Bitmap out = BitmapFactory.decodeFile(saveThroughPay(tool).getPath());
        assertEquals(80, out.getWidth());
        assertEquals(40, out.getHeight());
    }

    @Test
    public void dpiIsWrittenIntoTheFile() throws Exception {
        ModifyPhotoDpiActivity tool = openTool(2, photo(200, 100, false), ModifyPhotoDpiActivity.class);
        // List item 4 is the choice this test expects to produce 300 dpi.
        clickItem(tool, R.id.rvPhotoDpi, 4);
        click(tool, R.id.ivSave);
        // Eighteen bytes cover the JPEG start, the APP0 marker and length, "JFIF", the version,
        // the units byte and both densities.
        byte[] head = new byte[18];
        try (FileInputStream in = new FileInputStream(saveThroughPay(tool))) {
            assertEquals(18, in.read(head));
        }
        // In a JFIF header, "JFIF" starts at offset 6 and the units byte at 13, where 1 means dots
        // per inch.
        assertEquals("JFIF", new String(head, 6, 4, "US-ASCII"));
        assertEquals(1, head[13]);
        // Each density is a big-endian 16-bit value, built from a high byte and a low byte each
        // masked to 0–255.
        assertEquals(300, (head[14] & 0xFF) << 8 | head[15] & 0xFF);
        assertEquals(300, (head[16] & 0xFF) << 8 | head[17] & 0xFF);
    }

    @Test
    public void formatConvertsToBmp() throws Exception {
        ModifyPhotoFormatActivity tool = openTool(3, photo(200, 100, false), ModifyPhotoFormatActivity.class);
        // List item 4 is the choice this test expects to produce BMP.
        clickItem(tool, R.id.rvPhotoFormat, 4);
        click(tool, R.id.ivSave);
        File out = saveThroughPay(tool);
        byte[] magic = new byte[2];
        try (FileInputStream in = new FileInputStream(out)) {
            assertEquals(2, in.read(magic));
        }
        assertTrue(out.getName().endsWith(".bmp"));
        // BMP files start with the ASCII bytes "BM".
        assertEquals("BM", new String(magic, "US-ASCII"));
        Bitmap bmp = BitmapFactory.decodeFile(out.getPath());
        // Exact equality works because BMP stores pixels losslessly: (10,10) lies in the red
        // quarter (x < 100, y < 50), and (150,80) lies in the blue part.
        assertEquals(RED, bmp.getPixel(10, 10));
        assertEquals(BLUE, bmp.getPixel(150, 80));
    }

    @Test
    public void rotateLeftThenMirrorSavesThatOrientation() throws Exception {
        PhotoRotateActivity tool = openTool(4, photo(200, 100, false), PhotoRotateActivity.class);
        // After each click the loop waits until the preview holds a new Bitmap object, so the
        // mirror acts on the already rotated image.
        for (int id : new int[]{R.id.ivLeft, R.id.ivHorizontal}) {
            ImageView image = tool.findViewById(R.id.show_img);
            Bitmap before = ((BitmapDrawable) image.getDrawable()).getBitmap();
            click(tool, id);
            waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap() != before);
        }
        // In this tool the top bar's right image starts the save.
        click(tool, R.id.top_bar_right_image);
        Bitmap out = BitmapFactory.decodeFile(saveThroughPay(tool).getPath());
        // Rotating a quarter turn swaps 200 × 100 to 100 × 200.
        assertEquals(100, out.getWidth());
        assertEquals(200, out.getHeight());
        // the red top-left quarter turned to the bottom left, then mirrored to the bottom right
        assertTrue(near(out.getPixel(75, 150), RED));
        assertTrue(near(out.getPixel(25, 150), BLUE) && near(out.getPixel(75, 50), BLUE));
    }

    @Test
    public void compressStaysWithinTheAskedSize() throws Exception {
        // Random pixels compress poorly, so the source file is large and leaves room between the
        // tool's minimum and the file size.
        String path = photo(300, 300, true);
        PhotoCompressActivity tool = openTool(5, path, PhotoCompressActivity.class);
        EditText min = tool.findViewById(R.id.etMinSize);
        // The tool fills in its reachable minimum in KB asynchronously.
        waitFor(() -> min.length() > 0);
        // Asks for the midpoint between that minimum and the file's size in KB; for example, a
        // minimum of 20 and a 100 KB file give 60.
        long max = (Long.parseLong(min.getText().toString()) + new File(path).length() / 1024) / 2;
        type(tool, R.id.etMaxSize, max);
        click(tool, R.id.ivSave);
        File out = saveThroughPay(tool);
        // The bound is in KB, so it is compared against max × 1024 bytes; an empty file would not
        // count as a result.
        assertTrue(out.length() <= max * 1024 && out.length() > 0);
    }

    private static void assertRefused(Activity tool, String tip) {
        click(tool, R.id.ivSave);
        // The tip is read through toast(), so an empty text means a toast was shown with empty
        // text.
        assertEquals(tip, toast());
        // A refusal must start no activity, which includes the pay screen.
        assertNull(shadowOf(tool).getNextStartedActivity());
    }

    @Test
    public void resizeAndFormatRefuseWhatTheyCannotDo() throws Exception {
        String path = photo(200, 100, false);
        ModifyPhotoSizeActivity size = start(ModifyPhotoSizeActivity.class,
                new Intent(App.getContext(), ModifyPhotoSizeActivity.class).putExtra("path", path));
        // 201 is one more than the source width of 200; the next case uses 101 against the height
        // of 100.
        type(size, R.id.etWidth, "201");
        type(size, R.id.etHeight, "100");
        assertRefused(size, "宽度不要超过原图宽度");
        type(size, R.id.etWidth, "200");
        type(size, R.id.etHeight, "101");
        assertRefused(size, "高度不要超过原图高度");
        // An empty width is expected to give a tip with empty text.
        type(size, R.id.etWidth, "");
        assertRefused(size, "");
        ModifyPhotoFormatActivity format = start(ModifyPhotoFormatActivity.class,
                new Intent(App.getContext(), ModifyPhotoFormatActivity.class).putExtra("path", path));
        // Item 2 is the format the test expects to match the PNG source.
        clickItem(format, R.id.rvPhotoFormat, 2);
        assertRefused(format, "格式与原图一致，不需要转换");
    }

    @Test
    public void compressRefusesBoundsOutsideWhatItCanReach() throws Exception {
        String path = photo(300, 300, true);
        PhotoCompressActivity tool = start(PhotoCompressActivity.class,
                new Intent(App.getContext(), PhotoCompressActivity.class).putExtra("path", path));
        EditText min = tool.findViewById(R.id.etMinSize);
        waitFor(() -> min.length() > 0);
        // Both values are whole KB, so each boundary below is set one KB past it.
        long smallest = Long.parseLong(min.getText().toString()), fileKb = new File(path).length() / 1024;
        // The cases run in order on one screen, and each case leaves the fields as the next case
        // expects. First the maximum is empty, then the minimum.
        type(tool, R.id.etMaxSize, "");
        assertRefused(tool, "请输入最大文件大小");
        type(tool, R.id.etMinSize, "");
        assertRefused(tool, "请输入最小文件大小");
        // A minimum one KB above the maximum.
        type(tool, R.id.etMinSize, smallest + 2);
        type(tool, R.id.etMaxSize, smallest + 1);
        assertRefused(tool, "最大值不能低于最小值");
        // A minimum one KB below the smallest reachable size.
        type(tool, R.id.etMinSize, smallest - 1);
        assertRefused(tool, "最小不能低于" + smallest);
        type(tool, R.id.etMinSize, smallest);
        // A maximum one KB above the source file's size.
        type(tool, R.id.etMaxSize, fileKb + 1);
        assertRefused(tool, "最大不能高于文件大小：" + fileKb);
    }
}
