/*
 * Update details: download URL, renew flag defaulting to 1, notes, name, version.
 */
package com.talratia.inzboiehjo.zihghtz.entity

class AppUpdateModel {
    var apkUrl = ""  //下载地址
    var isRenew = 1
    var renewContent = ""  //版本信息
    var appName = ""
    var versionName = ""
}
