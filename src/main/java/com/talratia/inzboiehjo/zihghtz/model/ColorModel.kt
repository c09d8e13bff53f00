/*
 * Holds a color array together with a resource id and a name.
 */
package com.talratia.inzboiehjo.zihghtz.model

class ColorModel(var colorAry: IntArray, var resId: Int, var colorName: String)
