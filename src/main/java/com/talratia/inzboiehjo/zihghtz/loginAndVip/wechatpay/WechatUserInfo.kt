package com.talratia.inzboiehjo.zihghtz.loginAndVip.wechatpay

/**
 * WeChat OAuth's answer to sns/userinfo; errcode is set when the token was refused.
 */
class WechatUserInfo {
    var errcode: String? = null
    var openid: String = ""
    var nickname: String = ""
}
