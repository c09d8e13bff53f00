/*
 * Pairs a displayed title with a value string; isEdit defaults to false.
 */
package com.talratia.inzboiehjo.zihghtz.model

class ExifInfo (var title: String,var value: String,var isEdit:Boolean = false)
