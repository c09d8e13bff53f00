/*
 * Switch response: code, message and a SwitchSetData payload, all non-null defaults.
 */
package com.talratia.inzboiehjo.zihghtz.entity

class SwitchSetModel {
    var code: Int = 0
    var msg: String = ""
    var data: SwitchSetData = SwitchSetData()
}
