/*
 * Font picker whose items are ThemeResources.fontPaths. Position 0 is the built-in default
 * typeface, and other rows show a bundled preview image. getFontPath turns a position into a
 * usable font path. It returns item 0 as is. For other items it returns the local copy if it
 * already exists, and otherwise downloads the font through a signed OSS URL. The row's
 * SectorProgressView shows download progress, and it turns red when the download fails.
 */
package com.talratia.inzboiehjo.zihghtz.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.util.ThemeResources
import com.talratia.inzboiehjo.zihghtz.util.oss.OssClientManager
import com.talratia.inzboiehjo.zihghtz.view.SectorProgressView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp
import java.io.File

class PptTxtFontAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(
        R.layout.adapter_ppt_txt_font,
        ThemeResources.fontPaths) {

    /**
     * The event callback receives the path to use. For downloads it fires only after the file
     * exists on disk, and it does not fire if the download fails.
     */
    fun getFontPath(itemView: View, position: Int, event: (String) -> Unit) {
        val item = getItem(position)
        if (position < 1) {
            event(item)
        } else {
            // Both the success callback and doFinally can handle the result. Whichever runs first
            // clears this flag, so the other one skips and event fires at most once.
            var isDownload = true
            val progressView = itemView.findViewById<SectorProgressView?>(R.id.sector_progress_view)
            // Keeps the item from its first "/" onward. For example, "fonts/a.ttf" becomes the
            // font dir followed by "/a.ttf".
            val targetFile = "${App.getContext().getFontDir()}${item.substring(item.indexOf("/"))}"
            val file = File(targetFile)
            if (file.exists()) {
                progressView?.visibility = View.GONE
                event(targetFile)
            } else {
                progressView?.visibility = View.VISIBLE
                progressView?.setFgColor(ContextCompat.getColor(context, R.color.bg_color_f3f3f3))
                // Progress updates are delivered on the main thread, so the percent can be set on
                // the view directly.
                RxHttp.get(OssClientManager.getInstance().getSignedUrl(item))
                        .asDownload(targetFile, AndroidSchedulers.mainThread(),
                                { progressView?.percent = it.progress }
                        ).doFinally {
                            if (isDownload) {
                                if (file.exists()) {
                                    progressView?.visibility = View.GONE
                                    event(targetFile)
                                } else {
                                    progressView?.setFgColor(Color.RED)
                                }
                                isDownload = false
                            }
                        }.subscribe({
                            if (isDownload) {
                                if (file.exists()) {
                                    progressView?.visibility = View.GONE
                                    event(targetFile)
                                } else {
                                    progressView?.setFgColor(Color.RED)
                                }
                                isDownload = false
                            }
                        }, {
                            // On error, the flag is cleared so that doFinally does not report a
                            // result. The ring turns red to mark the failure.
                            isDownload = false
                            it.printStackTrace()
                            progressView?.setFgColor(Color.RED)
                        })
            }
        }
    }

    /**
     * The selected state of the image view follows baseCheckPosition.
     */
    override fun convert(holder: BaseViewHolder, item: String) {
        val itemPosition = getItemPosition(item)
        val tvFontValue = holder.getView<TextView>(R.id.tv)
        val pptTxtSelectedImg = holder.getView<ImageView>(R.id.iv)
        pptTxtSelectedImg.isSelected = baseCheckPosition == itemPosition
        if (itemPosition == 0) {
            tvFontValue.visibility = View.VISIBLE
            tvFontValue.typeface = Typeface.DEFAULT
            // The default row shows the label text in Typeface.DEFAULT and clears any preview
            // image left from a recycled row.
            pptTxtSelectedImg.setImageDrawable(null)
        } else {
            tvFontValue.visibility = View.GONE
            // Takes the text from the first "/" up to the first ".". For example, "fonts/a.ttf"
            // gives "/a", which loads the asset fontImg/a.png.
            val fontName = item.substring(item.indexOf("/"), item.indexOf("."))
            val url = "file:///android_asset/fontImg$fontName.png"
            // SIZE_ORIGINAL loads the preview at its full size.
            Glide.with(context).load(url)
                    .override(Target.SIZE_ORIGINAL)
                    .into(pptTxtSelectedImg)
        }
    }
}
