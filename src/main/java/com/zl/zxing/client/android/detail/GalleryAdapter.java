/*
 * Adapter that gives DotGallery one ImageView per bitmap in its list, sized by the gallery's
 * itemSize and fitted centred. The list can be swapped whole through setBitmaps or edited through
 * getBitmaps. After an edit, notifyDataSetChanged must be called for the gallery to refresh.
 */
package com.zl.zxing.client.android.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zl.zxing.client.android.resources.PackedBitmapLoader;

import java.util.ArrayList;
import java.util.List;

class GalleryAdapter extends BaseAdapter {
	
    /**
     * Starts empty, so getCount is 0 before any bitmaps are set.
     */
    List bitmaps = new ArrayList();
    final DotGallery gallery;
    
    GalleryAdapter(DotGallery gallery) {
    	this.gallery = gallery;
    }
    
    /**
     * Returns the live list; DotGallery.setBitmapAt edits it in place.
     */
    public List getBitmaps() {
    	return this.bitmaps;
    }

    /**
     * Keeps the caller's list object itself, so later changes by the caller show up on the next
     * refresh.
     */
    public void setBitmaps(List bitmaps) {
    	this.bitmaps = bitmaps;
    	this.notifyDataSetChanged();
    }

    public int getCount() {
        return bitmaps.size();
    }

    public Object getItem(int position) {
        return this.bitmaps.get(position);
    }

    public long getItemId(int position) {
        // Item ids are simply positions.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView view;
        // New views get their fixed layout parameters once; recycled views keep theirs and only
        // get a new image.
        if (convertView == null) { 
            view = new ImageView(gallery.getContext());  
            view.setAdjustViewBounds(true);
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
            view.setLayoutParams(new Gallery.LayoutParams(gallery.itemSize,gallery.itemSize));  
        } else { 
            view = (ImageView)convertView; 
        } 

        Bitmap bitmap = (Bitmap)this.bitmaps.get(position);
        @SuppressWarnings("deprecation")
		Drawable drawable = PackedBitmapLoader.toDrawable(gallery.getContext(), bitmap) ;
        view.setImageDrawable(drawable);      
  	    return view;
    }
}
