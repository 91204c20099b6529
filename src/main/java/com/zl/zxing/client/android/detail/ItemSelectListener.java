/*
 * Callback ThumbStrip uses to report which thumbnail position was clicked.
 */
package com.zl.zxing.client.android.detail;

public abstract interface ItemSelectListener
{
    public abstract void onItemSelected(int position);
}
