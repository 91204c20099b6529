/*
 * Click handler on each thumbnail button. It reads the Integer position tag set by ThumbStrip and
 * passes it to the strip's ItemSelectListener, which must be set before any click.
 */
package com.zl.zxing.client.android.detail;

import android.view.View;

class ThumbClickListener implements android.view.View.OnClickListener {

    final ThumbStrip owner;

    ThumbClickListener(ThumbStrip owner)
    {
        this.owner = owner;
        
    }

    public void onClick(View view)
    {
        owner.itemListener.onItemSelected(((Integer)view.getTag()).intValue());
    }
}
