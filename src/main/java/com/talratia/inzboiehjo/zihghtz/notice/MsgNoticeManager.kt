package com.talratia.inzboiehjo.zihghtz.notice

import com.google.gson.JsonObject
import com.talratia.inzboiehjo.zihghtz.manager.UserManager
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/**
 * The user's message reminders on the backend: send one, and read the unread count.
 */
class MsgNoticeManager private constructor() {

    fun sendReminder() {
        RxHttp.postForm("api/msg/sendReminder").add("userId", UserManager.getInstance().getUserId())
            .asClass(JsonObject::class.java)
            .subscribe({}, { it.printStackTrace() })
    }

    /** The unread count reaches onResult on the main thread. */
    fun queryMsgNum(onResult: (Int) -> Unit) {
        RxHttp.postForm("api/msg/unreadCount").add("userId", UserManager.getInstance().getUserId())
            .asClass(JsonObject::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.get("code").asInt == 200) onResult(it.get("obj").asInt)
            }, { it.printStackTrace() })
    }

    companion object {
        private val INSTANCE by lazy { MsgNoticeManager() }

        @JvmStatic
        fun getInstance(): MsgNoticeManager = INSTANCE
    }
}
