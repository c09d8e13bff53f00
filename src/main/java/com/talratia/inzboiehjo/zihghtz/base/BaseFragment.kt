/*
 * Fragments get their layout inflated from getLayoutId. onViewCreated then registers them on the
 * EventBus when they subscribe, and only after that runs initView. The loaded flag is set on the
 * first onResume: that resume goes to onLazyLoad and every later one to onResumeAfterReturn. The
 * flag lives with the fragment object, not its view. Registration is tied to the view, and
 * onDestroyView unregisters.
 */
package com.talratia.inzboiehjo.zihghtz.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the app's fragments: inflates the layout, runs initView, tells the first resume
 * (onLazyLoad) from a return (onResumeAfterReturn), and registers @Subscribe methods on the
 * EventBus.
 */
abstract class BaseFragment : Fragment() {
    lateinit var mContext: Context
    lateinit var mActivity: FragmentActivity
    private var loaded = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only public methods are scanned, inherited ones included; EventBus rejects a subscriber
        // that has none.
        if (javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }) registerEventBus()
        initView()
    }

    override fun onResume() {
        super.onResume()
        if (loaded) {
            onResumeAfterReturn()
        } else {
            // Example: resume, pause, resume calls onLazyLoad once and then onResumeAfterReturn
            // once.
            loaded = true
            onLazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
    }

    abstract fun getLayoutId(): Int

    abstract fun initView()

    /** Runs on the first resume. */
    open fun onLazyLoad() {}

    /** Runs on every later resume. */
    open fun onResumeAfterReturn() {}

    fun registerEventBus() {
        // Skips a second registration, which EventBus would reject, so subclasses may call this
        // themselves.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    fun showSnackbar(view: View, msg: String) {
        Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
    }
}
