/*
 * Drives a camera screen for taking an ID-style photo. It reads an IdPhotoModel from the launch
 * intent, builds a MagicCameraView2 inside fl_camera once camera permission is held, and wires
 * top-bar buttons for flash and camera switching. A capture goes from takePhoto to the take-photo
 * listener and then to cropAndSubmit, which cuts the frame to the band between the top bar and the
 * bottom panel, saves it and opens SuccessActivity. A gallery pick opens SuccessActivity directly.
 * Face-detection callbacks keep faceCount, which gates the shutter, and a grid of three outfit
 * sets lets the user overlay one image on the preview.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager

import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.BaseCheckPositionAdapter
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.ClickUtils
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import com.talratia.inzboiehjo.zihghtz.util.getClickTime
import com.talratia.inzboiehjo.zihghtz.util.setClickTime
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.permission.PermissionRequester
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.zero.magicshow.common.base.MagicBaseView
import com.zero.magicshow.core.widget.MagicCameraView2
import com.zero.magicshow.face.listener.FaceDetectListener
import kotlinx.android.synthetic.main.activity_photograph.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 拍照界面
 */
class PhotographActivity : AdActivity(), FaceDetectListener {
    /**
     * Assigned in init from the "IdPhotoModel" extra. init finishes the activity when the extra is
     * absent, so later code assumes this is set.
     */
    private lateinit var mIdPhotoModel: IdPhotoModel

    /**
     * Read from the "is_appearance" extra, default false. It picks which bottom panel is shown and
     * whose top edge ends the crop band.
     */
    private var isAppearance = false

    /**检测到的人脸数*/
    private var faceCount = 0


    /**
     * Puts only the "IdPhotoModel" extra, so a screen started here always has isAppearance false.
     */
    companion object Starter {
        fun start(
            context: Context,
            model: IdPhotoModel
        ) {
            context.startActivity<PhotographActivity>(
                "IdPhotoModel" to model
            )
        }
    }

    /**
     * A click passes only when more than delayMillis have gone by since the time stored on
     * targetView, or when targetView is Checkable. A passing click records the new time and asks
     * for camera permission.
     */
    class DebouncedClickListener(
        private val targetView: View,
        private val delayMillis: Long,
        private val activity: PhotographActivity
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            val currentTime = System.currentTimeMillis()
            // With 200 ms, clicks at t=1000 and t=1150 differ by 150, which is not above 200, so
            // the second is dropped.
            if (currentTime - targetView.getClickTime() > delayMillis || targetView is Checkable) {
                targetView.setClickTime(currentTime)
                // 处理权限
                activity.requestCameraPermission()
            }
        }

    }

    /**
     * Registered in init and launched from photographBtnClick. As a lateinit, it must be assigned
     * before the first album click.
     */
    private lateinit var mPickerMedia: ActivityResultLauncher<MediaPickerParameter>

    override val isStatusBarEnabled: Boolean
        get() = false

    override fun getLayoutId(): Int {
        return R.layout.activity_photograph
    }

    override fun init() {

        // A missing model ends the activity before any view is set up.
        val model = intent.getParcelableExtra<IdPhotoModel>("IdPhotoModel")
        if (model == null) {
            finish()
            return
        }
        mIdPhotoModel = model

        isAppearance = intent.getBooleanExtra("is_appearance", false)

        topBar.setTitle(mIdPhotoModel.title)
        //返回按钮
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        //切换摄像头按钮
        val rightCameraBtn = topBar.addRightImageButton(2131624200, 2131297400)

        // The camera view is built now only if permission is already granted. Otherwise
        // tvNoPermission stays visible, and tapping it requests permission, which calls initCamera
        // on grant.
        if (XXPermissions.isGranted(mContext, Manifest.permission.CAMERA)) {
            tvNoPermission.isVisible = false
            initCamera()
        } else {
            tvNoPermission.isVisible = true
        }
        // 使用防抖点击监听器
        tvNoPermission.setOnClickListener(DebouncedClickListener(tvNoPermission, 200L, this))


        //聚焦功能
        camera_focus_view.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Draws the focus ring at the touch point. onFocusComplete runs from the engine's
                // focus callback, and returning true consumes the touch.
                camera_focus_view.showFocus(event.x, event.y)

                cameraView?.cameraEngine2?.focusOnTouch(event.x, event.y) {
                    camera_focus_view.onFocusComplete()
                }
            }
            true
        }
        // rightLight is lateinit and is also used by the take-photo listener and the camera-switch
        // button, so it must be assigned here before those can run.
        rightLight = topBar.addRightImageButton(2131624224, 2131297399)
        // 闪光灯
        rightLight.setOnClickListener {
            if (!XXPermissions.isGranted(mContext, Manifest.permission.CAMERA)) {
                showTip(topBar, "")
                return@setOnClickListener
            }
            // isFrontCamera starts true, matching setIsBackCamera(false) in initCamera.
            if (isFrontCamera) {
                showTip(topBar, "请切换成后置摄像头支持补光灯")
            } else {
                // The selected state follows the engine's return value. When cameraView or its
                // engine is null, the button ends unselected.
                val flashOn = cameraView?.cameraEngine2?.setFlashlight(!rightLight.isSelected)
                rightLight.isSelected = flashOn ?: false
                if (rightLight.isSelected) {
                    rightLight.setImageResource(R.mipmap.ic_light_on)
                } else {
                    rightLight.setImageResource(R.mipmap.ic_light_off)
                }
            }
        }

        //切换摄像头
        rightCameraBtn.setOnClickListener {
            if (!XXPermissions.isGranted(mContext, Manifest.permission.CAMERA)) {
                showTip(topBar, "")
                return@setOnClickListener
            }
            // If the flash is on, it is first turned off through its own click handler.
            // isFrontCamera then takes switchCamera's result, defaulting to true when no view
            // exists.
            if (!ClickUtils.isFastClick()) {
                if (rightLight.isSelected) {
                    rightLight.performClick();
                }
                isFrontCamera = cameraView?.switchCamera() ?: true
            }
        }
        //图片选择
        mPickerMedia = registerForActivityResult(MediaPickerContract()) {
            // A gallery pick skips cropping and passes its first path straight to SuccessActivity.
            if (it.isPicker) {
                startActivity<SuccessActivity>(
                    "IdPhotoModel" to mIdPhotoModel,
                    "path" to it.firstPath
                )
            }
        }

        //不同模块,拍照界面不同UI显示
        if (isAppearance) {
            // The visible panel also decides the crop height in cropAndSubmit.
            cl1.visibility = View.GONE
            img_shape.visibility = View.GONE
            clt_ap.visibility = View.VISIBLE
        } else {
            clt_ap.visibility = View.GONE
            cl1.visibility = View.VISIBLE
            img_shape.visibility = View.VISIBLE
        }

        //初始化相关
        initRecycler()
    }

    /**
     * 照片剪裁
     */
    private fun cropAndSubmit(bitmap: Bitmap?) {
        // A null bitmap hides the loading state shown by the take-photo listener. UI work goes
        // through runOnUiThread so it works whichever thread delivers the bitmap.
        if (bitmap == null) {
            runOnUiThread {
                hideLoading()
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            }
            return
        }

        // scale maps screen pixels to bitmap pixels, assuming the bitmap spans the top bar's
        // width. For example, a 1080-wide bitmap with a 720-wide, 100-high top bar gives scale 1.5
        // and y=150. A panel top at 900 gives h=(900-100)*1.5=1200.
        val scale = bitmap.width.toFloat() / topBar.width
        var y = (topBar.height * scale).toInt()
        var h = (((if (isAppearance) clt_ap else cl1).y - topBar.height) * scale).toInt()
        // Each step lowers y+h by 2. With bitmap height 1300, y=150 and h=1200 make 1350, so 25
        // steps give y=125 and h=1175, which ends exactly at 1300.
        while (y + h > bitmap.height) {
            y--
            h--
        }
        // The crop keeps the full width, uses no matrix and turns filtering on.
        val croppedBitmap = Bitmap.createBitmap(
            bitmap,
            0,
            y,
            bitmap.width,
            h,
            null,
            true
        )
        // Saving runs on the listener's thread, and only the navigation is posted to the UI
        // thread.
        val path = ImageUtils.saveBitmap(
            mContext, croppedBitmap
        )
        runOnUiThread {
            hideLoading()
            startActivity<SuccessActivity>(
                "IdPhotoModel" to mIdPhotoModel,
                "path" to path
            )
        }
    }

    /**
     * Stays null until initCamera's posted block runs. Every use goes through ?., so flash, focus
     * and shutter actions before then do nothing.
     */
    private var cameraView: MagicCameraView2? = null

    private var isFrontCamera = true
        private set
    private lateinit var rightLight: QMUIAlphaImageButton

    /**
     * 初始化摄像头
     */
    private fun initCamera() {
        // post defers the work until fl_camera has been laid out, so the height/width ratio uses
        // real sizes. removeAllViews keeps a repeated call from stacking two previews.
        fl_camera.post {
            fl_camera.removeAllViews()
            cameraView = MagicCameraView2(this)
            cameraView?.setZOrderOnTop(false)
            cameraView?.setRatio(fl_camera.height.toFloat() / fl_camera.width)
            cameraView?.setIsBackCamera(false)
            cameraView?.setGLScaleType(MagicBaseView.ScaleType.CENTER_CROP)
            cameraView?.cameraEngine2?.setFaceDetectListener(this)
            // Resets the flash button and shows loading on the UI thread, then crops on the
            // listener's own thread.
            cameraView?.setTakePhotoListener { bitmap ->
                runOnUiThread {
                    rightLight.isSelected = false
                    rightLight.setImageResource(R.mipmap.ic_light_off)
                    showLoading()
                }
                cropAndSubmit(bitmap)
            }
            fl_camera.addView(cameraView)
        }
    }


    override fun onFaceDetected(isDetecting: Boolean, numOfFaces: Int) {
        // When detection isn't running, the count is forced to 1 so the shutter isn't blocked.
        // Otherwise 0 faces blocks capture in photographBtnClick.
        faceCount = if (isDetecting) numOfFaces else 1
    }


    /**
     * 权限申请
     */
    private fun requestCameraPermission() {
        // On denial the prompt stays visible. On grant it is hidden and the camera is built.
        PermissionRequester.request(
            this,
            "用于拍摄照片制作证件照。",
            object : PermissionRequester.PermissionCallback {
                override fun onDenied() {
                    tvNoPermission.isVisible = true
                }

                override fun onGranted() {
                    tvNoPermission.isVisible = false
                    initCamera()
                }

            },
            Manifest.permission.CAMERA
        )
    }

    /**
     * 拍照或从相册选择图片
     */
    fun photographBtnClick(v: View) {
        // qib_position toggles the outfit panel.
        if (v == qib_position) {
            if (clt_position.visibility == View.VISIBLE) {
                clt_position.visibility = View.GONE
            } else {
                clt_position.visibility = View.VISIBLE
            }
        } else if (v == qib_ablum || v == tv_pic) {
            clt_position.visibility = View.GONE
            mPickerMedia.launch(MediaPickerParameter())
        } else if (v == qib_photograph1 || v == qib_photograph) {
            // The camera permission is checked first, then the storage permission is requested.
            // Only after that grant, and with faceCount nonzero, is takePhoto called, and its
            // bitmap arrives in the listener set in initCamera.
            if (!XXPermissions.isGranted(mContext, Manifest.permission.CAMERA)) {
                showTip(topBar, "")
                return
            }
            PermissionRequester.request(mActivity,
                "用于保存拍摄的照片及制作的证件照。",
                object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        if (faceCount == 0) {
                            showTip(topBar, "未检测到人脸，请保持正脸看向镜头");
                            return
                        }

                        cameraView?.cameraEngine2?.takePhoto()

                    }

                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )

        } else if (v == qtv_woman) {
            // Each of the three tabs sets itself to full alpha, dims the others to 0.5, shows only
            // its own underline, and loads its set (0, 1 or 2).
            qtv_woman.alpha = 1f
            qtv_man.alpha = 0.5f
            qtv_child.alpha = 0.5f
            v_line_woman.visibility = View.VISIBLE
            v_line_man.visibility = View.INVISIBLE
            v_line_child.visibility = View.INVISIBLE
            loadDressImages(0)
        } else if (v == qtv_man) {
            qtv_woman.alpha = 0.5f
            qtv_man.alpha = 1f
            qtv_child.alpha = 0.5f
            v_line_woman.visibility = View.INVISIBLE
            v_line_child.visibility = View.INVISIBLE
            v_line_man.visibility = View.VISIBLE
            loadDressImages(1)
        } else if (v == qtv_child) {
            qtv_woman.alpha = 0.5f
            qtv_man.alpha = 0.5f
            qtv_child.alpha = 1f
            v_line_woman.visibility = View.INVISIBLE
            v_line_man.visibility = View.INVISIBLE
            v_line_child.visibility = View.VISIBLE
            loadDressImages(2)
        } else if (v == camera_focus_view) {
            clt_position.visibility = View.GONE
        }
    }

    /***
     * 配置服装位置等选择图片
     */

    private fun initRecycler() {
        // baseCheckPosition starts at -1, so no item shows qatv_choice. convert shows the mark
        // only where the item's looked-up position equals the checked one.
        dressAdapter =
            object : BaseCheckPositionAdapter<Int, BaseViewHolder>(R.layout.item_photograph_dress) {
                init {
                    baseCheckPosition = -1
                }

                override fun convert(holder: BaseViewHolder, item: Int) {
                    holder.setGone(R.id.qatv_choice, baseCheckPosition != getItemPosition(item))
                    holder.setImageResource(R.id.img_position, item)
                }
            }

        // A click acts only when updateCheckPosition reports a change. It then shows the chosen
        // image over the preview and hides the panel.
        dressAdapter.setOnItemClickListener { _, _, position ->
            if (dressAdapter.updateCheckPosition(position)) {
                img_position.visibility = View.VISIBLE
                clt_position.visibility = View.GONE
                img_position.setImageResource(dressAdapter.getItem(position))
            }
        }
        recycler_woman.layoutManager = GridLayoutManager(this, 3)
        recycler_woman.adapter = dressAdapter
        loadDressImages(0)
    }

    private lateinit var dressAdapter: BaseCheckPositionAdapter<Int, BaseViewHolder>

    /**
     * Builds three mipmap ids by name, so type 1 gives img_m0, img_m1 and img_m2, and any other
     * type than 0 or 1 uses the child set. getIdentifier returns 0 for a name it can't find.
     */
    private fun loadDressImages(type: Int) {
        val list = mutableListOf<Int>()

        val pattern = when (type) {
            0 -> "img_wm%d"    // 女装服装类型
            1 -> "img_m%d"    // 男装服装类型
            else -> "img_c%d"  // 儿童服装类型
        }
        for (i in 0..2) {
            val resName = String.format(pattern, i)
            val drawableId =
                resources.getIdentifier(resName, "mipmap", packageName)
            list.add(drawableId)
        }


        // The check is cleared before the new list is set, so a newly loaded set starts
        // unselected.
        dressAdapter.updateCheckPosition(-1)
        dressAdapter.setNewInstance(list)
    }

    /**
     * 关闭资源
     */
    override fun onDestroy() {
        super.onDestroy()
        // The preview is stopped before the camera is released. Both calls are skipped when the
        // camera was never created.
        cameraView?.cameraEngine2?.stopPreview()

        cameraView?.cameraEngine2?.releaseCamera()
    }

    /**
     * 事件总线监听
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // Only tag 10000 closes this screen, and other tags are ignored.
        if (event.tag == 10000) {
            finish()
        }
    }
}
