/*
 * Shows one of three documents in a web view, chosen by the "type" extra: 0 loads the privacy
 * policy page whose address comes from the server and falls back to a bundled file, 2 loads the
 * bundled membership agreement, and any other value loads the bundled user agreement. One
 * page-finished listener is set before any load, so it runs after whichever page ends up showing,
 * fallbacks included. It calls JavaScript functions in the page to fill in the company and app
 * names, plus extra text for type 2 and when the notice switch is on.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import android.view.View
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.RecommendSwitch
import com.talratia.inzboiehjo.zihghtz.base.BaseActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ChannelIdConfig
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.PolicyInfoModel
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.android.synthetic.main.activity_privacy.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { view ->
            onBackClick(view)
        }
        // A missing extra reads as 0 and so shows the privacy policy.
        val type = intent.getIntExtra("type", 0)
        webView.settings.defaultTextEncodingName = "UTF-8"
        webView.setOnPageFinishedListener {
            // The resource strings are placed inside single quotes in the script text; the result
            // callbacks are empty because nothing is read back.
            webView.evaluateJavascript("setCompany('${getString(R.string.companyname)}')") {

            }
            webView.evaluateJavascript("textModify('${getString(R.string.app_name)}')") {

            }
            if (type == 2) {
                webView.evaluateJavascript(
                    "setVipContent('无限次修改图片，无限次转换格式，无限次换底色，无限次保存，无限次换装，高清证件照，无广告打扰')"
                ) {
                }
            }
            // The notice paragraph is added only when RecommendSwitch reports it should be,
            // whatever the document type.
            if (RecommendSwitch.opNoticeState()) {
                webView.evaluateJavascript(
                    "setNotice('3.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')"
                ) {
                }
            }
        }
        // Every branch sets an empty title, so the page itself carries the heading.
        when (type) {
            0 -> {
                //隐私政策
                topBar.setTitle("")
                loadPolicy()
            }
            2 -> {
                //会员服务协议
                topBar.setTitle("")
                webView.loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                //用户协议
                topBar.setTitle("")
                webView.loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    private fun loadPolicy() {
        showLoading("")
        // Form POST carrying the channel id; the reply is parsed into PolicyInfoModel by
        // PolicyParser.
        RxHttp.postForm("api/getPolicyInfo").apply {
            add("umengid", "")
            add("channelId", ChannelIdConfig.getValue())
        }.asParser(PolicyParser())
            .to(RxLife.toMain(this))
            .subscribe(Consumer<PolicyInfoModel> { model ->
                hideLoading()

                println("onNext: $model")
                // Only code 200 uses the server page, built as api_base_url + "m/" + pageUrl; any
                // other code falls back to the bundled policy file.
                if (model.code == 200) {
                    webView.loadUrl(getString(R.string.api_base_url) + "m/" + model.obj.pageUrl)
                }
                else {
                    webView.loadUrl("file:///android_asset/privacy_policy.html")
                }
            }, Consumer<Throwable> { e ->
                hideLoading()

                // On a network or parse error the loading indicator is hidden as well, and the
                // bundled policy is shown.
                println("onError: ${e.printStackTrace()}")
                webView.loadUrl("file:///android_asset/privacy_policy.html")
            })
    }

    private fun onBackClick(view: View) {
        finish()
    }


    /**
     * Has no body; it fixes the generic type SimpleParser uses to map the response onto
     * PolicyInfoModel.
     */
    class PolicyParser : SimpleParser<PolicyInfoModel>()

    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context makes the call do nothing.
            if (context == null) return
            context.startActivity<PrivacyActivity>("type" to type)
        }
    }

}
