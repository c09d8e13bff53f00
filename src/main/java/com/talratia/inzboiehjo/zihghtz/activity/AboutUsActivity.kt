/*
 * Fills the About screen once in init from the app-name resource and the installed package; the
 * top bar's back button just finishes it.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.base.BaseActivity
import kotlinx.android.synthetic.main.activity_about_us.*

/**
 * About: the app's name and version.
 */
class AboutUsActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_about_us

    override fun init() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle("关于我们")
        tvAppName.text = getString(R.string.app_name)
        // Flags 0 requests no extra package details; only versionName is read, with "V" put in
        // front.
        tvVersion.text = "V" + packageManager.getPackageInfo(packageName, 0).versionName
    }
}
