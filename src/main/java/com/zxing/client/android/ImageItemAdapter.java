/*
 * Backs a list of ServerRecord rows, each showing a description, the thumbUrl text and an image.
 * The image comes from a file under external storage whose folder is named by the record's width.
 * When that file is missing, getView starts a DownloadTask for the record's tag with a
 * DownloadCallback holding the AdapterHandler. AdapterHandler redraws the list once a message
 * reports status -1 for an existing file.
 */
package com.zxing.client.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zl.zxing.client.android.download.DownloadTask;
import com.zl.zxing.client.android.detail.BitmapCache;
import com.zl.zxing.client.android.model.ServerRecord;
import com.zl.zxing.client.android.resources.AppUtils;
import com.zl.zxing.client.android.resources.PackedBitmapLoader;
import com.zl.zxing.client.android.resources.StringConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageItemAdapter extends BaseAdapter implements View.OnClickListener {
	Context context;
	private List items=new ArrayList();
	private Handler handler=new AdapterHandler(this);
	private DownloadCallback downloadCallback;
	private ItemListener clickListener=null;
	public ImageItemAdapter(Context context, List items)
	{
		this.context = context;
		this.items=items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The default image is loaded from the packed bitmaps on every call and is shown unless
		// the stored file replaces it.
		final int imageId = 5;
		Bitmap background=null;
	    Drawable bgDrawable=null;
	    background= PackedBitmapLoader.getBitmap(context,imageId);
	    if (background!=null) {
	      bgDrawable= PackedBitmapLoader.toDrawable(context,background);
	    }
	    ItemView itemView = (ItemView) convertView;
		if (itemView == null) {
			itemView = new ItemView(this,context);
		}
		boolean hasSDCard=Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (hasSDCard) {
			// For a width of 320, this is the external storage directory followed by STORAGE_DIR,
			// then 320, then IMAGE_FILE_NAME.
			String imageFile=Environment.getExternalStorageDirectory()+"/"+StringConstants.STORAGE_DIR+"/"+((ServerRecord)items.get(position)).width+"/"+StringConstants.IMAGE_FILE_NAME;
			if (new File(imageFile).exists()) {
				bgDrawable=BitmapCache.getDrawable(context, imageFile);
			}else{
				downloadCallback=new DownloadCallback(context, (ServerRecord) (items.get(position)), handler);
				// A new task is created on each getView call for a row whose file is missing. The
				// DownloadTask constructor needs the DownloadManager to exist already.
				DownloadTask downloadTask=new DownloadTask(((ServerRecord)items.get(position)).tag, AppUtils.resolveFile(context,((ServerRecord)items.get(position)).width,StringConstants.IMAGE_FILE_NAME),0);
				downloadTask.setUserData(-1);
				NetUtils.executeTask(context, downloadTask, downloadCallback);
			}
		}

		if (bgDrawable!=null) {
			itemView.iconView.setImageDrawable(bgDrawable);
		}	
		itemView.titleView.setText(((ServerRecord)items.get(position)).description);
		itemView.summaryView.setText(((ServerRecord)items.get(position)).thumbUrl);
		if(position%2!=0){
			itemView.update();
		}
		return itemView;
	}    

	@Override
	public void onClick(View v) {
		// The clicked view's tag must be an Integer position into items, or the cast fails.
		ServerRecord serverRecord=(ServerRecord) items.get((Integer)v.getTag());
		if (clickListener!=null) {
			clickListener.onItemChanged(serverRecord);
		}
	}
}
