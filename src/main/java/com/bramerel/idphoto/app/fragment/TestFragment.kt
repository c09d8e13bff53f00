/*
 * Test screen with four buttons that launch a media picker, each with its own limits and a
 * distinct request code. The launcher is registered in onAttach, which runs before initView wires
 * up the buttons. The result callback uses the returned request code to choose which snackbar
 * message to show, and it ignores results whose isPicker is false.
 */
package com.bramerel.idphoto.app.fragment

import android.content.Context
import androidx.activity.result.ActivityResultLauncher
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import kotlinx.android.synthetic.main.fragment_test.*

class TestFragment : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_test
    }

    // Assigned in onAttach, which runs before any button can be clicked.
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>
    override fun initView() {
        topBar.setTitle(R.string.app_name)
        btn_picker1.setOnClickListener {
            // Request code 1 uses the picker's default parameters.
            pickerMedia.launch(MediaPickerParameter().requestCode(1))
        }

        btn_picker2.setOnClickListener {
            // Allows up to 9 images.
            pickerMedia.launch(MediaPickerParameter().max(9).requestCode(2))
        }

        btn_picker3.setOnClickListener {
            // Asks for videos, between 2 and 9 of them.
            pickerMedia.launch(MediaPickerParameter().video().min(2).max(9).requestCode(3))
        }

        btn_picker4.setOnClickListener {
            // Asks for audio files, between 2 and 9 of them, with a span count of 1.
            pickerMedia.launch(MediaPickerParameter().audio().min(2).max(9).spanCount(1).requestCode(4))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // AndroidX requires registerForActivityResult to be called before the fragment is started,
        // and onAttach comes early enough to meet that.
        pickerMedia = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                // These codes match the ones set by the buttons. Any other code produces no
                // message.
                when (result.requestCode) {
                    1 -> {
                        //单选图片
                        showSnackbar(topBar, result.firstPath)
                    }
                    2 -> {
                        //多选图片
                        showSnackbar(topBar, "选择了${result.size()}张图片")
                    }

                    3 -> {
                        //选择视频
                        showSnackbar(topBar, "选择了${result.size()}个视频")
                    }
                    4 -> {
                        //选择音频
                        showSnackbar(topBar, "选择了${result.size()}个音频")
                    }
                }
            }
        }
    }
}
