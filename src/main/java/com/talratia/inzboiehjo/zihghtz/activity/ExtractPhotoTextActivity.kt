/*
 * Shows a string passed in the "model" intent extra and copies it when the save icon is tapped.
 * start puts the extra, init reads it into a field and fills tvContent, and the save handler
 * copies that field.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import com.talratia.inzboiehjo.zihghtz.App
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import kotlinx.android.synthetic.main.activity_ocrtext.*
import org.jetbrains.anko.startActivity

class ExtractPhotoTextActivity : AdActivity() {
    companion object {
        fun start(context: Context,text:String){
            context.startActivity<ExtractPhotoTextActivity>("model" to text)
        }
    }

    private var text:String=""
    override fun getLayoutId(): Int {
        return R.layout.activity_ocrtext
    }
    override fun init() {
        topBar.setTitle("")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        // A missing extra becomes an empty string, so the field is never null.
        text = intent.getStringExtra("model")?:""
        tvContent.text=text

        ivSave.setOnClickListener {
            // Copies the stored field, not whatever tvContent currently displays.
            App.getContext().copyText(text)
        }
    }
}
