package com.talratia.inzboiehjo.zihghtz.loginAndVip.wechatpay

/**
 * WeChat OAuth's answer to sns/oauth2/access_token.
 */
class WechatLoginModel {
    var access_token: String = ""
    var openid: String = ""
}
