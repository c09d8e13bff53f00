/*
 * Clickable text span whose onClick is empty, so taps do nothing.
 */
package com.talratia.inzboiehjo.zihghtz.util;

import android.text.style.ClickableSpan;
import android.view.View;

class ClickableLinkSpan extends ClickableSpan {

  @Override
  public void onClick(View view) {
  }
}
