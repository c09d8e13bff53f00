/*
 * Shows one photo from a file path passed in the launch intent, with a basic-info list and an
 * editable EXIF list, and writes edited EXIF back into the same file. init loads the image and
 * both lists, and wires the edit toggle and the save button. Saving goes through adCloseCallBack
 * to saveExif, which writes camera tags first. If an address was entered, writeGpsTags then
 * geocodes it and writes the GPS tags in a second pass. A preference flag decides whether a save
 * goes through showVideoAd, and every finished save posts event 10001 and closes the screen after
 * 1500 ms.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.PhotoBasicAdapter
import com.talratia.inzboiehjo.zihghtz.adapter.PhotoExifAdapter
import com.talratia.inzboiehjo.zihghtz.model.PhotoExifInfo
import com.talratia.inzboiehjo.zihghtz.model.event.EventBusBean
import com.talratia.inzboiehjo.zihghtz.util.LocationHelper
import com.talratia.inzboiehjo.zihghtz.util.SharedPrefsHelper
import com.bumptech.glide.Glide
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class PhotoExifActivity : AdActivity() {

    /**
     * Filled from the "path" extra. It is the file that ExifInterface and Glide read, and the file
     * that saves overwrite.
     */
    private var photoPath = ""
    private lateinit var exifAdapter: PhotoExifAdapter
    /**
     * Set in loadPhotoInfo and replaced by the adapter's copy in saveExif. Reading it before
     * loadPhotoInfo runs throws, because it is lateinit.
     */
    private lateinit var photoExif: PhotoExifInfo
    /**
     * Holds the "key_photo_exif_save" flag in the "UseCount" preferences.
     */
    private lateinit var spUtil: SharedPrefsHelper
    companion object {

        /**
         * The key "path" must match the extra that init reads.
         */
        fun start(context: Context, photoPath: String) {
            context.startActivity<PhotoExifActivity>("path" to photoPath)
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_photo_exif
    override fun init() {
        spUtil = SharedPrefsHelper(mContext, "UseCount")
        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("")
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightImageButton(R.drawable.icon_photo_save, R.id.topbar_right_save).setOnClickListener {
            // The flag is 0 until saveExif first stores 1. So the first save goes straight to
            // adCloseCallBack, and later saves go through showVideoAd.
            val saveTime = spUtil.getInt2("key_photo_exif_save", 0)
            if (saveTime > 0) {
                showVideoAd()
            } else {
                adCloseCallBack()
            }
        }
        photoPath = intent.getStringExtra("path") ?: ""
        // Finishing before loadPhotoInfo keeps ExifInterface from opening an empty path. The
        // return also leaves the edit toggle unwired.
        if (photoPath.isEmpty()) {
            finish()
            return
        }
        loadPhotoInfo()
        findViewById<ImageView>(R.id.ivExifEdit).setOnClickListener {
            // Rows are refilled from photoExif before the mode flips, so toggling resets the rows
            // to the loaded values.
            syncInfoFromPhotoExif()
            findViewById<ImageView>(R.id.ivExifEdit).isSelected = !findViewById<ImageView>(R.id.ivExifEdit).isSelected
            exifAdapter.data.forEachIndexed { i, info ->
                info.isEdit = findViewById<ImageView>(R.id.ivExifEdit).isSelected
                exifAdapter.data[i] = info
            }
            // The whole list is resubmitted so that every row redraws with the new isEdit state.
            exifAdapter.setList(exifAdapter.data)
            findViewById<TextView>(R.id.tvEditTip).visibility = if (findViewById<ImageView>(R.id.ivExifEdit).isSelected) View.VISIBLE else View.GONE
        }
    }
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // post runs saveExif after the current main-thread work finishes, not inside the callback.
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            saveExif()
        }
    }
    /**
     * Converts the stored DMS strings to numbers and reverse-geocodes them. The result goes into
     * row 0, the address row. A null or empty address leaves the row unchanged, and a parse
     * failure is only logged.
     */
    private fun updateLocationItem(lat: String, lng: String) {
        try {
            val latitude = LocationHelper.getInstance().parseDms(lat)
            val longitude = LocationHelper.getInstance().parseDms(lng)
            val address = LocationHelper.getInstance().reverseGeocode(latitude, longitude)
            if (TextUtils.isEmpty(address)) {
                return
            }
            exifAdapter.getItem(0).let {
                it.value = address!!
                exifAdapter.notifyItemChanged(0)
            }
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
    }

    /**
     * Only called after saveExif has already written the camera tags. It rewrites the file with
     * the four GPS tags alone. Both outcomes post 10001 and finish after 1500 ms.
     */
    private fun writeGpsTags(title: String, address: String) {
        val latLng = LocationHelper.getInstance().geocodeAddress(address)
        if (latLng != null) {
            val lat = latLng.latitude
            val lng = latLng.longitude
            photoExif.tag_gps_latitude = LocationHelper.getInstance().toDmsString(lat)
            photoExif.tag_gps_longitude = LocationHelper.getInstance().toDmsString(lng)

            // The sign picks the reference, and a coordinate of exactly 0 takes the non-negative
            // branch.
            val latDirection = if (lat >= 0) "" else ""
            val lngDirection = if (lng >= 0) "" else ""
            photoExif.tag_gps_latitude_ref = latDirection
            photoExif.tag_gps_longitude_ref = lngDirection

            writeExifAttributes(photoExif, true)
            hideLoading()
            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "")
        } else {
            hideLoading()
            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "")
        }
        // Tag 10001 is the value that doEvent handles by finishing.
        EventBus.getDefault().post(EventBusBean(10001))
        findViewById<QMUITopBarLayout>(R.id.topBar).postDelayed({ finish() }, 1500)
        hideLoading()
    }

    /**
     * Relies on the fixed row order built by getPhotoExifList, and needs at least nine rows or
     * indexing throws.
     */
    private fun syncInfoFromPhotoExif() {
        exifAdapter.data[0].value = photoExif.tag_address
        exifAdapter.data[1].value = photoExif.tag_datetime
        exifAdapter.data[2].value = photoExif.tag_model
        exifAdapter.data[3].value = photoExif.tag_make
        exifAdapter.data[4].value = photoExif.tag_iso_speed
        exifAdapter.data[5].value = photoExif.tag_white_balance
        exifAdapter.data[6].value = photoExif.tag_exposure_time
        exifAdapter.data[7].value = if (photoExif.tag_flash == "1") "" else ""
        exifAdapter.data[8].value = photoExif.tag_focal_length
    }
    /**
     * photoExif must be assigned before the adapter is built, because the adapter receives the
     * same object through setPhotoExifInfo.
     */
    private fun loadPhotoInfo() {
        Glide.with(this).load(photoPath).into(findViewById<ImageView>(R.id.show_img))
        val basicList = PhotoExifInfo.getPhotoBase(photoPath)
        val basicAdapter = PhotoBasicAdapter(basicList)

        findViewById<RecyclerView>(R.id.rvBaseInfo).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvBaseInfo).adapter = basicAdapter

        photoExif = PhotoExifInfo.getPhotoExif(photoPath)
        val exifList = PhotoExifInfo.getPhotoExifList(photoExif)
        exifAdapter = PhotoExifAdapter(exifList)
        findViewById<RecyclerView>(R.id.rvDetail).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvDetail).adapter = exifAdapter
        exifAdapter.setPhotoExifInfo(photoExif)

        // Reverse geocoding only runs when both coordinates are non-empty.
        if (photoExif.tag_gps_latitude.isNotEmpty() && photoExif.tag_gps_longitude.isNotEmpty()) {
            try {
                val lat = photoExif.tag_gps_latitude
                val lng = photoExif.tag_gps_longitude
                updateLocationItem(lat, lng)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Takes the adapter's edited info and writes the non-GPS tags. It stores the flag as 1 before
     * any GPS work, so later saves take the showVideoAd branch even if geocoding fails.
     */
    private fun saveExif() {
        showLoading("")
        photoExif = exifAdapter.photoExifInfo
        writeExifAttributes(photoExif, false)
        spUtil.putInt2("key_photo_exif_save", 1)
        // With an address, closing is left to writeGpsTags. Without one, it happens here.
        if (photoExif.tag_address.isNotEmpty()) {
            writeGpsTags("", photoExif.tag_address)
        } else {
            hideLoading()
            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "")
            EventBus.getDefault().post(EventBusBean(10001))
            findViewById<QMUITopBarLayout>(R.id.topBar).postDelayed({ finish() }, 1500)
        }
    }

    /**
     * Opens the file again on each call, so the GPS pass keeps tags the first pass wrote. gps true
     * writes only the four GPS tags, and false writes date, camera, exposure, flash and
     * focal-length tags. IOException from opening or saveAttributes is not caught here.
     */
    private fun writeExifAttributes(photoExifInfo: PhotoExifInfo, gps: Boolean) {
        val exifInterface = ExifInterface(photoPath)
        if (gps) {
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, photoExifInfo.tag_gps_longitude)
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, photoExifInfo.tag_gps_latitude)
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, photoExifInfo.tag_gps_longitude_ref)
            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, photoExifInfo.tag_gps_latitude_ref)
        } else {
            exifInterface.setAttribute(ExifInterface.TAG_DATETIME, photoExifInfo.tag_datetime)
            exifInterface.setAttribute(ExifInterface.TAG_MODEL, photoExifInfo.tag_model)
            exifInterface.setAttribute(ExifInterface.TAG_MAKE, photoExifInfo.tag_make)
            exifInterface.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, photoExifInfo.tag_iso_speed)
            exifInterface.setAttribute(ExifInterface.TAG_WHITE_BALANCE, photoExifInfo.tag_white_balance)
            exifInterface.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, photoExifInfo.tag_exposure_time)
            val flashMode = if (photoExifInfo.tag_flash.contains("")) "1" else "0"
            exifInterface.setAttribute(ExifInterface.TAG_FLASH, flashMode)
            exifInterface.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, photoExifInfo.tag_focal_length)
        }
        exifInterface.saveAttributes()
    }
    override
    fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. Only tag 10001 acts, by finishing, and other tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        when (event.tag) {
            10001 -> {
                finish()
            }
        }
    }
}
