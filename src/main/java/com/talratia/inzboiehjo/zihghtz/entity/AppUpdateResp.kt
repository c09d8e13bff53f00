/*
 * Update response: code, message and an AppUpdateModel payload, all non-null defaults.
 */
package com.talratia.inzboiehjo.zihghtz.entity

class AppUpdateResp {
    var code: Int = 0
    var msg: String = ""
    var obj: AppUpdateModel = AppUpdateModel()
}
