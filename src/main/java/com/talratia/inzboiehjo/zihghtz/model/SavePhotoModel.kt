/*
 * Serializable description of one photo-save request: a source path plus a saveType code from the
 * companion constants, with only the fields that operation needs filled in. Each constructor sets
 * the path and one operation's parameters. All constructors but the first also pick the matching
 * type themselves. Every other field keeps its default: -1, empty strings, zero sizes, isTempPath
 * true and a fresh PhotoEntity.
 */
package com.talratia.inzboiehjo.zihghtz.model

import java.io.Serializable

class SavePhotoModel : Serializable {
    var saveType: Int = -1
    var photoPath: String = ""
    var photoName: String = ""
    var format: String = ""
    var isTempPath: Boolean = true
    var photoEntity = PhotoEntity()
    var dpi: Int = 0
    var photoWidth: Int = 0
    var photoHeight: Int = 0

    /**
     * The only constructor where the caller supplies saveType, so types without their own
     * constructor, such as watermark, compress or rotate, are built through it.
     */
    constructor(photoPath: String, isTempPath: Boolean, saveType: Int) : super() {
        this.photoPath = photoPath
        this.isTempPath = isTempPath
        this.saveType = saveType
    }

    constructor(photoPath: String, width: Int, height: Int) : super() {
        this.photoPath = photoPath
        this.photoWidth = width
        this.photoHeight = height
        this.saveType = TYPE_MODIFY_PHOTO_SIZE
    }

    constructor(photoPath: String, format: String) : super() {
        this.photoPath = photoPath
        this.format = format
        this.saveType = TYPE_MODIFY_PHOTO_FORMAT
    }

    /**
     * Overload choice depends on the second argument's type: an Int goes to this DPI constructor,
     * a String to the format one.
     */
    constructor(photoPath: String, dpi: Int) : super() {
        this.photoPath = photoPath
        this.dpi = dpi
        this.saveType = TYPE_MODIFY_PHOTO_DPI
    }

    constructor(photoPath: String, entity: PhotoEntity) : super() {
        this.photoPath = photoPath
        this.photoEntity = entity
        this.saveType = TYPE_PHOTO_EDIT
    }

    /**
     * Constants fall into two groups, 1001 to 1006 and 2000 to 2002. The default saveType of -1
     * matches none of them.
     */
    companion object {
        const val TYPE_ADD_WATERMARK: Int = 1002
        const val TYPE_PHOTO_COMPRESS: Int = 1006
        const val TYPE_PHOTO_ROTATE: Int = 1005
        const val TYPE_MODIFY_PHOTO_DPI: Int = 1004
        const val TYPE_MODIFY_PHOTO_FORMAT: Int = 1003
        const val TYPE_MODIFY_PHOTO_SIZE: Int = 1001
        const val TYPE_MODIFY_BG: Int = 2002
        const val TYPE_MODIFY_CLOTHES: Int = 2001
        const val TYPE_PHOTO_EDIT: Int = 2000
    }
}
