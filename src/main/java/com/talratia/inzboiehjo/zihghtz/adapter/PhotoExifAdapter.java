/*
 * Shows EXIF fields as editable rows and collects the edits into one PhotoExifInfo, which callers
 * read through getPhotoExifInfo or replace through setPhotoExifInfo. Each bind fills in the row
 * text and attaches a text watcher only once the field gains focus. That watcher routes the new
 * text through saveInfo using the row's position. The watcher is stored as the view's tag so that
 * the next bind of a recycled view can detach it.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.talratia.inzboiehjo.zihghtz.R;
import com.talratia.inzboiehjo.zihghtz.model.ExifInfo;
import com.talratia.inzboiehjo.zihghtz.model.PhotoExifInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

public class PhotoExifAdapter extends BaseQuickAdapter<ExifInfo, BaseViewHolder> {

    private PhotoExifInfo photoExifInfo = new PhotoExifInfo();

    public PhotoExifAdapter( List<ExifInfo> data) {
        super(R.layout.item_photo_exif, data);
    }

    public PhotoExifInfo getPhotoExifInfo() {
        return photoExifInfo;
    }

    /**
     * The row position picks the field, so the order of the data list must match cases 0 to 8.
     * Other positions are ignored.
     */
    public void saveInfo(String content, int position) {
        switch (position) {
            case 0:
                photoExifInfo.setTag_address(content);
                break;
            case 1:
                photoExifInfo.setTag_datetime(content);
                break;
            case 2:
                photoExifInfo.setTag_model(content);
                break;
            case 3:
                photoExifInfo.setTag_make(content);
                break;
            case 4:
                photoExifInfo.setTag_iso_speed(content);
                break;
            case 5:
                photoExifInfo.setTag_white_balance(content);
                break;
            case 6:
                photoExifInfo.setTag_exposure_time(content);
                break;
            case 7:
                // The flash field is stored as a flag. Text containing the checked character
                // becomes "1", and anything else becomes "0".
                photoExifInfo.setTag_flash(content.contains("开") ? "1" : "0");
                break;
            case 8:
                photoExifInfo.setTag_focal_length(content);
                break;
        }
    }

    public void setPhotoExifInfo(PhotoExifInfo photoExifInfo) {
        this.photoExifInfo = photoExifInfo;
    }

    @Override
    protected void convert(BaseViewHolder holder, ExifInfo item) {
        // a recycled view still carries the watcher of its previous item
        EditText recycledEditText = holder.getView(R.id.tv_value);
        if (recycledEditText.getTag() instanceof TextWatcher) {
            recycledEditText.removeTextChangedListener((TextWatcher) recycledEditText.getTag());
        }
        holder.setText(R.id.tv_title, item.getTitle());
        // The old watcher is already removed at this point, so filling in this value does not save
        // it into the previous item's field. A literal "null" string is shown as empty.
        holder.setText(R.id.tv_value, item.getValue().equals("null") ? "" : item.getValue());
        int position = getItemPosition(item);
        EditText editText = holder.getView(R.id.tv_value);
        editText.setEnabled(item.isEdit());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saveInfo(s.toString(), position);
            }
        };
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Removing the watcher before adding it keeps repeated focus from stacking
                // duplicate watchers on the field.
                if (hasFocus) {
                    //获取焦点时添加监听事件
                    editText.removeTextChangedListener(watcher);
                    editText.addTextChangedListener(watcher);
                    editText.setTag(watcher);
                }
            }
        });
    }
}
