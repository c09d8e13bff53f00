/*
 * Home screen that lists hot ID-photo specs from a bundled JSON asset and sends taps to feature
 * activities. The five category buttons open AllggActivity with an index from 0 to 4. The
 * background and clothes buttons instead set pendingRequestCode and call onResumeAfterReturn,
 * which posts a media-picker launch carrying that code. The picker result is dispatched on the
 * same code: 1 opens ChangePicBgActivity and 4 opens ChangeClothesActivity, each given the first
 * picked path. After each posted run the code is reset to -1, so a later onResumeAfterReturn does
 * not reopen the picker.
 */
package com.bramerel.idphoto.app.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.activity.AllggActivity
import com.talratia.inzboiehjo.zihghtz.activity.ChangeClothesActivity
import com.talratia.inzboiehjo.zihghtz.activity.ChangePicBgActivity
import com.talratia.inzboiehjo.zihghtz.activity.GuideOperateActivity
import com.talratia.inzboiehjo.zihghtz.activity.PhotographActivity
import com.talratia.inzboiehjo.zihghtz.ad.AdFragment
import com.talratia.inzboiehjo.zihghtz.adapter.HotSpecsAdapter
import com.talratia.inzboiehjo.zihghtz.model.IdPhotoModel
import com.talratia.inzboiehjo.zihghtz.util.AssetReader
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import org.jetbrains.anko.support.v4.startActivity
import kotlin.concurrent.thread

class HomeFragment : AdFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_home
    /**
     * -1 means no picker is pending; the click handlers set 1 or 4.
     */
    private var pendingRequestCode = -1
    /**
     * Assigned in initView by registerForActivityResult, which has to happen before
     * onResumeAfterReturn launches it.
     */
    private lateinit var pickerMedia: ActivityResultLauncher<MediaPickerParameter>

    /**
     * A subclass keeps the generic ArrayList<IdPhotoModel> type for Gson, because a plain class
     * literal loses the type argument.
     */
    class PhotoListTypeToken : TypeToken<ArrayList<IdPhotoModel>>()

    private fun openPhotograph(idPhotoModel: IdPhotoModel) {
        PhotographActivity.start(mContext, idPhotoModel)
    }

    private fun initClickListeners() {
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivChangeBg).setOnClickListener {
            // Sets the code and then reuses onResumeAfterReturn, so a button tap and a return to
            // the screen share one launch path.
            pendingRequestCode = 1
            onResumeAfterReturn()
        }
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivChangeClothes).setOnClickListener {
            pendingRequestCode = 4
            onResumeAfterReturn()
        }

        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivInchPhoto).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivVisa).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivExam).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivGather).setOnClickListener(this)
        requireView().findViewById<QMUIAlphaImageButton>(R.id.ivCertificate).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.banner).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.ivSpecsMore).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
    }

    override fun initView() {
        // 初始化点击监听器
        initClickListeners()
        requireView().findViewById<RecyclerView>(R.id.rv1).layoutManager =
            LinearLayoutManager(mActivity)
        // The asset's JSON array is parsed into IdPhotoModel objects through the type token and
        // shown in a vertical list.
        val jsonStr = AssetReader.readAssetText("json/idphoto7.json")
        val list: ArrayList<IdPhotoModel> =
            Gson().fromJson(jsonStr, PhotoListTypeToken().type)
        val adapter = HotSpecsAdapter(list)
        requireView().findViewById<RecyclerView>(R.id.rv1).adapter = adapter
        // A row tap opens PhotographActivity for the spec at that position.
        adapter.setOnItemClickListener { _, _, pos ->
            openPhotograph(adapter.getItem(pos))
        }
        // Results are ignored when isPicker is false or when the request code is neither 1 nor 4.
        pickerMedia = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker) {
                when (result.requestCode) {
                    1 -> {
                        startActivity<ChangePicBgActivity>("path" to result.firstPath)
                    }

                    4 -> {
                        // The background thread immediately posts back to the UI thread, so the
                        // activity is still started on the main thread.
                        thread {
                            requireActivity().runOnUiThread {
                                ChangeClothesActivity.start(mContext, result.firstPath)
                            }
                        }
                    }

                }

            }
        }
    }

    /**
     * `when` compares the clicked view with each freshly looked-up view; View equality is
     * identity. tv_search and ivSpecsMore share one branch that opens the full list.
     */
    override fun onClick(v: View?) {
        when (v) {
            requireView().findViewById<QMUIAlphaImageButton>(R.id.ivInchPhoto) -> {
                AllggActivity.launch(mContext, 0)
            }

            requireView().findViewById<QMUIAlphaImageButton>(R.id.ivVisa) -> {
                AllggActivity.launch(mContext, 1)
            }

            requireView().findViewById<QMUIAlphaImageButton>(R.id.ivExam) -> {
                AllggActivity.launch(mContext, 2)
            }

            requireView().findViewById<QMUIAlphaImageButton>(R.id.ivGather) -> {
                AllggActivity.launch(mContext, 3)
            }

            requireView().findViewById<QMUIAlphaImageButton>(R.id.ivCertificate) -> {
                AllggActivity.launch(mContext, 4)
            }

            requireView().findViewById<TextView>(R.id.tv_search),
            requireView().findViewById<ImageView>(R.id.ivSpecsMore) -> {
                AllggActivity.start(mContext)
            }

            requireView().findViewById<ImageView>(R.id.banner) -> {
                GuideOperateActivity.start(mContext)
            }
        }
    }

    /**
     * Returns early when nothing is pending. Otherwise the launch is posted through tv_search, and
     * the code stays set until that posted block runs. Example: a tap on ivChangeBg sets 1, the
     * post launches the picker with requestCode(1), the result opens ChangePicBgActivity, and the
     * code returns to -1. A code of 3 skips the launch but is still reset.
     */
    override fun onResumeAfterReturn() {
        super.onResumeAfterReturn()
        if (pendingRequestCode == -1) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_search).post {
            if (pendingRequestCode != 3) {
                pickerMedia.launch(
                    MediaPickerParameter().requestCode(pendingRequestCode)
                )
            }
            pendingRequestCode = -1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
