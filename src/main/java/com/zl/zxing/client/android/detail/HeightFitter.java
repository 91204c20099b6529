package com.zl.zxing.client.android.detail;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Fits the button height to the first bitmap's aspect ratio once the button has a width.
 */
class HeightFitter implements Runnable {

  final ThumbStrip owner;
  final List links;
  final android.widget.LinearLayout.LayoutParams params;

  HeightFitter(ThumbStrip thumbstrip, List list, android.widget.LinearLayout.LayoutParams layoutparams) {
    owner = thumbstrip;
    links = list;
    params = layoutparams;
  }

  public void run() {
    int i = owner.thumbButton.getWidth();
    int j = ((Bitmap)links.get(0)).getWidth();
    int k = ((Bitmap)links.get(0)).getHeight();
    // E.g. a 200px button and a 300x150 bitmap give 200*150/300 = 100. A width of 0 gives 0, which
    // leaves the height untouched.
    int l = (i * k) / j;
    // Only the first nonzero result is kept.
    if (owner.thumbHeight == 0) {
      owner.thumbHeight = l;
    }
    if (owner.thumbHeight != 0) {
      params.height = owner.thumbHeight;
      owner.thumbButton.setLayoutParams(params);
    }
  }

}
