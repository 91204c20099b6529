package com.zxing.client.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the related grid: the icon beside the title and the summary.
 */
class ItemView extends LinearLayout {
	ImageView iconView;
	TextView titleView;
	TextView summaryView;

	ItemView(ImageItemAdapter adapter, Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		iconView = new ImageView(context);
		addView(iconView);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setTextColor(Color.BLACK);
		summaryView = new TextView(context);
		summaryView.setTextColor(Color.DKGRAY);
		texts.addView(titleView);
		texts.addView(summaryView);
		addView(texts);
	}

	/**
	 * Odd rows get a shaded background.
	 */
	void update() {
		setBackgroundColor(0xffececec);
	}
}
