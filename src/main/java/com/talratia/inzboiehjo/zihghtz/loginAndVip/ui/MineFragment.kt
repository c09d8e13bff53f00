/*
 * Shows a profile page as a fragment. Besides the name, it switches the avatar, description, VIP
 * tag, VIP text and button label between guest, logged-in and VIP states. Each logged-in refresh
 * also posts a VIP pricing request, and a reply with code 200 is stored in VipConfigHolder.
 * initView registers for events, fills the header, wires the two header blocks and builds the
 * id-keyed menu, which puts a record entry first. The same 3 s main-looper poll updates the
 * message count after a reminder is sent. onDestroyView cancels the poll and empties the view
 * cache, because cached views belong to the destroyed hierarchy.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import com.talratia.inzboiehjo.zihghtz.activity.AboutUsActivity
import com.talratia.inzboiehjo.zihghtz.activity.PrivacyActivity
import com.talratia.inzboiehjo.zihghtz.activity.RecordActivity
import com.talratia.inzboiehjo.zihghtz.ad.RecommendSwitch
import com.talratia.inzboiehjo.zihghtz.adapter.LoginMineAdapter
import com.talratia.inzboiehjo.zihghtz.notice.MsgNoticeManager
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.UserEvent
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipConfigModel
import com.talratia.inzboiehjo.zihghtz.util.VipConfigHolder
import com.qmuiteam.qmui.widget.QMUIFontFitTextView
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import com.rxjava.rxlife.RxLife

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class MineFragment : BaseFragment() {

    /**
     * Holds views of one view hierarchy only. onDestroyView clears it so a recreated view is never
     * served views from the old one. Null lookups are not stored.
     */
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()
    private lateinit var mAdapter: LoginMineAdapter
    /**
     * Lives on the fragment, not the view, so it survives view recreation. After initView runs
     * again, the first tick queries at once if a reminder was already sent.
     */
    private var reminderSent = false

    // Polls the message count every 3 seconds once a reminder has been sent
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // isInitialized guards the lateinit, since reading mAdapter before initView assigns
            // it would throw.
            if (reminderSent && this@MineFragment::mAdapter.isInitialized) {
                MsgNoticeManager.getInstance().queryMsgNum {
                    mAdapter.updateMsgNum(it)
                }
            }
            // This reschedules on every message, so once started the loop keeps running every 3 s
            // until the view is destroyed; it only queries after reminderSent is set.
            sendEmptyMessageDelayed(258, 3000)
        }
    }

    override fun getLayoutId(): Int {
        return 2131493016
    }

    /**
     * Shared by the logged-in non-VIP branch and the guest branch, so both reset the tag, the
     * button text and the VIP description in the same way.
     */
    private fun showNonVipState() {
        (findViewCached(R.id.ivVipTag) as ImageView).visibility = View.GONE
        (findViewCached(R.id.iv_vip) as TextView).text = "开通会员"
        (findViewCached(R.id.tvVipDesc) as QMUIFontFitTextView).text = getString(2131820841)
    }

    //刷新用户信息
    private fun refreshUserInfo() {
        // Every view that the other branch changes is set explicitly in each branch. Visibility,
        // avatar and texts are therefore correct whichever state came before.
        if (UserManager.getInstance().isLogin()) {
            val user = UserManager.getInstance().getCurrentUser()
            if ("1" == user.getLoginType()) {
                (findViewCached(R.id.tv_personal) as TextView).setText(user.getUsername())
            } else {
                (findViewCached(R.id.tv_personal) as TextView).setText(user.getNickName())
            }
            (findViewCached(R.id.tvDesc) as TextView).visibility = View.VISIBLE
            (findViewCached(R.id.tvClickLogin) as TextView).visibility = View.GONE
            (findViewCached(R.id.ivHead) as QMUIRadiusImageView2).setImageResource(2131624014)
            (findViewCached(R.id.ivHeadBorder) as QMUIRadiusImageView2).visibility = View.VISIBLE
            (findViewCached(R.id.tvDesc) as TextView).text = UserManager.getInstance().getUserDesc()
            // A VIP user gets the tag and the VIP description. A vipType of "0" gives the button a
            // different label from every other type, null included.
            if (UserManager.getInstance().isVip()) {
                (findViewCached(R.id.ivVipTag) as ImageView).visibility = View.VISIBLE
                (findViewCached(R.id.tvVipDesc) as QMUIFontFitTextView).text = UserManager.getInstance().getVipDesc()
                if (TextUtils.equals("0", user.getVipType())) {
                    (findViewCached(R.id.iv_vip) as TextView).text = "会员中心"
                } else {
                    (findViewCached(R.id.iv_vip) as TextView).text = "开通会员"
                }
            } else {
                showNonVipState()
            }
            // Runs on every logged-in refresh, including each UserEvent, so each such event starts
            // a new request.
            fetchVipConfig()
        } else {
            (findViewCached(R.id.tv_personal) as TextView).text = getString(2131820842)
            (findViewCached(R.id.ivHead) as QMUIRadiusImageView2).setImageResource(2131624230)
            (findViewCached(R.id.ivHeadBorder) as QMUIRadiusImageView2).visibility = View.GONE
            (findViewCached(R.id.tvClickLogin) as TextView).visibility = View.VISIBLE
            (findViewCached(R.id.tvDesc) as TextView).visibility = View.GONE
            // A guest always gets the non-VIP look, whatever VIP data the user manager might hold.
            showNonVipState()
        }
    }

    private fun openUserPage() {
        if (UserManager.getInstance().isLogin()) {
            requireActivity().startActivity<UserActivity>()
        } else {
            LoginCodeActivity.start(context, false)
        }
    }

    private fun openVipPage() {
        if (UserManager.getInstance().isLogin()) {
            requireActivity().startActivity<VipCenterActivity>()
        } else {
            LoginCodeActivity.start(context, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserInfo()
    }

    /**
     * Registering for events first means a UserEvent arriving during setup still refreshes the
     * header.
     */
    override fun initView() {
        registerEventBus()
        refreshUserInfo()
        (findViewCached(R.id.viewUserInfo) as ConstraintLayout).setOnClickListener {
            openUserPage()
        }
        (findViewCached(R.id.viewVip) as ConstraintLayout).setOnClickListener {
            openVipPage()
        }

        // Menu entries, identified by their icon resource ids
        val list = mutableListOf(2131624193, 2131624237,
                2131624192, 2131624196,
                2131624197, 2131624198)
        // The recommendation row is added only when opNoticeState is true. Its id records the
        // switch: 2131624195 while on, 2131624194 while off.
        if (RecommendSwitch.opNoticeState()) {
            if (RecommendSwitch.isRecommendOpen()) {
                list.add(2131624195)
            } else {
                list.add(2131624194)
            }
        }

        mAdapter = LoginMineAdapter(list)
        // Dispatch goes by the row's id, not its position, so the extra leading record entry
        // shifts positions without breaking any branch.
        mAdapter.setOnItemClickListener { _, _, position ->

            when (mAdapter.getItem(position)) {
                2131624193 -> {
                    RecordActivity.start(mContext)
                }
                2131624237 -> {
                    openUserPage()
                }
                2131624192 -> {
                    requireActivity().startActivity<AboutUsActivity>()
                }
                2131624196 -> {
                    // A logged-out user is sent to login with false and the poll stays unarmed.
                    // After a successful send, the next tick, within 3 s, queries the count.
                    if (UserManager.getInstance().isLogin()) {
                        MsgNoticeManager.getInstance().sendReminder()
                        reminderSent = true
                    } else {
                        LoginCodeActivity.start(mContext, false)
                    }
                }
                2131624197 -> {
                    PrivacyActivity.start(activity, 0)
                }
                2131624198 -> {
                    PrivacyActivity.start(activity, 1)
                }
                // Both ids share this branch. The row is replaced in place with the opposite id
                // and the switch is stored, so repeated taps alternate between the two states.
                2131624195, 2131624194 -> {
                    if (RecommendSwitch.isRecommendOpen()) {
                        mAdapter.setData(position, 2131624194)
                        RecommendSwitch.setRecommendOpen(false)
                        Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                    } else {
                        mAdapter.setData(position, 2131624195)
                        RecommendSwitch.setRecommendOpen(true)
                        Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        (findViewCached(R.id.recycler_mine) as RecyclerView).layoutManager = LinearLayoutManager(context)
        ((findViewCached(R.id.recycler_mine) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (findViewCached(R.id.recycler_mine) as RecyclerView).adapter = mAdapter
        // Starts the poll for this view. handleMessage re-posts every 3 s until onDestroyView
        // removes the messages.
        handler.sendEmptyMessageDelayed(258, 3000)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // initView starts the poll again with the next view.
        handler.removeCallbacksAndMessages(null)
        // Clearing the cache here means the next view's lookups go to the new hierarchy.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns null when the fragment has no view. Callers cast the result with a non-null as, so
     * they must run while the view exists.
     */
    fun findViewCached(key: Int): View? {
        var findView = viewCache.get(key)
        if (findView == null) {
            findView = view?.findViewById<View>(key)
            if (findView != null)
                viewCache.put(key, findView)
        }
        return findView
    }

    /**
     * The login check repeats the caller's condition and keeps a logged-out call from sending a
     * request. RxLife.toMain ties the subscription to this fragment and delivers the result on the
     * main thread.
     */
    private fun fetchVipConfig() {
        if (!UserManager.getInstance().isLogin()) return
        RxHttp.postForm("api/queryVipPriceByKey").apply {
            add("key", "YOUR_VIP_CONFIG_KEY")
            add("userId", UserManager.getInstance().getUserId())
            add("isNewOld", 1)
            add("bullet", "welcome_page")
        }.asClass(VipConfigModel::class.java)
                .to(RxLife.toMain(this))
                .subscribe { onVipConfigLoaded(it) }
    }

    /**
     * Only code 200 replaces the held config. Any other code leaves the earlier value in
     * VipConfigHolder unchanged.
     */
    private fun onVipConfigLoaded(model: VipConfigModel) {
        if (model.getCode() == 200) {
            VipConfigHolder.vipConfig = model
        }
    }

}
