/*
 * Screen that hosts a RecordFragment inside contentPanel, under a top bar whose back button closes
 * the activity; other screens open it through start.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import android.view.View
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.bramerel.idphoto.app.fragment.RecordFragment
import com.talratia.inzboiehjo.zihghtz.util.FragmentUtils
import kotlinx.android.synthetic.main.activity_record.*
import org.jetbrains.anko.startActivity

class RecordActivity : AdActivity() {
    override fun getLayoutId(): Int = R.layout.activity_record

    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener { view ->
            onBackClick(view) }
        // The fragment is added once during init, and the fragment itself supplies all of the
        // screen's content.
        FragmentUtils.addFragment(
            supportFragmentManager,
            RecordFragment(),
            R.id.contentPanel
        )
    }

    private fun onBackClick(view: View) {
        finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<RecordActivity>()
        }
    }

}
