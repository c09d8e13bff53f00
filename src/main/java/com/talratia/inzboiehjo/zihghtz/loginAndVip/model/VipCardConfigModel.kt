package com.talratia.inzboiehjo.zihghtz.loginAndVip.model

/**
 * The backend's answer to api/vip/queryVipCardConfig: the VIP banner image under obj.imageUrl.
 */
class VipCardConfigModel {
    var code: Int = 0
    var msg: String = ""
    var obj: VipCard = VipCard()

    class VipCard {
        var imageUrl: String? = ""
    }
}
