/*
 * Feeds prebuilt fragments to a ViewPager2 hosted by either an activity or a fragment. It can also
 * link a TabLayout so each tab takes its title from the optional titles list.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.talratia.inzboiehjo.zihghtz.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {
    private ArrayList<String> titles;
    private final ArrayList<BaseFragment> fragments;

    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, @NonNull ArrayList<BaseFragment> list) {
        super(fragmentActivity);
        this.fragments = list;
    }
    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, @NonNull ArrayList<BaseFragment> list,ArrayList<String> titles) {
        super(fragmentActivity);
        this.fragments = list;
        this.titles = titles;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, @NonNull ArrayList<BaseFragment> list) {
        super(fragment);
        this.fragments = list;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, @NonNull ArrayList<BaseFragment> list, ArrayList<String> titles) {
        super(fragment);
        this.fragments = list;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the instance stored at this index, so the list must hold its fragments in page
        // order.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    /**
     * 设置单个 item title 内容
     */
    private void setTabTitle(TabLayout.Tab tab, int position) {
        // Titles apply only when their count equals the fragment count. Otherwise the tabs keep no
        // text.
        if (titles != null && titles.size() == fragments.size()) {
            tab.setText(titles.get(position));
        }
    }

    /**
     * The ViewPager2 must already have its adapter, because attaching the mediator fails without
     * one. With autoRefresh set to true, the tabs are rebuilt whenever the adapter reports a data
     * change.
     */
    public void setupWithViewPager(TabLayout tabLayout, ViewPager2 viewPager2) {
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager2, true, (tab, position) -> {
            setTabTitle(tab, position);
        });
        mediator.attach();
    }
}
