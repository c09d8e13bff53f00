package com.talratia.inzboiehjo.zihghtz.model.event

/**
 * An app event on the EventBus, told apart by its tag (10000: a photo was saved to the records,
 * 10001: a photo was saved to the gallery).
 */
class EventBusBean(val tag: Int)
