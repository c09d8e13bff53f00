/*
 * Stores one edit record of a given type, keeping each clothes, color, smoothing and whitening
 * setting's earlier value in a pre-prefixed field beside its current one.
 */
package com.talratia.inzboiehjo.zihghtz.model

class EditRecordModel(var recordType: Int) {
    /**
     * Three distinct hex codes that recordType can be compared against.
     */
    companion object{
        const val TYPE_BEAUTY = 0x70
        const val TYPE_BG = 0x6f
        const val TYPE_CLOTHES = 0x71
    }

    var preClothesCheckPosition:Int = 0
    var preClothesCheckType:Int = 0
    var preClothesResId:Int = -1
    var clothesCheckPosition:Int = 0
    var clothesCheckType:Int = 0
    var clothesResId:Int = -1

    var preColorModel:ColorModel?=null
    var colorModel:ColorModel?=null
    var preColorPosition:Int = 0
    var colorPosition:Int = 0


    var mSmoothValue = 0.0F
    var preSmoothValue = 0.0F
    var mWhiteValue = 0.0F
    var preWhiteValue = 0.0F


}
