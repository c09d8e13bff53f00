/*
 * Feeds a fixed list of prebuilt fragments to a ViewPager through FragmentPagerAdapter, with
 * optional tab titles.
 */
package com.talratia.inzboiehjo.zihghtz.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.talratia.inzboiehjo.zihghtz.base.BaseFragment;

import java.util.ArrayList;

public class FragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> list) {
        super(fm);
        this.fragments = list;
        // A null list becomes empty, so getCount reports zero instead of failing.
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
    }

    public FragmentAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> list, ArrayList<String> titles) {
        super(fm);
        this.fragments = list;
        if (fragments == null) {
            fragments = new ArrayList<>();
        }
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the instance held in the list rather than building a new one.
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when their count matches the fragment count. Otherwise the base
        // class result, null, is returned, so three fragments with two titles show no titles.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }
}
