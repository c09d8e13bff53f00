/*
 * Reads the current account once in init and shows the username when loginType is "1", else the
 * nickname. Logging out clears the saved account and closes the page.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.base.BaseActivity
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import kotlinx.android.synthetic.main.activity_user.*

/**
 * The account page: the signed-in account and its state; log out.
 */
class UserActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_user

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("账号")
        val user = UserManager.getInstance().getCurrentUser()
        // With no one signed in, getCurrentUser gives an empty User, so this and the ID line show
        // empty values.
        tvAccount.text = if ("1" == user.loginType) user.username else user.nickName
        tvUserId.text = "ID：" + user.userId
        tvUserDesc.text = UserManager.getInstance().getUserDesc()
        btnLogout.setOnClickListener {
            UserManager.getInstance().logout()
            finish()
        }
    }
}
