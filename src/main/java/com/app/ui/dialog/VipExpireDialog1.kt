/*
 * Singleton function object that prints the given integer to standard output.
 */
package com.app.ui.dialog

internal object VipExpireDialog1 : (Int) -> Unit {
    override fun invoke(p1: Int) {
        println(p1)
    }

}
