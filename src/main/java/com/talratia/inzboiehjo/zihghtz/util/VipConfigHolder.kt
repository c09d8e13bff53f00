/*
 * Process-wide mutable slot for the VIP configuration, null until assigned.
 */
package com.talratia.inzboiehjo.zihghtz.util

import com.talratia.inzboiehjo.zihghtz.loginAndVip.model.VipConfigModel

object VipConfigHolder {
    @JvmStatic
    var vipConfig: VipConfigModel? = null
}
