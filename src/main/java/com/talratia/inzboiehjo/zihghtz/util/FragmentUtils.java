package com.talratia.inzboiehjo.zihghtz.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Fragment transactions the screens share.
 */
public class FragmentUtils {
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().add(containerId, fragment).commit();
    }

    /** Puts fragment in the container in place of what it holds; returns fragment. */
    public static Fragment switchFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commit();
        return fragment;
    }
}
