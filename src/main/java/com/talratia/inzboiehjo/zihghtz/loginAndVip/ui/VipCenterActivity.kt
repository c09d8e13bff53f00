/*
 * The page asks BasePayActivity for the goods in init, and onVipRefresh then fills the list and
 * checks the chosen goods. Tapping a row changes both the check and the chosen goods. The
 * agreement line acts as a checkbox through its selected state. Buying needs that box: without it
 * a dialog asks first. The pay-type dialog then starts pay for the chosen goods, and a successful
 * pay closes the page.
 */
package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.app.ui.dialog.PayTypeDialog
import com.app.ui.dialog.PrivacyAgreementDialog
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.activity.PrivacyActivity
import com.talratia.inzboiehjo.zihghtz.adapter.VipConfigAdapter
import com.talratia.inzboiehjo.zihghtz.util.SpanUtils
import com.talratia.inzboiehjo.zihghtz.util.click
import kotlinx.android.synthetic.main.activity_vip_center.*
import org.jetbrains.anko.startActivity

/**
 * The VIP center: the goods from the backend, the purchase agreement and the pay type.
 */
class VipCenterActivity : BasePayActivity() {
    private val mAdapter = VipConfigAdapter()

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun getPageType(): Int = PageTypeEnum.PAGE_TYPE_VIP.type

    override fun getPages(): QMUITopBarLayout = topBar

    override fun init() {
        topBar.setTitle("会员中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        rvVipConfig.layoutManager = LinearLayoutManager(this)
        rvVipConfig.adapter = mAdapter
        // Keeps the adapter's check mark and the goods that pay will use in step.
        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.updateCheckPosition(position)
            setVipGoods(mAdapter.getItem(position))
        }
        tvAgreement.text = SpanUtils().append("我已阅读并同意")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // The first span toggles the selected state, which openVip reads as agreement.
                    tvAgreement.isSelected = !tvAgreement.isSelected
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.black)
                }
            })
            .append("《会员服务协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    PrivacyActivity.start(mContext, 2)
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(mContext, R.color.text_blue)
                }
            }).create()
        tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        // Hides the highlight that LinkMovementMethod draws on a tapped span.
        tvAgreement.highlightColor = Color.TRANSPARENT
        openVip.click {
            if (tvAgreement.isSelected) {
                showPayType()
            } else {
                PrivacyAgreementDialog.show(mContext, object : PrivacyAgreementDialog.OnOpenVipListener {
                    override fun onOpenVip() {
                        // Agreeing in the dialog counts as ticking the box, so a later tap goes
                        // straight to the pay type.
                        tvAgreement.isSelected = true
                        showPayType()
                    }
                })
            }
        }
        requestVipGoods()
    }

    private fun showPayType() {
        // Any answer other than "wxpay" pays with Alipay; with no goods loaded, pay returns
        // without doing anything.
        PayTypeDialog(mContext) { pay(it == "wxpay", getVipGoods()) }.show()
    }

    override fun onVipRefresh(code: Int) {
        if (code != PAY_SUCCESS) return
        mAdapter.setList(getVipGoodsList())
        // indexOf gives -1 when no goods is chosen, as with an empty list.
        mAdapter.updateCheckPosition(getVipGoodsList().indexOf(getVipGoods()))
    }

    override fun onPayResult(code: Int) {
        // Unpaid and failed results leave the page open.
        if (code == PAY_SUCCESS) finish()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity<VipCenterActivity>()
        }
    }
}
