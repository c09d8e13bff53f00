/*
 * Hosts the three-tab main screen (home, tools, mine) and starts the startup requests. init sets
 * up the tabs and a non-swipeable pager, then refreshes user info, fetches switch values and
 * checks the app version. loadVipBanner runs only when the version check reports a code other than
 * 200. It skips VIP users and posts to the VIP card config endpoint. showVipBanner then loads the
 * returned image with Glide and opens VipDialog with a VipDialogCallback once the drawable is
 * ready.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.FragmentAdapter
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.bramerel.idphoto.app.fragment.HomeFragment
import com.bramerel.idphoto.app.fragment.ToolsFragment
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipCardConfigModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.MineFragment
import com.talratia.inzboiehjo.zihghtz.loginAndVip.ui.VipDialog
import com.talratia.inzboiehjo.zihghtz.util.CheckVersionUtils
import com.talratia.inzboiehjo.zihghtz.util.SwitchConfigManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_main.*
import rxhttp.wrapper.param.RxHttp

class MainActivity : AdActivity() {
    companion object {
        /**
         * 加载VIP配置图片，加载完成后弹出VipDialog
         */
        private fun MainActivity.showVipBanner(model: VipCardConfigModel) {
            // No dialog is shown if the code isn't 200 or the image URL is null or empty. The
            // dialog opens only after Glide delivers the drawable.
            if (model.code != 200) return
            val imageUrl = model.obj.imageUrl
            if (imageUrl.isNullOrEmpty()) return
            Glide.with(mContext)
                .load(model.obj.imageUrl)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        // this@showVipBanner is the MainActivity receiver, so the callback can
                        // start VipCenterActivity from it.
                        VipDialog.show(mContext, resource, VipDialogCallback(this@showVipBanner))
                    }
                    override fun onLoadCleared(placeholder: Drawable?) {}
                })
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun init() {
        overridePendingTransition(R.anim.act_open_enter, R.anim.act_open_exit)
        setupTabs()
        setupFragments()
        //获取用户信息
        UserManager.getInstance().refreshUserInfo()
        //获取开关配置
        SwitchConfigManager.fetchSwitchValues()
        //检测更新
        CheckVersionUtils.checkAppVersion {
            // A code of 200 from the version check skips the VIP banner request, and any other
            // code loads it.
            if (it != 200){
                loadVipBanner()
            }
        }
    }

    /**
     * 配置底部Tab
     */
    private fun setupTabs() {
        // 禁用ViewPager滑动切换
        pager.setSwipeable(false)

        // 10 sp converted to pixels, used as both the normal and the selected text size.
        val dimension = QMUIDisplayHelper.sp2px(this, 10)
        tabs.tabBuilder().apply {
            setSelectedIconScale(1f)
            setTextSize(dimension, dimension)
            // The first color is for the normal state and the second for the selected state.
            setColor(Color.parseColor("#999999"), Color.parseColor("#3D7BFF"))
            // Icon tinting is off, so the separate normal and selected drawables are shown as they
            // are.
            setDynamicChangeIconColor(false)
            skinChangeWithTintColor(false)

            // 配置Tab
            tabs.addTab(
                createTab(
                    this,
                    R.mipmap.guide_tab,
                    R.mipmap.ic_tab_guide_s,
                    ""
                )
            )
            tabs.addTab(
                createTab(
                    this,
                    R.mipmap.tools_tab,
                    R.mipmap.ic_tab_tools_s,
                    ""
                )
            )
            tabs.addTab(
                createTab(
                    this,
                    R.mipmap.my_tab,
                    R.mipmap.ic_tab_mine_s,
                    ""
                )
            )
            // Refreshes the tab segment after all three tabs are added.
            tabs.notifyDataChanged()

        }
    }

    /**
     * 创建Tab项
     *
     * @param builder         Tab构建器
     * @param unselectedResId 未选中状态图标
     * @param selectedResId   选中状态图标
     * @param title           标题
     */
    private fun createTab(
        builder: QMUITabBuilder,
        unselectedResId: Int,
        selectedResId: Int,
        title: String
    ): QMUITab {
        // One builder is reused for every tab. Each call overwrites the drawables and text before
        // build, so the shared settings from setupTabs carry over while the per-tab values change.
        return builder.run {
            val unselected = ContextCompat.getDrawable(this@MainActivity, unselectedResId)
            val selected = ContextCompat.getDrawable(this@MainActivity, selectedResId)
            setNormalDrawable(unselected)
            setSelectedDrawable(selected)
            setText(title)
            build(this@MainActivity)
        }

    }

    private fun setupFragments() {
        val fragmentList = arrayListOf<BaseFragment>(
            HomeFragment(),
            ToolsFragment(),
            MineFragment()
        )
        pager.adapter = FragmentAdapter(supportFragmentManager, fragmentList)
        // Keeps all three fragments alive off screen, so switching tabs doesn't recreate them.
        pager.offscreenPageLimit = fragmentList.size
        // false keeps the tabs added in setupTabs instead of building them from adapter titles.
        tabs.setupWithViewPager(pager, false)
    }

    override fun onResume() {
        super.onResume()
        // VIP用户清空bannerView（如果已有内容）
        if (UserManager.getInstance().isVip() && bannerView.childCount > 0) {
            bannerView.removeAllViews()
        }
    }

    private fun loadVipBanner() {
        // 已是付费会员时不展示入口
        if (UserManager.getInstance().isVip()) return

        val param = RxHttp.postForm("api/vip/queryVipCardConfig")
        param.add("key", "")
        // The response is parsed into VipCardConfigModel and delivered on the main thread, bound
        // to this activity's lifecycle by RxLife.
        param.asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe { model ->
                showVipBanner(model)
            }
    }
}
