/*
 * Turns an image path into display data. getPhotoBase builds label and value pairs for name, pixel
 * size, file size and format. getPhotoExif reads EXIF attributes into a PhotoExifInfo, and
 * getPhotoExifList then maps those string fields to ExifInfo pairs. getPhotoExif never sets
 * tag_address, so the caller must fill it between those two calls or the location row shows an
 * empty string. Each method catches IOException, prints it and returns whatever it had built so
 * far.
 */
package com.talratia.inzboiehjo.zihghtz.model

import androidx.exifinterface.media.ExifInterface
import com.talratia.inzboiehjo.zihghtz.util.FileUtils
import com.talratia.inzboiehjo.zihghtz.util.ImageUtils
import java.io.File
import java.io.IOException

class PhotoExifInfo {

    /**
     * Every field starts empty. Once getPhotoExif sets a field, it holds the attribute as text, or
     * the word "null" where the tag is absent.
     */
    var tag_orientation = ""
    var tag_datetime = ""
    var tag_make = ""
    var tag_model = ""
    var tag_flash = ""
    var tag_image_length = ""
    var tag_image_width = ""
    var tag_gps_latitude = ""
    var tag_gps_longitude = ""
    var tag_gps_latitude_ref = ""
    var tag_gps_longitude_ref = ""
    var tag_exposure_time = ""
    var tag_aperture_value = ""
    var tag_iso_speed = ""
    var tag_datetime_digitized = ""
    var tag_subsec_time = ""
    var tag_subsec_time_original = ""
    var tag_subsec_time_digitized = ""
    var tag_gps_altitude = ""
    var tag_gps_altitude_ref = ""
    var tag_gps_timestamp = ""
    var tag_gps_datestamp = ""
    var tag_white_balance = ""
    var tag_focal_length = ""
    var tag_address = ""

    companion object {

        fun getPhotoBase(filePath: String): List<ExifInfo> {

            val list = ArrayList<ExifInfo>()

            // If an IOException escapes a util call, the rows added before it stay and the list
            // comes back short. Other exceptions are not caught here.
            try {
                val size = ImageUtils.getImageSize(filePath)
                val name = FileUtils.getFileNameType(filePath)
                list.add(ExifInfo("图像名称", name))
                // size[0] and size[1] are joined with two spaces on each side of the x. For
                // example, 4000 and 3000 give "4000  x  3000".
                val szStr = "${size[0]}  x  ${size[1]}"
                list.add(ExifInfo("图像尺寸", szStr))
                val fileSize = FileUtils.getFileSizeToS(File(filePath))
                list.add(ExifInfo("文件大小", fileSize))
                val type = FileUtils.getFileType(filePath)
                list.add(ExifInfo("图像格式", type))
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return list
        }

        fun getPhotoExif(filePath: String?): PhotoExifInfo {

            val exifInfo = PhotoExifInfo()
            try {

                // The !! turns a null path into a NullPointerException, which this IOException
                // catch does not handle, so it reaches the caller.
                val exif = ExifInterface(filePath!!)
                // Interpolating the nullable getAttribute result stores a missing tag as the text
                // "null", not as an empty string.
                exifInfo.tag_orientation = "${exif.getAttribute("Orientation")}"
                exifInfo.tag_datetime = "${exif.getAttribute("DateTime")}"
                exifInfo.tag_make = "${exif.getAttribute("Make")}"
                exifInfo.tag_model = "${exif.getAttribute("Model")}"
                exifInfo.tag_flash = "${exif.getAttribute("Flash")}"
                exifInfo.tag_image_length = "${exif.getAttribute("ImageLength")}"
                exifInfo.tag_image_width = "${exif.getAttribute("ImageWidth")}"
                exifInfo.tag_gps_latitude = "${exif.getAttribute("GPSLatitude")}"
                exifInfo.tag_gps_longitude = "${exif.getAttribute("GPSLongitude")}"
                exifInfo.tag_gps_latitude_ref = "${exif.getAttribute("GPSLatitudeRef")}"
                exifInfo.tag_gps_longitude_ref = "${exif.getAttribute("GPSLongitudeRef")}"
                exifInfo.tag_exposure_time = "${exif.getAttribute("ExposureTime")}"
                exifInfo.tag_aperture_value = "${exif.getAttribute("ApertureValue")}"
                // The ISO field is filled from the PhotographicSensitivity tag.
                exifInfo.tag_iso_speed = "${exif.getAttribute("PhotographicSensitivity")}"
                exifInfo.tag_datetime_digitized = "${exif.getAttribute("DateTimeDigitized")}"
                exifInfo.tag_subsec_time = "${exif.getAttribute("SubSecTime")}"
                exifInfo.tag_subsec_time_original = "${exif.getAttribute("SubSecTimeOriginal")}"
                exifInfo.tag_subsec_time_digitized = "${exif.getAttribute("SubSecTimeDigitized")}"
                exifInfo.tag_gps_altitude = "${exif.getAttribute("GPSAltitude")}"
                exifInfo.tag_gps_altitude_ref = "${exif.getAttribute("GPSAltitudeRef")}"
                exifInfo.tag_gps_timestamp = "${exif.getAttribute("GPSTimeStamp")}"
                exifInfo.tag_gps_datestamp = "${exif.getAttribute("GPSDateStamp")}"
                exifInfo.tag_white_balance = "${exif.getAttribute("WhiteBalance")}"
                exifInfo.tag_focal_length = "${exif.getAttribute("FocalLength")}"


            } catch (e: IOException) {
                e.printStackTrace()
            }

            return exifInfo
        }


        /**
         * Rows come out in a fixed order: address, time, model, make, ISO, white balance,
         * exposure, flash, focal length. Only flash is interpreted; every other value is passed
         * through as stored.
         */
        fun getPhotoExifList(info: PhotoExifInfo): List<ExifInfo> {

            val list = ArrayList<ExifInfo>()
            try {
                list.add(ExifInfo("位置信息", info.tag_address))
                list.add(ExifInfo("拍照时间", info.tag_datetime))
                list.add(ExifInfo("镜头型号", info.tag_model))
                list.add(ExifInfo("设备品牌", info.tag_make))
                list.add(ExifInfo("ISO感光度", info.tag_iso_speed))
                list.add(ExifInfo("白平衡", info.tag_white_balance))
                list.add(ExifInfo("曝光时间", info.tag_exposure_time))

                // Bit 0 of the Flash tag tells whether the flash fired. Any value without it,
                // including "null" for a missing tag, selects the off label.
                val flashStr = if ((info.tag_flash.toIntOrNull() ?: 0) and 1 == 1) "打开" else "关闭，未闪亮"
                // For example, a Flash value of "25" gives 25 and 1 = 1 and the on label, while
                // "16" gives 0 and the off label.
                list.add(ExifInfo("闪光灯", flashStr))
                list.add(ExifInfo("焦距", info.tag_focal_length))
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return list
        }
    }
}
