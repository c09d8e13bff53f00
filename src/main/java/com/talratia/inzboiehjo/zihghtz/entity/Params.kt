/*
 * Holds the compile-time string keys "OrderUrl" and "PayType" as constants.
 */
package com.talratia.inzboiehjo.zihghtz.entity

object Params {

    const val orderUrl: String = "OrderUrl"

    const val payType: String = "PayType"
}
