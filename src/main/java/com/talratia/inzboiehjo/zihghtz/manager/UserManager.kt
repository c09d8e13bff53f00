/*
 * One lazily built instance holds the account in memory. It mirrors the account as Gson JSON under
 * the "user" preference, read back when the instance is first built. saveUser, logout and a
 * successful refreshUserInfo each end in a UserEvent, so screens listening on the EventBus can
 * update.
 */
package com.talratia.inzboiehjo.zihghtz.manager

import android.content.Context
import com.google.gson.Gson
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ApiModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.UserEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.greenrobot.eventbus.EventBus
import rxhttp.wrapper.param.RxHttp

/**
 * The signed-in user, kept in the app's preferences as the backend returned it. Every change
 * posts a UserEvent.
 */
class UserManager private constructor() {
    private val prefs = App.getContext().getSharedPreferences("user", Context.MODE_PRIVATE)
    /**
     * Null means signed out; isLogin, getUserId and isVip all read this field.
     */
    private var user: User? = prefs.getString("user", null)?.let { Gson().fromJson(it, User::class.java) }

    fun saveUser(user: User) {
        this.user = user
        // apply writes in the background; the in-memory field is already current for readers.
        prefs.edit().putString("user", Gson().toJson(user)).apply()
        EventBus.getDefault().post(UserEvent())
    }

    fun getCurrentUser(): User = user ?: User()

    fun getUserId(): String = user?.userId ?: ""

    fun isLogin(): Boolean = user != null

    fun isVip(): Boolean = user?.isVip == 1

    fun getUserDesc(): String = if (isVip()) "尊贵的VIP会员" else "普通用户"

    fun getVipDesc(): String {
        // An empty end time reads as a permanent membership; any other value is shown after the
        // expiry label as it came.
        val endTime = user?.vipEndTime.orEmpty()
        return if (endTime.isEmpty()) "永久会员" else "会员到期：$endTime"
    }

    /** Asks the backend for the current account, keeping the password that was saved with it. */
    fun refreshUserInfo() {
        val current = user ?: return
        RxHttp.postForm("api/getUserInfo").add("userId", current.userId)
            .asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Drops the answer if the user logged out, or another account signed in, while the
                // request ran.
                if (it.code == 200 && user?.userId == it.obj.userId) {
                    it.obj.password = current.password
                    saveUser(it.obj)
                }
            }, { it.printStackTrace() })
    }

    fun logout() {
        user = null
        prefs.edit().remove("user").apply()
        EventBus.getDefault().post(UserEvent())
    }

    companion object {
        private val INSTANCE by lazy { UserManager() }

        @JvmStatic
        fun getInstance(): UserManager = INSTANCE
    }
}
