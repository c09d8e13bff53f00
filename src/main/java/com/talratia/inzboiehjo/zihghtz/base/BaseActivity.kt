/*
 * Gives every screen one onCreate order: installSplash, the platform onCreate, window flags, the
 * layout from getLayoutId, EventBus registration, then the subclass's init, so init can use the
 * views and receive events. onDestroy undoes both the loading dialog and the EventBus
 * registration. Loading is one dialog at a time, held in loadingDialog, and the three tip methods
 * map to success, failure and info toasts.
 */
package com.talratia.inzboiehjo.zihghtz.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.talratia.inzboiehjo.zihghtz.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the app's screens: sets the layout, runs init, shows loading and tips, and registers
 * the screen on the EventBus when it has @Subscribe methods.
 */
abstract class BaseActivity : AppCompatActivity() {
    lateinit var mContext: Context
    lateinit var mActivity: AppCompatActivity
    private var loadingDialog: QMUITipDialog? = null

    /** False hides the status bar. */
    open val isStatusBarEnabled: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so an override acts before the platform's own onCreate and
        // before any layout is set.
        installSplash()
        super.onCreate(savedInstanceState)
        mContext = this
        mActivity = this
        if (!isStatusBarEnabled) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (isTranslucent()) QMUIStatusBarHelper.translucent(this)
        setContentView(getLayoutId())
        // EventBus throws when it registers an object with no @Subscribe methods, so registration
        // happens only when some public method, inherited ones included, carries the annotation.
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses a loading dialog that is still showing, so it does not outlive the screen's
        // window.
        hideLoading()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    /** Runs before onCreate's layout: the launcher installs its splash screen here. */
    open fun installSplash() {}

    abstract fun getLayoutId(): Int

    abstract fun init()

    open fun isTranslucent(): Boolean = false

    open fun isSwipeBackEnabled(): Boolean = false

    override fun onBackPressed() {
        doOnBackPressed()
    }

    open fun doOnBackPressed() {
        super.onBackPressed()
    }

    fun showLoading(msg: String = "") {
        // Closes any dialog already shown, so repeated calls leave only the newest one on screen.
        hideLoading()
        loadingDialog = QMUITipDialog.Builder(this)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(msg)
            .create(false)
            .also { it.show() }
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
        loadingDialog = null
    }

    fun showNormalTip(view: View?, msg: String) {
        ToastUtil.showSuccessToast(msg)
    }

    fun showErrorTip(view: View?, msg: String) {
        ToastUtil.showFailToast(msg)
    }

    fun showTip(view: View?, msg: String) {
        ToastUtil.showInfoToast(msg)
    }
}
