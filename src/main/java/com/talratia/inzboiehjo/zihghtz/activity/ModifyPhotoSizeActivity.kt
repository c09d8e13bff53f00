/*
 * Lets the user type a new width and height for an image and, after validating both, passes the
 * path and the two numbers to PaySavePhotoActivity. init rejects a missing or empty path.
 * setupView then loads a full-size preview, reads the original dimensions into sizeArr and adds
 * two text watchers that mirror both fields into tvTargetInch. savePhoto depends on sizeArr, which
 * setupView fills, so the save listener is attached only after setupView has run. An EventBus
 * event with tag 10001 closes the screen.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.model.SavePhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import java.io.File
import kotlinx.android.synthetic.main.activity_modify_photo_size.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class ModifyPhotoSizeActivity : AdActivity() {
    private var mPicturePath = ""
    /**
     * Holds the original width at index 0 and the height at index 1, as read by the bounds checks
     * and the info text. Being lateinit, it must be assigned in setupView before savePhoto runs.
     */
    private lateinit var sizeArr: IntArray

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { onBackClick(it) }
        this.mPicturePath = intent.getStringExtra("path") ?: ""
        if (mPicturePath.isEmpty()) {
            finish()
            return
        }
        setupView()
        ivSave.setOnClickListener { onSaveClick(it) }
    }

    private fun savePhoto() {
        val widthStr = etWidth.text.toString()
        val heightStr = etHeight.text.toString()
        // toIntOrNull turns non-numeric or overflowing input into 0, so inputs such as "abc", "0"
        // and "-5" are all rejected here. That guarantees the later toInt calls cannot throw.
        if (widthStr.isEmpty() || (widthStr.toIntOrNull() ?: 0) <= 0) {
            //长度不合法
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            return
        }
        if (heightStr.isEmpty() || (heightStr.toIntOrNull() ?: 0) <= 0) {
            //长度不合法
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            return
        }
        // Each dimension is bounded only if the array holds it. For example, with sizeArr = [800,
        // 600], a width of 1024 is refused while 800 passes.
        if (sizeArr.isNotEmpty()) {
            if (widthStr.toInt() > sizeArr[0]) {
                //长度不合法
                Toast.makeText(this, "宽度不要超过原图宽度", Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (sizeArr.size >= 2) {
            if (heightStr.toInt() > sizeArr[1]) {
                //长度不合法
                Toast.makeText(this, "高度不要超过原图高度", Toast.LENGTH_SHORT).show()
                return
            }
        }
        // Both strings have already passed the checks above, so these toInt calls are safe to
        // make.
        PaySavePhotoActivity.start(
            mContext,
            SavePhotoModel(mPicturePath, widthStr.toInt(), heightStr.toInt())
        )
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSaveClick(view: View) {
        savePhoto()
    }

    @SuppressLint("")
    private fun setupView() {
        //读取图片
        Glide.with(mContext).load(mPicturePath)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .into(show_img)
        //宽高
        sizeArr = ImageUtils.getImageSize(mPicturePath)
        //大小
        val outImageFile = File(mPicturePath)
        // Concatenates the file size, original width, original height and file suffix with no
        // separators between them.
        tvImageInfo.text =
            "${FileUtils.getFileSize(outImageFile)}${sizeArr[0]}${sizeArr[1]}${
                FileUtils.getFileSuffix(
                    outImageFile
                )
            }"
        //修改大小
        etWidth.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Each watcher rebuilds the same text from the changed field's new text plus the other
            // field's current text, so tvTargetInch shows both values whichever field is edited.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                tvTargetInch.text = "$s${etHeight.text}"
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        etHeight.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Here s is the height's new text, so the width stays first, matching the order
                // used by the other watcher.
                tvTargetInch.text = "${etWidth.text}$s"
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_modify_photo_size
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        when (event.tag) {
            // Tag 10001 finishes this screen; other tags are ignored.
            10001 -> {
                finish()
            }
        }
    }

    companion object Launcher {
        /**
         * Sends the path under the "path" key that init reads back.
         */
        fun start(context: Context, photoPath: String) {
            context.startActivity<ModifyPhotoSizeActivity>("path" to photoPath)
        }
    }
}
