/*
 * Switch settings: pay referer string and a VIP-needed flag, default false.
 */
package com.talratia.inzboiehjo.zihghtz.entity

class SwitchSetData {
    var payReferer: String = ""
    var if_need_vip=false
}
