/*
 * Shows a tabbed set of MoreFragment pages with a keyword search that swaps the tabs for a result
 * list. Launcher.launch passes a starting tab index as the "position" extra, and init reads it
 * before setupTabs so the pager and tab strip open on that page. Each tab gets a custom view whose
 * tvPhoto text is restyled by updateTabStyle whenever the selection changes. A search action
 * queries PhotoInfoDao and shows rvsearch in place of the tabs, clearing the field brings the tabs
 * back, and tapping a result opens PhotographActivity.
 */
package com.talratia.inzboiehjo.zihghtz.activity

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.talratia.inzboiehjo.zihghtz.R
import com.talratia.inzboiehjo.zihghtz.ad.AdActivity
import com.talratia.inzboiehjo.zihghtz.adapter.FragmentAdapter
import com.talratia.inzboiehjo.zihghtz.adapter.IdPhotoAdapter
import com.talratia.inzboiehjo.zihghtz.base.BaseFragment
import com.bramerel.idphoto.app.fragment.MoreFragment
import com.talratia.inzboiehjo.zihghtz.util.PhotoInfoDao
import com.google.android.material.tabs.TabLayout
import com.qmuiteam.qmui.util.QMUIKeyboardHelper

import kotlinx.android.synthetic.main.activity_all.*

import org.jetbrains.anko.startActivity

class AllggActivity : AdActivity() {

    /**
     * Page to open on. init fills it from the "position" extra and setupTabs reads it once, so it
     * must be set before setupTabs runs.
     */
    private var tabPosition = 0

    companion object Launcher {
        fun start(context: Context?) {
            launch(context, 0)
        }

        /**
         * A null context starts nothing. start passes 0, the first tab.
         */
        fun launch(context: Context?, position: Int) {
            if (context != null) {
                context.startActivity<AllggActivity>("position" to position)
            }
        }
    }

    /**
     * Both sizes go through the TextView.textSize setter, so they are in sp.
     */
    private val selectedTextSize = 14F
    private val normalTextSize = 13F
    /**
     * Assigned near the end of init. showSearchResults reads it, and that is only reachable
     * through the editor action after init has finished.
     */
    private lateinit var dataAdapter: IdPhotoAdapter

    /**
     * Must run after setupWithViewPager, because getTabAt with !! throws when no tab exists at
     * pos. Tab 0 is pre-styled as selected here, but without the bold typeface that updateTabStyle
     * adds.
     */
    private fun setupTabView(pos: Int, title: String) {
        val tab = tl_more.getTabAt(pos)!!
        tab.setCustomView(R.layout.include_view_tab_item)
        val textView = tab.customView?.findViewById<TextView>(R.id.tvPhoto)
        textView?.text = title

        if (pos == 0) {
            textView?.isSelected = true
            textView?.textSize = selectedTextSize
            textView?.setTextColor(Color.parseColor("#3D7BFF"))
        }
    }

    /**
     * Order matters: the adapter is set, then the tabs are created, then their custom views, then
     * the listener, and only then the start tab is selected. With tabPosition 2, tab 0 gets
     * onTabUnselected and tab 2 gets the bold selected style. With tabPosition 0, the already
     * selected tab only fires the empty onTabReselected, so it keeps the non-bold style from
     * setupTabView.
     */
    private fun setupTabs() {
        val titles = listOf("", "", "", "", "")
        val adapter = FragmentAdapter(supportFragmentManager, titles.mapTo(ArrayList<BaseFragment>()) {
            MoreFragment.newInstance(it)
        })
        qvp_more.adapter = adapter

        tl_more.setupWithViewPager(qvp_more)
        titles.forEachIndexed { index, title ->
            setupTabView(index, title)
        }
        tl_more.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {}
            override fun onTabSelected(tab: TabLayout.Tab) = updateTabStyle(tab, true)
            override fun onTabUnselected(tab: TabLayout.Tab) = updateTabStyle(tab, false)
        })
        qvp_more.setCurrentItem(tabPosition, true)
        tl_more.selectTab(tl_more.getTabAt(tabPosition))
    }

    /**
     * The cast to TextView throws if the tab has no custom view or no tvPhoto inside it.
     */
    private fun updateTabStyle(tab: TabLayout.Tab, selected: Boolean) {
        val view = tab.customView?.findViewById<View>(R.id.tvPhoto) as TextView
        if (selected) {
            view.isSelected = true
            view.textSize = selectedTextSize
            view.setTextColor(Color.parseColor("#3D7BFF"))
            view.typeface = Typeface.DEFAULT_BOLD
        } else {
            view.isSelected = false
            view.textSize = normalTextSize
            view.typeface = Typeface.DEFAULT
            view.setTextColor(Color.parseColor("#888888"))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_all

    /**
     * Hides the tab strip, the divider and the pager, and shows the result list.
     */
    private fun showSearchResults() {
        tl_more.visibility = View.GONE
        vline.visibility = View.GONE
        qvp_more.visibility = View.GONE

        rvsearch.visibility = View.VISIBLE
        // the query text is wrapped as a LIKE pattern
        val list = PhotoInfoDao.queryByKeyword("%${edit.text}%")
        // Typing ab sends %ab% to queryByKeyword, and the returned list replaces the adapter
        // contents.
        dataAdapter.setNewInstance(list)

        // Returns a new result set to the top rather than keeping the previous scroll offset. An
        // empty list skips this and shows the empty view set in init.
        if (list.size>0){
            rvsearch.scrollToPosition(0)
        }
    }

    override fun init() {

        // Defaults to 0 when the extra is absent.
        tabPosition = intent.getIntExtra("position", 0)

        ivBack.setOnClickListener { finish() }

        setupTabs()

        // On the search action the keyboard is hidden first. Empty text shows a tip instead of
        // querying.
        edit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                QMUIKeyboardHelper.hideKeyboard(edit)

                if (edit.text.toString().isEmpty()) {
                    showTip(edit, "")
                } else {
                    showSearchResults()
                }

            }
            // Returning false does not consume the action, so the editor's default handling still
            // runs.
            false
        }

        // Only clearing the field restores the tabs. Typing non-empty text does not search, so old
        // results stay visible until the next search action.
        edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.isNullOrEmpty()){
                    tl_more.visibility = View.VISIBLE
                    vline.visibility = View.VISIBLE
                    qvp_more.visibility = View.VISIBLE

                    rvsearch.visibility = View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        // setEmptyView is called after the adapter is attached to rvsearch.
        dataAdapter = IdPhotoAdapter(mutableListOf())
        dataAdapter.setOnItemClickListener { _, _, position ->
            PhotographActivity.start(this, dataAdapter.getItem(position))
        }
        rvsearch.layoutManager = LinearLayoutManager(mActivity)
        rvsearch.adapter = dataAdapter
        dataAdapter.setEmptyView(R.layout.include_empty_view)

    }

}
