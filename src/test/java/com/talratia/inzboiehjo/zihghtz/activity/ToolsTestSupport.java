/*
 * Static helpers shared by the tools, pay and records tests, all run on Robolectric's main looper.
 * idle() and waitFor() run posted work and poll for async results. photo() writes generated PNGs,
 * and login() registers and signs in a user against the StandIns backend through RxHttp. start(),
 * next(), the click helpers and toast() drive screens and read their tips. saved() lists the app's
 * save directory.
 */
package com.talratia.inzboiehjo.zihghtz.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talratia.inzboiehjo.zihghtz.App;
import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ApiModel;
import com.talratia.inzboiehjo.zihghtz.manager.UserManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;
import java.util.function.BooleanSupplier;

import rxhttp.wrapper.param.RxHttp;
import stubs.server.StandIns;

/** What the tools, pay and records tests share: waiting, photos, users and clicks. */
final class ToolsTestSupport {
    /**
     * Fully opaque colors that both photo() and the pixel checks use.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 × 50 ms, about 15 seconds, letting background work progress between
        // main-looper runs.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // A last run and a hard assertion make a timeout fail the test instead of letting it go
        // on.
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /** A PNG photo: red top-left quarter on blue, or (noisy) random pixels that compress badly. */
    static String photo(int width, int height, boolean noisy) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int[] pixels = new int[width * height];
        // The fixed seed gives the same noise, and so the same file size, on every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // i % width is the x coordinate and i / width the y; for 200 × 100 the red area is x <
            // 100 and y < 50.
            boolean quarter = i % width < width / 2 && i / width < height / 2;
            // Setting the top byte forces full alpha, so random pixels are never transparent.
            pixels[i] = noisy ? random.nextInt() | 0xFF000000 : quarter ? RED : BLUE;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // The nanosecond suffix keeps files from one test from overwriting each other.
        File file = new File(App.getContext().getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Registers a new user with the backend stand-in and logs them in; vip: marked VIP, then refreshed. */
    static void login(boolean vip) throws Exception {
        StandIns.start();
        // Clears earlier backend state, so each login registers a fresh account.
        StandIns.reset();
        // Granting this permission lets the app write saved files during tests.
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ApiModel answer = RxHttp.postForm("api/doRegisterOnNew").add("username", "13800000000")
                .add("pwd", "123456").add("loginType", "1").asClass(ApiModel.class).blockingFirst();
        // Stores the returned user locally, which makes the app treat them as logged in.
        UserManager.getInstance().saveUser(answer.getObj());
        if (vip) {
            StandIns.markVip("13800000000", true);
            // The local user only learns of VIP status after a refresh, which is asynchronous,
            // hence the wait.
            UserManager.getInstance().refreshUserInfo();
            waitFor(() -> UserManager.getInstance().isVip());
        }
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs the lifecycle through resume; the idle then runs anything it posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's list, so each call sees the
        // next started activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void clickItem(Activity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        // The row must be laid out; otherwise the holder is null and this throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Clicks the view with the given id, or else the text, in the dialog shown last. */
    static void clickInDialog(Dialog dialog, int id, String text) {
        // An id of 0 switches to a search of the window's views for a matching text.
        View view = id != 0 ? dialog.findViewById(id) : find(dialog.getWindow().getDecorView(), text);
        view.performClick();
        idle();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        // Depth-first search that returns the first match; it returns null if no TextView carries
        // the text.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The text of the last toast, plain or the app's own (ToastUtil). */
    static String toast() {
        // Null when no toast has been shown since the last reset.
        if (ShadowToast.getLatestToast() == null) return null;
        View view = ShadowToast.getLatestToast().getView();
        // A toast with a view is the app's custom one with a message field; otherwise the plain
        // toast text is used.
        return view != null ? ((TextView) view.findViewById(R.id.msg_dismiss_tv)).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }

    static File[] saved() {
        // Lists the directory the app saves results to; the pay tests expect it to hold exactly
        // one file.
        return new File(App.getContext().getSavePath()).listFiles();
    }
}
