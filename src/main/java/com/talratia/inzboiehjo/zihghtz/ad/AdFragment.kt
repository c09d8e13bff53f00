package com.talratia.inzboiehjo.zihghtz.ad

import com.talratia.inzboiehjo.zihghtz.base.BaseFragment

/**
 * Fragments that may show an ad; ads are a plain stand-in here and show nothing.
 */
abstract class AdFragment : BaseFragment()
