// Stand-in for the media picker's MediaPickerContract (com.doris.media.picker, not served by a
// registry): launches MediaPickerActivity with a MediaPickerParameter; the result Intent carries
// the picked paths (String[] extra "paths") and the request code (int extra "requestCode").
package com.doris.media.picker.result.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.ui.MediaPickerActivity;

import java.util.Arrays;
import java.util.Collections;

public class MediaPickerContract extends ActivityResultContract<MediaPickerParameter, MediaPickerResult> {
    public static final String EXTRA_PARAMETER = "parameter";
    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_REQUEST_CODE = "requestCode";

    /** The request code of the last launch, for results that do not carry one. */
    private int lastRequestCode;

    @Override
    public Intent createIntent(Context context, MediaPickerParameter input) {
        MediaPickerParameter parameter = input == null ? new MediaPickerParameter() : input;
        lastRequestCode = parameter.requestCode;
        return new Intent(context, MediaPickerActivity.class).putExtra(EXTRA_PARAMETER, parameter);
    }

    @Override
    public MediaPickerResult parseResult(int resultCode, Intent intent) {
        if (intent == null) {
            return new MediaPickerResult(lastRequestCode, Collections.<String>emptyList());
        }
        int requestCode = intent.getIntExtra(EXTRA_REQUEST_CODE, lastRequestCode);
        String[] paths = intent.getStringArrayExtra(EXTRA_PATHS);
        if (resultCode != Activity.RESULT_OK || paths == null) {
            return new MediaPickerResult(requestCode, Collections.<String>emptyList());
        }
        return new MediaPickerResult(requestCode, Arrays.asList(paths));
    }
}
