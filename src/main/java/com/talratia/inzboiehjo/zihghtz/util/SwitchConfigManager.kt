/*
 * Keeps server-side switch settings and checks the local VIP flag against the server.
 * fetchSwitchValues posts the app id and channel, and on a 200 response stores the data that
 * getPayReferer later reads. checkUserVip posts the current user id and logs the user out when the
 * server disagrees about VIP status or answers -1. Both handlers run on the main thread, and
 * neither request has an error consumer.
 */
package com.talratia.inzboiehjo.zihghtz.util

import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.entity.SwitchSetData
import com.talratia.inzboiehjo.zihghtz.entity.SwitchSetModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ApiModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User
import com.talratia.inzboiehjo.zihghtz.manager.UserManager

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

object SwitchConfigManager {
    /**
     * Null until a fetch returns code 200; a non-200 response keeps whatever was stored before.
     */
    private var switchData: SwitchSetData? = null

    @JvmStatic
    fun fetchSwitchValues() {
        val param = RxHttp.postForm("api/switch/getSwitchValueByParam")
        param.add("appid", "YOUR_APP_ID")
        param.add("channel", App.getContext().getString(2131820649))
        param.asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onSwitchResponse(it) }
    }

    private fun onSwitchResponse(it: SwitchSetModel) {
        if (it.code == 200) {
            switchData = it.data
        }
    }

    @JvmStatic
    fun checkUserVip() {
        val param = RxHttp.postForm("api/userIsVip")
        param.add("appid", "YOUR_APP_ID")
        param.add("userId", UserManager.getInstance().getUserId())
        param.asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onVipResponse(it) }
    }

    private fun onVipResponse(it: ApiModel) {
        if (it.code == 200) {
            val obj: User = it.obj
            // && binds tighter than ||, so logout happens when local is VIP but the server says 0,
            // or local is not VIP but the server says 1. Server values other than 0 or 1 never log
            // out.
            if (UserManager.getInstance().isVip() && obj.isVip == 0 || !UserManager.getInstance().isVip() && obj.isVip == 1
            ) {
                UserManager.getInstance().logout()
            }
        } else if (it.code == -1) {
            UserManager.getInstance().logout()
        }
    }

    fun getPayReferer(): String {
        // Returns an empty string until a successful fetch has stored data.
        return switchData?.payReferer ?: ""
    }

}
