package com.talratia.inzboiehjo.zihghtz.loginAndVip.ui

import com.google.gson.JsonObject
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.ApiModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipConfigModel
import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipGoodsModel
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import rxhttp.wrapper.param.RxHttp

/**
 * Base of the screens that sell VIP: loads the goods from the backend, creates an order for the
 * chosen goods and asks billing for its state, and re-reads the user whenever the screen shows, so
 * a user who has become VIP goes on as paid.
 */
abstract class BasePayActivity : AdActivity() {

    enum class PageTypeEnum(val type: Int) { PAGE_TYPE_VIP(1), PAGE_TYPE_SAVE(2) }

    private var vipGoodsList: List<VipGoodsModel> = emptyList()
    private var vipGoods: VipGoodsModel? = null

    abstract fun getPageType(): Int

    /** The top bar the tips show on. */
    abstract fun getPages(): QMUITopBarLayout

    /** PAY_SUCCESS when the user has become VIP, PAY_UNPAID when billing answers unpaid, else PAY_FAIL. */
    open fun onPayResult(code: Int) {}

    /** PAY_SUCCESS when the goods have loaded, else PAY_FAIL. */
    open fun onVipRefresh(code: Int) {}

    /** Runs after onPayResult(PAY_SUCCESS): a screen that saves goes on with the save. */
    open fun clickSaveButtonAfterLoad() {}

    fun getVipGoodsList(): List<VipGoodsModel> = vipGoodsList

    fun getVipGoods(): VipGoodsModel? = vipGoods

    fun setVipGoods(goods: VipGoodsModel) {
        vipGoods = goods
    }

    /** The chosen goods' id; null until the goods have loaded. */
    fun getVipData(): String? = vipGoods?.id

    fun formatPrice(price: String): String = "¥$price"

    /** Loads the goods; the one the backend marks (else the first) is chosen. */
    fun requestVipGoods() {
        showLoading()
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("userId", UserManager.getInstance().getUserId())
            .add("pageType", getPageType())
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    vipGoodsList = it.obj
                    vipGoods = it.obj.firstOrNull { goods -> goods.isSelect == 1 } ?: it.obj.firstOrNull()
                }
                onVipRefresh(if (it.code == 200) PAY_SUCCESS else PAY_FAIL)
            }, {
                hideLoading()
                showErrorTip(getPages(), "会员数据加载失败")
                onVipRefresh(PAY_FAIL)
            })
    }

    /** Creates an order for goods, paid by WeChat or Alipay, and asks billing whether it is paid. */
    fun pay(wechat: Boolean, goods: VipGoodsModel?) {
        if (goods == null) return
        showLoading()
        RxHttp.postForm("api/order/create")
            .add("userId", UserManager.getInstance().getUserId())
            .add("goodsId", goods.id)
            .add("payType", if (wechat) "wxpay" else "alipay")
            .asClass(JsonObject::class.java)
            .flatMap {
                RxHttp.postForm("api/order/query")
                    .add("orderId", it.getAsJsonObject("obj")?.get("orderId")?.asString.orEmpty())
                    .asClass(JsonObject::class.java)
            }
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.getAsJsonObject("obj")?.get("status")?.asString == "PAID") {
                    refreshVip()
                } else {
                    showErrorTip(getPages(), "支付未完成")
                    onPayResult(PAY_UNPAID)
                }
            }, {
                hideLoading()
                showErrorTip(getPages(), "下单失败")
                onPayResult(PAY_FAIL)
            })
    }

    override fun onResume() {
        super.onResume()
        if (UserManager.getInstance().isLogin() && !UserManager.getInstance().isVip()) refreshVip()
    }

    /** Re-reads the user; one who has become VIP is kept and the screen goes on as paid. */
    private fun refreshVip() {
        val current = UserManager.getInstance().getCurrentUser()
        RxHttp.postForm("api/userIsVip").add("userId", current.userId)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                if (it.code == 200 && it.obj.isVip == 1 && !UserManager.getInstance().isVip()) {
                    it.obj.password = current.password
                    UserManager.getInstance().saveUser(it.obj)
                    onPayResult(PAY_SUCCESS)
                    clickSaveButtonAfterLoad()
                }
            }, { it.printStackTrace() })
    }

    companion object {
        const val PAY_SUCCESS = 10002
        const val PAY_UNPAID = 10003
        const val PAY_FAIL = -1
    }
}
