package com.talratia.inzboiehjo.zihghtz.loginAndVip.model

/**
 * The backend's answer to api/getPolicyInfo: the page of the privacy policy under obj.pageUrl.
 */
class PolicyInfoModel {
    var code: Int = 0
    var msg: String = ""
    var obj: PolicyInfo = PolicyInfo()

    class PolicyInfo {
        var pageUrl: String = ""
    }
}
