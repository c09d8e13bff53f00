/*
 * Asks the server whether a newer build exists and shows an update dialog when it does. The
 * request posts the app id, a fixed version code and a channel string read from a resource. The
 * response is observed on the main thread and its code is passed to the caller's callback. A
 * dialog follows only when that code is 200.
 */
package com.talratia.inzboiehjo.zihghtz.util

import com.talratia.inzboiehjo.zihghtz.App
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp
import com.talratia.inzboiehjo.zihghtz.entity.AppUpdateModel
import com.talratia.inzboiehjo.zihghtz.entity.AppUpdateResp

import model.UpdateConfig

import update.UpdateAppUtils

object CheckVersionUtils {
    fun checkAppVersion(event: (Int) -> Unit = {}) {
        val param = RxHttp.postForm("api/appIsRenew")
        param.add("appid", "YOUR_APP_ID")
        // The version code is hard-coded as 158 and is sent whatever build is running.
        param.add("versionCode", 158)
        param.add("channel", App.getContext().getString(2131820649))

        // Only a success consumer is given, so a failed request never reaches event.
        param.asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { resp ->
                handleUpdateResponse(event, resp)
            }
    }

    private fun handleUpdateResponse(event: (Int) -> Unit, resp: AppUpdateResp) {
        // The callback gets every response code, and it runs before any dialog is built.
        event(resp.code)

        if (resp.code == 200) {
            showUpdateDialog(resp.obj)
        }
    }

    private fun showUpdateDialog(model: AppUpdateModel) {
        val updateConfig = UpdateConfig()
        // An isRenew of 1 marks the update as forced; any other value leaves it optional.
        updateConfig.setForce(model.isRenew == 1)
        updateConfig.setAlwaysShowDownLoadDialog(true)

        UpdateAppUtils.getInstance().apply {
            apkUrl(model.apkUrl)
            updateTitle("版本更新")
            updateConfig(updateConfig)
            updateContent("更新版本：${model.versionName}\n${model.renewContent}")
            update()
        }
    }
}
