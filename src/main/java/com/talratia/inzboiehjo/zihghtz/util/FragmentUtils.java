package com.talratia.inzboiehjo.zihghtz.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/** Fragment transactions (static). */
public class FragmentUtils {

    /** Puts fragment in the container in place of what it holds; returns fragment. */
    public static Fragment switchFragment(FragmentManager manager, Fragment fragment, int containerId) {
        manager.beginTransaction().replace(containerId, fragment).commit();
        return fragment;
    }
}
