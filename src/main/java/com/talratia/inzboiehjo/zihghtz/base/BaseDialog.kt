/*
 * Base DialogFragment for data-binding layouts: subclasses supply layoutId and may override
 * initView, applyLayoutOnStart and clearViews. onCreate switches to a no-title style, and
 * onCreateView inflates the binding once, keeping it and its root view for later calls. onStart
 * applies the window layout, which by default is centered with 40 dp side margins. The context
 * saved in onAttach feeds the screen-size and dp lookups. show skips showing when the
 * FragmentManager is null or has saved its state; otherwise it adds the fragment in a transaction
 * that allows state loss.
 */
package com.talratia.inzboiehjo.zihghtz.base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.talratia.inzboiehjo.zihghtz.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import org.greenrobot.eventbus.EventBus

abstract class BaseDialog<T : ViewDataBinding> : DialogFragment() {
    /**
     * Set in onAttach and read by applyWindowLayout and applyCenterLayout for screen size and dp
     * conversion.
     */
    private var context: Context? = null
    private var binding: T? = null
    private var rootView: View? = null
    /**
     * Built from the runtime class name, so each subclass logs under its own name in brackets.
     */
    private val tag: String = "【" + javaClass.simpleName + "】"

    /**
     * 首次创建根视图后调用
     */
    protected open fun initView() {
        Log.d(tag, "============initView============")
    }

    /**
     * 在onStart方法里应用对话框布局
     * 子类可重写此方法实现自定义对话框布局
     */
    open fun applyLayoutOnStart() {
        //中心窗口
        applyCenterLayout()
    }

    /**
     * 设置无标题主题
     */
    fun setNoTitleStyle() {
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog)
    }

    /**
     * 修改对话框窗口属性
     * 通常用于会重写默认的onStart方法里
     *
     * @param gravity 重力位置
     * @param horizontalMargin 水平方向左右边的边距（px为单位）
     * @param verticalMargin   垂直方向上下边的边距（px为单位）
     * @param anim    动画（-1代表使用系统默认）
     */
    fun applyWindowLayout(gravity: Int, horizontalMargin: Int, verticalMargin: Int, anim: Int) {
        // Acts on the dialog's window, so it must be called once the dialog exists, as in onStart;
        // if the dialog or its window is null, no setting is applied.
        val dialog = dialog
        val params = dialog?.window?.attributes
        params?.gravity = gravity

        //-1：使用父窗口大小；-2：使用内容大小
        val width = if (horizontalMargin != 0) QMUIDisplayHelper.getScreenWidth(context) - horizontalMargin * 2 else ViewGroup.LayoutParams.MATCH_PARENT

        // A verticalMargin of 0 keeps the height wrapped to content and -1 takes the screen height.
        // Any other verticalMargin is taken off both the top and the bottom of the screen height.
        var height = ViewGroup.LayoutParams.WRAP_CONTENT
        val screenHeight = QMUIDisplayHelper.getScreenHeight(context)
        if (verticalMargin == -1) {
            height = screenHeight
        } else if (verticalMargin != 0) {
            // Example: a 1920 px high screen with verticalMargin 100 gives 1920 - 200 = 1720 px.
            height = screenHeight - verticalMargin * 2
        }

        params?.width = width
        params?.height = height
        // An anim of -1 leaves the style's window animation unchanged.
        if (anim != -1) params?.windowAnimations = anim
        // Removes the decor view padding so the content fills the computed size.
        dialog?.window?.decorView?.setPadding(0, 0, 0, 0)
        // Writing the attributes back makes the window apply the new gravity, size and animation.
        dialog?.window?.setAttributes(params)
    }


    /**
     * 初始化事件方法调用顺序如下
     * ***onCreate > onCreateView > onActivityCreated > onStart
     * onDestroyView > onDestroy > onDetach
     * @param savedInstanceState
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(tag, "============onActivityCreated============")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(tag, "============onCreate============")
        // 默认无标题样式
        setNoTitleStyle()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(tag, "============onCreateView============")
        onPreCreateView() // 创建view之前的一个处理操作
        // rootView is kept across view recreation, so inflation and initView run once per fragment
        // instance, and later calls return the same view.
        if (rootView == null) {
            // 获取dataBinding对象
            binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
            // Makes LiveData bound in the layout follow this fragment's lifecycle.
            binding?.lifecycleOwner = this
            rootView = binding?.root
            initView()
        }
        // A kept view may still be attached to its previous container; detaching it first avoids
        // the "child already has a parent" error when it is added again.
        rootView?.let {
            val parent = it.parent
            if (parent is ViewGroup) {
                parent.removeView(it)
            }
        }
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(tag, "============onDestroy============")
        unregisterEventBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(tag, "============onDestroyView============")
        // Empties the views map each time the view is destroyed, while binding and rootView stay
        // kept.
        clearViews()
    }

    override fun onDetach() {
        super.onDetach()
        Log.d(tag, "============onDetach============")
    }

    override fun onStart() {
        super.onStart()
        // The layout is applied here because the dialog window exists by onStart; subclasses
        // change it by overriding applyLayoutOnStart.
        applyLayoutOnStart()
    }

    override fun onStop() {
        super.onStop()
        Log.d(tag, "============onStop============")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        Log.d(tag, "============onViewStateRestored============")
    }

    fun applyCenterLayout() {
        // Center gravity, 40 dp converted to px on each side, height wrapped to content (vertical
        // 0) and the default animation (-1).
        applyWindowLayout(Gravity.CENTER, QMUIDisplayHelper.dp2px(context, 40), 0, -1)
    }

    /**
     * 获取布局id
     *
     * @return layout id
     */
    protected abstract val layoutId: Int

    /**
     * 是否已经注册过EventBus
     */
    private var eventBusRegistered = false

    protected fun onPreCreateView() {}

    /**
     * 取消注册EventBus
     */
    protected fun unregisterEventBus() {
        // The flag makes repeated calls harmless: unregistering happens only while registered, and
        // the flag is then cleared.
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this)
            eventBusRegistered = false
        }
    }

    /**
     * 显示dialog，FragmentManager已保存状态时不显示
     *
     * @param fm  FragmentManager
     * @param tag tag
     */
    override fun show(fm: FragmentManager, tag: String?) {
        if (isManagerStateSaved(fm)) {
            return
        }
        try {
            //通过反射设置DialogFragment的内部显示状态
            val dismissedField = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissedField.isAccessible = true
            dismissedField[this] = false
            val shownByMeField = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shownByMeField.isAccessible = true
            shownByMeField[this] = true
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
        val ft = fm.beginTransaction()
        ft.add(this, tag)
        // Committing with state loss allowed does not throw even if the state is saved after the
        // check above.
        ft.commitAllowingStateLoss()
    }


    protected fun isManagerStateSaved(fm: FragmentManager?): Boolean {
        // A null manager counts as saved, so show does nothing for it.
        return if (fm != null) fm.isStateSaved else true
    }

    /**
     * Views stored by Int key; this class only empties the map, in clearViews.
     */
    val views = mutableMapOf<Int, View>()

    open fun clearViews() {
        views.clear()
    }
}
