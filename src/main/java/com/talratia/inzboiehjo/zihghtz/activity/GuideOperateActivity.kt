/*
 * Shows a fixed list of guide steps, each a caption with an image, in a vertical RecyclerView.
 * init fills the adapter from buildGuideSteps and registers the tv_copy child view, so tapping it
 * copies a download link and shows a toast. The back button closes the activity through
 * ClickThrottleListener with a 200 ms window.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.adapter.GuideOperateAdapter
import com.talratia.inzboiehjo.zihghtz.base.BaseActivity
import com.talratia.inzboiehjo.zihghtz.util.ToastUtil
import kotlinx.android.synthetic.main.activity_guide_operate.*
import org.jetbrains.anko.startActivity

class GuideOperateActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            context.startActivity<GuideOperateActivity>()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_guide_operate

    override fun init() {
        topBar.setTitle("")
        val backButton = topBar.addLeftBackImageButton()
        // backButton is also the throttle target, so the last-click time is stored on the same
        // view that receives the clicks.
        backButton.setOnClickListener(ClickThrottleListener(backButton, 200L, this))

        val adapter = GuideOperateAdapter()

        recyclerGuide.layoutManager = LinearLayoutManager(mContext)

        recyclerGuide.adapter = adapter
        adapter.setNewInstance(buildGuideSteps())
        // Child clicks reach the listener below only for registered ids, so tv_copy must be added
        // here for the copy handler to run.
        adapter.addChildClickViewIds(R.id.tv_copy)
        // The handler checks the view id again, so any other registered child id would be ignored
        // here.
        adapter.setOnItemChildClickListener { _, view, _ ->
            if (view.id == R.id.tv_copy) {
                App.getContext().copyText("http://www.cpta.com.cn/tooldown.html")
                ToastUtil.showInfoToast("")
            }
        }
    }

    /**
     * Builds the ten steps in display order. Each pair holds a caption and a mipmap image resource
     * id, and two captions embed the app name from string resources.
     */
    private fun buildGuideSteps(): ArrayList<Pair<String, Int>> {
        return arrayListOf(
            Pair("第一步：打开" + getString(R.string.app_name) + "，选择寸照或者一寸（需要留意官方的尺寸大小）", R.mipmap.operate_1),
            Pair("第二步：你可以选择图库选择照片，或者是直接使用拍摄上传图片。", R.mipmap.operate_2),
            Pair("第三步：进入相机导入，选择一张自己的拍摄的照片或直接使用`" + getString(R.string.app_name) + "", R.mipmap.operate_3),
            Pair("第四步：制作好之后，进入到当前页面，勾选购买协议后点击立即支付按钮，完成证件照制作。", R.mipmap.operate_4),
            Pair(
                "第五步：\n（1）复制当前链接到Windows电脑输入网址并打开\n（2）将页面下拉后，可以看到“照片处理工具”点击下载到自己的电脑",
                R.mipmap.operate_5
            ),
            Pair("第六步：点击下载后将会出现如上弹窗，我选择下载到某位置，选择完毕后，点击下载即可。", R.mipmap.operate_6),
            Pair("第七步：下载并解压到指定文件夹后。打开文件夹找到上图“照片处理工具”PS端审核。", R.mipmap.operate_7),
            Pair("第八步：打开后我们将看到如上页面，将保存到手机的证件照上传到电脑上。需要上传的证件照为白色背景，非白色背景的证件照将无法通过。", R.mipmap.operate_8),
            Pair("第九步：当前页面展示的为不合格照片。【PS：只要使用“照片处理工具”进行制作的照片基本都能够及格，需要按照指引进行拍摄。】", R.mipmap.operate_9),
            Pair("第十步：如上页面为通过样式，通过之后，点击页面的“保存照片文件”按钮将照片保存至电脑。将保存至电脑的图片再次上传即可完成。", R.mipmap.operate_10)
        )
    }
}
