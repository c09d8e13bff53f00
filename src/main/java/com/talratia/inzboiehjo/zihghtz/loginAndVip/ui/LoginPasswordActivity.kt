/*
 * Signs in with a username and password. The password is hashed before it is sent. On code 200 the
 * returned user is saved together with that hash, which makes the app signed in. A caller that
 * passed isBuy is taken on to the VIP center if the new account is not VIP.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import android.app.Activity
import com.rxjava.rxlife.RxLife
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.base.BaseActivity
import com.talratia.inzboiehjo.zihghtz.helper.CryptoUtils
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ApiModel
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import kotlinx.android.synthetic.main.activity_login_password.*
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp

/**
 * Login with username and password (api/doLoginOnNew); answers RESULT_OK when signed in.
 */
class LoginPasswordActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_login_password

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("密码登录")
        loginPasswordBtn.setOnClickListener { login() }
    }

    private fun login() {
        val username = loginUsername.text.toString()
        val password = loginPassword.text.toString()
        // Empty fields stop here with a tip and no request.
        if (username.isEmpty() || password.isEmpty()) {
            showErrorTip(topBar, "请输入账号和密码")
            return
        }
        showLoading("正在登录")
        // Only the SHA-256 hex leaves the device: 64 lowercase hex characters, whatever the
        // password's length.
        val encryptedPassword = CryptoUtils.encrypt(password)
        RxHttp.postForm("api/doLoginOnNew").apply {
            add("username", username)
            add("pwd", encryptedPassword)
            add("loginType", "1")
            add("appname", getString(R.string.app_name))
            add("packageName", App.getContext().packageName)
        }.asClass(ApiModel::class.java).to(RxLife.toMain(this)).subscribe({
            hideLoading()
            if (it.code == 200) {
                // The stored account keeps the same hash that was sent, and later refreshes copy
                // it forward.
                it.obj.password = encryptedPassword
                UserManager.getInstance().saveUser(it.obj)
                if (intent.getBooleanExtra("isBuy", false) && !UserManager.getInstance().isVip()) {
                    startActivity<VipCenterActivity>()
                }
                // Set even when the VIP center was opened, so the caller still learns that the
                // sign-in succeeded.
                setResult(Activity.RESULT_OK)
                finish()
            } else {
                showErrorTip(topBar, it.msg)
            }
        }, {
            hideLoading()
            showErrorTip(topBar, "登录失败")
        })
    }
}
