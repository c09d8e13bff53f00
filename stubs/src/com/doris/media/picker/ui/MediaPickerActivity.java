// Stand-in for the media picker's screen (com.doris.media.picker, not served by a registry):
// a grid of the media of the asked type, from MediaStore and the app's own external folder
// (Pictures, Movies or Music); a tap picks (single choice) or toggles (multiple choice, then
// "完成" once at least min are chosen). Returns the paths as MediaPickerContract reads them.
package com.doris.media.picker.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.contract.MediaPickerContract;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MediaPickerActivity extends Activity {
    private static final int THUMB_SIZE = 240;

    private MediaPickerParameter parameter;
    private final List<String> items = new ArrayList<>();
    private final List<String> chosen = new ArrayList<>();
    private TextView title;
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameter = (MediaPickerParameter) getIntent().getSerializableExtra(MediaPickerContract.EXTRA_PARAMETER);
        if (parameter == null) {
            parameter = new MediaPickerParameter();
        }
        items.addAll(findMedia());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setPadding(24, 24, 24, 24);
        root.addView(title);
        GridView grid = new GridView(this);
        grid.setNumColumns(parameter.spanCount);
        adapter = new MediaAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onItemClick(items.get(position)));
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(v -> finishWith(chosen));
        done.setVisibility(parameter.max > 1 ? View.VISIBLE : View.GONE);
        root.addView(done);
        setContentView(root);
        updateTitle();
    }

    private void onItemClick(String path) {
        if (parameter.max <= 1) {
            List<String> one = new ArrayList<>();
            one.add(path);
            finishWith(one);
            return;
        }
        if (chosen.contains(path)) {
            chosen.remove(path);
        } else if (chosen.size() < parameter.max) {
            chosen.add(path);
        }
        adapter.notifyDataSetChanged();
        updateTitle();
    }

    private void updateTitle() {
        title.setText(items.isEmpty() ? "没有可选的文件" : "已选 " + chosen.size() + "/" + parameter.max);
        done.setEnabled(chosen.size() >= parameter.min);
    }

    private void finishWith(List<String> paths) {
        setResult(RESULT_OK, new android.content.Intent()
                .putExtra(MediaPickerContract.EXTRA_PATHS, paths.toArray(new String[0]))
                .putExtra(MediaPickerContract.EXTRA_REQUEST_CODE, parameter.requestCode));
        finish();
    }

    /** Paths of the asked type: MediaStore's (newest first), then the app's own folder. */
    private List<String> findMedia() {
        Uri uri;
        String folder;
        if (parameter.type == MediaPickerParameter.TYPE_VIDEO) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            folder = Environment.DIRECTORY_MOVIES;
        } else if (parameter.type == MediaPickerParameter.TYPE_AUDIO) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            folder = Environment.DIRECTORY_MUSIC;
        } else {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            folder = Environment.DIRECTORY_PICTURES;
        }
        Set<String> found = new LinkedHashSet<>();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    found.add(path);
                }
            }
        } catch (SecurityException noReadPermission) {
            // Without the read permission only the app's own folder is listed.
        }
        File dir = getExternalFilesDir(folder);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    found.add(file.getAbsolutePath());
                }
            }
        }
        return new ArrayList<>(found);
    }

    private class MediaAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(MediaPickerActivity.this);
            String path = items.get(position);
            cell.setText(new File(path).getName());
            cell.setSingleLine(true);
            cell.setPadding(8, 8, 8, 8);
            cell.setBackgroundColor(chosen.contains(path) ? Color.parseColor("#663F7CFF") : Color.TRANSPARENT);
            Bitmap thumb = parameter.type == MediaPickerParameter.TYPE_IMAGE ? thumbnail(path) : null;
            cell.setCompoundDrawablesWithIntrinsicBounds(null,
                    thumb == null ? null : new BitmapDrawable(getResources(), thumb), null, null);
            return cell;
        }
    }

    private static Bitmap thumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
