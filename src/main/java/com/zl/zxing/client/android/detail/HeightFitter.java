/*
 * Posted to run after a thumbnail button has been laid out, so its width is known. It computes a
 * height that keeps the first bitmap's aspect ratio and applies it. The result is stored in
 * ThumbStrip's static thumbHeight, so the first non-zero height is reused by every later run.
 */
package com.zl.zxing.client.android.detail;

import android.graphics.Bitmap;

import java.util.List;

class HeightFitter implements Runnable {

  final ThumbStrip owner;
  final List bitmaps;
  final android.widget.LinearLayout.LayoutParams params;

  HeightFitter(ThumbStrip owner, List bitmaps, android.widget.LinearLayout.LayoutParams params) {
    this.owner = owner;
    this.bitmaps = bitmaps;
    this.params = params;
  }

  public void run() {
    int buttonWidth = owner.thumbButton.getWidth();
    int bitmapWidth = ((Bitmap)bitmaps.get(0)).getWidth();
    int bitmapHeight = ((Bitmap)bitmaps.get(0)).getHeight();
    // For example, a button 120 px wide and a 200x100 bitmap give 120*100/200 = 60 px; integer
    // division truncates.
    int height = (buttonWidth * bitmapHeight) / bitmapWidth;
    if (owner.thumbHeight == 0) {
      owner.thumbHeight = height;
    }
    // Skipped while both the stored height and the new height are zero, as when the button still
    // has zero width.
    if (owner.thumbHeight != 0) {
      params.height = owner.thumbHeight;
      owner.thumbButton.setLayoutParams(params);
    }
  }

}
