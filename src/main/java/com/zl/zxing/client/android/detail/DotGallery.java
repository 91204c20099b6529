/*
 * A Gallery of bitmaps, backed by a GalleryAdapter, that paints a row of indicator dots over
 * itself after normal drawing and marks the selected item with a second bitmap. A fling is turned
 * into one left or right D-pad key press, so it moves one item. Bitmaps are given as a whole list
 * or replaced one at a time. Dots appear only after setDotBitmaps has been called.
 */
package com.zl.zxing.client.android.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import java.util.List;

public class DotGallery extends Gallery {
	private Bitmap dotBitmap;
	private Bitmap selectedDotBitmap;
	
	/**
	 * Width and height of each item view; WRAP_CONTENT unless the size constructor sets it.
	 */
	int itemSize = LayoutParams.WRAP_CONTENT;
	
	public DotGallery(Context context) {
		super(context, null);
		setAdapter(new GalleryAdapter(this));
	}
	
	public DotGallery(Context context, int size) {
		super(context, null);
		this.itemSize = size;
		setAdapter(new GalleryAdapter(this));
	}
	
	private void drawDots(Canvas canvas) {
		int count = getAdapter().getCount();
		// Nothing is drawn when there are no items or before both dot bitmaps are set.
		if (count <= 0 || dotBitmap == null || selectedDotBitmap == null) {
			return;
		}
		
		int selected = getSelectedItemPosition();
		int dotWidth = dotBitmap.getWidth();
		int dotHeight = dotBitmap.getHeight();
		int dotMargin = 10;
		
		// Width of the dot row. For example, 3 dots 20 px wide with 10 px gaps give 3*20 + 2*10 =
		// 80 px; the row is then centred horizontally and placed 10 px above the bottom edge.
		int totalLength = (dotWidth*count) + (dotMargin*(count-1));
		
		int x = (getWidth() - totalLength) / 2;
		int y = getHeight() - dotHeight - 10;
		for (int i = 0; i < count;i++) {
			if (i != selected) {
				canvas.drawBitmap(dotBitmap, x, y, null);
			} else {
				canvas.drawBitmap(selectedDotBitmap, x, y, null);
			}
			x += dotWidth + dotMargin;
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		drawDots(canvas);
	}
	
	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}
	
	/**
	 * Returning true consumes the fling, so the Gallery's own fling scrolling does not run.
	 * Dragging right selects the previous item.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    int keyCode;
	    if (isFlingRight(e1, e2)) {
	    	keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
	    } else {
	    	keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
	    }
	    onKeyDown(keyCode, null);
	    return true;
	}

	/**
	 * at must be an existing position in the adapter's list.
	 */
	public void setBitmapAt(Bitmap bitmap, int at) {
		GalleryAdapter adapter = (GalleryAdapter)getAdapter();
		adapter.getBitmaps().set(at, bitmap);
		adapter.notifyDataSetChanged();
	}
	
	public void setDotBitmaps(Bitmap dot, Bitmap selectedDot) {
		this.dotBitmap = dot ;
		this.selectedDotBitmap = selectedDot;
		// setDensity changes the bitmaps passed in, not copies of them.
		dotBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
		selectedDotBitmap.setDensity(DisplayMetrics.DENSITY_HIGH);
	}

	public void setBitmaps(List bitmaps) {
		GalleryAdapter adapter = (GalleryAdapter)getAdapter();
		adapter.setBitmaps(bitmaps);
	}


}
