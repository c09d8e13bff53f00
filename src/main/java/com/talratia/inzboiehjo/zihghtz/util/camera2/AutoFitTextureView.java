/*
 * Texture view that, when both ratio fields are non-zero, shrinks one measured side so the view
 * keeps that width:height ratio within the space its parent offers.
 */
package com.talratia.inzboiehjo.zihghtz.util.camera2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

@Deprecated
public class AutoFitTextureView extends TextureView {

  private int ratioWidth = 0;
  private int ratioHeight = 0;

  public AutoFitTextureView(Context context) {
    this(context, null);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);

    if (0 == ratioWidth || 0 == ratioHeight) {
      setMeasuredDimension(width, height);
    } else {
      // Fits the ratio inside the bounds: 1080x1920 with ratio 3:4 gives 1920*3/4=1440 > 1080, so
      // the size becomes 1080x1440; integer division truncates.
      if (width < height * ratioWidth / ratioHeight) {
        setMeasuredDimension(width, width * ratioHeight / ratioWidth);
      } else {
        setMeasuredDimension(height * ratioWidth / ratioHeight, height);
      }
    }
  }

  public AutoFitTextureView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
