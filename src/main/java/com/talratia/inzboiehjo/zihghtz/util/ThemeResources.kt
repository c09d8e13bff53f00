/*
 * Supplies a fixed colour palette and a list of font file paths for theming. The palette is built
 * lazily in two stages. parseColors fills parsedColors once, with black followed by sixteen parsed
 * hex colours, and the first read of colors copies that into colorCache. So colors always yields
 * the same seventeen entries. fontPaths starts with the marker "DEFAULT", followed by relative
 * font file paths.
 */
package com.talratia.inzboiehjo.zihghtz.util

import android.graphics.Color

object ThemeResources {

    private val colorCache = mutableListOf<Int>()

    @JvmStatic
    val colors: List<Int>
        get() {
            // parseColors never returns an empty list, so the copy happens only on the first read.
            if (colorCache.isEmpty()) {
                colorCache.addAll(parseColors())
            }
            // Hands out the mutable backing list typed as List, so every caller sees the same
            // instance.
            return colorCache
        }

    private val parsedColors = mutableListOf<Int>()

    private fun parseColors(): List<Int> {
        // The guard stops repeated calls from appending the palette again.
        if (parsedColors.isEmpty()) {
            // 黑色
            parsedColors.add(Color.BLACK)

            // 其他颜色的十六进制表示
            val hexColors = arrayOf(
                "#FA6400", "#F7B500", "#6DD400", "#44D7B6",
                "#32C5FF", "#0091FF", "#B620E0", "#FF684F",
                "#6236FF", "#FF63D3", "#0067F7", "#0030D4",
                "#FF3800", "#4B73FC", "#7B00F1", "#0041F1"
            )

            // 批量解析颜色
            for (i in 0 until 16) {
                // The loop bound of 16 matches the array length. Color.parseColor throws
                // IllegalArgumentException on a malformed string.
                parsedColors.add(Color.parseColor(hexColors[i]))
            }
        }
        return parsedColors
    }

    /**
     * Index 0 is the "DEFAULT" marker, not a path. The rest mix .ttf, .otf and one upper-case .TTF
     * extension.
     */
    val fontPaths = arrayListOf(
        "DEFAULT",
        "字体/标题体/仓耳非白W05.ttf",
        "字体/标题体/胡晓波男神体.otf",
        "字体/标题体/素材集市酷方体.ttf",
        "字体/标题体/荆南缘默体.ttf",
        "字体/黑体/仓耳与墨W03.ttf",
        "字体/黑体/字体圈欣意冠黑体3.0.ttf",
        "字体/黑体/字制区喜脉体.ttf",
        "字体/黑体/联盟起艺卢帅正锐黑体.ttf",
        "字体/宋体/Aa舒云宋.ttf",
        "字体/宋体/上首国宋体.ttf",
        "字体/宋体/文道儒宋体.ttf",
        "字体/宋体/飞花宋体.ttf",
        "字体/仿宋/汉仪粗仿宋简.ttf",
        "字体/楷体/文鼎PL简中楷.ttf",
        "字体/楷体/文鼎特颜楷.ttf",
        "字体/楷体/方正字迹-元童楷隶简体.TTF",
        "字体/楷体/汉仪中楷简.ttf",
        "字体/楷体/汉仪劲楷简.ttf",
        "字体/楷体/苏新诗柳楷简.ttf",
        "字体/拼音字体/澳声通拼音文楷-Regular.ttf",
        "字体/书法体/Aa剑豪体.ttf",
        "字体/书法体/云峰飞云体.ttf",
        "字体/书法体/和风书道昭和飞龙体.ttf",
        "字体/艺术体/Aa小星星.ttf",
        "字体/艺术体/Aa小梨涡.ttf",
        "字体/艺术体/包图小白体.ttf",
        "字体/艺术体/千图小兔体.ttf",
        "字体/艺术体/汉仪水波体简.ttf",
        "字体/圆体/Aa水玉圆体.ttf",
        "字体/圆体/仓耳舒圆体W02.ttf",
        "字体/圆体/极字经典准圆简繁.ttf",
        "字体/圆体/猫啃网糖圆体.ttf"
    )
}
