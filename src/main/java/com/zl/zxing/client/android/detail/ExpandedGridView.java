package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.widget.GridView;

public class ExpandedGridView extends GridView {
    public ExpandedGridView(Context context)
    {
        super(context);
    }

    public void onMeasure(int i, int j)
    {
        int k = 0x1fffffff;
        // 0x80000000 is MeasureSpec.AT_MOST. With a huge size, the grid measures every row and
        // takes its full content height.
        int l = android.view.View.MeasureSpec.makeMeasureSpec(k, 0x80000000);
        super.onMeasure(i, l);
    }
}
