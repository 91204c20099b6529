/*
 * Opens the full-size preview gallery over the product view when an item in the image strip is
 * tapped, jumping straight to that item.
 */
package com.zl.zxing.client.android.detail;

import android.view.View;
import android.widget.AdapterView;

class PreviewItemClickListener implements AdapterView.OnItemClickListener {
	final ProductInfoView host;
	PreviewItemClickListener(ProductInfoView proInfoView){
		host = proInfoView;
	}
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		host.largePreview.setVisibility(View.VISIBLE);
		host.largePreview.setSelection(position);
	}
}
