/*
 * Builds a profile screen with a header line showing the current user's name or a sign-in prompt,
 * a VIP entry, and a RecyclerView menu whose rows are integer ids that one click listener
 * dispatches on. Actions that need an account send a logged-out user to LoginCodeActivity instead,
 * and only the VIP path passes true. A UserEvent delivered on the main thread re-runs
 * refreshUserInfo, so the header follows login changes. A main-looper Handler started at the end
 * of init re-posts itself every 3 s, and once the reminder row has been tapped it pushes the
 * queried message count into the adapter; onDestroy cancels it.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import com.talratia.inzboiehjo.zihghtz.activity.AboutUsActivity
import com.talratia.inzboiehjo.zihghtz.activity.PrivacyActivity
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.ad.RecommendSwitch
import com.talratia.inzboiehjo.zihghtz.adapter.LoginMineAdapter
import com.talratia.inzboiehjo.zihghtz.notice.MsgNoticeManager
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.UserEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineActivity : AdActivity() {
    /**
     * Keyed by view id and filled lazily by findViewCached. Only non-null lookups are stored, so
     * an id missing from the layout is searched again on every call.
     */
    var viewCache: MutableMap<Int, View?> = LinkedHashMap()
    private lateinit var mAdapter: LoginMineAdapter
    /**
     * Set only by the reminder row's click and never reset here, so once it is true every later
     * handler tick queries the count.
     */
    private var reminderSent = false

    // Polls the message count every 3 seconds once a reminder has been sent
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // isInitialized is needed because mAdapter is lateinit and assigned in init, and
            // reading it earlier would throw.
            if (reminderSent && this@MineActivity::mAdapter.isInitialized) {
                MsgNoticeManager.getInstance().queryMsgNum {
                    mAdapter.updateMsgNum(it)
                }
            }
            // This reschedules on every message, so once started the loop keeps running every 3 s
            // until onDestroy; it only queries after reminderSent is set.
            sendEmptyMessageDelayed(258, 3000)
        }
    }

    override fun getLayoutId(): Int {
        return 2131493016
    }

    //刷新用户信息
    private fun refreshUserInfo() {
        if (UserManager.getInstance().isLogin()) {
            val user = UserManager.getInstance().getCurrentUser()
            // Login type "1" shows the account username. Any other value, null included, shows the
            // nickname.
            if ("1" == user.getLoginType()) {
                (findViewCached(R.id.tv_personal) as TextView).setText(user.getUsername())
            } else {
                (findViewCached(R.id.tv_personal) as TextView).setText(user.getNickName())
            }
        } else {
            (findViewCached(R.id.tv_personal) as TextView).setText("登录/注册")
        }
    }

    /**
     * A logged-in user opens UserActivity. Otherwise the login screen opens with false, while
     * openVipPage below passes true.
     */
    private fun openUserPage() {
        if (UserManager.getInstance().isLogin()) {
            startActivity<UserActivity>()
        } else {
            LoginCodeActivity.start(this, false)
        }
    }

    private fun openVipPage() {
        if (UserManager.getInstance().isLogin()) {
            startActivity<VipCenterActivity>()
        } else {
            LoginCodeActivity.start(this, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserInfo()
    }

    /**
     * The header is filled before the listeners are set. The adapter is built before the handler's
     * first message is posted, so the poll never meets an unassigned adapter unless the flag is
     * set.
     */
    override fun init() {
        refreshUserInfo()
        (findViewCached(R.id.tv_personal) as TextView).setOnClickListener {
            openUserPage()
        }
        (findViewCached(R.id.iv_vip) as TextView).setOnClickListener {
            openVipPage()
        }

        // Menu entries, identified by their icon resource ids
        val list = mutableListOf(2131624237, 2131624192, 2131624196,
                2131624197, 2131624198)

        // The recommendation row exists only when opNoticeState is true. Its id records the
        // switch: 2131624195 while recommendations are on, 2131624194 while off.
        if (RecommendSwitch.opNoticeState()) {
            if (RecommendSwitch.isRecommendOpen()) {
                list.add(2131624195)
            } else {
                list.add(2131624194)
            }
        }

        mAdapter = LoginMineAdapter(list)

        // Dispatch goes by the row's id, not its position, so reordering the list needs no change
        // here. Ids without a branch do nothing.
        mAdapter.setOnItemClickListener { _, _, position ->
            when (mAdapter.getItem(position)) {
                2131624237 -> {
                    openUserPage()
                }
                2131624192 -> {
                    startActivity<AboutUsActivity>()
                }
                2131624196 ->{
                    if (UserManager.getInstance().isLogin()) {
                        // Only a logged-in user sends a reminder. Setting reminderSent then arms
                        // the poll, whose next tick is at most 3 s away.
                        MsgNoticeManager.getInstance().sendReminder()
                        reminderSent = true
                    } else {
                        LoginCodeActivity.start(mActivity, false)
                    }
                }
                2131624197 -> {
                    PrivacyActivity.start(mActivity,0)
                }
                2131624198 -> {
                    PrivacyActivity.start(mActivity,1)
                }
                 // Both ids share this branch. The row is rewritten in place to the opposite id
                 // and the stored switch is flipped, so taps alternate. For example, open becomes
                 // row 2131624194 with the switch false.
                 2131624195,2131624194->{
                     if (RecommendSwitch.isRecommendOpen()) {
                         mAdapter.setData(position,2131624194)
                         RecommendSwitch.setRecommendOpen(false)
                         Toast.makeText(this,"个性化推荐已关闭",Toast.LENGTH_SHORT).show()
                     }else{
                         mAdapter.setData(position,2131624195)
                         RecommendSwitch.setRecommendOpen(true)
                         Toast.makeText(this,"个性化推荐已开启",Toast.LENGTH_SHORT).show()
                     }
                }
            }
        }

        (findViewCached(R.id.recycler_mine) as RecyclerView).layoutManager = LinearLayoutManager(this)
        ((findViewCached(R.id.recycler_mine) as RecyclerView).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        (findViewCached(R.id.recycler_mine) as RecyclerView).adapter = mAdapter
        // Only this first message is posted from outside. handleMessage schedules every later one.
        handler.sendEmptyMessageDelayed(258, 3000)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing every pending message stops the self-rescheduling loop, so no tick reaches the
        // adapter after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 获取View
     *
     * @param key key
     * @return View
     */
    fun findViewCached(key: Int): View? {
        var findView = viewCache.get(key)
        if (findView == null) {
            findView = findViewById<View>(key)
            if (findView != null)
                viewCache.put(key, findView)
        }
        return findView
    }
}
