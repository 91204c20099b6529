package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.widget.GridView;

public class ExpandedGridView extends GridView {
    public ExpandedGridView(Context context)
    {
        super(context);
    }

    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int maxHeight = 0x1fffffff;
        // With a huge AT_MOST size, the grid measures every row and takes its full content height.
        int expandSpec = android.view.View.MeasureSpec.makeMeasureSpec(maxHeight, android.view.View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
