// Stand-in for the media picker's result (com.doris.media.picker, not served by a registry):
// the request code of the launch and the picked paths.
package com.doris.media.picker.result;

import java.util.ArrayList;
import java.util.List;

public class MediaPickerResult {
    private final int requestCode;
    private final List<String> paths;

    public MediaPickerResult(int requestCode, List<String> paths) {
        this.requestCode = requestCode;
        this.paths = new ArrayList<>(paths);
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** True when something was picked. */
    public boolean isPicker() {
        return !paths.isEmpty();
    }

    /** The first picked path, or "" when nothing was picked. */
    public String getFirstPath() {
        return paths.isEmpty() ? "" : paths.get(0);
    }

    public int size() {
        return paths.size();
    }
}
