/*
 * Records one slide edit under a type code from the companion constants: background codes 0–3,
 * sticker codes 4–7 and text codes 8–17. Plain fields hold the edit's values, and the pre fields
 * hold an earlier state. copy and setPreBgData move only type, res, img and checkPosition, so
 * text, sticker and matrix data never pass through them.
 */
package com.talratia.inzboiehjo.zihghtz.model

import android.graphics.Matrix
import android.graphics.Typeface
import android.text.Layout
import com.talratia.inzboiehjo.zihghtz.view.stickerview.Sticker

class PptEditRecordModel(val type: Int) {
    companion object {
        //背景type
        const val bgColor = 0
        const val bgGradient = 1
        const val bgImg = 2
        const val bgAlbum = 3

        //贴图type
        const val stickerAdd = 4
        const val stickerRemove = 5
        const val stickerDrag = 6
        const val stickerZoom = 7

        //文字type
        const val textContent = 8
        const val textColor = 9
        const val textTypeface = 10
        const val textUnderline = 11
        const val textGravity = 12
        const val textStrikeThruLine = 13
        const val textSize = 14
        const val textLetterSpace = 15
        const val textLineSpaceMultiplier = 16
        const val textAlpha = 17

    }

    /**
     * This body runs after the property initializers, so res and checkPosition replace their
     * defaults of 0 and -1.
     */
    constructor(type: Int, res: Int, checkPosition: Int) : this(type) {
        this.res = res
        this.checkPosition = checkPosition
    }

    //背景数据
    var img = ""                            //背景图
    var res = 0
    var checkPosition = -1
    var alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL      //文字对齐方式
    var alpha = 255
    var textBullets = ""
    var typeface: Typeface? = null          //字体
    var lineSpaceMultiplier = 1f
    var textSize = 0f                       //文字大小
    var letterSpace = 0f                    //间距
    var underline = false                   //下划线
    var strikeThruLine = false              //删除线
    //贴图数据
    var sticker: Sticker? = null            //贴图
    var content = ""                        //文字内容
    /**
     * matrix is a val, so its contents can only change in place through Matrix methods; copy does
     * not carry them over.
     */
    val matrix = Matrix()

    //-------------------------------------------以前的数据------------------------------------------------------------
    var preType = 0
    var preRes = 0
    var preImg = ""
    var preCheckPosition = -1
    /**
     * Taken from alignment at construction, when it is still ALIGN_NORMAL by declaration order.
     * Later changes to alignment do not reach it.
     */
    var preAlignment: Layout.Alignment = alignment
    var preAlpha = 255
    var preTextBullets = ""
    var preTypeface: Typeface? = null //字体
    var preLineSpaceMultiplier = 1f
    var preTextSize = 0f
    var preLetterSpace = 0f                 //间距
    var preContent = ""
    val preMatrix = Matrix()

    /**
     * The result keeps this type, but only res, img and checkPosition are copied; all other fields
     * start at their defaults.
     */
    fun copy(): PptEditRecordModel {
        val record = PptEditRecordModel(type)
        record.res = res
        record.img = img
        record.checkPosition = checkPosition
        return record
    }

    /**
     * Other pre fields are left unchanged.
     */
    fun setPreBgData(model: PptEditRecordModel) {
        preType = model.type
        preRes = model.res
        preImg = model.img
        preCheckPosition = model.checkPosition
    }
}
