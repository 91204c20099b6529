/*
 * Toggles the product description between five lines and a line limit taken from
 * getWallpaperDesiredMinimumHeight when the text or its arrow is tapped, swapping the arrow image
 * each time.
 */
package com.zl.zxing.client.android.detail;

import android.view.View;

import com.zl.zxing.client.android.resources.PackedBitmapLoader;

class ToggleDescriptionListener implements View.OnClickListener {
	final ProductInfoView host;
	ToggleDescriptionListener(ProductInfoView proInfoView){
		host = proInfoView;
	}
	public void onClick(View view) {
		// An exception while toggling is discarded; if it comes before the flag assignment, the
		// flag keeps its old value.
		try {
			if (host.expanded)// 展开全部内容
			{
				host.descriptionView.setMaxLines(host.context
						.getWallpaperDesiredMinimumHeight());
				host.toggleButton
						.setImageDrawable(PackedBitmapLoader
								.getDrawable(host.context, 13));
				host.expanded = false;
			} else
			// 收起到5行
			{
				host.descriptionView.setMaxLines(5);
				host.toggleButton.setImageDrawable(PackedBitmapLoader
						.getDrawable(host.context, 1));
				host.expanded = true;
			}
		} catch (Exception e) {
		}
	}
}
