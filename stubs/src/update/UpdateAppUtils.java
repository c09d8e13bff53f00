// Stand-in for UpdateAppUtils (not served by a registry): shows the update dialog (title, content,
// an update button that opens the APK URL with ACTION_VIEW, cancel unless forced) over the
// current Activity, which init(Application) tracks.
package update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

import model.UpdateConfig;

/**
 * Keeps a weak reference to the most recently created or resumed Activity. update() then shows an
 * AlertDialog over that Activity on the main thread, and its update button opens apkUrl with
 * ACTION_VIEW.
 */
public class UpdateAppUtils {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private String apkUrl = "";
    private String title = "";
    private String content = "";
    private UpdateConfig updateConfig = new UpdateConfig();

    public static UpdateAppUtils getInstance() {
        return new UpdateAppUtils();
    }

    /** Tracks the resumed Activity, over which update() shows its dialog. */
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle state) { current = new WeakReference<>(activity); }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { current = new WeakReference<>(activity); }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (current.get() == activity) current = new WeakReference<>(null);
            }
        });
    }

    public UpdateAppUtils apkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public UpdateAppUtils updateTitle(String title) {
        this.title = title;
        return this;
    }

    public UpdateAppUtils updateContent(String content) {
        this.content = content;
        return this;
    }

    public UpdateAppUtils updateConfig(UpdateConfig updateConfig) {
        this.updateConfig = updateConfig;
        return this;
    }

    /** Shows the dialog on the main thread; nothing when no Activity is showing. */
    public void update() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show();
        } else {
            new Handler(Looper.getMainLooper()).post(this::show);
        }
    }

    private void show() {
        final Activity activity = current.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setCancelable(!updateConfig.force)
                .setPositiveButton("立即更新", null);
        if (!updateConfig.force) {
            builder.setNegativeButton("取消", null);
        }
        final AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // This stub only hands the APK URL to whichever app handles ACTION_VIEW, unlike
            // UpdateAppUtils, which downloads the APK itself.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
            if (!updateConfig.alwaysShowDownLoadDialog) {
                dialog.dismiss();
            }
        });
    }
}
