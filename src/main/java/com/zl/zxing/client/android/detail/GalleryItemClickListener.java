/*
 * Closes the full-size preview gallery when one of its items is tapped, and moves the image strip
 * to that same position so both stay in step.
 */
package com.zl.zxing.client.android.detail;

import android.view.View;
import android.widget.AdapterView;

class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	final ProductInfoView host;
	GalleryItemClickListener(ProductInfoView proInfoView){
		host = proInfoView;
	}
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		if (host.largePreview.getVisibility() == View.VISIBLE) {
			host.largePreview.setVisibility(View.GONE);
			host.imageStrip.setSelection(position);
		}
	}
}
