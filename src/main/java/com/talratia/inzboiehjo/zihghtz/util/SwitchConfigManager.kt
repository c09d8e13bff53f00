package com.talratia.inzboiehjo.zihghtz.util

import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.entity.SwitchSetData
import com.talratia.inzboiehjo.zihghtz.entity.SwitchSetModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ApiModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.User
import com.talratia.inzboiehjo.zihghtz.manager.UserManager

import g.a.a.a.b.b

object SwitchConfigManager {
    /**
     * Stays null until a 200 response arrives; failed fetches keep the previous value.
     */
    private var switchData: SwitchSetData? = null

    @JvmStatic
    fun fetchSwitchValues() {
        val param = rxhttp.wrapper.param.s.t("api/switch/getSwitchValueByParam")
        param.x("appid", "YOUR_APP_ID")
        param.x("channel", App.getContext().getString(2131820649))
        param.c(SwitchSetModel::class.java)
            .c(b.b())
            .f { onSwitchResponse(it) }
    }

    private fun onSwitchResponse(it: SwitchSetModel) {
        if (it.code == 200) {
            switchData = it.data
        }
    }

    @JvmStatic
    fun checkUserVip() {
        val param = rxhttp.wrapper.param.s.t("api/userIsVip")
        param.x("appid", "YOUR_APP_ID")
        param.x("userId", UserManager.getInstance().getUserId())
        param.c(ApiModel::class.java)
            .c(b.b())
            .f { onVipResponse(it) }
    }

    private fun onVipResponse(it: ApiModel) {
        if (it.code == 200) {
            val obj: User = it.obj
            // Logs out when the local VIP flag disagrees with the server's isVip. An isVip other
            // than 0 or 1 leaves the session alone.
            if (UserManager.getInstance().isVip() && obj.isVip == 0 || !UserManager.getInstance().isVip() && obj.isVip == 1
            ) {
                UserManager.getInstance().logout()
            }
        } else if (it.code == -1) {
            UserManager.getInstance().logout()
        }
    }

    fun getPayReferer(): String {
        // Empty string before a successful fetch or when the server sent no payReferer.
        return switchData?.payReferer ?: ""
    }

}
