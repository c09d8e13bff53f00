/*
 * Holds a type id and name, defaulting to zero and empty.
 */
package com.talratia.inzboiehjo.zihghtz.model

class IdPhotoModelType {
	var typeId = 0
	var typeName = ""
	
	constructor() {}
}
