package com.talratia.inzboiehjo.zihghtz;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;

import org.litepal.LitePal;

import java.io.File;

import rxhttp.wrapper.param.RxHttp;
import update.UpdateAppUtils;

/**
 * The application: initialises the ORM and the backend's base URL (a setting in
 * R.string.api_base_url), and owns the folders the app writes to.
 */
public class App extends Application {
    private static App instance;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LitePal.initialize(this);
        RxHttp.setBaseUrl(getString(R.string.api_base_url));
        UpdateAppUtils.init(this);
    }

    private String dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** Where saved photos land. */
    public String getSavePath() {
        return dir(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
    }

    /** Edited pictures kept for the records. */
    public String getImagePath() {
        return dir(getFilesDir(), "image");
    }

    /** Intermediate files of a screen, deleted when it closes. */
    public String getCachePath() {
        return dir(getCacheDir(), "cache");
    }

    /** Converted photos waiting to be saved. */
    public String getCacheTempPath() {
        return dir(getCacheDir(), "temp");
    }

    /** Downloaded fonts. */
    public String getFontDir() {
        return dir(getFilesDir(), "font");
    }

    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.app_name), text));
    }
}
