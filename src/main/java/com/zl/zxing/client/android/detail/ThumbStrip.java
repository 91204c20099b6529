/*
 * Lays out one weighted ImageButton per bitmap in a light grey LinearLayout. Each button is tagged
 * with its position and reports clicks through an ItemSelectListener. After layout, a posted
 * HeightFitter fits the height to the first bitmap's aspect ratio, and the result is kept in a
 * static field shared by every strip.
 */
package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zl.zxing.client.android.resources.AppUtils;
import com.zl.zxing.client.android.resources.PackedBitmapLoader;

import java.util.List;

public class ThumbStrip extends LinearLayout {
	private Context context;
	/**
	 * Static: once the first HeightFitter sets it, it applies to every strip and every later
	 * thumbnail.
	 */
	public static int thumbHeight = 0;
	/**
	 * The last button created by setThumbnails; HeightFitter reads its width when it runs.
	 */
	ImageButton thumbButton;
	ItemSelectListener itemListener = null;
	
	@SuppressWarnings("deprecation")
	public ThumbStrip(Context context) {
		super(context);
		this.context = context;
		setBackgroundColor(0xffececec);
		setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
	
	@SuppressWarnings("deprecation")
	public void setChildBitmap(Bitmap bitmap, int at) {
		// at must be the index of an existing child, and the cast expects only ImageButtons to
		// have been added.
		ImageButton child = (ImageButton)getChildAt(at);
		child.setBackgroundDrawable(PackedBitmapLoader.toDrawable(context, bitmap));
	}
	
	public void setItemListener(ItemSelectListener itemListener) {
		this.itemListener = itemListener;
	}
	
	@SuppressWarnings("deprecation")
	public void setThumbnails(List bitmaps) {
		// Appends to any existing children, so a second call adds a second set of buttons.
		for (int i = 0; i < bitmaps.size(); i++) {
			thumbButton = new ImageButton(this.context);
			thumbButton.setBackgroundDrawable(PackedBitmapLoader.toDrawable(context, (Bitmap)bitmaps.get(i)));
			thumbButton.setTag(Integer.valueOf(i));
			// The starting height is the bitmap's own pixel height, until HeightFitter replaces
			// it.
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ((Bitmap)bitmaps.get(i)).getHeight());
			int margin = AppUtils.toPixels(context, 3);
			// Equal weights with WRAP_CONTENT width share the spare width evenly between the
			// buttons.
			params.weight = 1;
			params.bottomMargin = margin; params.topMargin = margin;
			params.leftMargin = margin; params.rightMargin = margin;
			addView(thumbButton, params);

			thumbButton.setOnClickListener(new ThumbClickListener(this));
			// Posting defers the fit until the button has been measured and laid out.
			if (bitmaps.size() > 0) {
				// fit the height to preserve aspect ratio
				thumbButton.post(new HeightFitter(this, bitmaps, params));
			}
		}
	}
}
