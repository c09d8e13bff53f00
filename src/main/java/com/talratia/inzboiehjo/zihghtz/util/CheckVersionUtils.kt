package com.talratia.inzboiehjo.zihghtz.util

import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.entity.AppUpdateModel
import com.talratia.inzboiehjo.zihghtz.entity.AppUpdateResp

import i.b

import update.UpdateAppUtils

object CheckVersionUtils {
    /**
     * event receives every response code, including non-200 ones; by default it does nothing.
     */
    fun checkAppVersion(event: (Int) -> Unit = {}) {
        val param = rxhttp.wrapper.param.s.t("api/appIsRenew")
        param.x("appid", "YOUR_APP_ID")
        param.x("versionCode", 158)
        param.x("channel", App.getContext().getString(2131820649))

        param.c(AppUpdateResp::class.java)
            .c(g.a.a.a.b.b.b())
            .f { resp ->
                handleUpdateResponse(event, resp)
            }
    }

    private fun handleUpdateResponse(event: (Int) -> Unit, resp: AppUpdateResp) {
        event(resp.code)

        // Only code 200 shows the dialog; other codes stop after event has run.
        if (resp.code == 200) {
            val updateInfo = resp.obj
            showUpdateDialog(updateInfo)
        }
    }

    private fun showUpdateDialog(model: AppUpdateModel) {
        val uiConfig = b()
        // An isRenew of 1 passes true, and any other value passes false.
        uiConfig.p(model.isRenew == 1)
        uiConfig.o(true)

        UpdateAppUtils.c().apply {
            a(model.apkUrl)
            m("版本更新")
            k(uiConfig)
            l("更新版本：${model.versionName}\n${model.renewContent}")
            j()
        }
    }
}
