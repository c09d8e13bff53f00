/*
 * Logs a user in by SMS code, by Huawei account or by WeChat, and can hand off to a password login
 * screen. Each path ends in registerOrLogin, which posts to the register endpoint and falls back
 * to loginWithPassword when the server answers code 1. On success the user is saved, and the VIP
 * center may be opened when the screen was started with isBuy. The screen then returns RESULT_OK
 * and finishes. The SMS number, code and send time live in fields and are mirrored in the
 * "LoginCodeW" preferences, so the 60-second resend countdown driven by CountdownHandler resumes
 * after the screen is recreated.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.helper.CryptoUtils
import com.talratia.inzboiehjo.zihghtz.helper.HuaweiErrorMessages
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import com.talratia.inzboiehjo.zihghtz.helper.WechatLoginHelper
import com.talratia.inzboiehjo.zihghtz.activity.PrivacyActivity
import com.talratia.inzboiehjo.zihghtz.base.BaseActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ApiModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.CodeLoginModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.wechatpay.WechatLoginModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.wechatpay.WechatUserInfo
import com.talratia.inzboiehjo.zihghtz.util.SharedPrefsHelper
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.result.AuthAccount
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDeviceHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.functions.Consumer
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import kotlin.random.Random

/**
 * The class-wide suppression covers every literal Chinese string written straight into text views
 * below.
 */
@SuppressLint("SetTextI18n")
class LoginCodeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login_code

    /**
     * Read from the "isBuy" extra in init; forwarded to the password screen and checked after a
     * successful login to decide whether to open the VIP center.
     */
    private var buyFlag = false
    /**
     * Assigned in init. It is only used from init and from network callbacks that start after a
     * click, so it is never read before assignment.
     */
    private lateinit var spUtils: SharedPrefsHelper

    //接口获得的code
    private var verifyCode = ""
    /**
     * The number the code was last sent to. submitCodeLogin also requires the typed number to
     * equal it, so editing the number after requesting a code makes that code fail.
     */
    private var mobile = ""

    //发送短信的时间
    private var codeSentTime = 0L

    /** 每秒更新一次倒计时 */
    private inner class CountdownHandler(looper: Looper) : Handler(looper) {
        fun scheduleTick() {
            sendEmptyMessageDelayed(MSG_TICK, 1000L)
        }

        fun cancelTick() {
            removeMessages(MSG_TICK)
        }

        override fun handleMessage(msg: Message) {
            // Elapsed time comes from the wall clock rather than from counting ticks, so late
            // delivery does not drift. Sent 23.9 s ago gives 23 by integer division and the label
            // "37s后重新获取".
            val elapsedSeconds = (System.currentTimeMillis() - codeSentTime) / 1000
            println("time=$elapsedSeconds")
            // At 60 s or more the countdown stops, codeSentTime returns to 0 and the button is
            // enabled again. No further tick is scheduled.
            if (elapsedSeconds >= 60L) {
                codeSentTime = 0
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).apply {
                    isEnabled = true
                    text = "获取验证码"
                }
            } else {
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).text =
                    "${60 - elapsedSeconds}s后重新获取"
                scheduleTick()
            }
        }
    }

    /**
     * Bound to the main looper, so handleMessage updates views on the UI thread.
     */
    private val countdownHandler = CountdownHandler(Looper.getMainLooper())

    private lateinit var passwordLoginLauncher: ActivityResultLauncher<Intent>
    private lateinit var huaweiLoginLauncher: ActivityResultLauncher<Intent>

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(
            R.mipmap.icon_top_back, R.id.topbar_left_back
        ).setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)
        buyFlag = intent.getBooleanExtra("isBuy", false)

        // 华为登录按钮：仅华为版显示
        val huaweiLoginBtn = findViewById<TextView>(R.id.login_huawei)
        // The Huawei button appears only when the channel string resource equals "huawei" and the
        // device itself is a Huawei device.
        val isHuaweiFlavor = "huawei" == getString(R.string.channel) && QMUIDeviceHelper.isHuawei()
        huaweiLoginBtn.visibility = if (isHuaweiFlavor) View.VISIBLE else View.GONE

        // Receives the result of the interactive sign-in that loginWithHuawei launches after
        // silent sign-in fails. A missing data intent, for example when the user backs out, is
        // ignored silently.
        huaweiLoginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.data == null) return@registerForActivityResult
            val authAccountTask = AccountAuthManager.parseAuthResultFromIntent(result.data)
            if (authAccountTask.isSuccessful) {
                loginWithHuaweiAccount(authAccountTask.result!!)
            } else {
                // The failure's status code is mapped by HuaweiErrorMessages into the second line
                // of the tip.
                val statusCode = (authAccountTask.exception as ApiException).statusCode
                showErrorTip(
                    findViewById(R.id.topBar),
                    "华为账号登录失败\n" + HuaweiErrorMessages.getMessage(statusCode)
                )
            }
        }

        // 微信登录按钮：appId 为空时隐藏
        if (WECHAT_APP_ID.isEmpty()) {
            // With no WeChat app id the WeChat button is hidden. Otherwise the app id is
            // registered with the WeChat SDK once, when the screen opens.
            findViewById<TextView>(R.id.login_wechat).visibility = View.GONE
        } else {
            WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false).registerApp(WECHAT_APP_ID)
        }

        // If the password screen reports RESULT_OK, this screen passes the same result on and
        // closes, so the caller sees one outcome for either login method.
        passwordLoginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }

        // Restores the state saved by sendSmsCode. The defaults (empty strings, time 0) mean no
        // code was sent.
        spUtils = SharedPrefsHelper(this, "LoginCodeW")
        mobile = spUtils.getString2("mobile", "")
        codeSentTime = spUtils.getLong2("time", 0L)
        verifyCode = spUtils.getString2("code", "")
        findViewById<EditText>(R.id.login_mobile).setText(mobile)
        val elapsedSeconds = (System.currentTimeMillis() - codeSentTime) / 1000
        // Resumes an unfinished countdown. A code sent 20 s before reopening shows "40s后重新获取" with
        // the button disabled, and ticking continues from there.
        if (codeSentTime != 0L && elapsedSeconds < 60) {
            findViewById<QMUIAlphaTextView>(R.id.login_code_get).apply {
                text = "${60 - elapsedSeconds}s后重新获取"
                isEnabled = false
            }
            countdownHandler.scheduleTick()
        }
    }

    /**
     * Dispatches by comparing v with each view looked up by id. A view not listed here does
     * nothing.
     */
    fun loginCodeBtnClick(v: View) {
        when (v) {
            findViewById<TextView>(R.id.login_huawei) -> {
                loginWithHuawei()
            }

            findViewById<TextView>(R.id.login_wechat) -> {
                loginWithWechat()
            }

            findViewById<QMUIAlphaTextView>(R.id.login_code_get) -> {
                // Every login path first requires the policy checkbox; its selected state is
                // toggled in the login_policy branch below.
                if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
                    showErrorTip(findViewById(R.id.topBar), "请阅读并同意隐私政策和用户协议")
                    return
                }
                // Stored in the field, not a local, because sendSmsCode reads the field and its
                // success branch persists it.
                mobile = findViewById<EditText>(R.id.login_mobile).text.toString()
                if (mobile.length == 0) {
                    showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入手机号码")
                    return
                }
                // Only the length is checked: exactly 11 characters passes, whatever they are.
                if (mobile.length != 11) {
                    showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "手机号码有误")
                    return
                }
                sendSmsCode()
            }

            findViewById<TextView>(R.id.login_turn_password) -> {
                val intent = Intent(mContext, LoginPasswordActivity::class.java)
                intent.putExtra("isBuy", buyFlag)
                passwordLoginLauncher.launch(intent)
            }

            findViewById<QMUIAlphaTextView>(R.id.login) -> {
                submitCodeLogin()
            }

            findViewById<TextView>(R.id.login_privacy_policy) -> {
                PrivacyActivity.start(mContext, 0)
            }

            findViewById<TextView>(R.id.login_user_agreement) -> {
                PrivacyActivity.start(mContext, 1)
            }

            // Flips the selected flag and swaps the icon to match. The flag, not the icon, is what
            // the login paths check.
            findViewById<LinearLayout>(R.id.login_policy) -> {
                val policyAgree = findViewById<ImageView>(R.id.login_policy_agree)
                policyAgree.isSelected = !policyAgree.isSelected
                if (policyAgree.isSelected) {
                    policyAgree.setImageResource(R.mipmap.icon_button_selected)
                } else {
                    policyAgree.setImageResource(R.mipmap.icon_button_nonselected)
                }
            }
        }
    }

    /**
     * Repeats the policy and number checks, then requires a non-empty code before comparing
     * against the saved one.
     */
    private fun submitCodeLogin() {
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            showErrorTip(findViewById(R.id.topBar), "请阅读并同意隐私政策和用户协议")
            return
        }
        val mobile = findViewById<EditText>(R.id.login_mobile).text.toString()
        if (mobile.length == 0) {
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入手机号码")
            return
        }
        if (mobile.length != 11) {
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "手机号码有误")
            return
        }
        val code = findViewById<EditText>(R.id.login_code).text.toString()
        if (code.length == 0) {
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入短信验证码")
            return
        }
        // Both the code and the number must match the last successful send. A stale number with
        // the right code is still rejected.
        if (verifyCode != code || this.mobile != mobile) {
            showNormalTip(findViewById(R.id.topBar), "验证码错误")
            return
        }
        // registerOrLogin reuses the mobile number as nickname, username and password, with
        // loginType "6".
        showLoading("正在登录")
        // 验证码登录：password 参数传同 username
        registerOrLogin(mobile, mobile, mobile, "6")
    }

    /**
     * Sends a signed form request: the headers carry the app key, a random nonce, the current time
     * in seconds and a checksum built by CryptoUtils from the checksum resource, the nonce and the
     * time.
     */
    private fun sendSmsCode() {
        showLoading("正在获取验证码")
        // Gives a six-digit nonce from 100000 to 999999. For example, a random value of 0.5 yields
        // 550000.
        val nonce = ((Random.nextDouble() * 900000) + 100000).toInt().toString()
        val curTime = (System.currentTimeMillis() / 1000L).toString()
        val checkSum = CryptoUtils.getCheckSum(
            getString(R.string.checksum), nonce, curTime
        )
        val httpPost =
            RxHttp.postForm("https://api.netease.im/sms/sendcode.action")
        httpPost.addHeader("AppKey", getString(R.string.appkey))
        httpPost.addHeader("Nonce", nonce)
        httpPost.addHeader("CurTime", curTime)
        httpPost.addHeader("CheckSum", checkSum)
        httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
        httpPost.add("templateid", getString(R.string.templateid))
        httpPost.add("mobile", mobile)
        httpPost.add("codeLen", 6)
        // RxLife.toMain delivers callbacks on the main thread and ties the subscription to this
        // activity's lifecycle.
        httpPost.asClass(CodeLoginModel::class.java).to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                when (it.code) {
                    200 -> {
                        showNormalTip(findViewById(R.id.topBar), "验证码已发送")
                        // On code 200 the response's obj is kept as the expected code, and the
                        // countdown starts from this moment.
                        verifyCode = it.obj
                        codeSentTime = System.currentTimeMillis()
                        findViewById<QMUIAlphaTextView>(R.id.login_code_get).apply {
                            text = "60s后重新获取"
                            isEnabled = false
                        }
                        // The button was just disabled, so a second request cannot start a second
                        // tick chain while this one runs.
                        countdownHandler.scheduleTick()
                        // Persisting time, code and number lets init resume the countdown and
                        // verification after the screen is recreated.
                        spUtils.putLong("time", codeSentTime)
                        spUtils.putString2("code", verifyCode)
                        spUtils.putString2("mobile", mobile)
                    }

                    else -> {
                        // The server's desc is preferred. msg is shown only when desc is empty.
                        showErrorTip(
                            findViewById(R.id.topBar),
                            if (it.desc.isEmpty()) it.msg else it.desc
                        )
                    }
                }
            }, {
                hideLoading()
                showErrorTip(findViewById(R.id.topBar), "网络异常，请重试！")
            })
    }

    private fun loginWithWechat() {
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            showErrorTip(findViewById(R.id.topBar), "请阅读并同意隐私政策和用户协议")
            return
        }
        // The helper is initialised on each tap before login. Its callback reports the
        // authorization code, a cancel or an error.
        WechatLoginHelper.init(this, WECHAT_APP_ID)
        WechatLoginHelper.getInstance().login(object : WechatLoginHelper.LoginCallback {
            override fun onSuccess(code: String) {
                fetchWechatAccessToken(code)
            }

            override fun onCancel() {
                showErrorTip(findViewById(R.id.topBar), "用户取消")
            }

            override fun onError() {
                showErrorTip(findViewById(R.id.topBar), "登录失败")
            }
        })
    }

    private fun fetchWechatAccessToken(code: String) {
        showLoading("正在登录")
        // Exchanges the authorization code for an openid and access token, using the app id and
        // secret in the query string.
        val url = String.format(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            WECHAT_APP_ID, WECHAT_APP_SECRET, code
        )
        RxHttp.get(url)
            .asClass(WechatLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                // The loading dialog stays up on success, because fetchWechatUserInfo and the
                // login that follows hide it.
                fetchWechatUserInfo(it.openid, it.access_token)
            }, {
                hideLoading()
                showErrorTip(findViewById(R.id.topBar), "登录失败，请重试")
            })
    }

    private fun fetchWechatUserInfo(openid: String, accessToken: String) {
        val url = String.format(
            "https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken, openid
        )
        RxHttp.get(url)
            .asClass(WechatUserInfo::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer {
                // A non-empty errcode marks an error response, even though the request itself
                // succeeded.
                if (!it.errcode.isNullOrEmpty()) {
                    hideLoading()
                    showErrorTip(findViewById(R.id.topBar), "登录失败，请重试")
                    return@Consumer
                }
                // The WeChat nickname becomes nickName and the openid serves as both username and
                // password, with loginType "2".
                registerOrLogin(it.nickname, it.openid, it.openid, "2")
            }, {
                hideLoading()
                showErrorTip(findViewById(R.id.topBar), "登录失败，请重试")
            })
    }

    private fun loginWithHuawei() {
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            showErrorTip(findViewById(R.id.topBar), "请阅读并同意隐私政策和用户协议")
            return
        }
        val authParams = AccountAuthParamsHelper(
            AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM
        ).createParams()
        // Tries silent sign-in first. An ApiException falls back to the interactive sign-in intent
        // through huaweiLoginLauncher, and any other failure just shows a tip.
        val service = AccountAuthManager.getService(this, authParams)
        service.silentSignIn().apply {
            addOnSuccessListener { loginWithHuaweiAccount(it) }
            addOnFailureListener {
                if (it is ApiException) {
                    val intent = service.signInIntent
                    intent.putExtra("intent.extra.isfullscreen", true)
                    huaweiLoginLauncher.launch(intent)
                } else {
                    showErrorTip(findViewById(R.id.topBar), "华为账号登录失败")
                }
            }
        }
    }

    /**
     * The display name becomes nickName and the openId serves as both username and password, with
     * loginType "4".
     */
    private fun loginWithHuaweiAccount(account: AuthAccount) {
        showLoading("正在登录")
        registerOrLogin(account.displayName, account.openId, account.openId, "4")

    }

    /**
     * 统一注册/登录逻辑
     * 流程：先 doRegisterOnNew → 成功直接登录；code=1 → fallback doLoginOnNew
     */
    private fun registerOrLogin(
        nickName: String,
        username: String,
        password: String,
        loginType: String
    ) {
        // The encrypted value is sent as pwd and stored on the saved user. The fallback gets the
        // raw password and encrypts it again itself.
        val encryptedPassword = CryptoUtils.encrypt(password)
        RxHttp.postForm("api/doRegisterOnNew").apply {
            add("appid", APP_ID)
            add("username", username)
            add("pwd", encryptedPassword)
            add("loginType", loginType)
            add("nickName", nickName)
            add("appname", getString(R.string.app_name))
            add("packageName", App.getContext().packageName)
        }.asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe({

            // Code 1 hands off to loginWithPassword without hiding the loading dialog, since that
            // method hides it when its own response arrives.
            when (it.code) {
                200 -> {
                    hideLoading()
                    // Clears the saved code and send time so they cannot be reused. The saved
                    // mobile stays and pre-fills the field next time.
                    spUtils.putLong("time", 0L)
                    spUtils.putString2("code", "")
                    Toast.makeText(this@LoginCodeActivity, "登录成功", Toast.LENGTH_SHORT).show()
                    val user = it.obj
                    user.password = encryptedPassword
                    UserManager.getInstance().saveUser(user)
                    // The VIP center opens only when the screen was started for a purchase and the
                    // saved user is not already VIP. The screen then finishes either way.
                    if (buyFlag){
                        if(!UserManager.getInstance().isVip()) {
                            startActivity<VipCenterActivity>()
                        }
                    }
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                // code=1 → fallback 密码登录
                1 -> loginWithPassword(username, password, loginType)
                else -> {
                    hideLoading()
                    // When the server sends no message, a generic network-error tip is shown
                    // instead.
                    if (TextUtils.isEmpty(it.msg)) {
                        showErrorTip(findViewById(R.id.topBar), "网络异常，请重试！")
                    } else
                        showErrorTip(findViewById(R.id.topBar), it.msg)
                }
            }
        }, {
            hideLoading()
            showErrorTip(findViewById(R.id.topBar), "网络异常，请重试！")
        })
    }

    /**
     * 密码登录（doLoginOnNew）
     */
    private fun loginWithPassword(username: String, password: String, loginType: String) {
        // Same request fields as registration, minus nickName. The success handling below mirrors
        // registerOrLogin's code 200 branch.
        val encryptedPassword = CryptoUtils.encrypt(password)
        RxHttp.postForm("api/doLoginOnNew").apply {
            add("appid", APP_ID)
            add("username", username)
            add("pwd", encryptedPassword)
            add("loginType", loginType)
            add("appname", getString(R.string.app_name))
            add("packageName", App.getContext().packageName)
        }.asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe({

            // Loading is hidden here for every response, which also closes the dialog left open by
            // registerOrLogin's code 1 branch.
            hideLoading()
            if (it.code == 200) {
                spUtils.putLong("time", 0L)
                spUtils.putString2("code", "")
                Toast.makeText(this@LoginCodeActivity, "登录成功", Toast.LENGTH_SHORT).show()
                val user = it.obj
                user.password = encryptedPassword
                UserManager.getInstance().saveUser(user)
                if (buyFlag){
                    if(!UserManager.getInstance().isVip()) {
                        startActivity<VipCenterActivity>()
                    }
                }
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                if (TextUtils.isEmpty(it.msg)) {
                    showErrorTip(findViewById(R.id.topBar), "网络异常，请重试！")
                } else
                    showErrorTip(findViewById(R.id.topBar), it.msg)
            }
        }, {
            hideLoading()
            showErrorTip(findViewById(R.id.topBar), "登录失败")
        })
    }

    override fun onDestroy() {
        // Drops any pending tick so handleMessage does not run against a destroyed activity.
        countdownHandler.cancelTick()
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            // A null context is ignored, so nothing is started.
            if (context == null) return
            context.startActivity<LoginCodeActivity>("isBuy" to isBuy)
        }

        /**
         * The message code shared by scheduleTick, cancelTick and the pending messages they
         * manage.
         */
        private const val MSG_TICK = 257
        /**
         * Sent as appid in both the register and the login requests.
         */
        private const val APP_ID = "YOUR_APP_ID"
        /**
         * Used to register with the WeChat SDK, to initialise WechatLoginHelper and in the token
         * request. An empty value hides the WeChat button.
         */
        private const val WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"
        private const val WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET"
    }
}
