// Stand-in for the media picker's MediaUtils (com.doris.media.picker, not served by a registry):
// makes saved files visible to gallery apps by scanning them with MediaScannerConnection.
package com.doris.media.picker.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaUtils {
    private MediaUtils() {
    }

    /** Scans the file, or every file under the folder, at path. */
    public static void refreshMedia(Context context, String path) {
        if (path == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        collect(new File(path), paths);
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(), paths.toArray(new String[0]), null, null);
        }
    }

    private static void collect(File file, List<String> out) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collect(child, out);
            }
        } else if (file.isFile()) {
            out.add(file.getAbsolutePath());
        }
    }
}
